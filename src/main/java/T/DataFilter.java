/*
 * Keeps the autofilter and advanced-filter state of one sheet: a list of per-column filters, an
 * anchor on the header row, and a format range computed once and then reused. startAutoFilter
 * defines the database name, creates one filter per column, inserts the anchor and places the
 * filters, and stopFilter undoes this. extract() checks the ranges for an advanced filter and
 * hands off to applyFilter. Anchor callbacks request a rebuild, which run() performs later on the
 * book group's thread pool under the sheet lock; API methods take that same lock.
 */
package T;

import BI.AC;
import BI.AD;
import BI.CS;
import BI.EI;
import BI.FJ;
import BI.II_2;
import BI.MB;
import BI.RC;

import R.CB;
import R.CC;
import R.ES;
import R.HI;
import R.HK;
import R.JD;
import R.JG;
import R.KI;
import R.PZ;
import R.RI;
import R.TJ;
import R.WG;
import R.XB;
import R.YH;
import R.YS;
import R.ZB;

import S.JB;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

public class DataFilter extends FJ implements Runnable, XB {

  /**
   * Inserted on the header row by updateAnchor; its callbacks request a rebuild or stop the
   * filter.
   */
  private final Anchor anchor;
  /**
   * Filter i belongs to column col1 + i of the range, as relocateFilters and attachFilterControls
   * assume.
   */
  private final N_2.Array filters = new N_2.Array();
  private boolean hidingData = false;
  /**
   * Set by applyFilter: evaluate holds the in-place flag and extract the copy flag passed to
   * extract().
   */
  private boolean evaluate = true;
  private boolean extract = false;
  private HK cachedRange;
  /**
   * While needsFormat is true, the next formatRange call grows its argument and stores it in
   * savedRange; later calls get the saved copy until resetFormat.
   */
  private boolean needsFormat = true;
  private final HK savedRange = new HK();
  private int headerRow;

  private final transient JG region = new JG();
  private final transient HK tempRange = new HK();
  private final transient YH sheet;

  /**
   * Set by extract() and cleared in Z; when null, applyFilter falls back to the sheet's defined
   * regions.
   */
  private transient PZ criteriaRef;
  private transient PZ databaseRef;
  private transient F_2 plainFilter;
  private transient RowFilter rowFilter;
  private transient Z_2 tempFilter;
  private transient API api;

  /**
   * scheduled blocks a second queueing while a run is pending; pendingUpdate tells run() to
   * rebuild the columns.
   */
  private transient boolean scheduled;
  private transient boolean pendingUpdate;

  /**
   * Maps only the sheet and makes a fresh anchor; Z fills the rest from the original.
   */
  protected DataFilter(DataFilter original, EI old2new) {
    super(original, old2new);
    this.sheet = (YH)AC.getDstCopy(original.sheet, old2new);
    anchor = new Anchor();
  }

  public DataFilter(YH s) {
    sheet = s;
    anchor = new Anchor();
  }

  @Override
	public MB B(EI old2new) {
    return new DataFilter(this, old2new);
  }

  /**
   * Persistent state is copied, then the lazily built helpers and extract references are dropped
   * so the copy builds its own on first use.
   */
  @Override
	public void Z(II_2 clonedObject, EI old2new) {
    final DataFilter original = (DataFilter)clonedObject;

    savedRange.copy(original.savedRange);
    anchor.copy(original.anchor, old2new);
    filters.copy(original.filters, old2new);
    hidingData = original.hidingData;
    evaluate = original.evaluate;
    extract = original.extract;
    cachedRange = (HK)AC.clone(original.cachedRange, old2new);
    needsFormat = original.needsFormat;
    headerRow = original.headerRow;

    super.Z(clonedObject, old2new);

    rowFilter = null;
    plainFilter = null;
    tempFilter = null;
    criteriaRef = null;
    databaseRef = null;
  }

  protected final YH getSheet() {
    return sheet;
  }

  protected final RI getBook() {
    return sheet.m_book;
  }

