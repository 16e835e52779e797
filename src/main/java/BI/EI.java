package BI;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Copy context passed through every copy. It maps each source object to the object that became
 * its copy, so that an object reached twice during a deep copy is copied once and shared objects
 * stay shared in the copy. It also carries the kind of copy (plain, undo save, undo rollback) and
 * the subset of the state being copied.
 * <p>
 * A context made from another one (EI(EI)) shares its map, so copies recorded through either are
 * seen by both.
 */
public class EI
{
    /** Copy type flag: the copy saves state for undo. */
    private static final int UNDO_SAVE = 0x8000;
    /** Copy type flag: the copy rolls state back from undo data. */
    private static final int UNDO_ROLLBACK = 0x4000;

    /** Released contexts kept for reuse by getCopyInfo(). */
    private static final ArrayList<EI> s_pool = new ArrayList<EI>();
    /**
     * At most eight contexts are pooled. Contexts released beyond that are dropped and left to the
     * garbage collector.
     */
    private static final int POOL_SIZE = 8;

    /** Source object -> its copy. Keys are compared by identity. */
    private Map<Object, Object> dstCopies;
    private short copyType;
    private Object subset;

    public EI()
    {
        this((EI)null);
    }

    /**
     * Makes a context that works on the same source -> copy map as the given one, with its copy
     * type and subset. A null original gives a fresh, empty context.
     */
    protected EI(EI original)
    {
        if (original != null) {
            // The same map object is shared, not a copy of it.
            dstCopies = original.dstCopies;
            copyType = original.copyType;
            subset = original.subset;
        } else {
            dstCopies = new IdentityHashMap<Object, Object>();
        }
    }

    /**
     * Returns an empty plain copy context. Give it back with release() when the copy is done.
     */
    public static EI getCopyInfo()
    {
        synchronized (s_pool) {
            int n = s_pool.size();
            if (n > 0) {
                // Pooled contexts were already reset by release, so they come back empty and
                // plain.
                return s_pool.remove(n - 1);
            }
        }
        // Built outside the lock, because a new context touches no shared state.
        return new EI();
    }

    /**
     * Forgets all recorded copies and flags, and gives this context back for reuse by
     * getCopyInfo(). It must not be used afterwards.
     */
    public void release()
    {
        // A context that shares its map with another one gets a map of its own, so releasing it
        // does not empty the other one.
        dstCopies = new IdentityHashMap<Object, Object>();
        copyType = 0;
        subset = null;
        // Only plain EI objects are pooled, so getCopyInfo never hands out a subclass.
        if (getClass() == EI.class) {
            synchronized (s_pool) {
                // The contains check keeps a context that is released twice from entering the pool
                // twice and going to two users.
                if (s_pool.size() < POOL_SIZE && !s_pool.contains(this)) {
                    s_pool.add(this);
                }
            }
        }
    }

    /**
     * The copy recorded for the source object, or null if none was made in this context.
     */
    public Object getDstCopy(Object src)
    {
        // A null source never has a copy.
        return src == null ? null : dstCopies.get(src);
    }

    /**
     * Whether a copy of the source object was recorded in this context.
     */
    public boolean hasDstCopy(Object src)
    {
        return src != null && dstCopies.containsKey(src);
    }

    /**
     * Records dst as the copy of src.
     */
    public void setDstCopy(Object src, Object dst)
    {
        // A null source is ignored, so null is never a key.
        if (src != null) {
            // Recording a second copy for the same source replaces the first.
            dstCopies.put(src, dst);
        }
    }

    /**
     * The copy type: the undo flags in the two high bits (0x8000 undo save, 0x4000 undo
     * rollback), the kind of undo in the low 14 bits.
     */
    public short Z()
    {
        return copyType;
    }

    public void setCopyType(short type)
    {
        copyType = type;
    }

    /**
     * True for copies made for undo: saving state or rolling it back.
     */
    public boolean isUndo()
    {
        // Either undo flag counts; the low 14 bits do not matter here.
        return (copyType & (UNDO_SAVE | UNDO_ROLLBACK)) != 0;
    }

    public boolean isUndoSave()
    {
        return (copyType & UNDO_SAVE) != 0;
    }

    public boolean isUndoRollback()
    {
        return (copyType & UNDO_ROLLBACK) != 0;
    }

    /**
     * The part of the state being copied, or null when everything is copied.
     */
    public Object getSubset()
    {
        return subset;
    }

    public void setSubset(Object subset)
    {
        this.subset = subset;
    }
}
