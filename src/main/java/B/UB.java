package B;

/**
 * Plot of a chart: how the series are drawn together (stacked, percent, 3-D, gap between bars,
 * pie explosion, empty values), the number of value axes, the plot groups and the default text
 * label of the plot.
 */
public class UB extends P_2
{
    public QB m_label;
    boolean m_b3D;
    boolean m_bStacked;
    boolean m_bPercent;
    boolean m_bVaryColors;
    int m_gapRatio = 150;
    int m_explosion;
    short m_emptyValues;
    /** Growth of the plot against its size when label fonts were fixed. */
    public double m_dPlotGrowthX = 1.0;
    /**
     * The same factor for the vertical direction; 1.0 means no growth.
     */
    public double m_dPlotGrowthY = 1.0;
    BI.S_2 m_groups = new BI.S_2(TB.class);

    UB(II_2 chart)
    {
        super(chart);
        m_label = new QB(chart);
        m_label.init(true, true);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        UB src = (UB)item;
        super.Z(item, context);
        // Label and groups are copied through the same context as the fields of P_2.
        m_label = (QB)LZ.clone(src.m_label, context);
        m_groups = (BI.S_2)LZ.clone(src.m_groups, context);
    }

    /** A data-label type and number format in the format go to the labels of all series. */
    void read(HZ item)
    {
        super.read(item);
        I.syncSeries();
        for (RD s : I.m_series)
        {
            // The label type is set only when the format defines one, but the value format is read
            // for every series.
            if ((item.m_defined & HZ.LABEL) != 0)
                s.m_dataLabel.createStyle().setType(item.m_labelType);
            s.m_dataLabel.readValueFormat(item);
        }
    }

    public boolean is3Dimensional()
    {
        return m_b3D;
    }

    public void set3Dimensional(boolean is3D, boolean notify)
    {
        m_b3D = is3D;
        // Unlike the other setters, this one fires only on request, as setAxesCountExtended does.
        if (notify)
            I.fireChanged(this);
    }

    /** Whether the plot is drawn in 3-D: only the charts with depth are. */
    public boolean do3Dimensional()
    {
        // m_b3D alone is not enough: usesAxes must hold and isXValueScale must not.
        return m_b3D && I.usesAxes() && !I.isXValueScale();
    }

    public boolean isStacked()
    {
        return m_bStacked;
    }

    public void setStacked(boolean f)
    {
        m_bStacked = f;
        I.fireChanged(this);
    }

    public boolean isPercent()
    {
        return m_bPercent;
    }

    public void setPercent(boolean f)
    {
        m_bPercent = f;
        I.fireChanged(this);
    }

    /** Series are stacked (percent implies stacked), where the chart type stacks at all. */
    public boolean doStack()
    {
        // Percent alone also stacks; the axis conditions are the same as for do3Dimensional.
        return (m_bStacked || m_bPercent) && I.usesAxes() && !I.isXValueScale();
    }

    public int getBarGapRatio()
    {
        return m_gapRatio;
    }

    public void setBarGapRatio(int gap)
    {
        m_gapRatio = gap;
        I.fireChanged(this);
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

    public short getEmptyValuesType()
    {
        return m_emptyValues;
    }

    public void setEmptyValuesType(short type)
    {
        m_emptyValues = type;
        I.fireChanged(this);
    }

    public boolean isVaryColors()
    {
        return m_bVaryColors;
    }

    public void setVaryColors(boolean vary)
    {
        m_bVaryColors = vary;
        I.fireChanged(this);
    }

    public int getSeriesCount()
    {
        // syncSeries runs before the size is read, as in read().
        I.syncSeries();
        return I.m_series.size();
    }

    public int getYAxisCount()
    {
        return I.m_yAxes.size();
    }

    /** Sets the number of value axes; series on a removed axis move to the first. */
    public void setAxesCountExtended(int count, boolean notify)
    {
        // Axes are removed from the end of the list, so the first ones keep their index.
        while (I.m_yAxes.size() > count)
            I.m_yAxes.remove(I.m_yAxes.size() - 1);
        while (I.m_yAxes.size() < count)
            I.m_yAxes.add(new D_2(I, (short)1, I.m_yAxes.size()));
        // E.g. going from 3 axes to 2 moves the series of axis 2 onto axis 0.
        for (RD s : I.m_series)
            if (s.m_yAxis >= count)
                s.m_yAxis = 0;
        if (notify)
            I.fireChanged(this);
    }

    public D_2 getAxisImpl(short type, int index)
    {
        return I.getAxis(type, index);
    }

    /** The plot groups of stock series (series type 10), in order. */
    public BI.S_2 getStockPlotGroups()
    {
        // A new list on every call, filled in the order of m_groups.
        BI.S_2 stock = new BI.S_2(TB.class);
        for (int i = 0; i < m_groups.getSize(); i++)
        {
            TB group = (TB)m_groups.getObject(i);
            if (group.m_type == 10)
                stock.add(group);
        }
        return stock;
    }

    public TB getFirstStockPlotGroup()
    {
        BI.S_2 stock = getStockPlotGroups();
        // Null when the plot has no stock group.
        return stock.getSize() > 0 ? (TB)stock.getObject(0) : null;
    }
}
