package BI;

import java.lang.reflect.Array;

/**
 * Growable array of objects of one element class. The elements are C[0..getSize()); the backing
 * array is made with the element class as its component type, so subclasses can keep a typed view
 * of it (they are told of each new backing array through I(Object[])).
 * <p>
 * A copy of the array copies its elements through an RF.ArrayStrategy: by default each element
 * gets its own copy (the same copy for an element met before in the copy context).
 */
public class QD extends AD
{
    /**
     * How a pool or array copies its elements; a copy of the pool gets its own strategy object.
     */
    public interface Strategy
    {
        Strategy getInstanceCopy();
    }

    /**
     * One default strategy serves every array that is given none.
     */
    private static final RF.ArrayStrategy s_defaultStrategy = new RF.ArrayStrategy();

    /** The backing array; never null. */
    protected Object[] C;
    /**
     * Rule: 0 <= m_nSize <= C.length, and slots from m_nSize on hold null.
     */
    private int m_nSize;
    private final Class m_elementClass;
    private final RF.ArrayStrategy m_strategy;
    /** Largest number of slots added at once when the array grows; 0 for no limit. */
    int m_nGrowLimit;

    public QD(Class elementClass)
    {
        this(elementClass, null);
    }

    QD(Class elementClass, RF.ArrayStrategy strategy)
    {
        // A null element class means Object.
        m_elementClass = elementClass != null ? elementClass : Object.class;
        m_strategy = strategy != null ? strategy : s_defaultStrategy;
        // the subclass gets its typed view of the (empty) array at once
        setArray(newArray(0));
    }

    final Class getElementClass()
    {
        return m_elementClass;
    }

    private Object[] newArray(int length)
    {
        // The component type is the element class, so storing an object of another class throws
        // ArrayStoreException.
        return (Object[])Array.newInstance(m_elementClass, length);
    }

    /**
     * Puts a new backing array in place and tells the subclass.
     */
    final void setArray(Object[] array)
    {
        C = array;
        I(array);
    }

    /**
     * Hook: called with each new backing array, so that a subclass can keep a typed view of it.
     */
    protected void I(Object[] array)
    {
    }

    /**
     * Makes the backing array hold at least capacity slots, keeping the elements.
     */
    final void ensureCapacity(int capacity)
    {
        if (capacity > C.length) {
            // Grows by the current length, at least 8, capped by m_nGrowLimit; e.g. length 20
            // needing 21 becomes 40, or 25 with a limit of 5.
            int grow = Math.max(C.length, 8);
            if (m_nGrowLimit > 0 && grow > m_nGrowLimit) {
                grow = m_nGrowLimit;
            }
            // A larger requested capacity is taken as is.
            Object[] array = newArray(Math.max(capacity, C.length + grow));
            // Only the elements are copied; the new slots stay null.
            System.arraycopy(C, 0, array, 0, m_nSize);
            setArray(array);
        }
    }

    /**
     * Replaces the backing array by one that holds exactly the elements.
     */
    final void trimCapacity()
    {
        if (C.length != m_nSize) {
            Object[] array = newArray(m_nSize);
            System.arraycopy(C, 0, array, 0, m_nSize);
            setArray(array);
        }
    }

    public int getSize()
    {
        return m_nSize;
    }

    public Object getObject(int index)
    {
        // The bound is the size, not the capacity, so spare slots cannot be reached.
        if (index < 0 || index >= m_nSize) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return C[index];
    }

    public void setObject(int index, Object obj)
    {
        if (index < 0 || index >= m_nSize) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        C[index] = obj;
    }

    /**
     * Sets the number of elements. The elements below the new size are kept, new slots are
     * empty (null). When the array shrinks, preserve keeps the backing array for later growth;
     * otherwise it is cut to the new size.
     */
    public void setSize(int size, boolean preserve)
    {
        if (size < 0) {
            throw new ArrayIndexOutOfBoundsException(size);
        }
        if (size > m_nSize) {
            // New slots are null already, since slots past the size are always kept null.
            ensureCapacity(size);
            m_nSize = size;
        } else {
            for (int i = size; i < m_nSize; i++) {
                // Dropped slots are nulled to keep the null tail and release their objects.
                C[i] = null;
            }
            m_nSize = size;
            if (!preserve) {
                trimCapacity();
            }
        }
    }

    /**
     * Removes all elements and frees the backing array.
     */
    @Override
    public void clear()
    {
        m_nSize = 0;
        setArray(newArray(0));
    }

    /**
     * The copy of an array starts empty: the elements are filled in by copy.
     */
    @Override
    public MB newInstance(EI ei)
    {
        QD dst = (QD)super.newInstance(ei);
        // Whatever size and array super gave the new instance, it starts empty with its own array.
        dst.m_nSize = 0;
        dst.setArray(dst.newArray(0));
        return dst;
    }

    /**
     * Copies the elements of the source array into this one (I(II_2, EI, true)).
     */
    @Override
    public void copy(II_2 src, EI ei)
    {
        if (ei == null) {
            // Without a context, a temporary one is taken and released afterwards.
            EI tmp = EI.getCopyInfo();
            I(src, tmp, true);
            tmp.release();
        } else {
            I(src, ei, true);
        }
    }

    /**
     * Hook: whether the elements of the source get their new instances before they are copied.
     * When false, the elements this array already holds are copied into where they are of the
     * source element's class (and the others are cloned).
     */
    protected boolean Z(EI ei)
    {
        return true;
    }

    /**
     * Hook: copies the source array into this one. With deep, the elements are copied through
     * the strategy (new instances, then copies); otherwise this array gets the source's elements,
     * or their copies where the context has copies of them. The size becomes the one that the
     * strategy picks from the two sizes.
     */
    protected void I(II_2 from, EI ei, boolean deep)
    {
        QD src = (QD)from;
        // Copying onto itself changes nothing.
        if (src == this) {
            return;
        }
        int nSrcSize = src.m_nSize;
        int nDstSize = m_nSize;
        // The size is picked from the old sizes, before either array changes.
        int size = m_strategy.pickSize(nSrcSize, nDstSize, ei);
        // the strategy works on both arrays with their old sizes
        ensureCapacity(Math.max(Math.max(nSrcSize, nDstSize), size));
        if (deep) {
            if (Z(ei)) {
                m_strategy.deepNewInstance(src.C, C, nSrcSize, this, nDstSize, ei);
            }
            m_strategy.deepCopy(src.C, C, nSrcSize, this, nDstSize, ei);
        } else {
            m_strategy.shallowCopy(src.C, C, nSrcSize, this, nDstSize, ei);
        }
        // Slots from the new size on are nulled, keeping the null tail whatever the strategy wrote
        // there.
        for (int i = size; i < C.length; i++) {
            C[i] = null;
        }
        m_nSize = size;
    }
}
