package II;

import M.F_2;
import M.Q_2;
import M.VI;

import O.L_2;
import O.UI;

import com.mirafen.AdapterPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterGraphics;
import java.util.IdentityHashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Swing adapter behind an AdapterPanel: paints the view on the panel, turns the panel's mouse,
 * key and focus events into the controller's, and makes the Swing scrollbars, panels, cursors and
 * dialogs of the view.
 * <p>
 * Colour numbers 8 to 65 are entries of the view's palette; 0 to 7 (which the palette only
 * repeats) and 66 and up are system colours: 0 window text, 1 window, 2 button face, 3 button
 * text, 4 frame, 67 highlight edge, 71 dark shadow, 72 shadow.
 */
public class B_2 extends M.Z_2 {
    /** Text colour of the system. */
    public static final Color scText = SystemColor.textText;
    /** The clipboard of all views: the system's, or one of their own where there is none. */
    public static final F_2 s_clipboardAdapter = new F_2(GraphicsEnvironment.isHeadless()
            ? new Clipboard("views") : Toolkit.getDefaultToolkit().getSystemClipboard());
    /**
     * Shared by all views and read on the first call only.
     */
    private static String[] fonts;

    /** The panel that shows the view. */
    protected Container C;
    private boolean destroyed;
    private Color[] system;
    /** DCs over a graphics of their own, which release disposes. */
    private final IdentityHashMap<L_2, Graphics> owned = new IdentityHashMap<L_2, Graphics>();
    private final Events events = new Events();

    public B_2() {
    }

    /** Shows the view on the container (null: on none), whose events then go to the view. */
    public void setContainer(Container c) {
        // Re-adding would register every listener a second time, since AWT keeps duplicates.
        if (c == C) {
            return;
        }
        // Listeners leave the old container first, so it no longer drives this view.
        detach();
        C = c;
        if (c != null) {
            c.addMouseListener(events);
            c.addMouseMotionListener(events);
            c.addMouseWheelListener(events);
            c.addKeyListener(events);
            c.addFocusListener(events);
            c.addComponentListener(events);
            // Without focus the panel receives no key events.
            c.setFocusable(true);
        }
    }

    private void detach() {
        if (C != null) {
            C.removeMouseListener(events);
            C.removeMouseMotionListener(events);
            C.removeMouseWheelListener(events);
            C.removeKeyListener(events);
            C.removeFocusListener(events);
            C.removeComponentListener(events);
        }
    }

    public Container getContainer() {
        return C;
    }

    public UI getPalette() {
        return view.getPalette();
    }

    public void initColors() {
        if (system == null) {
            // Entries 0-7 serve colour numbers 0-7. Entries from 8 on serve numbers from 66 on, in
            // order.
            system = new Color[] {SystemColor.windowText, SystemColor.window, SystemColor.control,
                SystemColor.controlText, SystemColor.windowBorder, SystemColor.controlShadow,
                SystemColor.controlLtHighlight, SystemColor.textHighlight,
                SystemColor.control, SystemColor.controlLtHighlight,
                SystemColor.controlHighlight, SystemColor.controlText, SystemColor.textHighlight,
                SystemColor.controlDkShadow, SystemColor.controlShadow, SystemColor.window,
                SystemColor.windowText, SystemColor.textHighlightText, SystemColor.textInactiveText,
                SystemColor.menu, SystemColor.menuText, SystemColor.info, SystemColor.infoText,
                SystemColor.scrollbar, SystemColor.activeCaption, SystemColor.windowBorder};
        }
    }

    public Color getColor(int number) {
        if (number >= 8 && number < 66) {
            // The palette is read on each call, so a palette change shows at once.
            return new Color(getPalette().getRGB(number));
        }
        initColors();
        // 66 and up map to 8 + (number - 66), for example 67 to 9, 71 to 13, 72 to 14. Numbers
        // past the table use its last entry.
        return system[number < 8 ? number : Math.min(number - 66 + 8, system.length - 1)];
    }

    public String[] getAvailableFonts() {
        if (fonts == null) {
            fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        }
        return fonts;
    }

