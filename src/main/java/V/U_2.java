package V;

import java.util.ArrayList;

import BI.II_2;
import BI.T_2;

import R.HK;
import R.JG;
import R.KK;
import R.RI;
import R.YH;

import com.mirafen.CellException;

/**
 * One area of a pivot table (getType: 1 row, 2 column, 3 page; the data area is FC): its fields
 * in order and the cells they take. The subclass lays the area out (I()), writes its cells
 * (populateCells) and answers for its cells.
 */
public abstract class U_2 extends BI.FJ
{
    /**
     * A block of the area in which the fields follow each other in slots: the block, whether
     * fields can be dropped into its slots, the rows and columns of one slot, and whether the
     * slots run down (else across). The number of slots in a line is given by the layout but not
     * kept; the hit tests need only the steps.
     */
    public static class LayoutInfo
    {
        private final HK block;
        private final boolean slots;
        private final int rowStep;
        private final int colStep;
        private final boolean down;

        LayoutInfo(HK block, boolean slots, int perLine, int rowStep, int colStep, boolean down)
        {
            this.block = block;
            this.slots = slots;
            this.rowStep = rowStep;
            this.colStep = colStep;
            this.down = down;
        }

        public HK I()
        {
            return block;
        }

        public boolean Z()
        {
            return slots;
        }

        public boolean C()
        {
            return down;
        }

        public int B()
        {
            return rowStep;
        }

        public int D()
        {
            return colStep;
        }
    }

    /**
     * Public handle of an area.
     */
    private class API implements P_2
    {
        U_2 area()
        {
            return U_2.this;
        }
    }

    private final CJ owner;
    private final ArrayList<BF> fields = new ArrayList<BF>();
    /** All cells of the area. */
    private final HK extent = new HK();
    /** The cells of the area that show (and can be selected). */
    private final HK selection = new HK();
    /** The label cells of the area (row and column areas). */
    protected final HK labels = new HK();
    /** The title cell of each field, in field order. */
    private final JG cells = new JG();
    private final T_2 buffer = new T_2();
    private transient API api;

    /** nameId: resource number of the area's name. */
    protected U_2(CJ owner, int nameId)
    {
        this.owner = owner;
    }

    @Override
    protected void Z(II_2 source, BI.EI copyInfo)
    {
        U_2 src = (U_2)source;
        fields.clear();
        for (BF f : src.fields) {
            fields.add((BF)f.getDstCopy(copyInfo));
        }
        extent.copy(src.extent);
        selection.copy(src.selection);
        labels.copy(src.labels);
        cells.copy(src.cells, copyInfo);
        super.Z(source, copyInfo);
    }

    public static U_2 fromAPI(P_2 api)
    {
        // Only handles made by getAPI() come back; any other P_2 fails the cast with
        // ClassCastException.
        return api != null ? ((API)api).area() : null;
    }

    public P_2 getAPI()
    {
        // Made once and kept, so repeated calls return the same handle.
        return api == null ? (api = new API()) : api;
    }

    protected abstract short getType();

    /** The pivot table. */
    protected CJ Z()
    {
        return owner;
    }

    protected YH B()
    {
        return owner.getSheet();
    }

    protected RI C()
    {
        return owner.getBook();
    }

    /** A cleared text buffer of the area. */
    protected T_2 F()
    {
        // Every call shares the one buffer, so text from an earlier F() is lost on the next.
        buffer.clear();
        return buffer;
    }

    /** The number of fields. */
    protected int G()
    {
        return fields.size();
    }

    protected BF Z(int index)
    {
        return fields.get(index);
    }

    /** The position of the field, -1 when it is not in the area. */
    protected int C(BF f)
    {
        return fields.indexOf(f);
    }

    /** The position of the inner (last) field. */
    protected int A()
    {
        // -1 when the area has no fields.
        return fields.size() - 1;
    }

    /** Makes room for count fields. */
    protected void I(int count)
    {
        fields.ensureCapacity(count);
    }

    /** Adds the field at the end. */
    protected void I(BF f) throws CellException
    {
        // There is no check for duplicates: a field added twice is listed twice.
        fields.add(f);
        f.setArea(this);
    }

    /** Takes the field out of the area. */
    protected void I(BF f, boolean suppressListeners) throws CellException
    {
        fields.remove(f);
        // A field that already belongs to another area keeps that area; only a link to this area
        // is cleared.
        if (f.getArea() == this) {
            f.setArea(null);
        }
    }

