/*
 * Handles mouse events on a sheet header panel. A double-click at a header or corner position
 * either opens a text prompt to rename the column, row or top-left header, or starts in-cell
 * editing. Header renaming is checked against sheet protection, and the new text is applied
 * through the controller's action object. A mouse release is passed to the controller, and any
 * error it raises is shown in the view.
 */
package R;

import com.mirafen.CellException;

/**
 * This class handles an event on a HeaderPanel.
 */
class PC extends HA {
  // Handles the mouse dblClk event.
  @Override
  public boolean dblClk() {
    // Starts at (-1,-1), and gp.I fills in the hit cell. A column of -1 means a row header or the
    // corner, and both -1 means the top-left corner.
    LK activeCell = new LK(-1, -1);

    OG view = (OG) getView();
    DD controller = (DD) view.getController();

    SheetView sheetViewInfo = view.getSheetViewInfo();
    int x = getX();
    int y = getY();

    int pane = view.getPane(x, y);

    if (pane >= 0) {
      XA gp = view.getPainter(pane, 127);
      YH sheetInfo = view.getSheet();

      gp.I(x, y, activeCell, false, false);
      
      boolean isCorner = (x <= gp.m_colList.A && y <= gp.m_rowList.A);
      boolean isCol = (x >= gp.m_colList.O && x < gp.m_colList.P);
      boolean isRow = (y >= gp.m_rowList.O && y < gp.m_rowList.P);

      if (isCorner) {
        view.setActivePane(pane);
      }

      // Header text is editable only when the view allows it and the click hit a header.
      // Protection is checked with flag 16 for rows and 8 for columns.
      if (sheetViewInfo.isAllowEditHeaders() && (isCol | isRow) && isCorner) {
        if (!sheetInfo.isAllowed(isRow ? 16 : 8)) {
          view.showError(new J_2(J_2.eSheetIsProtected));
          return true;
        }

        try {
          AG vr = AG.getResources(view.getGroup(),
              view.getAdapter().getUILocale());
          String name = vr.getString(1073741886);
          // A column index of 0 or more selects the column text. Otherwise a row index of 0 or
          // more selects the row text; otherwise the top-left text is used.
          String currentText =
            activeCell.getCol() <= -1 ? (activeCell.getRow() <= -1 ? sheetInfo
              .getTopLeftText() : sheetInfo.getRowText(activeCell.getRow()))
              : sheetInfo.getColText(activeCell.getCol());

          String text = view.getAdapter().editText(name, currentText,
            4, 50, -1,
            -1);

          // A null result leaves everything unchanged. An empty string is turned into null before
          // being applied.
          if (text != null) {
            if (text.length() == 0) {
              text = null;
            }
            S_2 action = controller.getAction();
            if (activeCell.getCol() > -1) {
              action.setColText(activeCell.getCol(), text);
            }
            else if (activeCell.getRow() > -1) {
              action.setRowText(activeCell.getRow(), text);
            }
            else {
              action.setTopLeftText(text);
            }
          }
        }
        catch (CellException e) {
          view.showError(e);
        }
      }
      else if (sheetViewInfo.checkAllowInCellEditing() && isCorner && !isCol
        && !isRow) {
        controller.I(false, true, false, 0, null);
      }
    }

    return true;
  }

  /**
   * Handles the mouse up event.
   */
  @Override
  public boolean up() {
    // An OutOfMemoryError is reported as CellException code 3. Any caught error makes the method
    // return false.
    try {
      ((DD) A).I(true);
      return true;
    }
    catch (OutOfMemoryError e) {
      getView().showError(new CellException((short) 3));
    }
    catch (CellException e) {
      getView().showError(e);
    }

    return false;
  }

  // Creates a new instance of PC.
  PC(DD controller, boolean isRows) {
    // Passes type 0 to the three-argument constructor.
    this(controller, (short) 0, isRows);
  }

  // Creates a new instance of PC.
  PC(DD controller, short type, boolean isRows) {
    super(controller, type, isRows);
  }
}
