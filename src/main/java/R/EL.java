package R;

import BI.E_2;
import BI.EI;
import BI.II_2;
import BI.YF;

import com.mirafen.CellException;

/**
 * A validation rule of a cell format: a formula written relative to the cell, and the text shown
 * when a value breaks it. Rules are shared records of the book's pool (RI.m_validationRules);
 * rule 0 is the empty default.
 */
public class EL extends YF
{
    /** The rule, or null for none. */
    public PZ       m_formula;
    /** The text shown when the rule is broken. */
    public String   I;

    public EL()
    {
    }

    protected void sharedCopy( II_2 src, EI ei )
    {
        // The parsed formula is shared, as in AL.
        EL rule = (EL)src;
        // The same formula object then belongs to both rules.
        m_formula = rule.m_formula;
        I = rule.I;
    }

    /**
     * 0 when the other rule has an equal formula and text, otherwise 1.
     */
    public int compare( II_2 other )
    {
        // Any difference gives 1, so this tells equal from unequal and gives no order.
        if( other == this )
            return 0;
        if( !( other instanceof EL ) )
            return 1;
        EL rule = (EL)other;
        return same( m_formula, rule.m_formula ) && same( I, rule.I ) ? 0 : 1;
    }

    private static boolean same( Object a, Object b )
    {
        // Null equals only null.
        return a == null ? b == null : a.equals( b );
    }

    /**
     * The text of a rule formula as seen from the cell (row, col).
     */
    public static String I( RI book, PZ formula, int row, int col, E_2 locale )
    {
        // Relative references show as seen from (row, col), so the same rule reads differently in
        // each cell.
        return book.getCalcEngine().unparse( formula, book, null, row, col, locale ).toString();
    }

    /**
     * The text of this rule as seen from the cell (row, col), for the message of a value that
     * breaks it.
     */
    public String I( RI book, int row, int col, E_2 locale )
    {
        return I( book, m_formula, row, col, locale );
    }

    /**
     * Parses a rule written for the cell (row, col); null gives null. Flags 12288 make a
     * condition formula with references relative to that cell, as OB parses its conditions.
     */
    public static PZ I( RI book, String rule, int row, int col, E_2 locale ) throws CellException
    {
        // The rule is parsed with no sheet, and a null rule gives null.
        return rule == null ? null : book.getCalcEngine().parse( rule, book, null, row, col, 12288, null, locale );
    }
}
