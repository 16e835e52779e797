package R;

import com.mirafen.GRObject;

/**
 * Listener of a book, its view and its controller that does nothing by default; a subclass
 * overrides the events it wants.
 */
public abstract class EA extends YI.Adapter
{
    /** Returns true when the link was handled. */
    public boolean hyperlinkClicked(String link, int linkType)
    {
        // The default handles no link.
        return false;
    }

    /** Returns whether the edit is canceled, given what the listener before decided. */
    public boolean startEdit(BI.T_2 value, boolean canceled)
    {
        // The previous decision is passed on unchanged. A subclass returns true to cancel.
        return canceled;
    }

    /** Returns whether the entry is canceled, given what the listener before decided. */
    public boolean endEdit(BI.T_2 value, boolean canceled)
    {
        return canceled;
    }

    /**
     * The events below do nothing unless overridden.
     */
    public void cancelEdit()
    {
    }

    public void modified()
    {
    }

    public void selectionChanged()
    {
    }

    public void objectClicked(GRObject object)
    {
    }

    public void objectDblClicked(GRObject object)
    {
    }

    public void objectGotFocus(GRObject object)
    {
    }

    public void objectLostFocus(GRObject object)
    {
    }

    public void objectValueChanged(GRObject object)
    {
    }

    public void viewChanged()
    {
    }

    public void viewUpdate()
    {
    }
}
