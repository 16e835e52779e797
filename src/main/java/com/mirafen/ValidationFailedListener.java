package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when an entry fails the validation rule of its cell; a listener may change what is done.
 */
public interface ValidationFailedListener extends EventListener
{
    /**
     * Call e.setAction to change what is done with the entry.
     */
    void validationFailed(ValidationFailedEvent e);
}
