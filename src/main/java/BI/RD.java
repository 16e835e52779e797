package BI;

/**
 * Lazy holder: makes its object with createObject() the first time getObject() is called.
 * A copy of the holder copies the held object; the object's client (I()) is mapped to this
 * holder's client first, so that the copy of the object belongs to this holder's owner.
 */
public abstract class RD
{
    private SJ object;

    protected RD()
    {
    }

    /**
     * Makes the object the first time it is asked for.
     */
    protected abstract SJ createObject();

    /**
     * The client the held object belongs to, or null when it has none.
     */
    protected UF I()
    {
        return null;
    }

    /**
     * The held object, made now if there is none yet.
     */
    public SJ getObject()
    {
        // A createObject that returns null leaves the holder empty, so the next call tries again.
        if (object == null) {
            object = createObject();
        }
        return object;
    }

    /**
     * The held object, or null if it was not made.
     */
    public SJ getObjectIfThere()
    {
        return object;
    }

    public boolean hasObject()
    {
        return object != null;
    }

    public void setObject(SJ object)
    {
        this.object = object;
    }

    /**
     * Drops the held object; the next getObject() makes a new one.
     */
    public void clear()
    {
        object = null;
    }

    /**
     * Disposes the held object, then drops it.
     */
    public void deepClear()
    {
        SJ held = object;
        // The field is cleared before disposing, so a getObject call made during disposal creates
        // a new object rather than returning the one being disposed.
        object = null;
        // Objects of any other kind are only dropped, not disposed.
        if (held instanceof XF) {
            ((XF)held).V();
        } else if (held instanceof FJ) {
            ((FJ)held).clear();
        }
    }

    /**
     * Makes the held object a copy of the source holder's object: the state is copied into an
     * object of the same class that this holder already has, otherwise the source's object is
     * cloned. A source without an object leaves this holder without one.
     */
    public void copy(RD src, EI ei)
    {
        SJ from = src.object;
        if (from == null) {
            object = null;
            return;
        }
        UF srcClient = src.I();
        UF dstClient = I();
        // The clients are mapped first, so that copying the object resolves its own client to the
        // destination client.
        if (srcClient != null && dstClient != null && srcClient != dstClient && ei != null) {
            srcClient.setDstCopy(dstClient, ei);
        }
        // Reusing the object already held keeps any references to it valid. A different class, or
        // the source object itself, falls back to cloning.
        if (object != null && object != from && object.getClass() == from.getClass()) {
            // Recording the pair first makes references to the source met during the copy resolve
            // to this object. A mapping already present is kept.
            if (ei != null && !ei.hasDstCopy(from)) {
                ei.setDstCopy(from, object);
            }
            AC.copy(from, object, ei);
        } else {
            object = (SJ)AC.clone(from, ei);
        }
    }
}
