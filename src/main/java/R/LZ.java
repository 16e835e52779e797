package R;

import BI.CC;
import BI.JC;

import java.util.ArrayList;

/**
 * What the books of one group share: the list of the books, the calc engine, the scheduler of
 * recalculation and garbage collection (B), the cell clipboard (C), and the view that last cut
 * cells to the clipboard (I).
 */
public class LZ
{
    /**
     * initialValue builds one LZ for a group the first time that group is asked for; later calls
     * get the same one.
     */
    private static final JC s_caches = new JC() {
        @Override
        protected Object initialValue(CC group)
        {
            return new LZ();
        }
    };

    public final Scheduler B = new Scheduler();
    public final Clipboard C = new Clipboard();
    public YI I;

    private final ArrayList<RI> books = new ArrayList<RI>();
    private final OZ engine;

    private LZ()
    {
        engine = new OZ();
    }

    /**
     * The cache of the group, made on first use.
     */
    public static LZ I(CC group)
    {
        return (LZ)s_caches.get(group);
    }

    void I(RI book)
    {
        // The check keeps a book from being listed twice; removing a book that is not listed
        // changes nothing.
        if (!books.contains(book))
            books.add(book);
    }

    void Z(RI book)
    {
        books.remove(book);
    }

    public int getBookCount()
    {
        return books.size();
    }

    public RI getBook(int index)
    {
        return books.get(index);
    }

    /**
     * The book of the name, with or without its path, in any case; null when there is none.
     */
    public RI findBook(String name)
    {
        // The name must not be null. Books without a name are skipped, and the first match in list
        // order wins.
        for (RI book : books) {
            if (book.getName() != null
                    && (name.equalsIgnoreCase(book.getName()) || name.equalsIgnoreCase(book.getRealName())))
                return book;
        }
        return null;
    }

    public OZ getCalcEngine()
    {
        return engine;
    }

    /**
     * A fresh copy context that maps nothing, for copies made on their own.
     */
    public JD getNullCopyInfo()
    {
        // A new context on every call, so separate copies share no mappings.
        return new JD();
    }

    /**
     * The links between the books changed (a book came, went or was renamed): the engine checks
     * the references to other books again.
     */
    public void invalidateSupBooks()
    {
        engine.checkSupBooks();
    }

    public void scheduleGC()
    {
        B.scheduleGC();
    }

    /**
     * Recalculates the books that wait for it through the engine, and collects the garbage of the
     * group when a collection is due.
     */
    public class Scheduler
    {
        private boolean gcPending;

        /**
         * The book and the books related to it wait for a recalculation.
         */
        public void invalidateRecalc(RI book)
        {
            book.m_relatedBooks.invalidateRecalc();
        }

        /**
         * The order of calculation changed (sheets or names moved); the engine works the order
         * out on each recalculation, so the book only waits for one.
         */
        public void invalidateOrder(RI book)
        {
            invalidateRecalc(book);
        }

        /**
         * Recalculates the book when it waits for it.
         */
        public void checkRecalc(RI book, boolean background, boolean changedRef) throws InterruptedException
        {
            // Only a book whose related books were marked by invalidateRecalc is recalculated.
            if (book.m_relatedBooks.m_bNeedsRecalc)
                recalc(book, background, changedRef);
        }

        /**
         * Recalculates the book and its related books, unless the thread was interrupted.
         */
        public void recalc(RI book, boolean background, boolean changedRef) throws InterruptedException
        {
            // Thread.interrupted clears the flag as it reads it; the exception carries the
            // interruption on instead.
            if (Thread.interrupted())
                throw new InterruptedException();
            engine.recalc(book);
        }

        public void scheduleGC()
        {
            gcPending = true;
        }

        /**
         * Collects when a collection was scheduled, or always with force.
         */
        public void checkGC(boolean force) throws InterruptedException
        {
            if (Thread.interrupted())
                throw new InterruptedException();
            if (gcPending || force)
                gc();
        }

        /**
         * Frees the formulas and names that the books no longer use (replaced formulas are only
         * dropped, not released one by one).
         */
        public void gc()
        {
            // Cleared first; System.gc only asks the JVM for a collection.
            gcPending = false;
            System.gc();
        }
    }

    /**
     * The cells copied (mode 1) or cut (mode 2) for pasting; mode 0 when there are none.
     */
    public class Clipboard extends HK
    {
        private int mode;
        private YH sheet;

        public void copy(YH sheet, int row1, int col1, int row2, int col2)
        {
            set(1, sheet, row1, col1, row2, col2);
        }

        public void cut(YH sheet, int row1, int col1, int row2, int col2)
        {
            set(2, sheet, row1, col1, row2, col2);
        }

        private void set(int mode, YH sheet, int row1, int col1, int row2, int col2)
        {
            this.mode = mode;
            // Mode and sheet first, then the bounds through the rectangle's own set.
            this.sheet = sheet;
            set(row1, col1, row2, col2);
        }

        /**
         * Empties the clipboard and forgets the view that cut to it.
         */
        public void cancel()
        {
            // The bounds are left as they were; mode 0 alone marks the clipboard empty.
            mode = 0;
            sheet = null;
            I = null;
        }

        /**
         * Remembers the view that cut the cells.
         */
        public void I(OG view)
        {
            I = view;
        }

        public int getMode()
        {
            return mode;
        }

        public YH getSheet()
        {
            return sheet;
        }
    }
}
