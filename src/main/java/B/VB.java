package B;

/**
 * Grid of label information: one row (TD) per series.
 */
public class VB
{
    final BI.S_2 m_rows = new BI.S_2(TD.class);

    public int getSize()
    {
        return m_rows.getSize();
    }

    public TD C(int row)
    {
        return (TD)m_rows.getObject(row);
    }

    /** The number of leader lines in all rows. */
    public int G()
    {
        // An empty grid, or rows without points, give 0; only points whose Info has a line are
        // counted.
        int count = 0;
        for (int r = 0; r < getSize(); r++)
            for (int p = 0; p < C(r).getPointCount(); p++)
                if (C(r).getPointLabelInfo(p).C() != null)
                    count++;
        return count;
    }
}
