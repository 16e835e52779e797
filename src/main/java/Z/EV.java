package Z;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.TimeZone;

import BI.AS;
import C.VI;
import R.CC;
import R.GG;
import R.RI;
import R.TD;
import R.YH;

/**
 * Evaluation of one formula for one cell. Operands on the stack are values (AS), references
 * (Ref), unions of references of one sheet (Ref[]) or arrays (AS[][]). In array mode
 * operators work element by element on areas and arrays; otherwise an area stands for the
 * cell in the formula's row or column.
 */
public final class EV
{
    /** An area of one sheet. */
    public static final class Ref
    {
        public final YH sh;
        public final int r1, c1, r2, c2;

        Ref(YH sh, int r1, int c1, int r2, int c2)
        {
            this.sh = sh;
            this.r1 = Math.min(r1, r2);
            this.c1 = Math.min(c1, c2);
            this.r2 = Math.max(r1, r2);
            this.c2 = Math.max(c1, c2);
        }
    }

    /** An error value found while computing; it becomes the result of the operation. */
    private static final class Fail extends RuntimeException
    {
        final int code;

        Fail(int code)
        {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final AS MISSING = new AS();
    private static final long EPOCH = LocalDate.of(1899, 12, 30).toEpochDay();

    private final RC rc;
    private final RI book;
    private final YH sheet;
    private final int row, col;
    private final boolean array, link;
    private final int depth;

    EV(RC rc, RI book, YH sheet, int row, int col, boolean array, boolean link, int depth)
    {
        this.rc = rc;
        this.book = book;
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.array = array;
        this.link = link;
        this.depth = depth;
    }

    /** Runs the tokens and returns the operand left on the stack. */
    Object run(TC first)
    {
        ArrayList<Object> st = new ArrayList<>();
        for (TC t = first; t != null; t = t.m_next) {
            int k = t.kind();
            Object r;
            if (k >= 3 && k <= 14) {
                Object b = pop(st);
                r = binary(k, pop(st), b);
            } else if (k == 17) {
                Object b = pop(st), a = pop(st);
                r = a instanceof Ref && b instanceof Ref && ((Ref)a).sh == ((Ref)b).sh
                    ? new Ref(((Ref)a).sh, Math.min(((Ref)a).r1, ((Ref)b).r1), Math.min(((Ref)a).c1, ((Ref)b).c1),
                        Math.max(((Ref)a).r2, ((Ref)b).r2), Math.max(((Ref)a).c2, ((Ref)b).c2)) : err(3);
            } else if (k == 16) {
                Object b = pop(st);
                r = union(pop(st), b);
            } else if (k == 15) {
                Object b = pop(st);
                r = intersect(pop(st), b);
            } else if (k == 18 || k == 21) {
                r = pop(st);
            } else if (k == 19) {
                r = binary(5, pop(st), num(-1));
            } else if (k == 20) {
                r = binary(6, pop(st), num(100));
            } else if (k == 22) {
                r = MISSING;
            } else if (t instanceof VI) {
                r = text(((VI)t).m_text);
            } else if (k == 28) {
                r = err((int)t.m_num);
            } else if (k == 29) {
                r = bool(t.m_num != 0);
            } else if (k == 30 || k == 31) {
                r = num(t.m_num);
            } else if (k == 0x20) {
                r = t.m_data;
            } else if (k == 0x22) {
                Object[] args = new Object[t.m_argc];
                for (int i = args.length; i-- > 0; ) {
                    args[i] = pop(st);
                }
                try {
                    r = function((int)t.m_num, args);
                } catch (Fail f) {
                    r = err(f.code);
                }
            } else if (k == 0x23) {
                r = name(t);
            } else {
                r = ref((VC)t);
            }
            st.add(r);
        }
        return st.isEmpty() ? new AS() : st.get(st.size() - 1);
    }

    private static Object pop(ArrayList<Object> st)
    {
        return st.remove(st.size() - 1);
    }

    private Object ref(VC v)
    {
        YH sh = v.m_sheet != null ? v.m_sheet : sheet;
        int r1 = v.m_row1 + ((v.m_flags & 1) != 0 ? row : 0), c1 = v.m_col1 + ((v.m_flags & 2) != 0 ? col : 0);
        int r2 = v.m_row2 + ((v.m_flags & 4) != 0 ? row : 0), c2 = v.m_col2 + ((v.m_flags & 8) != 0 ? col : 0);
        if (sh == null || v.isDeleted() || Math.min(r1, r2) < 0 || Math.min(c1, c2) < 0
            || Math.max(r1, r2) > 1048575 || Math.max(c1, c2) > 16383) {
            return err(4);
        }
        return new Ref(sh, r1, c1, r2, c2);
    }

    /** The areas of both operands as one union; an error operand stays the result. */
    private static Object union(Object a, Object b)
    {
        ArrayList<Ref> out = new ArrayList<>();
        for (Object o : new Object[] { a, b }) {
            if (o instanceof Ref) {
                out.add((Ref)o);
            } else if (o instanceof Ref[]) {
                out.addAll(java.util.Arrays.asList((Ref[])o));
            } else {
                return o instanceof AS && ((AS)o).isError() ? o : err(3);
            }
        }
        for (Ref r : out) {
            if (r.sh != out.get(0).sh) {
                return err(3);
            }
        }
        return out.toArray(new Ref[0]);
    }

    /** The cells both operands share, one area or a union; #NULL! when they share none. */
    private static Object intersect(Object a, Object b)
    {
        Object ua = a instanceof Ref ? new Ref[] { (Ref)a } : a, ub = b instanceof Ref ? new Ref[] { (Ref)b } : b;
        if (!(ua instanceof Ref[]) || !(ub instanceof Ref[])) {
            return union(a, b);
        }
        ArrayList<Ref> out = new ArrayList<>();
        for (Ref x : (Ref[])ua) {
            for (Ref y : (Ref[])ub) {
                if (x.sh == y.sh && Math.max(x.r1, y.r1) <= Math.min(x.r2, y.r2) && Math.max(x.c1, y.c1) <= Math.min(x.c2, y.c2)) {
                    out.add(new Ref(x.sh, Math.max(x.r1, y.r1), Math.max(x.c1, y.c1), Math.min(x.r2, y.r2), Math.min(x.c2, y.c2)));
                }
            }
        }
        return out.isEmpty() ? err(1) : out.size() == 1 ? out.get(0) : out.toArray(new Ref[0]);
    }

    private Object name(TC t)
    {
        TD td = (TD)t.m_data;
        if (td == null && book != null) {
            td = book.findBestDefinedName(t.m_name, sheet);
        }
        if (td == null || td.m_formula == null || depth > 32) {
            return err(5);
        }
        return new EV(rc, book, sheet, row, col, array, link, depth + 1).run(((EI)td.m_formula).m_firstToken);
    }

    // ---- values

    static AS err(int code)
    {
        AS a = new AS();
        a.setError((short)code);
        return a;
    }

    static AS num(double d)
    {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return err(6);
        }
        AS a = new AS();
        a.setValue(d);
        return a;
    }

