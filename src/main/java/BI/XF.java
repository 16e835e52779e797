package BI;

/**
 * Copyable base of views, groups and containers. Besides the hooks of FJ (B makes the new
 * instance, Z copies the state) it has the steps of a copy as hooks of their own: I(UF, EI,
 * boolean) records the destination as the copy (called on the source), I(II_2, EI) runs before
 * the copy proper (called on the destination) and V() disposes the object.
 * <p>
 * An XF may borrow a client (getBorrowingClient): its copy then belongs to the client's copy, and
 * is made when the client has been copied.
 */
public abstract class XF implements MB, II_2, UF, RF, SJ, Cloneable
{
    protected XF()
    {
    }

    /**
     * Copy constructor: XF holds no state, so there is nothing to take from the source.
     */
    protected XF(XF src, EI ei)
    {
    }

    /**
     * Makes the object that becomes the copy of this one. The default is a field by field
     * duplicate; subclasses with state make it through their copy constructor.
     */
    protected MB B(EI ei)
    {
        try {
            // The duplicate shares every referenced object with the source, so subclasses with
            // state override B.
            return (MB)super.clone();
        } catch (CloneNotSupportedException e) {
            // XF is Cloneable, so Object.clone always succeeds here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the state of the source into this object. XF holds no state of its own.
     */
    protected void Z(II_2 src, EI ei)
    {
    }

    /**
     * Called on the source: records copy as the copy of this object. ifNewDstInstance tells that
     * the copy was just made (subclasses then record their parts too).
     */
    protected void I(UF copy, EI ei, boolean ifNewDstInstance)
    {
        ei.setDstCopy(this, copy);
    }

    /**
     * Called on the destination before the state of the source is copied into it. XF holds no
     * state of its own to prepare.
     */
    protected void I(II_2 src, EI ei)
    {
    }

    /**
     * Disposes this object. XF holds nothing that needs releasing.
     */
    protected void V()
    {
    }

    /**
     * Makes the copy of this object for the copy of its client; see getDstCopy.
     */
    protected RF Z(EI ei)
    {
        // Goes through clone(ei), so a copy already recorded in the context is reused, not made
        // again.
        return (RF)clone(ei);
    }

    /**
     * The client this object borrows, or null when it has none.
     */
    public UF getBorrowingClient()
    {
        return null;
    }

    /**
     * The new instance of a copy: made, recorded as the copy of this object, and prepared for the
     * copy of the state.
     */
    public MB newInstance(EI ei)
    {
        // Copies recorded in the temporary context are dropped when it is released, so two calls
        // with null never share copies.
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            MB dst = newInstance(tmp);
            tmp.release();
            return dst;
        }
        MB dst = B(ei);
        // The copy is recorded before the destination is prepared or filled, so a path leading
        // back to this object finds the copy instead of copying again.
        I((UF)dst, ei, true);
        ((XF)dst).I(this, ei);
        return dst;
    }

    public void copy(II_2 src, EI ei)
    {
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            Z(src, tmp);
            tmp.release();
        } else {
            Z(src, ei);
        }
    }

    /**
     * The copy of this object in the context, made (new instance, then copy) if there is none
     * yet. A null context copies through a temporary one.
     */
    public MB clone(EI ei)
    {
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            MB dst = clone(tmp);
            tmp.release();
            return dst;
        }
        // An object reached twice within one context is copied only once.
        Object known = ei.getDstCopy(this);
        if (known != null) {
            return (MB)known;
        }
        // The state is copied after the new instance is recorded and prepared.
        MB dst = newInstance(ei);
        ((XF)dst).Z(this, ei);
        return dst;
    }

    public boolean hasDstCopy(EI ei)
    {
        // A null context never holds copies.
        return ei != null && ei.hasDstCopy(this);
    }

    /**
     * The copy of this object in the context. Without one, an object whose client has been
     * copied gets its copy now, for the client's copy; otherwise the object is its own copy.
     */
    public UF getDstCopy(EI ei)
    {
        if (ei == null) {
            // Without a context every object stands for itself.
            return this;
        }
        Object dst = ei.getDstCopy(this);
        if (dst != null) {
            return (UF)dst;
        }
        UF client = getBorrowingClient();
        if (client != null && client.hasDstCopy(ei)) {
            // Z records the new copy in the context, so later calls return it from there.
            return (UF)Z(ei);
        }
        return this;
    }

    public void setDstCopy(UF copy, EI ei)
    {
        // False because the copy was made elsewhere, not by newInstance.
        I(copy, ei, false);
    }
}
