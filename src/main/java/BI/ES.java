package BI;

/**
 * A rectangular array of cell values, row by row, as R.YH.copyToArray fills it.
 */
public class ES
{
    private AS[][] m_rows = new AS[0][];

    /**
     * Makes the array rows by cols. Values already held inside the new bounds are kept; every
     * other entry is a new empty value.
     */
    public void setSize(int rows, int cols)
    {
        AS[][] rowsNew = new AS[rows][];
        for (int r = 0; r < rows; r++) {
            AS[] old = (r < m_rows.length) ? m_rows[r] : null;
            AS[] row = new AS[cols];
            for (int c = 0; c < cols; c++) {
                // Shrinking drops values outside the new bounds. Growing fills the new entries
                // with fresh AS values, so no entry is ever null.
                row[c] = (old != null && c < old.length) ? old[c] : new AS();
            }
            rowsNew[r] = row;
        }
        m_rows = rowsNew;
    }

    public AS[] getRow(int row)
    {
        return m_rows[row];
    }
}