  /**
   * Filters are created once and reused; the in-place case also resets the RowFilter's showMatches
   * flag on each call.
   */
  protected F_2 selectFilter(boolean extract, boolean filter) {
    F_2 f = null;
    if (extract) {
      if (rowFilter == null)
        rowFilter = new RowFilter();

      rowFilter.setShowMatches(filter);
      f = rowFilter;
    } else {
      if (plainFilter == null)
        plainFilter = new F_2(true);

      f = plainFilter;
    }

    return f;
  }

  protected void resetFilters() throws CellException {
    showAll(false);

    // reset controls

    if (!getDatabaseRange().isInvalid()) {
      final int len = getAutoFilterCount();

      for (int i = 0; i < len; i++)
        getAutoFilter(i).H();
    }
  }

  /**
   * Called only from extract(). selectFilter always gets true here, so in-place filtering keeps
   * matching rows visible.
   */
  private void applyFilter(boolean extract, boolean filter) throws CellException {
    evaluate = extract;
    this.extract = filter;

    F_2 f2 = selectFilter(evaluate, true);

    // set up input ranges; without references from extract() use the sheet's defined regions

    if (databaseRef == null) {
        f2.setDatabase(sheet, databaseString());
      } else {
        databaseRef.getRange(tempRange);
        f2.setDatabase(databaseRef.get3dSheet(), tempRange.toString());
      }

      if (criteriaRef == null) {
        f2.setCriteria(sheet, criteriaString());
      } else {
        criteriaRef.getRange(tempRange);
        f2.setCriteria(criteriaRef.get3dSheet(), tempRange.toString());
      }

      f2.setExtract(sheet, extractString());
      final O_2 fi = f2.getFilterInfo(false, filter);

      f2.extract(fi);

      // Both branches leave cachedRange null; in-place runs also record whether data was hidden.
      if (extract)
        setHidingData(f2.dataWasExtracted());
      else
        cachedRange = null;
  }

  // when filtering in place, the database sheet must be this sheet

  public void extract(
    PZ database,
    PZ criteria,
    PZ extract,
    boolean canChangeRows,
    boolean copy)
    throws WG, CellException {

    // Stop any previous autoFilter

    stopAutoFilter();

    JG rgExtract, rgDb;
    HK extractArea;

    int dbCol1, dbCol2, dbRow;
    int extCol1, extCol2, extRow1, extRow2;
    int i;
    boolean canChangeColumns = true;
    YH shExt, shDb;

    // In-place filtering hides rows of this sheet, so the database must lie on it.
    if (canChangeRows == true) {
      if (sheet != database.get3dSheet())
        throw new WG();
    }

    databaseRef = database;
    criteriaRef = criteria;

    // set database and criteria range

    database.get3dSheet().setDefinedNameForFilter(13, database);
    // The criteria name is defined only when the criteria range lies on this sheet.
    if (sheet == criteria.get3dSheet())
      criteria.get3dSheet().setDefinedNameForFilter(5, criteria);

    // Copy mode: the extract target is evaluated as a formula and must resolve to this sheet.
    if (canChangeRows == false) {
      rgExtract = new JG();

      getBook().m_cache.getCalcEngine().evaluate(extract, sheet, 0, 0, false).getRegion(rgExtract);

      if (rgExtract.m_sheet != sheet)
        throw new FilterException(FilterException.eOnlyCopyToActiveSheet);

      rgDb = new JG();
      shExt = rgExtract.m_sheet;
      database.get3dSheet().getDatabaseRegion(rgDb);
      shDb = rgDb.m_sheet;

      extractArea = rgDb.getArea(0);
      dbRow = extractArea.getRow1();
      dbCol1 = extractArea.getCol1();
      dbCol2 = extractArea.getCol2();

      extractArea = rgExtract.getArea(0);
      extRow1 = extractArea.getRow1();
      extRow2 = extractArea.getRow2();
      extCol1 = extractArea.getCol1();
      extCol2 = extractArea.getCol2();

      int nrCols = extCol2 - extCol1 + 1;
      int dbCol = dbCol1;
      // Compares the extract header row with the database header, column by column. Until one cell
      // matches, blanks and mismatches pass; after the first match, each later cell must be
      // non-empty and equal to its database counterpart. With database A1:C1 and extract E1:G1, if
      // F1 equals B1 then G1 must equal C1.
      for (i = extCol1; i <= extCol2; i++) {
        CC c = shExt.getCell(extRow1, i);

        if (canChangeColumns == true) {
          if (c != null && shDb.getCell(dbRow, dbCol) != null && c.equals(shDb.getCell(dbRow, dbCol)))
            canChangeColumns = false;
        } else {
          if (c == null || c.isEmpty() || !c.equals(shDb.getCell(dbRow, dbCol)))
            throw new FilterException(FilterException.eBadExtractRange);
        }

        dbCol++;
      }

      // When no header matched, a one-row multi-cell extract range must be as wide as the
      // database: E1:F1 against A1:C1 fails.
      if (canChangeColumns == true) {
        if (!extractArea.isSingleCell()) {
          if (extRow1 == extRow2) {
            if (nrCols != dbCol2 - dbCol1 + 1)
              throw new FilterException(FilterException.eBadExtractRange);
          }
        }
      }

      sheet.setDefinedNameForFilter(3, extract);
    }

    applyFilter(canChangeRows, copy);
  }

