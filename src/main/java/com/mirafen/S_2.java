package com.mirafen;

import java.util.EventListener;

/**
 * Listener of the hyperlinks of a View: told when one is clicked.
 */
public interface S_2 extends EventListener
{
    /**
     * @return true when the listener has handled the link, so the View does not follow it
     */
    boolean linkClicked(J_2 e);
}
