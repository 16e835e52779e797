package R;

/**
 * Listener of the dropdown of a cell's combo box.
 */
public interface CB
{
    /**
     * x and y say where the dropdown shows.
     */
    void onShow(int x, int y);

    void onCancel();

    void onSelection();
}
