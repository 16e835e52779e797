package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when the view was updated.
 */
public interface UpdateListener extends EventListener
{
    /**
     * The event's getSource() is the View that was updated.
     */
    void update(UpdateEvent e);
}
