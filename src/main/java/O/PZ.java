package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Integer rectangle given by its four edges. The right and bottom edges are exclusive, so the
 * width is right - left. Also used for four margins (insets).
 */
public class PZ extends AD
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    public PZ()
    {
    }

    public PZ(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public PZ(PZ src)
    {
        copy(src);
    }

    public MB newInstance(EI ei)
    {
        return new PZ();
    }

    public void copy(II_2 src, EI ei)
    {
        copy((PZ)src);
    }

    public void copy(PZ src)
    {
        left = src.left;
        top = src.top;
        right = src.right;
        bottom = src.bottom;
    }

    /** Takes the edges of a long rectangle, cut to int. */
    public void copy(LI src)
    {
        left = (int)src.left;
        top = (int)src.top;
        right = (int)src.right;
        bottom = (int)src.bottom;
    }

    public void set(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(short left, short top, short right, short bottom)
    {
        set((int)left, (int)top, (int)right, (int)bottom);
    }

    public void set(QZ r)
    {
        set(r.x, r.y, r.x + r.width, r.y + r.height);
    }

    public int getWidth()
    {
        return right - left;
    }

    public int getHeight()
    {
        return bottom - top;
    }

    /** Moves each edge outwards by dx or dy (inwards for negative values). */
    public void inflate(int dx, int dy)
    {
        left -= dx;
        top -= dy;
        right += dx;
        bottom += dy;
    }

    /**
     * Cuts this rectangle down to its intersection with the given one.
     * @return false when nothing is left (the rectangle is then emptied)
     */
    public boolean intersect(int l, int t, int r, int b)
    {
        left = Math.max(left, l);
        top = Math.max(top, t);
        right = Math.min(right, r);
        bottom = Math.min(bottom, b);
        if (left >= right || top >= bottom)
        {
            left = top = right = bottom = 0;
            return false;
        }
        return true;
    }

    /** True when the point lies inside (the right and bottom edges are outside). */
    public boolean ptInRect(int x, int y)
    {
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * Grows this rectangle to the bounding rectangle of both. An empty rectangle takes no part:
     * an empty one here becomes a copy of the other.
     */
    public void union(PZ other)
    {
        if (other.left >= other.right || other.top >= other.bottom)
            return;
        if (left >= right || top >= bottom)
        {
            copy(other);
            return;
        }
        left = Math.min(left, other.left);
        top = Math.min(top, other.top);
        right = Math.max(right, other.right);
        bottom = Math.max(bottom, other.bottom);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof PZ))
            return false;
        PZ r = (PZ)o;
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    public int hashCode()
    {
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
