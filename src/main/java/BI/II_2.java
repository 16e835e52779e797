package BI;

/**
 * A copyable object, as seen by the copy framework: the source of a copy, and the object that the
 * generic helpers in AC and the array strategies copy through a copy context.
 */
public interface II_2
{
    /**
     * Makes the object that will become the copy of this one in the context.
     */
    MB newInstance(EI ei);

    /**
     * Copies the state of the source into this object.
     */
    void copy(II_2 src, EI ei);

    /**
     * Returns the copy of this object in the context, making it (new instance, then copy) if there
     * is none yet. A null context copies through a temporary one.
     */
    default MB clone(EI ei)
    {
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            MB dst = clone(tmp);
            tmp.release();
            return dst;
        }
        Object known = ei.getDstCopy(this);
        if (known != null) {
            return (MB)known;
        }
        MB dst = newInstance(ei);
        // Recorded before the copy, so that references back to this object met during the copy
        // find the copy under way instead of cloning it again.
        ei.setDstCopy(this, dst);
        ((II_2)dst).copy(this, ei);
        return dst;
    }

    /**
     * Returns the copy of this object in the context if one was made, otherwise this object.
     */
    default Object getDstCopy(EI ei)
    {
        // With no context there is no copy to find, so the object stands for itself.
        Object dst = ei == null ? null : ei.getDstCopy(this);
        return dst != null ? dst : this;
    }
}
