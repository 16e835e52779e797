package O;

/**
 * Rectangle with long edges (pixels, twips or EMUs of a sheet, and the bounds of the spatial
 * index MZ). Right and bottom are exclusive.
 */
public class LI
{
    public long left;
    public long top;
    public long right;
    public long bottom;

    public long getWidth()
    {
        return right - left;
    }

    public long getHeight()
    {
        return bottom - top;
    }
}
