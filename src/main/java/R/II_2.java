package R;

import java.util.ArrayList;

/**
 * Record reader of the binary workbook: adds text fields and formulas to HI. Formulas are stored
 * as token arrays; they are turned into the text of the neutral notation, which the formula
 * engine parses.
 */
public class II_2 extends HI {
    /** Defined names by their 1-based index in the file. */
    String[] names = new String[0];
    /** Sheet of each EXTERNSHEET entry, -1 for one outside the book. */
    int[] xti = new int[0];

    static final String[] ERRORS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
    static final int[] ERROR_CODES = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };
    private static final String[] OPERATORS = { "+", "-", "*", "/", "^", "&", "<", "<=", "=", ">=", ">", "<>", " ", ",", ":" };

    II_2(RI book, byte[] data) {
        super(book, data);
    }

    /**
     * A string with a 16-bit character count.
     */
    public String readString() {
        return readChars(getShort() & 0xffff);
    }

    /**
     * The characters of a string after its count: the option flags, the counts of formatting runs
     * and extended data, which are skipped, and the characters, one or two bytes each. Where a
     * CONTINUE record begins inside the characters, a new flag byte tells their width.
     */
    String readChars(int count) {
        int flags = getByte();
        int runs = (flags & 8) != 0 ? getShort() & 0xffff : 0;
        int extra = (flags & 4) != 0 ? getInt() : 0;
        boolean wide = (flags & 1) != 0;
        StringBuilder text = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < breakCount; j++) {
                if (breaks[j] == B) {
                    wide = (getByte() & 1) != 0;
                }
            }
            text.append(wide ? (char) (getShort() & 0xffff) : (char) (getByte() & 0xff));
        }
        B += runs * 4 + extra;
        return text.toString();
    }

    /**
     * Decodes the formula of length bytes at offset of the current record and parses its text
     * for the cell (row, col) of the sheet. Null for an empty formula.
     */
    public PZ I(YH sheet, int row, int col, int offset, int length, int size, int flags) throws Exception {
        if (length == 0) {
            return null;
        }
        RI book = getBook();
        return book.getCalcEngine().parse(formula(offset, length, row, col), book, sheet, row, col, -12288, null,
                book.getGroup().getBasicLocaleInfo(536870912));
    }

    static String number(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }

    static String error(int code) {
        for (int i = 0; i < ERROR_CODES.length; i++) {
            if (ERROR_CODES[i] == code) {
                return ERRORS[i];
            }
        }
        return "#N/A";
    }

    static String colName(int col) {
        String name = "";
        for (col++; col > 0; col = (col - 1) / 26) {
            name = (char) ('A' + (col - 1) % 26) + name;
        }
        return name;
    }

    /**
     * A cell reference. The column field carries the relative flags (0x8000 row, 0x4000 column);
     * in a shared formula (offsets) relative parts are offsets from the cell (row, col).
     */
    private static String ref(int r, int c, boolean offsets, int row, int col) {
        boolean rowRel = (c & 0x8000) != 0;
        boolean colRel = (c & 0x4000) != 0;
        c &= 0xff;
        if (offsets) {
            r = rowRel ? (row + (short) r) & 0xffff : r;
            c = colRel ? (col + (byte) c) & 0xff : c;
        }
        return (colRel ? "" : "$") + colName(c) + (rowRel ? "" : "$") + (r + 1);
    }

    static String sheetPrefix(String name) {
        boolean plain = !Character.isDigit(name.charAt(0));
        for (int i = 0; i < name.length(); i++) {
            plain &= Character.isLetterOrDigit(name.charAt(i)) || name.charAt(i) == '_';
        }
        return plain ? name + "!" : "'" + name.replace("'", "''") + "'!";
    }

    private String sheet(int index) throws Exception {
        if (index >= xti.length || xti[index] < 0 || xti[index] >= getBook().getSheetCount()) {
            throwNotSupported();
        }
        return sheetPrefix(getBook().getSheet(xti[index]).getName());
    }

    /**
     * The text of the token array of length bytes at offset, for the cell (row, col). Token kinds
     * that have no text form here (arrays, external names) make it fail with CellException 45.
     */
    String formula(int offset, int length, int row, int col) throws Exception {
        ArrayList<String> stack = new ArrayList<String>();
        int saved = B;
        B = offset;
        while (B < offset + length) {
            int token = getByte() & 0xff;
            int kind = token >= 0x20 ? (token & 0x1f) | 0x20 : token;
            int top = stack.size() - 1;
            if (kind >= 0x03 && kind <= 0x11) {
                String right = stack.remove(top);
                stack.set(top - 1, stack.get(top - 1) + OPERATORS[kind - 3] + right);
            } else if (kind >= 0x12 && kind <= 0x15) {
                String operand = stack.get(top);
                stack.set(top, kind == 0x12 ? "+" + operand : kind == 0x13 ? "-" + operand
                        : kind == 0x14 ? operand + "%" : "(" + operand + ")");
            } else if (kind == 0x16) {
                stack.add("");
            } else if (kind == 0x17) {
                stack.add("\"" + readChars(getByte() & 0xff).replace("\"", "\"\"") + "\"");
            } else if (kind == 0x19) {
                int options = getByte();
                int data = getShort() & 0xffff;
                if ((options & 0x04) != 0) {
                    B += (data + 1) * 2;
                } else if ((options & 0x10) != 0) {
                    stack.set(top, "SUM(" + stack.get(top) + ")");
                }
            } else if (kind == 0x1C) {
                stack.add(error(getByte() & 0xff));
            } else if (kind == 0x1D) {
                stack.add(getByte() != 0 ? "TRUE" : "FALSE");
            } else if (kind == 0x1E) {
                stack.add(Integer.toString(getShort() & 0xffff));
            } else if (kind == 0x1F) {
                stack.add(number(getDouble()));
            } else if (kind == 0x21 || kind == 0x22) {
                int count = kind == 0x22 ? getByte() & 0x7f : -1;
                int index = getShort() & 0x7fff;
                String name = index < CI_2.NAMES.length ? CI_2.NAMES[index] : null;
                if (count < 0) {
                    count = index < CI_2.NAMES.length ? CI_2.ARGS[index] : -1;
                }
                if (index == 255 && count > 0) {
                    // a macro or add-in function: its name is the first argument
                    name = stack.remove(stack.size() - count--);
                }
                if (name == null || count < 0) {
                    throwNotSupported();
                }
                StringBuilder call = new StringBuilder(name).append('(');
                for (int i = stack.size() - count; i < stack.size(); i++) {
                    call.append(i > stack.size() - count ? "," : "").append(stack.get(i));
                }
                for (int i = 0; i < count; i++) {
                    stack.remove(stack.size() - 1);
                }
                stack.add(call.append(')').toString());
            } else if (kind == 0x23) {
                int index = getShort() & 0xffff;
                B += 2;
                if (index < 1 || index > names.length) {
                    throwNotSupported();
                }
                stack.add(names[index - 1]);
            } else if (kind == 0x24 || kind == 0x2C) {
                int r = getShort() & 0xffff;
                stack.add(ref(r, getShort() & 0xffff, kind == 0x2C, row, col));
            } else if (kind == 0x25 || kind == 0x2D) {
                int r1 = getShort() & 0xffff;
                int r2 = getShort() & 0xffff;
                int c1 = getShort() & 0xffff;
                stack.add(ref(r1, c1, kind == 0x2D, row, col) + ":" + ref(r2, getShort() & 0xffff, kind == 0x2D, row, col));
            } else if (kind >= 0x26 && kind <= 0x28) {
                B += 6; // the tokens of the sub-expression follow
            } else if (kind == 0x29) {
                B += 2;
            } else if (kind == 0x2A || kind == 0x2B || kind == 0x3C || kind == 0x3D) {
                B += kind == 0x2A ? 4 : kind == 0x3C ? 6 : kind == 0x2B ? 8 : 10;
                stack.add("#REF!");
            } else if (kind == 0x3A) {
                String prefix = sheet(getShort() & 0xffff);
                int r = getShort() & 0xffff;
                stack.add(prefix + ref(r, getShort() & 0xffff, false, row, col));
            } else if (kind == 0x3B) {
                String prefix = sheet(getShort() & 0xffff);
                int r1 = getShort() & 0xffff;
                int r2 = getShort() & 0xffff;
                int c1 = getShort() & 0xffff;
                stack.add(prefix + ref(r1, c1, false, row, col) + ":" + ref(r2, getShort() & 0xffff, false, row, col));
            } else {
                throwNotSupported();
            }
        }
        B = saved;
        if (stack.size() != 1) {
            throwNotSupported();
        }
        return stack.get(0);
    }
}