    static AS bool(boolean b)
    {
        AS a = new AS();
        a.setValue(b);
        return a;
    }

    static AS text(String s)
    {
        AS a = new AS();
        a.setText(s);
        return a;
    }

    /** The value of a cell; a formula cell is computed first when a recalculation needs it. */
    private AS cell(YH sh, int r, int c)
    {
        CC cell = sh.getCell(r, c);
        if (cell == null) {
            return new AS();
        }
        if (cell instanceof FC) {
            rc.need((FC)cell, sh, r, c);
        }
        return cell;
    }

    /** The operand as one value: an area gives the cell in the formula's row or column. */
    AS value(Object o)
    {
        if (o instanceof AS[][]) {
            return ((AS[][])o)[0][0];
        }
        if (o instanceof Ref[]) {
            return err(3);
        }
        if (!(o instanceof Ref)) {
            return (AS)o;
        }
        Ref r = (Ref)o;
        if (r.r1 == r.r2 && r.c1 == r.c2) {
            return cell(r.sh, r.r1, r.c1);
        }
        if (r.c1 == r.c2 && row >= r.r1 && row <= r.r2) {
            return cell(r.sh, row, r.c1);
        }
        if (r.r1 == r.r2 && col >= r.c1 && col <= r.c2) {
            return cell(r.sh, r.r1, col);
        }
        return err(3);
    }

    /** Element i, j of an array formula's result; otherwise the result as one value. */
    AS result(Object o, int i, int j)
    {
        return array && (o instanceof AS[][] || o instanceof Ref) ? elem(o, i, j) : value(o);
    }

