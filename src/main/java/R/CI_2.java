package R;

/**
 * Record writer of the binary workbook: adds text fields, rows, columns and formulas to KI.
 * A formula is unparsed by the formula engine into the neutral notation and that text is encoded
 * as a token array (prepareFormula), which writeFormula then puts into the record.
 */
public class CI_2 extends KI {
    /**
     * Built-in functions by their number in the file format: "NAME" takes a variable count of
     * arguments, "NAME/n" a fixed count; "#n" goes on at number n.
     */
    private static final String FUNCTIONS = "COUNT,IF,ISNA/1,ISERROR/1,SUM,AVERAGE,MIN,MAX,ROW,COLUMN,NA/0,NPV,STDEV,"
            + "DOLLAR,FIXED,SIN/1,COS/1,TAN/1,ATAN/1,PI/0,SQRT/1,EXP/1,LN/1,LOG10/1,ABS/1,INT/1,SIGN/1,ROUND/2,LOOKUP,"
            + "INDEX,REPT/2,MID/3,LEN/1,VALUE/1,TRUE/0,FALSE/0,AND,OR,NOT/1,MOD/2,DCOUNT/3,DSUM/3,DAVERAGE/3,DMIN/3,"
            + "DMAX/3,DSTDEV/3,VAR,DVAR/3,TEXT/2,LINEST,TREND,LOGEST,GROWTH,#56,PV,FV,NPER,PMT,RATE,MIRR/3,IRR,RAND/0,"
            + "MATCH,DATE/3,TIME/3,DAY/1,MONTH/1,YEAR/1,WEEKDAY,HOUR/1,MINUTE/1,SECOND/1,NOW/0,AREAS/1,ROWS/1,"
            + "COLUMNS/1,OFFSET,#82,SEARCH,TRANSPOSE/1,#86,TYPE/1,#97,ATAN2/2,ASIN/1,ACOS/1,CHOOSE,HLOOKUP,VLOOKUP,#105,"
            + "ISREF/1,#109,LOG,#111,CHAR/1,LOWER/1,UPPER/1,PROPER/1,LEFT,RIGHT,EXACT/2,TRIM/1,REPLACE/4,SUBSTITUTE,"
            + "CODE/1,#124,FIND,CELL,ISERR/1,ISTEXT/1,ISNUMBER/1,ISBLANK/1,T/1,N/1,#140,DATEVALUE/1,TIMEVALUE/1,SLN/3,"
            + "SYD/4,DDB,#148,INDIRECT,#162,CLEAN/1,MDETERM/1,MINVERSE/1,MMULT/2,#167,IPMT,PPMT,COUNTA,#183,PRODUCT,"
            + "FACT/1,#189,DPRODUCT/3,ISNONTEXT/1,#193,STDEVP,VARP,DSTDEVP/3,DVARP/3,TRUNC,ISLOGICAL/1,DCOUNTA/3,#212,"
            + "ROUNDUP/2,ROUNDDOWN/2,#216,RANK,#219,ADDRESS,DAYS360,TODAY/0,VDB,#227,MEDIAN,SUMPRODUCT,SINH/1,COSH/1,"
            + "TANH/1,ASINH/1,ACOSH/1,ATANH/1,DGET/3,#244,INFO/1,#247,DB,#252,FREQUENCY/2,#261,ERROR.TYPE/1,#269,"
            + "AVEDEV,#276,COMBIN/2,#279,EVEN/1,#285,FLOOR/2,#288,CEILING/2,#293,NORMDIST/4,NORMSDIST/1,NORMINV/3,"
            + "NORMSINV/1,STANDARDIZE/3,ODD/1,PERMUT/2,#307,CORREL/2,#311,INTERCEPT/2,#313,RSQ/2,#315,SLOPE/2,#318,"
            + "DEVSQ,GEOMEAN,HARMEAN,SUMSQ,KURT,SKEW,#325,LARGE/2,SMALL/2,QUARTILE/2,PERCENTILE/2,PERCENTRANK,MODE,"
            + "#336,CONCATENATE,POWER/2,#342,RADIANS/1,DEGREES/1,SUBTOTAL,SUMIF,COUNTIF/2,COUNTBLANK/1,#359,HYPERLINK,"
            + "#361,AVERAGEA,MAXA,MINA,STDEVPA,VARPA,STDEVA,VARA";
    static final String[] NAMES = new String[368];
    /** Fixed argument count of each function, -1 for a variable count. */
    static final int[] ARGS = new int[368];

