package B;

import BI.GS;

/**
 * Number-format part of a chart format: a value format, or the link to the source cells' format.
 */
public class ZB
{
    /** Property flags of isDefineProp. */
    public static final int eFormat = 1;
    public static final int eLinked = 2;

    private int m_defined;
    private GS m_format;
    private boolean m_bLinked;

    public boolean isDefined()
    {
        // True once either setter ran, even if it set null or false.
        return m_defined != 0;
    }

    public boolean isDefineProp(int prop)
    {
        return (m_defined & prop) != 0;
    }

    public GS getValueFormatObject()
    {
        return m_format;
    }

    public void setValueFormat(GS format)
    {
        m_format = format;
        // Marks the format as defined even when format is null.
        m_defined |= eFormat;
    }

    public boolean isLinkedToDataSource()
    {
        return m_bLinked;
    }

    public void setLinkedToDataSource(boolean linked)
    {
        m_bLinked = linked;
        // Marks the link as defined even when linked is false.
        m_defined |= eLinked;
    }
}
