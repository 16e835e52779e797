package V;

import BI.D_2;
import BI.II_2;
import BI.T_2;

import R.HK;
import R.JD;
import R.JG;
import R.KK;
import R.KS;
import R.OD;
import R.YH;

import com.mirafen.CellException;

/**
 * A class that contains all the page fields of a {@link CJ}. Access is available through the 
 * {@link CJ#l} method.
 */
public class PageFieldArea extends U_2 implements R.XB
{
    /**
     * Layout info of the page field area.
     */
    private U_2.LayoutInfo layoutInfo = null;
    /** The text shown for a page field without a selected item. */
    private T_2 allText;
    /**
     * Count of page fields last time the count was set or the anchors were created.
     * Used so that removeAnchors() returns at once when there are none.
     */
    private int pageCount;
    /**
     * Anchors for the page fields, of type {@link Anchor}.
     */
    private final BI.S_2 anchors = new BI.S_2(Anchor.class);
    /**
     * Create a page field area
     */
    PageFieldArea(CJ obj)
    {
        super(obj, 1073741891);
    }

    /**
     * Creates the copy of this area for the copy destination.
     */
    @Override
    protected BI.MB B(BI.EI copyInfo)
    {
        return new PageFieldArea((CJ)Z().getDstCopy(copyInfo));
    }

    /**
     * Copies the state of the source area.
     */
    @Override
    protected void Z(II_2 source, BI.EI copyInfo)
    {
        PageFieldArea src = (PageFieldArea)source;
        JD clipInfo = (JD)copyInfo;

        // pageCount is copied along with the anchors so that removeAnchors on the copy does not
        // return early while the copy still has anchors.
        pageCount = src.pageCount;
        anchors.copy(src.anchors, copyInfo);
        super.Z(source, copyInfo);
    }
    /**
     * Updates the filters and the field headings.
     */
    protected void M()
    {
        // Update the field filters.
        E();
        // Update the field headings
        int c = G();
        while(--c>=0) {
            BF obj = Z(c);
            obj.refresh();
            if(!obj.isSummary()) {
                ((JB)obj).II();
            }
        }
    }

    /**
     * Sets the count and remembers it as the page field count.
     */
    @Override
    protected void I(int count)
    {
        super.I(count);
        pageCount = count;
    }

    /**
     * Returns the text shown for a page field without a selected item.
     */
    protected T_2 getAllText()
    {
        if(allText==null) {
            allText = new T_2(WJ.getResources(Z().F()).getString(1073741884));
        }
        return allText;
    }

    @Override
    protected boolean I(JB f, SD item)
    {
        // With a selected item, only that same item instance qualifies. Without one, the answer
        // depends on item.isHidden() and the pivot range's d().
        SD oldItem = f.n();
        return (oldItem==null && (!item.isHidden() || Z().d()))
                || (oldItem!=null && oldItem==item);
    }
    /**
     * Lays out the page fields above the pivot range.
     */
    @Override
    protected void I()
        throws D_2, CellException
    {
        super.I();
        
        CJ pivotRange = Z();
        HK r = pivotRange.getBounds();
        int maxPerCol = rowsPerLayout();
        int maxPerRow = colsPerLayout();
        boolean down = !isColumnMajor();
        // The block ends two rows above the pivot range, leaving one blank row. For example, with
        // row1=10 and three rows per layout, firstRow=6 and r1=8. With fewer than one row per
        // layout, a single row at row1-2 is used.
        int firstRow = r.getRow1() - ((maxPerCol >= 1) ? (1 + maxPerCol) : 2);
        int col1 = r.getCol1();
        int r1 = r.getRow1()-2;
        int c2 = r.getCol2();
        // If there is no room for the page fields, then use dummy extents
        if(firstRow<0) {
            // Dummy extents for page fields
            Z(-1, col1, -1, c2);    // Full data extents (for tagging)
            I(-1, col1, -1, c2); // Visible data extents
            layoutInfo = null;

            return;
        }
        int cnt = G();
        for(int i=0; i<cnt; ++i) {
            // The local down is the negation of isColumnMajor(), so this matches the branches in
            // getField and populateCells. For example, with two rows per layout, field 3 lands at
            // firstRow+1, col1+3.
            int r2 = firstRow + ((down) ? (i % maxPerCol) : (i / maxPerRow));
            int c1 = col1 + 3 * ((down) ? (i / maxPerCol) : (i % maxPerRow));
            C(r2, c1);
            // Check col2
            if(c2<c1+1) {
                // Page fields can reach past the right edge of the pivot range, so the extents are
                // widened to cover the last item cell.
                c2 = c1+1;
            }
        }
        // Columns beyond 255 are not used. populateCells also drops titles and items that fall
        // past this column.
        if(c2>255) {   
            c2 = 255;
        }
        // Set full data extents (for tagging)
        Z(firstRow, col1, r1, c2);
        // Set visible data extents
        I(firstRow, col1, r1, c2);
        // Data iteration
        layoutInfo = I(getSelectionArea(), true, pivotRange.W(), 1, 3, down); 
    }

