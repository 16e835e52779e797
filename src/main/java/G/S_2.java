package G;

/**
 * An image format, compared by identity. The values are the constants of G.D_2.
 */
public final class S_2
{
    /**
     * Package-private, so values come only from G.D_2 and identity comparison holds.
     */
    S_2()
    {
    }
}
