package BI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Pool of shared records (fonts, value formats, validation rules, defined names, pivot items):
 * equal records are kept once (find / makeNew), so that the objects referring to them share one
 * record. Records are YF objects, whose index slot the pool uses during a garbage collection:
 * prepareNewIndex marks them unused, the referring objects mark the ones they use (setUsed),
 * compact drops the unused ones and gives every remaining record its new index. Before writing,
 * setNewIndexToIdentity gives every record its place as index.
 */
public class KC extends S_2
{
    /**
     * The copy strategy of a pool.
     */
    public interface Strategy extends QD.Strategy
    {
    }

    private final int m_nGranularity;
    private final Strategy m_strategy;
    /** The sort method found last by I(II_2, II_2, X_2), with the class it was found on. */
    private Class<?> m_sortClass;
    private Method m_sortMethod;

    public KC(Class recordClass)
    {
        this(recordClass, 0, null);
    }

    /**
     * A pool that grows by at most granularity + 1 slots at a time.
     */
    public KC(Class recordClass, int granularity)
    {
        this(recordClass, granularity, null);
    }

    public KC(Class recordClass, Strategy strategy)
    {
        this(recordClass, 0, strategy);
    }

    public KC(Class recordClass, int granularity, Strategy strategy)
    {
        super(recordClass);
        m_nGranularity = granularity;
        // Granularity 0 leaves the limit at 0. Granularity 15 grows by at most 16 slots at a time.
        m_nGrowLimit = granularity > 0 ? granularity + 1 : 0;
        m_strategy = strategy != null ? strategy : new CJ.ArrayStrategy();
    }

    /**
     * The copy of a pool is made by the hook I(EI).
     */
    @Override
    public MB newInstance(EI ei)
    {
        return I(ei);
    }

    /**
     * Hook: makes the (empty) pool that becomes the copy of this one.
     */
    protected MB I(EI ei)
    {
        // The copy gets its own strategy instance and no records; the copy step fills them in.
        return new KC(getElementClass(), m_nGranularity, (Strategy)m_strategy.getInstanceCopy());
    }

    /**
     * Hook: whether equal records may be kept more than once. When true, makeNew always adds and
     * find only finds the record itself.
     */
    public boolean allowDups()
    {
        return false;
    }

    /**
     * Deep copy of the records of the source pool. A record that already has a copy in the
     * context gets it (records stay shared); otherwise, as the strategy says, the record is copied
     * into the destination's record of the same class at its place, or cloned.
     */
    @Override
    protected void I(II_2 from, EI ei, boolean deep)
    {
        if (!deep) {
            super.I(from, ei, deep);
            return;
        }
        KC src = (KC)from;
        if (src == this) {
            return;
        }
        // Destination records are reused with any strategy but the array strategy, and with that
        // one only when its I() is true.
        boolean reuse = !(m_strategy instanceof CJ.ArrayStrategy) || ((CJ.ArrayStrategy)m_strategy).I();
        int size = src.getSize();
        // Grown first, so that the loop has a destination slot for every source record.
        growSize(size);
        for (int i = 0; i < size; i++) {
            Object s = src.C[i];
            Object d = C[i];
            if (s == null) {
                C[i] = null;
            } else if (ei.hasDstCopy(s)) {
                // A record already copied in the context is shared, not copied twice.
                C[i] = ei.getDstCopy(s);
            } else if (reuse && d != null && d != s && d.getClass() == s.getClass()) {
                // Recorded before the copy, so that references back to s find d, which stays in
                // its slot.
                ei.setDstCopy(s, d);
                AC.copy(s, d, ei);
            } else {
                C[i] = AC.clone(s, ei);
            }
        }
        // The destination ends with exactly the source's number of records.
        setSize(size, true);
    }

    /**
     * Whether the record in the pool is equal to the other one.
     */
    private static boolean equalRecords(Object record, Object other)
    {
        if (record == null || other == null) {
            return record == other;
        }
        // Records of different classes never match, whatever compare says.
        if (record instanceof YF && other instanceof II_2) {
            return record.getClass() == other.getClass() && ((YF)record).compare((II_2)other) == 0;
        }
        return record.equals(other);
    }