  public int getAutoFilterCount() {
    return filters.getSize();
  }

  public final N_2 getAutoFilter(int col) {
    return filters.I(col);
  }

  protected int indexOf(N_2 af) {
    return filters.find(af);
  }

  /**
   * Resets the shared temp filter and runs every other column's active condition through it in
   * turn; a CellException in one column is ignored so the rest still apply.
   */
  protected Z_2 buildFilterExcluding(int col) {
    Z_2 filter = getTempFilter();
    filter.I();

    for (int i = 0, len = getAutoFilterCount(); i < len; i++)
      if (i != col) {
        N_2 f = getAutoFilter(i);

        if (!f.isShowAll())
          try {
            f.I(tempRange);
            tempFilter.setDatabase(sheet, tempRange.toString());

            O_2 info = tempFilter.getFilterInfo(f.O().B, f.P().B, f.N().J(), f.S());
            tempFilter.extract(info);
          } catch (CellException e) { }
        }

    return tempFilter;
  }

  private Z_2 getTempFilter() {
    if (tempFilter == null)
      tempFilter = new Z_2();

    return tempFilter;
  }

  /**
   * Matches by identity against the view's combo box, scanning from the last filter; returns null
   * when none matches.
   */
  public CB getComboBoxListener(TJ.View view) {
    AutoFilterComboListener listener = null;
    N_2 f;

    for (int i = getAutoFilterCount()-1; i >= 0; i--) {
      f = getAutoFilter(i);
      if (f.L() == view.m_comboBox) {
        listener = new AutoFilterComboListener(f, view);
        break;
      }
    }

    return listener;
  }

  /**
   * Returns the first area of the region as text, or null when there are no areas; the two methods
   * below work the same way.
   */
  private String criteriaString() {
    String strCriteria = null;

    sheet.getCriteriaRegion(region);
    if (region.getAreaCount() > 0)
      strCriteria = region.getArea(0).toString();

    return strCriteria;
  }

  private String databaseString() {
    String strDatabase = null;

    sheet.getDatabaseRegion(region);
    if (region.getAreaCount() > 0)
      strDatabase = region.getArea(0).toString();

    return strDatabase;
  }

  private String extractString() {
    String strExtract = null;

    sheet.getExtractRegion(region);
    if (region.getAreaCount() > 0)
      strExtract = region.getArea(0).toString();

    return strExtract;
  }

  protected void formatRange(HK range) {
    if (needsFormat == true) {
      sheet.growRange(range, headerRow);
      savedRange.copy(range);
      needsFormat = false;
    } else
      range.copy(savedRange);
  }

  /**
   * Returns null when the sheet has no database region.
   */
  protected HK getDatabaseRange() {
    HK dbRange = null;

    sheet.getDatabaseRegion(region);

    if (region.getAreaCount() > 0)
      dbRange = region.getArea(0);

    return dbRange;
  }

