package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when settings of the view changed.
 */
public interface ViewChangedListener extends EventListener
{
    /**
     * The event's getSource() is the View whose settings changed.
     */
    void viewChanged(ViewChangedEvent e);
}
