package B;

/**
 * User-interface helper of a chart view (a panel showing the selection): brought up to date
 * with the view.
 */
public class HF
{
    private final OF m_view;

    HF(OF view)
    {
        // This is the view that invalidate passes through to.
        m_view = view;
    }

    public void invalidate()
    {
        m_view.invalidate();
    }
}
