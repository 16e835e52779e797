package R;

import BI.EI;
import BI.II_2;
import BI.MB;

import java.util.function.Consumer;

/**
 * Row or column sizes and formats of a sheet: a list of runs (FE, first entry I) that covers
 * every index from 0 to the last, each run with one size, format, outline level and flags. Row
 * sizes are in twips, column widths in 1/256 of a character (or twips when the book says so).
 * It also maps between indexes and positions: calcRCFromLPos* leave the index in A and the
 * offset in it in E (in 1/256 of a row, 1/1024 of a column).
 */
public class JE extends BI.AD
{
    private final YH sheet;
    private final boolean cols;
    private int last;
    private int header;

    /** Result of calcRCFromLPos*: the index, and the offset in it. */
    public int A, E;
    /** Summary rows (columns) come before their detail. */
    public boolean B;
    /** The default size is automatic. */
    public boolean C;
    /** Default size. */
    public int D;
    /** Standard width (columns). */
    public int F;
    /** First run. */
    public FE I;
    /** Current run of an iteration F() ... Z(). */
    public FE S;

    /** First index and start position (twips, pixels) of each run; null when out of date. */
    private int[] starts;
    private long[] twips, pixels;

    public JE(YH sheet, boolean cols)
    {
        this.sheet = sheet;
        this.cols = cols;
    }

    public MB newInstance(EI ei)
    {
        return new JE((YH)BI.AC.getDstCopy(sheet, ei), cols);
    }

    public void copy(II_2 src, EI ei)
    {
        JE r = (JE)src;
        // take drops the current runs and the position cache before the cloned runs are linked in.
        take(r);
        FE prev = null;
        for (FE e = r.I; e != null; e = e.next)
            prev = link(prev, (FE)e.clone(ei));
    }

    private void take(JE r)
    {
        last = r.last;
        header = r.header;
        B = r.B;
        C = r.C;
        D = r.D;
        F = r.F;
        I = null;
        starts = null;
    }

    /**
     * Takes the sizes and flags of another sheet's runs, with this book's default format.
     */
    public void I(JE src)
    {
        take(src);
        FE prev = null;
        for (FE e = src.I; e != null; e = e.next)
        {
            FE n = dup(e);
            n.format = sheet.m_book.getDefaultFormat();
            prev = link(prev, n);
        }
        // With every format reset to the default, runs that differed only in format now merge.
        I();
    }

    private FE link(FE prev, FE e)
    {
        e.prev = prev;
        e.next = null;
        if (prev == null)
            I = e;
        else
            prev.next = e;
        return e;
    }

    private static FE dup(FE e)
    {
        FE n = new FE(e.lastRC, e.size, e.autoSize, e.format);
        n.firstRC = e.firstRC;
        n.customWidth = e.customWidth;
        n.collapsed = e.collapsed;
        n.hidden = e.hidden;
        n.outlineLevel = e.outlineLevel;
        return n;
    }

    /**
     * Starts with one run of default runs from 0 to last.
     */
    public void I(int last, int defaultSize, int standardSize, boolean automatic)
    {
        this.last = last;
        D = defaultSize;
        F = standardSize;
        C = automatic;
        clear();
    }

    public void clear()
    {
        FE e = new FE(last, D, C, sheet.m_book.getDefaultFormat());
        e.customWidth = false;
        I = e;
        starts = null;
    }

    /**
     * The run that holds the index.
     */
    public FE getInfo(int index)
    {
        FE e = I;
        // An index past the last run's end returns the last run.
        while (e.lastRC < index && e.next != null)
            e = e.next;
        return filled(e);
    }

    /**
     * A run made before the book had its formats (a new book's first sheet) takes the default
     * format when it is first read.
     */
    private FE filled(FE e)
    {
        if (e != null && e.format == null)
            e.format = sheet.m_book.getDefaultFormat();
        return e;
    }

    /**
     * Size of the index; 0 when hidden.
     */
    public int I(int index)
    {
        return getInfo(index).getSize();
    }

    public int B(int index)
    {
        return getInfo(index).getOutlineLevel();
    }

    public int C()
    {
        return D;
    }

    /**
     * Size of the heading in twips; 0 for automatic.
     */
    public int B()
    {
        return header;
    }

    public void setHeaderSize(int size)
    {
        header = size;
    }

    public void I(boolean summaryBeforeDetail)
    {
        B = summaryBeforeDetail;
    }

    /**
     * Iteration over the runs: F() puts S on the first, Z() moves it on and tells whether there
     * was another.
     */
    public void F()
    {
        S = filled(I);
    }

    public boolean Z()
    {
        // F() must come first; after Z() returns false, S is null and another call throws
        // NullPointerException.
        S = filled(S.next);
        return S != null;
    }

    public FE D()
    {
        return I;
    }

    /**
     * True when some run has a format other than the book's default one.
     */
    public boolean I(RI book)
    {
        for (FE e = I; e != null; e = e.next)
            if (e.format != book.getDefaultFormat())
                return true;
        return false;
    }

