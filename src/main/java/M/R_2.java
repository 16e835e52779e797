package M;

import O.L_2;

/**
 * A drop target: the mouser that is current while a drag hovers over it. It shows its feedback
 * (invert) while it has the focus, and drop() runs when the button is released over it.
 */
public class R_2 extends X_2 {

    public R_2(MouserController owner, short cursor) {
        super(owner, cursor, true);
    }

    /** Drops the drag source of the controller here. */
    public void drop() {
    }

    /** Toggles the drop feedback on the given DC. */
    public void invert(L_2 dc) {
    }

    public void beginFocus(X_2 previous) {
        super.beginFocus(previous);
        // invert toggles, so calling it once on begin and once on end draws the feedback and then
        // takes it away. The cursor is shown first by super.
        feedback();
    }

    public void endFocus(X_2 next) {
        feedback();
    }

    private void feedback() {
        Z_2 a = A.getAdapter();
        L_2 dc = a.getDC();
        // Without a DC no feedback is drawn and nothing is released.
        if (dc != null) {
            invert(dc);
            a.release(dc);
        }
    }

    public boolean up() {
        // Drop runs before endDrag, so the drag source is still set when drop reads it.
        drop();
        A.endDrag();
        return true;
    }
}