    private double n(Object o)
    {
        AS v = value(o);
        if (v.isError()) {
            throw new Fail((int)v.m_nNumber);
        }
        if (v.isText()) {
            AS x = new AS();
            if (!x.stringToNumber(book.getGroup(), v.m_text, null) || !x.isNumber()) {
                throw new Fail(3);
            }
            return x.m_nNumber;
        }
        return v.m_nNumber;
    }

    private String str(Object o)
    {
        AS v = value(o);
        if (v.isError()) {
            throw new Fail((int)v.m_nNumber);
        }
        return v.isEmpty() ? "" : v.getCharBuffer(book.getGroup()).toString();
    }

    private boolean logic(Object o)
    {
        AS v = value(o);
        if (v.isError()) {
            throw new Fail((int)v.m_nNumber);
        }
        if (v.isText()) {
            String s = v.m_text.toString();
            if (!s.equalsIgnoreCase("TRUE") && !s.equalsIgnoreCase("FALSE")) {
                throw new Fail(3);
            }
            return s.equalsIgnoreCase("TRUE");
        }
        return v.m_nNumber != 0;
    }

    /** Whether functions take the operand cell by cell: an area, a union or an array. */
    private static boolean area(Object o)
    {
        return o instanceof Ref || o instanceof Ref[] || o instanceof AS[][];
    }

    private static boolean isMatrix(Object o)
    {
        return o instanceof AS[][] || o instanceof Ref && (((Ref)o).r1 != ((Ref)o).r2 || ((Ref)o).c1 != ((Ref)o).c2);
    }

    private static int rows(Object o)
    {
        return o instanceof AS[][] ? ((AS[][])o).length : o instanceof Ref ? ((Ref)o).r2 - ((Ref)o).r1 + 1 : 1;
    }

    private static int cols(Object o)
    {
        return o instanceof AS[][] ? ((AS[][])o)[0].length : o instanceof Ref ? ((Ref)o).c2 - ((Ref)o).c1 + 1 : 1;
    }

    /** Element i, j of an area, array or single value. */
    private AS at(Object o, int i, int j)
    {
        if (o instanceof Ref) {
            return cell(((Ref)o).sh, ((Ref)o).r1 + i, ((Ref)o).c1 + j);
        }
        return o instanceof AS[][] ? ((AS[][])o)[i][j] : value(o);
    }

    /** Element of a broadcast operand: a dimension of 1 repeats, one too short gives #N/A. */
    private AS elem(Object o, int i, int j)
    {
        int r = rows(o), c = cols(o);
        if (r > 1 && i >= r || c > 1 && j >= c) {
            return err(7);
        }
        return at(o, r == 1 ? 0 : i, c == 1 ? 0 : j);
    }

    private Object binary(int k, Object a, Object b)
    {
        if (array && (isMatrix(a) || isMatrix(b))) {
            AS[][] out = new AS[Math.max(rows(a), rows(b))][Math.max(cols(a), cols(b))];
            for (int i = 0; i < out.length; i++) {
                for (int j = 0; j < out[i].length; j++) {
                    out[i][j] = op(k, elem(a, i, j), elem(b, i, j));
                }
            }
            return out;
        }
        return op(k, value(a), value(b));
    }

    private AS op(int k, AS a, AS b)
    {
        try {
            if (k >= 9) {
                if (a.isError() || b.isError()) {
                    throw new Fail((int)(a.isError() ? a : b).m_nNumber);
                }
                int c = a.compare(b);
                return bool(k == 9 ? c < 0 : k == 10 ? c <= 0 : k == 11 ? c == 0 : k == 12 ? c >= 0 : k == 13 ? c > 0 : c != 0);
            }
            if (k == 8) {
                return text(str(a) + str(b));
            }
            double x = n(a), y = n(b);
            if (k == 6 && y == 0) {
                return err(2);
            }
            return num(k == 3 ? x + y : k == 4 ? x - y : k == 5 ? x * y : k == 6 ? x / y : Math.pow(x, y));
        } catch (Fail f) {
            return err(f.code);
        }
    }

    // ---- functions

