package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): the book was modified.
 */
public class ModifiedEvent extends EventObject
{
    public final static long serialVersionUID = 1L;

    /**
     * source must not be null; EventObject throws IllegalArgumentException otherwise.
     */
    public ModifiedEvent(View source)
    {
        super(source);
    }
}