    static {
        int index = 0;
        for (String item : FUNCTIONS.split(",")) {
            if (item.startsWith("#")) {
                index = Integer.parseInt(item.substring(1));
                continue;
            }
            int slash = item.indexOf('/');
            NAMES[index] = slash < 0 ? item : item.substring(0, slash);
            ARGS[index++] = slash < 0 ? -1 : Integer.parseInt(item.substring(slash + 1));
        }
    }

    final RI book;
    /** Names of the NAME records in the order written, for name tokens. */
    String[] names = new String[0];
    /** The token array of the last prepared formula. */
    private final KI tokens = new KI();
    private String text;
    private int at;
    private int depth;

    CI_2(RI book) {
        this.book = book;
    }

    /**
     * A string with a 16-bit character count, stored with one byte a character when it can be.
     */
    public void writeString(String value) {
        putShort((short) value.length());
        putChars(this, value);
    }

    static boolean isWide(String value) {
        for (int i = 0; i < value.length(); i++) {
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
     * 0 for no formula.
     */
    public int prepareFormula(PZ formula, int row, int col, int flags) throws Exception {
        tokens.length = 0;
        if (formula != null) {
            encode(book.getCalcEngine().unparse(formula, book, null, row, col,
                    book.getGroup().getBasicLocaleInfo(536870912)).toString());
        }
        return tokens.length;
    }

    /** Puts the token array of the last prepared formula. */
    public void writeFormula() {
        for (int i = 0; i < tokens.length; i++) {
            putByte(tokens.body[i]);
        }
    }

    /**
     * Encodes formula text of the neutral notation (a leading '=' is allowed) into the token
     * array. What the file format cannot hold (references past row 65536 or column 256, unknown
     * functions and names) fails with CellException 45.
     */
    int encode(String formula) throws Exception {
        tokens.length = 0;
        // an array formula may be shown as {=...}
        text = formula.startsWith("{=") && formula.endsWith("}") ? formula.substring(2, formula.length() - 1)
                : formula.startsWith("=") ? formula.substring(1) : formula;
        at = 0;
        depth = 0;
        compare();
        if (skip() != 0) {
            X_2.throwNotSupported();
        }
        return tokens.length;
    }

    /** Skips blanks and returns the next character, 0 at the end. */
    private char skip() {
        while (at < text.length() && text.charAt(at) == ' ') {
            at++;
        }
        return at < text.length() ? text.charAt(at) : 0;
    }

    private boolean accept(String s) {
        skip();
        if (text.startsWith(s, at)) {
            at += s.length();
            return true;
        }
        return false;
    }

    private void compare() throws Exception {
        concat();
        for (;;) {
            int op = accept("<=") ? 0x0A : accept(">=") ? 0x0C : accept("<>") ? 0x0E : accept("<") ? 0x09
                    : accept(">") ? 0x0D : accept("=") ? 0x0B : 0;
            if (op == 0) {
                return;
            }
            concat();
            tokens.putByte((byte) op);
        }
    }

    private void concat() throws Exception {
        sum();
        while (accept("&")) {
            sum();
            tokens.putByte((byte) 0x08);
        }
    }

    private void sum() throws Exception {
        product();
        for (;;) {
            int op = accept("+") ? 0x03 : accept("-") ? 0x04 : 0;
            if (op == 0) {
                return;
            }
            product();
            tokens.putByte((byte) op);
        }
    }

    private void product() throws Exception {
        power();
        for (;;) {
            int op = accept("*") ? 0x05 : accept("/") ? 0x06 : 0;
            if (op == 0) {
                return;
            }
            power();
            tokens.putByte((byte) op);
        }
    }

    private void power() throws Exception {
        unary();
        while (accept("^")) {
            unary();
            tokens.putByte((byte) 0x07);
        }
    }

    private void unary() throws Exception {
        if (accept("-") || accept("+")) {
            int op = text.charAt(at - 1) == '-' ? 0x13 : 0x12;
            unary();
            tokens.putByte((byte) op);
            return;
        }
        primary();
        while (accept("%")) {
            tokens.putByte((byte) 0x14);
        }
    }

    /** Operand tokens are of the reference class in function arguments, of the value class elsewhere. */
    private byte operand(int token) {
        return (byte) (depth > 0 ? token : token + 0x20);
    }

    private void primary() throws Exception {
        char c = skip();
        if (c == '(') {
            at++;
            compare();
            expect(')');
            tokens.putByte((byte) 0x15);
        } else if (c == '"') {
            StringBuilder s = new StringBuilder();
            for (at++; at < text.length() && (text.charAt(at) != '"' || text.startsWith("\"\"", at)); at++) {
                s.append(text.charAt(at));
                at += text.startsWith("\"\"", at) ? 1 : 0;
            }
            expect('"');
            if (s.length() > 255) {
                X_2.throwNotSupported();
            }
            tokens.putByte((byte) 0x17);
            tokens.putByte((byte) s.length());
            putChars(tokens, s.toString());
        } else if (c == '#') {
            for (int i = 0; i < II_2.ERRORS.length; i++) {
                if (text.regionMatches(true, at, II_2.ERRORS[i], 0, II_2.ERRORS[i].length())) {
                    at += II_2.ERRORS[i].length();
                    tokens.putByte((byte) 0x1C);
                    tokens.putByte((byte) II_2.ERROR_CODES[i]);
                    return;
                }
            }
            X_2.throwNotSupported();
        } else if (Character.isDigit(c) || c == '.') {
            int start = at;
            while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
                at++;
            }
            if (at < text.length() && (text.charAt(at) == 'E' || text.charAt(at) == 'e')) {
                at += at + 1 < text.length() && "+-".indexOf(text.charAt(at + 1)) >= 0 ? 2 : 1;
                while (at < text.length() && Character.isDigit(text.charAt(at))) {
                    at++;
                }
            }
            double d = Double.parseDouble(text.substring(start, at));
            if (d == Math.rint(d) && d >= 0 && d <= 0xffff) {
                tokens.putByte((byte) 0x1E);
                tokens.putShort((short) d);
            } else {
                tokens.putByte((byte) 0x1F);
                tokens.putDouble(d);
            }
        } else if (c == '\'') {
            StringBuilder s = new StringBuilder();
            for (at++; at < text.length() && (text.charAt(at) != '\'' || text.startsWith("''", at)); at++) {
                s.append(text.charAt(at));
                at += text.startsWith("''", at) ? 1 : 0;
            }
            expect('\'');
            expect('!');
            reference(sheetIndex(s.toString()), word());
        } else {
            String word = word();
            if (word.length() == 0) {
                X_2.throwNotSupported();
            }
            if (at < text.length() && text.charAt(at) == '!') {
                at++;
                reference(sheetIndex(word), word());
            } else if (skip() == '(') {
                at++;
                call(word.toUpperCase());
            } else if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE")) {
                tokens.putByte((byte) 0x1D);
                tokens.putByte((byte) (word.equalsIgnoreCase("TRUE") ? 1 : 0));
            } else if (isCell(word)) {
                reference(-1, word);
            } else {
                for (int i = 0; i < names.length; i++) {
                    if (word.equalsIgnoreCase(names[i])) {
                        tokens.putByte(operand(0x23));
                        tokens.putShort((short) (i + 1));
                        tokens.putShort((short) 0);
                        return;
                    }
                }
                X_2.throwNotSupported();
            }
        }
    }

