package Z;

import java.util.ArrayList;

import BI.AS;

import R.GG;
import R.PZ;
import R.RI;
import R.YH;

/**
 * Recalculation of the formula cells of a group of related books. Each pass computes every
 * formula cell once; a cell whose formula refers to another formula cell has that cell computed
 * first, so the cells come out in dependency order. A cell met again while it is being computed
 * is circular: with iteration enabled it reads its previous value and the passes repeat until
 * no value changes by more than the book's maximum change or the maximum count is reached;
 * without iteration the cells of the cycle are flagged circular and give 0.
 */
public final class RC
{
    /**
     * Passes count from 1 because the counter is incremented before each pass. A cell whose m_pass
     * equals it is done for this pass, and a cell reset to 0 never is.
     */
    int m_pass;
    boolean m_inRecalc, m_circular, m_changed;
    double m_maxChange;
    /** Formula cells being computed, outermost first; cycles reach back to m_cycleFrom. */
    final ArrayList<FC> m_stack = new ArrayList<>();
    /**
     * Stack index that the innermost closed cycle reaches back to. MAX_VALUE means none.
     */
    int m_cycleFrom = Integer.MAX_VALUE;

    /** Evaluates a formula for a cell (sheet null: a formula of the book) into an operand. */
    public Object evaluate(PZ f, RI book, YH sheet, int row, int col, boolean array, boolean link, int[] at)
    {
        // An array formula is evaluated from its top-left cell. value() then picks the element by
        // offset from at.
        if (f.isArrayFormula()) {
            row = f.getArrayRow1();
            col = f.getArrayCol1();
            array = true;
        }
        at[0] = row;
        at[1] = col;
        return new EV(this, book, sheet, row, col, array, link, 0).run(((EI)f).m_firstToken);
    }

    /** The value of an operand for the cell row, col (element of an array result). */
    public AS value(Object o, RI book, YH sheet, int row, int col, int[] at, boolean array)
    {
        return new EV(this, book, sheet, at[0], at[1], array, false, 0).result(o, row - at[0], col - at[1]);
    }

    public void recalc(RI book)
    {
        book.notifyStartRecalc();
        m_changed = false;
        // Without iteration there is exactly one pass. With it there is at least one, even for a
        // zero count.
        int max = book.m_bIteration ? Math.max(1, book.m_nMaxIterations) : 1;
        boolean outer = m_inRecalc;
        m_inRecalc = true;
        try {
            for (int it = 0; it < max; it++) {
                m_pass++;
                m_circular = false;
                m_maxChange = 0;
                for (RI b : book.m_relatedBooks.m_books) {
                    for (int s = 0; s < b.getSheetCount(); s++) {
                        YH sh = b.getSheet(s);
                        for (int r = 0; r < sh.m_rows.getSize(); r++) {
                            GG g = sh.m_rows.get(r);
                            for (int c = 0; g != null && c < g.getSize(); c++) {
                                if (g.m_cells[c] instanceof FC) {
                                    need((FC)g.m_cells[c], sh, r, c);
                                }
                            }
                        }
                    }
                }
                // A pass without a cycle, or whose largest change is small enough, ends the
                // iteration.
                if (!m_circular || m_maxChange <= book.getIterationMaxChange()) {
                    break;
                }
            }
        } finally {
            m_inRecalc = outer;
        }
        book.m_relatedBooks.m_bNeedsRecalc = false;
        book.notifyEndRecalc(m_changed, false);
    }

    /** Computes a formula cell in the running pass unless that is done already. */
    void need(FC cell, YH sh, int r, int c)
    {
        if (!m_inRecalc || cell.m_pass == m_pass || cell.m_formula == null) {
            return;
        }
        if (cell.isBusy()) {
            // The cell is already on the stack. The cycle reaches back to its index, and the cell
            // keeps its stored value.
            m_cycleFrom = Math.min(m_cycleFrom, m_stack.indexOf(cell));
            m_circular = true;
            return;
        }
        cell.resetBusyAndCircular();
        cell.setBusy();
        // a cycle counts for the cell only when it closes while the cell is computed
        int outer = m_cycleFrom, depth = m_stack.size();
        // Depth is this cell's stack index. m_cycleFrom <= depth later means a cycle reached this
        // cell or one further out.
        m_cycleFrom = Integer.MAX_VALUE;
        m_stack.add(cell);
        try {
            cell.setRC(r, c);
            int[] at = new int[2];
            RI book = sh.getBook();
            Object o = evaluate(cell.m_formula, book, sh, r, c, false, false, at);
            AS v = value(o, book, sh, r, c, at, cell.m_formula.isArrayFormula());
            // With stack [X, Y] and Y reading X, m_cycleFrom is 0, so both Y (depth 1) and X
            // (depth 0) are flagged circular.
            if (m_cycleFrom <= depth) {
                // the cell is part of a cycle that closed while it was computed
                cell.setCircular();
                if (!book.m_bIteration) {
                    v = new AS();
                    v.setValue(0.0);
                }
            }
            boolean same = v.m_eType == cell.m_eType && v.compare(cell) == 0
                && (!v.isText() || v.m_text.toString().equals(cell.m_text.toString()));
            if (!same) {
                // A change of type or of non-numeric value sets the maximum change, so iteration
                // cannot stop on it.
                m_maxChange = v.isNumber() && cell.isNumber()
                    ? Math.max(m_maxChange, Math.abs(v.m_nNumber - cell.m_nNumber)) : Double.MAX_VALUE;
                m_changed = true;
                cell.copyValue(v);
            }
        } finally {
            // Only cycles reaching above this cell pass outward. In the X, Y example 0 < 1 passes
            // from Y, but 0 < 0 ends the cycle at X.
            m_cycleFrom = Math.min(outer, m_cycleFrom < depth ? m_cycleFrom : Integer.MAX_VALUE);
            m_stack.remove(depth);
            // The cell is marked done even when evaluation throws, so the pass does not try it
            // again.
            cell.m_pass = m_pass;
            cell.resetBusy();
        }
    }
}
