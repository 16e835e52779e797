package B;

/**
 * Plot group: the series of one series type; stock groups (type 10) have drop lines.
 */
public class TB extends P_2
{
    short m_type;
    D_2.Line m_dropLines;

    TB(II_2 chart, short type)
    {
        super(chart);
        m_type = type;
        m_dropLines = new D_2.Line(chart, false);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        super.Z(item, context);
        // item must be a TB too; its drop lines are copied in the same context as the fields of
        // P_2.
        m_dropLines = (D_2.Line)LZ.clone(((TB)item).m_dropLines, context);
    }

    public D_2.Line getStockDropLines()
    {
        return m_dropLines;
    }
}
