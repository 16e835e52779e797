package R;

/**
 * The sheet view's view of one shape of its drawing. For a control or chart shape (ES) it makes
 * the shape's own view and controller through the hooks Z and I, which subclasses give (GJ a
 * chart, UJ a combo box, IS a field button); a plain shape has neither.
 */
public class HS extends S.LB
{
    public final OG m_ssView;
    /** The adapter the shape's own view works through. */
    public final M.Z_2 m_adapter;
    public ES m_fc;
    public M.VI m_view;
    M.Q_2 m_controller;
    /** The shape's rectangle in the sheet view's pixels, where the view last put it. */
    private final RC m_rect = new RC();

    public HS(OG view, M.Z_2 adapter)
    {
        m_ssView = view;
        m_adapter = adapter;
    }

    /** Makes the controller of the shape's view (called after Z). */
    M.Q_2 I(ES shape)
    {
        return null;
    }

    /** Makes the view of the shape, or null when it has none. */
    M.VI Z(ES shape)
    {
        return null;
    }

    public void init(S.JB shape, boolean selected, S.YZ outer, S.JZ controller)
    {
        super.init(shape, selected, outer, controller);
        if (shape instanceof ES) {
            m_fc = (ES) shape;
            m_view = Z(m_fc);
            // The controller is made only when Z gave a view, so a shape without a view never has
            // a controller.
            if (m_view != null)
                m_controller = I(m_fc);
        }
    }

    public void uninit()
    {
        // The view is destroyed and both references dropped before the superclass uninit runs;
        // calling uninit again finds a null view and skips this step.
        if (m_view != null) {
            m_view.destroy();
            m_view = null;
            m_controller = null;
        }
        super.uninit();
    }

    public boolean hit(int x, int y)
    {
        // The hit test uses the rectangle where the view last put the shape, so it stays empty
        // until the view places it.
        return getRC().ptInRect(x, y);
    }

    public RC getRC()
    {
        return m_rect;
    }

    public S.WI.Adapter getAdapter()
    {
        // The adapter given to the constructor must be an S.WI.Adapter, or this cast throws
        // ClassCastException.
        return (S.WI.Adapter) m_adapter;
    }

    public M.Q_2 getController()
    {
        return m_controller;
    }

    /** The factory of the application, which the sheet view's adapter is. */
    public A_2 getClientAdapter()
    {
        return (A_2) m_ssView.getAdapter();
    }
}
