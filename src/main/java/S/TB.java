package S;

import BI.EI;

/**
 * Undo edit of a drawing: made before the change, it keeps a copy of the drawing's shapes, and
 * undo and redo put the shapes back from such copies.
 */
public class TB extends M.RI
{
    /** Copy types of EI: saving state for undo, rolling state back. */
    private static final short UNDO_SAVE = (short) 0x8000;
    private static final short UNDO_ROLLBACK = 0x4000;

    private final WB view;
    private final II_2 drawing;
    /** Resource ID of the edit's name. */
    private final int action;
    private DZ saved;

    TB(WB view, int action)
    {
        this.view = view;
        this.drawing = view.C.getActiveDrawing();
        this.action = action;
        // The snapshot is taken here, so the edit must be made before the change.
        saved = save();
    }

    /** The edit of inserting or deleting shapes (cut, paste, delete, ...). */
    public static TB getInsDelShapeEdit(WB view, int action)
    {
        return new TB(view, action);
    }

    /** The edit of changing the properties of the selected shapes. */
    public static TB getPropertiesEdit(WB view, int action)
    {
        return new TB(view, action);
    }

    private DZ save()
    {
        EI ei = new EI();
        ei.setCopyType(UNDO_SAVE);
        return (DZ) drawing.getPatriarchGroupShape().clone(ei);
    }

    private void restore(DZ state)
    {
        EI ei = new EI();
        ei.setCopyType(UNDO_ROLLBACK);
        drawing.getPatriarchGroupShape().copy(state, ei);
        drawing.invalidateObjLayout();
        drawing.setModified();
        // The selected shapes may have been replaced, so the selection is updated.
        view.getSelection().setNeedsUpdate();
        view.getSelection().update();
    }

    @Override
    public void undo()
    {
        super.undo();
        // Swap: the state now in place is kept before restoring, so the next redo or undo can
        // return to it.
        DZ current = save();
        restore(saved);
        saved = current;
    }

    @Override
    public void redo()
    {
        super.redo();
        // Redo uses the same swap as undo.
        DZ current = save();
        restore(saved);
        saved = current;
    }

    @Override
    public String getPresentationName()
    {
        // The name is looked up in the resources of the drawing's group.
        return A.Resources.getResources(drawing.m_dgg.getGroup()).getString(action);
    }
}
