/*
 * Keeps a rectangular cell range registered in its container's m_anchors collection while that
 * range is moved, resized, cropped or split. Each bounds change (init, offset, addSize, the crop
 * methods, set, union) removes the anchor from the container if it is on the sheet, lets HK change
 * the bounds, then reinserts it, with the copy field cleared for the duration. The onSheet field
 * follows membership through the rtOnAdd and rtOnRemove callbacks. startFragment marks the anchor
 * dead and puts computed fragments in its place; finishFragment then takes those fragments off the
 * sheet and reinserts their live neighbours. The flags bits answer the behaviour queries, and
 * nextHit chains anchors into a hit list.
 */
package R;

import BI.MB;

public class R_2 extends HK implements N_2 {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private final YH         container;
    private final N_2.EAnchorType anchorType;
    /**
     * Bit mask read by the behaviour queries: bits 1 through 0x80 turn a behaviour off when set,
     * while 0x100 turns fragmenting on; for example flags = 0x3 makes movesWithCells and
     * sizesWithCells false and leaves the rest true.
     */
    private final int              flags;

    //writable fields
    private transient boolean copy;
    /**
     * Re-entry guard for deleteAnchor, set only while a removal is under way.
     */
    private transient boolean deleting;
    /**
     * Link to the next anchor in a singly linked hit chain that clearHits takes apart.
     */
    private transient N_2    nextHit;
    /**
     * Holds the pieces from computeFragments between startFragment and finishFragment, and is null
     * otherwise.
     */
    private transient HK.Array     fragments;
    /**
     * Set by startFragment and by non-copy deletes; cleared by insertAnchor and by an undo
     * rollback that leaves the anchor on the sheet.
     */
    private transient boolean dead;

    /**
     * True while the anchor sits in its own container's m_anchors, as reported by rtOnAdd and
     * rtOnRemove.
     */
    private boolean onSheet;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //cloning constructor
    protected R_2(R_2 rhs, BI.EI context)
    {
        // The container is mapped through the copy context, so a clone refers to the destination's
        // copy; copy and onSheet are not assigned here and keep the Java default false.
        super(rhs, context);
        container = (YH)YS.getDstCopy(rhs.container, context);
        anchorType = rhs.anchorType;
        flags = rhs.flags;
    }

