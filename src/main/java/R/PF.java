package R;

import BI.MB;

import O.L_2;

/**
 * The panel that contains the edit bar
 */
public class PF extends M.VI implements RF {
  private final DD controller;
  private final OG view;

  private final BI.T_2 tmpText1 = new BI.T_2();
  private final O.QZ tmpClientRect = new O.QZ();
  private final O.PZ tmpRect1 = new O.PZ();
  private final O.QZ clientRect = new O.QZ();
  private final O.PZ cellRefRect = new O.PZ();
  private final O.PZ tmpRect2 = new O.PZ();
  private final O.PZ tmpRect3 = new O.PZ();
  private final O.PZ tmpRect4 = new O.PZ();
  private final O.PZ textAreaRect = new O.PZ();
  private final O.PZ tmpRect5 = new O.PZ();
  private final O.PZ tmpRect6 = new O.PZ();
  final O.PZ getActiveCol = new O.PZ();
  final O.PZ getActiveRow = new O.PZ();

  final O.PZ getAdapter = new O.PZ();
  final O.PZ getBookViewInfo = new O.PZ();
  private II.CI_2 editBarTextArea;
  // a cached line height.
  private int cachedLineHeight;

  private final BI.T_2 cellRefText = new BI.T_2();
  private boolean showCellRef;
  private final BI.T_2 newCellRefText = new BI.T_2();
  private final BI.T_2 tmpText2 = new BI.T_2();
  private final BI.T_2 tmpText3 = new BI.T_2();

  private FZ getBookInfo() {
    return view.getBookViewInfo();
  }

  private boolean canHideMinimizeButton() {
    return false;
  }

  CI.A_2 I() {
    return editBarTextArea;
  }

  void Z() {
    invalidateLayout();
    invalidate(clientRect);
  }

  private void updateEditBarRows(boolean growOnTop) {
    FZ meInfo = getBookInfo();

    if (!meInfo.isEditBarMinimized()) {
      int lineHeight = getLineHeight();

      // check new value
      // minus the status bar, thumbpanel, and spacing between top panel and
      // the
      // sheet panel.
      int newHeight = Math.min(meInfo.getEditBarRows(),
        (view.getAdapter().getHeight() / lineHeight) - 5 - 1);

      // not lower than 1 row
      newHeight = Math.max(1, newHeight);

      if (newHeight != meInfo.getEditBarRows()) {
        // A single row switches to minimized mode and stores 4 as the row count to restore later.
        if (newHeight == 1) {
          meInfo.setEditBarSizes(4, 1, true);
        }
        else {
          newHeight = Math.max(newHeight, 2);
          // When growing on top, the split row moves by the change in height; otherwise it is
          // clamped to stay below the new height. In both cases it is at least 1.
          meInfo.setEditBarSizes(newHeight, growOnTop ? Math.max(1, meInfo
            .getEditBarSplitRow()
            + newHeight - meInfo.getEditBarRows()) : Math.max(1, Math.min(meInfo
            .getEditBarSplitRow(), newHeight - 1)), false);
        }
      }
    }
  }

  public void toggleMinimized() {
    getLock();
    FZ meInfo = getBookInfo();

    // A matrix edit is ended before minimizing; if it is still active afterwards, the toggle is
    // skipped.
    if (!meInfo.isEditBarMinimized() && controller.isEditingMatrixSection()) {
      controller.endEdit(true, false);
    }

    if (!controller.isEditingMatrixSection()) {
      meInfo.setEditBarMinimized(!meInfo.isEditBarMinimized());
    }

    releaseLock();
  }

