package B;

/**
 * Event of a chart view: its selection or its view changed.
 */
public class PF
{
    private final OF m_view;

    PF(OF view)
    {
        m_view = view;
    }

    /** A controller of the chart of the view, bound to the view. */
    public BI_2 getChartModel()
    {
        // Each call makes a new controller bound to this view.
        BI_2 model = new BI_2(m_view.getSource(), null);
        model.setChartView(m_view);
        return model;
    }
}
