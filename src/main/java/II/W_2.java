package II;

import java.awt.Cursor;
import java.util.EventListener;

/**
 * Listener of the drags and drops over a panel.
 *
 * @see V_2
 */
public interface W_2 extends EventListener
{
    /**
     * @return the cursor to show when the listener accepts the drag (or took the drop), else null
     */
    Cursor dragDropEvent(V_2 e);
}
