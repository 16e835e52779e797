package S;

/**
 * Host view of a drawing (a sheet view or a chart view): the active drawing and its client, the
 * drawing view and selection, the host's painter and controller, panes and scale, and a view
 * for each shape.
 */
public interface L_2
{
    public II_2 getActiveDrawing();

    public W_2 getActiveDrawingClient();

    public WB getDrawingView();

    public UC getDrawingSelection();

    public E_2 getClientController();

    /**
     * Pane picks which pane's painter is returned; getActivePane() tells the current one.
     */
    public G_2 getClientPainter(int pane);

    public int getActivePane();

    public int getViewScale();

    /**
     * Kind is a selection type as in LB.I(), 0 plain and 5 text editing; BI.D_2 refuses the
     * selection.
     */
    public void checkAllowSelection(JB shape, short kind) throws BI.D_2;

    public boolean canEditPasteShapes();

    public UB getUndoableObject();

    public LB newShapeView(JB shape, M.Z_2 owner);

    public void release(LB shapeView);

    public void getLock();

    public void releaseLock();
}