    /** Takes the field out of the area. */
    protected void Z(BF f) throws CellException
    {
        I(f, false);
    }

    protected void I(U_2 from, BF f, int to) throws CellException
    {
        I(from, f, to, false);
    }

    /**
     * Moves the field from its area (null: none) before position to of this one (-1: to the
     * end); to counts the positions before the field left.
     */
    protected void I(U_2 from, BF f, int to, boolean suppressListeners) throws CellException
    {
        if (from != null) {
            int at = from.C(f);
            if (at >= 0) {
                from.fields.remove(at);
                // Within one area the removal shifts later positions down: moving a of [a, b, c]
                // to 2 gives [b, a, c].
                if (from == this && at < to) {
                    to--;
                }
            }
        }
        // A field that is not in from is still added; any to out of range appends.
        if (to < 0 || to > fields.size()) {
            fields.add(f);
        } else {
            fields.add(to, f);
        }
        f.setArea(this);
    }

    /** Starts a new layout: the area takes no cells until the subclass sets them. */
    protected void I() throws CellException
    {
        // -1 marks an empty rectangle; the title cells restart so that C(row, col) again runs in
        // field order.
        cells.clear();
        extent.set(-1, -1, -1, -1);
        selection.set(-1, -1, -1, -1);
        labels.set(-1, -1, -1, -1);
    }

    /** Sets all cells of the area. */
    protected void Z(int r1, int c1, int r2, int c2)
    {
        extent.set(r1, c1, r2, c2);
    }

    /** Sets the cells that show. */
    protected void I(int r1, int c1, int r2, int c2)
    {
        selection.set(r1, c1, r2, c2);
    }

    public HK getSelectionArea()
    {
        return selection;
    }

    protected HK K()
    {
        return labels;
    }

    /** The title cell of each field. */
    protected JG L()
    {
        return cells;
    }

    /** Adds the title cell of the next field. */
    protected void C(int row, int col)
    {
        // Title cells must be added in field order, one per field, after I() has cleared them.
        cells.addDirect(new HK(row, col));
    }

    protected LayoutInfo I(HK block, boolean slots, int perLine, int rowStep, int colStep,
            boolean down)
    {
        return new LayoutInfo(new HK(block), slots, perLine, rowStep, colStep, down);
    }

    /** Clears the fields' hit marks, so their filter controls are placed again. */
    protected void E()
    {
        for (BF f : fields) {
            f.clearHit();
        }
    }

    /** Whether the cell belongs to the area. */
    protected boolean Z(int row, int col)
    {
        // Tests all cells of the area, including those that do not show.
        return extent.contains(row, col);
    }

    /** Whether the item counts for the field: by default every item that is not hidden. */
    protected boolean I(JB f, SD item)
    {
        return !item.isHidden();
    }

    /** Whether the cells are locked against entry; the area allows entry by default. */
    protected boolean checkLocked(int r1, int c1, int r2, int c2)
    {
        // Subclasses lock their cells by overriding this; VJ then refuses entries into them.
        return false;
    }

    /** Takes an entry into a cell of the area; false when the area does not handle it. */
    protected boolean onEntry(int row, int col, R.VF vf)
    {
        return false;
    }

    protected abstract LayoutInfo getLayoutInfo(int i);

    protected abstract int getLayoutInfoCount();

    /** Whether the range overlaps the area while it holds fields (the row, column and data areas). */
    protected boolean iterationConflicts(KK r)
    {
        // An area without fields never conflicts; any overlap conflicts, while canIterate needs
        // the range wholly inside.
        return G() > 0 && r.intersects(getSelectionArea());
    }

    protected boolean canIterate(KK r)
    {
        return G() > 0 && getSelectionArea().contains(r);
    }

    protected boolean isFieldTitle(KK r)
    {
        return getField(r.getRow1(), r.getCol1()) != null;
    }

    protected int getFirstFieldIndex(KK title)
    {
        // Uses the title's top-left cell, and the last index uses its bottom-right cell; -1 when
        // no field is there.
        return C(getField(title.getRow1(), title.getCol1()));
    }

    protected int getLastFieldIndex(KK title)
    {
        return C(getField(title.getRow2(), title.getCol2()));
    }

    protected abstract BF getField(int row, int col);

    /** Writes the area's cells into the sheet. */
    protected abstract void populateCells();

    /** Adds the rules of the area's parts that the range covers. */
    protected abstract void getRules(VJ cachedFormats, KK r);
}