  public void attachFilterControls() {
    HK range = getDatabaseRange();

    // Without a database region, the active range supplies the header row and the anchor's first
    // column.
    if (range != null)
      headerRow = range.getRow1();
    else {
      RangeRef rng = sheet.getActiveRange();

      headerRow = rng.getRow1();
      anchor.set(rng.getRow1(), rng.getCol1());
    }

    int count = getAutoFilterCount();
    if (count > 0) {
      int i = 0;
      ES es;
      TJ combo;
      N_2 af;
      A_2 handler;
      S.II_2 drawing = sheet.getDrawingImpl();
      int shapes = drawing.getShapeCount();
      JB shape;

      // Shapes are scanned from last to first. A drop-down whose handler is an A_2 binds filter
      // handler.J() minus the range's first column, so with the range at column 3 a handler
      // reporting 5 binds filter 2.
      for (int index = shapes; index-- > 0; ) {
        shape = drawing.getShapeImpl(index);

        if (shape.m_eType == 2) { // form control
          es = (ES)shape;

          if (es.m_eControl == 20) { // drop-down
            combo = (TJ)es;

            ZB d = ((TJ.Model)combo.getModel()).getHandler();

            if (d instanceof A_2) {
              handler = (A_2)d;

              int n = handler.J() - (range != null ? range.getCol1() : anchor.getCol1());

              af = getAutoFilter(n);

              af.I(handler);
              af.I(combo);

              // Stops once as many controls as filters are bound.
              if (++i == count)
                break;
            }
          }
        }
      }

      updateAnchor();
    }

    // Refresh is skipped when the jxftcb system property is "true" in any case; a CellException is
    // ignored.
    try {
      if (!isFlagEnabled())
        refreshFilters(true);
    } catch (CellException e) { }
  }
  
  boolean isFlagEnabled() {
    String result = System.getProperty("jxftcb");
    return (result != null && result.equalsIgnoreCase("true")) ? true : false;
  }

  protected void resetFormat() {
    int count = getAutoFilterCount();
    if (count > 0) {
      for (int i = 0; i < count; i++)
        getAutoFilter(i).Q();
    }

    needsFormat = true;
  }

  public boolean isHidingData() {
    boolean result = hidingData;
    final int len = getAutoFilterCount();

    if (len > 0) {
      for (int i = 0; i < len; i++) {
        result = !getAutoFilter(i).isShowAll();

        if (result == true)
          break;
      }
    }

    return result;
  }

  /**
   * Reads a short column index and lets that filter read the rest, so the filters must already
   * exist.
   */
  public void read(HI r) throws Exception {
    int col = r.getShort();

    getAutoFilter(col).I(r);
  }

  public void createAutoFilters(int columns) {
    for (int i = 0; i < columns; i++)
      filters.add(new N_2(this));
  }

  protected void clearFilters() throws CellException {
    refreshFilters(false);
    filters.clear();
  }

  /**
   * Collapses the formatted range to its header row, e.g. A1:C20 to A1:C1, and inserts the anchor
   * there.
   */
  private void updateAnchor() {
    int count = getAutoFilterCount();
    if (count > 0) {
      HK range = getDatabaseRange();

      if (range != null) {
        tempRange.copy(range);
        formatRange(tempRange);
        tempRange.setRow2(tempRange.getRow1());

        anchor.init(tempRange);
        anchor.insertAnchor(sheet, false);
      }
    }
  }

  /**
   * Places filter i at the given row and column + i.
   */
  private void relocateFilters(int row, int column) {
    int i, len;
    N_2 af;

    for (i = 0, len=getAutoFilterCount(); i < len; i++) {
      af = getAutoFilter(i);
      af.I(row, column + i);
    }

    try {
      if (!isFlagEnabled())
        refreshFilters(true);
    } catch (CellException e) { }
  }

  private void refreshFilters(boolean recalc) throws CellException {
    int i = 0, len = getAutoFilterCount();

    for (; i < len; i++)
      getAutoFilter(i).I(recalc);
  }