    public R_2(YH container, int row1, int col1, int row2, int col2, EAnchorType type, int flags)
    {
        super(row1, col1, row2, col2);
        // The anchor starts off the sheet and only joins it through insertAnchor.
        this.container = container;
        anchorType = type;
        this.flags = flags;
        copy = true;
        onSheet = false;
        deleting = false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void copy(BI.II_2 ii, BI.EI ctx)
    {
        super.copy(ii, ctx);
        R_2 rhs = (R_2)ii;
        // Sheet membership is restored only during undo, and a rollback revives an anchor that
        // ends up on the sheet.
        if (ctx.isUndo())
        {
            onSheet = rhs.onSheet;
            if (ctx.isUndoRollback() && onSheet)
            {
                dead = false;
            }
        }
    }
    protected YH getContainer()
    {
        return container;
    }
    public O.MZ.Item.EType rtGetType()
    {
        return anchorType;
    }
    public EAnchorType getType()
    {
        return anchorType;
    }
    public void init(HK br)
    {
        copy = false;

        // The flag is saved first, so the saved value and not the live field decides reinsertion,
        // whatever the removal does to onSheet.
        boolean sheet = onSheet;
        if (onSheet)
        {
            // Passing true skips onDelete and leaves dead unset, because this removal only lasts
            // while the bounds change.
            deleteAnchor(container, true);
        }

        super.copy(br);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }
    public void copy(HK br)
    {
        init(br);
    }

    public MB newInstance(BI.EI ctx)
    {
        return new R_2(this, ctx);
    }

    public N_2 getClonedAnchor(BI.EI ctx)
    {
        return (N_2)clone(ctx);
    }
    public N_2 cloneAtOffset(BI.EI ctx, int dRow, int dCol)
    {
        // The offset is applied to the clone, leaving this anchor's bounds as they were.
        final N_2 result = (N_2)clone(ctx);
        result.offset(dRow, dCol);
        return result;
    }

    public JC getCellDecoration()
    {
        return null;
    }
    public N_2 replicate(FC cellRefContext, boolean selfOnly)
    {
        assert(false);
        return null;
    }

    /**
     * Hook run by insertAnchor when its copy argument is true; empty here.
     */
    protected void onInsert()
    {
    }

    /**
     * Hook run by deleteAnchor for non-copy deletes; empty here.
     */
    protected void onDelete()
    {
    }

    protected HK.Array computeFragments(int row1, int col1, int row2, int col2)
    {
        return null;
    }

    protected N_2 getNeighbor()
    {
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isOnSheet()
    {
        return onSheet;
    }
    public boolean isDead()
    {
        return dead;
    }

    @Override
    public void rtOnAdd(O.MZ c)
    {
        super.rtOnAdd(c);
        // Comparing identity means only the owning container's collection changes onSheet; other
        // collections are ignored.
        if (c == this.container.m_anchors)
        {
            this.onSheet = true;
        }
    }
    @Override
    public void rtOnRemove(O.MZ c)
    {
        super.rtOnRemove(c);
        if (c == this.container.m_anchors)
        {
            this.onSheet = false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //request movement
    public void offset(int dRow, int dCol)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        // Shifts the range by the deltas while the anchor is off the sheet, following the same
        // remove, change, reinsert cycle as init.
        super.add(dRow, dCol);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //request sizing (bottom-right changes)
    public void addSize(int dRow, int dCol)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        // Only the bottom-right corner moves: row2 = 4 with dRow = 2 becomes 6, and row1 and col1
        // stay as they were.
        setRow2(getRow2() + dRow);
        setCol2(getCol2() + dCol);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //request crop
    public void cropTop(int newRow1)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        // Sets one edge only, with no check against the opposite edge; the other crop methods work
        // the same way.
        setRow1(newRow1);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }
    public void cropLeft(int newCol1)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        setCol1(newCol1);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }
    public void cropBottom(int newRow2)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        setRow2(newRow2);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }
    public void cropRight(int newCol2)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        setCol2(newCol2);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void set(int row1, int col1, int row2, int col2)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        super.set(row1, col1, row2, col2);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }
    public void set(int row, int col)
    {
        set(row, col, row, col);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void union(KK br)
    {
        copy = false;

        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        super.union(br);

        if (sheet)
        {
            insertAnchor(container, true);
        }
        copy = true;
    }
    final public void startFragment(int row1, int col1, int row2, int col2)
    {
        boolean sheet = onSheet;
        if (onSheet)
        {
            deleteAnchor(container, true);
        }

        // dead is set only after the removal above, since deleteAnchor returns at once for a dead
        // anchor.
        dead = true;

        //split this anchor into fragments
        fragments = computeFragments(row1, col1, row2, col2);

        if (sheet)
        {
            // Fragments go onto the sheet only if the original anchor was there, and each insert
            // runs its onInsert hook.
            for (int i=fragments.getSize(); i-->0;)
            {
                final N_2 anchor = (N_2)fragments.get(i);
                anchor.insertAnchor(container, true); //fragments take this anchor's place on the sheet
            }
        }
    }
    /**
     * Must follow startFragment, because it reads fragments and then resets it to null.
     */
    public void finishFragment()
    {
        boolean found = false;
        // found records whether any fragment was still on the sheet, which decides whether
        // neighbours are reinserted below.
        for (int i=fragments.getSize(); i-->0;)
        {
            final R_2 fragment = (R_2)fragments.get(i);
            if (fragment.onSheet)
            {
                fragment.deleteAnchor(container, true);
                found = true;
            }
        }

        //collect the neighbors of the fragments that are still alive
        final HK.Array target = new HK.Array();
        for (int i=fragments.getSize(); i-->0;)
        {
            R_2 fragment = (R_2)fragments.get(i);
            // Fragments marked dead contribute no neighbour.
            if (! fragment.dead)
            {
                final N_2 hit = fragment.getNeighbor();
                // find returning -1 keeps each neighbour in target only once, even when several
                // fragments share it.
                if ((hit != null) && (target.find(hit) == -1))
                {
                    target.add(hit);
                }
            }
        }

        //reinsert anchors if needed
        if (found)
        {
            // Neighbours that are already on the sheet are left alone.
            for (int i=target.getSize(); i-->0;)
            {
                R_2 fragment = (R_2)target.get(i);
                if (! fragment.onSheet)
                {
                    fragment.insertAnchor(container, true);
                }
            }
        }

        fragments = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean prepareForFixup(boolean oldRefs, boolean paste, int dRow, int dCol)
    {
        return false;
    }
    public void fixup(boolean oldRefs, boolean paste, int dRow, int dCol)
    {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean movesWithCells()
    {
        // Each query is true while its bit is clear; for example flags = 1 makes movesWithCells
        // false.
        return ((flags & 1) == 0);
    }
    public boolean sizesWithCells(boolean inside)
    {
        return ((flags & 2) == 0);
    }
    public boolean sizesWithPrepend(boolean inside)
    {
        return ((flags & 4) == 0);
    }
    public boolean sizesWithAppend(boolean inside)
    {
        return ((flags & 8) == 0);
    }
    public boolean prependsByDefault(boolean inside)
    {
        return ((flags & 0x10) == 0);
    }
    public boolean appendsByDefault(boolean inside)
    {
        return ((flags & 0x20) == 0);
    }
    public boolean copiesWithCells(short copyMode)
    {
        return ((flags & 0x40) == 0);
    }
    public boolean floatsOverCells()
    {
        return false;
    }
    public boolean diesWithCells(short delMode)
    {
        return ((flags & 0x80) == 0);
    }
    public boolean fragmentOnPartialChange()
    {
        // Unlike the queries above, this one is true only when its bit is set.
        return ((flags & 0x100) != 0);
    }
    public boolean replicatesWithCells(FC cellRefContext)
    {
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isProtected()
    {
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void checkMove(Params params) throws OD
    {
    }
    public void checkSize(Params params) throws OD
    {
    }
    public void checkCopy(Params params) throws OD
    {
    }
    public void checkDie(Params params) throws OD
    {
    }
    public void checkPartialChange(Params params) throws OD
    {
    }
    public void checkShear(Params params) throws OD
    {
    }
    public void checkEditCut(Params params) throws OD
    {
    }
    public void checkEditCopy(Params params) throws OD
    {
    }
    public void checkReplicate(Params params) throws OD
    {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public final void clearHits()
    {
        //clear hits
        N_2 anchor = nextHit;
        // Unlinks each chained anchor in turn, so none keeps a stale link: for A→B→C, B and C get
        // null, then A's nextHit is cleared.
        while (anchor != null)
        {
            N_2 next = anchor.getNextHit();
            anchor.setNextHit(null);
            anchor = next;
        }
        nextHit = null;
    }
    public void setNextHit(N_2 next)
    {
        nextHit = next;
    }
    public N_2 getNextHit()
    {
        return nextHit;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //events and protocol functions
    public void insertAnchor(YH c, boolean copy)
    {
        // Clearing dead lets a fragmented or deleted anchor return to the sheet; the copy
        // parameter hides the field of the same name.
        this.dead = false;
        insertAnchorDirect(c);
        if (copy)
        {
            onInsert();
        }
    }
    public void deleteAnchor(YH c, boolean copy)
    {
        // Returns early for an anchor that is already dead or is partway through a removal, so a
        // nested call does nothing.
        if (isDead() || deleting)
        {
            return;
        }
        deleting = true;
        // Only a non-copy delete runs onDelete and marks the anchor dead.
        if (! copy)
        {
            onDelete();
            this.dead = true;
        }
        deleteAnchorDirect(c);
        deleting = false;
    }

    //our own internal methods
    public void insertAnchorDirect(YH c)
    {
        c.m_anchors.insert(this);
    }
    public void deleteAnchorDirect(YH eitherContainer)
    {
        // Always removes from this anchor's own container, whatever argument is passed.
        container.m_anchors.delete(this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
}
