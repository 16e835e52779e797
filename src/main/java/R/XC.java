/*
 * Resizes columns when the user drags or double-clicks a column-header border. hit finds the
 * border under the pointer and records its column, edge and width in shared fields, so it must run
 * before down, move and up. Those three draw an inverted guide line, follow the pointer, and
 * convert the final pixel width into stored units. The result goes to the column or to the
 * selected whole-column areas. colIndex -1 stands for the row header's own edge, whose width is
 * set separately.
 */
package R;

import O.L_2;

import com.mirafen.CellException;

class XC extends HA {

    private static int TOLERANCE = 0x4;
    int colIndex;
    /**
     * Set by hit. edgeX is the border x, dragX the guide-line x, dragOffset the pointer's distance
     * from dragX, and width the starting pixel width.
     */
    int dragX, edgeX, dragOffset, width;

    @Override
    public boolean dblClk() {
        OG view = (OG) getView();
        VG areas = view.getSelection();

        try {
            // Only the clicked column is autofitted unless it lies in a whole-column selection, in
            // which case every whole-column area is; rows 0 to 1048575 are measured.
            if (isColNotSelected()) {
                if (colIndex >= 0)
                    view.setColWidthAuto(0, colIndex, 1048575, colIndex, true);
            } else {
                
                for (int i = 0; i < areas.getAreaCount(); i++) {

                    if (areas.getAreaConst(i).isWholeCols()) {
                        view.setColWidthAuto(0, areas.getAreaConst(i).getCol1(), 1048575,
                                areas.getAreaConst(i).getCol2(), true);
                        
                    }
                }
            }
            view.invalidateAll();
        } catch (CellException e) {
            view.showError(e);
        }

        return true;
    }

    @Override
    public boolean down() {
        invertDragLine();
        return true;
    }

    @Override
    public boolean hit() {
        if (A.isControlDown() && A.isShiftDown())
            return false;
        
        OG view = (OG) getView();
        view.getSelection();
        DD ctx = (DD) A;
        int xParam = getX();
        int yParam = getY();
        // points right of the first header edge are shifted left by the tolerance
        int hitX = xParam <= view.getPainter(3, 127).m_colList.O + TOLERANCE ? xParam : xParam - TOLERANCE;
        int pane1 = view.getPane(hitX, yParam);

        if (pane1 < 0)
            return false;

        AE rowList = view.getPainter(pane1, 127).m_rowList;
        // A hit counts only within the header band's vertical span, and never while a cell is
        // being edited.
        if (ctx.isEditing() || yParam < rowList.O || yParam > rowList.P) 
            return false;

        AE colList = view.getPainter(pane1, 0).m_colList;
        
        int i = -1;
        // Step -1 tests the row header's right edge; the later steps test each visible column's
        // right edge.
        for (; i < colList.z; i++) {
            if (i == -1) {
                colIndex = -1;

                edgeX = colList.P;
                dragX = edgeX;
                width = colList.P - colList.O;
            } else {
                colIndex = colList.J[i].C;
                edgeX = colList.J[i].Z;
                dragX = edgeX;
                width = colList.J[i].I();
            }
            dragOffset = xParam - dragX;
            // The zone reaches left of the edge by the smaller of TOLERANCE and just under half
            // the width, and right by the same rule using the next column's width. Example: width
            // 6 gives allowance -2, and a next column 20 wide gives distance 4, so offsets -2 to 4
            // hit.
            int allowance = (-(width / 2 - 1) > -TOLERANCE) ? -(width / 2 - 1) : -TOLERANCE;

            int distance = TOLERANCE;

            if (i != colList.z - 1)
                distance = (colList.J[i + 1].I() / 2 - 1 < distance) ?
                  colList.J[i + 1].I() / 2 - 1 : distance;
            
            if (dragOffset >= allowance && dragOffset <= distance ) 
                break;
            
        }

        if (i == colList.z)
            return false;

        // When the pointer is right of the edge, colIndex advances while colList.I(colIndex+1) is
        // false, stopping at 16383, and the drag then starts from width 0.
        while (dragOffset > 0 && colIndex < 16383 &&
          colIndex >= colList.G && !colList.I(colIndex + 1)) {
            ++colIndex;
            width = 0;
        }

        return true;
    }

