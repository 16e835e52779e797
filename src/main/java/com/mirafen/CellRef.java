package com.mirafen;

/**
 * A cell of a view: its row and column and the pane of the view it lies in.
 */
public class CellRef
{
    /**
     * All final and set once, so a CellRef never changes.
     */
    private final int pane, row, col;

    public CellRef(int pane, int row, int col)
    {
        this.pane = pane;
        this.row = row;
        this.col = col;
    }

    public int getPane()
    {
        return pane;
    }

    public int getRow()
    {
        return row;
    }

    public int getCol()
    {
        return col;
    }
}
