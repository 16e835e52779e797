package M;

import BI.CC;
import BI.JF;

import O.FI_2;
import O.L_2;
import O.QZ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Toolkit-neutral adapter between a view and its host: the view's bounds in the host, drawing
 * contexts, scrollbars, cursors, clipboard and dialogs. The toolkit side reports mouse, key and
 * focus events through the protected mouse/key/focus methods, which hand them to the controller's
 * overlays first and then to the current mouser.
 */
public abstract class Z_2 implements S.WI.Adapter {
    /** The view shown (set when the view takes this adapter). */
    protected VI view;
    protected Q_2 controller;
    /** Bounds of the view in the host. */
    public int x, y, width, height;
    /** The host shows scrollbars and splitters. */
    public boolean S = true;
    /** Pointer state that the mousers read. */
    int mouseX, mouseY, downX, downY, button;
    protected boolean popupTrigger, altDown, controlDown, shiftDown, scrollLock;
    private boolean buttonDown;
    private boolean repaint = true;
    private boolean allowChangeSelection = true;
    private X_2 dragMouser;
    private final ArrayList<CI.L_2> uiListeners = new ArrayList<CI.L_2>();
    /**
     * Resource cursor ids; an id's index plus 100 is its cursor number.
     */
    private final ArrayList<Integer> cursors = new ArrayList<Integer>();
    /** The adapter of a client view that this one hosts, if any. */
    protected Z_2 client;

    public void init(VI view, Q_2 controller) {
        this.view = view;
        this.controller = controller;
    }

    public VI getView() {
        return view;
    }

    public Q_2 getController() {
        // With no controller of its own the view's controller is used. With neither, events are
        // dropped and the handlers return false.
        return (controller != null || view == null) ? controller : view.getController();
    }

    public boolean hasClient() {
        return client != null;
    }

    public Z_2 getClient() {
        return client;
    }

    public CC getGroup() {
        // Needs init first, since the view is dereferenced.
        return view.getGroup();
    }

    public int getUILocale() {
        return getGroup().getUILocale();
    }

    public void getLock() {
        view.getLock();
    }