    @Override
    protected U_2.LayoutInfo getLayoutInfo(int i)
    {
        return layoutInfo;
    }

    @Override
    protected int getLayoutInfoCount()
    {
        return 1;
    }

    /**
     * Returns the number of rows per layout.
     */
    private final int rowsPerLayout()
    {
        return Z().BI();
    }

    /**
     * Returns the number of cols per layout.
     */
    private final int colsPerLayout()
    {
        return Z().DI();
    }

    /**
     * Returns true if the page fields fill each row before moving down.
     */
    private final boolean isColumnMajor()
    {
        return Z().R();
    }

    /**
     * Returns the number of anchors
     */
    protected int anchorCount()
    {
        return anchors.getSize();
    }

    /**
     * Returns the anchor of the specified index.
     */
    protected Anchor getAnchor(int index)
    {
        return (Anchor)anchors.getObject(index);
    }

    /**
     * Offsets the anchors by the supplied parameters
     */
    protected void B(int dRow, int dCol)
    {
        int count = anchorCount();
        for(int i=0; i<count; ++i) {
            getAnchor(i).offset(dRow, dCol);
        }
    }

    @Override
    protected boolean iterationConflicts(KK r)
    {
        // Only conflicts when there is at least one page field.
        return (G()>0 && r.intersects(getSelectionArea().getRow1(), getSelectionArea().getCol1(), getSelectionArea().getRow2()+1, getSelectionArea().getCol2()));
    }

    @Override
    protected boolean canIterate(KK r)
    {
        // Iteration is never allowed over page fields.
        return false;
    }

    @Override
    protected boolean isFieldTitle(KK r)
    {
        return (getField(r.getRow1(), r.getCol1())!=null);
    }

    @Override
    protected int getFirstFieldIndex(KK title)
    {
        // A title cell belongs to exactly one field, so the first and last index are the same.
        return C(getField(title.getRow1(), title.getCol1()));
    }

    @Override
    protected int getLastFieldIndex(KK title)
    {
        return C(getField(title.getRow1(), title.getCol1()));
    }

    /**
     * Returns the field whose title or item cell is at the given position, or null.
     */
    @Override
    protected BF getField(int row, int col)
    {
        // Needs the layoutInfo set by I(). The title column (+0) and the item column (+1) both
        // match, and the third column of each stride belongs to no field. For example, with
        // col1=2, stride 1 covers columns 5 and 6.
        HK r = layoutInfo.I();
        if(r.contains(row, col)) {
            int cnt = G();
            int maxRow = rowsPerLayout();
            int maxCol = colsPerLayout();
            boolean down = isColumnMajor();
            for(int i=0; i<cnt; ++i) {
                int r2;
                int c2;
                if(down) {
                    r2 = i / maxCol;
                    c2 = i % maxCol;
                } else {
                    r2 = i % maxRow;
                    c2 = i / maxRow;
                }
                if(r.getRow1()+r2==row && (r.getCol1()+c2*3==col || r.getCol1()+c2*3+1==col)) {
                    return Z(i);
                }
            }
        }
        return null;
    }

    /**
     * Adds a field to the area.
     */
    @Override
    protected void I(BF f)
        throws D_2, JC, CellException
    {
        // Remove anchors if they exist
        removeAnchors();
        // Add the field
        super.I(f);
        JB field = (JB)f;
        f.setArea(this);
        field.I((SD)null);
    }

    /**
     * Moves a field into the area.
     */
    @Override
    protected void I(U_2 from, BF f, int to, boolean suppressListeners)
        throws D_2, JC, CellException
    {
        // Remove anchors if they exist
        removeAnchors();

        U_2 frompivotRange = f.getArea();
        super.I(from, f, to, false);
        JB field = (JB)f;
        f.setArea(this);
        if(frompivotRange==null && field.w()==0) {
            field.CI();
        }
        field.I((SD)null);

        // Send the event?
        if(!suppressListeners) {
            f.onMoved();
        }

        Z().Z();
    }