    /**
     * Makes a run start at index (when index is past the end, nothing to do).
     */
    private void split(int index)
    {
        if (index > last)
            return;
        FE e = getInfo(index);
        if (e.firstRC == index)
            return;
        FE n = dup(e);
        n.firstRC = index;
        // Example: splitting run 0..9 at 5 gives 0..4 and 5..9 with the same values. The position
        // cache is not reset here, so callers finish with I().
        e.lastRC = index - 1;
        n.next = e.next;
        n.prev = e;
        if (e.next != null)
            e.next.prev = n;
        e.next = n;
    }

    /**
     * Runs the change on the runs of first..end, then merges equal neighbours.
     */
    private void change(int first, int end, Consumer<FE> op)
    {
        first = Math.max(0, first);
        end = Math.min(end, last);
        if (first > end)
            return;
        split(first);
        // Splitting at end + 1 keeps the run after the range out of the change.
        split(end + 1);
        for (FE e = getInfo(first); e != null && e.firstRC <= end; e = e.next)
            op.accept(e);
        I();
    }

    /**
     * Inserts n default indexes at first (n > 0) or deletes -n indexes from first (n < 0), as
     * whole rows or columns are inserted or deleted; the runs behind them move along.
     */
    public void shift(int first, int n)
    {
        // Example, deleting: first 10 and n -3 give end 13, so runs starting at 10..12 are dropped
        // and later runs move down by 3. Inserting 2 at 10 gives end 10, and a default run 10..11
        // goes in before the run that moves to 12.
        int end = n < 0 ? first - n : first;
        split(first);
        split(end);
        FE prev = null;
        for (FE e = I, next; e != null; e = next)
        {
            next = e.next;
            if (e.firstRC >= first && e.firstRC < end)
                continue;
            if (e.firstRC >= first)
            {
                if (n > 0 && e.firstRC == first)
                {
                    FE gap = new FE(first + n - 1, D, C, sheet.m_book.getDefaultFormat());
                    gap.firstRC = first;
                    gap.customWidth = false;
                    prev = link(prev, gap);
                }
                e.firstRC += n;
                // Runs pushed past last are clipped, or dropped when they start beyond it.
                e.lastRC = Math.min(e.lastRC + n, last);
                if (e.firstRC > last)
                    continue;
            }
            prev = link(prev, e);
        }
        // after a deletion the last run reaches the end again
        if (prev == null)
            clear();
        else
            prev.lastRC = last;
        I();
    }

    /**
     * Moves count indexes from src to dst, as whole rows or columns move: the indexes left
     * behind get the defaults and those moved onto lose theirs.
     */
    public void I(int dst, int src, int count)
    {
        java.util.List<FE> runs = new java.util.ArrayList<>();
        // The source runs are copied before the source is reset to defaults. For overlapping
        // ranges, the moved values then overwrite those defaults.
        for (FE e = getInfo(src); e != null && e.firstRC < src + count; e = e.next)
            runs.add(dup(e));
        change(src, src + count - 1, e -> {
            e.init(D, C, sheet.m_book.getDefaultFormat());
            e.customWidth = false;
        });
        for (FE s : runs)
            change(Math.max(s.firstRC, src) + dst - src, Math.min(s.lastRC, src + count - 1) + dst - src, e -> {
                e.set(s.size, s.customWidth, s.autoSize);
                e.hidden = s.hidden;
                e.collapsed = s.collapsed;
                e.outlineLevel = s.outlineLevel;
                e.format = s.format;
            });
    }

    /**
     * Merges neighbouring runs that are alike.
     */
    public void I()
    {
        for (FE e = I; e != null && e.next != null;)
        {
            FE n = e.next;
            if (e.compare(n) == 0)
            {
                e.lastRC = n.lastRC;
                e.next = n.next;
                if (n.next != null)
                    n.next.prev = e;
            }
            else
                e = n;
        }
        starts = null;
    }

    /**
     * Sets size, format and outline level of first..end (file readers); a size of 0 hides.
     */
    public void I(int first, int end, boolean custom, boolean notify, int size, KS format,
        int outlineLevel, boolean listItem, boolean undoable)
    {
        change(first, end, e -> {
            // The automatic flag of each run is kept.
            e.set(size, custom, e.autoSize);
            if (format != null)
                e.format = format;
            e.outlineLevel = (byte)outlineLevel;
        });
    }

    /**
     * Sets the size of one index; automatic tells that it fits the contents.
     */
    public void I(int index, int size, int spaces, boolean groups, boolean automatic)
    {
        change(index, index, e -> e.set(size, true, automatic));
    }

    public void I(int first, int end, boolean hidden)
    {
        change(first, end, e -> e.hidden = hidden);
    }

    /**
     * Format of first..end.
     */
    public void I(int first, int end, KS format)
    {
        change(first, end, e -> e.format = format);
    }

