package R;

import BI.EI;

import java.util.ArrayList;

/**
 * Anchor: an object tied to a cell rectangle of a sheet and kept in the sheet's anchor index
 * (YH.m_anchors). The sheet tells it about cells that are moved, sized, copied, cleared and
 * replicated; the check methods may veto an operation (OD) before anything changes.
 */
public interface N_2 extends Q_2.Item, BI.II_2, BI.MB
{
    EAnchorType eMergedCell = new EAnchorType(true);
    EAnchorType eAutoFilter = new EAnchorType(false);
    EAnchorType ePivotRange = new EAnchorType(true);
    EAnchorType ePivotRangePage = new EAnchorType(true);
    EAnchorType eShape = new EAnchorType(false);
    EAnchorType eConditionalFormat = new EAnchorType(false);
    EAnchorType eDataValidation = new EAnchorType(false);
    EAnchorType eHyperlink = new EAnchorType(false);

    EAnchorType getType();

    N_2 getClonedAnchor(EI ei);

    N_2 cloneAtOffset(EI ei, int dRow, int dCol);

    JC getCellDecoration();

    N_2 replicate(FC cellRefContext, boolean selfOnly);

    int getRow1();

    int getCol1();

    int getRow2();

    int getCol2();

    boolean intersects(int row1, int col1, int row2, int col2);

    boolean isContainedBy(int row1, int col1, int row2, int col2);

    void offset(int dRow, int dCol);

    void addSize(int dRow, int dCol);

    void cropTop(int row1);

    void cropLeft(int col1);

    void cropBottom(int row2);

    void cropRight(int col2);

    /**
     * Replaces the anchor on the sheet by its pieces cut along the rectangle; finishFragment
     * must follow.
     */
    void startFragment(int row1, int col1, int row2, int col2);

    void finishFragment();

    boolean prepareForFixup(boolean rows, boolean cols, int row, int col);

    void fixup(boolean rows, boolean cols, int row, int col);

    boolean movesWithCells();

    boolean sizesWithCells(boolean cols);

    boolean sizesWithPrepend(boolean cols);

    boolean sizesWithAppend(boolean cols);

    boolean prependsByDefault(boolean cols);

    boolean appendsByDefault(boolean cols);

    boolean copiesWithCells(short copyMode);

    boolean floatsOverCells();

    boolean diesWithCells(short delMode);

    boolean fragmentOnPartialChange();

    boolean replicatesWithCells(FC cellRefContext);

    boolean isProtected();

    void checkMove(Params params) throws OD;

    void checkSize(Params params) throws OD;

    void checkCopy(Params params) throws OD;

    void checkDie(Params params) throws OD;

    void checkPartialChange(Params params) throws OD;

    void checkShear(Params params) throws OD;

    void checkEditCut(Params params) throws OD;

    void checkEditCopy(Params params) throws OD;

    void checkReplicate(Params params) throws OD;

    /**
     * Hit lists: the anchors an operation affects are chained through setNextHit.
     */
    void clearHits();

    void setNextHit(N_2 next);

    N_2 getNextHit();

    void insertAnchor(YH sheet, boolean copy);

    void deleteAnchor(YH sheet, boolean copy);

    /**
     * Kind of anchor; occupants count as used cells of the sheet.
     */
    class EAnchorType implements O.MZ.Item.EType
    {
        private final boolean occupant;

        EAnchorType(boolean occupant)
        {
            this.occupant = occupant;
        }

        public boolean isCellOccupant()
        {
            return occupant;
        }
    }

    /**
     * The cell operation that an anchor's check methods are asked about.
     */
    class Params extends HK
    {
        static final int eMove = 0, eCopy = 1, eClear = 2, eEditCopy = 3, eEditCut = 4, eCheckLocked = 5;

        final int kind;
        final YH sheet;
        YH dstSheet;
        int dstRow, dstCol;
        short flags;
        boolean append, die;

        private Params(int kind, YH sheet, int row1, int col1, int row2, int col2)
        {
            super(row1, col1, row2, col2);
            this.kind = kind;
            this.sheet = sheet;
        }

        private Params to(YH dstSheet, int dstRow, int dstCol)
        {
            this.dstSheet = dstSheet;
            this.dstRow = dstRow;
            this.dstCol = dstCol;
            return this;
        }

        /**
         * Cells row1..row2, col1..col2 of sheet move to dstRow, dstCol of dstSheet; append is set
         * for an insert, die for a delete.
         */
        public static Params getMoveParams(YH sheet, int row1, int col1, int row2, int col2,
            YH dstSheet, int dstRow, int dstCol, boolean append, boolean die)
        {
            Params p = new Params(eMove, sheet, row1, col1, row2, col2).to(dstSheet, dstRow, dstCol);
            p.append = append;
            p.die = die;
            return p;
        }

        public static Params getCopyParams(short copyFlags, YH sheet, int row1, int col1, int row2,
            int col2, YH dstSheet, int dstRow, int dstCol, boolean die)
        {
            Params p = new Params(eCopy, sheet, row1, col1, row2, col2).to(dstSheet, dstRow, dstCol);
            p.flags = copyFlags;
            p.die = die;
            return p;
        }

        public static Params getClearParams(short clearFlags, YH sheet, int row1, int col1, int row2, int col2)
        {
            Params p = new Params(eClear, sheet, row1, col1, row2, col2);
            p.flags = clearFlags;
            return p;
        }

        public static Params getEditCopyParams(YH sheet, int row1, int col1, int row2, int col2)
        {
            return new Params(eEditCopy, sheet, row1, col1, row2, col2);
        }

        public static Params getEditCutParams(YH sheet, int row1, int col1, int row2, int col2)
        {
            return new Params(eEditCut, sheet, row1, col1, row2, col2);
        }

        public static Params getCheckLockedParams(YH sheet, int row1, int col1, int row2, int col2)
        {
            return new Params(eCheckLocked, sheet, row1, col1, row2, col2);
        }
    }

    /**
     * Collects the anchors that a change covers only partly and fragments them along the
     * changed rectangle. The caller rescans while I(...) reports work, since the pieces are new
     * anchors; Z() finishes every fragmented anchor.
     */
    class Fragmenter
    {
        private final ArrayList<N_2> pending = new ArrayList<N_2>();
        private final ArrayList<N_2> started = new ArrayList<N_2>();

        public void I(N_2 anchor)
        {
            if (!pending.contains(anchor) && !started.contains(anchor))
                pending.add(anchor);
        }

        /**
         * Fragments the queued anchors along the rectangle; false when none was queued.
         */
        public boolean I(int row1, int col1, int row2, int col2)
        {
            if (pending.isEmpty())
                return false;
            for (N_2 a : pending)
            {
                a.startFragment(row1, col1, row2, col2);
                started.add(a);
            }
            pending.clear();
            return true;
        }

        /**
         * For a copy: an anchor partly inside the source is cut along the source, any other
         * along the destination.
         */
        public boolean I(KK from, KK to)
        {
            if (pending.isEmpty())
                return false;
            for (N_2 a : pending)
            {
                KK r = a.intersects(from.getRow1(), from.getCol1(), from.getRow2(), from.getCol2())
                    && !a.isContainedBy(from.getRow1(), from.getCol1(), from.getRow2(), from.getCol2()) ? from : to;
                a.startFragment(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
                started.add(a);
            }
            pending.clear();
            return true;
        }

        /**
         * The number of anchors fragmented and not finished yet.
         */
        public int I()
        {
            return started.size();
        }

        protected void Z()
        {
            for (N_2 a : started)
                a.finishFragment();
            started.clear();
            pending.clear();
        }
    }
}
