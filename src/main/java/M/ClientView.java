package M;

import O.UI;

/**
 * What a view gives the client objects drawn in it: its adapter, its palette and GUI updates.
 */
public interface ClientView {

    Z_2 getAdapter();

    UI getPalette();

    void updateGUILater();
}
