package B;

/**
 * Series of a chart: its type, value axis, data label, the points that have their own format,
 * error bars and line smoothing. Its values come from the data source by its index.
 */
public class RD extends P_2
{
    int m_index;
    short m_type;
    int m_yAxis;
    boolean m_bSmooth;
    public MI m_dataLabel;
    BI.S_2 m_points = new BI.S_2(QI.class);
    /** Error bars by type: 1 plus y, 2 plus x... as getErrorBarsFromType numbers them (1 to 4). */
    CZ[] m_errorBars = new CZ[5];

    RD(II_2 chart, int index)
    {
        super(chart);
        m_index = index;
        m_dataLabel = new MI(this, -1);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        RD src = (RD)item;
        super.Z(item, context);
        m_dataLabel = (MI)LZ.clone(src.m_dataLabel, context);
        m_points = (BI.S_2)LZ.clone(src.m_points, context);
        // The array keeps the source's length; empty slots stay null after cloning.
        m_errorBars = new CZ[src.m_errorBars.length];
        for (int i = 0; i < m_errorBars.length; i++)
            m_errorBars[i] = (CZ)LZ.clone(src.m_errorBars[i], context);
    }

    public short getType()
    {
        return m_type;
    }

    public void setType(short type)
    {
        m_type = type;
        I.fireChanged(this);
    }

    /** Whether the series can take the type: pies and doughnuts cannot be mixed with others. */
    public boolean checkType(short type)
    {
        // COMBINATION passes the range check, but a series never takes it.
        if (!LZ.checkChartType(type) || type == II_2.COMBINATION)
            return false;
        boolean round = type == II_2.PIE || type == II_2.DOUGHNUT;
        // A pie or doughnut is allowed only while the chart has at most one series.
        return !round || I.m_series.size() <= 1;
    }

    public void setYAxisIndex(int index) throws com.mirafen.CellException
    {
        // The index must name an existing value axis.
        if (index < 0 || index >= I.m_yAxes.size())
            BI.GD.throwBadArgument();
        m_yAxis = index;
        I.fireChanged(this);
    }

    public void setSmoothedLine(boolean smooth)
    {
        m_bSmooth = smooth;
        I.fireChanged(this);
    }

    public MI getDataLabel()
    {
        return m_dataLabel;
    }

    public int getDataPointCount()
    {
        UI ds = I.getDataSource();
        // A series past the data source's series count has no points.
        return ds != null && m_index < ds.getSeriesCount() ? ds.getDataPointCount(m_index) : 0;
    }

    /** The point object, made when first asked for. */
    QI getDataPoint(int point)
    {
        // Growing leaves the slots in between null until they are asked for.
        if (point >= m_points.getSize())
            m_points.growSize(point + 1);
        QI p = (QI)m_points.getObject(point);
        if (p == null)
        {
            p = new QI(this, point);
            m_points.setObject(point, p);
        }
        return p;
    }

    /** The point object if one was made. */
    QI findDataPoint(int point)
    {
        // Gives null both past the end and for points never made.
        return point < m_points.getSize() ? (QI)m_points.getObject(point) : null;
    }

    /** The value of a point, or null. */
    BI.AS getValue(int point)
    {
        UI ds = I.getDataSource();
        return ds != null ? ds.getDataPointValue(m_index, point, 0) : null;
    }

    /** The error bars of a type: 1 plus and 3 minus on y, 2 plus and 4 minus on x. */
    public CZ getErrorBarsFromType(short type) throws com.mirafen.CellException
    {
        // Only 1 to 4 are accepted, so slot 0 is never used.
        if (type < 1 || type > 4)
            BI.GD.throwBadArgument();
        // Made on first request; later calls return the same object.
        if (m_errorBars[type] == null)
            m_errorBars[type] = new CZ(this);
        return m_errorBars[type];
    }
}