    public void releaseLock() {
        view.releaseLock();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void getBounds(QZ rect) {
        rect.setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Bounds may be set before a view is attached. Layout is invalidated only when a view
        // exists.
        if (view != null) {
            view.invalidateLayout();
        }
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    public boolean isRepaint() {
        return repaint;
    }

    public void setRepaint(boolean repaint) {
        this.repaint = repaint;
        // Turning repaint on invalidates the view, so held-back changes show. Turning it off does
        // nothing at once.
        if (repaint) {
            invalidate();
        }
    }

    public boolean isAltDown() {
        return altDown;
    }

    public boolean isControlDown() {
        return controlDown;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    public boolean isScrollLock() {
        return scrollLock;
    }

    public boolean isPopupTrigger() {
        return popupTrigger;
    }

    /** Drag feedback is drawn by inverting, not by committing each move. */
    public boolean isInvertOnDrag() {
        return true;
    }

    /** Until the button goes up, drags no longer change the selection. */
    public void setAllowChangeSelection(boolean allow) {
        allowChangeSelection = allow;
    }

    public void addUIListener(CI.L_2 listener) {
        uiListeners.add(listener);
    }

    public void removeUIListener(CI.L_2 listener) {
        uiListeners.remove(listener);
    }

    public boolean wantsUIEvents() {
        return userClick();
    }

    /** Where the mouse was last seen, in view coordinates. */
    public int getMouseX() {
        return mouseX;
    }

    public int getMouseY() {
        return mouseY;
    }

    /** Tells the UI listeners of an action. */
    public void fireUIEvent(CI.K_2 event) {
        // The list is copied, so a listener may remove itself while it handles the event.
        for (CI.L_2 listener : new ArrayList<CI.L_2>(uiListeners))
            listener.uiEvent(event);
    }

    /** A click the mousers leave to the host (context menu): handled when a UI listener hears it. */
    public boolean userClick() {
        return !uiListeners.isEmpty();
    }

    /** The mouser starts a drag; it ends when the button goes up. */
    public void beginDrag(X_2 mouser) {
        dragMouser = mouser;
        // The mouser is picked anew with the button still down, so the drag state takes effect at
        // once.
        checkController();
    }

    /** Picks the mouser anew after the controller's drag state changed. */
    public void checkController() {
        Q_2 c = getController();
        if (c != null) {
            c.checkMouser(buttonDown);
        }
    }

    /**
     * A cursor of the resources: its number is 100 and up (numbers below are the toolkit's
     * predefined cursors).
     */
    public short createCursor(JF resources, int id) {
        // The first new id gets 100, the next 101. An id asked for again keeps its number. Numbers
        // stay within short range up to 32667 distinct ids.
        int i = cursors.indexOf(id);
        if (i < 0) {
            i = cursors.size();
            cursors.add(id);
        }
        return (short) (100 + i);
    }

    /**
     * An icon of the resources; its pixels of colour rgb are the background. The resources carry
     * no image data here, so the icon is a plus sign of the dark edge colour.
     */
    public FI_2 createImageIcon(JF resources, int id, int rgb) {
        // ARGB, so everything but the plus is transparent. Each arm runs from 1 to 9 through the
        // centre at 5, with a stroke 2 wide.
        BufferedImage image = new BufferedImage(11, 11, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb).darker().darker());
        g.setStroke(new BasicStroke(2));
        g.drawLine(5, 1, 5, 9);
        g.drawLine(1, 5, 9, 5);
        g.dispose();
        return new FI_2(image);
    }

    // ---- events from the toolkit, in view coordinates ----

    protected boolean mouseDown(int x, int y, int button, boolean popup, boolean dblClk) {
        Q_2 c = getController();
        // The current point and the down point both reset, so isClick and track measure from this
        // press.
        mouseX = downX = x;
        mouseY = downY = y;
        this.button = button;
        popupTrigger = popup;
        buttonDown = true;
        // Each press lets drags change the selection again.
        allowChangeSelection = true;
        // The controller (its overlays first) may take the event itself. Then the result is true
        // only when a controller exists.
        if (c == null || (dblClk ? c.mouseDblClk(view, x, y) : c.mouseDown(view, x, y))) {
            return c != null;
        }
        // The mouser under the press is picked with the button taken as up, before it gets the
        // press.
        c.checkMouser(false);
        X_2 m = c.getMouser();
        // A double click reaches only a mouser that wants it; otherwise the result is false.
        return dblClk ? m.wantDblClk() && m.dblClk() : m.down();
    }

    protected boolean mouseMove(int x, int y) {
        Q_2 c = getController();
        mouseX = x;
        mouseY = y;
        if (c == null || c.mouseMove(view, x, y)) {
            return c != null;
        }
        c.checkMouser(buttonDown);
        X_2 m = c.getMouser();
        // Without a button down, only mousers that ask for plain moves get them.
        if (!buttonDown) {
            return m.wantMovesWithMouseUp() && m.move();
        }
        // Called before move, so H and G are current when move reads them.
        m.track(x, y);
        // After setAllowChangeSelection(false), moves return false until the next press.
        return allowChangeSelection && m.move();
    }

    protected boolean mouseUp(int x, int y, boolean popup) {
        Q_2 c = getController();
        mouseX = x;
        mouseY = y;
        // A popup trigger on either the press or the release counts.
        popupTrigger |= popup;
        // Cleared before the controller sees the release, so any new pick sees the button up.
        buttonDown = false;
        if (c == null || c.mouseUp(view, x, y)) {
            return c != null;
        }
        // The current mouser (a drop target during a drag) gets the release before the drag is
        // ended here.
        boolean done = c.getMouser().up();
        // Cleared first, so a later release does not end the drag again.
        if (dragMouser != null) {
            dragMouser = null;
            c.endDrag();
        }
        // Picks the mouser under the pointer now that the button is up.
        c.checkMouser(false);
        return done;
    }

    protected boolean keyPressed(int key) {
        Q_2 c = getController();
        // With no controller a key is left unhandled.
        return c != null && c.keyPressed(view, key);
    }

    protected boolean keyReleased(int key) {
        Q_2 c = getController();
        return c != null && c.keyReleased(view, key);
    }

    protected boolean keyTyped(char key) {
        Q_2 c = getController();
        return c != null && c.keyTyped(view, key);
    }

    protected void focusChanged(boolean gained) {
        Q_2 c = getController();
        if (c != null) {
            if (gained) {
                c.focusGained(view);
            } else {
                c.focusLost(view);
            }
        }
    }

    // ---- the toolkit side ----

    public abstract L_2 getDC();

    public abstract void release(L_2 dc);

    public abstract CI.S_2 createScrollbar(boolean vertical);

    public abstract CI.J_2 createPanel(VI view, Q_2 controller);

    public abstract F_2 getClipboardAdapter();

    /** The toolkit component under the pointer. */
    public abstract Object getMouseComponent();

    /** Shows the cursor (a predefined cursor below 100, else one made by createCursor). */
    protected abstract void showCursor(short cursor);

    public abstract int messageBox(String msg, String title, short buttons);

    /** Asks the user for a text; null when cancelled. */
    public abstract String editText(String title, String text, int lines, int maxChars, int x, int y);

    /** Adds a toolkit control (a scrollbar, a text area, a panel) to the host. */
    public abstract void add(Object control, boolean skeleton, int pos);

    public abstract void remove(Object control, boolean skeleton);

    public abstract void destroy();

    public abstract boolean isDisplayable();

    public abstract boolean isShowing();

    public abstract boolean isActive();

    public abstract boolean isFocus();

    /** Tells the host that this view is the active one. */
    public abstract void childIsActive();

    public abstract void requestFocus();

    public abstract void setVisible(boolean visible);

    public abstract void invalidate();

    public abstract void invalidate(int x, int y, int width, int height, boolean erase);

    /** Lays out and repaints the view later, on the toolkit's thread. */
    public abstract void updateGUILater();

    /** Lays out and repaints the view now. */
    public abstract void updateView();
}
