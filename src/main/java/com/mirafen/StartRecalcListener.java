package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when a recalculation starts.
 */
public interface StartRecalcListener extends EventListener
{
    /**
     * The event's getSource() is the View that starts recalculating.
     */
    void startRecalc(StartRecalcEvent e);
}
