package B;

/**
 * Source of the chart controller's settings: a standalone chart takes the defaults.
 */
public class GI
{
    /**
     * Holds no settings, so every instance gives the same defaults.
     */
    public GI()
    {
    }
}
