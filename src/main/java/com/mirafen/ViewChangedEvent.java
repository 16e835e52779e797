package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): settings of the view changed.
 */
public class ViewChangedEvent extends EventObject
{
    public final static long serialVersionUID = 1L;

    public ViewChangedEvent(View source)
    {
        // source must not be null; EventObject throws IllegalArgumentException otherwise.
        super(source);
    }
}
