package S;

import O.PZ;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Geometry of a shape: its outline for the auto-shape kind (0 rectangle, 1 oval, 2 line,
 * 19 arc; others are rectangles), in coordinates relative to the shape's rectangle.
 */
public class YC
{
    short kind;
    private int x1, y1, x2, y2;

    YC(short kind)
    {
        this.kind = kind;
    }

    public void set(int x1, int y1, int x2, int y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    boolean isLine()
    {
        return kind == 2;
    }

    /** The outline placed in the rectangle rc. */
    Shape getShape(PZ rc)
    {
        // The box spans both points whatever their order, so w and h are never negative. For
        // example, x1 = 10 and x2 = 4 give x = left + 4 and w = 6.
        int x = rc.left + Math.min(x1, x2), y = rc.top + Math.min(y1, y2);
        int w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
        switch (kind) {
            case 1:
                return new Ellipse2D.Float(x, y, w, h);
            case 2:
                // The line keeps the given point order instead of the normalised box.
                return new Line2D.Float(rc.left + x1, rc.top + y1, rc.left + x2, rc.top + y2);
            case 19:
                // A quarter ellipse from the top left to the bottom right corner.
                return new Arc2D.Float(x - w, y, 2 * w, 2 * h, 0, 90, Arc2D.OPEN);
            default:
                return new Rectangle2D.Float(x, y, w, h);
        }
    }
}