    /**
     * The index of the record: the record itself, or (without duplicates) a record equal to it.
     * -1 when there is none.
     */
    @Override
    public int find(Object record)
    {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            // Identity first, so a record already in the pool is found even when duplicates are
            // allowed.
            if (C[i] == record) {
                return i;
            }
        }
        if (!allowDups() && record != null) {
            for (int i = 0; i < size; i++) {
                if (equalRecords(C[i], record)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The pool's record equal to the given one; the given record is added when there is none,
     * and then belongs to the pool.
     */
    public Object makeNew(Object record)
    {
        int index = find(record);
        if (index >= 0) {
            return C[index];
        }
        // The given record itself joins the pool, not a copy of it.
        add(record);
        return record;
    }

    /**
     * Like makeNew, but returns the index of the pool's record, which also gets that index as its
     * new index.
     */
    public int makeNewIndex(Object record)
    {
        int index = find(record);
        if (index < 0) {
            add(record);
            // The record added is taken to be at the last index.
            index = getSize() - 1;
        }
        Object pooled = C[index];
        if (pooled instanceof YF) {
            ((YF)pooled).setLegacyNewIndex(index);
        }
        return index;
    }

    /**
     * Inserts the record before the index; the records from there on move up.
     */
    public void insert(Object record, int index)
    {
        int size = getSize();
        if (index < 0 || index > size) {
            // index == size is allowed and appends at the end.
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // Grown first, so the shift has room. With size 3 and index 1, slots 1 and 2 move to 2 and
        // 3.
        setSize(size + 1, true);
        System.arraycopy(C, index, C, index + 1, size - index);
        C[index] = record;
    }

    /**
     * Makes room for count records, so that adding up to that many does not reallocate.
     */
    public void preAllocate(int count)
    {
        ensureCapacity(count);
    }

    /**
     * Starts a garbage collection: the first fixed records are kept in any case (they keep their
     * place as index), all others are marked unused until something marks them used.
     */
    public void prepareNewIndex(int fixed)
    {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            Object record = C[i];
            if (record instanceof YF) {
                // With fixed 2, records 0 and 1 get new indexes 0 and 1 whether or not anything
                // uses them.
                if (i < fixed) {
                    ((YF)record).setLegacyNewIndex(i);
                } else {
                    ((YF)record).setUnusedIndexFlag();
                }
            }
        }
    }

    private static boolean isUsed(Object record)
    {
        // A record that is not YF has no flag and counts as used; an empty slot never does.
        return record != null && (!(record instanceof YF) || ((YF)record).isUsedIndexFlag());
    }

    /**
     * Whether compact(fixed) would drop anything: an empty slot or an unused record after the
     * first fixed ones.
     */
    public boolean needsCompacting(int fixed)
    {
        int size = getSize();
        // A negative fixed counts as 0.
        for (int i = Math.max(fixed, 0); i < size; i++) {
            if (!isUsed(C[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the empty slots and unused records after the first fixed ones. Every remaining record
     * gets its new place as its new index; the dropped ones are left marked unused.
     */
    public void compact(int fixed)
    {
        int size = getSize();
        int n = 0;
        for (int i = 0; i < size; i++) {
            Object record = C[i];
            // Fixed slots are kept even when empty or unused, so their indexes do not move. With
            // fixed 1, [A, unused B, C] becomes [A, C], with new indexes 0 and 1.
            if (i < fixed || isUsed(record)) {
                C[n] = record;
                if (record instanceof YF) {
                    ((YF)record).setLegacyNewIndex(n);
                }
                n++;
            } else if (record instanceof YF) {
                ((YF)record).setUnusedIndexFlag();
            }
        }
        setSize(n, true);
    }

    /**
     * Gives every record its place as its new index.
     */
    public void setNewIndexToIdentity()
    {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            if (C[i] instanceof YF) {
                ((YF)C[i]).setLegacyNewIndex(i);
            }
        }
    }

    /**
     * Marks every record unused (without index), before makeNewIndex hands out indexes again.
     */
    public void setNewIndexToUnused()
    {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            if (C[i] instanceof YF) {
                ((YF)C[i]).setUnusedIndexFlag();
            }
        }
    }

    /**
     * Hook: the sort order of two records, negative when the first one goes first. By default the
     * records' own compare(II_2, X_2) decides where they have one; records without it keep their
     * order.
     */
    protected int I(II_2 first, II_2 second, X_2 context)
    {
        Class<?> cls = first.getClass();
        // The method is cached for the last class only, so alternating classes look it up again
        // each time.
        if (cls != m_sortClass) {
            m_sortClass = cls;
            try {
                m_sortMethod = cls.getMethod("compare", II_2.class, X_2.class);
                // the record class itself need not be public
                m_sortMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                m_sortMethod = null;
            }
        }
        if (m_sortMethod == null) {
            // Without compare, records order as equal, and the stable sort keeps them in place.
            return 0;
        }
        try {
            return ((Integer)m_sortMethod.invoke(first, second, context)).intValue();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // The record's own exception is rethrown unwrapped, so callers see it as thrown.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            }
            if (cause instanceof Error) {
                throw (Error)cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sorts the records in ascending order of I(II_2, II_2, X_2), keeping the order of records
     * that compare equal. Empty slots go last.
     */
    public void sort(X_2 context)
    {
        sort(context, false);
    }

    public void sort()
    {
        sort(null, false);
    }

    /**
     * Sorts the records in descending order when descending is set, otherwise ascending.
     */
    public void sort(boolean descending)
    {
        sort(null, descending);
    }

    private void sort(X_2 context, boolean descending)
    {
        int size = getSize();
        if (size < 2) {
            return;
        }
        // Sorted in a copy of the used slots, then written back over them.
        Object[] work = new Object[size];
        System.arraycopy(C, 0, work, 0, size);
        Object[] tmp = new Object[size];
        mergeSort(work, tmp, 0, size, context, descending);
        System.arraycopy(work, 0, C, 0, size);
    }

    private int order(Object a, Object b, X_2 context, boolean descending)
    {
        if (a == null || b == null) {
            // Empty slots order after every record, in descending order as well.
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        int n = I((II_2)a, (II_2)b, context);
        return descending ? -n : n;
    }

    /**
     * Stable merge sort of a[from..to). It does not rely on the order being consistent, since
     * some record orders break ties by the argument order.
     */
    private void mergeSort(Object[] a, Object[] tmp, int from, int to, X_2 context, boolean descending)
    {
        if (to - from < 2) {
            return;
        }
        // >>> 1 gives the right midpoint even when from + to overflows int.
        int mid = (from + to) >>> 1;
        mergeSort(a, tmp, from, mid, context, descending);
        mergeSort(a, tmp, mid, to, context, descending);
        int i = from;
        int j = mid;
        int k = from;
        while (i < mid && j < to) {
            // the left element goes first unless the right one orders strictly before it
            if (order(a[j], a[i], context, descending) < 0) {
                tmp[k++] = a[j++];
            } else {
                tmp[k++] = a[i++];
            }
        }
        while (i < mid) {
            tmp[k++] = a[i++];
        }
        while (j < to) {
            tmp[k++] = a[j++];
        }
        System.arraycopy(tmp, from, a, from, to - from);
    }
}
