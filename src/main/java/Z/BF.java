package Z;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import BI.AS;
import C.VI;
import R.TD;
import R.YH;

/**
 * Formula tokens in the binary Excel 97 form: a token array (rgce) followed by the extra data
 * of array constants (rgcb). Cell formulas store references as positions; shared formulas
 * (names, validation rules) store relative parts as offsets (tRefN, tAreaN).
 */
public final class BF
{
    /** The file's numbering of sheets (external sheet table) and defined names (from 1). */
    public interface Tables
    {
        /**
         * The sheet number is written as the 2-byte index of 3-D references.
         */
        int sheetIndex(YH sheet);

        YH sheet(int index);

        /**
         * 0 means the name has no NAME record, which encode rejects.
         */
        int nameIndex(TD name);

        /** The text of the defined name of that number, null for none. */
        String nameText(int index);
    }

    private static final byte[] ERR_CODES = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };
    /**
     * Built-in functions by their number in the file format: "NAME" takes a variable count of
     * arguments, "NAME/n" a fixed count; "#n" goes on at number n. Those that FP does not know keep
     * their name in the token (the engine gives #NAME? for them).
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
    /**
     * The arrays are sized to the highest number in the list, since VARA lands on 367. Gaps stay
     * null in NAMES and 0 in ARGS.
     */
    private static final String[] NAMES = new String[368];
    /** Fixed argument count of each function, -1 for a variable count. */
    private static final int[] ARGS = new int[368];

    static {
        int index = 0;
        for (String item : FUNCTIONS.split(",")) {
            if (item.startsWith("#")) {
                // "#56,PV" puts PV at 56 and the names after it at 57 onward.
                index = Integer.parseInt(item.substring(1));
                continue;
            }
            int slash = item.indexOf('/');
            NAMES[index] = slash < 0 ? item : item.substring(0, slash);
            // "SUM" gets -1 and "ROUND/2" gets 2.
            ARGS[index++] = slash < 0 ? -1 : Integer.parseInt(item.substring(slash + 1));
        }
    }

    private BF()
    {
    }

    /** The engine's error number (1 #NULL! to 7 #N/A) of an error code of the file; 7 for others. */
    public static short error(int code)
    {
        for (int i = 0; i < ERR_CODES.length; i++) {
            if (ERR_CODES[i] == code) {
                return (short)(i + 1);
            }
        }
        return 7;
    }

    /**
     * Returns { rgce, rgcb } of the formula stored for cell row, col (shared: offsets). Operands
     * inside function arguments get the reference class, others the value class; IF gets the jump
     * tokens (tAttrIf after the condition, tAttrGoto after each branch) that the format expects.
     * What the format cannot hold (positions past row 65536 or column 256, functions without a
     * number, names without a NAME record, text over 255 characters) fails.
     */
    public static byte[][] encode(EI f, int row, int col, boolean shared, Tables tables)
    {
        ArrayList<TC> ts = new ArrayList<>();
        for (TC t = f.m_firstToken; t != null; t = t.m_next) {
            ts.add(t);
        }
        int n = ts.size();
        // Where each operand on the evaluation stack starts tells where the arguments of a call
        // begin: inside[] counts the calls around a token; token i ends argument ifArg[i] - 1 of
        // the IF at ifOf[i], and its jump token ends at jump[i].
        int[] inside = new int[n + 1], ifArg = new int[n], ifOf = new int[n], jump = new int[n];
        ArrayList<Integer> st = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            TC t = ts.get(i);
            int k = t.kind(), a = t.m_argc;
            boolean isIf = k == 0x22 && t.m_name == null && t.m_num == 1 && (a == 2 || a == 3);
            // Binary operators merge two operands into one. Unary and parenthesis tokens (0x12 to
            // 0x15) leave the stack as it is.
            if (k >= 3 && k <= 0x11) {
                st.remove(st.size() - 1);
            } else if (k == 0x22) {
                // A call's operand starts where its first argument does. A call without arguments
                // starts at itself, and the ++ and -- then cancel.
                int s = a > 0 ? st.get(st.size() - a) : i;
                inside[s]++;
                inside[i]--;
                for (int j = 0; isIf && j < a; j++) {
                    // Each argument ends just before the next one starts, and the last ends right
                    // before the call. For IF(A1,1,2), stored as A1 1 2 IF, the ends are tokens 0,
                    // 1 and 2.
                    int end = j < a - 1 ? st.get(st.size() - a + j + 1) - 1 : i - 1;
                    ifArg[end] = j + 1;
                    ifOf[end] = i;
                }
                st.subList(st.size() - a, st.size()).clear();
                st.add(s);
            } else if (k < 0x12 || k > 0x15) {
                st.add(i);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream(), x = new ByteArrayOutputStream();
        ArrayList<int[]> patches = new ArrayList<>();
        for (int i = 0, depth = 0; i < n; i++) {
            TC t = ts.get(i);
            // Operands inside a call's arguments get class 0x20 and all others 0x40. The call
            // token itself already counts as outside.
            int k = t.kind(), cls = (depth += inside[i]) > 0 ? 0x20 : 0x40;
            // The token just before an IF call ends its last argument.
            boolean isIf = i > 0 && ifArg[i - 1] != 0 && ifOf[i - 1] == i;
            if (t instanceof VI) {
                if (((VI)t).m_text.length() > 255) {
                    throw new IllegalArgumentException();
                }
                o.write(0x17);
                string(o, ((VI)t).m_text, false);
            } else if (k < 0x17) {
                // These operator kinds are written as the token id.
                o.write(k);
            } else if (k == 28 || k == 29) {
                o.write(k);
                // Error numbers start at 1, while ERR_CODES is indexed from 0.
                o.write(k == 28 ? ERR_CODES[(int)t.m_num - 1] : (int)t.m_num);
            } else if (k == 30) {
                o.write(30);
                put(o, (int)t.m_num, 2);
            } else if (k == 31) {
                o.write(31);
                put(o, Double.doubleToLongBits(t.m_num), 8);
            } else if (k == 0x20) {
                // tArray is always written in value class. Its seven reserved bytes stay zero, and
                // its values go to rgcb.
                o.write(0x40);
                put(o, 0, 7);
                AS[][] data = (AS[][])t.m_data;
                // rgcb stores the column count minus 1 in one byte and the row count minus 1 in
                // two.
                x.write(data[0].length - 1);
                put(x, data.length - 1, 2);
                for (AS[] line : data) {
                    for (AS v : line) {
                        x.write(v.isNumber() ? 1 : v.isText() ? 2 : v.isLogical() ? 4 : v.isError() ? 16 : 0);
                        if (v.isText()) {
                            string(x, v.m_text.toString(), true);
                        } else {
                            put(x, v.isNumber() ? Double.doubleToLongBits(v.m_nNumber)
                                : v.isError() ? ERR_CODES[(int)v.m_nNumber - 1] : (long)v.m_nNumber, 8);
                        }
                    }
                }
            } else if (k == 0x22) {
                int num = t.m_name == null ? (int)t.m_num : NAMES.length;
                // Names are matched without regard to case, and the loop stops at the first match.
                for (int j = 0; num == NAMES.length && j < NAMES.length; j++) {
                    num = t.m_name.equalsIgnoreCase(NAMES[j]) ? j : num;
                }
                if (num >= NAMES.length || NAMES[num] == null) {
                    throw new IllegalArgumentException(t.m_name);
                }
                // A count that matches the table's fixed count needs no count byte (tFunc 0x41);
                // otherwise tFuncVar 0x42 carries it.
                o.write(ARGS[num] == t.m_argc ? 0x41 : 0x42);
                if (ARGS[num] != t.m_argc) {
                    o.write(t.m_argc);
                }
                put(o, num, 2);
                if (isIf) {
                    // tAttrIf skips to the false branch; each tAttrGoto to the last byte of the call
                    int[] js = new int[3];
                    for (int j = 0; j < i; j++) {
                        if (ifArg[j] != 0 && ifOf[j] == i) {
                            js[ifArg[j] - 1] = jump[j];
                        }
                    }
                    // For IF(A1,1,2) the layout is A1 at 0, tAttrIf at 5, 1 at 9, goto at 12, 2 at
                    // 16, goto at 19, and the call at 23, in 27 bytes. So tAttrIf holds 16 - 9 = 7
                    // and the gotos hold 27 - 1 - 16 = 10 and 27 - 1 - 23 = 3.
                    patches.add(new int[] { js[0] - 2, js[1] - js[0] });
                    for (int j = 1; j < t.m_argc; j++) {
                        // The patches are applied only after all bytes exist, because the
                        // distances reach forward to the call.
                        patches.add(new int[] { js[j] - 2, o.size() - 1 - js[j] });
                    }
                }
            } else if (k == 0x23) {
                // Names are numbered from 1, so 0 means there is no NAME record.
                int index = t.m_data == null ? 0 : tables.nameIndex((TD)t.m_data);
                if (index == 0) {
                    throw new IllegalArgumentException(t.m_name);
                }
                o.write(0x03 | cls);
                put(o, index, 2);
                // The two bytes after the index are reserved.
                put(o, 0, 2);
            } else {
                VC v = (VC)t;
                boolean d3 = v.m_sheet != null, cell = v.isCell();
                // The base ids are 0x1A for 3-D, 0x1C for 3-D deleted, 0x0A for deleted, 0x0C for
                // a shared offset and 0x04 for a plain reference. An area adds 1, then the class
                // is ORed in, so a cell in value class is 0x04 | 0x40 = 0x44.
                o.write((d3 ? (v.isDeleted() ? 0x1C : 0x1A) : v.isDeleted() ? 0x0A : shared ? 0x0C : 0x04) + (cell ? 0 : 1) | cls);
                if (d3) {
                    put(o, tables.sheetIndex(v.m_sheet), 2);
                }
                // m_flags bits 1 and 2 mark the row and column of the first corner as relative,
                // and bits 4 and 8 those of the second.
                int r1 = pos(v.m_row1, v.m_flags & 1, row, shared), r2 = cell ? r1 : pos(v.m_row2, v.m_flags & 4, row, shared);
                int c1 = pos(v.m_col1, v.m_flags & 2, col, shared), c2 = cell ? c1 : pos(v.m_col2, v.m_flags & 8, col, shared);
                // whole columns and rows end at the last row (65535) and column (255) of the format
                r2 = (v.m_flags & 5) == 0 && r1 == 0 && r2 == 1048575 ? 0xFFFF : r2;
                // For example, A:A held as rows 0 to 1048575 is stored as rows 0 to 65535.
                c2 = (v.m_flags & 10) == 0 && c1 == 0 && c2 == 16383 ? 0xFF : c2;
                // A deleted reference keeps its byte count but stores no position.
                if (v.isDeleted()) {
                    put(o, 0, cell ? 4 : 8);
                } else if (((shared && (v.m_flags & 1) != 0 ? 0 : r1) | (shared && (v.m_flags & (cell ? 1 : 4)) != 0 ? 0 : r2)) >>> 16 != 0
                    || ((shared && (v.m_flags & 2) != 0 ? 0 : c1) | (shared && (v.m_flags & (cell ? 2 : 8)) != 0 ? 0 : c2)) >>> 8 != 0) {
                    // Absolute positions must fit 16 bits for rows and 8 bits for columns. In
                    // shared formulas the relative parts are offsets, may be negative, and skip
                    // this check.
                    throw new IllegalArgumentException();
                } else {
                    put(o, r1, 2);
                    if (!cell) {
                        put(o, r2, 2);
                    }
                    // The column word holds the column in its low byte, with 0x4000 when the
                    // column is relative and 0x8000 when the row is. A negative column offset
                    // keeps only its low 8 bits.
                    put(o, c1 & 0xFF | ((v.m_flags & 2) != 0 ? 0x4000 : 0) | ((v.m_flags & 1) != 0 ? 0x8000 : 0), 2);
                    if (!cell) {
                        put(o, c2 & 0xFF | ((v.m_flags & 8) != 0 ? 0x4000 : 0) | ((v.m_flags & 4) != 0 ? 0x8000 : 0), 2);
                    }
                }
            }
            if (ifArg[i] != 0) {
                // Each IF argument is followed by tAttrIf (0x02) after the condition or tAttrGoto
                // (0x08) after a branch, with a zero offset that is patched later.
                o.write(0x19);
                o.write(ifArg[i] == 1 ? 0x02 : 0x08);
                put(o, 0, 2);
                // jump[i] is the offset just past the attribute, so its offset field starts two
                // bytes before it.
                jump[i] = o.size();
            }
        }
        byte[] b = o.toByteArray();
        for (int[] p : patches) {
            // Offsets are written little-endian.
            b[p[0]] = (byte)p[1];
            b[p[0] + 1] = (byte)(p[1] >> 8);
        }
        return new byte[][] { b, x.toByteArray() };
    }

    /** Stored position of a row or column: an offset stays one in shared formulas. */
    private static int pos(int v, int relative, int at, boolean shared)
    {
        // In a cell formula an offset becomes a position: offset -1 at row 5 is stored as 4.
        return relative != 0 && !shared ? v + at : v;
    }

    private static void put(ByteArrayOutputStream o, long v, int n)
    {
        for (int i = 0; i < n; i++) {
            // The value is written little-endian, and only the low n bytes of v are kept.
            o.write((int)(v >>> 8 * i));
        }
    }

    /** A string as the file stores it: length (1 byte, or 2 in arrays), flag 1, UTF-16LE. */
    private static void string(ByteArrayOutputStream o, String s, boolean wide)
    {
        put(o, s.length(), wide ? 2 : 1);
        // Flag 1 marks uncompressed UTF-16, so the byte count is twice the length.
        o.write(1);
        byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
        o.write(b, 0, b.length);
    }

    private static int get(byte[] b, int p, int n)
    {
        int v = 0;
        for (int i = 0; i < n; i++) {
            // With n 4 the result can be negative, so callers mask it to 32 bits before widening.
            v |= (b[p + i] & 0xFF) << 8 * i;
        }
        return v;
    }

    /**
     * Reads a formula of cce token bytes at off (extra data right after them) for cell row, col;
     * sharedForm: relative parts of 3-D references are stored as offsets (names, rules). Name
     * tokens carry the name's text only. Tokens the book cannot hold make it fail.
     */
    public static EI decode(byte[] b, int off, int cce, int row, int col, boolean sharedForm, Tables tables)
    {
        // The extra data starts at end. x walks it in token order, so every token that owns extra
        // data must advance it.
        int p = off, end = off + cce, x = end;
        ArrayList<TC> out = new ArrayList<>();
        // where each operand on the evaluation stack starts in out
        ArrayList<Integer> starts = new ArrayList<>();
        while (p < end) {
            int id = b[p++] & 0xFF;
            // The class bits are folded out: 0x24, 0x44 and 0x64 all read as 0x24.
            int k = id < 0x20 ? id : (id & 0x1F) | 0x20;
            if (k < 3 || k == 0x18 || k == 0x1A || k == 0x1B || k >= 0x30 && k < 0x3A || k > 0x3D) {
                // a token the book cannot hold: table, external name, ...
                throw new IllegalArgumentException();
            }
            TC t;
            if (k == 0x17) {
                int n = b[p] & 0xFF;
                // With bit 0 set the text is UTF-16LE; with it clear there is one byte per
                // character, read as Latin-1.
                boolean wide = (b[p + 1] & 1) != 0;
                t = new VI(new String(b, p + 2, wide ? 2 * n : n, wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1));
                p += 2 + (wide ? 2 * n : n);
            } else if (k == 0x19) {
                int flags = b[p] & 0xFF, w = get(b, p + 1, 2);
                // A choose attribute carries w + 1 two-byte jumps, which are skipped along with
                // it.
                p += 3 + ((flags & 0x04) != 0 ? 2 * (w + 1) : 0);
                // Only tAttrSum (0x10) yields a token, a SUM of one argument. Jumps and other
                // attributes are dropped, and encode writes IF's jumps again.
                if ((flags & 0x10) == 0) {
                    continue;
                }
                t = new TC(0x42);
                t.m_num = 4;
                t.m_argc = 1;
            } else if (k < 0x17) {
                t = new TC(k);
            } else if (k == 28 || k == 29) {
                t = new TC(k);
                int v = b[p++] & 0xFF;
                t.m_num = k == 28 ? error(v) : v;
            } else if (k == 30) {
                t = new TC(30);
                t.m_num = get(b, p, 2);
                p += 2;
            } else if (k == 31) {
                t = new TC(31);
                // The low half is masked so that a negative int does not fill the high bits.
                t.m_num = Double.longBitsToDouble((get(b, p, 4) & 0xFFFFFFFFL) | (long)get(b, p + 4, 4) << 32);
                p += 8;
            } else if (k == 0x20) {
                // These are the seven reserved bytes of tArray; its values are read from rgcb.
                p += 7;
                int cols = (b[x] & 0xFF) + 1, rows = get(b, x + 1, 2) + 1;
                x += 3;
                AS[][] data = new AS[rows][cols];
                for (AS[] line : data) {
                    for (int j = 0; j < cols; j++) {
                        AS v = line[j] = new AS();
                        int type = b[x++];
                        if (type == 2) {
                            int n = get(b, x, 2);
                            boolean wide = (b[x + 2] & 1) != 0;
                            v.setText(new String(b, x + 3, wide ? 2 * n : n, wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1));
                            x += 3 + (wide ? 2 * n : n);
                        } else {
                            if (type == 1) {
                                v.setValue(Double.longBitsToDouble((get(b, x, 4) & 0xFFFFFFFFL) | (long)get(b, x + 4, 4) << 32));
                            } else if (type == 4) {
                                v.setValue(b[x] != 0);
                            } else if (type == 16) {
                                v.setError(error(b[x]));
                            }
                            // Numbers, logicals, errors and empty values all take 8 bytes.
                            x += 8;
                        }
                    }
                }
                t = new TC(0x40);
                t.m_data = data;
            } else if (k == 0x21 || k == 0x22) {
                t = new TC(0x42);
                // Bit 7 of the count byte is not part of the count. tFunc has no count byte and
                // takes its count from ARGS below.
                t.m_argc = k == 0x22 ? b[p++] & 0x7F : -1;
                // s is where the first argument starts in out.
                int num = get(b, p, 2) & 0x7FFF, s = t.m_argc > 0 ? starts.get(starts.size() - t.m_argc) : 0;
                p += 2;
                if (num == FP.UNKNOWN_FUNC && t.m_argc > 0 && out.get(s).kind() == 0x23
                    && (t.m_argc > 1 ? starts.get(starts.size() - t.m_argc + 1) : out.size()) == s + 1) {
                    // a macro or add-in function: its name is the first argument
                    t.m_name = out.remove(s).m_name;
                    // The name's start leaves the stack, and later starts move down by one because
                    // out lost a token.
                    starts.remove(starts.size() - t.m_argc--);
                    starts.replaceAll(i -> i > s ? i - 1 : i);
                } else if (num >= NAMES.length || NAMES[num] == null || t.m_argc < 0 && ARGS[num] < 0) {
                    throw new IllegalArgumentException();
                } else {
                    t.m_argc = t.m_argc < 0 ? ARGS[num] : t.m_argc;
                    t.m_name = FP.BY_ID.containsKey(num) ? null : NAMES[num];
                }
                // Functions that FP does not know are called by their name.
                t.m_num = t.m_name == null ? num : FP.UNKNOWN_FUNC;
            } else if (k == 0x23) {
                // bound to the book's name by the caller, which knows the formula's sheet
                t = new TC(0x23);
                t.m_name = tables.nameText(get(b, p, 2));
                if (t.m_name == null) {
                    throw new IllegalArgumentException();
                }
                // The token holds a two-byte index followed by two reserved bytes.
                p += 4;
            } else if (k >= 0x26 && k <= 0x29 || k == 0x2E || k == 0x2F) {
                // memory tokens only carry a cache of the subexpression that follows them
                p += k == 0x29 || k == 0x2E || k == 0x2F ? 2 : 6;
                // tMemArea's extra data is a 2-byte count and 8 bytes per area. It is skipped to
                // keep x in place.
                if (k == 0x26) {
                    x += 2 + 8 * get(b, x, 2);
                }
                continue;
            } else {
                boolean d3 = k >= 0x3A, cell = k == 0x24 || k == 0x2A || k == 0x2C || k == 0x3A || k == 0x3C;
                // tRefN and tAreaN always hold offsets; 3-D references hold them only in
                // sharedForm.
                boolean shared = k == 0x2C || k == 0x2D || d3 && sharedForm, deleted = k == 0x2A || k == 0x2B || k == 0x3C || k == 0x3D;
                // tRefN and tAreaN become plain references, with their offsets kept as engine
                // offsets.
                VC v = new VC(k == 0x2C || k == 0x2D ? k - 8 : k);
                if (d3) {
                    v.m_sheet = tables.sheet(get(b, p, 2));
                    p += 2;
                    if (v.m_sheet == null) {
                        throw new IllegalArgumentException(); // a sheet of another book
                    }
                }
                if (deleted) {
                    p += cell ? 4 : 8;
                } else {
                    int r1 = get(b, p, 2), r2 = cell ? r1 : get(b, p + 2, 2);
                    p += cell ? 2 : 4;
                    int c1 = get(b, p, 2), c2 = cell ? c1 : get(b, p + 2, 2);
                    p += cell ? 2 : 4;
                    // This turns the column words back into the bits encode reads: 0x8000 and
                    // 0x4000 of the first word become 1 and 2, and those of the second become 4
                    // and 8.
                    v.m_flags = (c1 >> 15 & 1) | (c1 >> 13 & 2) | (c2 >> 13 & 4) | (c2 >> 11 & 8);
                    v.m_row1 = rel(r1, (v.m_flags & 1) != 0, row, shared, true);
                    v.m_row2 = rel(r2, (v.m_flags & 4) != 0, row, shared, true);
                    v.m_col1 = rel(c1 & 0xFF, (v.m_flags & 2) != 0, col, shared, false);
                    v.m_col2 = rel(c2 & 0xFF, (v.m_flags & 8) != 0, col, shared, false);
                    // the format's whole columns and rows span the sheet's
                    v.m_row2 = (v.m_flags & 5) == 0 && r1 == 0 && r2 == 0xFFFF ? 1048575 : v.m_row2;
                    // For example, columns 0 to 255 read as 0 to 16383.
                    v.m_col2 = (v.m_flags & 10) == 0 && (c1 & 0xFF) == 0 && (c2 & 0xFF) == 0xFF ? 16383 : v.m_col2;
                }
                t = v;
            }
            int tk = t.kind();
            if (tk >= 3 && tk <= 0x11) {
                starts.remove(starts.size() - 1);
            } else if (tk == 0x22) {
                // A call without arguments starts at its own index.
                int s = t.m_argc > 0 ? starts.get(starts.size() - t.m_argc) : out.size();
                starts.subList(starts.size() - t.m_argc, starts.size()).clear();
                starts.add(s);
            } else if (tk < 0x12 || tk > 0x15) {
                starts.add(out.size());
            }
            out.add(t);
        }
        // Tokens are linked only after all are read, because the add-in case removes one from out.
        for (int i = 1; i < out.size(); i++) {
            out.get(i - 1).m_next = out.get(i);
        }
        // An empty formula gives an EI with no first token.
        return new EI(out.isEmpty() ? null : out.get(0));
    }

    /** Engine form of a stored row or column: relative parts become offsets from row or col. */
    private static int rel(int v, boolean relative, int at, boolean shared, boolean isRow)
    {
        if (!relative) {
            return v;
        }
        // Shared offsets are signed, so row 0xFFFF and column 0xFF are both -1. In a cell formula,
        // row 4 read at row 5 gives the offset -1.
        return shared ? (isRow ? (short)v : (byte)v) : v - at;
    }
}
