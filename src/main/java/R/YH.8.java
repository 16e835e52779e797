package R;
import BI.JJ;
import BI.MB;
import BI.YF;

import H.XI;
import com.mirafen.GRObject;
import java.util.HashMap;

public class YH extends JJ implements XB {

    private byte[] checkMultiSheetCellEdit;
    private int checkNewArrayFormula;
    private String checkPartialChange;
    private HashMap checkRecalc;
    private VS checkRowsAndCols;
    
    /**
     * Lock flags live in the enclosing sheet's H_3 with inverted sense: a set bit allows the
     * action, and a cleared bit locks it. Each instance holds no state of its own.
     */
    public class RWSheetImpl {
    	private RWSheetImpl() {
    	}
    	
    	public boolean isObjectsLocked() {
    		// Bits used: 0x1 objects, 0x2 scenarios, 0x4 format cells, 0x8 format columns, 0x10
    		// format rows, 0x20 insert columns, 0x40 insert rows, 0x80 insert hyperlinks, 0x100
    		// delete columns, 0x200 delete rows, 0x400 select locked, 0x800 sort, 0x1000
    		// autofilter, 0x2000 pivot tables, 0x4000 select unlocked.
    		return (H_3 & ((short) 0x1)) == 0x0;
    	}
    	
    	public void setObjectsLocked(boolean value) {
    		if (value) {
    			// Locking clears the bit. Unlocking sets it.
    			H_3 &= ~0x1;
    		}
    		else {
    			H_3 |= 0x1;
    		}
    	}
    	
    	public boolean isScenariosLocked() {
    		return (H_3 & ((short) 0x2)) == 0x0;
    	}
    	
