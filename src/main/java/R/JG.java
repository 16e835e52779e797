package R;

import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Region: a list of cell rectangles of one sheet. Subclasses make their areas anchors by
 * overriding I() (a new area) and I(HK) (an area taken out).
 */
public class JG extends BI.AD
{
    public enum Coalesce
    {
        YES, NO
    }

    private final HK.Array areas = new HK.Array();

    /** The sheet of the areas; set by whoever fills the region (WZ.getRegion). */
    public YH m_sheet;

    public JG()
    {
    }

    public JG(KK area)
    {
        add(area);
    }

    public JG(JG src)
    {
        m_sheet = src.m_sheet;
        for (int i = 0; i < src.getAreaCount(); i++)
            add(src.getAreaConst(i));
    }

    public MB newInstance(EI ei)
    {
        // The new region is empty; copy fills it.
        return new JG();
    }

    public void copy(II_2 src, EI ei)
    {
        // Clearing goes through I(HK), so subclasses see each area taken out.
        clear();
        JG r = (JG)src;
        m_sheet = (YH)BI.AC.getDstCopy(r.m_sheet, ei);
        for (int i = 0; i < r.getAreaCount(); i++)
            add(r.getAreaConst(i));
    }

    /**
     * Makes the object of a new area.
     */
    protected HK I()
    {
        return new HK();
    }

    /**
     * Takes the area object out of the list.
     */
    protected void I(HK area)
    {
        int i = areas.find(area);
        if (i >= 0)
            areas.delete(i, 1);
    }

    public int getAreaCount()
    {
        return areas.getSize();
    }

    public HK getArea(int index)
    {
        return areas.get(index);
    }

    public KK getAreaConst(int index)
    {
        return areas.get(index);
    }

    /**
     * The area objects, in a list of their own: callers walk it while they take areas out.
     */
    public HK.Array getAreas()
    {
        // A separate list lets callers remove areas from the region while walking this one.
        HK.Array list = new HK.Array();
        for (int i = 0; i < areas.getSize(); i++)
            list.add(areas.get(i));
        return list;
    }

    public boolean hasArea(HK area)
    {
        // This compares identity, not value.
        for (int i = areas.getSize(); i-- > 0;)
            if (areas.get(i) == area)
                return true;
        return false;
    }

    /**
     * Puts the given object itself in the list, as one of the areas.
     */
    public void addDirect(HK area)
    {
        // This bypasses the I() hook, so a subclass gets no new anchor for the area.
        areas.add(area);
    }

    public HK add(int row1, int col1, int row2, int col2)
    {
        HK area = I();
        area.set(row1, col1, row2, col2);
        areas.add(area);
        return area;
    }

    /**
     * With Coalesce.YES the areas are merged afterwards and the area that then holds the new
     * rectangle is returned.
     */
    public HK add(int row1, int col1, int row2, int col2, Coalesce coalesce)
    {
        HK area = add(row1, col1, row2, col2);
        if (coalesce != Coalesce.YES)
            return area;
        coalesce();
        HK r = new HK(row1, col1, row2, col2);
        // The new object may have been merged into another area and removed, so the area holding
        // the rectangle is searched again; otherwise the object made is returned.
        for (int i = areas.getSize(); i-- > 0;)
            if (areas.get(i).contains(r))
                return areas.get(i);
        return area;
    }

    public HK add(KK r)
    {
        return add(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
    }

    /**
     * Replaces all areas by one.
     */
    public HK set(int row1, int col1, int row2, int col2)
    {
        clear();
        return add(row1, col1, row2, col2);
    }

    public void clear()
    {
        // The loop walks backwards because I(HK) deletes from the list.
        for (int i = areas.getSize(); i-- > 0;)
            I(areas.get(i));
    }

    /**
     * True when an area equals the rectangle.
     */
    public boolean I(KK r)
    {
        return find(r) >= 0;
    }

    /**
     * Takes out the area that equals the rectangle (byValue) or that is the object itself.
     */
    public void I(HK r, boolean byValue)
    {
        int i = byValue ? find(r) : areas.find(r);
        if (i >= 0)
            I(areas.get(i));
    }

    private int find(KK r)
    {
        for (int i = areas.getSize(); i-- > 0;)
            if (areas.get(i).equals(r))
                return i;
        return -1;
    }

    public boolean contains(int row, int col)
    {
        for (int i = areas.getSize(); i-- > 0;)
            if (areas.get(i).contains(row, col))
                return true;
        return false;
    }

    /**
     * True when the areas together cover the rectangle.
     */
    public boolean contains(KK r)
    {
        // The areas are subtracted from a region holding only the rectangle, stopping once nothing
        // is left. Example: rows 1..4 are covered by areas of rows 1..2 and 3..4.
        JG rest = new JG(r);
        for (int i = areas.getSize(); i-- > 0 && rest.getAreaCount() > 0;)
            rest.subtract(areas.get(i));
        return rest.getAreaCount() == 0;
    }

    public boolean intersects(int row1, int col1, int row2, int col2)
    {
        for (int i = areas.getSize(); i-- > 0;)
            if (areas.get(i).intersects(row1, col1, row2, col2))
                return true;
        return false;
    }

    /**
     * The smallest rectangle around all areas (invalid when there is none).
     */
    public KK getBounds()
    {
        HK bounds = new HK();
        for (int i = 0; i < areas.getSize(); i++)
            bounds.union(areas.get(i));
        return bounds;
    }

    /**
     * Cuts the rectangle out of every area; the pieces left become new areas.
     */
    public void subtract(KK r)
    {
        // The loop walks backwards: the area is removed and its pieces are appended past i, so
        // they are not visited again.
        for (int i = areas.getSize(); i-- > 0;)
        {
            HK area = areas.get(i);
            if (!area.intersects(r))
                continue;
            HK[] parts = area.subtract(r);
            I(area);
            // Pieces go through add, so subclasses make an anchor for each.
            for (int j = 0; j < parts.length; j++)
                add(parts[j]);
        }
    }

    /**
     * Merges areas until no area holds another and no two form one rectangle together
     * (same rows and touching columns, or same columns and touching rows).
     */
    public void coalesce()
    {
        boolean changed = true;
        while (changed)
        {
            changed = false;
            // Merging shifts indexes, so the scan restarts after every change; it ends when a full
            // pass merges nothing.
            for (int i = 0; i < areas.getSize() && !changed; i++)
            {
                for (int j = i + 1; j < areas.getSize() && !changed; j++)
                {
                    HK a = areas.get(i);
                    HK b = areas.get(j);
                    // When b holds a, a is removed and b stays as it is.
                    if (b.contains(a))
                    {
                        I(a);
                        changed = true;
                    }
                    else if (a.contains(b)
                        || a.getRow1() == b.getRow1() && a.getRow2() == b.getRow2()
                            && a.getCol1() <= b.getCol2() + 1 && b.getCol1() <= a.getCol2() + 1
                        || a.getCol1() == b.getCol1() && a.getCol2() == b.getCol2()
                            && a.getRow1() <= b.getRow2() + 1 && b.getRow1() <= a.getRow2() + 1)
                    {
                        I(b);
                        a.union(b);
                        changed = true;
                    }
                }
            }
        }
    }
}
