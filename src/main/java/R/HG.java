/*
 * Handles dragging the bottom edge of a row header to resize rows. hit() finds the edge under the
 * pointer and records the row, its height and the pointer's offset in the fields. down() and
 * move() then draw and follow an inverted guide line, and up() turns the final line position into
 * a height in twips. That height goes to every selected whole-row area, the single row, or the
 * header itself. dblClk() autofits rows instead; all these calls rely on fields set by a prior
 * hit().
 */
package R;

import O.L_2;

import com.mirafen.CellException;

/**
 * Behavior for a drag of the row-header height (bottom) edge.
 */
class HG extends HA {
    /**
     * Pixel slack either side of an edge within which a pointer still counts as hitting it.
     */
    static private int headerOffset = 4;
    /**
     * Set by hit(): pointerOffset is the pointer's distance from the edge, rowEnd the edge's
     * original position, linePosition the guide line's current position, and rowIndex is -1 for
     * the header edge.
     */
    int pointerOffset,
            linePosition,
            rowEnd,
            rowHeight,
            rowIndex;


    public boolean dblClk() {
        OG ssView = (OG)getView();

        try {
            if (isRowOutsideSelection()) {
                if (rowIndex >= 0) { //double clicking a row
                    ssView.setRowHeightAuto(rowIndex, 0, rowIndex, 16383, true, false);
                }
            } else {
                // double clicking on the selection header
                // set all currently fully selected rows to autofit.

                VG select = ssView.getSelection();

                // Only whole-row areas are autofit; partial areas of the selection are skipped.
                for (int i = 0; i < select.getAreaCount(); i++) {
                    if (select.getAreaConst(i).isWholeRows()) {
                        ssView.setRowHeightAuto(select.getAreaConst(i).getRow1(),
                                0, select.getAreaConst(i).getRow2(),
                                16383, true, false);
                    }
                }
            }

            ssView.invalidateAll();
        } catch (CellException e) {
            getView().showError(e);
        }

        // Returns true even when an error was shown, so the double-click is treated as handled.
        return true;
    }


    public boolean down() {
        invert();

        return true;
    }


    public boolean hit() {
        // if the user is holding down shift and control, don't hit row header
        if (A.isControlDown() && A.isShiftDown())
            return false;

        OG ssView = (OG)getView();
        boolean ret = false;
        int x = getX();
        int y = getY();

        // Once y is more than headerOffset past pane 3's row-list O value, the pane is looked up
        // headerOffset pixels higher.
        int pane = ssView.getPane(x, y <= ssView.getPainter(3, 127).m_rowList.O + headerOffset ? y : y - headerOffset);

        if (pane >= 0) {
            XA painter = ssView.getPainter(pane, 127);
            AE row = painter.m_colList;

            // If the editor is active, don't allow the hit() method
            // to succeed.
            if (!((DD) A).isEditing() &&
                    x >= row.O && x <= row.P) {
                // Hit row?
                row = painter.m_rowList;

                // Pass -1 tests the header's own bottom edge at row.P; each later pass tests the
                // bottom edge J[i].Z of a listed row.
                for (int i = -1; i < row.z; i++) {
                    if (i == -1) {
                        rowIndex = -1;
                        linePosition = row.P;
                        rowEnd = linePosition;
                        rowHeight = linePosition - row.O;
                    } else {
                        rowIndex = row.J[i].C;
                        rowEnd = row.J[i].Z;
                        linePosition = rowEnd;
                        rowHeight = row.J[i].I();
                    }

                    pointerOffset = y - linePosition;

                    // The hit window is ±headerOffset, narrowed to just under half the row above
                    // and half the next row below, so neighbouring edges never overlap. E.g.
                    // heights 6 and 10 give myUp -2 and myDown 4, so offsets -2..4 hit.
                    int maxUp = -headerOffset;
                    int maxDown = headerOffset;
                    int myUp = -(rowHeight / 2 - 1);
                    int
                            myDown = (i != (row.z - 1)) ? (row.J[i + 1].I() / 2) - 1 : maxDown;

                    if (myUp > maxUp) {
                        maxUp = myUp;
                    }

                    if (myDown < maxDown) {
                        maxDown = myDown;
                    }

                    // The first matching edge wins because of the break below.
                    if (pointerOffset >= maxUp && pointerOffset <= maxDown) {
                        ret = true;

                        // We've found the row

                        // If there's a hidden row then we want the
                        // hidden row to pick up the edges of the hidden row
                        // below.
                        while ((pointerOffset > 0) &&
                                (rowIndex < row.D()) &&
                                (rowIndex >= row.G) &&
                                !row.I(rowIndex + 1)) {
                            // Each row stepped over is resized from a height of zero.
                            rowIndex++;
                            rowHeight = 0;
                        }

                        break;
                    }
                }
            }
        }

        return ret;
    }


