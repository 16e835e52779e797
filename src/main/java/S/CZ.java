package S;

import BI.CC;
import BI.RF;

import O.UI;

import R.UK;

/**
 * Declares what a drawing client supplies: undoable object, group, palette, clipboard instances
 * and undo clients.
 */
public interface CZ extends RF
{
    public UB getUndoableObject();

    public CC getGroup();

    public UI getPalette();

    public CZ makeDrawingClipboardInstance(
        II_2 parent, BI.EI ei);

    public UK getUndoClient(TB undoClient);
}
