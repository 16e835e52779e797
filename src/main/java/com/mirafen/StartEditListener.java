package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when the editing of a cell starts; a listener may cancel it.
 */
public interface StartEditListener extends EventListener
{
    /**
     * Call e.setCanceled(true) to stop the edit.
     */
    void startEdit(StartEditEvent e);
}
