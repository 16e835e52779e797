package V;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.TreeMap;

import BI.II_2;
import BI.T_2;

import R.HK;
import R.JD;
import R.KK;
import R.KS;
import R.RI;
import R.YH;

import com.mirafen.CellException;

/**
 * A pivot table (pivot range) on a sheet: one pivot field per field of its cache, and the
 * areas the fields are placed in (getArea: 1 row, 2 column, 3 page, 4 data). Z() lays the table
 * out: the records of the cache that the page selections and the shown items let through are
 * grouped by the items of the row and column fields, each summary (data field) summarises its
 * source values of a group by its function, and the areas write titles, item labels and
 * summaries into the sheet, with grand totals after the last row and column. The page fields
 * sit above the table.
 */
public class CJ extends BI.FJ implements UZ.Listener
{
    /** Public handle of a pivot range. */
    private class API implements RF
    {
        CJ pivot()
        {
            return CJ.this;
        }

        public void checkIsValidPivotRange() throws CellException
        {
            // Fails once die has run.
            if (PI()) {
                throw new CD(CD.eInvalidPivotRange);
            }
        }

        public RI getBook()
        {
            return book;
        }

        public String getName()
        {
            return name.toString();
        }
    }

    /** The values of one summary in one cell of the table. */
    private static class Values
    {
        private double[] numbers = new double[8];
        private int count, numberCount;

        void add(WZ value)
        {
            // Null and blank values count nowhere.
            if (value == null || value instanceof KI) {
                return;
            }
            count++;
            if (value.Z()) {
                // The number array doubles when full, starting at 8.
                if (numberCount == numbers.length) {
                    numbers = Arrays.copyOf(numbers, 2 * numberCount);
                }
                numbers[numberCount++] = value.C();
            }
        }

        double get(short function)
        {
            // Function 1 is given the count of all non-blank values, the other functions only the
            // count of numbers.
            return YS.I(function, numbers, function == 1 ? count : numberCount);
        }
    }

    // Resource numbers of the texts the table shows.
    private static final int RES_BLANK = 1073741885;
    private static final int RES_MULTIPLE = 1073741886;
    private static final int RES_TOTAL = 1073741887;

    private final RI book;
    private final YH sheet;
    private T_2 name;
    private UZ cache;
    /** The pivot field of each cache field, by the cache field's index. */
    private final ArrayList<PivotField> fields = new ArrayList<PivotField>();
    private final PJ rows = new PJ(this, (short)1);
    private final PJ cols = new PJ(this, (short)2);
    private final PageFieldArea pages = new PageFieldArea(this);
    private final FC data = new FC(this);
    /** The cells of the table without its page fields. */
    private final HK bounds = new HK(-1, -1, -1, -1);
    /** The top left cell of the table with its page fields. */
    private int top, left;
    /** The first row and column of the summaries. */
    private int dataRow, dataCol;
    /** Hidden items of page fields count in the totals. */
    private boolean subtotalHiddenItems;
    private boolean dead, inLayout;
    private QD nameSource;
    private OB formats;
    private transient API api;

    public CJ(RI book, YH sheet)
    {
        this.book = book;
        this.sheet = sheet;
        name = sheet.getPivotRangeDefaultName(null);
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        // The copy goes to the destination sheet when the copy info names one, otherwise to the
        // same sheet.
        YH dst = ei instanceof JD && ((JD)ei).getDstSheet() != null ? ((JD)ei).getDstSheet() : sheet;
        return new CJ(dst.getBook(), dst);
    }

    /** Copies the fields first, so that the areas' copies find the copies of their fields. */
    @Override
    protected void Z(II_2 source, BI.EI ei)
    {
        CJ src = (CJ)source;
        name = new T_2(src.name);
        cache = (UZ)BI.AC.clone(src.cache, ei);
        fields.clear();
        for (PivotField f : src.fields) {
            fields.add((PivotField)BI.AC.clone(f, ei));
        }
        // The summaries are cloned before the data area copies its list of them.
        for (int i = 0; i < src.data.G(); i++) {
            BI.AC.clone(src.data.Z(i), ei);
        }
        // Each area of the copy is registered as the copy of the source's area before it copies,
        // so references to the source areas lead to this range's areas.
        U_2[] from = {src.rows, src.cols, src.pages, src.data}, to = {rows, cols, pages, data};
        for (int i = 0; i < to.length; i++) {
            ei.setDstCopy(from[i], to[i]);
            to[i].copy(from[i], ei);
        }
        bounds.copy(src.bounds);
        top = src.top;
        left = src.left;
        dataRow = src.dataRow;
        dataCol = src.dataCol;
        subtotalHiddenItems = src.subtotalHiddenItems;
        super.Z(source, ei);
    }