    /** Calls f for each cell of an area or array (empty cells of an area are skipped). */
    private void each(Object o, java.util.function.Consumer<AS> f)
    {
        if (o instanceof Ref) {
            Ref r = (Ref)o;
            for (int i = r.r1, last = Math.min(r.r2, r.sh.m_rows.getSize() - 1); i <= last; i++) {
                GG g = r.sh.m_rows.get(i);
                for (int j = r.c1; g != null && j <= Math.min(r.c2, g.getSize() - 1); j++) {
                    if (g.m_cells[j] != null) {
                        f.accept(cell(r.sh, i, j));
                    }
                }
            }
        } else if (o instanceof Ref[]) {
            for (Ref r : (Ref[])o) {
                each(r, f);
            }
        } else if (o instanceof AS[][]) {
            for (AS[] line : (AS[][])o) {
                for (AS v : line) {
                    f.accept(v);
                }
            }
        }
    }

    /** The numbers of the arguments: numbers of areas; direct values converted as needed. */
    private ArrayList<Double> numbers(Object[] args)
    {
        ArrayList<Double> out = new ArrayList<>();
        for (Object a : args) {
            if (area(a)) {
                each(a, v -> {
                    if (v.isError()) {
                        throw new Fail((int)v.m_nNumber);
                    }
                    if (v.isNumber()) {
                        out.add(v.m_nNumber);
                    }
                });
            } else if (a != MISSING) {
                out.add(n(a));
            }
        }
        return out;
    }

