/*
 * Holds a formula in a cell, together with the cell's row and column and the number of the
 * recalculation pass that computed its value. Formula and array-formula flags in m_nBits follow
 * the formula through setFormula. Plain copies start as a new cell on the destination sheet and
 * get a cloned formula in copyFields; undo copies share the formula object.
 */
package Z;

import BI.II_2;
import BI.MB;

import R.CC;
import R.JD;
import R.KS;
import R.PZ;
import R.YH;

/**
 * Cell that holds a formula. Its value is the result of the last evaluation; m_pass is the
 * number of the recalculation pass that computed it.
 */
public class FC extends CC
{
    private static final short ISFORMULA = 0x2000, ISMATRIX = 0x80;

    PZ m_formula;
    int m_row, m_col;
    int m_pass;

    public FC(YH sheet, KS fmt, int row, int col)
    {
        super(sheet, fmt);
        m_row = row;
        m_col = col;
        m_nBits |= ISFORMULA;
    }

    protected FC(FC c, BI.EI copyInfo)
    {
        super(c, copyInfo);
        m_row = c.m_row;
        m_col = c.m_col;
    }

    public MB newInstance(BI.EI copyInfo)
    {
        // Outside undo, the copy starts empty on the destination sheet at the same row and column.
        if (copyInfo != null && !copyInfo.isUndo()) {
            return new FC(((JD)copyInfo).getDstSheet(), null, m_row, m_col);
        }
        return new FC(this, copyInfo);
    }

    public void copy(II_2 c, BI.EI copyInfo)
    {
        super.copy(c, copyInfo);
        if (copyInfo != null && copyInfo.isUndo() && c instanceof FC) {
            // undo keeps the formula object itself
            setFormula(((FC)c).m_formula);
        }
    }

    protected void copyFields(CC c, JD copyInfo)
    {
        super.copyFields(c, copyInfo);
        if (c instanceof FC && ((FC)c).m_formula != null) {
            // The copy gets its own clone of the formula, while undo shares the original object.
            setFormula(((FC)c).m_formula.clone(copyInfo));
        }
    }

    public PZ getFormula()
    {
        return m_formula;
    }

    public void setFormula(PZ f)
    {
        m_formula = f;
        // A new formula drops the pass number that belonged to the old value.
        m_pass = 0;
        // A null formula clears both bits, an array formula sets both, and any other formula sets
        // ISFORMULA and clears ISMATRIX.
        m_nBits = (short)(f == null ? m_nBits & ~(ISFORMULA | ISMATRIX)
            : f.isArrayFormula() ? m_nBits | ISFORMULA | ISMATRIX : (m_nBits | ISFORMULA) & ~ISMATRIX);
    }

    public boolean isArrayFormula()
    {
        return m_formula != null && m_formula.isArrayFormula();
    }

    public int getRow()
    {
        return m_row;
    }

    public int getCol()
    {
        return m_col;
    }

    public void setRC(int row, int col)
    {
        m_row = row;
        m_col = col;
    }
}
