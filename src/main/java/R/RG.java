/*
 * Mouse tool for a sheet view's grid and its row and column headers. On a press, down() hit-tests
 * the pointer against the pane painter's column and row lists to build a range: one cell, or a
 * whole row or column when the press is in a header strip. It then applies that range according to
 * Ctrl and Shift, and for a single cell it fills or hides the validation box. For a popup trigger
 * it picks a TK context kind into K, and only then calls super.down(). move() extends the
 * selection while dragging, up() clears K, and hit() picks the cursor.
 */
package R;

import CI.K_2;

import com.mirafen.CellException;
import com.mirafen.GRObject;

public class RG extends PC {
    /**
     * Scratch objects reused and overwritten by every press: range holds the pressed cell, row or
     * column, and cell holds the active cell.
     */
    HK range = new HK();
    LK cell = new LK();

    public boolean down() {
        // Cleared first, so a press that picks no context kind does not reach super.down() with a
        // stale value.
        K = null;
        OG view = (OG) getView();
        DD controller = (DD) view.getController();

        boolean mouseInEditor =
                view.getAdapter().getMouseComponent()
                        instanceof CI.A_2;
        if (controller.isEditing() && mouseInEditor) {
        	// no selection when formula editor is active
        } else {
            view.requestFocus();

            VG selection = view.getSelection();

            int x = getX();
            int y = getY();

            int pane = view.getPane(x, y);
            // A negative pane means the press is outside every pane, so nothing is selected and K
            // stays null.
            if (pane >= 0) {

                view.I(pane, cell);

                XA painter = view.getPainter(pane, 127);

                // check if over row/col header
                boolean rowheader = G = true;
                // G and H start true. G is cleared when x is in the strip left of the columns, and
                // H when y is in the strip above the rows. move() passes H and G to painter.I, so
                // a drag reuses them.
                boolean colheader = H = true;
                boolean headerClick = false;

                // check if over row or col header
                if (view.getAdapter().isPopupTrigger()) {
	                if (
	                	selection.getObjectCount() == 0
	                	&& selection.getAreaCount() > 0) {
		                int col;
		                int row;
		                // -1 marks a header-strip position. A position that hits no column or row
		                // ends the press with K still null.
		                if (x >= painter.N.left && x <= painter.m_colList.E)
		                    col = -1;
		                else if (painter.m_colList.I(x, cell, false))
		                    col = cell.getCol();
		                else
		                    return true;
		                if (y <= painter.m_rowList.E)
		                    row = -1;
		                else if (painter.m_rowList.I(y, cell, false))
		                    row = cell.getRow();
		                else
		                    return true;
		                for (int i = 0; i < selection.getAreaCount(); i++) {
		                    KK range1Const = selection.getAreaConst(i);
		                    boolean colSel = range1Const.isWholeCols();
		                    boolean rowSel = range1Const.isWholeRows();
		                    // With both coordinates set, the first containing area decides K, and
		                    // whole rows plus whole columns give eContextCells. With one
		                    // coordinate -1, only a whole-row or whole-column area on that row or
		                    // column counts.
		                    if (col > -1 && row > -1) {
		                        if (col >= range1Const.getCol1()
		                        	&& col <= range1Const.getCol2()
		                        	&& row >= range1Const.getRow1()
		                        	&& row <= range1Const.getRow2()) {
		                            if (colSel && rowSel)
	                                	K = TK.eContextCells;
	                                else if (rowSel)
	                                	K = TK.eContextRows;
	                                else if (colSel)
	                                	K = TK.eContextCols;
	                                else if (view.hasPivotRangeView() && view.getPivotRangeView().getSelectedPivotRange() != null)
	                                	K = TK.eContextPivotRange;
	                                else
	                                	K = TK.eContextCells;
		                            headerClick = true;
		                            break;
		                        }
		                    } else {
		                        if (rowSel
		                        	&& row >= range1Const.getRow1()
		                        	&& row <= range1Const.getRow2()) {
		                            // row header
		                            headerClick = true;
		                            K = TK.eContextRows;
		                            break;

		                        } else if (colSel
		                        	&& col >= range1Const.getCol1()
		                        	&& col <= range1Const.getCol2()) {
		                            // col header
		                            headerClick = true;
		                            K = TK.eContextCols;
		                            break;
		                        }
		                    }
		                }
		                // Selection changes are disabled on the adapter before super.down(), and
		                // returning here skips the range building. A miss falls through to normal
		                // press handling.
		                if (headerClick) {
		        			view.getAdapter().setAllowChangeSelection(false);
		        			super.down();
		                    return true;
		                }
	                }
                }

                if (x >= painter.N.left && x <= painter.m_colList.E) {
                    // all columns
                    colheader = G = false;
                    // 0..16383 spans 16384 columns, so range becomes whole rows. Rows 0..1048575
                    // below likewise make it whole columns.
                    range.setCols(0, 16383);
                    if (!headerClick)
                    	cell.setCol(painter.m_colList.I());

                } else {
                    // Elsewhere the hit test fills cell's column and range narrows to it; a miss
                    // returns without selecting.
                    if (painter.m_colList.I(x, cell, false)) {
                        range.setCols(cell.getCol());
                    } else
                        return true;
                }
                if (y <= painter.m_rowList.E) {
                    // all rows
                    rowheader = H = false;
                    range.setRows(0, 1048575);
                    if (!headerClick)
                    	cell.setRow(painter.m_rowList.I());
                } else {
                    if (painter.m_rowList.I(y, cell, false)) {
                        range.setRows(cell.getRow());
                    } else
                        return true;
                }

                // When OG.A() holds, the range is applied directly with false, skipping the
                // Ctrl/Shift handling and the validation box.
                if (OG.A()) {
                    view.I(range.getRow1(), range.getCol1(),
                           range.getRow2(), range.getCol2(),
                           cell.getRow(), cell.getCol(),
                           cell.getRow(), cell.getCol(),
                           false);
                } else {
	                boolean rowSelection = range.isWholeRows();
	                boolean colSelection = range.isWholeCols();

	                // Ctrl+Shift on a header only sets header-selected flags, and view.I is not
	                // called.
	                if (isControlDown() && isShiftDown()
	                	&& (rowSelection || colSelection)) {

		                // select all rows/cols
		                if (rowSelection) {
		                    if (colSelection)
		                        selection.setTopLeftHeaderSelected(true);
		                    else
		                        selection.setRowHeaderSelected(true);
		                } else
		                    selection.setColHeaderSelected(true);
	                } else {
		                boolean refresh = true;
		                // With existing areas, Shift extends the selection to range's top-left
		                // corner. Ctrl adds range as an area with cell active, and refresh becomes
		                // false. With no areas, the press acts as a plain press.
		                if (isControlDown() || isShiftDown()) {
		                    if (selection.getAreaCount() > 0) {

		                    	 if (isShiftDown())
	                             selection.extend(range.getRow1(), range.getCol1());
		                        else if (rowheader) {
		                            // add rows
		                            selection.add(range);
		                            selection.setActiveCell(cell.getRow(), cell.getCol()
			                            , selection.getCurArea());

		                        } else if (colheader) {
		                            // add cols
		                            selection.add(range);
		                            selection.setActiveCell(cell.getRow(), cell.getCol()
			                            , selection.getCurArea());

		                        } else {
		                        	// add row or col
		                            selection.add(range);
		                            selection.setActiveCell(cell.getRow(), cell.getCol()
			                            , selection.getCurArea());
		                        }
		                        refresh = false;
		                    }
		                } else {
		                	// A plain press clears an empty or multi-area selection; a single area
		                	// is left as it is before view.I runs.
		                	if (selection.getAreaCount() != 1) {
			                    selection.clear();
				            }
		                }
		                if (refresh)
		                    view.I(range.getRow1(), range.getCol1(),
			                           range.getRow2(), range.getCol2(),
			                           cell.getRow(), cell.getCol(),
			                           cell.getRow(), cell.getCol(),
			                           true);

                           // Displays the validation-formula (if exists) on mouse-down.
                           if (range.isSingleCell()) {
                            // Any CellException from this block is printed and swallowed, so
                            // down() still goes on to the popup handling.
                            YH sheet = view.getSheet();
                            GRObject validationBox = sheet.getValidationBox();
                            try {
                                // The box is reset with type 0 before each lookup, and it is
                                // hidden with setPos(0,0,0,0) when there is no validation or a
                                // non-list rule.
                                validationBox.setCell((short)0,0,0);
                                LD validation = sheet.getValidation(range.getRow1(),range.getCol1());
                                if(null != validation){
                                    if(validation.getType() == LD.eUser){

                                        // Resizes the validation-range-select object, based on row-height
                                        double rowHeight = sheet.getRowHeight(range.getRow1());
                                        // per is 1 for rows up to 255 high and 255/rowHeight above
                                        // that. A height of 510 gives 0.5, so row 3, column 2 is
                                        // placed with setPos(2, 3, 3, 3.5).
                                        double per = 1;
                                        if(rowHeight > 255)
                                            per = 255/rowHeight;
                                        validationBox.setPos(range.getCol1(),range.getRow1(),range.getCol2()+1,range.getRow2()+per);

                                        String valuesString = validation.getFormula1();
                                        JG formulaRange = null;
                                        try{
                                            // A parsable region joins its first area's texts row
                                            // by row, each followed by ';', so a, b / c, d gives
                                            // "a;b;c;d;". An unparsable formula instead turns
                                            // quotes, NULs and commas into ';', so "x","y" becomes
                                            // ;x;;;y;.
                                            formulaRange = view.getRegion(valuesString,(controller.getBook().getGroup()).getBasicLocaleInfo());
                                            if(formulaRange.getAreaCount()!=0){
                                                HK firstArea = formulaRange.getArea(0);
                                                int row1 = firstArea.getRow1();
                                                int row2 = firstArea.getRow2();
                                                int col1 = firstArea.getCol1();
                                                int col2 = firstArea.getCol2();

                                                String array = "";
                                                for(int r = row1; r <= row2; r++)
                                                    for(int c = col1; c <= col2; c++)
                                                        array += sheet.getText(r,c)+";";

                                                valuesString = array;
                                            }
                                        }catch(CellException ce){
                                            /* if the range could not be parsed - consider it to be an arrays list
                                               we will try to make it a String array by "translating" its delims to ";"
                                            */
                                            valuesString = valuesString.replaceAll("\"",";").replaceAll("\0",";").replaceAll(",",";");
                                        }

                                        validationBox.setCell((short)2, range.getRow1(), range.getCol1());
                                        //Finds the selected-item (if exists) and marks it in the validation object.
                                        String label = sheet.getText(range.getRow1(),range.getCol1());
                                        // split keeps leading and inner empty strings, so ;x;;;y;
                                        // gives ["", "x", "", "", "y"]. Label y is found at 4 and
                                        // passed as 5; an unmatched label is passed as 1.
                                        String[] choices = valuesString.split(";");
                                        int i;
                                        for(i = 0; i < choices.length && !choices[i].equalsIgnoreCase(label); i++){}
                                        if(i==choices.length) i = 0;
                                        validationBox.setValidationItems(valuesString,i+1);
                                    }else{
                                    // For a non-list rule, a one-cell EC receives this cell's rule
                                    // and the error text and title, then setCellFormats applies
                                    // it. A text or title equal to "\0" counts as absent, and the
                                    // title is set only when the text is.
                                    validationBox.setPos(0, 0, 0, 0); // hide user list box
                                    String valueString = validation.getValidationFormula1(range.getRow1(),range.getCol1());
                                    if(null != valueString){
                                        EC probe = new EC(sheet,range.getRow1(),range.getCol1(),range.getRow1(),range.getCol1());
                                        probe.setValidationRule(sheet.getBook(),valueString,range.getRow1(),range.getCol1());
                                        String validationText = validation.getErrorBoxText();
                                        String boxTitle = validation.getErrorBoxTitle();
                                        if(null != validationText && !validationText.equalsIgnoreCase("\0")){
                                            probe.setValidationText(validationText);
                                            if(null != boxTitle && !boxTitle.equalsIgnoreCase("\0")){
                                                probe.setValidationErrorTitle(boxTitle);
                                            }
                                        }
                                        probe.setCellFormats(sheet,range.getRow1(),range.getCol1(),range.getRow1(),range.getCol1());
                                    }
                                    }
                                }else{
                                    validationBox.setPos(0, 0, 0, 0); // hide user list box
                                }

                            }catch(CellException ce){
                                ce.printStackTrace();
                            }
                        }

	                }

	                // More than one area, or whole rows and columns together, gives eContextCells.
	                // No area leaves K null, so super.down() is skipped.
	                if (isPopupTrigger()) {
	                	if ((rowSelection && colSelection) || selection.getAreaCount() > 1)
	                		K = TK.eContextCells;
	                	else
		                	if (rowSelection)
		                		K = TK.eContextRows;
		                	else if (colSelection)
		                		K = TK.eContextCols;
		                	else if (selection.getAreaCount() > 0) {
		                		if (view.hasPivotRangeView() && view.getPivotRangeView().getSelectedPivotRange() != null)
		                			K = TK.eContextPivotRange;
		                    	else
		                    		K = TK.eContextCells;
		                	} else
		                		K = null;
	                }

                }
            }
        }
        // super.down() runs only when a context kind was chosen.
        if (K != null)
        	super.down();
        return true;
    }

