package B;

/**
 * Axis of a chart: type (0 category or x, 1 value), index, scale, title, gridlines, tick labels,
 * visibility and length ratio.
 */
public class D_2 extends P_2
{
    /** A line item of a chart (gridlines, drop lines): format and visibility. */
    public static class Line extends P_2
    {
        /**
         * Starts as given at construction; the axis turns major gridlines on only for value axes.
         */
        boolean m_bVisible;

        Line(II_2 chart, boolean visible)
        {
            super(chart);
            m_bVisible = visible;
        }

        public boolean isVisible()
        {
            return m_bVisible;
        }

        public void setVisible(boolean visible)
        {
            m_bVisible = visible;
            // A Line is none of the part kinds fireChanged sorts by, so listeners get chartChanged
            // for it.
            I.fireChanged(this);
        }
    }

    /** Tick marks of an axis: where their labels stand (0 none, 1 low, 2 high, 3 next to axis). */
    public static class Tick extends BI.FJ
    {
        /**
         * Starts at 3, next to the axis.
         */
        short m_labelPosition = 3;

        public short getLabelPosition()
        {
            return m_labelPosition;
        }

        public void setLabelPosition(short position)
        {
            m_labelPosition = position;
        }
    }

    short m_type;
    int m_index;
    LD m_scale;
    public N_2 m_title;
    Line m_majorGrid;
    Line m_minorGrid;
    Tick m_majorTick = new Tick();
    boolean m_bVisible = true;
    /**
     * Starts at 100 for every axis.
     */
    int m_lengthRatio = 100;

    D_2(II_2 chart, short type, int index)
    {
        super(chart);
        m_type = type;
        m_index = index;
        // Value axes get an NF scale. Every other type gets an LD of scale type 0.
        m_scale = type == 1 ? new NF(this) : new LD(this, (short)0);
        m_title = new N_2(this);
        m_title.init(true, true);
        // value axes show major gridlines
        m_majorGrid = new Line(chart, type == 1);
        m_minorGrid = new Line(chart, false);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        D_2 src = (D_2)item;
        // The base part is copied first. The parts below are then cloned through the context.
        super.Z(item, context);
        m_scale = (LD)LZ.clone(src.m_scale, context);
        m_title = (N_2)LZ.clone(src.m_title, context);
        m_majorGrid = (Line)LZ.clone(src.m_majorGrid, context);
        m_minorGrid = (Line)LZ.clone(src.m_minorGrid, context);
        m_majorTick = (Tick)LZ.clone(src.m_majorTick, context);
    }

    public II_2 getChart()
    {
        return I;
    }

    public short getType()
    {
        return m_type;
    }

    public int getIndex()
    {
        return m_index;
    }

    /** Value axes stand upright except in bar charts, where the category axis does. */
    public boolean isVertical()
    {
        // Worked cases: a value axis in a column chart gives true != false, so vertical. In a bar
        // chart it gives true != true, so horizontal. The category axis in a bar chart gives false
        // != true, so vertical.
        boolean bar = I.m_chartType == II_2.BAR;
        return (m_type == 1) != bar;
    }

    public JF getTitle()
    {
        return m_title;
    }

    public LD getScale()
    {
        return m_scale;
    }

    public Line getMajorGrid()
    {
        return m_majorGrid;
    }

    public Line getMinorGrid()
    {
        return m_minorGrid;
    }

    public Tick getMajorTick()
    {
        return m_majorTick;
    }

    public boolean isVisible()
    {
        return m_bVisible;
    }

    public void setVisible(boolean visible)
    {
        m_bVisible = visible;
        I.fireChanged(this);
    }

    public int getLengthRatio()
    {
        return m_lengthRatio;
    }

    public void setLengthRatio(int ratio)
    {
        m_lengthRatio = ratio;
        // The item is this axis, so listeners get axisChanged.
        I.fireChanged(this);
    }

    /** Sets the scale type of the axis (0 category, 1 value, 2 time). */
    public void setScaleType(short type)
    {
        // The change is reported against the axis, not the scale.
        m_scale.m_type = type;
        I.fireChanged(this);
    }

    /** Shows or hides the title of the axis. */
    public void Z(boolean visible)
    {
        m_title.m_bVisible = visible;
    }
}
