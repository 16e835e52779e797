package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): a recalculation starts.
 */
public class StartRecalcEvent extends EventObject
{
    public final static long serialVersionUID = 1L;

    public StartRecalcEvent(View source)
    {
        // source must not be null; EventObject throws IllegalArgumentException otherwise.
        super(source);
    }
}