  public void setHidingData(boolean hiding) {
    hidingData = hiding;
    cachedRange = null;
  }

  protected void showAll() throws CellException {
    showAll(false);
  }

  /**
   * Unhides every row of the database region; with restoreAll each drop-down is also set back to
   * entry 1.
   */
  public void showAll(boolean restoreAll) throws CellException {
    sheet.getDatabaseRegion(region);

    // show all rows of the database range

    setHidingData(false);

    if (region.getAreaCount() > 0) {
      HK range = region.getArea(0);
      sheet.setRowHiddenDirect(range.getRow1(), range.getRow2(), false);
    }

    // also reset every filter's combo box

    if (restoreAll == true) {
      N_2 af;

      for (int i = 0, len = getAutoFilterCount(); i < len; i++) {
        af = getAutoFilter(i);
        af.M().setSelection(1, false /*internalChange*/); // show all
        af.showAll();
        showAll(false);
      }
    }
  }

  public void startAutoFilter(HK range) throws CellException {
    // First, show all rows that were originally hidden

    showAll();

    // Second, define range of AT (all columns, data + header rows)

    defineRange(range);

    // headerRow is set before updateAnchor, whose formatRange grows the range from it. The
    // database name must also be defined first, since updateAnchor reads it back. For B2:D10 this
    // gives row 2, column B and three filters.
    int row = headerRow = range.getRow1();
    int col = range.getCol1();
    int availableCols = range.getCol2() + 1 - col;

    // Third, load appropriate number of AutoFilter objects

    createAutoFilters(availableCols);

    // Fourth, insert anchor that allows AutoFilter to grow with data range

    updateAnchor();

    // Fifth, reposition AF controls at col

    relocateFilters(row, col);

    // Last, check the column order of the range

    isInvalidRange(range.getRow1(), range.getCol1(), range.getRow1(), range.getCol2());

    sheet.invalidateAll(false, false);
  }

  public void initDataRange() {
    HK dbRange = getDatabaseRange();

    if (dbRange != null) {
      tempRange.copy(dbRange);
      formatRange(tempRange);
    }
  }

  private boolean isInvalidRange(int row0, int col0, int row1, int col1) {
    if (col0 > col1)
      return true;
    else
      return false;
  }

  public void stopAutoFilter() throws CellException {
    stopFilter(true/*remove its anchor*/);
  }

  /**
   * Does nothing without filters. Anchor.onDelete passes false, leaving the anchor itself
   * untouched.
   */
  protected void stopFilter(boolean removeAnchor) throws CellException {
    if (getAutoFilterCount() > 0) {
      // 1. Reset and remove all filters

      clearFilters();

      // 2. Show all rows that were hidden by this AT

      showAll(true/*reset combos of all filters*/);

      // 4. Reset format range

      resetFormat();

      // 5. Remove this AT

      if (removeAnchor == true)
        anchor.deleteAnchor(sheet, false);
    }
  }

  /**
   * Redefines the database name only when the range differs from the current one.
   */
  protected void defineRange(HK range) throws CellException {
    HK dbRange;
    boolean redefine = true;

    dbRange = getDatabaseRange();

    if (dbRange != null) {
      if (dbRange.equals(range))
        redefine = false;
    }

    if (redefine) {
      BI.T_2 fmla = new BI.T_2();
      YS.formatArea(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), true, true, true, true, false, fmla);
      sheet.setDefinedNameForFilter(13, fmla.toString());
    }
  }

  /**
   * pendingUpdate is cleared only after a rebuild that succeeds. scheduled is cleared at the end,
   * so a later request can queue again.
   */
  @Override
