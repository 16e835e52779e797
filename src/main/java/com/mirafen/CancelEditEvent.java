package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): an edit of a cell was cancelled.
 */
public class CancelEditEvent extends EventObject
{
    /**
     * Fixed because EventObject is Serializable.
     */
    public final static long serialVersionUID = 1L;

    public CancelEditEvent(View source)
    {
        super(source);
    }
}
