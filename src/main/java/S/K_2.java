package S;

/**
 * Owner of a drawing selection (UC): is told when the selection changes.
 */
public interface K_2
{
    /**
     * Takes no arguments, so the owner reads the new state from the selection itself.
     */
    public void drawingSelectionChanged();

    public II_2 getDrawing();
}
