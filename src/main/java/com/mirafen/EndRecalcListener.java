package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when a recalculation ended.
 */
public interface EndRecalcListener extends EventListener
{
    /**
     * getCanUndo on the event tells whether the change can be undone.
     */
    void endRecalc(EndRecalcEvent e);
}
