package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when an edit of a cell was cancelled.
 */
public interface CancelEditListener extends EventListener
{
    /**
     * The event carries only its View, and nothing can be cancelled from here.
     */
    void cancelEdit(CancelEditEvent e);
}
