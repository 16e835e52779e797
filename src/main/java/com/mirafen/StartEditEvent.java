package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): the editing of a cell starts; a listener may cancel it.
 */
public class StartEditEvent extends EventObject
{
    public final static long serialVersionUID = 1L;
    /**
     * Transient: after deserialization getEditString returns null.
     */
    private final transient BI.T_2 text;
    /**
     * Starts false; setCanceled(false) from a later listener undoes an earlier cancel.
     */
    private boolean canceled;

    public StartEditEvent(View source, BI.T_2 text)
    {
        super(source);
        this.text = text;
    }

    /** The text of the edit. */
    public String getEditString()
    {
        return text == null ? null : text.toString();
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public void setCanceled(boolean canceled)
    {
        this.canceled = canceled;
    }
}
