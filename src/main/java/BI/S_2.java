package BI;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Growable typed array of objects with copy support: the base of the many object lists of the
 * model (cells of a row, rows, shapes, rules). Besides the QD operations it inserts, deletes and
 * moves elements and copies shallowly or through a fresh copy context.
 */
public class S_2 extends QD
{
    public S_2(Class elementClass)
    {
        super(elementClass);
    }

    /**
     * An array whose elements are copied by the given strategy.
     */
    public S_2(Class elementClass, RF.ArrayStrategy strategy)
    {
        super(elementClass, strategy);
    }

    public boolean isEmpty()
    {
        return getSize() == 0;
    }

    /**
     * The backing array; its first getSize() slots are the elements.
     */
    public Object[] getObjects()
    {
        // Its length may exceed getSize().
        return C;
    }

    /**
     * The index of the first element that is not null, or -1 when there is none.
     */
    public int getFirst()
    {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            if (C[i] != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Grows the array to hold at least size elements; a larger array is left as it is.
     */
    public void growSize(int size)
    {
        if (size > getSize()) {
            setSize(size, true);
        }
    }

    /**
     * Sets the element, growing the array to hold the index first.
     */
    public void growAndSetObject(int index, Object obj)
    {
        // For index to exist the array needs index + 1 elements: index 4 grows a size-2 array to
        // 5.
        growSize(index + 1);
        setObject(index, obj);
    }

    /**
     * Appends the element and returns its index.
     */
    public int add(Object obj)
    {
        int size = getSize();
        setSize(size + 1, true);
        // C is read only after setSize, since setSize may replace the backing array.
        C[size] = obj;
        return size;
    }

    /**
     * The index of the element (the object itself, or else one equal to it), or -1 when there
     * is none.
     */
    public int find(Object obj)
    {
        int size = getSize();
        // Identity is tried over all elements first, so the object itself wins over an earlier
        // element equal to it.
        for (int i = 0; i < size; i++) {
            if (C[i] == obj) {
                return i;
            }
        }
        // A null argument matches only a null slot, and the identity pass finds that.
        if (obj != null) {
            for (int i = 0; i < size; i++) {
                if (obj.equals(C[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Puts the element at index; the elements from there on move up.
     */
    public void insert(Object obj, int index)
    {
        int size = getSize();
        // add makes room at the end, and the move then overwrites that appended slot. For example,
        // x inserted at 1 into [a,b,c] gives [a,x,b,c].
        add(obj);
        move(index, index + 1, size - index);
        C[index] = obj;
    }

    /**
     * Removes the element that find gives, if there is one; the elements after it move down.
     */
    public void remove(Object obj)
    {
        int index = find(obj);
        if (index >= 0) {
            delete(index, 1);
        }
    }

    /**
     * Removes count elements from index on; the elements after them move down.
     */
    public void delete(int index, int count)
    {
        int size = getSize();
        // Deleting zero elements at index == size is allowed.
        if (index < 0 || count < 0 || index + count > size) {
            throw new ArrayIndexOutOfBoundsException(index + count);
        }
        // The tail is shifted down before the size shrinks, so the last count slots are the ones
        // cut off.
        System.arraycopy(C, index + count, C, index, size - index - count);
        setSize(size - count, true);
    }

    /**
     * Moves the count slots at from to the slots at to. Slots past the end count as empty; the
     * array grows for elements that land past it. The slots left behind are emptied, and those
     * moved onto lose their elements.
     */
    public void move(int from, int to, int count)
    {
        // Only slots that exist are stored. For example, size 5, from 3, count 4 stores 2.
        int stored = Math.max(0, Math.min(count, getSize() - from));
        // The elements are taken out first because the two ranges may overlap and the target range
        // gets cleared.
        Object[] moved = stored > 0 ? java.util.Arrays.copyOfRange(C, from, from + stored) : null;
        clear(from, stored);
        // The whole target range within the size is cleared, even the part no stored element lands
        // on.
        clear(to, count);
        if (stored > 0) {
            // The array grows only for stored elements, so moving empty slots past the end does
            // not grow it.
            growSize(to + stored);
            System.arraycopy(moved, 0, C, to, stored);
        }
    }

    /**
     * Empties the slot at index; the size stays.
     */
    public void clear(int index)
    {
        setObject(index, null);
    }

    /**
     * Empties count slots from index on; the size stays.
     */
    public void clear(int index, int count)
    {
        int size = getSize();
        // The range is clipped to the array, so indexes outside it are ignored rather than thrown.
        for (int i = Math.max(index, 0), end = Math.min(index + count, size); i < end; i++) {
            C[i] = null;
        }
    }

    /**
     * Drops the empty slots at the end and cuts the backing array to the elements.
     */
    public void shrink()
    {
        int size = getSize();
        // An array whose slots are all empty shrinks to size 0.
        while (size > 0 && C[size - 1] == null) {
            size--;
        }
        setSize(size, false);
    }

    /**
     * Shrinks the element at the index when it is an array itself (a row of cells, say). An index
     * past the end is ignored.
     */
    public void shrink(int index)
    {
        if (index >= 0 && index < getSize() && C[index] instanceof S_2) {
            ((S_2)C[index]).shrink();
        }
    }

    /**
     * This array gets the source's elements, or their copies where the context has copies of
     * them (I(II_2, EI, false)).
     */
    public void shallowCopy(S_2 src, EI ei)
    {
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            I(src, tmp, false);
            // Only the temporary context is released; a context passed in is left to its caller.
            tmp.release();
        } else {
            I(src, ei, false);
        }
    }

    /**
     * A copy of this array made without recording it in the context, through a context of its
     * own when ei is null.
     */
    public MB directClone(EI ei)
    {
        EI ctx = ei != null ? ei : EI.getCopyInfo();
        MB dst = newInstance(ctx);
        ((S_2)dst).copy(this, ctx);
        if (ei == null) {
            // Only a context made here is released.
            ctx.release();
        }
        return dst;
    }

    /**
     * Copies the source array into this one, through a context of its own when ei is null.
     */
    public void directCopy(S_2 src, EI ei)
    {
        copy(src, ei);
    }

    /**
     * The elements in order.
     */
    public Iterator iterator()
    {
        return new Iterator() {
            private int next;

            public boolean hasNext()
            {
                // The size is read on every call, so elements added during iteration are visited.
                // remove is the Iterator default and throws UnsupportedOperationException.
                return next < getSize();
            }

            public Object next()
            {
                if (next >= getSize()) {
                    throw new NoSuchElementException();
                }
                return C[next++];
            }
        };
    }
}
