package R;

import BI.AC;
import BI.EI;
import BI.OC;
import BI.T_2;

import com.mirafen.CellException;

/**
 * Static helpers of the sheet API: argument checks, A1 reference text, and the copy helpers that
 * run a copy context over fields (those of BI.AC).
 */
public class YS
{
    /**
     * Last zero-based row and column on a sheet: 1048576 rows and 16384 columns.
     */
    private static final int LAST_ROW = 1048575;
    private static final int LAST_COL = 16383;

    private YS()
    {
    }

    public static void checkRow(int row) throws CellException
    {
        if (row < 0 || row > LAST_ROW)
            throw new BA(BA.eBadRC);
    }

    public static void checkCol(int col) throws CellException
    {
        if (col < 0 || col > LAST_COL)
            throw new BA(BA.eBadRC);
    }

    public static void checkRows(int row1, int row2) throws CellException
    {
        checkRow(row1);
        checkRow(row2);
    }

    public static void checkCols(int col1, int col2) throws CellException
    {
        checkCol(col1);
        checkCol(col2);
    }

    public static void checkRowAndCol(int row, int col) throws CellException
    {
        checkRow(row);
        checkCol(col);
    }

    /**
     * Each value must lie on the sheet; the order of the two corners is not checked.
     */
    public static void checkRowsAndCols(int row1, int col1, int row2, int col2) throws CellException
    {
        checkRowAndCol(row1, col1);
        checkRowAndCol(row2, col2);
    }

    /**
     * Shift horizontal (1), vertical (2), rows (3) or columns (4).
     */
    public static void checkShiftType(short shiftType) throws CellException
    {
        if (shiftType < 1 || shiftType > 4)
            throw new OC();
    }

    /**
     * Off (0), on (1) or automatic (2).
     */
    public static void checkOffOnAuto(short mode) throws CellException
    {
        if (mode < 0 || mode > 2)
            throw new OC();
    }

    /**
     * Outline levels go from 0 to 7, collapsed or not.
     */
    public static void checkOutlineLevel(int level, boolean collapsed) throws CellException
    {
        // Only the level is checked; collapsed takes no part.
        if (level < 0 || level > 7)
            throw new OC();
    }

    /**
     * Appends the column letters of the zero-based column: 0 is A, 26 is AA.
     */
    public static void formatColNr(int col, T_2 buf)
    {
        int at = buf.m_nLength;
        // Letters come out last first, each inserted at the same spot in front of the previous
        // one. Column 27 gives 28, then 'B' and 1, then 'A', so "AB".
        for (col++; col > 0; col = (col - 1) / 26)
            buf.insert((char)('A' + (col - 1) % 26), at);
    }

    /**
     * Appends the A1 reference of the cell, with '$' before the absolute parts.
     */
    public static void formatRCNr(int row, int col, boolean absoluteRow, boolean absoluteCol, T_2 buf)
    {
        if (absoluteCol)
            buf.append('$');
        formatColNr(col, buf);
        if (absoluteRow)
            buf.append('$');
        // Rows are zero-based here, so row 0 prints as "1".
        buf.append(row + 1);
    }

    /**
     * Appends the reference of the area, "A1:B2" or "A1" for one cell, after the quoted sheet
     * name and '!' when withSheet is set.
     */
    public static void formatArea(YH sheet, int row1, int col1, int row2, int col2, boolean absRow1,
            boolean absCol1, boolean absRow2, boolean absCol2, boolean withSheet, T_2 buf)
    {
        if (withSheet) {
            String name = sheet.getName();
            // A name is quoted when it starts with a digit or holds any character other than a
            // letter, a digit, '_' or '.'. Quotes inside it are doubled, so it's becomes 'it''s'.
            boolean quote = Character.isDigit(name.charAt(0));
            for (int i = 0; i < name.length() && !quote; i++) {
                char c = name.charAt(i);
                quote = !Character.isLetterOrDigit(c) && c != '_' && c != '.';
            }
            if (quote)
                buf.append('\'' + name.replace("'", "''") + '\'');
            else
                buf.append(name);
            buf.append('!');
        }
        formatRCNr(row1, col1, absRow1, absCol1, buf);
        // A one-cell area prints one reference, so the absolute flags of the second corner are
        // then ignored.
        if (row1 != row2 || col1 != col2) {
            buf.append(':');
            formatRCNr(row2, col2, absRow2, absCol2, buf);
        }
    }

    public static Object getDstCopy(Object obj, EI ei)
    {
        return AC.getDstCopy(obj, ei);
    }

    public static Object clone(Object obj, EI ei)
    {
        return AC.clone(obj, ei);
    }

    public static int[] clone(int[] array)
    {
        return AC.clone(array);
    }

    public static Object newInstance(Object obj, EI ei)
    {
        return AC.newInstance(obj, ei);
    }

    public static void copy(Object[] src, Object[] dst, EI ei)
    {
        AC.copy(src, dst, ei);
    }

    /**
     * A new array of the same type whose elements are not copied: each is the copy already made
     * in the context, or the element itself.
     */
    public static Object[] shallowClone(Object[] src, EI ei)
    {
        if (src == null)
            return null;
        // Array clone keeps the runtime element type, so a String[] stays a String[].
        Object[] dst = src.clone();
        for (int i = 0; i < dst.length; i++)
            dst[i] = AC.getDstCopy(dst[i], ei);
        return dst;
    }

    /**
     * Copy context for moving drawing objects of one sheet to another.
     */
    public static EI getCopyInfoForDrawing(YH srcSheet, YH dstSheet)
    {
        // JD takes the destination sheet first, the reverse of this method's parameters.
        return new JD(dstSheet, srcSheet);
    }
}
