package R;

import BI.EI;
import BI.II_2;
import BI.MB;

import com.mirafen.CellException;

/**
 * Mutable cell rectangle. As an item of the anchor index (Q_2) it covers the half-open bounds
 * col1..col2+1 by row1..row2+1.
 */
public class HK extends KK
{

    /**
     * The range in A1 notation ("B2:C5", or "B2" for one cell), as the filter code hands it to
     * the formula parser.
     */
    @Override
    public String toString()
    {
        BI.T_2 text = new BI.T_2();
        YS.formatRCNr(getRow1(), getCol1(), false, false, text);
        // A single cell prints one reference, with no colon.
        if (getRow1() != getRow2() || getCol1() != getCol2())
        {
            text.append(':');
            YS.formatRCNr(getRow2(), getCol2(), false, false, text);
        }
        return text.toString();
    }

    private int row1;
    private int col1;
    private int row2;
    private int col2;

    /**
     * An empty (invalid) rectangle: (0, 0, -1, -1).
     */
    public HK()
    {
        // With the end below the start, the rectangle holds no cell.
        row2 = col2 = -1;
    }

    public HK(int row1, int col1, int row2, int col2)
    {
        this.row1 = row1;
        this.col1 = col1;
        this.row2 = row2;
        this.col2 = col2;
    }

    public HK(int row, int col)
    {
        this(row, col, row, col);
    }

    public HK(KK src)
    {
        this(src.getRow1(), src.getCol1(), src.getRow2(), src.getCol2());
    }

    public HK(MK cell)
    {
        this(cell.getRow(), cell.getCol());
    }

    protected HK(HK src, EI ei)
    {
        super(src, ei);
        copy((KK)src);
    }

    public MB newInstance(EI ei)
    {
        return new HK(this, ei);
    }

    public void copy(II_2 src, EI ei)
    {
        // Throws ClassCastException unless src is an HK; ei is not used.
        HK r = (HK)src;
        row1 = r.row1;
        col1 = r.col1;
        row2 = r.row2;
        col2 = r.col2;
    }

    public int getRow1()
    {
        return row1;
    }

    public int getCol1()
    {
        return col1;
    }

    public int getRow2()
    {
        return row2;
    }

    public int getCol2()
    {
        return col2;
    }

    public void setRow1(int row)
    {
        row1 = row;
    }

    public void setCol1(int col)
    {
        col1 = col;
    }

    public void setRow2(int row)
    {
        row2 = row;
    }

    public void setCol2(int col)
    {
        col2 = col;
    }

    public void setRows(int row1, int row2)
    {
        this.row1 = row1;
        this.row2 = row2;
    }

    public void setCols(int col1, int col2)
    {
        this.col1 = col1;
        this.col2 = col2;
    }

    public void setRows(int row)
    {
        setRows(row, row);
    }

    public void setCols(int col)
    {
        setCols(col, col);
    }

    public void set(int row1, int col1, int row2, int col2)
    {
        this.row1 = row1;
        this.col1 = col1;
        this.row2 = row2;
        this.col2 = col2;
    }

    public void set(int row, int col)
    {
        set(row, col, row, col);
    }

    /**
     * Spans the two cells as given; normalize() orders them.
     */
    public void set(MK from, MK to)
    {
        set(from.getRow(), from.getCol(), to.getRow(), to.getCol());
    }

    public void copy(KK src)
    {
        row1 = src.getRow1();
        col1 = src.getCol1();
        row2 = src.getRow2();
        col2 = src.getCol2();
    }

    public void copy(HK src)
    {
        copy((KK)src);
    }

    public boolean equals(KK r)
    {
        return r != null && r.getRow1() == row1 && r.getCol1() == col1 && r.getRow2() == row2
            && r.getCol2() == col2;
    }

    public boolean equals(int row1, int col1, int row2, int col2)
    {
        return this.row1 == row1 && this.col1 == col1 && this.row2 == row2 && this.col2 == col2;
    }

