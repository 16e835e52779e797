package B;

/**
 * Legend of a chart: placement (0 bottom, 1 corner, 2 top, 3 right, 4 left), visibility, and the
 * font its entries inherit.
 */
public class PZ extends NZ
{
    /**
     * A new legend stands on the right.
     */
    short m_placement = 3;
    boolean m_bVisible = true;

    PZ(II_2 chart)
    {
        super(chart);
        init(true, true);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        PZ src = (PZ)item;
        super.Z(item, context);
        // Placement and visibility are copied after NZ's own part.
        m_placement = src.m_placement;
        m_bVisible = src.m_bVisible;
    }

    NZ getParentLabel()
    {
        return C().m_label;
    }

    public short getPlacement()
    {
        return m_placement;
    }

    public void setPlacement(short placement)
    {
        m_placement = placement;
        I.fireChanged(this);
    }

    public boolean isVisible()
    {
        // Unlike a title, the legend is shown whatever its text.
        return m_bVisible;
    }

    public void setVisible(boolean visible)
    {
        m_bVisible = visible;
        I.fireChanged(this);
    }

    /** 1 when the legend stands in a corner, 0 when it is docked to a side. */
    public short getType()
    {
        // Only placement 1 counts as a corner; all others are docked.
        return (short)(m_placement == 1 ? 1 : 0);
    }

    /** Matches the legend to the series of the chart. */
    public void validate()
    {
        I.syncSeries();
    }
}
