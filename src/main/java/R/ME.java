package R;

import BI.AD;

import com.mirafen.CellException;

/**
 * Linked range of a list or combo control: the range of its items (or the cell it writes its
 * selection to), given by a formula and read from the sheet.
 */
public class ME extends AD implements QZ
{
    /**
     * The control owns this range; the copy in newInstance is tied to the destination's copy of
     * the control.
     */
    private final ES control;
    private PZ formula;
    /** The range of the formula, null until recalc() finds it. */
    private HK range;

    public ME(ES control)
    {
        this.control = control;
    }

    @Override
    public BI.MB newInstance(BI.EI ei)
    {
        // Only the control is carried over here; the formula comes through copy(), which follows.
        return new ME((ES) YS.getDstCopy(control, ei));
    }

    @Override
    public void copy(BI.II_2 src, BI.EI ei)
    {
        ME from = (ME) src;
        formula = from.formula == null ? null : from.formula.clone(ei);
        // The copy finds its own range from its cloned formula on first use instead of keeping the
        // source's.
        range = null;
    }

    public PZ getFormula()
    {
        return formula;
    }

    public void setFormula(PZ formula)
    {
        this.formula = formula;
        range = null;
    }

    public boolean isFormula()
    {
        return formula != null;
    }

    public PZ swapFormula(PZ formula)
    {
        PZ old = this.formula;
        setFormula(formula);
        return old;
    }

    public boolean hasChangeCount()
    {
        return false;
    }

    public void setLastChangeCount(int count)
    {
    }

    /** The sheet of the range: the formula's 3-D sheet or the control's sheet. */
    public YH getSheet()
    {
        YH sheet = formula == null ? null : formula.get3dSheet();
        return sheet != null ? sheet : control.getSheet();
    }

    /** Finds the range of the formula again. */
    public void recalc()
    {
        HK r = new HK();
        // A formula that gives no range leaves range null, so range() tries recalc() again on
        // every later call.
        range = formula != null && formula.getRange(r) ? r : null;
    }

    /** The range is looked up again on next use. */
    public void invalidate()
    {
        range = null;
    }

    private HK range()
    {
        if (range == null)
            recalc();
        return range;
    }

    public int getRow1()
    {
        // range() must run first because it fills the field; reading range directly could see null
        // before recalc().
        return range() == null ? 0 : range.getRow1();
    }

    public int getCol1()
    {
        return range() == null ? 0 : range.getCol1();
    }

    /** The number of cells of the range, row by row. */
    public int getDataPointCountInRows()
    {
        HK r = range();
        // Rows 2..4 by columns 1..2 give 3 * 2 = 6 cells.
        return r == null ? 0 : (r.getRow2() - r.getRow1() + 1) * (r.getCol2() - r.getCol1() + 1);
    }

    /** The value of the index-th cell of the range, row by row, or null. */
    public BI.AS I(int index)
    {
        HK r = range();
        if (r == null || index < 0 || index >= getDataPointCountInRows())
            return null;
        int cols = r.getCol2() - r.getCol1() + 1;
        // With 2 columns, index 3 is at (row1 + 1, col1 + 1): the second cell of the second row.
        return getSheet().getCell(r.getRow1() + index / cols, r.getCol1() + index % cols);
    }

    /** Writes the number into the first cell of the range. */
    public void putDataPoint(int value) throws CellException
    {
        if (range() == null)
            throw new BI.OC();
        getSheet().setNumber(range.getRow1(), range.getCol1(), value);
    }

    /**
     * Enters the text into the cell at the offsets from the first cell of the range, as a typed
     * entry: checked against the cell's validation rule.
     */
    public void putCellValue(int row, int col, BI.T_2 text) throws CellException
    {
        if (range() == null)
            throw new BI.OC();
        // row and col are offsets from the first cell of the range, not sheet coordinates.
        getSheet().setEntry(range.getRow1() + row, range.getCol1() + col, text.toString());
    }
}