public void run() {

    sheet.getLock();

    try {
      if (pendingUpdate) {
        rebuildColumns();
        pendingUpdate = false;
      }
    } catch (CellException e) {
    }

    scheduled = false;
    sheet.releaseLock();
  }

  /**
   * Without a thread pool nothing is queued, and pendingUpdate stays set.
   */
  private void scheduleRefresh() {
    if (!scheduled) {
      CS rq = sheet.getBook().getGroup().getThreadPool();

      if (rq != null) {
        synchronized(this) {
          scheduled = true;
        }
        rq.invokeLater(this);
      }
    }
  }

  private void requestRefresh() {
    pendingUpdate = true;
    scheduleRefresh();
  }

  /**
   * Reads each filter's current column from K() and fills only the first gap between neighbours:
   * columns 2, 3 and 6 give two new filters inserted at index 2. The filters are then placed from
   * the anchor's column, and the format range is reset.
   */
  private void rebuildColumns() throws CellException {
    refreshFilters(true);

    N_2 f;
    int insertIndex = -1;
    int columnsNeeded = 0;
    int prevCol = 0;

    for (int i = 0, len = getAutoFilterCount(); i < len; i++) {
      f = getAutoFilter(i);

      int col = f.K();
      f.N().I(col);

      if (i > 0 && columnsNeeded == 0) {
        columnsNeeded = col - prevCol - 1;

        if (columnsNeeded > 0)
          insertIndex = i;
      }

      prevCol = col;
    }

    for (int i = 0; i < columnsNeeded; i++)
      filters.insert(new N_2(this), insertIndex + i);

    relocateFilters(headerRow, anchor.getCol1());
    resetFormat();
  }

  /**
   * Writes record 0x9d with the filter count, then lets each filter write itself with its index;
   * writes nothing when there are no filters.
   */
  public void write(KI w) throws Exception {
    final int cols = getAutoFilterCount();

    if (cols > 0) {
      w.start(0x9d);
      w.putShort((short)cols);
      w.write();

      for (int i = 0; i < cols; i++)
        getAutoFilter(i).I(w, i);
    }
  }

  public void recalc() {
    resetFormat();
  }

  public I_2 getAPI() {
    if (api == null)
      api = new API();
    return api;
  }

  public HK getAutoFilterRef() {
    return getDatabaseRange();
  }

  /**
   * Each method takes the sheet lock first and releases it on every exit path; getFilter throws RC
   * for an index outside 0 to count - 1.
   */
  protected class API extends AD implements I_2 {

    public final void getLock() {
      sheet.getLock();
    }

    public final void releaseLock() {
      sheet.releaseLock();
    }

    public int getNumFilters() {
      getLock();
      int result = getAutoFilterCount();
      releaseLock();
      return result;
    }

    public S_2 getFilter(int col) throws RC {
      getLock();

      if (col >= 0 && col < getAutoFilterCount()) {
        S_2 result = getAutoFilter(col).getAPI();
        releaseLock();
        return result;
      } else {
        releaseLock();
        throw new RC();
      }
    }

    public RangeRef getRange() {
      getLock();

      // Goes through formatRange, so after the first call the saved range is returned.
      formatRange(tempRange);

      RangeRef result = new RangeRef(tempRange);
      releaseLock();
      return result;
    }

    public void stop() throws CellException {
      getLock();
      try {
        stopAutoFilter();
      } finally {
        releaseLock();
      }
    }
  }

  /**
   * Inserting the anchor resets headerRow and requests a rebuild, and deleting it stops the
   * filter.
   */
  public class Anchor extends R.R_2
  {
    Anchor() { super(sheet, 0, 0, 0, 0, eAutoFilter, 0x7c); }

    @Override
	public R.N_2 getClonedAnchor(EI old2new) {
      // Undo copies share this anchor; other copies use the destination sheet's DataFilter anchor.
      if (old2new.isUndo())
        return this;
      else {
        final JD ra = (JD)old2new;
        return ra.getDstSheet().getDataFilter().anchor;
      }
    }
    @Override
	protected void onInsert() {
      headerRow = getRow1();
      requestRefresh();
    }

    @Override
	protected void onDelete() {
      try {
        stopFilter(false/*keep this anchor*/);
      } catch (CellException e) { }
    }

    @Override
	public boolean diesWithCells(short cellOper) {
      // Dies with the cells only when the base rule agrees and bit 4 of cellOper is set.
      return super.diesWithCells(cellOper) && (cellOper & 4) != 0;
    }
  }

}