    public static CJ fromAPI(RF api)
    {
        return api != null ? ((API)api).pivot() : null;
    }

    /** The pivot range of a page field anchor, or null. */
    public static CJ fromAnchor(R.N_2 anchor)
    {
        return anchor instanceof PageFieldArea.Anchor
            ? ((PageFieldArea.Anchor)anchor).getPivotRange() : null;
    }

    public RF getAPI()
    {
        // Made on first use. The range keeps one handle.
        return api == null ? (api = new API()) : api;
    }

    public T_2 getName()
    {
        return name;
    }

    /** Names the range as its file does. */
    protected void setName(T_2 name)
    {
        this.name = name;
    }

    public YH getSheet()
    {
        return sheet;
    }

    public RI getBook()
    {
        return book;
    }

    protected BI.CC F()
    {
        return book.getGroup();
    }

    /** The book's pivot group. */
    protected OF J()
    {
        return book.getPivotGroupImpl();
    }

    public UZ getCache()
    {
        return cache;
    }

    protected void S()
    {
        sheet.getLock();
    }

    protected void A()
    {
        sheet.releaseLock();
    }

    /** Whether the range can no longer be changed: it was disposed. */
    protected boolean PI()
    {
        return dead;
    }

    // ---- areas and fields ----

    public U_2 getArea(int type)
    {
        switch (type) {
        case 1:
            return rows;
        case 2:
            return cols;
        case 3:
            return pages;
        case 4:
            return data;
        default:
            return null;
        }
    }

    protected PJ h()
    {
        return rows;
    }

    protected PJ k()
    {
        return cols;
    }

    protected PageFieldArea l()
    {
        return pages;
    }

    protected FC m()
    {
        return data;
    }

    /** The data field: the summaries as one field. */
    protected FC q()
    {
        return data;
    }

    /** The number of pivot fields. */
    protected int II()
    {
        return fields.size();
    }

    protected PivotField S(int index)
    {
        return fields.get(index);
    }

    /** The pivot field of the cache field. */
    protected PivotField I(BZ source)
    {
        return fields.get(cache.indexOf(source));
    }

