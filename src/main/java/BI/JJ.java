package BI;

/**
 * Copyable base whose copy runs through a single hook, I(II_2, EI, IZ): the hook is called on the
 * destination with the source for each step of the copy (see IZ), and handles each of its fields
 * with the CopyMethod the directive gives for the field's kind. Subclasses make the raw new
 * instance in I(EI) and call super.I(...) from their hook.
 * <p>
 * newInstance, copy and clone of AD run through these steps here.
 */
public abstract class JJ extends AD
{
    protected JJ()
    {
    }

    /**
     * Copy constructor: JJ holds no state, so there is nothing to take from the source.
     */
    protected JJ(JJ src, EI ei)
    {
        super(src, ei);
    }

    /**
     * Makes the raw object that becomes the copy of this one, before any step of the copy ran.
     */
    protected abstract MB I(EI ei);

    /**
     * The copy hook, called on the destination with the source for each step. At this level it
     * records the destination as the copy of the source in the steps that make or record copies.
     */
    protected void I(II_2 src, EI ei, IZ directive)
    {
        // ei must not be null here; newInstance and copy pass a temporary context when theirs is
        // null.
        if ((directive.isNewInstance() || directive.isSetDstCopy() || directive.isCopy())
            && src != this && !ei.hasDstCopy(src)) {
            ei.setDstCopy(src, this);
        }
    }

    /**
     * Called on the source: records dst as the copy of this object. When dst was just made, the
     * set-dst-copy step runs on it, so that it records its parts as well.
     */
    protected void Z(JJ dst, EI ei, boolean ifNewDstInstance)
    {
        ei.setDstCopy(this, dst);
        if (ifNewDstInstance) {
            dst.I(this, ei, IZ.getSetDstCopyMethodStrategy());
        }
    }

    /**
     * The pre-copy step, called on the destination before the state of the source is copied in.
     */
    protected void I(II_2 src, EI ei)
    {
        I(src, ei, IZ.getPreCopyMethodStrategy());
    }

    /**
     * The new instance of a copy: made, recorded as the copy of this object, its owned parts made
     * (new-instance step) and recorded (set-dst-copy step), and prepared for the copy.
     */
    public MB newInstance(EI ei)
    {
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            MB dst = newInstance(tmp);
            tmp.release();
            return dst;
        }
        JJ dst = (JJ)I(ei);
        // Recorded first, so that parts made in the new-instance step find the new object.
        ei.setDstCopy(this, dst);
        // Order: the new-instance step makes the parts, Z runs the set-dst-copy step that records
        // them, then comes pre copy. The copy step runs later, from copy().
        dst.I(this, ei, IZ.getNewInstanceMethodStrategy());
        Z(dst, ei, true);
        dst.I(this, ei);
        return dst;
    }

    /**
     * Copies the state of the source into this object (copy step).
     */
    public void copy(II_2 src, EI ei)
    {
        // A null context copies through a temporary one, released after the step.
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            I(src, tmp, IZ.getCopyMethodStrategy());
            tmp.release();
        } else {
            I(src, ei, IZ.getCopyMethodStrategy());
        }
    }

    public boolean hasDstCopy(EI ei)
    {
        return ei != null && ei.hasDstCopy(this);
    }

    /**
     * Records the given object as the copy of this one in the context.
     */
    public void setDstCopy(MB copy, EI ei)
    {
        ei.setDstCopy(this, copy);
    }

    /**
     * Releases spare capacity. JJ holds no storage of its own.
     */
    public void shrink()
    {
    }
}
