package R;

import BI.EI;

import java.util.IdentityHashMap;

/**
 * Copy context between a source and a destination sheet or book. The destination comes first in
 * the constructors and setters.
 * <p>
 * Between beginIteration and endIteration the copies recorded are kept apart and dropped at the
 * end, so one source can be copied into several destinations, each getting copies of its own.
 */
public class Z_2 extends EI
{
    private RI srcBook, dstBook;
    private YH srcSheet, dstSheet;
    /** Copies recorded in the current iteration, or null outside one. */
    private IdentityHashMap<Object, Object> iteration;

    /**
     * Shares the copies of the original context; takes its books and sheets when it is a Z_2.
     */
    public Z_2(EI original)
    {
        super(original);
        if (original instanceof Z_2) {
            Z_2 z = (Z_2)original;
            // The books are taken as they stand and the sheets are set directly, so a context with
            // books but no sheets keeps its books.
            I(z.dstBook, z.srcBook);
            dstSheet = z.dstSheet;
            srcSheet = z.srcSheet;
        }
    }

    public Z_2(RI dst, RI src)
    {
        // With no original the context starts with copies of its own.
        this((EI)null);
        I(dst, src);
    }

    public Z_2(YH dst, YH src)
    {
        this((EI)null);
        I(dst, src);
    }

    public void I(RI dst, RI src)
    {
        dstBook = dst;
        srcBook = src;
    }

    /**
     * Sets the sheets and their books.
     */
    public void I(YH dst, YH src)
    {
        dstSheet = dst;
        srcSheet = src;
        // A null sheet gives a null book on that side.
        I(dst != null ? dst.m_book : null, src != null ? src.m_book : null);
    }

    public RI getSrcBook()
    {
        return srcBook;
    }

    public RI getDstBook()
    {
        return dstBook;
    }

    public YH getDstSheet()
    {
        return dstSheet;
    }

    public boolean isCopyBetweenBooks()
    {
        // False when either book is unset or both are the same book.
        return srcBook != null && dstBook != null && srcBook != dstBook;
    }

    public boolean isCopyBetweenSheets()
    {
        return srcSheet != null && dstSheet != null && srcSheet != dstSheet;
    }

    /** The cell being copied (CC.copy brackets its field copy with I(dst, src) and I()). */
    CC dstCell, srcCell;

    public void I(CC dst, CC src)
    {
        dstCell = dst;
        srcCell = src;
    }

    public void I()
    {
        dstCell = srcCell = null;
    }

    public void beginIteration()
    {
        // Beginning again drops the copies of an iteration that was not ended.
        iteration = new IdentityHashMap<Object, Object>();
    }

    public void endIteration()
    {
        iteration = null;
    }

    @Override
    public Object getDstCopy(Object src)
    {
        // Copies of the iteration hide the shared ones. An entry recorded as null falls back to
        // the shared copies.
        Object dst = iteration != null ? iteration.get(src) : null;
        return dst != null ? dst : super.getDstCopy(src);
    }

    @Override
    public boolean hasDstCopy(Object src)
    {
        return (iteration != null && iteration.containsKey(src)) || super.hasDstCopy(src);
    }

    @Override
    public void setDstCopy(Object src, Object dst)
    {
        // Inside an iteration copies never reach the shared map, so endIteration drops them all. A
        // null source always goes to the shared map.
        if (iteration != null && src != null)
            iteration.put(src, dst);
        else
            super.setDstCopy(src, dst);
    }
}
