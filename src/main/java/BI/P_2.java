package BI;

import com.mirafen.CellException;

/**
 * Listener told by an R_2 notifier that something changed.
 */
public interface P_2
{
    /**
     * @param source the object the notifier belongs to
     * @param item   the object that changed
     */
    void changed(Object source, Object item) throws CellException;
}