    /** A DC over the graphics; null when there is none. */
    public L_2 getDC(Graphics g) {
        // Marks print output from either the java.awt.print API or the older PrintGraphics one.
        return g == null ? null
                : new L_2(g, this::getColor, g instanceof PrinterGraphics || g instanceof PrintGraphics);
    }

    /** A DC over the graphics of the component; when owned, release disposes the graphics. */
    public L_2 getDC(Component c, Graphics g, boolean own) {
        L_2 dc = getDC(g);
        if (dc != null && own) {
            // Keyed by identity, so release matches only this exact DC object.
            owned.put(dc, g);
        }
        return dc;
    }

    /** A DC over the panel; over an off-screen image while the panel shows nowhere (it still measures text). */
    public L_2 getDC() {
        Graphics g = C == null ? null : C.getGraphics();
        // getGraphics is null while the panel is not displayable, so a 1x1 image's graphics is
        // used instead. Both kinds are owned and disposed by release.
        return getDC(C, g != null ? g : new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), true);
    }

    /**
     * DCs made without ownership are not in the map and are left alone. A second release does
     * nothing.
     */
    public void release(L_2 dc) {
        Graphics g = owned.remove(dc);
        if (g != null) {
            g.dispose();
        }
    }

    /** Paints the view over the panel's background (what the view leaves, such as the edit bar's). */
    public void paint(Graphics g) {
        view.checkLayout();
        L_2 dc = getDC(g);
        Rectangle r = g.getClipBounds();
        // A null clip means nothing is clipped, so the whole panel is painted.
        if (r == null) {
            r = new Rectangle(0, 0, width, height);
        }
        // The background goes down first, and the view paints over it.
        g.setColor(C.getBackground());
        g.fillRect(r.x, r.y, r.width, r.height);
        view.paint(dc, r.x, r.y, r.width, r.height);
    }

    public void paintSelections(Graphics g) {
        L_2 dc = getDC(g);
        Rectangle r = g.getClipBounds();
        if (r == null) {
            r = new Rectangle(0, 0, width, height);
        }
        // No background fill here: selections are drawn over what is already painted.
        view.paintSelections(dc, r.x, r.y, r.width, r.height);
    }

    public String getToolTipText() {
        Q_2 c = getController();
        return c == null ? null : c.getMouser().getToolTipText();
    }

    public String getToolTipText(MouseEvent e) {
        return getToolTipText();
    }

    public void doLayout() {
        // Only a changed panel size is passed on.
        if (C != null && (C.getWidth() != width || C.getHeight() != height)) {
            setBounds(0, 0, C.getWidth(), C.getHeight());
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (!destroyed) {
            // Set first, so a second destroy, or an updateView already posted, does nothing.
            destroyed = true;
            // Listeners go before the view, so no event reaches a destroyed view.
            detach();
            if (view != null) {
                view.destroy();
            }
        }
    }

    /** The view's panel tells its parent that it is the active one. */
    public void childIsActive() {
        if (C != null) {
            C.requestFocusInWindow();
        }
    }

    public CI.S_2 createScrollbar(boolean vertical) {
        return new IZ(C, vertical);
    }

    public CI.J_2 createPanel(VI view, Q_2 controller) {
        // Each panel gets a new adapter of its own. This adapter's container and view are not
        // shared with it.
        AdapterPanel panel = new AdapterPanel(new B_2());
        panel.getAdapter().init(view, controller);
        return panel;
    }

    public F_2 getClipboardAdapter() {
        return s_clipboardAdapter;
    }

    public Object getMouseComponent() {
        // Passing true also counts the pointer over child components. The result is null when the
        // pointer is outside or the panel is not showing.
        Point p = C == null ? null : C.getMousePosition(true);
        return p == null ? null : C.getComponentAt(p);
    }

    protected void showCursor(short cursor) {
        // getPredefinedCursor throws for a number outside its range, so such numbers give the
        // default cursor.
        if (C != null) {
            // numbers of the toolkit's predefined cursors are used as they are
            C.setCursor(cursor >= 0 && cursor <= Cursor.MOVE_CURSOR
                    ? Cursor.getPredefinedCursor(cursor) : Cursor.getDefaultCursor());
        }
    }

    /**
     * A modal message box. The low bits of buttons choose the buttons (OK 1, Cancel 2, Yes 4,
     * No 8), 512 an error icon; the result is the button pressed, 2 (Cancel) when closed.
     */
    public int messageBox(String msg, String title, short buttons) {
        // The index order sets the order of the dialog's buttons: Yes, No, OK, Cancel. codes and
        // keys must stay paired by index.
        int[] codes = {4, 8, 1, 2};
        String[] keys = {"OptionPane.yesButtonText", "OptionPane.noButtonText",
            "OptionPane.okButtonText", "OptionPane.cancelButtonText"};
        int n = 0;
        int[] shown = new int[4];
        String[] labels = new String[4];
        for (int i = 0; i < 4; i++) {
            if ((buttons & codes[i]) != 0) {
                shown[n] = codes[i];
                labels[n++] = UIManager.getString(keys[i]);
            }
        }
        // With no button bit set, OK alone is shown, so the dialog always has a button.
        if (n == 0) {
            shown[0] = 1;
            labels[n++] = UIManager.getString(keys[2]);
        }
        String[] options = new String[n];
        System.arraycopy(labels, 0, options, 0, n);
        int i = JOptionPane.showOptionDialog(C, msg, title, JOptionPane.DEFAULT_OPTION,
                (buttons & 512) != 0 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE,
                null, options, options[0]);
        // The dialog returns an index into options, or -1 when closed. For example, buttons 4|8
        // pressed on No gives index 1, which returns 8.
        return i < 0 ? 2 : shown[i];
    }

    public String editText(String title, String text, int lines, int maxChars, int x, int y) {
        String s = (String) JOptionPane.showInputDialog(C, null, title, JOptionPane.PLAIN_MESSAGE,
                null, null, text);
        // Cancel gives null. Longer text is cut: 300 characters with maxChars 255 keeps the first
        // 255.
        return (s != null && s.length() > maxChars) ? s.substring(0, maxChars) : s;
    }

    /** Adds the control; a text control that is no component itself adds its native one. */
    public void add(Object control, boolean skeleton, int pos) {
        Object c = control instanceof CI.A_2 && !(control instanceof Component) ? ((CI.A_2) control).getNativeTextComponent() : control;
        // Nothing is added without a panel, or when there is no Component to add.
        if (c instanceof Component && C != null) {
            C.add((Component) c, pos);
            // the keys typed in an in-cell editor reach the controller first (Enter, Tab, Escape)
            if (control instanceof CI.D_2)
                ((Component) c).addKeyListener(events);
        }
    }

    public void remove(Object control, boolean skeleton) {
        Object c = control instanceof CI.A_2 && !(control instanceof Component) ? ((CI.A_2) control).getNativeTextComponent() : control;
        if (c instanceof Component && C != null) {
            // Done for every control; AWT ignores removing a listener that was never added.
            C.remove((Component) c);
            ((Component) c).removeKeyListener(events);
        }
    }

    /** A view on a panel is laid out, shown or not (a View painted into an image). */
    public boolean isDisplayable() {
        return C != null;
    }

    public boolean isShowing() {
        return C != null && C.isShowing();
    }

    public boolean isActive() {
        return C != null && C.isFocusOwner();
    }

    public boolean isFocus() {
        return C instanceof AdapterPanel ? ((AdapterPanel) C).isFocus() : isActive();
    }

    public void requestFocus() {
        if (C != null) {
            C.requestFocus();
        }
    }

    public void setVisible(boolean visible) {
        if (C != null) {
            C.setVisible(visible);
        }
    }

    public void invalidate() {
        if (C != null) {
            C.repaint();
        }
    }

    public void invalidate(int x, int y, int width, int height, boolean erase) {
        if (C != null) {
            C.repaint(x, y, width, height);
        }
    }

    /** Only a panel on screen: one that is not lays its view out when painted or measured. */
    public void updateGUILater() {
        if (C != null && C.isShowing()) {
            // The update runs later on the event dispatch thread.
            SwingUtilities.invokeLater(this::updateView);
        }
    }

    public void updateView() {
        // Checked again when run, since the view may have been destroyed or detached after the
        // post.
        if (!destroyed && C != null) {
            // The layout and the GUI update run under the view's lock. repaint only queues a
            // paint, so it stays outside.
            getLock();
            try {
                view.checkLayout();
                view.updateGUI();
            } finally {
                releaseLock();
            }
            C.repaint();
        }
    }

    /**
     * Stored before each event, so the controller reads the modifiers of the event it handles.
     */
    private void modifiers(InputEvent e) {
        altDown = e.isAltDown();
        controlDown = e.isControlDown();
        shiftDown = e.isShiftDown();
    }

    /** Routes the panel's events to the controller under the view's lock. */
    private class Events extends ComponentAdapter
            implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener,
            java.awt.event.MouseWheelListener, KeyListener, FocusListener {

        public void mousePressed(MouseEvent e) {
            modifiers(e);
            // Focus is asked for before the press is handled, so the keys typed next reach this
            // panel.
            C.requestFocusInWindow();
            getLock();
            try {
                // Only exactly two clicks count as a double click; a third click in a row does
                // not.
                if (mouseDown(e.getX(), e.getY(), e.getButton(), e.isPopupTrigger(), e.getClickCount() == 2)) {
                    e.consume();
                }
            } finally {
                releaseLock();
            }
        }

        public void mouseReleased(MouseEvent e) {
            modifiers(e);
            getLock();
            try {
                if (mouseUp(e.getX(), e.getY(), e.isPopupTrigger())) {
                    e.consume();
                }
            } finally {
                releaseLock();
            }
        }

        public void mouseDragged(MouseEvent e) {
            // A drag goes through mouseMove like a plain move.
            mouseMoved(e);
        }

        public void mouseMoved(MouseEvent e) {
            modifiers(e);
            getLock();
            try {
                mouseMove(e.getX(), e.getY());
            } finally {
                releaseLock();
            }
        }

        /**
         * Clicks are handled as their press and release.
         */
        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            Q_2 c = getController();
            if (c != null) {
                getLock();
                try {
                    c.mouseEntered(view, e.getX(), e.getY());
                } finally {
                    releaseLock();
                }
            }
        }

        public void mouseExited(MouseEvent e) {
            Q_2 c = getController();
            if (c != null) {
                getLock();
                try {
                    c.mouseExited(view, e.getX(), e.getY());
                } finally {
                    releaseLock();
                }
            }
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            Q_2 c = getController();
            if (c != null) {
                getLock();
                try {
                    c.scrollWheel(e.getWheelRotation(), e.getX(), e.getY());
                } finally {
                    releaseLock();
                }
            }
        }

        public void keyPressed(KeyEvent e) {
            modifiers(e);
            // Toggled before the controller sees the key, so it reads the new state.
            if (e.getKeyCode() == KeyEvent.VK_SCROLL_LOCK) {
                scrollLock = !scrollLock;
            }
            getLock();
            try {
                // B_2.this reaches the outer method, which this listener's own keyPressed would
                // otherwise hide.
                if (B_2.this.keyPressed(e.getKeyCode())) {
                    e.consume();
                }
            } finally {
                releaseLock();
            }
        }

        public void keyReleased(KeyEvent e) {
            modifiers(e);
            getLock();
            try {
                if (B_2.this.keyReleased(e.getKeyCode())) {
                    e.consume();
                }
            } finally {
                releaseLock();
            }
        }

        public void keyTyped(KeyEvent e) {
            modifiers(e);
            getLock();
            try {
                if (B_2.this.keyTyped(e.getKeyChar())) {
                    e.consume();
                }
            } finally {
                releaseLock();
            }
        }

        public void focusGained(FocusEvent e) {
            getLock();
            try {
                focusChanged(true);
            } finally {
                releaseLock();
            }
        }

        public void focusLost(FocusEvent e) {
            getLock();
            try {
                focusChanged(false);
            } finally {
                releaseLock();
            }
        }

        public void componentResized(ComponentEvent e) {
            // Keeps the view's size equal to the panel's.
            doLayout();
        }
    }
}
