package R;

/**
 * Iterator over the existing cells of a range of a sheet, row by row. After getFirst or
 * getNext has returned true, m_cell is the cell at m_nRow, m_nCol and m_row its row.
 */
public class UI
{
    public YH m_sheet;
    public GG m_row;
    public CC m_cell;
    public int m_nRow;
    public int m_nCol;
    /** Last column to visit in the current row (the range's, cut to the row's size). */
    public int m_nCol2;

    private int row1, col1, row2, col2;

    /**
     * This iterator covers the whole sheet but has no sheet yet; m_sheet must be set, or copy
     * used, before getFirst.
     */
    public UI()
    {
        this(null, 0, 0, 1048575, 16383);
    }

    public UI(YH sheet)
    {
        this(sheet, 0, 0, 1048575, 16383);
    }

    public UI(YH sheet, HK range)
    {
        this(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
    }

    public UI(YH sheet, int row1, int col1, int row2, int col2)
    {
        m_sheet = sheet;
        this.row1 = row1;
        this.col1 = col1;
        this.row2 = row2;
        this.col2 = col2;
    }

    /**
     * The copy takes over the position too, so it continues where other stands. Both refer to the
     * same row and cell objects.
     */
    public void copy(UI other)
    {
        m_sheet = other.m_sheet;
        m_row = other.m_row;
        m_cell = other.m_cell;
        m_nRow = other.m_nRow;
        m_nCol = other.m_nCol;
        m_nCol2 = other.m_nCol2;
        row1 = other.row1;
        col1 = other.col1;
        row2 = other.row2;
        col2 = other.col2;
    }

    public boolean getFirst()
    {
        // This starts one before row1 because getNextRow increments before it reads.
        m_nRow = row1 - 1;
        return getNextRow();
    }

    public boolean getNext()
    {
        // The rest of the current row comes first. Empty slots are skipped, and only then does the
        // walk move to the next row.
        while (m_nCol < m_nCol2)
        {
            if ((m_cell = m_row.m_cells[++m_nCol]) != null)
                return true;
        }
        return getNextRow();
    }

    /**
     * Moves to the first cell of the next row that has one in the range.
     */
    public boolean getNextRow()
    {
        // Rows past the row list hold no cells, so the walk stops at the list's last row. A range
        // that starts beyond it yields nothing.
        int last = Math.min(row2, m_sheet.m_rows.getSize() - 1);
        while (++m_nRow <= last)
        {
            m_row = m_sheet.m_rows.get(m_nRow);
            if (m_row == null)
                continue;
            // The start is one before col1 because the loop increments before reading.
            m_nCol = col1 - 1;
            // A row shorter than col2 is cut to its own size. A row with no cell in the range is
            // passed over.
            m_nCol2 = Math.min(col2, m_row.getSize() - 1);
            while (m_nCol < m_nCol2)
            {
                if ((m_cell = m_row.m_cells[++m_nCol]) != null)
                    return true;
            }
        }
        return false;
    }
}
