package II;

import java.util.EventListener;

/**
 * Listener of the charts of a View.
 */
public interface M_2 extends EventListener
{
    void selectionChanged(L_2 e);

    void viewChanged(L_2 e);
}
