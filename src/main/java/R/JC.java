package R;

/**
 * Decoration drawn in a cell (such as the dropdown button of a combo box) that can be hit.
 */
public interface JC
{
    /** Whether the decoration covers the cell. */
    boolean hit(int row, int col);
}
