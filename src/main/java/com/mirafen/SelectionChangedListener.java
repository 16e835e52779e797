package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when the selection changed.
 */
public interface SelectionChangedListener extends EventListener
{
    /**
     * The event's getSource() is the View whose selection changed.
     */
    void selectionChanged(SelectionChangedEvent e);
}
