package R;

import BI.EI;

/**
 * A parsed formula (the engine's class is Z.EI). An array formula also knows the cell range it
 * fills; the formula is evaluated for the top left cell of that range.
 */
public abstract class PZ extends BI.AD
{
    /**
     * m_arrayRow1 below 0 means not an array formula. The other three fields matter only when it
     * is 0 or more.
     */
    protected int m_arrayRow1 = -1, m_arrayCol1, m_arrayRow2, m_arrayCol2;

    public boolean isArrayFormula()
    {
        return m_arrayRow1 >= 0;
    }

    public int getArrayRow1()
    {
        return m_arrayRow1;
    }

    public int getArrayCol1()
    {
        return m_arrayCol1;
    }

    public int getArrayRow2()
    {
        return m_arrayRow2;
    }

    public int getArrayCol2()
    {
        return m_arrayCol2;
    }

    /**
     * Makes this an array formula over the range. The engine evaluates it for the top left cell
     * and gives each cell of the range its element of the result.
     */
    public void setArrayRange(OZ engine, int row1, int col1, int row2, int col2)
    {
        // A negative row1 makes the formula a plain one again.
        m_arrayRow1 = row1;
        m_arrayCol1 = col1;
        m_arrayRow2 = row2;
        m_arrayCol2 = col2;
    }

    /**
     * The copy of this formula in the copy context (as II_2.clone, typed as a formula).
     */
    public PZ clone(EI ei)
    {
        // Without a context a temporary one is taken and released after the copy.
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            PZ dst = clone(tmp);
            tmp.release();
            return dst;
        }
        // A formula already copied in this context gives its existing copy, so a formula shared by
        // several places stays shared in the copy.
        if (ei.getDstCopy(this) != null) {
            return (PZ)ei.getDstCopy(this);
        }
        PZ dst = (PZ)newInstance(ei);
        // The copy is registered before copying, so references back to this formula met during
        // copy find dst.
        ei.setDstCopy(this, dst);
        dst.copy(this, ei);
        return dst;
    }

    /**
     * Sets the range when the formula is a single reference to one area; false otherwise.
     */
    public abstract boolean getRange(HK range);

    /**
     * The sheet named by the formula's first reference, null when it names none.
     */
    public abstract YH get3dSheet();

    /**
     * Whether the formula is a HYPERLINK function call.
     */
    public abstract boolean isHyperlink();

    /**
     * Marks the defined names the formula refers to as used.
     */
    public abstract void setUsed();
}
