package V;

import BI.PC;

import R.HK;
import R.JD;
import R.KK;
import R.LE;
import R.NZ;
import R.OZ;
import R.PZ;
import R.RI;
import R.WG;
import R.XE;
import R.YH;

import com.mirafen.CellException;

import java.io.File;

/**
 * Handles changing a pivot table's data source
 */
public class GC
		implements
		EC {

	private final YH sheet; // Sheet with range

	// current is the source the bound pivot's cache was built from.
	// Setting/getting the list always sets/gets the consolidation.
	private NZ current;
	private EC.EType type;

	private boolean ownsCache; // Whether binding creates a new cache for the pivot

	private CJ boundPivot; // PivotTable bound to this data source
	private NZ consolidation;
	private R.VF parsedEntry;

	private CJ primaryPivot;
	private BI.S_2 pivotRanges; // Pivot tables in the book
	private final KK range; // Range for data source or null

	protected GC(YH sheet, KK range) {
		this.sheet = sheet;
		type = EC.EType.eList;
		// A new data source owns its cache until it is attached to an
		// existing pivot table
		ownsCache = true;
		boundPivot = null;
		consolidation = null;
		pivotRanges = new BI.S_2(CJ.class);
		// Collects every pivot table in the book.
		book().getPivotGroupImpl().getPivotRanges(pivotRanges);
		// Use the first pivot range as the default source pivot
		if (pivotRanges.getSize() > 0) {
			primaryPivot = (CJ) pivotRanges.getObject(0);
		}
		this.range = range != null ? new HK(range) : null;
	}

	public void getLock() {
		sheet.getLock();
	}

	public void releaseLock() {
		sheet.releaseLock();
	}

	private YH sheet() {
		return sheet;
	}

	private RI book() {
		return sheet.getBook();
	}

	private OZ calcEngine() {
		return book().getCalcEngine();
	}

	private PZ toFormula(YH where, int r1, int c1, int r2, int c2)
	// Map a 3d area into a formula
	{
		HK rng = new HK(r1, c1, r2, c2);
		PZ formula;
		if (where == null) {
			// No sheet means use the current context
			formula = calcEngine().areaToFormula(rng);
		} else {
			formula = calcEngine().areaToFormula(where, book(), rng);
		}
		return formula;
	}

	public PZ getDefaultFormula()
	// Get a reasonable default formula based on the range if possible
	{
		if (range != null) {
			if (range.isSingleCell()) {
				// In this case grow the range around the cell.
				// Unless the result of growing is the same as the original range
				HK rng = new HK(range);
				sheet().growRange(rng, 0);
				// Growing found no larger data block, so returning null keeps the user's single
				// cell from being replaced.
				if (rng.isSingleCell()) {
					return null; // Need the range given by the user to stick
				}
				return toFormula(sheet(), rng.getRow1(), rng.getCol1(), rng.getRow2(), rng.getCol2());
			} else if (sheet().allCellsInRangeAreEmpty(range)) {
				return null; // Ignore empty ranges
			}
			// Ambiguous range. We don't know where the data area is so just
			// use it
			return toFormula(sheet(), range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
		}
		return null;
	}

	public EC.EType getType() {
		getLock();
		EC.EType ret = type;
		releaseLock();
		return ret;
	}

	public void setType(EC.EType type)
			throws BI.UC {
		getLock();
		// Pivot-range sources need at least one pivot table in the book.
		if ((type == EC.EType.ePivotRange) && (pivotRanges.getSize() == 0)) {
			releaseLock();
			throw new BI.UC();
		}
		this.type = type;
		releaseLock();
	}

	public LE getList()
			throws BI.UC {
		getLock();

		if (getType() != EC.EType.eList) {
			releaseLock();
			throw new BI.UC();
		}

		PZ listFormula = getListFormula();
		LE ret = null;
		if (listFormula != null) {
			HK rng = new HK();
			listFormula.getRange(rng);
			XE combo = new XE(listFormula.get3dSheet(), rng);
			ret = combo.getRangeAPI();
		}

		releaseLock();
		return ret;
	}

	public PZ getListFormula()
			throws BI.UC {
		getLock();
		if (getType() != EC.EType.eList) {
			releaseLock();
			throw new BI.UC();
		}
		PZ ret = consolidation != null ? consolidation.getFormula(book()) : getDefaultFormula();
		releaseLock();
		return ret;
	}

	private String listString(BI.E_2 info)
			throws BI.UC {
		if (getType() != EC.EType.eList) {
			throw new BI.UC();
		}
		PZ listFormula = getListFormula();
		// With no list or default range, the string is empty.
		return listFormula == null ? ""
				: calcEngine().unparse(listFormula, book(), null, 0, 0, info,
						1076887554).toString();
	}

	public String getListString()
			throws BI.UC {
		getLock();
		try {
			return listString(book().getGroup().getBasicLocaleInfo(536870912));
		} finally {
			releaseLock();
		}
	}

	public String getListStringLocal()
			throws BI.UC {
		getLock();
		try {
			return listString(book().getGroup().getBasicLocaleInfo());
		} finally {
			releaseLock();
		}
	}

	public void setList(LE range)
			throws BI.OC, BI.UC, R.DA {
		getLock();
		if (range == null) {
			releaseLock();
			throw new R.BA(R.BA.eIllegalRange);
		} else {
			XE rng = XE.fromAPI(range);
			// Only a single-sheet, single-area range is accepted as a list.
			if (rng.getSheetCount() != 1) {
				releaseLock();
				throw new QS(WG.eNoMultipleSheets);
			}
			if (rng.getAreaCount() != 1) {
				releaseLock();
				throw new QS(WG.eOnlyOneArea);
			}
			setList(rng.getSheet(0), rng.getRow1(), rng.getCol1(), rng.getRow2(), rng.getCol2());
		}
		releaseLock();
	}

	public void setList(YH sheet, int r1, int c1, int r2, int c2)
			throws BI.OC, BI.UC, R.DA {
		getLock();
		setList(toFormula(sheet, r1, c1, r2, c2));
		releaseLock();
	}

	public void setList(PZ list)
			throws QS, BI.OC, BI.UC, R.DA {
		getLock();
		if (list == null) {
			releaseLock();
			throw new YB(YB.eInvalidSourceReference);
		}
		consolidation = calcEngine().getConsolidationRange(sheet(), list, false, true);
		// Setting any list always switches the source type to list.
		setType(EC.EType.eList);
		releaseLock();
	}

	private void parseList(String list, BI.E_2 info)
			throws QS, CellException {
		parsedEntry = sheet().parseEntry(list, 0, 0,
				1076887554, parsedEntry, info);
		setList(parsedEntry.getFormula());
	}

	public void setList(String list)
			throws QS, CellException {
		getLock();
		try {
			parseList(list, book().getGroup().getBasicLocaleInfo(536870912));
		} finally {
			releaseLock();
		}
	}

	public void setListLocal(String list)
			throws QS, CellException {
		getLock();
		try {
			parseList(list, book().getGroup().getBasicLocaleInfo());
		} finally {
			releaseLock();
		}
	}

	public RF getExistingPivotRangeUsing(PZ path)
			throws BI.OC, BI.OF, R.DA {
		getLock();
		CJ existing = null;
		// A source already bound to a pivot never reports another existing pivot using the path.
		if (boundPivot == null) {
			NZ rng = calcEngine().getConsolidationRange(sheet(), path, false, true);
			existing = book().getPivotGroupImpl().getPivotRange(rng);
		}
		RF ret = existing != null ? existing.getAPI() : null;
		releaseLock();
		return ret;
	}

	public int getPivotRangeCount()
	// Number of pivot ranges that this data source is linked to
	{
		getLock();
		int ret = pivotRanges.getSize();
		releaseLock();
		return ret;
	}

	public String getPivotRangeDisplayName(RF pivot)
	// Display name for this range relative to this data source
	{
		CJ pivotTable = CJ.fromAPI(pivot);
		YH _sheet = pivotTable.getSheet();
		StringBuffer ret = new StringBuffer();
		// Any other sheet, even in this book, gets a prefix. For example, book "/data/Book1.xls",
		// sheet "Sales" and pivot "P1" give "[Book1.xls]Sales!P1".
		if (_sheet != sheet()) {
			ret.append('[');
			String fileName = _sheet.getBook().getName();
			// When there is no separator, pos is -1 and the whole name is kept.
			int pos = fileName.lastIndexOf(File.separatorChar);
			if (pos >= 0) {
				fileName = fileName.substring(pos + 1);
			}
			ret.append(fileName);
			ret.append(']');
			ret.append(_sheet.getName());
			ret.append('!');
		}
		ret.append(pivot.getName());
		return ret.toString();
	}

	public RF[] getPivotRanges()
			throws BI.UC {
		getLock();
		if (getType() != EC.EType.ePivotRange) {
			releaseLock();
			throw new BI.UC();
		}

		int ss = getPivotRangeCount();
		RF[] ret = new RF[ss];
		for (int i = 0; i < ss; i++) {
			ret[i] = pivotRangeAt(i).getAPI();
		}

		releaseLock();
		return ret;
	}

	public RF getSourcePivotRange()
			throws BI.UC {
		getLock();
		if (getType() != EC.EType.ePivotRange) {
			releaseLock();
			throw new BI.UC();
		}

		// With no pivot chosen as the source, fall back to the pivot this source is bound to, and
		// return null if there is neither.
		CJ rng = primaryPivot == null ? boundPivot : primaryPivot;
		RF ret = rng != null ? rng.getAPI() : null;

		releaseLock();
		return ret;
	}

	public void setSourcePivotRange(RF range)
			throws BI.UC {
		getLock();
		try {
			setType(EC.EType.ePivotRange);
			primaryPivot = CJ.fromAPI(range);
		} finally {
			releaseLock();
		}
	}

	private CJ pivotRangeAt(int i) {
		return (CJ) pivotRanges.getObject(i);
	}

	// Rejects external data sources
	protected void I()
			throws YB, CellException {
		if (type == EC.EType.eSXExternalData) {
			throw new YB(YB.eInvalidF1DataSource);
		}
	}

	private void attachCache(CJ pivot, UZ cache)
			throws PC, CellException {
		RI book = pivot.getBook();

		// Associate pivot with cache
		pivot.I(cache);

		// Let the PivotGroup know about this new cache
		book.getPivotGroupImpl().addCache(cache);

		// Populate pivot from cache
		pivot.MI();
	}

	/**
	 * Returns a new pivot object that replaces the given one, which is disposed; callers must keep
	 * using the returned pivot.
	 */
	private CJ rebind(CJ pivot, R.WB toSource)
			throws PC, CellException {
		// Rebind the pivot to a new source by way of a copy in a scratch book

		RI book = pivot.getBook();
		YH worksheet = pivot.getSheet();

		// Clone the pivot into a scratch book
		RI tmp = new RI(book.getGroup());
		tmp.initBook();
		YH tmpSheet = tmp.getSheet(0);
		CJ tmpPivot = (CJ) pivot.clone(new JD(tmpSheet,
				worksheet));

		// Replace the pivot table with a copy of the scratch pivot
		// using the new source
		tmpPivot.getCache().setProducer(toSource);
		// Dispose of the original only after the scratch clone exists and its cache has the new
		// producer, so the copy carries the old layout while the original's cache is never
		// re-pointed.
		pivot.die(true);
		CJ newPivot = (CJ) tmpPivot.clone(new JD(worksheet,
				tmpSheet));
		// The scratch pivot was registered with this book's group, so it is unhooked here before
		// the scratch book quits.
		book.getGroup()
				.removeReleaseLockListener(tmpPivot);
		newPivot.I();

		worksheet.addPivotRange(newPivot);
		newPivot.MI();

		tmp.quitGroup();
		return newPivot;
	}

	// Create cache for the current source reference on the specified pivot
	protected CJ I(CJ pivot)
			throws PC, CellException {
		RI book = pivot.getBook();

		if (type == EC.EType.eList) {
			// List may have been changed with setType() without setting the list
			if (consolidation == null) {
				// If there is no default formula either, setList throws, so a list source needs a
				// usable range before binding.
				setList(getDefaultFormula());
			}
			// Only a data source that owns its cache builds a fresh one. A bound source rebinds
			// only when the list no longer is the one the existing cache was built from, compared
			// by reference.
			if (ownsCache) {
				attachCache(pivot, new UZ(book, consolidation));
			} else if (consolidation != current) {
				pivot = rebind(pivot, consolidation);
			}
		} else if (type == EC.EType.eSXExternalData) {
			if (ownsCache) {
				// set up external connection as data producer
				MS producer = new MS(book);
				UZ cache = new UZ(book, consolidation);
				cache.setProducer(producer);
				producer.setOwner(cache);

				attachCache(pivot, cache);
			}
		} else if (type == EC.EType.ePivotRange) {
			// A pivot that names itself as its source keeps its own cache. Otherwise it gets a
			// copy of the source's layout and cache and listens to that cache for changes.
			if (primaryPivot != pivot) {
				OF sourceLayout = primaryPivot.J();
				UZ sourceCache = primaryPivot.getCache();
				UZ cloneCache = pivot.J().makeCopy(sourceLayout, sourceCache);
				pivot.I(cloneCache);
				cloneCache.I((UZ.Listener) pivot);
			}
		}
		return pivot;
	}

	protected void Z(CJ pivot)
	// Associate this data source with a pivot table that already has a cache
	{
		UZ existingCache = pivot.getCache();
		R.WB source = existingCache.G();

		//Force type
		type = existingCache.C();
		ownsCache = false;
		boundPivot = pivot;
		if (type == EC.EType.eList) {
			consolidation = (NZ) source;
		}
		current = consolidation;
	}
}
