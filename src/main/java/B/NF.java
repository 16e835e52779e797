package B;

/**
 * Scale of a value axis, which may show its values in display units (thousands, millions ...).
 */
public class NF extends LD
{
    /** 0 none; 1 hundreds, 2 thousands ... as powers of ten by DISPLAY_EXPONENTS. */
    short m_displayUnit;
    short m_showUnitLabel;
    /**
     * Index 0 is never read, because displayDivisor treats 0 as no unit.
     */
    private static final int[] DISPLAY_EXPONENTS = { 0, 2, 3, 4, 5, 6, 7, 8, 9, 12 };

    NF(D_2 axis)
    {
        super(axis, (short)1);
    }

    public void setValueScaleDisplayUnit(short unit, short showLabel)
    {
        m_displayUnit = unit;
        m_showUnitLabel = showLabel;
        m_axis.I.fireChanged(this);
    }

    /** The divisor of the values shown at the tick labels. */
    double displayDivisor()
    {
        int u = m_displayUnit;
        // Unit 2 divides by 10^3 = 1000 and unit 9 by 10^12; 0 or an index out of range divides by
        // 1.
        return u > 0 && u < DISPLAY_EXPONENTS.length ? Math.pow(10, DISPLAY_EXPONENTS[u]) : 1;
    }
}
