package Z;

import BI.II_2;
import BI.MB;

import R.HK;
import R.TD;
import R.YH;

/**
 * A parsed formula: its tokens in evaluation order, starting at m_firstToken.
 */
public class EI extends R.PZ
{
    public TC m_firstToken;

    public EI()
    {
    }

    public EI(TC first)
    {
        m_firstToken = first;
    }

    public MB newInstance(BI.EI ei)
    {
        return new EI();
    }

    /**
     * Copies the tokens. Relative references keep their offsets, so they move with the cell the
     * copy is put in; sheets and names that the copy context copies are replaced by their copies.
     */
    public void copy(II_2 src, BI.EI ei)
    {
        EI f = (EI)src;
        m_arrayRow1 = f.m_arrayRow1;
        m_arrayCol1 = f.m_arrayCol1;
        m_arrayRow2 = f.m_arrayRow2;
        m_arrayCol2 = f.m_arrayCol2;
        TC last = null;
        // Cleared first so copying into a used formula does not keep its old tokens.
        m_firstToken = null;
        for (TC t = f.m_firstToken; t != null; t = t.m_next) {
            TC c = t.copyToken();
            // A sheet is replaced only when the copy context maps it to a sheet; otherwise the
            // reference keeps the source sheet.
            if (ei != null && c instanceof VC && ((VC)c).m_sheet != null) {
                Object dst = ei.getDstCopy(((VC)c).m_sheet);
                ((VC)c).m_sheet = dst instanceof YH ? (YH)dst : ((VC)c).m_sheet;
            }
            if (ei != null && c.m_data instanceof TD) {
                Object dst = ei.getDstCopy(c.m_data);
                c.m_data = dst instanceof TD ? dst : c.m_data;
            }
            if (last == null) {
                m_firstToken = c;
            } else {
                last.m_next = c;
            }
            last = c;
        }
    }

    /**
     * Formulas are equal when they have the same tokens (compared through their text, written
     * for a cell in the middle of the sheet so that relative references keep their offsets).
     */
    public boolean equals(Object o)
    {
        // Equality and hashCode both use the text, so they stay consistent.
        return o instanceof EI && toString().equals(o.toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }

    public String toString()
    {
        // Row 524288 and column 8192 are half of the 1048576 rows and 16384 columns EV accepts, so
        // offsets either way stay in range.
        return FP.unparse(m_firstToken, null, null, 524288, 8192, '.');
    }

    public boolean getRange(HK range)
    {
        // Only a formula made of one reference that is not deleted has a range.
        if (!(m_firstToken instanceof VC) || m_firstToken.m_next != null || ((VC)m_firstToken).isDeleted()) {
            return false;
        }
        VC v = (VC)m_firstToken;
        // Corners are ordered, e.g. rows 5 to 2 give rows 2 to 5.
        range.set(Math.min(v.m_row1, v.m_row2), Math.min(v.m_col1, v.m_col2), Math.max(v.m_row1, v.m_row2),
            Math.max(v.m_col1, v.m_col2));
        return true;
    }

    public YH get3dSheet()
    {
        for (TC t = m_firstToken; t != null; t = t.m_next) {
            if (t instanceof VC) {
                return ((VC)t).m_sheet;
            }
        }
        return null;
    }

    public boolean isHyperlink()
    {
        TC t = m_firstToken;
        // Only the last token counts, so the formula must end in the HYPERLINK call.
        while (t != null && t.m_next != null) {
            t = t.m_next;
        }
        return t != null && t.kind() == 0x22 && t.m_num == FP.HYPERLINK;
    }

    public void setUsed()
    {
        for (TC t = m_firstToken; t != null; t = t.m_next) {
            if (t.m_data instanceof TD) {
                ((TD)t.m_data).setUsedIndexFlag();
            }
        }
    }
}
