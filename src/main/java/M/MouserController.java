/*
 * Routes focus, key and mouse events to the controllers of the view's overlays and keeps track of
 * the current mouser, the X_2 that has focus. Each handler walks the overlays in the order the
 * view's overlayIter gives and stops at the first one that reports it handled the event. The
 * current mouser is chosen by resolveMouser: a forced mouser wins; otherwise a non-null drag
 * source selects focus picking, else default picking. Changing mousers notifies the old one with
 * endFocus and the new one with beginFocus. Locking is delegated to the view and undo handling to
 * a PI.
 */
package M;

import BI.FJ;

public class MouserController extends FJ {

    /**
     * The second constructor takes this object from the source controller, so both controllers
     * share one undo adapter and its listeners.
     */
    private PI undoAdapter;
    protected R_2 rootMouser;
    protected X_2 defaultMouser;

    /**
     * Pairs the starting value for a pick with the routine that may replace it; both pickers below
     * start from defaultMouser and differ only in which pick routine they call.
     */
    private interface MouserPicker {

        public X_2 getDefault();

        public void pickMouser(X_2 mousers[]);
    }

    private MouserPicker defaultPicker = new MouserPicker() {

        public X_2 getDefault() {

            return defaultMouser;

        }

        public void pickMouser(X_2 mousers[]) {

            pickDefaultMouser(mousers);

        }

    };

    private MouserPicker focusPicker = new MouserPicker() {

        public X_2 getDefault() {

            return defaultMouser;

        }

        public void pickMouser(X_2 mousers[]) {

            pickFocusMouser(mousers);

        }

    };

    /**
     * Outside code sees only getImpl, so it can hold pickDefault or pickFocus and hand them to
     * delegatePick without calling pickMouser itself.
     */
    public interface DelegateMouserPicker {

        public abstract DelegateMouserPickerImpl getImpl();
    }

    private abstract class DelegateMouserPickerImpl
                                implements DelegateMouserPicker {

        public DelegateMouserPickerImpl getImpl() {

            return this;

        }

        abstract boolean pickMouser(MouserController host, X_2 mousers[]);

    }

    /**
     * Unlike the private pickers, these run the pick routine of the host passed in, which lets
     * delegatePick pick on another controller.
     */
    protected DelegateMouserPicker pickDefault = new DelegateMouserPickerImpl() {

        boolean pickMouser(MouserController host, X_2 mousers[]) {

            return host.pickDefaultMouser(mousers);

        }

    };

    protected DelegateMouserPicker pickFocus = new DelegateMouserPickerImpl() {

        boolean pickMouser(MouserController host, X_2 mousers[]) {

            return host.pickFocusMouser(mousers);

        }

    };

    /**
     * Starts as defaultMouser; replaced by resolveMouser or directly by overrideMouser.
     */
    private X_2 currentMouser;

    /**
     * While non-null, resolveMouser uses this mouser and runs no picker, until endForcedMouser
     * clears it.
     */
    private X_2 forcedMouser;

    /**
     * Non-null means a drag is under way, which switches checkMouser to focus picking; endDrag and
     * pickDefaultMouser set it back to null.
     */
    private Object dragSource;

    VI     view;

    Z_2  adapter;

    /**
     * Single in/out slot for picking: resolveMouser seeds element 0 with the default and a pick
     * routine may overwrite it. The same array is reused on every call.
     */
    private X_2 pickBuffer[] = new X_2[1];

    public MouserController(VI view) {

        this.view = view;

        this.adapter = view.getAdapter();

        undoAdapter = new PI();

        // Both fields get the same X_2, so right after construction isDefaultMouser is true, since
        // dragSource is null and defaultPicker returns defaultMouser.
        currentMouser = defaultMouser = new X_2(this, (short)0, false);

        rootMouser = new R_2(this, (short)34);

        dragSource = null;

    }

    /**
     * Builds a controller for another view that shares the source's undo adapter but has its own
     * mousers and no drag source.
     */
    protected MouserController(MouserController path, VI view) {

        this.view = view;

        this.adapter = view.getAdapter();

        undoAdapter = path.undoAdapter;

        currentMouser = defaultMouser = new X_2(this, (short)0, false);

        rootMouser = new R_2(this, (short)34);

        dragSource = null;

    }

    public void addUndoableEditListener(TI tl) {

        undoAdapter.addUndoableEditListener(tl);

    }

    public void clearUndoableEdits() {

        undoAdapter.clearUndoableEdits();

    }

    public void fireUndoableEdit(RI e) {

        undoAdapter.fireUndoableEdit(e);

    }

