package O;

/**
 * Point with long coordinates, tested against the items of the spatial index MZ.
 */
public class KI
{
    public long x;
    public long y;
}
