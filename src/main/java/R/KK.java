package R;

/**
 * Read-only cell rectangle: rows row1..row2 and columns col1..col2, both ends included.
 */
public abstract class KK extends BI.AD
{
    public KK()
    {
    }

    protected KK(KK src, BI.EI ei)
    {
        super(src, ei);
    }

    public abstract int getRow1();

    public abstract int getCol1();

    public abstract int getRow2();

    public abstract int getCol2();

    public int getNrRows()
    {
        // Both ends count, so rows 3..3 give 1.
        return getRow2() - getRow1() + 1;
    }

    public int getNrCols()
    {
        return getCol2() - getCol1() + 1;
    }

    public boolean isSingleCell()
    {
        return isSingleRow() && isSingleCol();
    }

    public boolean isSingleRow()
    {
        return getRow1() == getRow2();
    }

    public boolean isSingleCol()
    {
        return getCol1() == getCol2();
    }

    /**
     * Whole rows span every column of the sheet.
     */
    public boolean isWholeRows()
    {
        // 16383 and 1048575 are the last zero-based column and row indexes of the sheet; a
        // rectangle reaching past them still counts as whole.
        return getCol1() <= 0 && getCol2() >= 16383;
    }

    /**
     * Whole columns span every row of the sheet.
     */
    public boolean isWholeCols()
    {
        return getRow1() <= 0 && getRow2() >= 1048575;
    }

    public boolean isWholeSheet()
    {
        return isWholeRows() && isWholeCols();
    }

    public boolean isWithinRows(int row1, int row2)
    {
        return getRow1() >= row1 && getRow2() <= row2;
    }

    public boolean isWithinCols(int col1, int col2)
    {
        return getCol1() >= col1 && getCol2() <= col2;
    }

    public boolean contains(int row, int col)
    {
        return row >= getRow1() && row <= getRow2() && col >= getCol1() && col <= getCol2();
    }

    public boolean contains(MK cell)
    {
        return contains(cell.getRow(), cell.getCol());
    }

    public boolean contains(KK r)
    {
        return r.getRow1() >= getRow1() && r.getRow2() <= getRow2()
            && r.getCol1() >= getCol1() && r.getCol2() <= getCol2();
    }

    public boolean intersects(int row1, int col1, int row2, int col2)
    {
        return row1 <= getRow2() && getRow1() <= row2 && col1 <= getCol2() && getCol1() <= col2;
    }

    public boolean intersects(KK r)
    {
        return intersects(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
    }

    /**
     * True when this rectangle lies inside the given one.
     */
    public boolean isContainedBy(int row1, int col1, int row2, int col2)
    {
        return getRow1() >= row1 && getRow2() <= row2 && getCol1() >= col1 && getCol2() <= col2;
    }

    /**
     * Empty or inverted rectangles, and those starting before the sheet, are invalid.
     */
    public boolean isInvalid()
    {
        // No upper limit is checked; only negative starts and inverted ends make a rectangle
        // invalid.
        return getRow1() < 0 || getCol1() < 0 || getRow1() > getRow2() || getCol1() > getCol2();
    }

    /**
     * The parts of this rectangle outside r: bands above and below it at full width, then the
     * parts left and right of it in r's rows.
     */
    public HK[] subtract(KK r)
    {
        // With no overlap the whole rectangle comes back as a single part; when r covers it fully
        // the result is an empty array.
        if (!intersects(r))
            return new HK[] { new HK(this) };
        HK[] parts = new HK[4];
        int n = 0;
        int row1 = getRow1(), col1 = getCol1(), row2 = getRow2(), col2 = getCol2();
        // The overlap's rows are clipped to this rectangle, so the side parts never leave it.
        int top = Math.max(row1, r.getRow1());
        int bottom = Math.min(row2, r.getRow2());
        if (row1 < top)
            parts[n++] = new HK(row1, col1, top - 1, col2);
        if (bottom < row2)
            parts[n++] = new HK(bottom + 1, col1, row2, col2);
        // The parts never overlap. Rows 0..9, cols 0..9 minus rows 3..5, cols 2..4 give rows 0..2
        // and 6..9 at full width, then cols 0..1 and 5..9 in rows 3..5.
        if (col1 < r.getCol1())
            parts[n++] = new HK(top, col1, bottom, r.getCol1() - 1);
        if (r.getCol2() < col2)
            parts[n++] = new HK(top, r.getCol2() + 1, bottom, col2);
        HK[] result = new HK[n];
        System.arraycopy(parts, 0, result, 0, n);
        return result;
    }
}