    /**
     * Cuts this rectangle down to its overlap with r; false (and unchanged) when they don't meet.
     */
    public boolean intersect(KK r)
    {
        // On no overlap the fields stay as they were.
        if (!intersects(r))
            return false;
        set(Math.max(row1, r.getRow1()), Math.max(col1, r.getCol1()),
            Math.min(row2, r.getRow2()), Math.min(col2, r.getCol2()));
        return true;
    }

    /**
     * Grows this rectangle to hold the given one as well; an invalid rectangle takes it as is.
     */
    public void union(int row1, int col1, int row2, int col2)
    {
        // An empty rectangle is taken whole, because min/max would keep its corner: (0,0,-1,-1)
        // joined with (5,5,6,6) would give (0,0,6,6).
        if (isInvalid())
        {
            set(row1, col1, row2, col2);
            return;
        }
        set(Math.min(this.row1, row1), Math.min(this.col1, col1),
            Math.max(this.row2, row2), Math.max(this.col2, col2));
    }

    public void union(KK r)
    {
        union(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
    }

    public void union(KK a, KK b)
    {
        copy(a);
        union(b);
    }

    /**
     * Splits this rectangle along the edges of the given one: the parts outside it and the
     * overlap, which together cover this rectangle.
     */
    public Array fragment(int row1, int col1, int row2, int col2)
    {
        HK cut = new HK(row1, col1, row2, col2);
        Array result = new Array();
        HK[] outside = subtract(cut);
        for (int i = 0; i < outside.length; i++)
            result.add(outside[i]);
        HK inside = new HK(this);
        // intersect changes only the copy, so this rectangle stays as it was; with no overlap only
        // the outside parts are returned.
        if (inside.intersect(cut))
            result.add(inside);
        return result;
    }

    public void normalize()
    {
        // Each axis is ordered on its own: (5,3,2,1) becomes (2,1,5,3).
        if (row1 > row2)
            setRows(row2, row1);
        if (col1 > col2)
            setCols(col2, col1);
    }

    /**
     * Moves the cell to the nearest cell of this rectangle.
     */
    public void putCellInRange(LK cell)
    {
        cell.bringInside(this);
    }

    public void add(int dRow, int dCol)
    {
        set(row1 + dRow, col1 + dCol, row2 + dRow, col2 + dCol);
    }

    /**
     * Trims the range to the sheet, rows 0..1048575 and columns 0..16383.
     */
    public void constrain()
    {
        set(Math.max(row1, 0), Math.max(col1, 0), Math.min(row2, 1048575), Math.min(col2, 16383));
    }

    /**
     * Moves only the far corner, so row1 and col1 stay fixed.
     */
    public void addSize(int dRow, int dCol)
    {
        row2 += dRow;
        col2 += dCol;
    }

    /**
     * The crop methods set one edge as given and check nothing against the opposite edge.
     */
    public void cropTop(int row)
    {
        row1 = row;
    }

    public void cropLeft(int col)
    {
        col1 = col;
    }

    public void cropBottom(int row)
    {
        row2 = row;
    }

    public void cropRight(int col)
    {
        col2 = col;
    }

    /**
     * Rejects a row pair that is inverted or outside the sheet.
     */
    public void checkRows(int row1, int row2) throws CellException
    {
        // Checks only the arguments, not this rectangle's fields.
        if (row1 < 0 || row1 > row2 || row2 > 1048575)
            throw new BA(BA.eIllegalRange);
    }

    public void checkCols(int col1, int col2) throws CellException
    {
        if (col1 < 0 || col1 > col2 || col2 > 16383)
            throw new BA(BA.eIllegalRange);
    }

    /**
     * Reverses the row ends, so that a walk from row1 to row2 runs upwards.
     */
    public void D()
    {
        // Calling this twice restores the original order.
        setRows(row2, row1);
    }

    /**
     * Reverses the column ends, so that a walk from col1 to col2 runs leftwards.
     */
    public void F()
    {
        setCols(col2, col1);
    }

    public HK getRangeDirect()
    {
        return this;
    }

    // R-tree item protocol (O.MZ.Item): a plain range keeps no node and no index state.

    public void rtOnAdd(O.MZ index)
    {
    }

    public void rtOnRemove(O.MZ index)
    {
    }

    public O.MZ.Node rtGetNode()
    {
        // A plain range keeps no node, so null is returned.
        return null;
    }

    public void rtGetRect(O.LI dst)
    {
        // The edges come from Q_2's mapping, which gives the half-open bounds the index compares.
        dst.left = Q_2.makeLeft(col1);
        dst.top = Q_2.makeTop(row1);
        dst.right = Q_2.makeRight(col2);
        dst.bottom = Q_2.makeBottom(row2);
    }

    public long rtGetArea()
    {
        O.LI r = new O.LI();
        rtGetRect(r);
        return r.getWidth() * r.getHeight();
    }

    public long rtGetUnionArea(O.LI rect)
    {
        // The union is built on a copy, so the caller's rect is not widened.
        O.LI r = new O.LI();
        r.left = rect.left;
        r.top = rect.top;
        r.right = rect.right;
        r.bottom = rect.bottom;
        rtUnion(r);
        return r.getWidth() * r.getHeight();
    }

    public long rtGetUnionArea(O.MZ.Item other)
    {
        O.LI r = new O.LI();
        other.rtGetRect(r);
        return rtGetUnionArea(r);
    }

    public long rtGetIntersectionArea(O.MZ.Item other)
    {
        O.LI o = new O.LI();
        other.rtGetRect(o);
        // The width and height come out zero or negative when the rectangles only touch or are
        // apart, and the area is then 0.
        long w = Math.min(Q_2.makeRight(col2), o.right) - Math.max(Q_2.makeLeft(col1), o.left);
        long h = Math.min(Q_2.makeBottom(row2), o.bottom) - Math.max(Q_2.makeTop(row1), o.top);
        return w > 0 && h > 0 ? w * h : 0;
    }

    public void rtUnion(O.LI mbr)
    {
        mbr.left = Math.min(mbr.left, Q_2.makeLeft(col1));
        mbr.top = Math.min(mbr.top, Q_2.makeTop(row1));
        mbr.right = Math.max(mbr.right, Q_2.makeRight(col2));
        mbr.bottom = Math.max(mbr.bottom, Q_2.makeBottom(row2));
    }

    public boolean rtIntersects(O.LI rect)
    {
        // The comparisons are strict, so rectangles that only share an edge do not intersect.
        return Q_2.makeLeft(col1) < rect.right && rect.left < Q_2.makeRight(col2)
            && Q_2.makeTop(row1) < rect.bottom && rect.top < Q_2.makeBottom(row2);
    }

    public boolean rtIsContainedBy(O.LI rect)
    {
        return rect.left <= Q_2.makeLeft(col1) && Q_2.makeRight(col2) <= rect.right
            && rect.top <= Q_2.makeTop(row1) && Q_2.makeBottom(row2) <= rect.bottom;
    }

    public boolean rtContains(O.KI p)
    {
        // A point on the right or bottom edge lies outside, as the bounds are half-open.
        return Q_2.makeLeft(col1) <= p.x && p.x < Q_2.makeRight(col2)
            && Q_2.makeTop(row1) <= p.y && p.y < Q_2.makeBottom(row2);
    }

    /**
     * Growable list of ranges (anchors among them).
     */
    public static class Array extends BI.S_2
    {
        private HK[] items;

        public Array()
        {
            super(HK.class);
        }

        public MB newInstance(EI ei)
        {
            return new Array();
        }

        protected void I(Object[] array)
        {
            super.I(array);
            // items refers to the array handed to I, which can be longer than getSize(), so
            // toArray copies only getSize() entries.
            items = (HK[])array;
        }

        public HK get(int index)
        {
            return items[index];
        }

        public HK[] toArray()
        {
            HK[] result = new HK[getSize()];
            System.arraycopy(items, 0, result, 0, result.length);
            return result;
        }
    }
}
