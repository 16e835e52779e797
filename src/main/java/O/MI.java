package O;

/**
 * Size with long extents.
 */
public class MI
{
    /**
     * Width and height; nothing in this class keeps them non-negative.
     */
    public long cx;
    public long cy;
}
