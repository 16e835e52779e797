package O;

/**
 * Line segment from (x1, y1) to (x2, y2).
 */
public class TZ
{
    /**
     * Nothing orders the two ends: x1 may be greater than x2.
     */
    public int x1;
    public int y1;
    public int x2;
    public int y2;
}