    public void invert() {
        if (getView().getAdapter().isInvertOnDrag()) {
            L_2 rc = getView().getDC();

            rc.patInvert(0, linePosition, 32000, 1);
            getView().release(rc);
        }
    }


    public boolean move() {
        // A plain click, or a pointer that hasn't moved since the last position, changes nothing.
        if (!isClick() && getY() != (linePosition + pointerOffset)) {
            invert();
            linePosition = getY() - pointerOffset;
            invert();

            // Without invert-on-drag there is no guide line, so each move commits the height at
            // once through up().
            if (!getView().getAdapter().isInvertOnDrag()) {
                up();
            }
        }

        return true;
    }


    public boolean up() {
        invert();

        DD khcba = (DD) A;
        OG view = khcba.H;
        int active = view.getActivePane();
        int scale = view.getPainter(active, 127).O_3.I;
        // The new pixel height is the old height plus the drag distance, scaled to twips with
        // rounding. E.g. rowHeight 20 dragged 5 down at scale 96 gives (36000 + 48) / 96 = 375,
        // then clamped to 0..28800.
        int rowHeightTwips = (rowHeight + (linePosition - rowEnd)) * 1440;

        int newHeightTwips = ((rowHeightTwips + (scale / 2)) / scale);

        if (newHeightTwips > 28800) {
            newHeightTwips = 28800;
        }

        if (newHeightTwips < 0) {
            newHeightTwips = 0;
        }

        VG selection = view.getSelection();
        S_2 action = khcba.getAction();

        if (rowIndex != -1) {
            int i, j;
            boolean insideSelection = false;

            // Find if the row is in the selection
            for (i = 0; i < selection.getAreaCount(); i++) {
                if (selection.getAreaConst(i).isWholeRows()) {
                    j = selection.getAreaConst(i).getRow1();
                    int j2 = selection.getAreaConst(i).getRow2();

                    if (j <= rowIndex && j2 >= rowIndex) {
                        insideSelection = true;

                        break;
                    }
                }
            }

            try {
                // Put a saved version on the undo stack
                if (khcba.wantsUndoableEdit()) {
                    // The region edit is captured before any height changes so that undo can
                    // restore them.
                    khcba.fireUndoableEdit(VK.getRegionEdit(view, 1073741917));
                }

                // Dragging a row inside a whole-row selection resizes every whole-row area, not
                // just that row.
                if (insideSelection) {
                    for (i = 0; i < selection.getAreaCount(); i++) {
                        if (selection.getAreaConst(i).isWholeRows()) {
                            action.setRowHeight(selection.getAreaConst(i).getRow1(),
                                    selection.getAreaConst(i).getRow2(),
                                    newHeightTwips, false, false);
                        }
                    }
                } else // dragging a non-selected row
                {
                    action.setRowHeight(rowIndex, rowIndex, newHeightTwips, false, false);
                }
            } catch (CellException e) {
                getView().showError(e);
            }
        } else {
            // rowIndex -1 means the header edge was dragged, so the header height changes and no
            // undo edit is fired.
            action.setHeaderHeight(newHeightTwips);
        }

        return true;
    }


    HG(DD owner) {
        // Registers as handler type 24 without owner draw.
        super(owner, (short) 24, false);
    }


    /**
     * Is the row under the mouse outside the current selection.
     * @return  <code>true</code> if the row is outside the selection;
     *          <code>false</code> otherwise.
     */
    boolean isRowOutsideSelection() {
        int i, j;
        // Reads rowIndex from the last hit(); the result is true unless some whole-row area spans
        // that row.
        boolean outsideSelection = true;
        VG selection = ((OG)getView()).getSelection();

        // Find if the row is in the selection
        for (i = 0; i < selection.getAreaCount(); i++) {
            if (selection.getAreaConst(i).isWholeRows()) {
                j = selection.getAreaConst(i).getRow1();
                int j2 = selection.getAreaConst(i).getRow2();

                if (j <= rowIndex && j2 >= rowIndex) {
                    outsideSelection = false;

                    break;
                }
            }
        }

        return outsideSelection;
    }

}
