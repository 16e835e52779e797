package V;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;

import R.RI;

/**
 * Bracket around one change of a pivot range (or of the caches of a book's pivot group): made
 * before the change, I() after it succeeded, Z() closes it. Brackets of a book nest; when the
 * outermost one closes, the pivot ranges changed inside it are laid out again.
 */
public class SA
{
    /** The open brackets of one book and what changed inside them. */
    private static class Open
    {
        int depth;
        final LinkedHashSet<CJ> pivots = new LinkedHashSet<CJ>();
        OF group;
    }

    /**
     * Keyed by book identity and shared by all threads, so every access holds its lock.
     */
    private static final IdentityHashMap<RI, Open> open = new IdentityHashMap<RI, Open>();

    private final CJ pivot;
    private final OF group;
    private final RI book;
    private boolean changed;
    private boolean closed;

    private SA(CJ pivot, OF group, RI book)
    {
        this.pivot = pivot;
        this.group = group;
        this.book = book;
        synchronized (open) {
            Open o = open.get(book);
            if (o == null) {
                open.put(book, o = new Open());
            }
            o.depth++;
        }
    }

    /** Opens a bracket around a change of one pivot range. */
    public static SA I(CJ pivot, RI book)
    {
        return new SA(pivot, null, book);
    }

    /** Opens a bracket around a change of the caches, which concerns every pivot range. */
    public static SA I(OF group, RI book)
    {
        return new SA(null, group, book);
    }

    /** The change was made. */
    public void I()
    {
        changed = true;
    }

    /** Closes the bracket; the outermost one lays out the pivot ranges changed inside it. */
    public void Z()
    {
        // A second Z() is ignored, so the depth is counted down only once.
        if (closed) {
            return;
        }
        closed = true;
        Open o;
        synchronized (open) {
            o = open.get(book);
            // An unchanged bracket still counts down; a bracket that is never closed keeps the
            // book's layout pending.
            if (changed) {
                if (pivot != null) {
                    o.pivots.add(pivot);
                } else {
                    o.group = group;
                }
            }
            if (--o.depth > 0) {
                return;
            }
            // Removed before laying out, so brackets opened during the layout start a fresh
            // nesting.
            open.remove(book);
        }
        if (o.group != null) {
            BI.S_2 ranges = new BI.S_2(CJ.class);
            o.group.getPivotRanges(ranges);
            // The set keeps each pivot range once, in the order it was first added.
            for (int i = 0; i < ranges.getSize(); i++) {
                o.pivots.add((CJ)ranges.getObject(i));
            }
        }
        for (CJ p : o.pivots) {
            p.Z();
        }
    }
}
