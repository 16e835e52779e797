package V;

import R.NZ;
import R.RI;
import R.YH;

/**
 * The pivot group of a book: the registry of its pivot caches. The pivot ranges themselves are
 * kept by their sheets and collected from there.
 */
public class OF extends BI.FJ implements BI.SJ
{
    private final RI book;
    private final BI.S_2 caches = new BI.S_2(UZ.class);
    /** Caches that a pivot range used when prepareForCompact ran. */
    private final BI.S_2 used = new BI.S_2(UZ.class);

    public OF(RI book)
    {
        this.book = book;
    }

    /** Adds a new, empty cache. */
    public UZ addCache()
    {
        UZ cache = new UZ(book, null);
        addCache(cache);
        return cache;
    }

    public void addCache(UZ cache)
    {
        // A cache already in the group is not added twice, and the indexes are then left as they
        // are.
        if (caches.find(cache) < 0) {
            caches.add(cache);
            resetIndexes();
        }
    }

    public UZ getRWPivotCache(int index)
    {
        return (UZ)caches.getObject(index);
    }

    public void remove(UZ cache)
    {
        // The remaining caches are renumbered so that each index matches its new place.
        caches.remove(cache);
        resetIndexes();
    }

    public int getCacheCount()
    {
        return caches.getSize();
    }

    /** The pivot range of the book whose cache reads the source, or null. */
    public CJ getPivotRange(NZ source)
    {
        // Sheets are searched in order, and the first match wins.
        for (int i = 0; i < book.getSheetCount(); i++) {
            CJ p = book.getSheet(i).getPivotRange(source);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Adds every pivot range of the book to r. */
    public void getPivotRanges(BI.S_2 r)
    {
        for (int i = 0; i < book.getSheetCount(); i++) {
            book.getSheet(i).getPivotRanges(r);
        }
    }

    /**
     * A copy of the cache of another group (or of this one), added to this group. The copy gets
     * its own fields and records, so the pivot using it can change them alone.
     */
    public UZ makeCopy(OF from, UZ cache)
    {
        // The copy is cloned with a fresh EI, then registered so that it gets its index.
        UZ copy = (UZ)cache.clone(new BI.EI());
        addCache(copy);
        return copy;
    }

    /** Numbers the caches by their place in the group. */
    public void resetIndexes()
    {
        // Afterwards cache i has index i. Every change to the list must end with this.
        for (int i = caches.getSize(); --i >= 0; ) {
            getRWPivotCache(i).index = i;
        }
    }

    /**
     * Visits the source formulas of the caches: when references are added, each list source
     * evaluates its formula again, so its region follows the sheets.
     */
    public void visitAllFormulas(boolean addReferences, boolean removeReferences, boolean bBook,
            boolean suppressDynamicRangeUpdate, short postProcessingMode)
    {
        // Nothing is done when references are only removed or dynamic range updates are
        // suppressed.
        if (!addReferences || suppressDynamicRangeUpdate) {
            return;
        }
        for (int i = caches.getSize(); --i >= 0; ) {
            R.WB source = getRWPivotCache(i).G();
            // Only NZ sources are evaluated again; other sources are left alone.
            if (source instanceof NZ) {
                source.finishRead();
            }
        }
    }

    /** Notes the caches that a pivot range still uses. */
    public void prepareForCompact()
    {
        BI.S_2 ranges = new BI.S_2(CJ.class);
        getPivotRanges(ranges);
        // The used set is rebuilt from scratch on each call.
        used.delete(0, used.getSize());
        for (int i = ranges.getSize(); --i >= 0; ) {
            UZ cache = ((CJ)ranges.getObject(i)).getCache();
            // Ranges without a cache are skipped, and a cache shared by several ranges is noted
            // once.
            if (cache != null && used.find(cache) < 0) {
                used.add(cache);
            }
        }
    }

    /** Drops the caches that no pivot range used at prepareForCompact. */
    public void compact()
    {
        // This walks backward so that deleting index i does not shift the caches still to visit. A
        // cache added after prepareForCompact, or before any call to it, is not in used and is
        // dropped.
        for (int i = caches.getSize(); --i >= 0; ) {
            if (used.find(caches.getObject(i)) < 0) {
                caches.delete(i, 1);
            }
        }
        resetIndexes();
    }
}
