package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when the editing of a cell ends; a listener may cancel the entry.
 */
public interface EndEditListener extends EventListener
{
    /**
     * setCanceled(true) on the event marks the entry as cancelled.
     */
    void endEdit(EndEditEvent e);
}
