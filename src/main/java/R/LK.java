package R;

/**
 * Mutable cell position: I is the row, Z the column.
 */
public class LK extends MK
{
    int I;
    int Z;

    public LK()
    {
    }

    public LK(int row, int col)
    {
        I = row;
        Z = col;
    }

    public LK(MK src)
    {
        this(src.getRow(), src.getCol());
    }

    public int getRow()
    {
        return I;
    }

    public int getCol()
    {
        return Z;
    }

    public void set(int row, int col)
    {
        I = row;
        Z = col;
    }

    public void setRow(int row)
    {
        I = row;
    }

    public void setCol(int col)
    {
        Z = col;
    }

    /**
     * The add, inc and dec methods return the new index.
     */
    public int addRow(int n)
    {
        return I += n;
    }

    public int addCol(int n)
    {
        return Z += n;
    }

    public int incRow()
    {
        return ++I;
    }

    public int incCol()
    {
        return ++Z;
    }

    public int decRow()
    {
        return --I;
    }

    public int decCol()
    {
        return --Z;
    }

    public void copy(MK src)
    {
        set(src.getRow(), src.getCol());
    }

    public boolean equals(int row, int col)
    {
        return I == row && Z == col;
    }

    /**
     * Row-major order: negative, 0 or positive as this cell comes before, is or follows other.
     */
    public int compare(MK other)
    {
        // Rows decide first: (2, 9) comes before (3, 0) because 2 - 3 is negative.
        int d = I - other.getRow();
        return d != 0 ? d : Z - other.getCol();
    }

    /**
     * Moves the cell to the nearest cell of the area.
     */
    public void bringInside(KK area)
    {
        // Clamped to row1..row2 and col1..col2; with an inverted area the lower bound wins, so the
        // cell lands on row1 or col1.
        I = Math.max(area.getRow1(), Math.min(area.getRow2(), I));
        Z = Math.max(area.getCol1(), Math.min(area.getCol2(), Z));
    }

    /**
     * A separate LK, so moving the copy leaves this cell alone.
     */
    public LK cloneTCell()
    {
        return new LK(this);
    }
}
