package R;

import javax.swing.undo.UndoableEdit;

/**
 * Undo record of a change to sheets: it keeps the state of the sheets (or, for a region edit,
 * of the rows of the region on them) from before the change, and on undo puts it back after
 * keeping the state from after the change for redo. I(boolean) gives the copy type: the undo
 * flag (rollback when true, save when false) with the kind of undo in the low bits; kind 2
 * keeps only the region.
 */
public abstract class VK extends M.RI
{
    protected RI I;
    protected String Z;
    /** The calc engine's undo record of the book, undone and redone with this one. */
    protected UndoableEdit B;

    private YH[] sheets;
    private XE region;
    private YH[] before;
    private YH[] after;

    /**
     * Keeps the sheets selected in the view.
     */
    protected VK(OG view, String name)
    {
        I = view.getBook();
        Z = name;
        VG sel = view.getSelection();
        // There is always at least one slot: with no sheets selected, the view's own sheet is
        // kept.
        sheets = new YH[Math.max(1, sel.getSheetCount())];
        for (int i = 0; i < sel.getSheetCount(); i++)
            sheets[i] = sel.getSheet(i);
        if (sel.getSheetCount() == 0)
            sheets[0] = view.getSheet();
        if ((I(false) & 0x3fff) == 2)
        {
            region = new XE(sheets[0]);
            for (int i = 0; i < sel.getAreaCount(); i++)
                region.add(sel.getAreaConst(i));
        }
        // The before state is taken here, so the edit must be made before the change it records.
        before = snapshot();
    }

    /**
     * Keeps every sheet of the book.
     */
    protected VK(RI book)
    {
        I = book;
        sheets = new YH[book.getSheetCount()];
        for (int i = 0; i < sheets.length; i++)
            sheets[i] = book.getSheet(i);
        before = snapshot();
    }

    protected abstract short I(boolean rollback);

    public static VK getRegionEdit(OG view, int nameId)
    {
        return new IL(view, name(view, nameId));
    }

    public static VK getSheetEdit(OG view, String name)
    {
        return new XK(view, name);
    }

    public static VK getSheetEdit(OG view, int nameId)
    {
        return getSheetEdit(view, name(view, nameId));
    }

    private static String name(OG view, int id)
    {
        return BI.CF.getResources(view.getBook().getGroup()).getString(id);
    }

    private JD context(YH src, YH dst, boolean rollback)
    {
        JD ctx = new JD(src, dst);
        ctx.setCopyType(I(rollback));
        ctx.setUndoInfo(region);
        return ctx;
    }

    private YH[] snapshot()
    {
        YH[] state = new YH[sheets.length];
        for (int i = 0; i < sheets.length; i++)
            state[i] = (YH)sheets[i].clone(context(sheets[i], sheets[i], false));
        return state;
    }

    private void restore(YH[] state)
    {
        for (int i = 0; i < sheets.length; i++)
            sheets[i].copy(state[i], context(state[i], sheets[i], true));
    }

    public void undo()
    {
        super.undo();
        // The after state has to be taken before restore(before) overwrites the sheets; otherwise
        // redo would bring back the before state.
        after = snapshot();
        restore(before);
        // The book's engine record is undone after the sheets are back.
        if (B != null)
            B.undo();
    }

    public void redo()
    {
        super.redo();
        restore(after);
        if (B != null)
            B.redo();
    }

    /**
     * Drops the kept states; the edit can no longer be undone.
     */
    public void die()
    {
        super.die();
        before = after = null;
        if (B != null)
            B.die();
    }

    public String getPresentationName()
    {
        return Z;
    }
}