    /**
     * Removes a field from the area.
     */
    @Override
    protected void I(BF f, boolean suppressListeners)
        throws D_2, CellException
    {
        // Remove anchors if they exist
        removeAnchors();
        // Delete the field
        super.I(f, false);
        f.setArea((U_2)null);
        // Send the event?
        if(!suppressListeners) {
            f.onMoved();
        }
    }
    
    /**
     * Adds a field to the collection.
     */
    public void add(BF f)
    {
        // Only CellException is swallowed here. D_2 and JC still reach the caller.
        try {
            I(f);
        } catch (CellException e) {
        }
    }

    @Override
    protected short getType()
    {
        return 3;
    }

    @Override
    protected boolean Z(int r, int c)
    {
        // Narrows the base answer to cells of a page field. The areas from L() start at the title
        // cell, so testing c-1 also accepts the item cell to its right.
        boolean dontCheckForEnter = super.Z(r, c);
        // The cell must be the title or the item cell of one of the page fields.
        if(dontCheckForEnter) {
            dontCheckForEnter = false;
            JG ar = L();
            int i= ar.getAreaCount();
            while(--i>=0) {
                HK fieldArea = ar.getArea(i);
                {
                    dontCheckForEnter = fieldArea.contains(r, c) || fieldArea.contains(r, c-1);
                    if(dontCheckForEnter) {
                        break;
                    }
                }
            }
        }
        return dontCheckForEnter;
    }

    /**
     * Creates the anchors for this collection.
     */
    protected void createAnchors()
        throws D_2, CellException
    {
        YH sheet = Z().getSheet();
        JG anArea = L();
        // Remove existing anchors
        removeAnchors();
        // The count is refreshed before the early return, so a later removeAnchors sees zero and
        // does nothing.
        pageCount = G();
        if(pageCount==0) {
            Z().Z(0,0);
            return;
        }
        for(int i=0; i<pageCount; ++i) {
            HK area = anArea.getArea(i);
            // The field gets its own anchor on the item cell alone. The page field anchor spans
            // both the title cell and the item cell.
            Z(i).createShape(sheet, area.getRow1(), area.getCol1()+1, area.getRow1(), area.getCol1()+1, false);
            // The index is stored so getClonedAnchor can find the matching anchor in a copied
            // area.
            Anchor anchor = new Anchor(sheet, area.getRow1(), area.getCol1(), area.getRow1(), area.getCol1()+1, i);
            anchor.insertAnchor(sheet, false);
            anchors.add(anchor);
        }
    }
    /**
     * Removes the anchor for this collection.
     */
    protected void removeAnchors()
        throws D_2, CellException
    {
        // If no anchors, do nothing.
        if(pageCount==0) {
            return;
        }
        // Only if the sheet has drawing. If it does not then the anchors cannot possibly be added.
        YH sheet = Z().getSheet();
        // With no drawing on the sheet, the list of anchors is also left as it is.
        if(sheet==null || !sheet.hasDrawing()) {
            return;
        }

        int i = G();
        // Delete from the last to the first
        while(--i>=0) {
            BF obj = Z(i);
            if(obj.getShape()!=null) {
                obj.removeShape();
                Anchor anchor = getAnchor(i);
                if(anchor!=null && anchor.isOnSheet()) {
                    anchor.deleteAnchor(sheet, false);
                }
            }
        }
        // Cleared even if some anchors were not on the sheet.
        anchors.clear();
    }
    /**
     * Writes the titles and items of the page fields to the sheet.
     */
    @Override
    protected void populateCells()
    {
        int count = G();
        if(count>0) {
            OB ofmt = Z().KI();
            YH sheet = B();
            HK ar = layoutInfo.I();
            boolean down = isColumnMajor();
            int maxRow = rowsPerLayout();
            int maxCol = colsPerLayout();
            for(int col, row, i=0; i<count; ++i) {
                if(down) {
                    row = ar.getRow1()+i/maxCol;
                    col = ar.getCol1()+(i%maxCol)*3;
                } else {
                    row = ar.getRow1()+i%maxRow;
                    col = ar.getCol1()+(i/maxRow)*3;
                }
                JB field = (JB)Z(i);
                
                // Set the title
                if(col<=255) {
                    KS cellFormat = ofmt.I(row, col, field);
                    sheet.setTextAndFormat(row, col, field.getName(), cellFormat, false);
                }

                // Set the item
                if(col<255) {
                    boolean centered = false;
                    BI.GS valueFmt = null;
                    T_2 text = F();
                    if(field.n()==null) {
                        // With no selected item, the cell shows either the pivot range's y() text
                        // or the text for all items.
                        if(field.r() && !Z().d()) {
                            text.init(Z().y());
                        } else {
                            text.init(getAllText());
                        }
                    } else {
                        // Initialize the item text
                        SD item = field.n();
                        text.init(item.getName());
                        centered = item.getField().Z();
                        if(centered && item.getField() instanceof MI) {
                            valueFmt = C().getValueFormat(14);
                        }
                    }
                    KS cellFormat = ofmt.I(row, col+1, field, valueFmt);
                    if(centered) {
                        // The clone is changed instead of the format from ofmt, so that format
                        // stays unchanged for other cells.
                        KS clone = (KS)cellFormat.clone(C().getNullCopyInfo());
                        clone.setHorizontalAlignment((short) 1);
                        cellFormat = C().newFormat(clone);
                    }
                    sheet.setTextAndFormat(row, col+1, text, cellFormat, false);
                }
            }
        }
    }
    /**
     * Clears the title and item cells of all page fields, after removing the anchors.
     */
    protected void clearLayoutCells()
        throws D_2, CellException
    {
        // Uses pageCount, the count at the last layout or anchor build, so cells of fields that
        // have since been removed are still cleared.
        if(pageCount==0 || layoutInfo==null) {
            return;
        }
        // Remove the anchors.
        removeAnchors();
        HK ar = layoutInfo.I();
        YH sheet = Z().getSheet();
        int maxRow = rowsPerLayout();
        int maxCol = colsPerLayout();
        boolean down = isColumnMajor();
        for(int r, c, i=0; i<pageCount; ++i) {
            if(down) {
                r = i/maxCol;
                c = i%maxCol;
            } else {
                r = i%maxRow;
                c = i/maxRow;
            }
            try {
                // Each field's title and item cells are cleared together. A failure on one field
                // does not stop the others.
                sheet.clearRange(ar.getRow1()+r, ar.getCol1()+c*3, ar.getRow1()+r, ar.getCol1()+c*3+1, (short) 7);
            } catch(CellException ex) {
                
            }
        }
    }

