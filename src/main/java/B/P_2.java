package B;

/**
 * Base of the items of a chart: the owning chart (I) and the fill and line of the item, read from
 * and written to a format (HZ). A colour of -1 is automatic; -2 is none.
 */
public abstract class P_2 extends BI.FJ
{
    public II_2 I;
    int m_fill = -1;
    int m_line = -1;
    int m_weight = 1;

    P_2(II_2 chart)
    {
        I = chart;
    }

    protected P_2(P_2 src, BI.EI context)
    {
        super(src, context);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        P_2 src = (P_2)item;
        // The chart is mapped to its copy in the context, so the copied item belongs to the copied
        // chart.
        I = (II_2)LZ.getDstCopy(src.I, context);
        init(src);
    }

    /** The plot of the chart. */
    UB C()
    {
        return I.m_plot;
    }

    public void init(boolean initialize)
    {
        m_fill = -1;
        m_line = -1;
        m_weight = 1;
    }

    public void init(P_2 src)
    {
        m_fill = src.m_fill;
        m_line = src.m_line;
        m_weight = src.m_weight;
    }

    /**
     * Only fill, line and weight are compared, not the owning chart.
     */
    public boolean equals(P_2 item)
    {
        return m_fill == item.m_fill && m_line == item.m_line && m_weight == item.m_weight;
    }

    void read(HZ item)
    {
        // Only the parts the format defines are taken; the rest keep their values.
        if ((item.m_defined & HZ.FILL) != 0)
            m_fill = item.m_fill;
        if ((item.m_defined & HZ.LINE) != 0)
        {
            m_line = item.m_line;
            // Line colour and weight are always taken together.
            m_weight = item.m_weight;
        }
    }

    void write(HZ item)
    {
        // Every part is written, automatic values included.
        item.setFill(m_fill);
        item.setLine(m_line, m_weight);
    }

    /** The format of this item, as a new format object. */
    public HZ getFormat()
    {
        HZ fmt = I.createFormat();
        write(fmt);
        return fmt;
    }

    public void setFormat(HZ fmt)
    {
        // Only the defined parts are applied before listeners are told.
        read(fmt);
        I.fireChanged(this);
    }
}
