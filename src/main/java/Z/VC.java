package Z;

/**
 * Cell or area reference token. A relative row or column (flag bits 1 row1, 2 col1, 4 row2,
 * 8 col2) holds its offset from the cell the formula is evaluated for; an absolute one holds its
 * position. m_sheet is the sheet named in the formula, null for the sheet of the formula.
 */
public class VC extends TC
{
    public int m_flags;
    /**
     * The flags say which of these are offsets. An offset can be negative, for a cell above or
     * left of the formula's cell.
     */
    public int m_row1, m_col1, m_row2, m_col2;
    public R.YH m_sheet;

    public VC(int token)
    {
        super(token);
    }

    /** Whether the reference was written as one cell (A1) rather than an area (A1:B2). */
    public final boolean isCell()
    {
        int k = kind();
        // kind() has already taken off the class bits, so 0x44 and 0x64 count as 0x24 here.
        return k == 0x24 || k == 0x2A || k == 0x3A || k == 0x3C;
    }

    /** Whether the reference points to deleted cells (#REF!). */
    public final boolean isDeleted()
    {
        int k = kind();
        return k == 0x2A || k == 0x2B || k == 0x3C || k == 0x3D;
    }
}
