package B;

/**
 * Controller of a chart view: a mouse click selects the part of the chart under it, the Delete
 * key deletes the selected part. It also makes the controller of the shapes drawn on the chart.
 */
public class AI extends M.Q_2 implements S.E_2
{
    private final OF m_view;
    private GI m_source;

    public AI(OF view)
    {
        super(view);
        m_view = view;
    }

    public void setControllerSource(GI source)
    {
        m_source = source;
    }

    public S.O_2 createDrawingController(S.WB view)
    {
        return new S.O_2(view);
    }

    public boolean mouseDown(CI.B_2 e, int x, int y)
    {
        II_2 chart = m_view.getSource();
        // With no chart, or selections turned off, the click goes to the base controller
        // unchanged.
        if (chart == null || !chart.m_bAllowSelections)
            return super.mouseDown(e, x, y);
        // The selection is found under the controller lock. The finally block releases the lock
        // even when initSelection throws.
        getLock();
        try
        {
            m_view.initSelection(x, y, m_view.getSelectionInfo());
        }
        finally
        {
            releaseLock();
        }
        // The click counts as handled whether or not anything lay under it.
        return true;
    }

    public boolean keyPressed(CI.B_2 e, int key)
    {
        // 127: Delete
        if (key == 127 && m_view.getSelectionInfo().isSelection())
        {
            getLock();
            try
            {
                m_view.getSelectionInfo().delete();
            }
            finally
            {
                releaseLock();
            }
            return true;
        }
        // Other keys, and Delete with nothing selected, go to the base controller.
        return super.keyPressed(e, key);
    }

    /**
     * No text box is ever in editing: the chart view has no in-place editor for shape text,
     * which is set through the shape API, so cut, copy and paste act on the selected shapes.
     */
    public boolean isEditTextbox(R.VC box)
    {
        return false;
    }

    public CI.A_2 getEditTextboxArea()
    {
        return null;
    }
}
