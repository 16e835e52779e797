package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): the view was updated.
 */
public class UpdateEvent extends EventObject
{
    public final static long serialVersionUID = 1L;

    public UpdateEvent(View source)
    {
        // source must not be null; EventObject throws IllegalArgumentException otherwise.
        super(source);
    }
}