    private Object function(int id, Object[] a)
    {
        switch (id) {
        case 0: case 169: {
            int[] count = { 0 };
            for (Object o : a) {
                if (area(o)) {
                    each(o, v -> count[0] += id == 0 ? (v.isNumber() ? 1 : 0) : (v.isEmpty() ? 0 : 1));
                } else if (o != MISSING) {
                    AS v = (AS)o;
                    if (id == 169 || v.isNumber() || v.isLogical()) {
                        count[0]++;
                    } else if (v.isText()) {
                        count[0] += new AS().stringToNumber(book.getGroup(), v.m_text, null) ? 1 : 0;
                    }
                }
            }
            return num(count[0]);
        }
        case 4: case 5: case 6: case 7: case 12: case 46: case 183: case 193: case 194: {
            ArrayList<Double> v = numbers(a);
            double sum = id == 183 ? 1 : 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (double d : v) {
                sum = id == 183 ? sum * d : sum + d;
                min = Math.min(min, d);
                max = Math.max(max, d);
            }
            int cnt = v.size();
            switch (id) {
            case 4: case 183: return num(sum);
            case 5: return cnt == 0 ? err(2) : num(sum / cnt);
            case 6: return num(cnt == 0 ? 0 : min);
            case 7: return num(cnt == 0 ? 0 : max);
            default: {
                boolean sample = id == 12 || id == 46;
                if (cnt < (sample ? 2 : 1)) {
                    return err(2);
                }
                double sq = 0;
                for (double d : v) {
                    sq += (d - sum / cnt) * (d - sum / cnt);
                }
                double var = sq / (sample ? cnt - 1 : cnt);
                return num(id == 12 || id == 193 ? Math.sqrt(var) : var);
            }
            }
        }
        case 1: {
            boolean c = logic(a[0]);
            Object r = c ? a[1] : a.length > 2 ? a[2] : bool(false);
            return r == MISSING ? num(0) : r;
        }
        case 36: case 37: {
            boolean and = id == 36;
            boolean[] res = { and, false };
            for (Object o : a) {
                if (area(o)) {
                    each(o, v -> {
                        if (v.isError()) {
                            throw new Fail((int)v.m_nNumber);
                        }
                        if (v.isNumber() || v.isLogical()) {
                            res[0] = and ? res[0] && v.m_nNumber != 0 : res[0] || v.m_nNumber != 0;
                            res[1] = true;
                        }
                    });
                } else if (o != MISSING) {
                    boolean b = logic(o);
                    res[0] = and ? res[0] && b : res[0] || b;
                    res[1] = true;
                }
            }
            // without any logical value to look at the result is #VALUE!
            return res[1] ? bool(res[0]) : err(3);
        }
        case 38: return bool(!logic(a[0]));
        case 34: case 35: return bool(id == 34);
        case 10: return err(7);
        case 19: return num(Math.PI);
        case 129: return bool(value(a[0]).isEmpty() && a[0] instanceof Ref);
        case 3: return bool(value(a[0]).isError());
        case 2: { AS v = value(a[0]); return bool(v.isError() && v.m_nNumber == 7); }
        case 128: return bool(value(a[0]).isNumber());
        case 127: return bool(value(a[0]).isText());
        case 105: return bool(a[0] instanceof Ref || a[0] instanceof Ref[]);
        case 27: {
            double x = n(a[0]);
            return num(new BigDecimal(Double.toString(x)).setScale((int)n(a[1]), RoundingMode.HALF_UP).doubleValue());
        }
        case 24: return num(Math.abs(n(a[0])));
        case 25: return num(Math.floor(n(a[0])));
        case 26: return num(Math.signum(n(a[0])));
        case 39: {
            double x = n(a[0]), y = n(a[1]);
            return y == 0 ? err(2) : num(x - y * Math.floor(x / y));
        }
        case 20: { double x = n(a[0]); return x < 0 ? err(6) : num(Math.sqrt(x)); }
        case 32: return num(str(a[0]).length());
        case 115: case 116: {
            String s = str(a[0]);
            int len = a.length > 1 && a[1] != MISSING ? (int)n(a[1]) : 1;
            if (len < 0) {
                return err(3);
            }
            len = Math.min(len, s.length());
            return text(id == 115 ? s.substring(0, len) : s.substring(s.length() - len));
        }
        case 31: {
            String s = str(a[0]);
            int start = (int)n(a[1]), len = (int)n(a[2]);
            if (start < 1 || len < 0) {
                return err(3);
            }
            return text(start > s.length() ? "" : s.substring(start - 1, Math.min(s.length(), start - 1 + len)));
        }
        case 112: return text(str(a[0]).toLowerCase());
        case 113: return text(str(a[0]).toUpperCase());
        case 118: return text(str(a[0]).trim().replaceAll(" +", " "));
        case 336: {
            StringBuilder b = new StringBuilder();
            for (Object o : a) {
                b.append(str(o));
            }
            return text(b.toString());
        }
        case 33: {
            AS v = value(a[0]);
            return v.isText() ? num(n(v)) : v.isError() ? v : num(n(v));
        }
        case 65: {
            int y = (int)n(a[0]);
            y += y < 1900 ? 1900 : 0;
            LocalDate d = LocalDate.of(y, 1, 1).plusMonths((long)n(a[1]) - 1).plusDays((long)n(a[2]) - 1);
            double serial = d.toEpochDay() - EPOCH;
            return serial < 0 ? err(6) : num(serial);
        }
        case 67: case 68: case 69: {
            double x = n(a[0]);
            if (x < 0) {
                return err(6);
            }
            LocalDate d = LocalDate.ofEpochDay((long)Math.floor(x) + EPOCH);
            return num(id == 67 ? d.getDayOfMonth() : id == 68 ? d.getMonthValue() : d.getYear());
        }
        case 74: case 221: {
            long now = System.currentTimeMillis();
            double days = (now + TimeZone.getDefault().getOffset(now)) / 86400000.0 + 25569;
            return num(id == 221 ? Math.floor(days) : days);
        }
        case 8: case 9: {
            if (a.length == 0 || a[0] == MISSING) {
                return num((id == 8 ? row : col) + 1);
            }
            if (!(a[0] instanceof Ref)) {
                return err(3);
            }
            return num((id == 8 ? ((Ref)a[0]).r1 : ((Ref)a[0]).c1) + 1);
        }
        case 345: case 346: {
            Object range = a[0], sums = id == 345 && a.length > 2 && a[2] != MISSING ? a[2] : a[0];
            AS crit = value(a[1]);
            double total = 0;
            int count = 0;
            for (int i = 0, r = bounded(range, true); i < r; i++) {
                for (int j = 0, c = cols(range); j < c; j++) {
                    if (matches(at(range, i, j), crit)) {
                        count++;
                        AS v = i < rows(sums) && j < cols(sums) ? at(sums, i, j) : new AS();
                        total += v.isNumber() ? v.m_nNumber : 0;
                    }
                }
            }
            return num(id == 345 ? total : count);
        }
        case 101: case 102: {
            boolean h = id == 101;
            AS key = value(a[0]);
            int n = (int)n(a[2]);
            boolean approx = a.length < 4 || a[3] == MISSING || logic(a[3]);
            if (n < 1) {
                return err(3);
            }
            if (n > (h ? rows(a[1]) : cols(a[1]))) {
                return err(4);
            }
            int hit = find(a[1], h, key, approx ? 1 : 0);
            return hit < 0 ? err(7) : h ? at(a[1], n - 1, hit) : at(a[1], hit, n - 1);
        }
        case 64: {
            int type = a.length > 2 && a[2] != MISSING ? (int)Math.signum(n(a[2])) : 1;
            int hit = find(a[1], rows(a[1]) == 1, value(a[0]), type);
            return hit < 0 ? err(7) : num(hit + 1);
        }
        case 29: {
            // area_num picks one area of a union
            int k = a.length > 3 && a[3] != MISSING ? (int)n(a[3]) : 1;
            if (k < 1 || k > (a[0] instanceof Ref[] ? ((Ref[])a[0]).length : 1)) {
                return err(4);
            }
            Object t = a[0] instanceof Ref[] ? ((Ref[])a[0])[k - 1] : a[0];
            int r = (int)n(a[1]), c = a.length > 2 && a[2] != MISSING ? (int)n(a[2]) : 0;
            if (a.length == 2 && rows(t) == 1) {
                c = r;
                r = 1;
            }
            if (r < 0 || c < 0 || r > rows(t) || c > cols(t)) {
                return err(4);
            }
            if (t instanceof Ref) {
                Ref x = (Ref)t;
                return new Ref(x.sh, r == 0 ? x.r1 : x.r1 + r - 1, c == 0 ? x.c1 : x.c1 + c - 1,
                    r == 0 ? x.r2 : x.r1 + r - 1, c == 0 ? x.c2 : x.c1 + c - 1);
            }
            return at(t, Math.max(r, 1) - 1, Math.max(c, 1) - 1);
        }
        case 359:
            return link || a.length < 2 || a[1] == MISSING ? text(str(a[0])) : a[1];
        default:
            return err(5);
        }
    }

