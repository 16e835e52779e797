package M;

/**
 * A mouser: the handler of one mouse gesture (press, drag, release) over a view. The controller
 * picks the mouser whose hit() is true and the adapter then routes the gesture to it; the pointer
 * state it reads is the adapter's.
 */
public class X_2 {
    /** The owning controller. */
    protected final MouserController A;
    /** While dragging: the pointer lies left of (H) or above (G) the point where it went down. */
    protected boolean H, G;
    private short cursor;
    /** Context (cells, rows, columns, ...) of the UI events of this mouser's press. */
    protected CI.K_2.EContext K;

    public X_2(MouserController owner, short cursor, boolean ownerDraw) {
        // ownerDraw (the mouser draws its own drag feedback) needs nothing from the base
        this.A = owner;
        this.cursor = cursor;
    }

    public X_2(MouserController owner, short cursor, boolean ownerDraw, CI.K_2.EContext context) {
        this(owner, cursor, ownerDraw);
        K = context;
    }

    public boolean isControlDown() {
        return A.isControlDown();
    }

    public boolean isShiftDown() {
        return A.isShiftDown();
    }

    public boolean hit() {
        return false;
    }

    public boolean down() {
        return false;
    }

    public boolean move() {
        return false;
    }

    public boolean up() {
        return false;
    }

    public boolean wantMovesWithMouseUp() {
        return false;
    }

    public boolean wantDblClk() {
        // True by default, so a double click reaches dblClk, which presses again.
        return true;
    }

    /** A double click; a mouser without its own handling takes it as a press. */
    public boolean dblClk() {
        return down();
    }

    public String getToolTipText() {
        return null;
    }

    /** The UI event of an action of this mouser; subclasses bind it to what they act on. */
    protected CI.K_2 I(CI.K_2.EAction action) {
        CI.K_2 event = new CI.K_2();
        // The event's source is this mouser.
        event.m_source = this;
        return event;
    }

    /** Called when this mouser becomes the current one: shows its cursor. */
    public void beginFocus(X_2 previous) {
        A.getAdapter().showCursor(cursor);
    }

    public void endFocus(X_2 next) {
    }

    /** Starts dragging this mouser: it is the drag source until the button goes up. */
    public void beginDrag() {
        A.setDragSource(this);
        // The drag source is set first, because the adapter's beginDrag picks the mouser anew and
        // that pick reads the drag state.
        A.beginDrag(this);
    }

    /** The drop target when the drag ends over no other one. */
    public R_2 getDefaultDropTarget() {
        // The controller's root mouser takes drops that land on no other target.
        return A.rootMouser;
    }

    public void setCursor(short cursor) {
        this.cursor = cursor;
        // Only the current mouser changes the visible cursor. Others keep the value for their next
        // beginFocus.
        if (A.getMouser() == this) {
            A.getAdapter().showCursor(cursor);
        }
    }

    public VI getView() {
        return A.getView();
    }

    public int getX() {
        // Read from the adapter, so every mouser of a view sees the same pointer.
        return A.getAdapter().mouseX;
    }

    public int getY() {
        return A.getAdapter().mouseY;
    }

    public int getButton() {
        return A.getAdapter().button;
    }

    public boolean isPopupTrigger() {
        return A.getAdapter().isPopupTrigger();
    }

    /** True while the pointer has not moved more than 2 pixels from where it went down. */
    public boolean isClick() {
        Z_2 a = A.getAdapter();
        // For example, down at (10,10) and now at (12,8) is a click; at (13,10) it is not.
        return Math.abs(a.mouseX - a.downX) <= 2 && Math.abs(a.mouseY - a.downY) <= 2;
    }

    void track(int x, int y) {
        Z_2 a = A.getAdapter();
        // Recomputed on each move while the button is down, before move() runs.
        H = x < a.downX;
        G = y < a.downY;
    }
}
