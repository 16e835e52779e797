package B;

/**
 * Scale of an axis: type (0 category, 1 value, 2 time), minimum, maximum, major and minor unit,
 * each automatic or fixed, logarithmic, and where the crossing axis meets it. Automatic values
 * are worked out by calc from the data range.
 */
public class LD extends BI.FJ
{
    D_2 m_axis;
    short m_type;
    double m_min, m_max, m_major, m_minor;
    boolean m_bAutoMin = true, m_bAutoMax = true, m_bAutoMajor = true, m_bAutoMinor = true;
    boolean m_bLog;
    double m_cross;
    boolean m_bAutoCross = true;
    short m_majorUnitType, m_minorUnitType;
    int m_majorInterval = 1, m_minorInterval = 1;

    LD(D_2 axis, short type)
    {
        m_axis = axis;
        m_type = type;
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        // The axis is mapped to its own copy in the copy context.
        m_axis = (D_2)LZ.getDstCopy(((LD)item).m_axis, context);
    }

    private void changed()
    {
        m_axis.I.fireChanged(this);
    }

    public short getType()
    {
        return m_type;
    }

    public double getMajorUnit()
    {
        return m_major;
    }

    public void setMajorUnit(double unit)
    {
        m_major = unit;
        m_bAutoMajor = false;
        changed();
    }

    public double getMinorUnit()
    {
        return m_minor;
    }

    public void setMinorUnit(double unit)
    {
        m_minor = unit;
        m_bAutoMinor = false;
        changed();
    }

    public boolean isAutoMajorUnit()
    {
        return m_bAutoMajor;
    }

    public void setAutoMajorUnit(boolean f)
    {
        m_bAutoMajor = f;
        changed();
    }

    public boolean isAutoMinorUnit()
    {
        return m_bAutoMinor;
    }

    public void setAutoMinorUnit(boolean f)
    {
        m_bAutoMinor = f;
        changed();
    }

    public void setAutoMaximum(boolean f)
    {
        m_bAutoMax = f;
        changed();
    }

    public void setAutoMinimum(boolean f)
    {
        m_bAutoMin = f;
        changed();
    }

    public boolean isLogarithmic()
    {
        return m_bLog;
    }

    public void setLogarithmic(boolean f)
    {
        m_bLog = f;
        changed();
    }

    /** Fixes minimum and maximum. */
    public void setMinAndMax(double min, double max) throws com.mirafen.CellException
    {
        // Equal bounds are rejected as well as reversed ones, so a fixed range is never empty.
        if (min >= max)
            BI.GD.throwBadArgument();
        m_min = min;
        m_max = max;
        m_bAutoMin = m_bAutoMax = false;
        changed();
    }

    /** Where the other axis crosses: a value, or a category number when isValue is false. */
    public void setIntersection(double v, boolean isValue)
    {
        m_cross = v;
        m_bAutoCross = false;
        changed();
    }

    /** Major unit of a time scale: unit type (0 days, 1 months, 2 years) and interval. */
    public void setMajorUnitAndInterval(short type, int interval)
    {
        m_majorUnitType = type;
        m_majorInterval = interval;
        changed();
    }

    public void setMinorUnitAndInterval(short type, int interval)
    {
        m_minorUnitType = type;
        m_minorInterval = interval;
        changed();
    }

    /**
     * Works out the automatic parts of the scale for data from lo to hi: a major unit of 1, 2 or 5
     * times a power of ten giving at most about ten steps, bounds on whole units that include
     * zero when the data is all on one side of it, and a minor unit of a fifth of the major.
     */
    void calc(double lo, double hi)
    {
        // A reversed range, as from no data, is treated as 0 to 1.
        if (lo > hi)
        {
            lo = 0;
            hi = 1;
        }
        if (m_bLog)
        {
            // The minimum drops to a power of ten, with 1e-300 standing in for zero or negative
            // data: lo 3.5 gives 1.
            double min = m_bAutoMin ? Math.pow(10, Math.floor(Math.log10(Math.max(lo, 1e-300)))) : m_min;
            // The maximum rises to a power of ten at least one decade above the minimum: hi 420
            // gives 1000.
            double max = m_bAutoMax ? Math.pow(10, Math.ceil(Math.log10(Math.max(hi, min * 10)))) : m_max;
            m_min = min;
            m_max = max > min ? max : min * 10;
            // On a log scale a unit is a factor, so a fixed unit of 1 or less could not step and
            // becomes 10.
            if (m_bAutoMajor || m_major <= 1)
                m_major = 10;
            if (m_bAutoMinor)
                m_minor = 10;
            return;
        }
        // Automatic bounds always take in zero.
        double min = m_bAutoMin ? Math.min(lo, 0) : m_min;
        double max = m_bAutoMax ? Math.max(hi, 0) : m_max;
        // An empty range gets a width of 1.
        if (max <= min)
            max = min + 1;
        // a fixed unit that cannot step is worked out as well
        if (m_bAutoMajor || m_major <= 0)
        {
            // Example: 0 to 73 gives raw 9.125, pow 1 and f 9.125, so the unit is 10 and the
            // maximum rounds up to 80.
            double raw = (max - min) / 8;
            double pow = Math.pow(10, Math.floor(Math.log10(raw)));
            double f = raw / pow;
            m_major = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * pow;
        }
        // Only automatic bounds are rounded to whole units; fixed bounds stay as given.
        if (m_bAutoMin)
            min = Math.floor(min / m_major) * m_major;
        if (m_bAutoMax)
            max = Math.ceil(max / m_major) * m_major;
        // Keeps at least one unit between the bounds after rounding.
        if (max <= min)
            max = min + m_major;
        m_min = min;
        m_max = max;
        // A unit of 10 gives a minor unit of 2.
        if (m_bAutoMinor || m_minor <= 0)
            m_minor = m_major / 5;
    }

    /** Position of a value along the axis, as a fraction from the minimum (0) to the maximum (1). */
    double fraction(double v)
    {
        if (m_bLog)
        {
            // Values of zero or below cannot be placed on a log scale and sit at the minimum.
            if (v <= 0)
                return 0;
            // With 1 to 1000, a value of 10 lies a third of the way along.
            return (Math.log10(v) - Math.log10(m_min)) / (Math.log10(m_max) - Math.log10(m_min));
        }
        // This relies on m_max being above m_min, as setMinAndMax and calc leave it.
        return (v - m_min) / (m_max - m_min);
    }

    /** The value the crossing axis stands at. */
    double crossValue()
    {
        if (!m_bAutoCross)
            return Math.max(m_min, Math.min(m_max, m_cross));
        // A log scale has no zero, so the axis crosses at its minimum; a linear scale crosses at
        // zero clamped to the range, so 10 to 50 crosses at 10.
        return m_bLog ? m_min : Math.max(m_min, Math.min(m_max, 0));
    }
}