    /** The index of the pivot field with the name, -1 for none. */
    protected int Z(T_2 text)
    {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().compare(F(), text, true) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** The pivot field or summary with the name, or null. */
    protected BF A(T_2 text)
    {
        int i = Z(text);
        // Pivot fields are matched before summaries. A summary without a name is skipped.
        if (i >= 0) {
            return fields.get(i);
        }
        for (i = 0; i < data.G(); i++) {
            T_2 n = data.Z(i).getName();
            if (n != null && n.compare(F(), text, true) == 0) {
                return data.Z(i);
            }
        }
        return null;
    }

    /** Whether an item may be renamed: its new name is no field's or the data field's. */
    protected boolean I(String oldName, String newName)
    {
        T_2 text = new T_2(newName);
        return Z(text) < 0 && q().getName().compare(F(), text, true) != 0;
    }

    /** Gives the calculated field of the name its new formula, and lays the table out. */
    protected void I(T_2 fieldName, T_2 formula, BI.E_2 context) throws CellException
    {
        QD names = I((QD)null);
        R.PZ parsed = book.getCalcEngine().parse(
                formula.charAt(0) == '=' ? formula.substring(1) : formula, book, names, null, context);
        releaseNameSource(names);
        for (int i = 0; i < cache.M(); i++) {
            BZ f = cache.J(i);
            // Every calculated field with the name gets the new formula.
            if (f instanceof ZC && f.getName().compare(F(), fieldName, true) == 0) {
                ((ZC)f).setFormula(new TB.Item(parsed, book));
            }
        }
        Z();
    }

    /** Whether a field is summarised more than once. */
    protected boolean CI()
    {
        for (int i = 0; i < data.O(); i++) {
            for (int j = i + 1; j < data.O(); j++) {
                // Summaries are compared by the identity of their source field.
                if (data.C(i).T() == data.C(j).T()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A field was deleted: it leaves its area, and the table is laid out again. */
    protected void B()
    {
        for (U_2 area : new U_2[] {rows, cols, pages, data}) {
            // The loop runs backwards because removing a field shifts the later indexes of its
            // area.
            for (int i = area.G(); --i >= 0; ) {
                if (area.Z(i).isDeleted()) {
                    try {
                        area.Z(area.Z(i));
                    } catch (CellException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Z();
    }

    /** The fields were moved by dragging: the table is laid out again. */
    protected void C()
    {
        Z();
    }

    // ---- cache ----

    /** Binds the range to the cache, which then tells it of refreshes. */
    protected void I(UZ cache)
    {
        this.cache = cache;
        cache.I((UZ.Listener)this);
    }

    /** Binds a copied range to its cache and fields again. */
    protected void I()
    {
        if (cache != null) {
            cache.I((UZ.Listener)this);
        }
        for (PivotField f : fields) {
            f.attach(this);
        }
    }

    /** Reads the cache (the first time from its source) and lays the table out. */
    protected void MI() throws CellException
    {
        if (cache.M() == 0 && cache.G() != null) {
            cache.z(); // tells this range through onCacheRefreshed
        } else {
            onCacheRefreshed(cache);
        }
    }

    /** Makes the pivot fields of new cache fields, brings the items up to date, lays out. */
    public void onCacheRefreshed(UZ c) throws CellException
    {
        // Pivot fields are added only for cache fields past the current count, so the index of a
        // pivot field stays the index of its cache field, which I(BZ) relies on.
        for (int i = fields.size(); i < cache.M(); i++) {
            fields.add(new PivotField(this, cache.J(i)));
        }
        for (PivotField f : fields) {
            f.II();
        }
        boolean listed = false;
        for (int i = sheet.getPivotRangeCount(); --i >= 0 && !listed; ) {
            listed = sheet.getPivotRangeImpl(i) == this;
        }
        // The range is added to its sheet only once, however often the cache is refreshed.
        if (!listed) {
            sheet.addPivotRange(this);
        }
        Z();
    }

    public boolean isUsing(R.WB source)
    {
        return cache != null && cache.G() == source;
    }

    /** Marks the formats that the fields use. */
    public void setUsed()
    {
        for (PivotField f : fields) {
            f.I(this);
        }
    }

    /** Lends the name holder for parsing a formula; releaseNameSource gives it back. */
    protected QD I(QD holder)
    {
        // One holder is reused. While it is lent, nameSource is null, so a second borrower gets a
        // new one.
        QD qd = nameSource != null ? nameSource : new QD();
        nameSource = null;
        return qd;
    }

    protected void releaseNameSource(QD holder)
    {
        nameSource = holder;
    }

    /** Removes the range from its sheet; clear also clears its cells. */
    public void die(boolean clear)
    {
        // The cells are cleared while the range is still on its sheet. Once dead, Z() lays nothing
        // out.
        if (clear) {
            clearCells();
        }
        sheet.removePivotRange(this);
        dead = true;
    }

    // ---- geometry ----

    public HK getBounds()
    {
        return bounds;
    }

    /** The first row of the summaries. */
    protected int s()
    {
        return dataRow;
    }

    /** The first column of the summaries. */
    protected int a()
    {
        return dataCol;
    }

    /** Moves the table by the rows and columns; the next layout writes it there. */
    protected void Z(int dRow, int dCol)
    {
        top += dRow;
        left += dCol;
    }

    /** Page fields per column: all of them in one column. */
    protected int BI()
    {
        // At least 1, even without page fields.
        return Math.max(pages.G(), 1);
    }

    /** Page fields per row. */
    protected int DI()
    {
        return 1;
    }

    /** Whether the page fields fill rows first; they go down a column. */
    protected boolean R()
    {
        return false;
    }

    /** Page fields per line of the page area. */
    protected int W()
    {
        return BI();
    }

    protected boolean d()
    {
        return subtotalHiddenItems;
    }

    public boolean pageAreaContains(KK r)
    {
        return pages.G() > 0 && r.intersects(pages.getSelectionArea());
    }

    // ---- texts and formats ----

    private T_2 text(int resource)
    {
        return new T_2(WJ.getResources(F()).getString(resource));
    }

    /** The text of a page field showing several items. */
    protected T_2 y()
    {
        return text(RES_MULTIPLE);
    }

    /** The caption of a blank item, null when there is none. */
    protected T_2 JI()
    {
        T_2 t = text(RES_BLANK);
        // An empty resource text means blank items have no caption.
        return t.isEmpty() ? null : t;
    }

    /** The name of an item without caption or value. */
    protected T_2 HI()
    {
        return new T_2();
    }

    protected OB KI()
    {
        return formats == null ? (formats = new OB(this)) : formats;
    }

    /** Formats were applied to the cells of the range: the table is written again. */
    protected void I(KK area)
    {
        Z();
    }

    // ---- layout ----

    /** The item of the field shown in the cell, or null. */
    protected K_2 getItemAt(JB field, int row, int col)
    {
        U_2 area = field.getArea();
        if (area == rows) {
            return rows.itemAt(row - dataRow, field);
        }
        if (area == cols) {
            return cols.itemAt(col - dataCol, field);
        }
        return area == pages ? field.n() : null;
    }

    /**
     * The summary by the function of the values of the field by, for each item of the field
     * (by the item's index in the cache field); NaN for an item without records.
     */
    protected void I(PivotField field, BZ by, short function, double[] out)
    {
        Values[] v = new Values[out.length];
        for (int r = 0; r < cache.L(); r++) {
            // v is indexed by the legacy index of the record's item, so out must be longer than
            // every legacy index of the field's items.
            int i = field.getDefinition().B(r).getLegacyNewIndex();
            (v[i] == null ? v[i] = new Values() : v[i]).add(by.getRecordValue(r));
        }
        for (int i = 0; i < out.length; i++) {
            out[i] = v[i] != null ? v[i].get(function) : Double.NaN;
        }
    }

    private void clearCells()
    {
        try {
            pages.clearLayoutCells();
            // Row1 stays -1 until the first layout, and then there are no table cells to clear.
            if (bounds.getRow1() >= 0) {
                sheet.clearRange(bounds.getRow1(), bounds.getCol1(), bounds.getRow2(),
                        bounds.getCol2(), (short)7);
            }
        } catch (CellException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays the table out again and writes it into the sheet. */
    protected void Z()
    {
        if (cache == null || dead || inLayout) {
            return;
        }
        // A layout asked for while one runs is dropped. The finally block lets later layouts run
        // after a failure.
        inLayout = true;
        try {
            clearCells();
            layout();
        } catch (CellException e) {
            throw new IllegalStateException(e);
        } finally {
            inLayout = false;
        }
    }

    /** The positions (in the field's item order) of the items of the fields in the record. */
    private int[] key(U_2 area, int record, IdentityHashMap<WZ, Integer> positions[], int base)
    {
        int[] key = new int[area.G()];
        for (int i = 0; i < key.length; i++) {
            JB f = (JB)area.Z(i);
            // The lookup is by identity. It finds an item only because a record holds the field's
            // own item object, which BZ.d puts in place of the value read.
            Integer pos = positions[base + i].get(f.getDefinition().B(record));
            // A record whose item is not among the field's items, or which the area rejects,
            // yields null and is left out of the table.
            if (pos == null || !area.I(f, f.A(pos))) {
                return null;
            }
            key[i] = pos;
        }
        return key;
    }

    /** The items of the keys, one line each; a grand total line of no items when total. */
    private static ArrayList<K_2[]> items(U_2 area, ArrayList<int[]> keys, int repeat)
    {
        ArrayList<K_2[]> lines = new ArrayList<K_2[]>();
        for (int[] key : keys) {
            K_2[] line = new K_2[key.length];
            for (int i = 0; i < key.length; i++) {
                line[i] = ((JB)area.Z(i)).A(key[i]);
            }
            for (int j = 0; j < repeat; j++) {
                lines.add(line);
            }
        }
        return lines;
    }

    private void layout() throws CellException
    {
        U_2[] axes = {rows, cols, pages};
        int nr = rows.G(), nc = cols.G(), np = pages.G(), nd = data.G();
        // The position of each cache item in the item order of each placed field.
        IdentityHashMap<WZ, Integer>[] positions = new IdentityHashMap[nr + nc + np];
        for (int a = 0, p = 0; a < axes.length; a++) {
            for (int i = 0; i < axes[a].G(); i++, p++) {
                JB f = (JB)axes[a].Z(i);
                if (f.w() == 0) {
                    f.CI(); // a placed field gets its items
                }
                positions[p] = new IdentityHashMap<WZ, Integer>();
                for (int j = 0; j < f.w(); j++) {
                    // An item without a cache item gets no position, so no record maps to it.
                    if (f.A(j).getField() != null) {
                        positions[p].put(f.A(j).getField(), j);
                    }
                }
            }
        }
        // The keys sort by their positions in each field's item order, so lines follow that order,
        // and records with equal keys share one line. Example: [0, 2] sorts before [1, 0].
        TreeMap<int[], int[]> rowKeys = new TreeMap<int[], int[]>(Arrays::compare);
        TreeMap<int[], int[]> colKeys = new TreeMap<int[], int[]>(Arrays::compare);
        HashMap<String, Values> cells = new HashMap<String, Values>();
        for (int r = 0; r < cache.L(); r++) {
            int[] rk = key(rows, r, positions, 0), ck = key(cols, r, positions, nr);
            if (rk == null || ck == null || key(pages, r, positions, nr + nc) == null) {
                continue;
            }
            rowKeys.put(rk, rk);
            colKeys.put(ck, ck);
            // "T" stands for the total of an axis. A cell's key is the row part, the column part
            // and the summary number. Example: row key [0, 1], column key [2], summary 0 gives
            // "[0, 1][2]0", its row total is "[0, 1]T0" and the grand total is "TT0".
            String[] rs = {Arrays.toString(rk), "T"}, cs = {Arrays.toString(ck), "T"};
            for (int d = 0; d < nd; d++) {
                WZ value = data.C(d).T().getDefinition().getRecordValue(r);
                // The record counts in its cell, its row and column totals and the grand total.
                for (String a : rs) {
                    for (String b : cs) {
                        String k = a + b + d;
                        Values v = cells.get(k);
                        if (v == null) {
                            cells.put(k, v = new Values());
                        }
                        v.add(value);
                    }
                }
            }
        }
        ArrayList<int[]> rk = new ArrayList<int[]>(rowKeys.keySet());
        ArrayList<int[]> ck = new ArrayList<int[]>(colKeys.keySet());
        // Without fields on an axis its one line holds the totals.
        if (rk.isEmpty() && nr == 0) {
            rk.add(new int[0]);
        }
        if (ck.isEmpty() && nc == 0) {
            ck.add(new int[0]);
        }
        // At least 1, so that the column arithmetic holds without summaries.
        int nd1 = Math.max(nd, 1);
        // Example: 3 row keys with row fields give 4 lines, the last for the grand total. 2 column
        // keys and 2 summaries with column fields give 2 * 2 + 2 = 6 columns.
        int lines = rk.size() + (nr > 0 ? 1 : 0), columns = ck.size() * nd1 + (nc > 0 ? nd1 : 0);
        // Title row, then one label row per column field and one for the summaries' names.
        int r0 = top + (np > 0 ? np + 1 : 0);
        // Example: 1 column field and 2 summaries put the first summary row at r0 + 3.
        dataRow = r0 + 1 + Math.max(nc + (nd > 1 ? 1 : 0), 1);
        dataCol = left + Math.max(nr, 1);
        bounds.set(r0, left, dataRow + lines - 1, dataCol + columns - 1);

        // Without summaries there are no value rows.
        double[][] values = new double[nd > 0 ? lines : 0][columns];
        for (int l = 0; l < values.length; l++) {
            String a = l < rk.size() ? Arrays.toString(rk.get(l)) : "T";
            for (int c = 0; c < columns; c++) {
                // c / nd1 picks the column key and c % nd1 the summary. Example: nd1 2, c 5 gives
                // key 2, summary 1. Columns past the keys are the column totals.
                String b = c / nd1 < ck.size() ? Arrays.toString(ck.get(c / nd1)) : "T";
                Values v = cells.get((nr > 0 ? a : "T") + (nc > 0 ? b : "T") + c % nd1);
                values[l][c] = v != null ? v.get(data.C(c % nd1).M()) : Double.NaN;
            }
        }
        ArrayList<K_2[]> rowLines = items(rows, rk, 1);
        // The empty last line is the grand total row.
        rowLines.add(new K_2[nr]);
        rows.I();
        rows.I(nr > 0 ? rowLines : new ArrayList<K_2[]>(), dataRow, left);
        ArrayList<K_2[]> colLines = items(cols, ck, nd1);
        cols.I();
        cols.I(nc > 0 ? colLines : new ArrayList<K_2[]>(), dataCol, r0 + 1);
        data.I();
        for (int d = 0; d < nd && nd > 1; d++) {
            data.C(dataRow - 1, dataCol + d);
        }
        if (nd == 1) {
            // A single summary puts its name in the top left cell.
            data.C(r0, left);
        }
        data.I(values, dataRow, dataCol);
        pages.I();

        rows.populateCells();
        cols.populateCells();
        data.populateCells();
        pages.populateCells();
        pages.createAnchors();
        KS format = KI().I(r0, left, null);
        if (nd > 1) {
            sheet.setTextAndFormat(r0, left, q().getName(), format, false);
            // The summaries' names repeat for each column item.
            for (int c = nd; c < columns; c++) {
                sheet.setTextAndFormat(dataRow - 1, dataCol + c, data.C(c % nd).getName(),
                        format, false);
            }
        }
        if (nr > 0) {
            // The row grand total label goes in the first column of the last row.
            sheet.setTextAndFormat(bounds.getRow2(), left, text(RES_TOTAL), format, false);
        }
        if (nc > 0) {
            // The column grand total label sits above the last nd1 columns.
            sheet.setTextAndFormat(r0 + 1, bounds.getCol2() - nd1 + 1, text(RES_TOTAL), format,
                    false);
        }
    }
}
