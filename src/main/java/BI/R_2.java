package BI;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * Keeps the listeners of one source object and tells them about its changes.
 */
public class R_2
{
    private final Object source;
    private final ArrayList<P_2> listeners = new ArrayList<P_2>();

    public R_2(Object source)
    {
        this.source = source;
    }

    /**
     * A listener added twice is told once.
     */
    public void addListener(P_2 listener)
    {
        // contains compares with equals, so a listener equal to one already present is not added
        // either.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(P_2 listener)
    {
        listeners.remove(listener);
    }

    /**
     * Tells every listener, in the order they were added. The list is copied first, so a listener
     * may add or remove listeners; the first listener that throws stops the round.
     */
    public void changed(Object item) throws CellException
    {
        // Because of this snapshot, listeners added or removed during a round only affect the next
        // round.
        P_2[] current = listeners.toArray(new P_2[listeners.size()]);
        for (P_2 listener : current)
            listener.changed(source, item);
    }
}
