package R;

import com.mirafen.RangeRef;

/**
 * Result of evaluating a formula: its value and, when the formula gives a reference, the sheet
 * and area it refers to.
 */
public class WZ extends BI.AS
{
    BI.CC m_group;
    YH m_sheet;
    HK m_area;
    /** The areas of a union of references (m_area is null then). */
    HK[] m_areas;

    public WZ()
    {
    }

    WZ(BI.CC group)
    {
        // After the no-arg constructor, m_group stays null until copy sets it; getText and isTrue
        // read it.
        m_group = group;
    }

    public void copy(WZ src)
    {
        super.copy(src);
        m_group = src.m_group;
        m_sheet = src.m_sheet;
        m_area = src.m_area;
        // The union array is shared with src, not copied.
        m_areas = src.m_areas;
    }

    /** The referenced area, null when the result is not a reference. */
    public RangeRef getRangeRef()
    {
        // A union has m_area null, so it gives null here, as it gives false in getRange.
        return m_area == null ? null : new RangeRef(m_area, m_sheet);
    }

    /** Adds the sheet and area of a reference result to the range; false for other results. */
    public boolean getRange(XE range)
    {
        if (m_area == null) {
            return false;
        }
        range.add(m_sheet);
        range.add(m_area);
        return true;
    }

    /** Makes the region the area (or union's areas) of a reference result; false for other results. */
    public boolean getRegion(JG region)
    {
        if (m_area == null && m_areas == null) {
            return false;
        }
        // The region is cleared only for a reference result; on false it is left as it was.
        region.clear();
        region.m_sheet = m_sheet;
        for (HK a : m_areas != null ? m_areas : new HK[] { m_area }) {
            region.add(a);
        }
        return true;
    }

    public void getText(BI.T_2 out)
    {
        getText(out, m_group);
    }

    public boolean isTrue()
    {
        return getLogical(m_group);
    }
}
