package BI;

/**
 * Shared record kept in a pool (KC): fonts, formats, rules, pivot items. Cells and other objects
 * refer to one record for equal values, so a copy copies each record once (through the copy
 * context) and the copies stay shared. Subclasses make the new instance in sharedNewInstance and
 * copy their state in sharedCopy; compare tells the pool whether two records are equal.
 * <p>
 * A record's index slot tells its place in the pool: UNUSED while the record is in no pool or
 * nothing refers to it, USED when it is referred to but has no index yet, otherwise the index the
 * pool gave it (its new index after compaction). An "application index" n, given while a list of
 * records is being reordered, is kept as -n-1.
 */
public abstract class YF implements MB, II_2, Cloneable
{
    /** Index slot value: the record is in no pool, or nothing refers to it. */
    private static final int UNUSED = Integer.MIN_VALUE;
    /** Index slot value: something refers to the record, which has no index yet. */
    private static final int USED = Integer.MIN_VALUE + 1;

    /**
     * A new record is in no pool.
     */
    private int index = UNUSED;

    protected YF()
    {
    }

    /**
     * Copy constructor: the copy is a new record, in no pool yet.
     */
    protected YF(YF src, EI ei)
    {
    }

    /**
     * Makes the record that becomes the copy of this one. The default is a field by field
     * duplicate; subclasses that refer to other objects make it through a constructor.
     */
    protected MB sharedNewInstance(EI ei)
    {
        try {
            // The duplicate shares referenced objects and carries the source's index slot, which
            // newInstance resets.
            return (MB)super.clone();
        } catch (CloneNotSupportedException e) {
            // YF is Cloneable, so Object.clone always succeeds here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the state of the source record into this one. The index slot belongs to each
     * record's place in its pool and is not copied.
     */
    protected void sharedCopy(II_2 src, EI ei)
    {
    }

    /**
     * 0 when the other record is equal to this one, otherwise non-zero. A record without state of
     * its own is only equal to itself.
     */
    public int compare(II_2 other)
    {
        // Subclasses with state override this; otherwise equal records stay distinct in the pool.
        return other == this ? 0 : 1;
    }

    public MB newInstance(EI ei)
    {
        MB dst = sharedNewInstance(ei);
        // sharedNewInstance may return an MB that is not a YF; only a YF has a slot to reset.
        if (dst instanceof YF) {
            // A duplicate made by sharedNewInstance is in no pool yet.
            ((YF)dst).index = UNUSED;
        }
        return dst;
    }

    public void copy(II_2 src, EI ei)
    {
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            sharedCopy(src, tmp);
            tmp.release();
        } else {
            sharedCopy(src, ei);
        }
    }

    /**
     * Marks this record as referenced; an index it already has is kept.
     */
    public void setUsed()
    {
        // An index or application index already set is kept. setUsedIndexFlag overwrites it.
        if (index == UNUSED) {
            index = USED;
        }
    }

    public void setUsedIndexFlag()
    {
        index = USED;
    }

    public void setUnusedIndexFlag()
    {
        index = UNUSED;
    }

    /**
     * Whether something refers to this record (it is marked used or has an index).
     */
    public boolean isUsedIndexFlag()
    {
        // Also true for an application index.
        return index != UNUSED;
    }

    public boolean isUnusedIndexFlag()
    {
        return index == UNUSED;
    }

    /**
     * The index the pool gave this record (its new index after compaction).
     */
    public int getLegacyNewIndex()
    {
        // Returns UNUSED, USED or an application index as they are, all negative, when the slot
        // holds no pool index.
        return index;
    }

    public void setLegacyNewIndex(int index)
    {
        this.index = index;
    }

    /**
     * The index slot as it is: an index, or an application index n kept as -n-1.
     */
    public int getAnyIndex()
    {
        return index;
    }

    public void setApplicationIndex(int n)
    {
        // n = 0 is kept as -1 and n = 5 as -6. n must stay below Integer.MAX_VALUE - 1: n =
        // MAX_VALUE - 1 gives USED and n = MAX_VALUE gives UNUSED.
        index = -n - 1;
    }

    public boolean isApplicationIndex()
    {
        // The two flags are negative too, so they are excluded.
        return index < 0 && index != UNUSED && index != USED;
    }
}
