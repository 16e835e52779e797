package CI;

import java.awt.Dimension;

/**
 * A scrollbar control. Its owner is told of moves through scrollbarChanged/scrollbarReleased.
 */
public interface S_2 extends B_2
{
    Dimension getPreferredSize();

    void setVisible(boolean visible);

    /** Sets the position, the visible amount (the thumb) and the range. */
    void setValues(int value, int extent, int min, int max);
}
