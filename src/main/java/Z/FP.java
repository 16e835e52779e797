/*
 * Turns formula text into a postfix list of TC tokens, and turns such a list back into text. parse
 * makes one FP per text. A recursive-descent chain from compare down to primary reads the text at
 * pos, and each level emits its operator token after the tokens of its operands, so emit appends
 * them in evaluation order. All levels share the reader state: pos, inArgs, inArray, head and
 * tail. References are stored relative to the given cell, and unparse, a static stack machine over
 * the token list, adds that cell back when it writes A1 text, so both calls need the same row, col
 * and decimal separator.
 */
package Z;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import BI.AS;
import C.VI;
import R.RI;
import R.TD;
import R.YH;

/**
 * Formula text to tokens and back. The grammar follows the usual precedence, lowest first:
 * comparisons, &amp;, + -, * /, ^, %, negation, union (the argument separator), intersection (space),
 * range (:), operands.
 */
public final class FP
{
    /**
     * Error constant n (1 to 7) in a token or array value is ERRORS[n - 1]; constant() stores
     * index + 1 and unparse subtracts it again, so #DIV/0! is 2.
     */
    static final String[] ERRORS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
    /**
     * Indexed by operator kind minus 3: kinds 3 to 14 run +, -, *, /, ^, &, then the comparisons
     * from < (9) to <> (14), matching the codes compare() emits.
     */
    private static final String[] OPS = { "+", "-", "*", "/", "^", "&", "<", "<=", "=", ">=", ">", "<>" };
    /** Known functions: name, number in the binary file format, least and most argument count. */
    private static final String FUNCS = "COUNT 0 0 255,IF 1 2 3,ISNA 2 1 1,ISERROR 3 1 1,SUM 4 0 255,"
        + "AVERAGE 5 1 255,MIN 6 0 255,MAX 7 0 255,ROW 8 0 1,COLUMN 9 0 1,NA 10 0 0,STDEV 12 1 255,"
        + "PI 19 0 0,SQRT 20 1 1,ABS 24 1 1,INT 25 1 1,SIGN 26 1 1,ROUND 27 2 2,INDEX 29 2 4,MID 31 3 3,"
        + "LEN 32 1 1,VALUE 33 1 1,TRUE 34 0 0,FALSE 35 0 0,AND 36 1 255,OR 37 1 255,NOT 38 1 1,"
        + "MOD 39 2 2,VAR 46 1 255,MATCH 64 2 3,DATE 65 3 3,DAY 67 1 1,MONTH 68 1 1,YEAR 69 1 1,"
        + "NOW 74 0 0,HLOOKUP 101 3 4,VLOOKUP 102 3 4,ISREF 105 1 1,LOWER 112 1 1,UPPER 113 1 1,"
        + "LEFT 115 1 2,RIGHT 116 1 2,TRIM 118 1 1,ISTEXT 127 1 1,ISNUMBER 128 1 1,ISBLANK 129 1 1,"
        + "COUNTA 169 0 255,PRODUCT 183 0 255,STDEVP 193 1 255,VARP 194 1 255,TODAY 221 0 0,"
        + "CONCATENATE 336 1 255,SUMIF 345 2 3,COUNTIF 346 2 2,HYPERLINK 359 1 2";
    /**
     * Maps a function name in upper case to {number, least arguments, most arguments}, e.g. IF to
     * {1, 2, 3}; BY_ID maps the number back to the name for unparse.
     */
    static final HashMap<String, int[]> BY_NAME = new HashMap<>();
    static final HashMap<Integer, String> BY_ID = new HashMap<>();
    static {
        for (String f : FUNCS.split(",")) {
            String[] p = f.split(" ");
            int[] d = { Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]) };
            BY_NAME.put(p[0], d);
            BY_ID.put(d[0], p[0]);
        }
    }
    /** Function number of a function the engine does not know (its name is kept in the token). */
    static final int UNKNOWN_FUNC = 255;
    static final int HYPERLINK = 359;
    /**
     * The negative lookahead keeps a run of letters and digits from being read as a cell when a
     * name, a call or a sheet prefix goes on, so LOG10( and A1B stay identifiers.
     */
    private static final Pattern CELL = Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7})(?![A-Za-z0-9_.(!\\\\])");
    /** Whole columns ($A:$B) and whole rows ($1:$2). */
    private static final Pattern COLS = Pattern.compile("(\\$?)([A-Za-z]{1,3}):(\\$?)([A-Za-z]{1,3})(?![A-Za-z0-9_.(!\\\\])");
    /**
     * Groups 1 and 3 are the optional dollar signs, and groups 2 and 4 the letters or numbers;
     * reference() reads both COLS and ROWS by these group positions.
     */
    private static final Pattern ROWS = Pattern.compile("(\\$?)([0-9]{1,7}):(\\$?)([0-9]{1,7})(?![A-Za-z0-9_.(!\\\\])");
    /**
     * An identifier may start with a letter, underscore, backslash or any character from U+0080
     * up, and may go on with digits and dots; sheetPrefix also uses this pattern to decide on
     * quoting.
     */
    private static final Pattern IDENT = Pattern.compile("[A-Za-z_\\\\\\u0080-\\uFFFF][A-Za-z0-9_.\\\\\\u0080-\\uFFFF]*");

    /** Syntax error at a position of the text. */
    public static final class Err extends RuntimeException
    {
        public final int pos;

        Err(int pos)
        {
            this.pos = pos;
        }
    }

    private final String s;
    private int pos;
    private final RI book;
    private final YH sheet;
    private final int row, col;
    /**
     * The argument separator is ';' when the decimal separator is ',', so that 1,5 stays one
     * number, and ',' otherwise; unparse derives it the same way.
     */
    private final char argSep;
    private final char decSep;
    /** Inside a function's argument list the separator ends an argument, not a union. */
    private boolean inArgs;
    /** Inside an array constant the comma parts columns, so numbers there use '.' for decimals. */
    private boolean inArray;
    /**
     * First and last token of the output list; emit links each new token behind tail.
     */
    private TC head, tail;

    private FP(String text, RI book, YH sheet, int row, int col, char decSep)
    {
        s = text;
        this.book = book;
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.decSep = decSep;
        argSep = decSep == ',' ? ';' : ',';
    }

    /**
     * Parses the text (without a leading '=') for the cell row, col of the sheet (null for a
     * formula of the book). Throws Err at the first character that does not fit.
     */
    public static TC parse(String text, RI book, YH sheet, int row, int col, char decSep)
    {
        // Parsing starts at the lowest precedence level. The trailing ws() lets white space end
        // the text, and any other leftover, such as the ')' of "1)", throws Err at its position.
        FP p = new FP(text, book, sheet, row, col, decSep);
        p.compare();
        p.ws();
        if (p.pos < text.length()) {
            throw new Err(p.pos);
        }
        return p.head;
    }

    /**
     * Appends to the singly linked result; since callers emit operators after their operands, the
     * list comes out in postfix order.
     */
    private void emit(TC t)
    {
        if (head == null) {
            head = t;
        } else {
            tail.m_next = t;
        }
        tail = t;
    }

    private void ws()
    {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Skips white space before matching, so tokens may be spaced freely. On no match the skipped
     * white space stays consumed, and isect relies on that.
     */
    private boolean eat(String t)
    {
        ws();
        if (s.startsWith(t, pos)) {
            pos += t.length();
            return true;
        }
        return false;
    }

    private void expect(char c)
    {
        if (!eat(String.valueOf(c))) {
            throw new Err(pos);
        }
    }

    private void compare()
    {
        concat();
        for (;;) {
            // Two-character operators are tried before '<' and '>' so that <= is not read as <
            // followed by =.
            int op = eat("<>") ? 14 : eat("<=") ? 10 : eat(">=") ? 12 : eat("<") ? 9 : eat(">") ? 13 : eat("=") ? 11 : 0;
            if (op == 0) {
                return;
            }
            // Each turn reads the right operand and then emits the operator, so chains group to
            // the left: 1=2=3 becomes 1 2 = 3 =.
            concat();
            emit(new TC(op));
        }
    }

    private void concat()
    {
        add();
        while (eat("&")) {
            add();
            emit(new TC(8));
        }
    }

    private void add()
    {
        mul();
        for (int op; (op = eat("+") ? 3 : eat("-") ? 4 : 0) != 0; ) {
            mul();
            emit(new TC(op));
        }
    }

    private void mul()
    {
        power();
        for (int op; (op = eat("*") ? 5 : eat("/") ? 6 : 0) != 0; ) {
            power();
            emit(new TC(op));
        }
    }

    private void power()
    {
        percent();
        // The loop makes ^ left-associative: 2^3^2 yields 2 3 ^ 2 ^, that is (2^3)^2.
        while (eat("^")) {
            percent();
            emit(new TC(7));
        }
    }

    private void percent()
    {
        unary();
        // Percent is postfix and may repeat; each '%' emits code 20 after its operand.
        while (eat("%")) {
            emit(new TC(20));
        }
    }

    private void unary()
    {
        // Negation (19) and unary plus (18) recurse, so --1 nests. Their operand is read at this
        // level, so they bind tighter than ^: -2^2 yields 2 negate 2 ^.
        if (eat("-")) {
            unary();
            emit(new TC(19));
        } else if (eat("+")) {
            unary();
            emit(new TC(18));
        } else {
            isect();
            // The argument separator forms a union (16) only outside an argument list, where
            // function() takes it as the end of an argument; parentheses clear inArgs, so
            // SUM((A1,B1)) gets a union.
            while (!inArgs && eat(String.valueOf(argSep))) {
                isect();
                emit(new TC(16));
            }
        }
    }

    /** References apart by white space intersect; the space binds tighter than the union. */
    private void isect()
    {
        range();
        // An intersection needs white space right before pos, which range() skipped in its failed
        // eat(":"), and a character that can start a reference. A1 B1 gives A1 B1 15, while A1 +B1
        // stops here at '+'.
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos - 1))
            && (Character.isLetterOrDigit(s.charAt(pos)) || "$('_\\".indexOf(s.charAt(pos)) >= 0)) {
            range();
            emit(new TC(15));
        }
    }

    private void range()
    {
        // reference() already reads A1:B2 as one area, so this loop takes ranges whose ends are
        // not both plain cells, such as A1:name.
        primary();
        while (eat(":")) {
            primary();
            emit(new TC(17));
        }
    }

    private void primary()
    {
        ws();
        if (pos >= s.length()) {
            throw new Err(pos);
        }
        char c = s.charAt(pos);
        // A parenthesised expression is parsed with inArgs off and emits token 21, which keeps the
        // parentheses for unparse.
        if (c == '(') {
            pos++;
            boolean outer = inArgs;
            inArgs = false;
            compare();
            inArgs = outer;
            expect(')');
            emit(new TC(21));
        } else if (c == '{') {
            pos++;
            emit(array());
        } else if (c == '"' || c == '#' || c >= '0' && c <= '9' || c == decSep) {
            // A reference is tried before a number; text and error constants fail that try and are
            // read by constant().
            if (!reference(null)) { // whole rows such as 1:2
                emit(constant());
            }
        } else if (c == '\'') {
            // A quoted sheet name runs to the next single quote, and a doubled quote stands for
            // one, so 'It''s' gives It's; an unclosed quote throws Err at the opening quote.
            int end = pos + 1;
            StringBuilder name = new StringBuilder();
            for (; end < s.length() && (s.charAt(end) != '\'' || s.startsWith("''", end)); end++) {
                name.append(s.charAt(end));
                // On a doubled quote only the first is appended; this extra step and the loop's
                // own step skip the second.
                end += s.startsWith("''", end) ? 1 : 0;
            }
            if (end >= s.length()) {
                throw new Err(pos);
            }
            pos = end + 1;
            qualified(name.toString());
        } else if (!reference(null)) {
            Matcher m = IDENT.matcher(s).region(pos, s.length());
            if (!m.lookingAt()) {
                throw new Err(pos);
            }
            String id = m.group();
            pos = m.end();
            if (eat("!")) {
                // The '!' is given back so that qualified(), which expects it, reads it again.
                pos--;
                qualified(id);
            } else if (eat("(")) {
                function(id);
            } else if (id.equalsIgnoreCase("TRUE") || id.equalsIgnoreCase("FALSE")) {
                TC t = new TC(29);
                t.m_num = id.equalsIgnoreCase("TRUE") ? 1 : 0;
                emit(t);
            } else {
                // Any other identifier is a defined name, looked up with the formula's own sheet
                // as context.
                emit(name(id, sheet));
            }
        }
    }

    /** A sheet name was read; '!' and a reference or a name of that sheet follow. */
    private void qualified(String sheetName)
    {
        expect('!');
        // A sheet the book does not hold, or any sheet when there is no book, throws Err at the
        // position after '!'.
        YH other = book == null ? null : book.findSheet(sheetName);
        if (other == null) {
            throw new Err(pos);
        }
        if (!reference(other)) {
            Matcher m = IDENT.matcher(s).region(pos, s.length());
            if (!m.lookingAt()) {
                throw new Err(pos);
            }
            pos = m.end();
            emit(name(m.group(), other));
        }
    }

    private TC name(String id, YH context)
    {
        TC t = new TC(0x23);
        t.m_name = id;
        // The name text is kept for unparse even when m_data is null.
        t.m_data = book == null ? null : book.findBestDefinedName(id, context);
        return t;
    }

    /** Reads A1, $A$1 or A1:B2 at the position; false (position unchanged) when there is none. */
    private boolean reference(YH other)
    {
        int start = pos;
        // a and b hold {row relative, col relative, row, col}, with 1 meaning relative, as cell()
        // returns them.
        int[] a = cell(), b = null;
        if (a == null) {
            // whole columns or rows: the other coordinate spans the sheet, absolute
            Matcher m = COLS.matcher(s).region(pos, s.length());
            // COLS is tried first; if it fails, rows is true and m must hold a ROWS match, or
            // there is no reference and nothing is emitted.
            boolean rows = !m.lookingAt();
            if (rows && !(m = ROWS.matcher(s).region(pos, s.length())).lookingAt()) {
                return false;
            }
            pos = m.end();
            a = new int[4];
            // The far end spans the sheet (zero-based row 1048575, column 16383), and both of its
            // flags are 0, so the spanning coordinates are absolute.
            b = new int[] { 0, 0, 1048575, 16383 };
            for (int i = 0, k = rows ? 0 : 1; i < 2; i++) {
                int[] t = i == 0 ? a : b;
                // k picks the row pair for whole rows and the column pair for whole columns: B:D
                // gives a = {0,1,0,1} and b = {0,1,1048575,3}.
                t[k] = m.group(2 * i + 1).isEmpty() ? 1 : 0;
                t[k + 2] = rows ? Integer.parseInt(m.group(2 * i + 2)) - 1 : col(m.group(2 * i + 2));
            }
        }
        int save = pos;
        // After a single cell, a ':' and a second cell make an area; if no cell follows, pos goes
        // back before the ':' so that range() reads it as an operator.
        if (b == null && eat(":")) {
            ws();
            b = cell();
            if (b == null) {
                pos = save;
            }
        }
        // Codes 0x24 (cell) and 0x25 (area) on the formula's own sheet; 0x3A and 0x3B when a sheet
        // is named.
        VC v = new VC(other != null ? (b == null ? 0x3A : 0x3B) : (b == null ? 0x24 : 0x25));
        if (b == null) {
            b = a;
        }
        v.m_sheet = other;
        // The flag bits follow VC: 1 row1, 2 col1, 4 row2, 8 col2 relative, so B:D gives 2 | 8 =
        // 10.
        v.m_flags = a[0] | a[1] << 1 | b[0] << 2 | b[1] << 3;
        // Relative parts become offsets from the formula cell: B:D read for column 2 gives m_col1
        // = 1 - 2 = -1 and m_col2 = 3 - 2 = 1.
        v.m_row1 = a[2] - (a[0] != 0 ? row : 0);
        v.m_col1 = a[3] - (a[1] != 0 ? col : 0);
        v.m_row2 = b[2] - (b[0] != 0 ? row : 0);
        v.m_col2 = b[3] - (b[1] != 0 ? col : 0);
        emit(v);
        return pos > start;
    }

    /** Reads one cell address: {row relative, col relative, row, col}, or null. */
    private int[] cell()
    {
        Matcher m = CELL.matcher(s).region(pos, s.length());
        if (!m.lookingAt()) {
            return null;
        }
        // Columns 1 to 16384 and rows 1 to 1048576 are accepted; beyond them the text is no cell,
        // so ZZZ1 (column 18278) falls through to an identifier.
        int c = col(m.group(2)) + 1;
        int r = Integer.parseInt(m.group(4));
        if (c > 16384 || r < 1 || r > 1048576) {
            return null;
        }
        pos = m.end();
        // A missing '$' sets the flag to 1 (relative), and row and column become zero-based.
        return new int[] { m.group(1).isEmpty() ? 1 : 0, m.group(3).isEmpty() ? 1 : 0, r - 1, c - 1 };
    }

    /** The index of a column from its letters. */
    private static int col(String letters)
    {
        int c = 0;
        for (char ch : letters.toUpperCase().toCharArray()) {
            // Base 26 without a zero digit: AB gives 1 * 26 + 2 = 28, which is returned zero-based
            // as 27.
            c = c * 26 + ch - 'A' + 1;
        }
        return c - 1;
    }

    private void function(String id)
    {
        String upper = id.toUpperCase();
        // Names are looked up in upper case; an unknown name gets UNKNOWN_FUNC and keeps its text
        // as written.
        int[] d = BY_NAME.get(upper);
        int argc = 0;
        boolean outer = inArgs;
        inArgs = true;
        if (!eat(")")) {
            for (;;) {
                ws();
                // An empty argument, as in IF(A1,,2), emits a missing-argument token (22) and
                // still counts, giving argc 3 there.
                if (pos < s.length() && (s.charAt(pos) == argSep || s.charAt(pos) == ')')) {
                    emit(new TC(22));
                } else {
                    compare();
                }
                argc++;
                if (!eat(String.valueOf(argSep))) {
                    break;
                }
            }
            expect(')');
        }
        inArgs = outer;
        // Only known functions are checked against their least and most counts; ROUND(1) throws
        // Err after its ')'.
        if (d != null && (argc < d[1] || argc > d[2])) {
            throw new Err(pos);
        }
        // 0x42 carries class bits, which kind() reduces to the function kind 0x22.
        TC t = new TC(0x42);
        t.m_num = d != null ? d[0] : UNKNOWN_FUNC;
        t.m_argc = argc;
        t.m_name = d != null ? null : id;
        emit(t);
    }

    /** A number, text, logical or error constant at the position. */
    private TC constant()
    {
        ws();
        char c = pos < s.length() ? s.charAt(pos) : 0;
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            // Reads quoted text. A doubled quote advances one step and appends the second quote,
            // so "a""b" gives a"b; reaching the end before the closing quote throws Err.
            for (pos++; ; pos++) {
                if (pos >= s.length()) {
                    throw new Err(pos);
                }
                if (s.charAt(pos) == '"') {
                    if (!s.startsWith("\"\"", pos)) {
                        break;
                    }
                    pos++;
                }
                b.append(s.charAt(pos));
            }
            pos++;
            return new VI(b.toString());
        }
        if (c == '#') {
            // Matching ignores case, and the token keeps index + 1, so #n/a gives 7.
            for (int i = 0; i < ERRORS.length; i++) {
                if (s.regionMatches(true, pos, ERRORS[i], 0, ERRORS[i].length())) {
                    pos += ERRORS[i].length();
                    TC t = new TC(28);
                    t.m_num = i + 1;
                    return t;
                }
            }
            throw new Err(pos);
        }
        int start = pos;
        // Inside an array constant with ',' as decimal separator, ',' parts the elements, so
        // numbers there use '.'.
        char dec = inArray && decSep == ',' ? '.' : decSep;
        while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
            pos++;
        }
        if (pos < s.length() && s.charAt(pos) == dec) {
            pos++;
            while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                pos++;
            }
        }
        // An exponent counts only after at least one digit and with a digit after the e and its
        // optional sign; otherwise pos stays at the e and the number ends there.
        if (pos > start && pos + 1 < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
            int e = pos + 1;
            if (s.charAt(e) == '+' || s.charAt(e) == '-') {
                e++;
            }
            if (e < s.length() && Character.isDigit(s.charAt(e))) {
                for (pos = e; pos < s.length() && Character.isDigit(s.charAt(pos)); pos++) {
                }
            }
        }
        // The decimal separator becomes '.' for Double.parseDouble; a lone separator or no digits
        // at all throws Err at the start.
        String num = s.substring(start, pos).replace(dec, '.');
        if (num.isEmpty() || num.equals(".")) {
            throw new Err(start);
        }
        double v = Double.parseDouble(num);
        // Integer token 30 is used only for whole values up to 65535 written without '.' or an
        // exponent: 42 gives 30, while 42.0, 1e2 and 70000 give 31. A minus is a separate token,
        // so the value is never negative here.
        TC t = new TC(v == (int)v && v <= 65535 && num.indexOf('.') < 0 && num.indexOf('E') < 0
            && num.indexOf('e') < 0 ? 30 : 31);
        t.m_num = v;
        return t;
    }

    /** An array constant {1,2;3,4}; the opening brace has been read. */
    private TC array()
    {
        ArrayList<ArrayList<AS>> rows = new ArrayList<>();
        ArrayList<AS> cur = new ArrayList<>();
        rows.add(cur);
        for (;;) {
            // A leading minus is read before any element but changes only a number's value.
            boolean minus = eat("-");
            ws();
            AS v = new AS();
            if (pos < s.length() && Character.isLetter(s.charAt(pos))) {
                boolean t = s.regionMatches(true, pos, "TRUE", 0, 4);
                if (!t && !s.regionMatches(true, pos, "FALSE", 0, 5)) {
                    throw new Err(pos);
                }
                pos += t ? 4 : 5;
                v.setValue(t);
            } else {
                // inArray is set only around this call, so that constant() reads '.' as the
                // decimal point.
                inArray = true;
                TC k = constant();
                inArray = false;
                if (k instanceof VI) {
                    v.setText(((VI)k).m_text);
                } else if (k.m_eToken == 28) {
                    v.setError((short)k.m_num);
                } else {
                    v.setValue(minus ? -k.m_num : k.m_num);
                }
            }
            cur.add(v);
            // ';' starts a new row and ',' the next column, whatever the separators of the text;
            // anything else ends the list, which must then close with '}'.
            if (eat(";")) {
                cur = new ArrayList<>();
                rows.add(cur);
            } else if (!eat(",")) {
                break;
            }
        }
        expect('}');
        AS[][] data = new AS[rows.size()][];
        for (int i = 0; i < data.length; i++) {
            // Every row must have as many elements as the first, so {1,2;3} throws Err.
            if (rows.get(i).size() != rows.get(0).size()) {
                throw new Err(pos);
            }
            data[i] = rows.get(i).toArray(new AS[0]);
        }
        // 0x40 carries class bits, which kind() reduces to 0x20, the array case of unparse.
        TC t = new TC(0x40);
        t.m_data = data;
        return t;
    }

    /**
     * Writes the tokens as text, with the references as seen from the cell row, col of the
     * sheet (null: the formula belongs to the book).
     */
    public static String unparse(TC first, RI book, YH sheet, int row, int col, char decSep)
    {
        // Rebuilds text with a stack: operand tokens push their text and operators pop their
        // operands, so the last entry holds the whole formula.
        char argSep = decSep == ',' ? ';' : ',';
        ArrayList<String> st = new ArrayList<>();
        for (TC t = first; t != null; t = t.m_next) {
            int k = t.kind();
            String out;
            if (k >= 3 && k <= 17) {
                // The right operand is on top, so it is popped first.
                String b = pop(st), a = pop(st);
                // Parentheses come only from paren tokens (21), so the text keeps the grouping the
                // tokens record and adds none for precedence.
                out = a + (k <= 14 ? OPS[k - 3] : k == 15 ? " " : k == 16 ? String.valueOf(argSep) : ":") + b;
            } else if (k >= 18 && k <= 21) {
                String a = pop(st);
                out = k == 18 ? "+" + a : k == 19 ? "-" + a : k == 20 ? a + "%" : "(" + a + ")";
            } else if (k == 22) {
                // A missing argument writes nothing, so IF(A1,,2) comes back with its empty slot.
                out = "";
            } else if (t instanceof VI) {
                out = '"' + ((VI)t).m_text.replace("\"", "\"\"") + '"';
            } else if (k == 28) {
                out = ERRORS[(int)t.m_num - 1];
            } else if (k == 29) {
                out = t.m_num != 0 ? "TRUE" : "FALSE";
            } else if (k == 30 || k == 31) {
                out = number(t.m_num, book, decSep);
            } else if (k == 0x20) {
                StringBuilder b = new StringBuilder("{");
                AS[][] data = (AS[][])t.m_data;
                for (int i = 0; i < data.length; i++) {
                    for (int j = 0; j < data[i].length; j++) {
                        b.append(j > 0 ? "," : i > 0 ? ";" : "");
                        AS v = data[i][j];
                        // Array numbers use '.' when the decimal separator is ',', matching how
                        // the parser reads them back.
                        b.append(v.isText() ? '"' + v.m_text.toString().replace("\"", "\"\"") + '"'
                            : v.isLogical() ? (v.m_nNumber != 0 ? "TRUE" : "FALSE")
                            : v.isError() ? ERRORS[(int)v.m_nNumber - 1] : number(v.m_nNumber, book, decSep == ',' ? '.' : decSep));
                    }
                }
                out = b.append('}').toString();
            } else if (k == 0x22) {
                String[] args = new String[t.m_argc];
                // Arguments are popped last-first and stored from the end, which restores their
                // written order.
                for (int i = args.length; i-- > 0; ) {
                    args[i] = pop(st);
                }
                String name = t.m_name != null ? t.m_name : BY_ID.get((int)t.m_num);
                out = name + "(" + String.join(String.valueOf(argSep), args) + ")";
            } else if (k == 0x23) {
                TD td = (TD)t.m_data;
                YH local = td != null ? td.m_sheet : null;
                // A name defined on another sheet gets that sheet's prefix; a name of the book or
                // of this sheet is written bare.
                out = (local != null && local != sheet ? sheetPrefix(local) : "") + t.m_name;
            } else {
                VC v = (VC)t;
                // a reference into a deleted sheet shows no sheet name
                String p = v.m_sheet != null && v.m_sheet.m_book.find(v.m_sheet) >= 0 ? sheetPrefix(v.m_sheet) : "";
                if (v.isDeleted()) {
                    out = p + "#REF!";
                } else {
                    // Flag bits 1 and 2 give the first corner's relative row and column, and 4 and
                    // 8 the second's; cell() adds row and col back to the relative parts.
                    out = cell(v.m_flags & 1, v.m_row1, (v.m_flags & 2) >> 1, v.m_col1, row, col);
                    if (!v.isCell()) {
                        out += ":" + cell(v.m_flags & 4, v.m_row2, (v.m_flags & 8) >> 3, v.m_col2, row, col);
                    }
                    // whole rows drop their columns, whole columns their rows
                    if (!v.isCell() && (v.m_flags & 10) == 0 && v.m_col1 == 0 && v.m_col2 == 16383) {
                        // When both columns are absolute and span 0 to 16383, the column letters
                        // are dropped, so $A$1:$XFD$3 shows as $1:$3.
                        out = out.replaceAll("\\$?[A-Z]+(\\$?[0-9])", "$1");
                    } else if (!v.isCell() && (v.m_flags & 5) == 0 && v.m_row1 == 0 && v.m_row2 == 1048575) {
                        // When both rows are absolute and span 0 to 1048575, the row numbers are
                        // dropped, so B$1:D$1048576 shows as B:D.
                        out = out.replaceAll("([A-Z])\\$?[0-9]+", "$1");
                    }
                    out = p + out;
                }
            }
            st.add(out);
        }
        return st.isEmpty() ? "" : st.get(st.size() - 1);
    }

    private static String pop(ArrayList<String> st)
    {
        return st.remove(st.size() - 1);
    }

    /**
     * With a book, the group's number format writes the value. Without one, whole values below
     * 1e15 in size print without a fraction (2.0 as 2), and others go through Double.toString with
     * '.' replaced by decSep (0.5 as 0,5).
     */
    private static String number(double v, RI book, char decSep)
    {
        if (book != null) {
            BI.T_2 b = new BI.T_2();
            book.getGroup().append(v, b, decSep);
            return b.toString();
        }
        String t = v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long)v) : Double.toString(v);
        return t.replace('.', decSep);
    }

    /** The sheet name and '!', quoted when it is not a plain name. */
    static String sheetPrefix(YH sh)
    {
        String n = sh.getName();
        // A name that starts like a cell address, such as Q1, is quoted too, since the parser
        // would otherwise read it as a reference.
        boolean plain = IDENT.matcher(n).matches() && !CELL.matcher(n).lookingAt();
        return (plain ? n : "'" + n.replace("'", "''") + "'") + "!";
    }

    /** A1 text of a cell; a relative part is an offset from row, col. */
    static String cell(int relRow, int r, int relCol, int c, int row, int col)
    {
        // Relative parts are offsets: an offset of -1 from row 0 gives row -1, outside the sheet,
        // so the address becomes #REF!.
        r += relRow != 0 ? row : 0;
        c += relCol != 0 ? col : 0;
        if (r < 0 || c < 0 || r > 1048575 || c > 16383) {
            return "#REF!";
        }
        return (relCol != 0 ? "" : "$") + colName(c) + (relRow != 0 ? "" : "$") + (r + 1);
    }

    static String colName(int c)
    {
        String n = "";
        // Bijective base 26: index 27 makes c = 28, giving 'B' from (28 - 1) % 26; then c = 27 /
        // 26 = 1 gives 'A', so the result is AB.
        for (c++; c > 0; c = (c - 1) / 26) {
            n = (char)('A' + (c - 1) % 26) + n;
        }
        return n;
    }
}
