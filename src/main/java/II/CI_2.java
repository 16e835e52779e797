/*
 * Wraps one text area in a Swing scroll pane and forwards nearly every text-view call to it, so
 * callers hold the scroll pane while all editing happens inside. The inner area is given a
 * locale-scaled font and word wrap, and its one-row preferred height is cached as the row height.
 * Focus events in the inner area invalidate the whole host surface under the host's lock.
 */
package II;

import BI.CC;
import BI.DB;

import CI.A_2;

import M.Z_2;

import O.QZ;

import R.PF;
import R.RF;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;

import javax.swing.JScrollPane;

public class CI_2 extends JScrollPane implements A_2 {

    private final DZ textArea;
    private final PF host;
    private final int rowHeight;
    private final Rectangle bounds;
    private boolean minimized;
    private boolean minimizeButtonShown;
    private transient RF listener;

    /**
     * Inner text area of one row whose focus events, after normal processing, invalidate the
     * host's full adapter area.
     */
    private class GhostTextArea extends DZ implements DI_2 {

        GhostTextArea() {
            super(1);
        }

        protected void processEvent(AWTEvent e) {
            super.processEvent(e);
            if (e instanceof FocusEvent) {
                // The lock is held across reading the adapter size and invalidating; getLock and
                // releaseLock must stay paired.
                host.getLock();
                Z_2 adapter = host.getAdapter();
                host.invalidate(0, 0, adapter.getWidth(), adapter.getHeight());
                host.releaseLock();
            }
        }
    }

    public CI_2(CC context, PF ghost) {
        minimized = false;
        minimizeButtonShown = false;
        textArea = new GhostTextArea();
        bounds = new Rectangle();
        setCursor(Cursor.getDefaultCursor());
        host = ghost;
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        Font font = textArea.getFont();
        // Base size 11 scaled by the locale's font factor; for a factor of 1.5 the font becomes
        // 16.5.
        float scaledSize = (float) (11D * DB.getFontScale(context.getUILocale()));
        font = font.deriveFont(scaledSize);
        textArea.setFont(font);
        setBorder(null);
        setViewportView(textArea);
        // 31 is HORIZONTAL_SCROLLBAR_NEVER, so wrapped text never scrolls sideways; the 20 on the
        // next line is VERTICAL_SCROLLBAR_AS_NEEDED.
        setHorizontalScrollBarPolicy(31);
        setVerticalScrollBarPolicy(20);
        setLayout(new II_2());
        java.awt.Dimension size = textArea.getPreferredSize();
        // Measured after the font is set and before any text is added, so this is the height of
        // the area's single configured row in the scaled font.
        rowHeight = size.height;
        setBackground(textArea.getBackground());
    }

    public void destroy() {
        textArea.destroy();
        listener = null;
    }

    public void getBounds(QZ qzbounds) {
        textArea.getBounds(qzbounds);
    }

    public boolean isFocus() {
        return textArea.isFocus();
    }

    public void requestFocus() {
        textArea.requestFocus();
    }

    public void setBoundsWithClip(int ax, int ay, int awidth, int aheight, int clx, int cly, int clwidth, int clheight) {
        textArea.setBoundsWithClip(ax, ay, awidth, aheight, clx, cly, clwidth, clheight);
    }

    public void setViewData(Object data) {
        textArea.setViewData(data);
    }

    public Object getViewData() {
        return textArea.getViewData();
    }

    public char charAt(int index) {
        return textArea.charAt(index);
    }

    public int getSelectionEnd() {
        return textArea.getSelectionEnd();
    }

    public int getSelectionStart() {
        return textArea.getSelectionStart();
    }

    public String getText() {
        return textArea.getText();
    }

    public int indexOf(char ch) {
        return textArea.indexOf(ch);
    }

    public void replaceSelection(String content) {
        textArea.replaceSelection(content);
    }

    public void select(int selectionStart, int selectionEnd) {
        textArea.select(selectionStart, selectionEnd);
    }

    public void setCaretPosition(int position) {
        textArea.setCaretPosition(position);
    }

    /**
     * Text is pushed only while the inner area is enabled; a disabled area keeps its current text.
     */
    public void setCheckedText(String newText) {
        if (textArea.isEnabled())
            textArea.setCheckedText(newText);
    }

    public int getNumRows() {
        return textArea.getNumRows();
    }

    public void syncTo(A_2 view) {
        textArea.syncTo(view);
    }

    public Object getNativeTextComponent() {
        return textArea.getNativeTextComponent();
    }

    public void setWantsMouseEvents(boolean wants) {
        textArea.setWantsMouseEvents(wants);
    }

    public boolean wantsMouseEvents() {
        return textArea.wantsMouseEvents();
    }

    public void addListener(CI.E_2 listener) {
        textArea.addListener(listener);
    }

    public void removeListener(CI.E_2 l) {
        textArea.removeListener(l);
    }

    public void cut(Object clip) {
        textArea.cut(clip);
    }

    public void copy(Object clip) {
        textArea.copy(clip);
    }

    public void paste(Object clip) {
        textArea.paste(clip);
    }

    public void setShowMinimizeButton(boolean flag) {
    }

    public void setMinimized(boolean flag) {
        minimized = flag;
    }

    /**
     * Editability is reported as the inner area's enabled state, the same test setCheckedText
     * uses.
     */
    public boolean isEditable() {
        return textArea.isEnabled();
    }

    /**
     * Holds only one RF listener; a later call replaces the earlier one, and destroy clears it.
     */
    public void addListener(RF rfl) {
        listener = rfl;
    }

    int getRowHeight() {
        return rowHeight;
    }

}
