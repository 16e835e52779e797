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
        int sheetIndex(YH sheet);

        YH sheet(int index);

        int nameIndex(TD name);

        TD name(int index);
    }

    private static final byte[] ERR_CODES = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

    private BF()
    {
    }

    /** Returns { rgce, rgcb } of the formula stored for cell row, col (shared: offsets). */
    public static byte[][] encode(EI f, int row, int col, boolean shared, Tables tables)
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream(), x = new ByteArrayOutputStream();
        for (TC t = f.m_firstToken; t != null; t = t.m_next) {
            int k = t.kind();
            if (t instanceof VI) {
                o.write(0x17);
                string(o, ((VI)t).m_text, false);
            } else if (k < 0x17) {
                o.write(k);
            } else if (k == 28 || k == 29) {
                o.write(k);
                o.write(k == 28 ? ERR_CODES[(int)t.m_num - 1] : (int)t.m_num);
            } else if (k == 30) {
                o.write(30);
                put(o, (int)t.m_num, 2);
            } else if (k == 31) {
                o.write(31);
                put(o, Double.doubleToLongBits(t.m_num), 8);
            } else if (k == 0x20) {
                o.write(0x40);
                put(o, 0, 7);
                AS[][] data = (AS[][])t.m_data;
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
                int[] d = t.m_name == null ? FP.BY_NAME.get(FP.BY_ID.get((int)t.m_num)) : null;
                // a function the engine does not know is stored as function 255 (its value is #NAME?)
                o.write(d != null && d[1] == d[2] ? 0x41 : 0x42);
                if (d == null || d[1] != d[2]) {
                    o.write(t.m_argc);
                }
                put(o, d != null ? d[0] : FP.UNKNOWN_FUNC, 2);
            } else if (k == 0x23) {
                o.write(0x43);
                put(o, t.m_data == null ? 0 : tables.nameIndex((TD)t.m_data), 2);
                put(o, 0, 2);
            } else {
                VC v = (VC)t;
                boolean d3 = v.m_sheet != null, cell = v.isCell();
                o.write(d3 ? (v.isDeleted() ? 0x3C : 0x3A) + (cell ? 0 : 1)
                    : (v.isDeleted() ? 0x2A : shared ? 0x2C : 0x24) + (cell ? 0 : 1));
                if (d3) {
                    put(o, tables.sheetIndex(v.m_sheet), 2);
                }
                if (v.isDeleted()) {
                    put(o, 0, cell ? 4 : 8);
                    continue;
                }
                int r1 = pos(v.m_row1, v.m_flags & 1, row, shared), r2 = pos(v.m_row2, v.m_flags & 4, row, shared);
                int c1 = pos(v.m_col1, v.m_flags & 2, col, shared), c2 = pos(v.m_col2, v.m_flags & 8, col, shared);
                put(o, r1, 2);
                if (!cell) {
                    put(o, r2, 2);
                }
                put(o, c1 & 0xFF | ((v.m_flags & 2) != 0 ? 0x4000 : 0) | ((v.m_flags & 1) != 0 ? 0x8000 : 0), 2);
                if (!cell) {
                    put(o, c2 & 0xFF | ((v.m_flags & 8) != 0 ? 0x4000 : 0) | ((v.m_flags & 4) != 0 ? 0x8000 : 0), 2);
                }
            }
        }
        return new byte[][] { o.toByteArray(), x.toByteArray() };
    }

    /** Stored position of a row or column: an offset stays one in shared formulas. */
    private static int pos(int v, int relative, int at, boolean shared)
    {
        return relative != 0 && !shared ? v + at : v;
    }

    private static void put(ByteArrayOutputStream o, long v, int n)
    {
        for (int i = 0; i < n; i++) {
            o.write((int)(v >>> 8 * i));
        }
    }

    /** A string as the file stores it: length (1 byte, or 2 in arrays), flag 1, UTF-16LE. */
    private static void string(ByteArrayOutputStream o, String s, boolean wide)
    {
        put(o, s.length(), wide ? 2 : 1);
        o.write(1);
        byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
        o.write(b, 0, b.length);
    }

    private static int get(byte[] b, int p, int n)
    {
        int v = 0;
        for (int i = 0; i < n; i++) {
            v |= (b[p + i] & 0xFF) << 8 * i;
        }
        return v;
    }

    /**
     * Reads a formula of cce token bytes at off (extra data right after them) for cell row, col;
     * sharedForm: relative parts of 3-D references are stored as offsets (names, rules).
     */
    public static EI decode(byte[] b, int off, int cce, int row, int col, boolean sharedForm, Tables tables)
    {
        int p = off, end = off + cce, x = end;
        ArrayList<TC> out = new ArrayList<>();
        while (p < end) {
            int id = b[p++] & 0xFF;
            int k = id < 0x20 ? id : (id & 0x1F) | 0x20;
            TC t;
            if (k == 0x17) {
                int n = b[p] & 0xFF;
                boolean wide = (b[p + 1] & 1) != 0;
                t = new VI(new String(b, p + 2, wide ? 2 * n : n, wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1));
                p += 2 + (wide ? 2 * n : n);
            } else if (k == 0x19) {
                int flags = b[p] & 0xFF, w = get(b, p + 1, 2);
                p += 3 + ((flags & 0x04) != 0 ? 2 * (w + 1) : 0);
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
                t.m_num = v;
                for (int i = 0; k == 28 && i < ERR_CODES.length; i++) {
                    t.m_num = ERR_CODES[i] == v ? i + 1 : t.m_num;
                }
            } else if (k == 30) {
                t = new TC(30);
                t.m_num = get(b, p, 2);
                p += 2;
            } else if (k == 31) {
                t = new TC(31);
                t.m_num = Double.longBitsToDouble((get(b, p, 4) & 0xFFFFFFFFL) | (long)get(b, p + 4, 4) << 32);
                p += 8;
            } else if (k == 0x20) {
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
                                for (int i = 0; i < ERR_CODES.length; i++) {
                                    if (ERR_CODES[i] == b[x]) {
                                        v.setError((short)(i + 1));
                                    }
                                }
                            }
                            x += 8;
                        }
                    }
                }
                t = new TC(0x40);
                t.m_data = data;
            } else if (k == 0x21 || k == 0x22) {
                t = new TC(0x42);
                t.m_argc = k == 0x22 ? b[p++] & 0x7F : -1;
                t.m_num = get(b, p, 2) & 0x7FFF;
                p += 2;
                String name = FP.BY_ID.get((int)t.m_num);
                if (t.m_argc < 0) {
                    t.m_argc = name != null ? FP.BY_NAME.get(name)[1] : 0;
                }
                if (name == null) {
                    t.m_name = "#NAME?";
                    t.m_num = FP.UNKNOWN_FUNC;
                }
            } else if (k == 0x23 || k == 0x39) {
                t = new TC(0x23);
                if (k == 0x39) {
                    p += 2;
                }
                TD td = tables.name(get(b, p, 2));
                t.m_data = td;
                t.m_name = td != null ? td.getName() : "#NAME?";
                p += 4;
            } else if (k >= 0x26 && k <= 0x29 || k == 0x2E || k == 0x2F) {
                // memory tokens only carry a cache of the subexpression that follows them
                p += k == 0x29 || k == 0x2F ? 2 : 6;
                if (k == 0x26) {
                    x += 2 + 8 * get(b, x, 2);
                }
                continue;
            } else {
                boolean d3 = k >= 0x3A, cell = k == 0x24 || k == 0x2A || k == 0x2C || k == 0x3A || k == 0x3C;
                boolean shared = k == 0x2C || k == 0x2D || d3 && sharedForm, deleted = k == 0x2A || k == 0x2B || k == 0x3C || k == 0x3D;
                VC v = new VC(k == 0x2C || k == 0x2D ? k - 8 : k);
                if (d3) {
                    v.m_sheet = tables.sheet(get(b, p, 2));
                    p += 2;
                }
                if (deleted) {
                    p += cell ? 4 : 8;
                } else {
                    int r1 = get(b, p, 2), r2 = cell ? r1 : get(b, p + 2, 2);
                    p += cell ? 2 : 4;
                    int c1 = get(b, p, 2), c2 = cell ? c1 : get(b, p + 2, 2);
                    p += cell ? 2 : 4;
                    v.m_flags = (c1 >> 15 & 1) | (c1 >> 13 & 2) | (c2 >> 13 & 4) | (c2 >> 11 & 8);
                    v.m_row1 = rel(r1, (v.m_flags & 1) != 0, row, shared, true);
                    v.m_row2 = rel(r2, (v.m_flags & 4) != 0, row, shared, true);
                    v.m_col1 = rel(c1 & 0xFF, (v.m_flags & 2) != 0, col, shared, false);
                    v.m_col2 = rel(c2 & 0xFF, (v.m_flags & 8) != 0, col, shared, false);
                }
                t = v;
            }
            out.add(t);
        }
        for (int i = 1; i < out.size(); i++) {
            out.get(i - 1).m_next = out.get(i);
        }
        return new EI(out.isEmpty() ? null : out.get(0));
    }

    /** Engine form of a stored row or column: relative parts become offsets from row or col. */
    private static int rel(int v, boolean relative, int at, boolean shared, boolean isRow)
    {
        if (!relative) {
            return v;
        }
        return shared ? (isRow ? (short)v : (byte)v) : v - at;
    }
}
