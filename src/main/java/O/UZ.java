package O;

/**
 * Extent of a measured text: its width and height.
 */
public class UZ
{
    /**
     * Both are 0 until a measurement sets them.
     */
    public int cx;
    public int cy;
}