    	public void setScenariosLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x2;
    		}
    		else {
    			H_3 |= 0x2;
    		}
    	}
    	
    	public boolean isAutoFilterLocked() {
    		return (H_3 & (short) 0x1000) == 0x0;
    	}
    	
    	public void setAutoFilterLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x1000;
    		}
    		else {
    			H_3 |= (short) 0x1000;
    		}
    	}
    	
    	public boolean isDeleteColumnsLocked() {
    		return (H_3 & ((short) 0x100)) == 0x0;
    	}
    	
    	public void setDeleteColumnsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x100;
    		}
    		else {
    			H_3 |= (short) 0x100;
    		}
    	}
    	
    	public boolean isDeleteRowsLocked() {
    		return (H_3 & ((short) 0x200)) == 0x0;
    	}
    	
    	public void setDeleteRowsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x200;
    		}
    		else {
    			H_3 |= (short) 0x200;
    		}
    	}
    	
    	public boolean isFormatCellsLocked() {
    		return (H_3 & ((short) 0x4)) == 0x0;
    	}
    	
    	public void setFormatCellsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x4;
    		}
    		else {
    			H_3 |= 0x4;
    		}
    	}
    	
    	public boolean isFormatColumnsLocked() {
    		return (H_3 & ((short) 0x8)) == 0x0;
    	}
    	
    	public void setFormatColumnsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x8;
    		}
    		else {
    			H_3 |= 0x8;
    		}
    	}
    	
    	public boolean isFormatRowsLocked() {
    		return (H_3 & ((short) 0x10)) == 0x0;
    	}
    	
    	public void setFormatRowsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x10;
    		}
    		else {
    			H_3 |= 0x10;
    		}
    	}
    	
    	public boolean isInsertColumnsLocked() {
    		return (H_3 & ((short) 0x20)) == 0x0;
    	}
    	
    	public void setInsertColumnsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x20;
    		}
    		else {
    			H_3 |= 0x20;
    		} 	
    	}
    	
    	public boolean isInsertHyperlinksLocked() {
    		return (H_3 & ((short) 0x80)) == 0x0;
    	}
    	
    	public void setInsertHyperlinksLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x80;
    		}
    		else {
    			H_3 |= (short) 0x80;
    		}
    	}
    	
    	public boolean isInsertRowsLocked() {
    		return (H_3 & ((short) 0x40)) == 0x0;
    	}
    	
    	public void setInsertRowsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x40;
    		}
    		else {
    			H_3 |= 0x40;   
    		}	
    	}
    	
    	public boolean isPivotTablesLocked() {
    		return (H_3 & 0x2000) == 0x0;
    	}
    	
    	public void setPivotTablesLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x2000;
    		}
    		else {
    			H_3 |= 0x2000;
    		}
    	}
    	
    	public boolean isSelectLockedCellsLocked() {
    		return (H_3 & ((short) 0x400)) == 0x0;
    	}
    	
    	public void setSelectLockedCellsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x400;
    		}
    		else {
    			H_3 |= (short) 0x400;
    		}	
    	}
    	
    	public boolean isSelectUnlockedCellsLocked() {
    		return (H_3 & 0x4000) == 0x0;
    	}
    	
    	public void setSelectUnlockedCellsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x4000;
    		}
    		else {
    			H_3 |= 0x4000;
    		}	
    	}
    	
    	public boolean isSheetLocked() {
    		// The whole-sheet lock is the separate flag G, not a bit of H_3.
    		return G;
    	}
    	
    	public void setSheetLocked(boolean value) {
    		G = value;
    	}
    	
    	public boolean isSortLocked() {
    		return (H_3 & ((short) 0x800)) == 0x0;
    	}
    	
    	public void setSortLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x800;
    		}
    		else {
    			H_3 |= (short) 0x800;
    		}	
    	}
    	
    	public short getProtectionPassword() {
    		return L;
    	}
    	
    	public void setProtectionPassword(short value) {
    		L = value;
    	}
    	
    	public boolean isChartSheet() {
    		return YH.this.isChartSheet();
    	}
    }
    
    /**
     * Returns a fresh view each call. All views read and write the same sheet fields.
     */
    public RWSheetImpl getRWSheet() {
    	return new RWSheetImpl();
    }

	KS[] I;

	private _Move append;
	int Z;
	int C;

	public final RI m_book; // reference to workbook
	int B;
	int F;
	int S_3 = 96;
	boolean G;
	int H_3;
	short L;
	String P;
	public JE m_rowInfo;
	public JE m_colInfo;
	public GG.Array m_rows = new GG.Array();
    public final VB.Array m_conditionalFormatInfos = new VB.Array();
    private final SheetViewInfoCollection checkForInterrupt;
    EC checkInvalidSheetName;
    public final Q_2 m_anchors;
    boolean checkLocked;
    public final LD.Array m_datavValidations = new LD.Array();
    public GRObject validationBox;
    
	public void copyAll(YH src,boolean isCopyEntireBook) {
        JD info = new JD();		
		m_book.S_3.I(src, this, null);
		// Keep this sheet's own name, because copy() overwrites P with the source's.
		String name = P;
        copy(src, info);
		P = name;
		m_book.O();

        if (isCopyEntireBook) {
            m_book.getCalcEngine().checkSupBooks();
            RI book = src.m_book;

            // Sized by the source book's sheet count, and only the slot at the source sheet's
            // number is filled. Every other entry stays null.
            YH[] srcSheets = new YH[book.getSheetCount()];
            srcSheets[src.getSheetNumber()] = this;
            m_book.getCalcEngine().fixupCopySheets(book, m_book, srcSheets);
        }
	}
	
	/**
	 * 拷贝sheet级别的名称
	 * */
	public void copySheetLevelNames(YH src){
		m_book.S_3.I(src, this, null);
	}
	
	
    public void copySheetRowColInfo(YH src) {
        JD info = new JD(this, src);
        // Both infos are cleared first, so the result matches the source with no leftover entries.
        m_rowInfo.clear();
        m_colInfo.clear();
        m_rowInfo.copy(src.m_rowInfo, info);
        m_colInfo.copy(src.m_colInfo, info);
    }

    
	// Creates a view info for the surface, starting from the headless view, and registers it.
	JK I(FZ surface) {
		JK viewInfo = new JK(this, surface);
		// A new surface starts from the headless view's settings.
		viewInfo.copy(getHeadlessSheetViewInfo());

		return checkForInterrupt.I(viewInfo);
	}

	// Removes the view info registered for the surface.
	void Z(FZ surface) {
		checkForInterrupt.Z(checkForInterrupt.I(surface.F()));
	}

	// Looks up the view info registered for the surface.
	JK C(FZ surface) {
		return checkForInterrupt.I(surface.F());
	}

	// Looks up the view info for the surface, falling back to the headless view.
	JK B(FZ surface) {
		JK viewInfo = checkForInterrupt.I(surface.F());
		// Never returns null. Surfaces without a registered view share the headless one.
		return (viewInfo != null) ? viewInfo : getHeadlessSheetViewInfo();
	}

	void I(boolean value, XI surface) {
		// Sets the same flag that isSheetLocked reads.
		G = value;
	}

	void I(YH src,BI.EI info) {
		src.setDstCopy(this,info);
		S.GZ.initCopyInfo(info,src.getDrawingImpl(),this.getDrawingImpl());
		m_rowInfo.I(src.m_rowInfo);
		m_colInfo.I(src.m_colInfo);
	}
	
	public GRObject getValidationBox(){
		return validationBox;
	}
	
	public LD getValidation(int i) {
		return m_datavValidations.get(i);
	}
	
	public void removeDVRecord(LD dvr) {		
		m_datavValidations.remove(dvr);
	}
	
	public LD getValidation(int r, int c) {
		// Searches from the newest record down, so a later-added validation wins where ranges
		// overlap. getDVRecord searches oldest first.
		for (int i = getValidationCount(); --i >= 0;) {
			LD dvrec = getValidation(i);
			if (dvrec.I(r, c)) {
				return dvrec;
			}
		}
		return null;
	}
		
	public void addValidation(LD dvrec) {
		m_datavValidations.add(dvrec);	
	}
	
	public void removeValidations(KK[] ranges) {
		for (int i = 0; i < ranges.length; i++)
			removeValidations(ranges[i]);
	}

	public void removeValidations(KK range) {
		removeValidations( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() );
	}

	public void removeValidations(int r1, int c1, int r2, int c2) {
		updateRows(r1, r2, false, true);	
		// Iterates backward so removals inside the loop do not skip entries.
		for (int i = getValidationCount(); --i >= 0;) {
			LD dvr = getValidation(i);
			if (dvr.I(r1, c1, r2, c2)) {
				dvr.remove(r1, c1, r2, c2);
			}
		}
		checkInvalidSheetName();
	}
	/**
	 * Drops validation records that have no areas left or whose type is 0. It iterates backward
	 * for the same reason.
	 */
	private void checkInvalidSheetName()
	{
		for (int i = getValidationCount(); --i >= 0;) {
			LD dvr = getValidation(i);
			if(dvr.getAreaCount()==0 || dvr.getType()==0 ) {
				dvr.remove();
				m_datavValidations.remove(dvr);
			}
		}
	}
	
	public void addValidation(LD dvr,KK[] aiRanges)
	{
		// The target ranges are stripped from every existing validation first, so each cell ends
		// up with at most this one.
		removeValidations( aiRanges );

		if (dvr != null && aiRanges != null) {
			LD dvrCopy = null;
			for (int i = 0, size = getValidationCount(); i < size;i++) {
				LD dvRecCur = getValidation(i);
				// An equal existing record is reused and gains the ranges, instead of adding a
				// duplicate. With a null dvr the ranges are only cleared.
				if (dvRecCur.equals(dvr)) {
					dvrCopy = dvRecCur;
					break;
				}
			}
			if (dvrCopy == null) {
				dvrCopy = dvr;
				m_datavValidations.add(dvr);
			}

			JG list = new JG();
			for (int i = 0; i < aiRanges.length; i++) {
				list.add(aiRanges[i]);
			}
			dvrCopy.I(list);
		}
		checkInvalidSheetName();
	}		
	
	public int getValidationCount() {
		return m_datavValidations.getSize();
	}
	
	public LD getDVRecord(KK area) {
		for (int i = 0, size = getValidationCount(); i < size; ++i) {
			LD dvr = getValidation(i);
			if (dvr.I(area)) {
				return dvr;
			}
		}
		return null;
	}
		
	public void setDefaultRowHeight(int height) {
		m_rowInfo.D = height;
	}

	public void setDefRowHeightAuto(boolean autoSize) {
		m_rowInfo.C = autoSize;
	}

	public void setDefaultColumnWidth(int width) {
		m_colInfo.I(width,false);
	}
	
	 public V.CJ makePivotRange() {
	    	return new V.CJ(m_book, this);
	 }

	public byte[] getSheetLayoutData(){
		return checkMultiSheetCellEdit;
	}
	
	public void setSheetLayoutData(byte[] sheetLayout){
		checkMultiSheetCellEdit = sheetLayout;
	}
	
	public int getSheetTabColor() {
		return checkNewArrayFormula;
	}
	
	public void setSheetTabColor(int tabColor) {
		checkNewArrayFormula = tabColor;
	}

	public void setControlsContent(String controlsContent) {
	    this.checkPartialChange = controlsContent;
	}
	
	public String getControlsContent() {
	    return this.checkPartialChange;
	}
	
	public void setControlsRels(HashMap controlsRels) {
	    this.checkRecalc = controlsRels;
	}
	
	public HashMap getControlsRels() {
	    return this.checkRecalc;
	}
	public VS getHeaderFooterShapes()
	{
		// Created lazily on first call and reused afterwards.
		if (checkRowsAndCols == null)
		{
			checkRowsAndCols = new VS(this);
		}
		return checkRowsAndCols;
	}
	
	public void clearAllComments() throws BI.OC {
		int count = getDrawingImpl().getShapeCount();
        // Walks from the last shape down, so deleting a shape does not shift the indexes still to
        // be visited. Only S.C_2 shapes with m_eShape 4 are deleted.
        while (count > 0) {
        	S.JB shape = getDrawingImpl().getShapeImpl(count-1);
        	if (shape instanceof S.C_2) {
        		if (shape.m_eShape == 4) {
        			getDrawingImpl().deleteShape(shape);
        		}
        	}
            count--;
        }
	}
	
	private class Fragmenter extends N_2.Fragmenter {
        @Override
        protected void Z() {
            // Conditional format infos are refreshed only if there were fragments before the base
            // pass ran.
            boolean hadFragments = (I() > 0);
            super.Z();
            if (hadFragments) {
                m_conditionalFormatInfos.I();
            }

        }
	}

	private class _Clear {
		int firstRow;
		int firstCol;
		int lastRow;
		int lastCol;
		boolean clear;
		short clearAnchorHits;
		short clearHits;
		boolean clearValue;
		boolean clearedCells;
		boolean createNewValueCells;
		private final N_2.Fragmenter deleteAnchor;
		private void clearAnchor(N_2 anchor) throws OD {
			anchor.checkPartialChange(eAutoFilter);
			if (clearedCells && anchor.fragmentOnPartialChange()) {
				deleteAnchor.I(anchor);
			}
		}
		N_2 diesWithCells;
		N_2.Params eAutoFilter;

		void I() {
			int realLastRow = this.lastRow;
			// Rows past the sheet's last row hold nothing, so the cell loop stops there; the
			// format passes below still use the requested lastRow.
			int row2 = YH.this.getRow2();
			if (realLastRow > row2) {
				realLastRow = row2;
			}
			boolean FRows = false;
			boolean FCols = false;
			boolean format = (clearHits & ((short) 0x1)) != 0;
			KS fmt;
			if (createNewValueCells && G) {
				fmt = m_book.m_formats.I(m_book.getDefaultFormat());
			} else {
				fmt = m_book.getDefaultFormat();
			}
			if (format) {
				// A range from row 0 to 0xfffff sets the format on column info directly. Any other
				// row span is formatted per cell later (FCols).
				if ((firstRow == 0) && (this.lastRow == 0xfffff)) {
					m_colInfo.I(this.firstCol, this.lastCol, fmt);
				} else {
					FCols = true;
				}
				if ((this.firstCol == 0) && (this.lastCol == 0x3fff)) {
					m_rowInfo.I(this.firstRow, this.lastRow, fmt);
				} else {
					FRows = true;
				}
			}
            int newChangeCount = m_book.m_relatedBooks.getNewChangeCount();
			for (int r = firstRow; r <= realLastRow; r++) {
				if (clear) {
					YH.this.C(r);
				} else {
					GG row = m_rows.get(r);
					if (row != null) {
						// With both hit bits 0x1 and 0x2 set, the whole column span is dropped
						// from the row at once, unless a non-default format must be kept and
						// values are being cleared.
						if (((clearHits & 3) == 3)&& ((fmt == m_book.getDefaultFormat()) || !clearValue)) {
							row.clear(this.firstCol, this.lastCol - this.firstCol + 1);
						} else {
							int realRow2 = row.getCell2();
							if(realRow2> this.lastCol) 
								realRow2 = this.lastCol;
							for (int c = this.firstCol; c <= realRow2; ++c) {
								CC cellInfo = row.m_cells[c];
								if (cellInfo != null) {
				                    cellInfo.setLastChangeCount(newChangeCount);
									if ((clearHits & 0x1) != 0) {
										cellInfo.setFormat(fmt);
									} else {
										KS newFmt = cellInfo.getFormat();
										if (newFmt == fmt)
											row.clear(c);
										else if(cellInfo.isExtendedCell()) {
											row.clear(c);
											cellInfo = new CC(YH.this, newFmt);
											row.I(c,cellInfo);										
										}else
											cellInfo.clearValue();
									}
				                    cellInfo.setHyperlinkFollowed( false );
								}
							}
						}
						m_rows.shrink(r);
					}
				}
			}
			if (clearValue) {
				if (FRows) {
					FE info;
					// Steps over each run of rows that shares one row info, so the work scales
					// with the number of runs, not rows. The last run is clamped to this.lastRow.
					for (int r = firstRow; r <= this.lastRow; r = info.getLastRC() + 1) 
					{
						info = getRowInfo(r);
						if (info.getFormat() != fmt) {
							int lastRow = info.getLastRC();
							if (lastRow > this.lastRow) {
								lastRow = this.lastRow;
							}
							createNewValueCells(r, this.firstCol, lastRow,
									this.lastCol, fmt);
						}
					}
				}
				if (FCols) {
					FE info;
					for (int c = this.firstCol; c <= this.lastCol; c = info
							.getLastRC() + 1) {
						info = getColInfo(c);
						if (info.getFormat() != fmt) {
							int lastCol = info.getLastRC();
							if (lastCol > this.lastCol) {
								lastCol = this.lastCol;
							}
							createNewValueCells(this.firstRow, c, this.lastRow,	lastCol, fmt);
						}
					}
				}
			}
			for (N_2  p=diesWithCells; p!= null;  p=p.getNextHit() ) {
				p.deleteAnchor(YH.this,false);
			}
			
			deleteAnchor.Z();
			shrink();
			m_book.m_relatedBooks.clearedCells();
			C();
			m_book.F();
			updateRows(firstRow, lastRow, false, true);
		}

		void Z() {
			Q_2.clearAnchorHits(diesWithCells);
			this.eAutoFilter = null;
		}

		_Clear(int r1, int c1, int r2, int c2, boolean clear, short clearAnchorHits, short clearHits, boolean clearValue, boolean clearedCells, boolean createNewValueCells, boolean movesWithCells) throws J_2, OD {
			// Scanning repeats while the fragmenter reports work for the range, since fragmenting
			// can produce new anchors that must be rechecked.
			this.deleteAnchor = new Fragmenter();

			this.firstRow = r1;
			this.firstCol = c1;
			this.lastRow = r2;
			this.lastCol = c2;
			this.clear = clear;
			this.clearAnchorHits = clearAnchorHits;
			this.clearHits = clearHits;
			this.clearValue = clearValue;
			this.clearedCells = clearedCells;
			this.createNewValueCells = createNewValueCells;
			// Only when the hit mask is exactly 0x1 is 0x4000 added to the anchor hits; any other
			// mask leaves them unchanged.
			if (this.clearHits == 0x1) {
				this.clearAnchorHits = (short) (this.clearAnchorHits | ((short) 0x4000));
			}
			if (clearedCells) {
				eAutoFilter = N_2.Params.getClearParams(clearHits, YH.this, r1, c1, r2, c2);
				do {
					// The die list is rebuilt on every pass, so hits from the previous pass are
					// cleared first.
					if (diesWithCells != null) {
						diesWithCells.clearHits();
						diesWithCells = null;
					}
					O.MZ.Iterator it = m_anchors.getIterator(null, r1, c1, r2, c2);

					while (it.next()) {

						N_2 anchor = (N_2) it.get();
						// Autofilter anchors are left untouched when new value cells are to be
						// created.
						if (createNewValueCells && anchor.getType()==N_2.eAutoFilter) {
							continue;
						}
						if (anchor.isContainedBy(r1, c1, r2, c2)) {
							if (movesWithCells ? anchor.movesWithCells() : anchor.diesWithCells(clearHits)) {
								if (!movesWithCells) {
									anchor.checkDie(eAutoFilter);
								}
								// Anchors are pushed onto the front, so the list runs in reverse
								// scan order.
								anchor.setNextHit(diesWithCells);
								diesWithCells = anchor;
							}
						} else {
							clearAnchor(anchor);
						}
					}
					it.release();
				} while (deleteAnchor.I(r1, c1, r2, c2));
			}
			checkLocked(r1, c1, r2, c2, clearAnchorHits);
			boolean success = true;
			if (!success) {
				Z();
			}
		}
	}

	public class CacheSheet extends YF {
		public final YH getSheet() {
			return YH.this;
		}

		public MB sharedNewInstance(BI.EI utility) {
			return ((YH) getSheet().newInstance(utility)).new CacheSheet(this, utility);
		}

		public void sharedCopy(BI.II_2 original, BI.EI utility) {
			JD info = (JD) utility;
            CacheSheet cacheSheet= (CacheSheet)original;
			// A new copy info is built for this pair of sheets, carrying over only the
			// copy-entire-book flag.
			JD newInfo = new JD(getSheet(), ((CacheSheet)original).getSheet());

			if (info.isCopyEntireBook()) {
				newInfo.setCopyEntireBook();
			}

			getSheet().copy(((CacheSheet)original).getSheet(), newInfo);
		}

		public int compare(BI.II_2 object) {
			// Equal only to the same instance. Every other object compares as 1, so this gives no
			// ordering.
			if (object == this) {
				return 0;
			}

			return 1;
		}

		CacheSheet() {
		}

		protected CacheSheet(CacheSheet srcSheet, BI.EI util) {
			super(srcSheet, util);
		}
	}

	public static CacheSheet createCacheSheet(RI book) {
		CacheSheet sheet = (new YH(book, -1,true )).new CacheSheet();

		sheet.getSheet().I(true);
		sheet.getSheet().setSheetType((short) 3);

		return sheet;
	}
    
}
