package com.mirafen;

import java.util.EventListener;

/**
 * Listener of a View: told when a drawing object is clicked, double clicked, gets or loses the focus, or changes its value.
 */
public interface ObjectListener extends EventListener
{
    /**
     * Each method gets an event whose getObject names the drawing object concerned.
     */
    void objectClicked(ObjectEvent e);

    void objectDblClicked(ObjectEvent e);

    void objectGotFocus(ObjectEvent e);

    void objectLostFocus(ObjectEvent e);

    void objectValueChanged(ObjectEvent e);
}
