package O;

/**
 * Font basis of a chart font that scales with its chart: the font height it was given for a
 * chart of m_sWidth by m_sHeight, and what the size is relative to (m_sScale; 1 is the plot
 * area).
 */
public class U_2
{
    public short m_sWidth;
    public short m_sHeight;
    public short m_sFontHeight;
    /**
     * 1 means the size is that of the plot area.
     */
    public short m_sScale;

    public U_2()
    {
    }

    /** Once the chart size is known, the font height can be scaled against it. */
    public boolean isSizeBasisEstablished()
    {
        // A basis from initFontBasis has width and height 0, so it counts as established only once
        // both are set positive.
        return m_sWidth > 0 && m_sHeight > 0;
    }

    void copy(U_2 src)
    {
        m_sWidth = src.m_sWidth;
        m_sHeight = src.m_sHeight;
        m_sFontHeight = src.m_sFontHeight;
        m_sScale = src.m_sScale;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof U_2))
            return false;
        U_2 b = (U_2)o;
        return m_sWidth == b.m_sWidth && m_sHeight == b.m_sHeight
            && m_sFontHeight == b.m_sFontHeight && m_sScale == b.m_sScale;
    }

    public int hashCode()
    {
        // Built from the same four fields that equals compares, so equal bases hash alike.
        return ((m_sWidth * 31 + m_sHeight) * 31 + m_sFontHeight) * 31 + m_sScale;
    }
}
