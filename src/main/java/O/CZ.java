package O;

/**
 * Open polyline, such as the line of a chart series. A point hits it when it lies close to one of
 * its segments, not when it lies inside the area the points enclose.
 */
public class CZ extends ZZ
{
    /** How far (in pixels) a point may lie from a segment and still hit it. */
    private static final int TOLERANCE = 3;

    public CZ()
    {
    }

    public boolean contains(int px, int py)
    {
        if (npoints == 1)
            return Math.abs(px - xpoints[0]) <= TOLERANCE && Math.abs(py - ypoints[0]) <= TOLERANCE;
        for (int i = 1; i < npoints; i++)
        {
            if (distanceSq(px, py, xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i])
                <= TOLERANCE * TOLERANCE)
                return true;
        }
        return false;
    }

    /** Square of the distance from (px, py) to the segment (x1, y1)-(x2, y2). */
    private static double distanceSq(int px, int py, int x1, int y1, int x2, int y2)
    {
        return java.awt.geom.Line2D.ptSegDistSq(x1, y1, x2, y2, px, py);
    }
}
