package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): a recalculation ended.
 */
public class EndRecalcEvent extends EventObject
{
    public final static long serialVersionUID = 1L;
    private final boolean canUndo;

    public EndRecalcEvent(View source, boolean canUndo)
    {
        super(source);
        // Fixed at construction; listeners can only read it.
        this.canUndo = canUndo;
    }

    /** Whether the recalculated change can be undone. */
    public boolean getCanUndo()
    {
        return canUndo;
    }
}
