package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): the selection changed.
 */
public class SelectionChangedEvent extends EventObject
{
    public final static long serialVersionUID = 1L;

    /**
     * source must not be null; EventObject throws IllegalArgumentException otherwise.
     */
    public SelectionChangedEvent(View source)
    {
        super(source);
    }
}
