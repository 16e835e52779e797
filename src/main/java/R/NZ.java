package R;

import com.mirafen.CellException;

/**
 * Source range of a pivot cache or list, given by a formula of the engine
 * (OZ.getConsolidationRange). A refresh evaluates the formula into the region that the cache
 * reads its records from.
 */
public class NZ implements WB
{
    private final YH m_sheet;
    private final PZ m_formula;
    private final JG m_region = new JG();

    NZ(YH sheet, PZ formula)
    {
        m_sheet = sheet;
        m_formula = formula;
    }

    public PZ getFormula(RI book)
    {
        return m_formula;
    }

    /** The source area as of the last refresh. */
    public JG getRegion()
    {
        return m_region;
    }

    public void refresh(V.UZ cache) throws CellException
    {
        // Evaluated from cell (0, 0) of the sheet; a formula that gives no region fails the
        // refresh with code 7.
        if (!m_sheet.m_book.getCalcEngine().evaluate(m_formula, m_sheet, 0, 0, false).getRegion(m_region)) {
            throw new CellException((short)7);
        }
    }

    public void finishRead()
    {
        // Unlike refresh, a formula that gives no region does not throw here.
        m_sheet.m_book.getCalcEngine().evaluate(m_formula, m_sheet, 0, 0, false).getRegion(m_region);
    }
}
