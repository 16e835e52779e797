/*
 * Holds one point of a series with its own fill, line, explosion and data label; a new point
 * starts with its series' format and reads its type from the series.
 */
package B;

/**
 * A data point of a series with its own format, explosion (pies) and data label.
 */
public class QI extends P_2
{
    RD m_series;
    int m_index;
    int m_explosion;
    MI m_dataLabel;

    QI(RD series, int index)
    {
        super(series.I);
        m_series = series;
        m_index = index;
        // Copies fill, line and weight from the series, so the point looks like its series until
        // changed.
        init(series);
        // A point index of 0 or more gives a label without its own style, so it follows the series
        // label.
        m_dataLabel = new MI(series, index);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        QI src = (QI)item;
        super.Z(item, context);
        m_series = (RD)LZ.getDstCopy(src.m_series, context);
        m_dataLabel = (MI)LZ.clone(src.m_dataLabel, context);
    }

    public MI getDataLabel()
    {
        return m_dataLabel;
    }

    public int getExplosion()
    {
        return m_explosion;
    }

    public void setExplosion(int explosion)
    {
        m_explosion = explosion;
        I.fireChanged(this);
    }

    public short getSeriesType()
    {
        return m_series.m_type;
    }
}
