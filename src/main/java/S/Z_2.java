package S;

import java.awt.geom.Path2D;

/**
 * Paints the arrowheads of a line shape and tells how far the line is to be shortened at each
 * end so that it ends at the heads.
 */
public class Z_2
{
    private final O.IZ start = new O.IZ();
    private final O.IZ end = new O.IZ();

    /**
     * Paints the heads of the pen on the line from (l, t) to (r, b): triangles three line widths
     * long (at least 6 pixels) pointing out of the line.
     */
    public void paint(P_2 dc, ZC pen, int l, int t, int r, int b)
    {
        // The length is at least 1, so a zero-length line divides by 1 and gets a zero direction.
        // Its heads collapse onto the end point.
        double dx = r - l, dy = b - t, len = Math.max(1, Math.hypot(dx, dy));
        double ux = dx / len, uy = dy / len;
        // For example, width 1 gives 6 and width 3 gives 9.
        int size = Math.max(6, 3 * pen.width);
        // Reset on every paint, so a pen without heads leaves zero offsets.
        start.set(0, 0);
        end.set(0, 0);
        if (pen.startArrow != 0) {
            head(dc, pen, l, t, -ux, -uy, size);
            // Moves the start inward by the head length. On a line going right with size 6 the
            // offset is (6, 0), and the end offset below is (-6, 0).
            start.set((int) Math.round(ux * size), (int) Math.round(uy * size));
        }
        if (pen.endArrow != 0) {
            head(dc, pen, r, b, ux, uy, size);
            end.set((int) -Math.round(ux * size), (int) -Math.round(uy * size));
        }
    }

    /** A head with its tip at (x, y), pointing in the direction (ux, uy). */
    private static void head(P_2 dc, ZC pen, int x, int y, double ux, double uy, int size)
    {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(x, y);
        // The two base corners lie size back from the tip and size / 2 to either side. For a head
        // pointing right, they are (x - size, y ± size / 2).
        p.lineTo(x - ux * size - uy * size / 2, y - uy * size + ux * size / 2);
        p.lineTo(x - ux * size + uy * size / 2, y - uy * size - ux * size / 2);
        p.closePath();
        dc.fillPolygon(p, pen.color);
    }

    public O.IZ getLineStartOffset()
    {
        return start;
    }

    public O.IZ getLineEndOffset()
    {
        return end;
    }
}