    @Override
    protected boolean checkLocked(int r1, int c1, int r2, int c2)
    {
        return false;
    }


    /**
     * Entry is handled by the Anchor of the cell, not by this area.
     */
    @Override
    protected boolean onEntry(int row, int col, R.VF vf)
    {
        // In-array enter
        return false;
    }

    /**
     * Returns true if each field of this area has at most one selected item,
     * and that item is the matching one of the given items.
     */
    protected boolean I(BF.Array arFields, SD.Array arItems)
    {
        // Field i is checked against item i. Fields of other areas, and fields with no qualifying
        // item, pass. An empty array returns true.
        for (int i = 0; i < arFields.getSize(); i++)
        {
            JB field = (JB)arFields.itemAt(i);
            // Only fields of this collection are checked
            if(field.VI()==this) {
                // Traverse the filter items looking for selected items
                SD singleItem = null;
                for(int j=0; j<field.w(); ++j) {
                    SD item = field.A(j);
                    // Check for visible items
                    if(item.isLegacyIndexed() && !item.isHidden() && !item.isNullFlag()) {
                        if(singleItem!=null || item!=arItems.getItem(i)) {
                            return false;
                        } else {
                            singleItem = item;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Collects the rules of the page field cells that the range covers.
     */
    @Override
    protected void getRules(VJ cachedFormats, KK r)
    {
        // Check for intersection between the selection area and the pagefield area.
        if(r.intersects(getSelectionArea())) {
            JG anArea = L();
            int count = anArea.getAreaCount();
            for(int i=0; i<count; ++i) {
                HK field = anArea.getArea(i);
                // A title rule is added only when the range covers the whole field area. An item
                // rule only needs the item cell.
                if(r.contains(field)) {
                    // Add the field title
                    cachedFormats.addRule(ZS.createFieldTitleRule(Z(), Z(i)));
                }
                if(r.contains(field.getRow1(), field.getCol1()+1)) {
                    // Add the field item
                    JB f = (JB)Z(i);
                    // Create the Range Rule
                    SD item = f.n();
                    ZS rule = ZS.createDataItemsRule(Z(), false, false, false);

                    // Create a filter that will have the visible item
                    DD itemFilter = new DD(rule, f, true);
                    // Without a selected item, the filter stays empty.
                    if(item!=null) {
                        itemFilter.addItem(item);
                    }
                    rule.addFilter(itemFilter);
                    cachedFormats.addRule(rule);
                }
            }
        }
    }

    /**
     * Anchor of the title and item cells of a page field.
     */
    protected class Anchor extends R.T_2
    {
        /**
         * The index of the corresponding field in the anchor array.
         */
        private final int index;

        /**
         * Constructor.
         */
        protected Anchor(YH sheet, int row1, int col1, int row2, int col2, int i)
        {
            super(sheet, row1, col1, row2, col2, ePivotRangePage, 255);
            index = i;
        }

        /**
         * Creates the copy of this anchor for the copy destination.
         */
        @Override
        public BI.MB newInstance(BI.EI copyInfo)
        {
            JD clipInfo = (JD)copyInfo;
            // The anchor moves to the destination sheet only for copies between sheets or for
            // undo. Otherwise it stays on its own sheet.
            YH dstSheet = (clipInfo.isCopyBetweenSheets() || clipInfo.isUndo()) ? clipInfo.getDstSheet() : getContainer();
            return ((PageFieldArea)PageFieldArea.this.getDstCopy(copyInfo)).new Anchor(dstSheet, getRow1(), getCol1(),
                       getRow2(), getCol2(), index);
        }
        /**
         * Returns the pivot range of the page fields.
         */
        public CJ getPivotRange()
        {
            return PageFieldArea.this.Z();
        }
        /**
         * Returns the matching anchor of the copied page field area.
         */
        @Override
        public R.N_2 getClonedAnchor(BI.EI copyInfo)
        {
            JD clipInfo = (JD)copyInfo;
            // Relies on the copied area holding its anchors at the same positions.
            return (Anchor)((PageFieldArea)PageFieldArea.this.getDstCopy(copyInfo)).anchors.getObject(index);
        }

        /**
         * Processes an entry into the title or item cell of the page field.
         * @return true if the input has been processed; false if the cell is not part of this anchor.
         */
        @Override
        public boolean onEntry(int row, int col, R.VF seInput, boolean needPatternAnchor)
            throws D_2, JC, WB, CellException
        {
            if(!contains(row, col)) {
                return false;
            }
            // Formulas and empty text are rejected before anything is changed.
            if(seInput.isFormula()) {
                throw new JC(JC.eNoFormulasAllowed);
            }
            T_2 text = PageFieldArea.this.F();
            CJ pivotRange = getPivotRange();
            seInput.getValue().getText(text, pivotRange.F());
  
            // Can't have a null text
            if(text.isEmpty()) {
                throw new JC(JC.eNoNullName);
            }

            // Get the field
            JB field = (JB)PageFieldArea.this.getField(row, col);
            pivotRange.Z();

            // Entry into the title of the field
            if(col==getCol1()) {
                // Get the field index
                int index = pivotRange.Z(text);
                // If the index does not exist, then rename
                if(index==-1) {
                    // The name of the data field is not allowed for a page field
                    if(pivotRange.q().getName().compare(pivotRange.F(), text, true)!=0) {
                        field.setName(text);
                    } else {
                         throw new WB(WB.eCannotMoveDataToPage);
                    }
                } else {
                    int pgFlds = PageFieldArea.this.C(field);
                    // The user entered the name of another field, move that field here
                    JB fi = pivotRange.S(index);
                    // Text naming another field moves that field into this field's position.
                    // Naming the field itself changes nothing.
                    if(fi!=field) {
                        PageFieldArea.this.I(null, fi ,pgFlds);
                    }
                }
            } else {
                int index = field.I(text);
                // If the text is not the name of an item
                if(index==-1) {
                    // The text for all items clears the selection
                    if(text.compare(pivotRange.F(), PageFieldArea.this.getAllText(), true)==0) {
                        field.I((SD)null);
                    } else {
                        // Rename the selected item
                        SD item = field.n();
                        // Renaming needs a selected item. The rename only happens when the pivot
                        // range's I() accepts the old and new names.
                        if(item==null) {
                            throw new JC(JC.eNotAnItem);
                        }
                        if(pivotRange.I(item.getName().toString(), text.toString())) {
                            item.setName(text);
                        }
                    }
                } else {
                    field.S(index);
                }
            }
	        return true; 
        }
        /**
         * Partial changes of the page field cells are not allowed.
         * @throws OD always.
         */
        @Override
        public void checkShear(R.N_2.Params sp)
                throws OD
        {
            // The two cells can only be changed as a whole, so any partial change is rejected.
            throw new JC(JC.ePartialChange);
        }
	}
}