    /**
     * Copies the runs of src from srcFirst (srcCount indexes, repeated) to count indexes from
     * first, as in a paste of whole rows or columns. Formats of another book go through the copy
     * context; mergeCells passes them through NS.I(KS, false) as the cell copy does.
     */
    public void I(int first, int count, int srcFirst, int srcCount, JE src, boolean mergeCells, JD jd)
    {
        for (int k = 0; k < count;)
        {
            int si = srcFirst + k % srcCount;
            FE s = src.getInfo(si);
            // A step ends at whichever comes first: the end of the source run, the end of the
            // source block, or the end of the destination. Example: srcFirst 4, srcCount 3 and
            // count 7 read 4,5,6,4,5,6,4.
            int n = Math.min(Math.min(s.lastRC - si + 1, srcCount - k % srcCount), count - k);
            KS f = jd.isCopyBetweenBooks() ? (KS)s.format.getDstCopy(jd) : s.format;
            KS format = mergeCells ? sheet.m_book.m_formats.I(f, false) : f;
            change(first + k, first + k + n - 1, e -> {
                e.set(s.size, s.customWidth, s.autoSize);
                e.hidden = s.hidden;
                e.collapsed = s.collapsed;
                e.outlineLevel = s.outlineLevel;
                e.format = format;
            });
            k += n;
        }
    }

    /**
     * New default size, taken by every run without a size of its own; zero hides those runs.
     */
    public void I(int size, boolean zero)
    {
        D = size;
        change(0, last, e -> {
            // Runs with a custom size keep their size and hidden state.
            if (!e.customWidth)
            {
                e.size = size;
                e.hidden = zero;
            }
        });
    }

    /**
     * Outline level of first..end; collapsed groups are hidden.
     */
    public void Z(int first, int end, int level, boolean collapsed)
    {
        change(first, end, e -> {
            e.outlineLevel = (byte)level;
            e.collapsed = collapsed;
            // Level 0 is never hidden, and a range that is not collapsed is shown again.
            e.hidden = collapsed && level > 0;
        });
    }

    /**
     * The runs of the index changed in place: positions are computed again.
     */
    public void J(int index)
    {
        starts = null;
    }

    // positions

    private long toTwips(FE e)
    {
        int size = e.getSize();
        // Column widths are converted through the sheet unless the book keeps them in twips.
        return !cols || sheet.m_book.isColWidthInTwips() ? size : sheet.convertColWidth(size, true);
    }

    private long toPixels(FE e)
    {
        // 1440 twips make an inch, and the 720 rounds to the nearest pixel. Example: 300 twips at
        // 96 DPI gives 20 pixels. Columns use the logical DPI and rows the screen DPI.
        return (toTwips(e) * (cols ? sheet.m_LogicalDPI : sheet.m_ScreenDPI) + 720) / 1440;
    }

    private void positions()
    {
        if (starts != null)
            return;
        int n = 0;
        for (FE e = I; e != null; e = e.next)
            n++;
        starts = new int[n];
        // Entry i is the start of run i, and entry n holds the total size.
        twips = new long[n + 1];
        pixels = new long[n + 1];
        int i = 0;
        for (FE e = I; e != null; e = e.next, i++)
        {
            int count = e.lastRC - e.firstRC + 1;
            starts[i] = e.firstRC;
            twips[i + 1] = twips[i] + toTwips(e) * count;
            pixels[i + 1] = pixels[i] + toPixels(e) * count;
        }
    }

    private int run(int index)
    {
        positions();
        int i = java.util.Arrays.binarySearch(starts, index);
        // A miss returns -(insertion point) - 1, so -i - 2 is the run before the insertion point.
        // Example: with starts {0, 10, 20}, index 15 gives -3 and then run 1.
        return i >= 0 ? i : -i - 2;
    }

    private FE nth(int run)
    {
        FE e = I;
        while (run-- > 0)
            e = e.next;
        return e;
    }

    private long position(int index, int offset, boolean px)
    {
        // Only the run lookup is clamped; past last, the position keeps adding the last run's
        // size.
        int r = run(Math.max(0, Math.min(index, last)));
        FE e = nth(r);
        long size = px ? toPixels(e) : toTwips(e);
        // Example: a row of 300 twips with offset 128 (of 256) adds 150.
        return (px ? pixels : twips)[r] + size * (index - e.firstRC) + size * offset / (cols ? 1024 : 256);
    }

    public long getLPosTwips(int index, int offset)
    {
        return position(index, offset, false);
    }

    public long getLPosPixels(int index, int offset)
    {
        return position(index, offset, true);
    }

    private void find(long pos, boolean px)
    {
        positions();
        long[] at = px ? pixels : twips;
        int unit = cols ? 1024 : 256;
        FE e = I;
        for (int r = 0; e != null; r++, e = e.next)
        {
            long size = px ? toPixels(e) : toTwips(e);
            // Runs of size 0 are skipped, so a position never resolves to a hidden index.
            if (size > 0 && pos < at[r + 1])
            {
                long k = Math.max(0, (pos - at[r]) / size);
                A = e.firstRC + (int)k;
                E = (int)((pos - at[r] - k * size) * unit / size);
                return;
            }
        }
        // A position past the end gives the last index with a full offset.
        A = last;
        E = unit;
    }

    public void calcRCFromLPosTwips(long pos)
    {
        find(pos, false);
    }

    public void calcRCFromLPosPixels(long pos)
    {
        find(pos, true);
    }
}
