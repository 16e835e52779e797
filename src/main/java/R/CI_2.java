package R;

/**
 * Record writer of the binary workbook: adds text fields, rows, columns and formulas to KI.
 * Formulas are encoded by Z.BF with the engine's tables (prepareFormula); writeFormula then puts
 * them into the record.
 */
public class CI_2 extends KI {
    final RI book;
    /** Sheets and names by their number in the file; the external sheet table lists the book's sheets. */
    final OZ.Tables tables;
    /** Token array and array constants of the last prepared formula. */
    private byte[][] prepared = new byte[2][0];

    CI_2(RI book) {
        this.book = book;
        tables = book.getCalcEngine().getWriter(book, (short) 0, false);
        // Every sheet of the book comes first, so entry i is sheet i. Encoding appends any other
        // sheets after them.
        for (int i = 0; i < book.getSheetCount(); i++) {
            tables.m_externSheets.add(book.getSheet(i));
        }
    }

    /**
     * A string with a 16-bit character count, stored with one byte a character when it can be.
     */
    public void writeString(String value) {
        // The count is in UTF-16 chars; a length over 65535 keeps only its low 16 bits.
        putShort((short) value.length());
        putChars(this, value);
    }

    static boolean isWide(String value) {
        for (int i = 0; i < value.length(); i++) {
            // A single char above 0xff makes the whole string two bytes per char.
            if (value.charAt(i) > 0xff) {
                return true;
            }
        }
        return false;
    }

    /** The option flags and the characters of a string. */
    static void putChars(KI writer, String value) {
        boolean wide = isWide(value);
        writer.putByte((byte) (wide ? 1 : 0));
        for (int i = 0; i < value.length(); i++) {
            if (wide) {
                writer.putShort((short) value.charAt(i));
            } else {
                // Only the low byte is written, which holds the whole char because none exceeds
                // 0xff.
                writer.putByte((byte) value.charAt(i));
            }
        }
    }

    /**
     * A string of the shared string table. The record goes on in a CONTINUE record where it is
     * full; characters continued there are preceded by a new flag byte.
     */
    void putTableString(String value) {
        boolean wide = isWide(value);
        // 8224 is the body limit for every split here; 4 bytes fit the count, the flag and one
        // 1-byte char.
        if (length + 4 > 8224) {
            write();
            start(0x3C);
        }
        putShort((short) value.length());
        putByte((byte) (wide ? 1 : 0));
        for (int i = 0; i < value.length(); i++) {
            if (length + (wide ? 2 : 1) > 8224) {
                write();
                start(0x3C);
                // The flag repeats so that the continued chars keep their width.
                putByte((byte) (wide ? 1 : 0));
            }
            if (wide) {
                putShort((short) value.charAt(i));
            } else {
                putByte((byte) value.charAt(i));
            }
        }
    }

    public void writeRow(int row) {
        putShort((short) row);
    }

    public void writeCol(int col) {
        putShort((short) col);
    }

    /**
     * Encodes the formula for the cell (row, col) and returns the length of its token array;
     * 0 for no formula. What the file format cannot hold (a sheet of another book too) fails.
     */
    public int prepareFormula(PZ formula, int row, int col, int flags) throws Exception {
        // Reset first, so a failing encode leaves nothing stale for writeFormula. Part 0 holds the
        // tokens and part 1 the array constants.
        prepared = new byte[2][0];
        if (formula != null) {
            int sheets = book.getSheetCount();
            byte[][] f = null;
            try {
                // Encoding may add sheets of other books to the external sheet table.
                f = Z.BF.encode((Z.EI) formula, row, col, false, tables);
            } finally {
                // a sheet of another book has no entry in the external sheet table
                if (tables.m_externSheets.size() > sheets) {
                    // This runs even when encode throws, so the next formula sees the table
                    // trimmed back.
                    tables.m_externSheets.subList(sheets, tables.m_externSheets.size()).clear();
                    f = null;
                }
            }
            if (f == null) {
                // Throws; writeNames then writes the name without a formula and writeCell writes
                // the value.
                X_2.throwNotSupported();
            }
            prepared = f;
        }
        // 0 for a null formula, because prepared is then the empty reset value.
        return prepared[0].length;
    }

    /** Puts the token array and the array constants of the last prepared formula. */
    public void writeFormula() {
        for (byte[] part : prepared) {
            for (byte b : part) {
                putByte(b);
            }
        }
    }
}
