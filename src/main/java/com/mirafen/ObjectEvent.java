package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): something happened to a drawing object.
 */
public class ObjectEvent extends EventObject
{
    public final static long serialVersionUID = 1L;
    /**
     * Transient: a deserialized event loses its object, so getObject then returns null.
     */
    private final transient GRObject object;

    public ObjectEvent(View source, GRObject object)
    {
        super(source);
        this.object = object;
    }

    /** The drawing object. */
    public GRObject getObject()
    {
        return object;
    }
}
