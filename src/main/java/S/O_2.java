package S;

/**
 * Drawing controller of a drawing view: the drawing mode (the kind of shape or form control the
 * next drawn rectangle makes), the selection mode, and undo edits, which go to the host view's
 * controller.
 */
public class O_2
{
    private final WB view;
    /** -1 no drawing mode, 1 an auto shape, 2 a form control (SI codes). */
    private short modeType = -1;
    private short modeShape = -1;
    private R.AS formControl;
    private boolean selectionMode;

    public O_2(WB view)
    {
        this.view = view;
    }

    /** The next drawn rectangle makes an auto shape of the kind. */
    public void drawShape(short autoShape)
    {
        // Each mode setter clears the fields of the other modes, so only one drawing mode is
        // active at a time.
        modeType = 1;
        modeShape = autoShape;
        formControl = null;
    }

    /** The next drawn rectangle makes the form control of the prototype. */
    public void drawFormControl(R.AS prototype)
    {
        modeType = 2;
        // A form control mode has no shape kind.
        modeShape = -1;
        formControl = prototype;
    }

    public void cancelDrawingMode()
    {
        modeType = -1;
        modeShape = -1;
        formControl = null;
    }

    public short getDrawingModeType()
    {
        return modeType;
    }

    public short getDrawingModeShape()
    {
        return modeShape;
    }

    public boolean isSelectionMode()
    {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
    }

    public boolean wantsUndoableEdit()
    {
        E_2 host = view.getClientController();
        // Without a MouserController host no edit is wanted, and callers skip making a TB.
        return host instanceof M.MouserController && ((M.MouserController) host).wantsUndoableEdit();
    }

    public void fireUndoableEdit(TB edit)
    {
        E_2 host = view.getClientController();
        // A null edit, made when none was wanted, is dropped here, so callers may pass it without
        // checking.
        if (edit != null && host instanceof M.MouserController)
            ((M.MouserController) host).fireUndoableEdit(edit);
    }
}