    private void expect(char c) throws Exception {
        if (skip() != c) {
            X_2.throwNotSupported();
        }
        at++;
    }

    private String word() {
        skip();
        int start = at;
        while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || "_.$\\".indexOf(text.charAt(at)) >= 0)) {
            at++;
        }
        return text.substring(start, at);
    }

    private int sheetIndex(String name) throws Exception {
        YH sheet = book.findSheet(name);
        if (sheet == null) {
            X_2.throwNotSupported();
        }
        return sheet.getSheetNumber();
    }

    private static boolean isCell(String word) {
        return word.matches("\\$?[A-Za-z]{1,3}\\$?[0-9]{1,7}");
    }

    /**
     * Row and column field of a cell reference: the column carries 0x4000 when relative and
     * 0x8000 when the row is relative.
     */
    private int[] cell(String word) throws Exception {
        if (!isCell(word)) {
            X_2.throwNotSupported();
        }
        int i = word.startsWith("$") ? 1 : 0;
        int col = 0;
        for (; Character.isLetter(word.charAt(i)); i++) {
            col = col * 26 + Character.toUpperCase(word.charAt(i)) - 'A' + 1;
        }
        boolean rowAbsolute = word.charAt(i) == '$';
        int row = Integer.parseInt(word.substring(rowAbsolute ? i + 1 : i)) - 1;
        if (col > 256 || row > 0xffff || row < 0) {
            X_2.throwNotSupported();
        }
        return new int[] { row, (col - 1) | (word.startsWith("$") ? 0 : 0x4000) | (rowAbsolute ? 0 : 0x8000) };
    }

    /** A reference or an area (first:second), on the sheet given or (-1) on the formula's own. */
    private void reference(int sheet, String first) throws Exception {
        int[] a = cell(first);
        int[] b = null;
        if (accept(":")) {
            b = cell(word());
        }
        tokens.putByte(operand(sheet < 0 ? (b == null ? 0x24 : 0x25) : (b == null ? 0x3A : 0x3B)));
        if (sheet >= 0) {
            tokens.putShort((short) sheet);
        }
        if (b == null) {
            tokens.putShort((short) a[0]);
            tokens.putShort((short) a[1]);
        } else {
            tokens.putShort((short) a[0]);
            tokens.putShort((short) b[0]);
            tokens.putShort((short) a[1]);
            tokens.putShort((short) b[1]);
        }
    }

    /**
     * A function call; its arguments have been opened. IF gets the jump tokens (tAttrIf after the
     * condition, tAttrGoto after each branch) that the file format expects.
     */
    private void call(String name) throws Exception {
        int index = 0;
        while (index < NAMES.length && !name.equals(NAMES[index])) {
            index++;
        }
        if (index == NAMES.length) {
            X_2.throwNotSupported();
        }
        depth++;
        int count = 0;
        int[] jumps = new int[3];
        if (skip() != ')') {
            do {
                if (skip() == ',' || skip() == ')') {
                    tokens.putByte((byte) 0x16);
                } else {
                    compare();
                }
                if (index == 1 && count < 3) {
                    tokens.putByte((byte) 0x19);
                    tokens.putByte((byte) (count == 0 ? 0x02 : 0x08));
                    tokens.putShort((short) 0);
                    jumps[count] = tokens.length;
                }
                count++;
            } while (accept(","));
        }
        expect(')');
        depth--;
        if (ARGS[index] == count) {
            tokens.putByte((byte) 0x41);
        } else {
            tokens.putByte((byte) 0x42);
            tokens.putByte((byte) count);
        }
        tokens.putShort((short) index);
        if (index == 1 && count >= 2 && count <= 3) {
            // tAttrIf skips to the false branch; each tAttrGoto to the last byte of the call
            int skipIf = jumps[1] - jumps[0];
            tokens.body[jumps[0] - 2] = (byte) skipIf;
            tokens.body[jumps[0] - 1] = (byte) (skipIf >> 8);
            for (int j = 1; j < count; j++) {
                int skipGoto = tokens.length - 1 - jumps[j];
                tokens.body[jumps[j] - 2] = (byte) skipGoto;
                tokens.body[jumps[j] - 1] = (byte) (skipGoto >> 8);
            }
        }
    }
}
