package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when the book was modified.
 */
public interface ModifiedListener extends EventListener
{
    /**
     * The event's getSource() is the View whose book was modified.
     */
    void modified(ModifiedEvent e);
}