  /**
   * Checks if the edit bar's layout needs to be re-calculated.
   */
  @Override
  public void checkLayout() {
    // The invalid flag is captured before super.checkLayout, which may reset it.
    boolean layoutInvalid = this.layoutInvalid;

    super.checkLayout();

    // A change in the cell-reference setting forces a relayout even when the layout is otherwise
    // valid.
    if (showCellRef != view.getBookViewInfo().isShowEditBarCellRef()) {
      showCellRef = !showCellRef;
      layoutInvalid = true;
    }

    if (layoutInvalid) {
      FZ meInfo = getBookInfo();

      getLineHeight();
      getClientRect(clientRect);

      if (clientRect.width > 0) {
        // assure that the maximum right pos + minimum area width is not larger
        // than the panel width.
        meInfo.setEditBarPositionWidth(Math.max(0, Math.min(meInfo
          .getEditBarPositionWidth(), clientRect.width - 64)));
        updateEditBarRows(true);
      }

      cellRefRect.set(0, 2 + 1 + clientRect.y, 0, 2 + 1 + clientRect.y
        + (getCellRefHeight() - 2));

      // When the cell reference is hidden, left and right stay 0, so the text area starts at x=6.
      if (showCellRef) {
        cellRefRect.left = clientRect.x + 3;
        cellRefRect.right = clientRect.x + 84;
      }

      textAreaRect.set(cellRefRect.right + 6, 2 + clientRect.y, clientRect.x + clientRect.width - 3, 2 +
        clientRect.y + getCellRefHeight());

      // Bounds are applied only to a non-empty rectangle, so a tiny panel keeps the previous
      // bounds.
      if (textAreaRect.right > textAreaRect.left && textAreaRect.bottom > textAreaRect.top) {
        editBarTextArea.setBounds(textAreaRect.left, textAreaRect.top, textAreaRect.getWidth(),
          textAreaRect.getHeight());
      }

      editBarTextArea.setMinimized(meInfo.isEditBarMinimized());
      editBarTextArea.setShowMinimizeButton(!canHideMinimizeButton());

      controller.invalidateEdit();
    }
  }

  // create editbar text area
  private II.CI_2 createEditBar() {
    II.CI_2 editBarTextArea;

    editBarTextArea = ((A_2) controller.getAdapter()).
      createEditBarTextArea(this);

    // this panel listens to the text area's events
    editBarTextArea.addListener(this);

    return editBarTextArea;
  }

  /**
   * Creates a new instance of PF.
   */
  public PF(DD controller) {
    super(controller.H.getModel(), controller.getAdapter());
    
    this.controller = controller;
    view = controller.H;

    editBarTextArea = createEditBar();
    controller.I(editBarTextArea);
    add(editBarTextArea, false);
  }

  @Override
  protected M.Z_2 initAdapter(M.Z_2 panel) {
    return super.initAdapter(panel.createPanel(this, null).getAdapter());
  }

  @Override
  protected MB B(BI.EI selection) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected void Z(BI.II_2 oldData, BI.EI selection) {
    throw new UnsupportedOperationException();
  }

  public int getEditBarHeight() {
    FZ meInfo = getBookInfo();

    int lineHeight = getLineHeight();
    int rows = (meInfo.isEditBarMinimized() ? 1 : meInfo.getEditBarRows());
    // Adds 2 pixels of border above and below; for example, a 16-pixel line and 3 rows give 52,
    // plus 4 for the resize handle when not minimized.
    int result = 2 // top border
      + (lineHeight * (rows))
      + 2;

    if (!meInfo.isEditBarMinimized()) {
      // resize handle
      result += 4;
    }

    return result;
  }

  /**
   * Returns the line height of the edit bar text area, cached after the
   * first call.
   * 
   * @return a height
   */
  public int getLineHeight() {
    // The value is cached once and never reset, so later font changes do not update it. A zero
    // result is recomputed on every call.
    if (cachedLineHeight == 0) {
      cachedLineHeight = editBarTextArea.getPreferredSize().height /
        editBarTextArea.getNumRows();
    }

    return cachedLineHeight;
  }

  /**
   * Returns the height of the cell reference area, which is one line height.
   * 
   * @return a height
   */
  public int getCellRefHeight() {
    return getLineHeight();
  }

  @Override
  public O.UI getPalette() {
    return view.getPalette();
  }

  @Override
  public void paint(L_2 context, int x, int y, int width, int height) {
    checkLayout();

    // draw the border separating this panel from the status bar
    context.paint3dRect(clientRect.x, clientRect.y, clientRect.width, clientRect.height, true);

    paintCellRef(context);
  }

  /**
   * Updates the layout and the cell reference text.
   */
  public void update() {
    checkLayout();

    if (showCellRef) {
      newCellRefText.clear();
      YS.formatRCNr(view.getActiveRow(), view.getActiveCol(), false,
        false,newCellRefText);

      // Only a changed reference repaints, and only the cell-reference rectangle.
      if (!cellRefText.equals(newCellRefText)) {
        cellRefText.copy(newCellRefText);
        invalidate(cellRefRect.left, cellRefRect.top, cellRefRect.getWidth(), cellRefRect.getHeight());
      }
    }
  }

  // Draws the cell reference area.
  private void paintCellRef(L_2 context) {
    if (showCellRef) {
      context.setFont(new O.T_2(getGroup(), "SansSerif",
        200, false, false));
      context.paint3dRect(cellRefRect.left, cellRefRect.top, cellRefRect.getWidth(), cellRefRect.getHeight(),
        false);

      context.setTextColor(3);
      context.drawText(cellRefText, cellRefRect,
        1058L);
    }
  }

}
