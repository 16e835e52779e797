package O;

import java.util.ArrayList;

/**
 * Region made of a list of rectangles, such as the selection handles of a chart item or the
 * parts of a view to invert. The region is painted by inverting each rectangle in turn, so an
 * area covered twice cancels out: the list works as an XOR region.
 */
public class RZ
{
    private final ArrayList<QZ> rects = new ArrayList<QZ>();

    public RZ()
    {
    }

    /** Adds the rectangle with the given edges (right and bottom exclusive). */
    public void add(int left, int top, int right, int bottom)
    {
        rects.add(new QZ(left, top, right - left, bottom - top));
    }

    public void clear()
    {
        rects.clear();
    }

    public void copy(RZ src)
    {
        rects.clear();
        for (QZ r : src.rects)
        {
            QZ c = new QZ();
            c.copy(r);
            rects.add(c);
        }
    }

    public int getNrRects()
    {
        return rects.size();
    }

    public QZ getRect(int i)
    {
        return rects.get(i);
    }

    /**
     * Combines the other region into this one by XOR: a rectangle found in both goes away,
     * every other rectangle of the other region is added.
     */
    public void xor(RZ other)
    {
        for (QZ r : other.rects)
        {
            int i = rects.indexOf(r);
            if (i >= 0)
                rects.remove(i);
            else
            {
                QZ c = new QZ();
                c.copy(r);
                rects.add(c);
            }
        }
    }
}
