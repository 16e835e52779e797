package II;

import java.awt.Cursor;

/**
 * A panel that takes drags and drops: its listeners decide on each event.
 */
public interface Y_2
{
    void addDragDropListener(W_2 listener);

    void removeDragDropListener(W_2 listener);

    Cursor processDragDropEvent(V_2 event);
}