    public boolean focusGained(CI.B_2 e) {

        // idx starts at overlayIter() and advances with overlayIter(idx); a negative index ends
        // the walk, and the first overlay that returns true stops it.
        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).focusGained(e))
                return true;

        return false;

    }

    public boolean focusLost(CI.B_2 e) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).focusLost(e))
                return true;

        return false;

    }

    public Z_2 getAdapter() {

        return adapter;

    }

    public void getLock() {

        view.getLock();

    }

    public X_2 getMouser() {

        return currentMouser;

    }

    /**
     * When the adapter has a client, the client's controller answers and this object's own
     * dragSource field is ignored.
     */
    public Object getDragSource() {

        return (adapter.hasClient()) ?

                    adapter.getClient().getController().getDragSource() :

                    dragSource;

    }

    public PI getUndoAdapter() {

        return undoAdapter;

    }

    public VI getView() {

        return view;

    }

    public final boolean isAltDown() {

        return adapter.isAltDown();

    }

    public final boolean isControlDown() {

        return adapter.isControlDown();

    }

    public final boolean isScrollLock() {

        return adapter.isScrollLock();

    }

    public final boolean isShiftDown() {

        return adapter.isShiftDown();

    }

    public boolean keyPressed(CI.B_2 e, int key) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).keyPressed(e, key))
                return true;

        return false;

    }

    public boolean keyReleased(CI.B_2 e, int key) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).keyReleased(e, key))
                return true;

        return false;

    }

    public boolean keyTyped(CI.B_2 e, char key) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).keyTyped(e, key))
                return true;

        return false;

    }

    public boolean mouseDblClk(CI.B_2 e, int x, int y) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).mouseDblClk(e, x, y))
                return true;

        return false;

    }

    public boolean mouseDown(CI.B_2 e, int x, int y) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).mouseDown(e, x, y))
                return true;

        return false;

    }

    /**
     * Same first-handler rule as the other handlers, written as a while loop: the walk stops as
     * soon as an overlay returns true.
     */
    public boolean mouseMove(CI.B_2 e, int x, int y) {

        boolean change = false;

        int idx = overlayIter();
        while ((!change) && (idx >= 0)) {

            change = getOverlay(idx).mouseMove(e, x, y);

            idx = overlayIter(idx);

        }

        return change;

    }

    public boolean mouseUp(CI.B_2 e, int x, int y) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).mouseUp(e, x, y))
                return true;

        return false;

    }

    public boolean mouseEntered(CI.B_2 e, int x, int y) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).mouseEntered(e, x, y))
                return true;

        return false;

    }

    public boolean mouseExited(CI.B_2 e, int x, int y) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).mouseExited(e, x, y))
                return true;

        return false;

    }

    public void overrideMouser(X_2 mouser) {

        currentMouser = mouser;

    }

    public void scrollWheel(int count, int x, int y) {

    }

    public void beginDrag(X_2 mouser) {

        adapter.beginDrag(mouser);

    }

    /**
     * Clearing the drag source before the adapter's check means the next checkMouser picks with
     * the default picker.
     */
    public void endDrag() {

        dragSource = null;

        adapter.checkController();

    }

    public void setDragSource(Object source) {

        dragSource = source;

        adapter.checkController();

    }

    /**
     * Picks a mouser and switches focus to it. For example, with no forced mouser the slot is
     * seeded with defaultMouser; if an overlay writes mouser M into it, M replaces currentMouser,
     * and currentMouser gets endFocus(M) before M gets beginFocus with the previous mouser.
     */
    private void resolveMouser(MouserPicker pickFunction) {

        X_2 oldMouser;
        X_2 newMouser = forcedMouser;

        // a forced mouser takes precedence over the picked one
        if (newMouser == null) {

            pickBuffer[0] = pickFunction.getDefault();

            pickFunction.pickMouser(pickBuffer);

            newMouser = pickBuffer[0];

        }

        // When the pick yields the current mouser, no focus calls are made.
        if (currentMouser != newMouser) {

            oldMouser = currentMouser;

            if (oldMouser != null)
                oldMouser.endFocus(newMouser);

            currentMouser = newMouser;

            newMouser.beginFocus(oldMouser);

        }

    }

    protected final boolean delegatePick(DelegateMouserPicker pickFunction,
                                         MouserController host,
                                         X_2 mousers[]) {

        return pickFunction.getImpl().pickMouser(host, mousers);

    }

    /**
     * Clears the drag source first, so default picking also drops any drag state. Overlays are
     * offered the array through Z in walk order, and the walk stops at the first true.
     */
    protected boolean pickDefaultMouser(X_2 mousers[]) {

        dragSource = null;

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).Z(mousers))
                return true;

        return false;

    }

    protected boolean pickFocusMouser(X_2 mousers[]) {

        for(int idx = overlayIter() ; idx >= 0 ; idx = overlayIter(idx))
            if(getOverlay(idx).I(mousers))
                return true;

        return false;

    }

    /**
     * Choice of picker: focus picking during a drag, default picking otherwise.
     */
    public final void checkMouser() {

        resolveMouser((dragSource != null) ? focusPicker : defaultPicker);

    }

    /**
     * Both pickers' getDefault return defaultMouser, so this compares currentMouser with
     * defaultMouser whatever the drag state.
     */
    public final boolean isDefaultMouser() {

        return (currentMouser ==
                    ((dragSource != null) ?
                            focusPicker.getDefault() :
                            defaultPicker.getDefault()));

    }

    /**
     * During a drag it always re-picks with focus picking; otherwise it re-picks only when no
     * mouse button is down, so the mouser stays fixed while a button is held outside a drag.
     */
    public final void checkMouser(boolean isMouseButtonDown) {

        if(dragSource != null)
            resolveMouser(focusPicker);
        else if (!isMouseButtonDown)
            resolveMouser(defaultPicker);

    }

    public void beginForcedMouser(X_2 mouser) {

        this.forcedMouser = mouser;

    }

    public void endForcedMouser() {

        this.forcedMouser = null;

    }

    public void releaseLock() {

        view.releaseLock();

    }

    public void setUndoAdapter(PI adapter) {

        this.undoAdapter = adapter;

    }

    public void textValueChanged(CI.A_2 e) {

    }

    public boolean wantsUndoableEdit() {

        return undoAdapter.wantsUndoableEdit();

    }

    /**
     * Gives the view's first overlay index; a negative value means there are no overlays to visit.
     */
    public final int overlayIter() {

        return view.overlayIter();

    }

    public final int overlayIter(int id) {

        return view.overlayIter(id);

    }

    /**
     * The overlay's controller is cast to II_2, so a controller of any other type throws
     * ClassCastException.
     */
    public final II_2 getOverlay(int idx) {

        return (II_2)(view.getOverlay(idx).getController());

    }

}
