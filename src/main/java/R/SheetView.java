/*
 * Holds one sheet's view settings within a book: display and permission flags, scroll limits,
 * zoom, and the layout of up to four panes created by a split or freeze. A pane is a two-bit index
 * where bit 0x1 means the pane starts at topRow (upper, else lowerPaneTopRow) and bit 0x2 means it
 * starts at leftCol (left, else rightPaneLeftCol), so 3 is upper-left and 0 is lower-right. In
 * frozen mode only selection slot 0 is read, so freezing, splitting and unfreezing copy selections
 * between slots. Public setters store a value and call notifyChange, which reports to the book
 * owner at once or collects flags between beginNoNotify and endNoNotify. The load methods, the B/Z
 * copy path and the direct setters write fields without notifying, and the fixed row/column values
 * are recomputed lazily after invalidateFixedRCs.
 */
package R;

import BI.MB;

import O.IZ;

/**
 * Each instance is bound to one sheet and one book at construction; both references are final and
 * are replaced only by building a new instance through the copy constructor.
 */
public final class SheetView extends F_2 
    implements AK, Cloneable
{
    private int serialNumber;   // serial number of book for sheet
    private boolean sheetSelected;
    private boolean contained;
    private boolean copied;
    private boolean endFlag;
    /**
     * One slot per pane index 0..3; getSelection reads slot activePane normally but always slot 0
     * while frozen, so the same slot can mean different panes depending on the frozen flag.
     */
    private final VG[] selections = new VG[4];
    /**
     * In frozen mode x and y are column and row counts measured from leftCol and topRow (see
     * setFrozen and getFrozenCol); a value of zero or less on an axis means that axis is not
     * split.
     */
    private final IZ splitCell = new IZ();
    
    private boolean allowArrows;
    private boolean allowAutoFill;
    private boolean allowCellTextDlg;
    private boolean allowDelete;
    private boolean allowEditHeaders;
    private boolean allowFillRange;
    private boolean allowFormulas;
    private boolean allowInCellEditing;
    private boolean allowLockedCellsErrMsg;
    private boolean allowMoveRange;
    private boolean allowObjectSelections; 
    private boolean allowResize;
    private boolean allowSelections;
    private boolean allowTabs;
    private boolean rightToLeft;
    private boolean enterMovesDown;
    private boolean rowMode;
    private boolean showColHeading;
    private boolean showFormulas;
    private boolean showGridLines;
    private boolean showOutlines;
    private boolean showRowHeading;
    private boolean showZeroValues;
    private boolean useDefaultHdrRGB;
    private short showSelections;
    private short showHScrollbar;
    private short showVScrollbar;
    private int backColor;
    private int extraColor;
    private int leftCol;
    private int topRow;
    private short scale;
    private short normalScale;
    private int maxCol;
    private int maxRow;
    private int minCol;
    private int minRow;
    /**
     * Pane index using the 0x1 (upper) and 0x2 (left) bits; init sets 3, the upper-left pane,
     * which is the only one isVisiblePane accepts when there is no split.
     */
    private int activePane;
    /**
     * First column of the right panes and first row of the lower panes; getLeftColInPane and
     * getTopRowInPane pick these when the pane's 0x2 or 0x1 bit is clear.
     */
    private int rightPaneLeftCol;
    private int lowerPaneTopRow;
    private int chartHPos;
    private int chartVPos;

    /**
     * Cached fixed region for frozen panes, rebuilt by checkFixedRCs only while fixedDirty is
     * true; the fixed getters and setters refresh it before use.
     */
    private int fixedCol1;
    private int fixedCols;
    private int fixedRow1;
    private int fixedRows;
    private boolean fixedDirty;
    
    /**
     * frozen switches selection reads to slot 0 and makes pickActivePane derive the pane from a
     * cell; frozenWithoutSplit is set by setFrozen when conversion is not allowed and cleared by
     * allowConvertFrozenToSplit, clearSplit and setSplit.
     */
    private boolean frozen;
    private boolean frozenWithoutSplit;
    
    private transient final YH sheet;
    private final FZ book;
    
    /**
     * Nesting depth of beginNoNotify calls; while it is above zero notifyChange only records
     * pendingNotify and ORs its flags into pendingFlags.
     */
    private int updateDepth = 0;
    private boolean pendingNotify = false;
    private int pendingFlags = 0;
    
    // set while init() resets the view
    private boolean clearing = false;
    
    /**
     * Builds a view with init() defaults inside a no-notify bracket that ends with false, so
     * nothing set during construction reaches the book owner.
     */
    SheetView(YH sheet, FZ book) {
        beginNoNotify();

        this.sheet = sheet;
        // The slots must be filled before init(), because init calls clear() and setActiveCell on
        // every slot.
        for (int i = 0; i < selections.length; i++)
            selections[i] = new VG(this);

        this.book = book;
        // book is assigned first because the serial number is read from it.
        this.serialNumber = book.getSerialNumber();
        this.init();

        endNoNotify(false);
    }
    
    /**
     * Creates the copy through the copy constructor, passing the same copy info e so sheet and
     * book are mapped to their destination copies.
     */
    @Override
    protected MB B(BI.EI e) {
	return new SheetView(this, e);
    }
    
    /**
     * Sets only sheet, book and serialNumber; the selection slots start null and the remaining
     * fields at Java defaults until Z copies them.
     */
    protected SheetView(SheetView that, BI.EI e) {
	super(that, e);
        this.sheet = (YH) that.sheet.getDstCopy(e);
        this.book = (FZ) that.book.getDstCopy(e);
        // An undo copy keeps the source's serial number; any other copy takes the serial number of
        // the destination book.
        this.serialNumber = (e.isUndo()) ? that.serialNumber : book.getSerialNumber();
    }
    
    /**
     * Copies every view field from boi, which must be a SheetView, including selections and
     * splitCell through the copy info e, then runs the superclass copy.
     */
    @Override
    protected void Z(BI.II_2 boi, BI.EI e) {
	SheetView that = (SheetView) boi;

	// The bracket closes with endNoNotify(false), so any change raised while copying is dropped
	// instead of marking the book modified.
	beginNoNotify();

	this.sheetSelected = that.sheetSelected;
	this.contained = that.contained;
	this.copied = that.copied;
	this.endFlag = that.endFlag;
	YS.copy(that.selections, this.selections, e);

	this.splitCell.copy(that.splitCell, e);
        this.allowArrows = that.allowArrows;
        this.allowAutoFill = that.allowAutoFill;
        this.allowCellTextDlg = that.allowCellTextDlg;
        this.allowDelete = that.allowDelete;
        this.allowEditHeaders = that.allowEditHeaders;
        this.allowFillRange = that.allowFillRange;
        this.allowFormulas = that.allowFormulas;
        this.allowInCellEditing = that.allowInCellEditing;
        this.allowLockedCellsErrMsg = that.allowLockedCellsErrMsg;
        this.allowMoveRange = that.allowMoveRange;
	this.allowObjectSelections = that.allowObjectSelections;
        this.allowResize = that.allowResize;
	this.allowSelections = that.allowSelections;
	this.allowTabs = that.allowTabs;
	this.enterMovesDown = that.enterMovesDown;
        this.rightToLeft = that.rightToLeft;
        this.rowMode = that.rowMode;
	this.showColHeading = that.showColHeading;
	this.showFormulas = that.showFormulas;
        this.showGridLines = that.showGridLines;
	this.showOutlines = that.showOutlines;
        this.showRowHeading = that.showRowHeading;
	this.showZeroValues = that.showZeroValues;
	this.useDefaultHdrRGB = that.useDefaultHdrRGB;

        this.showSelections = that.showSelections;
	this.showHScrollbar = that.showHScrollbar;
	this.showVScrollbar = that.showVScrollbar;
	
	this.backColor = that.backColor;
	this.extraColor = that.extraColor;
	this.minRow = that.minRow;
	this.minCol = that.minCol;
	this.maxCol = that.maxCol;
	this.maxRow = that.maxRow;
	this.scale = that.scale;
	this.normalScale = that.normalScale;
	this.topRow = that.topRow;
	this.leftCol = that.leftCol;
	
	this.activePane = that.activePane;
	this.rightPaneLeftCol = that.rightPaneLeftCol;
	this.lowerPaneTopRow = that.lowerPaneTopRow;
	
	this.chartHPos = that.chartHPos;
	this.chartVPos = that.chartVPos;

	this.fixedCol1 = that.fixedCol1;
	this.fixedCols = that.fixedCols;
	this.fixedRow1 = that.fixedRow1;
	this.fixedRows = that.fixedRows;
	this.fixedDirty = that.fixedDirty;
	this.frozen = that.frozen;
	this.frozenWithoutSplit = that.frozenWithoutSplit;
	super.Z(boi, e);

	endNoNotify(false);
    }

    /**
     * Obtains copy info from JD.getCopyInfo(), runs copy(that, e) with it, and releases it
     * afterwards.
     */
    void copy(SheetView that) {
	BI.EI e = JD.getCopyInfo();
	copy(that, e);
	e.release();
    }
    
    YH getSheet() {
	return this.sheet;
    }

    /**
     * Copies all four slots pane by pane with a new JD each call; the other view settings are
     * untouched and nothing is notified.
     */
    void copySelections(SheetView that) {
	JD e = new JD();
        for (int i = 0; i < selections.length; i++) {
            this.selections[i].copy(that.selections[i], e);
        }
    }

    void clearSelectionDrawing() {
        for (int i = 0; i < 4; i++)
            selections[i].clearDrawingSelection();
    }

    /**
     * Takes only scroll positions, selections, active pane, split and frozen state from v; limits,
     * flags and the fixed cache are left as they are, and no notification is sent.
     */
    public void copyViewState(SheetView v, JD e)
    {
        this.leftCol = v.leftCol;
        this.topRow = v.topRow;
        for (int i = 0; i < 4; i++)
            selections[i].copy(v.selections[i], e);
        this.activePane = v.activePane;

        this.splitCell.copy(v.splitCell);
    	this.frozen = v.frozen;
    	this.frozenWithoutSplit = v.frozenWithoutSplit;

        this.rightPaneLeftCol = v.rightPaneLeftCol;
        this.lowerPaneTopRow = v.lowerPaneTopRow;
    }

    @Override
    public void clear() {
	for (int ii = 0; ii < selections.length; ii++) {
	    selections[ii].clear();
	}
    }

    /**
     * Puts scale, normalScale and chart positions to -1 and hides both headings without notifying;
     * resetScale is the counterpart that sets 100 and 0.
     */
    void reset() {
        this.showColHeading = false;
        this.showRowHeading = false;
        this.showSelections = 0;
        this.scale = -1;
        this.normalScale = -1;
        this.chartHPos = -1;
        this.chartVPos = -1;
        this.copied = false;
    }

    void resetScale() {
        this.scale = 100;
        this.normalScale = 100;
        this.chartHPos = 0;
        this.chartVPos = 0;
    }

    /**
     * Unlike setScale, stores the value without notifying the book.
     */
    void setScaleDirect(short scale) 
    {
        this.scale = scale;
    }

    public void allowConvertFrozenToSplit() {
        this.frozenWithoutSplit = false;
    }

    /**
     * Returns to a single unsplit pane; after this activePane is 3, so the selection held in slot
     * 0 while frozen is first moved to slot 3 to stay visible.
     */
    public void clearSplit() {
        if (frozen)
            this.selections[3].copy(this.selections[0], new JD());
        this.splitCell.set(0, 0);
        frozenWithoutSplit = false;
        frozen = false;
        this.activePane = 3;
        this.notifyChange();
    }

    /**
     * While frozen, builds the pane from the cell: for example topRow 0, leftCol 0, split x=2, y=3
     * and cell (1,5) gives row 1<3 so bit 0x1, column 5 is not <2 so no 0x2, result pane 1. When
     * not frozen it returns activePane unchanged.
     */
    public int pickActivePane(int r, int c) {
        if (frozen) {
            int ap = 0;
            if (this.splitCell.y > 0) {
                if (r < this.topRow + this.splitCell.y)
                    ap |= 0x1;
            } else if (this.splitCell.x > 0) {
                ap |= 0x1;
            }
            if (this.splitCell.x > 0) {
                if (c < this.leftCol + this.splitCell.x)
                    ap |= 0x2;
            } else if (this.splitCell.y > 0) {
                ap |= 0x2;
            }
            return ap;
        } else
            return this.activePane;
    }
    
    /**
     * While frozen the pane follows the active cell of slot 0, the only slot frozen mode uses.
     */
    public int getActivePane() {
        if (frozen) {
            VG sel = this.selections[0];
            return pickActivePane(sel.getActiveRow(), sel.getActiveCol());
        } else
            return this.activePane;
    }

    public int getBackColor() {
        return this.backColor;
    }

    public int getChartSheetHPos() {
        return this.chartHPos;
    }
    
    public int getChartSheetVPos() {
        return this.chartVPos;
    }
    
    public int getExtraColor() {
        return this.extraColor;
    }

    /**
     * Absolute first unfrozen column: leftCol 4 with split x=3 gives 7; no column split gives 0.
     */
    public int getFrozenCol() {
        return (this.splitCell.x <= 0 ? 0 : this.splitCell.x + this.leftCol);
    }

    public int getFrozenRow() {
        return (this.splitCell.y <= 0 ? 0 : this.splitCell.y + this.topRow);
    }

    /**
     * Bit 0x2 set means a left pane, which scrolls from leftCol; otherwise the right panes' own
     * origin is used.
     */
    public int getLeftColInActivePane() {
        return ((this.activePane & 0x2) != 0) ? this.leftCol : this.rightPaneLeftCol;
    }

    public int getLeftColInPane(int pane) {
        return ((pane & 0x2) != 0) ? this.leftCol : this.rightPaneLeftCol;
    }
    
    public int getLeftColInLeftPane() {
        return this.leftCol;
    }
    
    public int getLeftColInRightPane() {
        return this.rightPaneLeftCol;
    }
    
    public int getMaxCol() {
        return this.maxCol;
    }

    /**
     * Only left panes of a frozen column split are capped: with leftCol 0 and split x=2 the frozen
     * column is 2, so the left pane's last column is 1.
     */
    public int getMaxCol(int pane) {
        return (frozen && this.splitCell.x > 0 && (pane & 0x2) != 0 ? getFrozenCol() - 1 : this.maxCol);
    }

    public int getMaxRow() {
        return this.maxRow;
    }

    public int getMaxRow(int pane) {
        return (frozen && this.splitCell.y > 0 && (pane & 0x1) != 0 ? getFrozenRow() - 1 : this.maxRow);
    }

    public int getMinCol() {
        return this.minCol;
    }

    /**
     * For a frozen column split, left panes start at leftCol and right panes at the frozen column;
     * otherwise every pane uses minCol.
     */
    public int getMinCol(int pane) {
        return (frozen && this.splitCell.x > 0 ? (pane & 0x2) != 0 ? this.leftCol : getFrozenCol() : this.minCol);
    }

    public int getMinRow() {
        return this.minRow;
    }

    public int getMinRow(int pane) {
        return (frozen && this.splitCell.y > 0 ? (pane & 0x1) != 0 ? this.topRow : getFrozenRow() : this.minRow);
    }

    /**
     * Starts from minCol, moves past the fixed columns and never goes above maxCol; it reads
     * fixedCol1 and fixedCols as they stand, without the refresh checkFixedRCs performs.
     */
    public int getMinScrollCol() {
        if (frozen)
            getMinCol(getScrollingPane());
        int minScrollCol = this.minCol;
        // Example: minCol 0 with fixedCol1 2 and fixedCols 3 gives 5, unless maxCol is below 5, in
        // which case maxCol is returned.
        if (fixedCols != 0 && minScrollCol < fixedCol1 + fixedCols)
            minScrollCol = fixedCol1 + fixedCols;
        if (minScrollCol > maxCol)
            minScrollCol = maxCol;
        return minScrollCol;
    }

    /**
     * Same rule for rows: minRow 0, fixedRow1 5, fixedRows 2 gives 7, capped at maxRow.
     */
    public int getMinScrollRow() {
        if (frozen)
            getMinRow(getScrollingPane());
        int minScrollRow = this.minRow;
        if (fixedRows != 0 && minScrollRow < fixedRow1 + fixedRows)
            minScrollRow = fixedRow1 + fixedRows;
        if (minScrollRow > maxRow)
            minScrollRow = maxRow;
        return minScrollRow;
    }

    public int getScale() {
        return this.scale;
    }
    
    public int getScrollingPane() {
        // Returns 2 when there is no column split, 1 when only the columns are split, and 0 when
        // both axes are split.
        return (splitCell.x == 0 ? 2 : (splitCell.y == 0 ? 1 : 0));
    }
    
    /**
     * Frozen views keep one selection in slot 0 whatever the active pane is.
     */
    public VG getSelection() {
        return this.selections[frozen ? 0 : this.activePane];
    }

    public VG getSelection(int pane) {
        return this.selections[frozen ? 0 : pane];
    }

    public short getShowHScrollbar() {
        return this.showHScrollbar;
    }

    public short getShowSelections() {
        return this.showSelections;
    }

    public short getShowVScrollbar() {
        return this.showVScrollbar;
    }

    public IZ getSplit() {
        return (IZ) splitCell.clone();
    }
    
    public int getSplitX() {
        return this.splitCell.x;
    }

    public int getSplitY() {
        return this.splitCell.y;
    }

    /**
     * Bit 0x1 set means an upper pane scrolling from topRow; other panes use lowerPaneTopRow.
     */
    public int getTopRowInActivePane() {
        return ((this.activePane & 1) != 0) ? this.topRow : this.lowerPaneTopRow;
    }
    
    public int getTopRowInPane(int pane) {
        return ((pane & 1) != 0) ? this.topRow : this.lowerPaneTopRow;
    }
    
    public int getTopRowInUpperPane() {
        return this.topRow;
    }
    
    public int getTopRowInLowerPane() {
        return this.lowerPaneTopRow;
    }
    
    /**
     * Restores every setting to its default without notifying; clearing is true only for the
     * duration of this call.
     */
    public void init() {
        clearing = true;
        clear();
	contained = false;
        copied = false;
	endFlag = false;
	sheetSelected = false;

        showFormulas = false;
        showGridLines = true;
        showRowHeading = true;
        showColHeading = true;
        showZeroValues = true;
        useDefaultHdrRGB = true;
        rightToLeft = false;
        showOutlines = true;
        allowResize = true;
        allowFillRange = true;
        allowMoveRange = true;
        allowSelections = true;
        allowFormulas = true;
        allowInCellEditing = true;
        allowLockedCellsErrMsg = true;
        allowArrows = true;
        allowTabs = true;
        allowCellTextDlg = false;
        allowDelete = true;
        allowEditHeaders = true;
        allowObjectSelections = true;
        allowAutoFill = true;
	rowMode = false;

        enterMovesDown = true;
        showSelections = 2;
        showHScrollbar = 2;
        showVScrollbar = 2;

        minCol = 0;
        minRow = 0;
        maxCol = 16383;
        maxRow = 1048575;

        leftCol = 0;
        topRow = 0;

        scale = 100;
        normalScale = 100;
        backColor = 1;
        extraColor = 2;

	// Pane 3 (upper-left) is the pane in use when there is no split, and every slot's active cell
	// goes back to (0,0).
	activePane = 3;
	for (int ii = 0; ii < selections.length; ii++) {
	    selections[ii].setActiveCell(0, 0);
	}

        fixedDirty = false;
        fixedCol1 = 0;
        fixedRow1 = 0;
        fixedCols = 0;
        fixedRows = 0;

        // Chart positions return to -1, the same value reset() uses, rather than the 0 that
        // resetScale sets.
        chartHPos = -1;
        chartVPos = -1;
        clearing = false;
    }

    public boolean isAllowArrows() {
        return this.allowArrows;
    }
    
    public boolean isAllowAutoFill() {
        return this.allowAutoFill;
    }
    
    public boolean isAllowCellTextDlg() {
        return this.allowCellTextDlg;
    }
    
    public boolean isAllowDelete() {
        return this.allowDelete;
    }
    
    public boolean isAllowEditHeaders() {
        return this.allowEditHeaders;
    }
    
    public boolean isAllowFillRange() {
        return this.allowFillRange;
    }
    
    public boolean isAllowFormulas() {
        return this.allowFormulas;
    }
    
    public boolean isAllowInCellEditing() {
        return this.allowInCellEditing;
    }
    
    public boolean isAllowLockedCellsErrMsg() {
        return this.allowLockedCellsErrMsg;
    }
    
    public boolean isAllowMoveRange() {
        return this.allowMoveRange;
    }
    
    public boolean isAllowObjectSelections() {
        return allowObjectSelections;
    }
    
    public boolean isAllowResize() {
        return this.allowResize;
    }
    
    public boolean isAllowSelections() {
        return this.allowSelections;
    }
    
    public boolean isAllowTabs() {
        return this.allowTabs;
    }
    
    public boolean isEnterMovesDown() {
        return this.enterMovesDown;
    }
    
    public boolean isFrozenPanes() {
        return frozen;
    }

    public boolean isFrozenWithoutSplit() {
        return frozenWithoutSplit;
    }

    public boolean isRightToLeft() {
        return this.rightToLeft;
    }
    
    public boolean isRowMode() {
        return rowMode;
    }
    
    public boolean isShowColHeading() {
        return this.showColHeading;
    }
    
    /**
     * Column headings belong only to upper panes (bit 0x1), so pane 3 shows them and pane 0 does
     * not.
     */
    public boolean isShowColHeading(int pane) {
        return (this.showColHeading && (pane & 0x1) != 0);
    }
    
    public boolean isShowFormulas() {
        return this.showFormulas;
    }
    
    public boolean isShowGridLines() {
        return this.showGridLines;
    }
    
    public boolean isShowOutlines() {
	return this.showOutlines;
    }
    
    public boolean isShowRowHeading() {
        return this.showRowHeading;
    }
    
    /**
     * Row headings belong only to left panes (bit 0x2).
     */
    public boolean isShowRowHeading(int pane) {
        return (this.showRowHeading && (pane & 0x2) != 0);
    }
    
    public boolean isShowZeroValues() {
        return this.showZeroValues;
    }
    
    public boolean isSplit() {
        return (this.splitCell.x > 0 || this.splitCell.y > 0);
    }
    
    public boolean isSplitX() {
        return (this.splitCell.x > 0);
    }
    
    public boolean isSplitY() {
        return (this.splitCell.y > 0);
    }
    
    public boolean isUseDefaultHdrRGB() {
        return this.useDefaultHdrRGB;
    }

    /**
     * A pane needs its row side covered (upper, or rows split) and its column side covered (left,
     * or columns split): with split x=2, y=0, pane 1 is visible and pane 2 is not.
     */
    public boolean isVisiblePane(int pane) {
        return (((pane & 0x1) != 0 || (splitCell.y > 0)) &&
            ((pane & 0x2) != 0 || (splitCell.x > 0)));
    }

    /**
     * Each public setter in this group stores the value and calls notifyChange(0), which reports
     * at once or is held while a no-notify bracket is open.
     */
    public void setAllowArrows(boolean allow) {
        this.allowArrows = allow;
        this.notifyChange();
    }
    
    public void setAllowAutoFill(boolean allow) {
        this.allowAutoFill = allow;
        this.notifyChange();
    }
    
    public void setAllowDelete(boolean allow) {
        this.allowDelete = allow;
        this.notifyChange();
    }
    
    public void setAllowEditHeaders(boolean allow) {
        this.allowEditHeaders = allow;
        this.notifyChange();
    }
    
    public void setAllowFillRange(boolean allow) {
        this.allowFillRange = allow;
        this.notifyChange();
    }
    
    public void setAllowFormulas(boolean allow) {
        this.allowFormulas = allow;
        this.notifyChange();
    }
    
    public void setAllowInCellEditing(boolean allow) {
        this.allowInCellEditing = allow;
        this.notifyChange();
    }
    
    public void setAllowMoveRange(boolean allow) {
        this.allowMoveRange = allow;
        this.notifyChange();
    }
    
    public void setAllowObjectSelections(boolean allow) {
        this.allowObjectSelections = allow;
        this.notifyChange();
    }
    
    public void setAllowResize(boolean allow) {
        this.allowResize = allow;
        this.notifyChange();
    }
    
    public void setAllowSelections(boolean allow) {
        this.allowSelections = allow;
        this.notifyChange();
    }
    
    public void setAllowTabs(boolean allow) {
        this.allowTabs = allow;
        this.notifyChange();
    }
    
    public void setBackColor(int rgb) {
        this.backColor = rgb;
        this.notifyChange();
    }
    
    /**
     * Direct setters store the chart position with no notification; partMeasure is not read.
     */
    public void setChartSheetHPosDirect(int pos, boolean partMeasure) {
        this.chartHPos = pos;
    }
    
    public void setChartSheetVPosDirect(int pos) {
        this.chartVPos = pos;
    }
    
    public void setEnterMovesDown(boolean down) {
        this.enterMovesDown = down;
        this.notifyChange();
    }
    
    public void setExtraColor(int rgb) {
        this.extraColor = rgb;
        this.notifyChange();
    }
    
    /**
     * Freezes at an absolute cell: with topRow 10 and leftCol 0, setFrozen(12, 3, ...) gives split
     * x=3, y=2, lowerPaneTopRow 12 and rightPaneLeftCol 3.
     */
    public void setFrozen(int row, int col, boolean allowConvert) {
        this.splitCell.set(col - leftCol, row - topRow);
        this.lowerPaneTopRow = row;
        this.rightPaneLeftCol = col;
        // On the first freeze the current pane's selection moves into slot 0, because frozen mode
        // reads only slot 0.
        if (!this.frozen && this.activePane != 0)
            this.selections[0].copy(this.selections[this.activePane], new JD());
        this.frozen = true;
        this.frozenWithoutSplit = !allowConvert;
        this.notifyChange();
        // Clamping runs after the notification and may shrink the split; both clamps also mark the
        // fixed cache dirty.
        this.clampRows();
        this.clampColumns();
    }
    
    /**
     * A right pane (bit 0x2 clear) sets rightPaneLeftCol; leftCol is set for left panes, and also
     * for any pane when columns are not split, so pane 0 with no split updates both origins.
     */
    void setLeftCols(int pane, int col) {
        if ((pane & 0x2) == 0)
            this.rightPaneLeftCol = col;
        if ((pane & 0x2) != 0 || this.splitCell.x == 0)
            this.leftCol = col;
    }
    
    /**
     * Returns true when clampColumns had to move any value.
     */
    boolean setLeftColsAndClamp(int pane, int col) {
        setLeftCols(pane, col);
        return clampColumns();
    }

    void setLeftCol(int col) {
        this.leftCol = col;
    }

    void setRightPaneLeftCol(int col) {
        this.rightPaneLeftCol = col;
    }

    /**
     * A frozen split wider than the new maximum is removed through clearSplit, which notifies on
     * its own, before the columns are clamped and a second notification is sent.
     */
    public void setMaxCol(int col) {
        this.maxCol = col;
        if (frozen && this.splitCell.x > col)
            clearSplit();
        clampColumns();
        this.notifyChange();
    }
    
    public void setMaxRow(int row) {
        this.maxRow = row;
        if (frozen && this.splitCell.y > row)
            clearSplit();
        this.clampRows();
        this.notifyChange();
    }

    public void setMinCol(int col) {
        this.minCol = col;
        clampColumns();
        this.notifyChange();
    }

    public void setMinRow(int row) {
        this.minRow = row;
        this.clampRows();
        this.notifyChange();
    }

    /**
     * Notifies only when the pane actually changes.
     */
    public void setPane(int pane) {
        if (this.activePane != pane) {
            this.activePane = pane;
            this.notifyChange();
        }
    }
    
    /**
     * Turning row mode on converts every slot with setToRowMode; turning it off leaves the
     * selections unchanged, and an unchanged value sends nothing.
     */
    public void setRowMode(boolean rowMode) {
        if (this.rowMode != rowMode) {
            this.rowMode = rowMode;
            if (rowMode) {
                for (int i = 0; i < selections.length; i++) {
                    selections[i].setToRowMode();
                }
            }
            this.notifyChange();
        }
    }

    /**
     * The int is narrowed to short, so values outside the short range wrap (40000 is stored as
     * -25536); the flags passed are 256*16, which is 4096, not the exact 256 that syncs other
     * views.
     */
    public void setScale(int percent) {
        this.scale = (short) percent;
        this.notifyChange(256*16);
    }
    
    public void setShowColHeading(boolean show) {
        this.showColHeading = show;
        this.notifyChange();
    }
    
    public void setShowFormulas(boolean show) {
        this.showFormulas = show;
        this.notifyChange();
    }
    
    public void setShowGridLines(boolean show) {
        this.showGridLines = show;
        this.notifyChange();
    }
    
    public void setShowHScrollbar(short show) {
        this.showHScrollbar = show;
        this.notifyChange();
    }
    
    public void setShowOutlines(boolean show) {
	this.showOutlines = show;
        this.notifyChange();
    }
    
    public void setShowRowHeading(boolean show) {
        this.showRowHeading = show;
        this.notifyChange();
    }
    
    public void setShowSelections(short show) {
        this.showSelections = show;
        this.notifyChange();
    }
    
    public void setShowVScrollbar(short show) {
        this.showVScrollbar = show;
        this.notifyChange();
    }
    
    public void setShowZeroValues(boolean show) {
        this.showZeroValues = show;
        this.notifyChange();
    }
    
    /**
     * Switches from frozen to a plain split at x, y; the frozen selection is handed to whichever
     * pane now holds the active cell so it survives the switch.
     */
    public void setSplit(int x, int y)
    {
        if (frozen) {
            // getActivePane must run while frozen is still true, so it uses the pane computed from
            // slot 0.
            this.activePane = getActivePane();
            if (this.activePane != 0)
                this.selections[this.activePane].copy(this.selections[0], new JD());
        }
        this.splitCell.set(x, y);
        frozenWithoutSplit = false;
        frozen = false;
        this.notifyChange();
        // The fixed region depends on frozen and the split, so it is recomputed on the next read.
        invalidateFixedRCs();
    }
    
    public void setSplitLeftCol(int col) {
        this.rightPaneLeftCol = col;
        this.clampColumns();
        this.notifyChange();
    }
    
    public void setSplitTopRow(int row) {
        this.lowerPaneTopRow = row;
        this.clampRows();
        this.notifyChange();
    }
    
    /**
     * Same rule as setLeftCols for rows: lower panes set lowerPaneTopRow, and topRow is set for
     * upper panes or whenever rows are not split.
     */
    void setTopRows(int pane, int row) {
        if ((pane & 0x1) == 0)
            this.lowerPaneTopRow = row;
        if ((pane & 0x1) != 0 || this.splitCell.y == 0)
            this.topRow = row;
    }
    
    boolean setTopRowsAndClamp(int pane, int row) {
        setTopRows(pane, row);
        return clampRows();
    }
    
    void setTopRow(int row) {
        this.topRow = row;
    }
    
    void setLowerPaneTopRow(int row) {
        this.lowerPaneTopRow = row;
    }

    /**
     * Keeps minCol ≤ maxCol and leftCol within them, then for a frozen column split keeps the
     * split inside maxCol; for example maxCol 10, leftCol 8, split x=5 gives split x=2. Returns
     * whether anything changed.
     */
    private boolean clampColumns() {
        boolean adjust = false;

        if (maxCol < minCol) {
            maxCol = minCol;
            adjust = true;
        }
        if (leftCol < minCol) {
            leftCol = minCol;
            adjust = true;
        } else if (leftCol > maxCol) {
            leftCol = maxCol;
            adjust = true;
        }
        if (frozen && this.splitCell.x > 0) {
            if (this.splitCell.x > maxCol - leftCol) {
                this.splitCell.x = maxCol - leftCol;
                adjust = true;
            }
            int min = this.splitCell.x;
            // If the split shrinks to zero (leftCol equal to maxCol) it is removed on this axis
            // and rightPaneLeftCol is then bounded below by minCol instead of the split width.
            if (this.splitCell.x <= 0) {
                this.splitCell.x = 0;
                min = minCol;
                adjust = true;
            }
            if (rightPaneLeftCol < min) {
                rightPaneLeftCol = min;
                adjust = true;
            } else if (rightPaneLeftCol > maxCol) {
                rightPaneLeftCol = maxCol;
                adjust = true;
            }
        }

        // Marks the fixed cache dirty on every call, even when nothing was adjusted.
        invalidateFixedRCs();
        return adjust;
    }

    /**
     * Row counterpart of clampColumns: with maxRow 20, topRow 18 and split y=4 the split becomes
     * 2, and lowerPaneTopRow is then kept between the lower bound and maxRow.
     */
    private boolean clampRows() {
        boolean adjust = false;

        if (maxRow < minRow) {
            maxRow = minRow;
            adjust = true;
        }
        if (topRow < minRow) {
            topRow = minRow;
            adjust = true;
        } else if (topRow > maxRow) {
            topRow = maxRow;
            adjust = true;
        }
        if (frozen && this.splitCell.y > 0) {
            if (this.splitCell.y > maxRow - topRow) {
                this.splitCell.y = maxRow - topRow;
                adjust = true;
            }
            int min = this.splitCell.y;
            if (this.splitCell.y <= 0) {
                this.splitCell.y = 0;
                min = minRow;
                adjust = true;
            }
            if (lowerPaneTopRow < min) {
                lowerPaneTopRow = min;
                adjust = true;
            } else if (lowerPaneTopRow > maxRow) {
                adjust = true;
                lowerPaneTopRow = maxRow;
            }
        }

        invalidateFixedRCs();
        return adjust;
    }

    protected final void notifyChange() {
        notifyChange(0);
    }
    
    // notifies at once, or remembers the flags while notification is suspended
    protected final void notifyChange(int notify) {
        if (updateDepth == 0)
            clearSplit(notify);
	else {
	    pendingNotify = true;
	    // Flags from several changes combine: setScale then setBackColor inside one bracket leaves
	    // pendingFlags at 4096.
	    pendingFlags |= notify;
	}
    }

    /**
     * Reports a change only once the sheet's book is initialized and not in the undo-saved state;
     * flag 8 is always ORed in, so setScale reports 4096|8 = 4104 to the owner.
     */
    protected void clearSplit(int notify)
    {
	if (this.sheet.m_book.isInited() &&
                !this.sheet.m_book.isUndoSaved()) {
            YI listener = book.getOwner();

            // A book with no owner gets no modified call, but the sync check below still runs.
            if (listener != null) {
                listener.modified(notify | 8, 0);
            }

            // Only a change of exactly 256 on the active sheet syncs the book's other views. Combined flags such
            // as 256|x do not.
            if ((notify == 256) &&
                    (book.getActiveSheet() == this.sheet)) {
                book.syncSheetViews();
            }
        }
    }

    /**
     * Brackets nest; only the outermost begin clears pending state, so inner brackets cannot lose
     * earlier flags. Each begin must be paired with one endNoNotify.
     */
    public void beginNoNotify() {
	if (updateDepth++ == 0) {
	    pendingNotify = false;
	    pendingFlags = 0;
	}
    }
    
    /**
     * Only the outermost end can report, and only when notify is true and something was recorded;
     * pendingFlags stays as it is until the next outermost begin clears it.
     */
    public void endNoNotify(boolean notify) {
	if (--updateDepth == 0) {
	    if (notify && pendingNotify) {
		clearSplit(pendingFlags);
	    }
	    pendingNotify = false;
	}
    }

    public void invalidateFixedRCs() {
        fixedDirty = true;
    }

    /**
     * Rebuilds the fixed region: for example frozen, topRow 5, leftCol 0, split x=0, y=2 gives
     * fixedRow1 5, fixedRows 2 and no fixed columns; when not frozen the counts become 0 and the
     * origins keep their old values.
     */
    public void checkFixedRCs() {
        if (fixedDirty) {
            fixedRows = 0;
            fixedCols = 0;
            if (frozen) {
                fixedRow1 = 0;
                fixedCol1 = 0;
                if (this.splitCell.x > 0) {
                    fixedCol1 = this.leftCol;
                    fixedCols = this.splitCell.x;
                }
                if (this.splitCell.y > 0) {
                    fixedRow1 = this.topRow;
                    fixedRows = this.splitCell.y;
                }
            }
            fixedDirty = false;
        }
    }

    public int getFixedCol1() {
        checkFixedRCs();
        return fixedCol1;
    }

    public int getFixedCols() {
        checkFixedRCs();
        return fixedCols;
    }

    public int getFixedRow1() {
        checkFixedRCs();
        return fixedRow1;
    }

    public int getFixedRows() {
        checkFixedRCs();
        return fixedRows;
    }

    /**
     * Each fixed setter refreshes first, so a pending rebuild cannot overwrite the value just
     * written; the value lasts until the next invalidateFixedRCs.
     */
    public void setFixedCol1(int col) {
        checkFixedRCs();
        this.fixedCol1 = col;
    }

    public void setFixedCols(int cols) {
        checkFixedRCs();
        this.fixedCols = cols;
    }

    public void setFixedRow1(int row) {
        checkFixedRCs();
        this.fixedRow1 = row;
    }

    public void setFixedRows(int rows) {
        checkFixedRCs();
        this.fixedRows = rows;
    }

    /**
     * In-cell editing needs both this view's flag and the sheet's permission for the constant
     * passed to isAllowed.
     */
    public boolean checkAllowInCellEditing() {
	return (allowInCellEditing &&
	    sheet.isAllowed(134217728));
    }

    boolean isSheetSelected() {
        return this.sheetSelected;
    }

    boolean isCopied() {
        return this.copied;
    }

    boolean isEndFlag() {
        return this.endFlag;
    }

    short getNormalScale() {
        return normalScale;
    }

    /**
     * Does nothing when the state is unchanged. With notify, selecting copies slots from the
     * active sheet's C(book) result (skipped for the active sheet itself), and deselecting calls
     * normalizeActiveSheet.
     */
    void setSheetSelected(boolean selected, boolean notify) {
        if (this.sheetSelected != selected) {
            this.sheetSelected = selected;

            if (notify) {
		if (selected) {
	    	    YH activeSheet = this.book.getActiveSheet();

		    // take over the selections of the active sheet's view
		    if (activeSheet != sheet) {
			copySelections(activeSheet.C(book));
		    }
		} else {
		    this.book.normalizeActiveSheet();
		}
            }
        }
    }
    
    /**
     * Replaces the slot object itself rather than copying into it, so the caller's object becomes
     * this view's slot.
     */
    void setSelection(int pane, VG selection) {
        selections[pane] = selection;
    }

    FZ getBook() {
	return this.book;
    }

    /**
     * Gives null when there is no book, instead of failing.
     */
    YI getListener() {
        return this.book != null ? this.book.getOwner() : null;
    }

    @Override
    int getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Moves each slot's active cell to the top-left limit and selects only sheet number 0, with no
     * copying or book normalization.
     */
    @Override
    void resetSelection() {
        for (int ii = 0; ii < selections.length; ii++) {
            selections[ii].setActiveCell(minRow, minCol);
        }
        setSheetSelected(sheet.getSheetNumber() == 0, false);
    }

    /** The public SheetView is the application's interface. */
    private class API implements BK {

	public void getLock() {
	    sheet.getLock();
	}

	public void releaseLock() {
	    sheet.releaseLock();
	}

        /**
         * Each API method holds the sheet lock only while reading or changing state, then releases
         * it before returning.
         */
        public CZ getBookView() {
	    getLock();
	    CZ bookView = book.getAPI();
	    releaseLock();
	    return bookView;
	}

	public YH getSheet() {
	    getLock();
	    YH sheet = SheetView.this.sheet;
	    releaseLock();
	    return sheet;
	}

	public boolean isSheetSelected() {
	    getLock();
	    boolean selected = SheetView.this.isSheetSelected();
	    releaseLock();
	    return selected;
	}

	/**
	 * Selecting applies only when getHiddenState() is 0, and deselecting is refused for the book's
	 * active sheet; otherwise the call has no effect.
	 */
	public void setSheetSelected(boolean selected) {
	    getLock();
	    if (selected == true) {
		if (sheet.getHiddenState() == 0) {
		    SheetView.this.setSheetSelected(selected, true);
		}
	    } else {
		if (sheet != book.getActiveSheet()) {
		    SheetView.this.setSheetSelected(selected, true);
		}
	    }
	    releaseLock();
	}
    }

    /**
     * Returns the same API instance on every call; it is created with the view.
     */
    public BK getAPI() {
	return api;
    }
    private final BK api = new API();
    
    /**
     * Restores saved flags without notifying or marking the fixed cache dirty, so the fixedRow1
     * and fixedCol1 written here remain until the next invalidation; s is not read.
     */
    void loadState(boolean showFormulas, boolean showGridLines, boolean frozenPanes, boolean showZeroValues, boolean useDefaultHdrRGB,
        boolean rightToLeft, boolean showOutlineSymbols, boolean isSplitWithFreeze, boolean selected, int topRowInFrozenWindow,
        int leftColInFrozenWindow, BI.WD s)
    {
        this.showFormulas = showFormulas;
        this.showGridLines = showGridLines;
        this.frozen = frozenPanes;
        this.showZeroValues = showZeroValues;
        this.useDefaultHdrRGB = useDefaultHdrRGB;
        this.rightToLeft = rightToLeft;
        this.showOutlines = showOutlineSymbols;
        this.frozenWithoutSplit = isSplitWithFreeze;
        this.sheetSelected = selected;
        this.topRow = this.fixedRow1 = topRowInFrozenWindow;
        this.leftCol = this.fixedCol1 = leftColInFrozenWindow;
    }

    /**
     * Like loadState, except that one showHeadings value sets both row and column headings.
     */
    void loadStateFull(boolean showFormulas, boolean showGridLines, boolean showHeadings, boolean frozenPanes,
	boolean showZeroValues, boolean useDefaultHdrRGB, boolean rightToLeft, boolean showOutlineSymbols,
        boolean isSplitWithFreeze, boolean selected, int topRowInFrozenWindow, int leftColInFrozenWindow, BI.WD s)
    {
        this.showFormulas = showFormulas;
        this.showGridLines = showGridLines;
        this.showColHeading = showHeadings;
        this.showRowHeading = showHeadings;
        this.frozen = frozenPanes;
        this.showZeroValues = showZeroValues;
        this.useDefaultHdrRGB = useDefaultHdrRGB;
        this.rightToLeft = rightToLeft;
        this.showOutlines = showOutlineSymbols;
        this.frozenWithoutSplit = isSplitWithFreeze;
        this.sheetSelected = selected;
        this.topRow = this.fixedRow1 = topRowInFrozenWindow;
        this.leftCol = this.fixedCol1 = leftColInFrozenWindow;
    }

    void setContainedAndCopied(boolean contained, boolean copied) {
        this.contained = contained;
        this.copied = copied;
    }

    /**
     * Stores the saved normal scale and whether this sheet is the topmost one, kept in endFlag.
     */
    void loadNormalScale(short scale, boolean isTopMost) {
        normalScale = scale;
	endFlag = isTopMost;
    }
   
    /**
     * Stored colors are mapped to the nearest palette index, passing 1 and 2, the same values
     * init() uses as defaults; the remaining values are stored directly with no clamping and no
     * notification.
     */
    void loadSettings(int backColor, int extraColor, int maxCol, int maxRow, short showSelections, short showHScrollBar,
	short showVScrollBar, boolean allowColRowOperations, boolean allowFillAndMove, boolean allowRangeMove,
	boolean allowSelections, boolean allowFormulas, boolean allowInCellEditing, boolean showRowHeading, boolean showColHeading,
	boolean allowArrows, boolean allowTabs, boolean rowMode, boolean allowDelete, boolean allowEnterMovesDown, BI.WD s)
    {
        O.UI palette = getSheet().getBook().getPalette();
        this.backColor = palette.getNearestPaletteIndex(backColor, 1);
        this.extraColor = palette.getNearestPaletteIndex(extraColor, 2);
        this.maxCol = maxCol;
        this.maxRow = maxRow;
        this.showSelections = showSelections;
        this.showHScrollbar = showHScrollBar;
        this.showVScrollbar = showVScrollBar;
        this.allowResize = allowColRowOperations;
	this.allowFillRange = allowFillAndMove;
	this.allowMoveRange = allowRangeMove;
	this.allowSelections = allowSelections;
	this.allowFormulas = allowFormulas;
	this.allowInCellEditing = allowInCellEditing;
        this.showRowHeading = showRowHeading;
        this.showColHeading = showColHeading;
	this.allowArrows = allowArrows;
	this.allowTabs = allowTabs;
	this.rowMode = rowMode;
	this.allowDelete = allowDelete;
	this.enterMovesDown = allowEnterMovesDown;
    }

    /**
     * Loads split and pane values, then either marks the view frozen directly (no clamping or
     * notification) or goes through setSplit, which notifies and invalidates the fixed cache.
     */
    public void setPane(boolean frozen, boolean frozenWithoutSplit, int splitX, int splitY,
      int topRow, int leftCol, int pane)
    {
        loadCells(splitX, splitY, topRow, leftCol, pane, null);
        if (frozen) {
            this.frozen = true;
            this.frozenWithoutSplit = frozenWithoutSplit;
        } else
            setSplit(splitX, splitY);
    }

    /**
     * Besides setting the split and pane origins, copies the split sizes into fixedRows and
     * fixedCols directly; topRow and leftCol here fill the lower and right pane origins, not the
     * upper-left ones.
     */
    void loadCells(int splitX, int splitY, int topRow, int leftCol, int pane, BI.WD s)
    {
        this.splitCell.x = splitX;
        this.splitCell.y = splitY;
        this.lowerPaneTopRow = topRow;
        this.rightPaneLeftCol = leftCol;
        this.activePane = pane;
	fixedRows = this.splitCell.y;
	fixedCols = this.splitCell.x;
    }

    void loadMinimums(int minCol, int minRow, BI.WD s) {
	this.minCol = minCol;
	this.minRow = minRow;
    }

    void loadColors(int backColor, int extraColor, BI.WD s) {
	this.backColor = backColor;
	this.extraColor = extraColor;
    }

    void loadAllowFlags(boolean allowEditHeaders, boolean allowObjectSelections,
        boolean allowAutoFill, BI.WD s)
    {
	this.allowEditHeaders = allowEditHeaders;
	this.allowObjectSelections = allowObjectSelections;
	this.allowAutoFill = allowAutoFill;
    }
    
    void loadMaxes(BI.WD s) {
	this.maxCol = 0;
	this.maxRow = 0;
    }

    void loadScale(short scale, BI.WD s) {
	this.scale = scale;
    }

    public LK getSplitTopLeftCell() {
        return new LK(getTopRowInLowerPane(),getLeftColInRightPane());
    }

    /**
     * Reads slot pane directly, without the frozen redirect that getSelection applies.
     */
    public LK getActiveCell(int pane) {
        VG s = selections[pane];
        return new LK(s.getActiveRow(), s.getActiveCol());
    }

    /**
     * Scans the areas from the last index down and returns the highest index containing the active
     * cell: with the cell in areas 0 and 2 the result is 2, and 0 when no area holds it.
     */
    public int getActiveCellId(int pane) {
        VG s = selections[pane];
        LK activeCell = getActiveCell(pane);
        HK.Array a = s.getAreas();
        int id = 0;

        for (int i = a.getSize() - 1; i >= 0; i--) {
            if (a.get(i).contains(activeCell)) {
                id = i;
                break;
            }
        }

        return id;
    }

    public HK[] getSelectedAreas(int pane) {
        return (HK[]) (HK[]) (HK[]) selections[pane].getAreas().toArray();
    }

    /**
     * Same slot choice as getSelection(pane): slot 0 while frozen, otherwise slot pane.
     */
    public VG getSelectionDirect(int pane) {
        return this.selections[frozen ? 0 : pane];
    }
}