    public boolean up() {
        // K is cleared after super.up(), so super.up() still sees the kind that down() chose.
        boolean b = super.up();
        K = null;
        return b;
    }

    public boolean move() {
        OG view = (OG) getView();
        VG selection = view.getSelection();

        boolean mouseInEditor =
                view.getAdapter().getMouseComponent()
                        instanceof CI.A_2;

        DD controller = (DD) A;
        // No drag selection while a matrix section is being edited, or while the pointer is in the
        // editor during editing.
        if (!controller.isEditingMatrixSection()
            && !(controller.isEditing() && mouseInEditor)) {

            if (selection.getAreaCount() == 0)
            	return true;

            if (OG.A())
            	return true;

            LK cursor = selection.B.cloneTCell();

            int x = getX();
            int y = getY();

            XA painter = view.getPainter(view.findNearestPane(x, y), 127);

            painter.I(x, y, cursor, H, G);

            ((DD) A).I(cursor.getRow(), cursor.getCol(), true);
        }
        return true;
    }

    public boolean hit() {
        if (!super.hit())
            return false;

        OG view = (OG) getView();

        int x = getX();
        int y = getY();

        int pane = view.getPane(x, y);
        if (pane >= 0) {
            XA painter = view.getPainter(pane, 127);
            // x in the left strip with y below the top strip gives 26. y in the top strip with x
            // right of the left strip gives 27. The corner, the grid, or Ctrl+Shift give 22, the
            // default that RG(DD) passes.
            if (x <= painter.m_colList.P)
                if (y > painter.m_rowList.P
                	&& !(isControlDown() && isShiftDown()))
                    setCursor((short) 26);
                else
                    setCursor((short) 22);
            else
                if (y <= painter.m_rowList.P
                	&& !(isControlDown() && isShiftDown()))
                    setCursor((short) 27);
                else
                	setCursor((short) 22);
        }
        return true;
    }

    RG(DD controller) {
        this(controller, (short) 22, true);
    }

    public RG(DD controller, short cursorID, boolean showFocus) {
    	super(controller, cursorID, showFocus);
    }

    /**
     * Each action's TK gets this tool and the view's selection as it is at the time of the call.
     */
    protected CI.K_2 I(
    	K_2.EAction action) {
    	return new TK(this, action, getSSView().getSelection());
    }
}