    @Override
    public boolean move() {
        // Pure clicks and moves that leave the line in place are ignored. The old line is inverted
        // again to erase it before the new one is drawn.
        if (!isClick() && getX() != dragX + dragOffset) {
            invertDragLine();
            dragX = getX() - dragOffset;
            invertDragLine();
            // without inverted drag feedback, apply the width right away
            if (!getView().getAdapter().isInvertOnDrag())
                up();
        }
        return true;
    }

    @Override
    public boolean up() {
        OG view = (OG) getView();
        DD ctx = (DD) A;
        VG selection = view.getSelection();

        // clear focus selection
        invertDragLine();

        // determine divider
        int denominator;

        // Twips are pixels times 1440 over the horizontal resolution, rounded, then divided by the
        // scale percent: 96 pixels at 96 per inch and scale 100 give 1440. Otherwise the unit is
        // 1/256 of the default character width, so 70 pixels with a 7-pixel character give 2560.
        if (view.getBook().isColWidthInTwips()) {
            denominator = view.getBook().screenResolutionX();

            // new column width
            int tmp = (width + (dragX - edgeX)) * 1440 + denominator / 2;

            denominator = (int) (tmp / denominator * (100.0 / view.getSheetViewInfo().getScale()) + 0.5);
        } else {
            // get avg char width scaled to the sheet screen scaling
            denominator = view.getSheet().getDefaultCharWidth(view.getSheetViewInfo());

            // new column width
            denominator = ((width + (dragX - edgeX)) * 256 + denominator / 2) / denominator;
        }

        // clip to the allowed range
        if (denominator > 65280)
            denominator = 65280;
        else if (denominator < 0)
            denominator = 0;

        // do the column set width
        S_2 action = ctx.getAction();
        // The value was clipped to 0..65280 first. The header edge takes it as is, while columns
        // halve it when formulas are shown.
        if (colIndex == -1)
            action.setHeaderWidth(denominator);
        else {
            if (view.getSheetViewInfo().isShowFormulas())
                denominator /= 2;
            try {
                VK buf = null;

                // The region edit is captured before any width changes and fired only if every
                // change succeeds.
                if (ctx.wantsUndoableEdit())
                    buf = VK.getRegionEdit(view, 1073741918);

                if (isColNotSelected()) {
                    action.setColWidth(colIndex, colIndex, denominator, false);
                } else {
                    for (int i = 0; i < selection.getAreaCount(); i++) {
                        if (selection
                          .getAreaConst(i).isWholeCols()) {
                            action.setColWidth(selection.getAreaConst(i).getCol1(), 
                                    selection.getAreaConst(i).getCol2(), denominator, false);
                        }
                    }
                }
                if (buf != null)
                    ctx.fireUndoableEdit(buf);
            } catch (CellException e) {
                view.showError(e);
            }
        }
        return true;
    }

    XC(DD ec) {
        super(ec, (short) 25, false);
    }

    /**
     * Inverting is its own undo, so two calls at the same dragX erase the line. Nothing is drawn
     * when the adapter does not invert on drag.
     */
    void invertDragLine() {
        if (getView().getAdapter().isInvertOnDrag()) {
            L_2 dc = getView().getDC();
            dc.patInvert(dragX, 0, 1, 32000);
            getView().release(dc);
        }
    }

    /**
     * Returns true unless colIndex falls inside a whole-column selection area, so colIndex -1
     * always gives true.
     */
    boolean isColNotSelected() {
        OG view = (OG) getView();
        VG selection = view.getSelection();
        boolean allowance = true;

        for (int i = 0; i < selection.getAreaCount(); i++) {

            if (selection.getAreaConst(i).isWholeCols()) {
                int firstToShrink = selection.getAreaConst(i).getCol1();
                int lastToShrink = selection.getAreaConst(i).getCol2();
                if (firstToShrink <= colIndex && lastToShrink >= colIndex) {
                    allowance = false;
                    break;
                }
            }
        }
        return allowance;
    }
}
