package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Integer rectangle given by its top-left corner and its size, with the public fields of
 * java.awt.Rectangle. The right and bottom edges are exclusive: right() is x + width.
 */
public class QZ extends AD
{
    public int x;
    public int y;
    public int width;
    public int height;

    public QZ()
    {
    }

    public QZ(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public MB newInstance(EI ei)
    {
        return new QZ();
    }

    public void copy(II_2 src, EI ei)
    {
        copy((QZ)src);
    }

    public void copy(QZ src)
    {
        x = src.x;
        y = src.y;
        width = src.width;
        height = src.height;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void clear()
    {
        x = y = width = height = 0;
    }

    public boolean isEmpty()
    {
        return width <= 0 || height <= 0;
    }

    public int right()
    {
        return x + width;
    }

    public int bottom()
    {
        return y + height;
    }

    public int midX()
    {
        return x + width / 2;
    }

    public int midY()
    {
        return y + height / 2;
    }

    /** Moves the left edge; the right edge stays where it is. */
    public void setLeft(int left)
    {
        width += x - left;
        x = left;
    }

    /** Moves the top edge; the bottom edge stays where it is. */
    public void setTop(int top)
    {
        height += y - top;
        y = top;
    }

    /** Moves the right edge; the left edge stays where it is. */
    public void setRight(int right)
    {
        width = right - x;
    }

    /** Moves the bottom edge; the top edge stays where it is. */
    public void setBottom(int bottom)
    {
        height = bottom - y;
    }

    public boolean contains(int px, int py)
    {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** Grows the rectangle by dx on the left and the right and by dy on the top and the bottom. */
    public void grow(int dx, int dy)
    {
        x -= dx;
        y -= dy;
        width += 2 * dx;
        height += 2 * dy;
    }

    /** Shrinks the rectangle by the four margins of the insets. */
    public void inset(PZ insets)
    {
        x += insets.left;
        y += insets.top;
        width -= insets.left + insets.right;
        height -= insets.top + insets.bottom;
    }

    /**
     * The percentage by which a box of width by height must be scaled to fit into size while
     * keeping its aspect: the smaller of the two ratios. A box without width or height gives 100.
     */
    public static int getAspectDimensions(IZ size, short width, short height)
    {
        if (width <= 0 || height <= 0)
            return 100;
        double sx = size.x * 100.0 / width;
        double sy = size.y * 100.0 / height;
        return (int)Math.round(Math.min(sx, sy));
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof QZ))
            return false;
        QZ r = (QZ)o;
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    public int hashCode()
    {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
