package R;

/**
 * Record reader of the binary workbook: adds text fields and formulas to HI. Formulas are decoded
 * by Z.BF with the engine's tables.
 */
public class II_2 extends HI {
    /** Sheets (external sheet table) and names by their number in the file, filled by the reader. */
    final OZ.Tables tables;

    II_2(RI book, byte[] data) {
        super(book, data);
        tables = book.getCalcEngine().getReader(book, (short) 0, false);
    }

    /**
     * A string with a 16-bit character count.
     */
    public String readString() {
        // The mask reads the count as unsigned, from 0 to 65535.
        return readChars(getShort() & 0xffff);
    }

    /**
     * The characters of a string after its count: the option flags, the counts of formatting runs
     * and extended data, which are skipped, and the characters, one or two bytes each. Where a
     * CONTINUE record begins inside the characters, a new flag byte tells their width.
     */
    String readChars(int count) {
        int flags = getByte();
        // The fields are read in file order: flag bit 8 adds a run count, bit 4 adds the length of
        // the extended data, and bit 1 means two-byte characters.
        int runs = (flags & 8) != 0 ? getShort() & 0xffff : 0;
        int extra = (flags & 4) != 0 ? getInt() : 0;
        boolean wide = (flags & 1) != 0;
        StringBuilder text = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // The breaks are checked before each character at the current offset B, so a CONTINUE
            // record that starts between characters first gives a new width flag.
            for (int j = 0; j < breakCount; j++) {
                if (breaks[j] == B) {
                    wide = (getByte() & 1) != 0;
                }
            }
            text.append(wide ? (char) (getShort() & 0xffff) : (char) (getByte() & 0xff));
        }
        // Each formatting run takes 4 bytes; for example, 2 runs and 6 extra bytes move B on by 14
        // after the characters.
        B += runs * 4 + extra;
        return text.toString();
    }

    /**
     * Decodes the formula of length bytes at offset of the current record for the cell (row, col)
     * of the sheet; its names are bound as the sheet sees them. Null for an empty formula.
     */
    public PZ I(YH sheet, int row, int col, int offset, int length, int size, int flags) throws Exception {
        if (length == 0) {
            return null;
        }
        Z.EI f = Z.BF.decode(m_buf_seeJavaDoc, offset, length, row, col, false, tables);
        for (Z.TC t = f.m_firstToken; t != null; t = t.m_next) {
            if (t.kind() == 0x23) {
                // The decoder alone cannot resolve these names, so the book picks the definition
                // that best fits this sheet.
                t.m_data = getBook().findBestDefinedName(t.m_name, sheet);
            }
        }
        return f;
    }

    /**
     * The text (neutral notation) of the formula of length bytes at offset, for the cell (row, col)
     * of the sheet, for the book's setters that take text.
     */
    String formula(YH sheet, int offset, int length, int row, int col) throws Exception {
        RI book = getBook();
        return book.getCalcEngine().unparse(I(sheet, row, col, offset, length, length, 0), book, sheet, row, col,
                book.getGroup().getBasicLocaleInfo(536870912)).toString();
    }
}
