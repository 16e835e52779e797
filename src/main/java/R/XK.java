/*
 * Undo record whose constructors, after VK's constructor runs, replace B with the calc engine's
 * undoable book edit for I; I(boolean) returns 16385 or -32767 depending on useMoveCells.
 */
package R;

public class XK extends VK {

    public XK(OG view, String id) {
        super(view, id);
        B = I.getCalcEngine().getUndoableBookEdit(I);
    }

    public XK(RI book) {
        super(book);
        B = I.getCalcEngine().getUndoableBookEdit(I);
    }

    public XK(RI book, String id) {
        this(book);
        Z = id;
    }

    @Override
    protected short I(boolean useMoveCells) {
        return useMoveCells ? (short) 16385 : (short) -32767;
    }
}