    /** Rows of an operand, for an area only up to the last row the sheet has (or columns). */
    private static int bounded(Object o, boolean byRows)
    {
        if (o instanceof Ref && byRows) {
            Ref r = (Ref)o;
            return Math.max(0, Math.min(r.r2, r.sh.m_rows.getSize() - 1) - r.r1 + 1);
        }
        return byRows ? rows(o) : cols(o);
    }

    /**
     * Position of key in the first column (horizontal: first row) of t. Type 0 finds an equal
     * value; 1 the last value not above key, -1 the last value not below key, in sorted data.
     */
    private int find(Object t, boolean horizontal, AS key, int type)
    {
        int n = horizontal ? cols(t) : bounded(t, true), hit = -1;
        for (int i = 0; i < n; i++) {
            AS v = horizontal ? at(t, 0, i) : at(t, i, 0);
            if (v.isEmpty() || v.isError()) {
                continue;
            }
            boolean sameType = v.m_eType == key.m_eType;
            int c = v.compare(key);
            if (type == 0) {
                if (sameType && c == 0) {
                    return i;
                }
            } else if (sameType && c * type <= 0) {
                hit = i;
            } else if (sameType) {
                break;
            }
        }
        return type == 0 ? -1 : hit;
    }

    /** Whether a value meets a SUMIF/COUNTIF criterion such as 5, "&gt;3" or "a*". */
    private boolean matches(AS v, AS crit)
    {
        if (!crit.isText()) {
            return v.m_eType == crit.m_eType && v.compare(crit) == 0;
        }
        String c = crit.m_text.toString();
        String op = c.startsWith("<>") || c.startsWith("<=") || c.startsWith(">=") ? c.substring(0, 2)
            : c.startsWith("<") || c.startsWith(">") || c.startsWith("=") ? c.substring(0, 1) : "";
        String rest = c.substring(op.length());
        AS x = new AS();
        int cmp;
        if (x.stringToNumber(book.getGroup(), new BI.T_2(rest), null)) {
            if (v.m_eType != x.m_eType) {
                return op.equals("<>");
            }
            cmp = v.compare(x);
        } else {
            if (op.isEmpty() || op.equals("=") || op.equals("<>")) {
                String pattern = ("\\Q" + rest.replace("\\E", "\\E\\\\E\\Q") + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
                boolean eq = (v.isText() ? v.m_text.toString() : v.isEmpty() ? "" : "\u0000")
                    .matches("(?is)" + pattern);
                return op.equals("<>") != eq;
            }
            if (!v.isText()) {
                return false;
            }
            cmp = v.compare(text(rest));
        }
        switch (op) {
        case "<": return cmp < 0;
        case "<=": return cmp <= 0;
        case ">": return cmp > 0;
        case ">=": return cmp >= 0;
        case "<>": return cmp != 0;
        default: return cmp == 0;
        }
    }
}
