package O;

import java.awt.Polygon;

/**
 * Polygon or polyline given by its points (npoints, xpoints, ypoints), such as a pie slice of a
 * chart.
 */
public class ZZ extends Polygon
{
    /**
     * Starts with no points; add them with Polygon's addPoint.
     */
    public ZZ()
    {
    }
}
