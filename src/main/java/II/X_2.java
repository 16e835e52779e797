package II;

import java.awt.Cursor;
import java.util.ArrayList;

/**
 * The drag and drop listeners of a panel.
 */
public class X_2
{
    private final ArrayList<W_2> listeners = new ArrayList<W_2>();

    public X_2()
    {
    }

    public void add(W_2 listener)
    {
        listeners.add(listener);
    }

    public void remove(W_2 listener)
    {
        listeners.remove(listener);
    }

    /**
     * Hands the event to the listeners, latest first, until one accepts it.
     *
     * @return the cursor of the listener that accepted it, or null
     */
    public Cursor fireEvent(V_2 event)
    {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Cursor c = listeners.get(i).dragDropEvent(event);
            if (c != null) {
                return c;
            }
        }
        return null;
    }
}
