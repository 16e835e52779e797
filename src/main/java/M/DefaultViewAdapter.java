/*
 * A view adapter with no toolkit behind it: it keeps the bounds that Z_2 sets, draws into an
 * off-screen RGB image of that size and keeps clips on a clipboard of its own. Most host calls do
 * nothing, and the state queries report not showing, not active and no focus. getDC hands out
 * drawing contexts on the image; destroy drops the image, and the next getDC builds it again.
 */
package M;

import O.L_2;

import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;

/**
 * Adapter of a view that no toolkit shows (a view made without an adapter): it keeps the bounds,
 * draws into an image of the view's size and has a clipboard of its own.
 */
public class DefaultViewAdapter extends Z_2 {
    private final F_2 clipboard = new F_2(new Clipboard("view"));
    private BufferedImage image;

    public DefaultViewAdapter() {
        // Tells the base that the host shows no scrollbars or splitters.
        S = false;
    }

    public L_2 getDC() {
        // The image is rebuilt only when the size changed. A width or height below 1 is raised to
        // 1 because BufferedImage rejects it, so bounds of 0 by 40 give a 1 by 40 image.
        if (image == null || image.getWidth() != Math.max(1, width)
                || image.getHeight() != Math.max(1, height)) {
            image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        }
        final O.UI palette = view.getPalette();
        // Each call wraps a new Graphics of the same image, with the view's current palette
        // mapping each colour value c to an AWT Color.
        return new L_2(image.getGraphics(), c -> new Color(palette.getRGB(c)), false);
    }

    public void release(L_2 dc) {
    }

    public boolean isInvertOnDrag() {
        return false;
    }

    public CI.S_2 createScrollbar(boolean vertical) {
        return new II.IZ(null, vertical);
    }

    public CI.J_2 createPanel(VI view, Q_2 controller) {
        // The new panel gets its own headless adapter, bound to the given view and controller.
        final DefaultViewAdapter a = new DefaultViewAdapter();
        a.init(view, controller);
        return () -> a;
    }

    public F_2 getClipboardAdapter() {
        return clipboard;
    }

    public Object getMouseComponent() {
        return null;
    }

    protected void showCursor(short cursor) {
    }

    public int messageBox(String msg, String title, short buttons) {
        return 0;
    }

    public String editText(String title, String text, int lines, int maxChars, int x, int y) {
        return null;
    }

    public void add(Object control, boolean skeleton, int pos) {
    }

    public void remove(Object control, boolean skeleton) {
    }

    public void destroy() {
        image = null;
    }

    /** The view is laid out for its image. */
    public boolean isDisplayable() {
        return true;
    }

    public boolean isShowing() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isFocus() {
        return false;
    }

    public void requestFocus() {
    }

    public void childIsActive() {
    }

    public void setVisible(boolean visible) {
    }

    public void invalidate() {
    }

    public void invalidate(int x, int y, int width, int height, boolean erase) {
    }

    public void updateGUILater() {
    }

    public void updateView() {
        view.checkLayout();
    }
}
