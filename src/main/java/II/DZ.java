/*
 * Text component that implements the engine's text-view interface and turns Swing document and
 * caret events into numbered update calls on registered listeners. Through syncTo it can share
 * another view's document; a JTextPane's styled document is wrapped in an adapter that checks the
 * pane still owns it and relays events to its own listener lists. Registration is lazy: the
 * component joins the document and caret chains when the first engine listener arrives and leaves
 * them when the last is removed. Painting can be clipped to a rectangle supplied with the bounds.
 */
package II;

import CI.A_2;

import O.QZ;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;

public class DZ
        extends NI
        implements A_2, DocumentListener, CaretListener {

    /**
     * Document view of a JTextPane's styled document; each call first checks that the pane still
     * holds the document captured at construction and throws AssertionError if it was replaced.
     */
    private class StyledDocumentAdapter
            implements Document, DocumentListener, UndoableEditListener {

        public int getLength() {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.getLength();
        }

        public void addDocumentListener(DocumentListener listener) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            // The adapter joins the underlying document's chain only on the first listener and
            // relays events to everything in its own list.
            documentListeners.add(listener);
            if (documentListeners.size() == 1)
                document.addDocumentListener(this);
        }

        public void removeDocumentListener(DocumentListener listener) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            // Leaves the underlying chain only when the listener being removed is the sole one;
            // removing an unregistered listener leaves the chain as is.
            if (documentListeners.size() == 1 && documentListeners.get(0) == listener)
                document.removeDocumentListener(this);
            documentListeners.remove(listener);
        }

        public void addUndoableEditListener(UndoableEditListener listener) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            undoableListeners.add(listener);
            if (undoableListeners.size() == 1)
                document.addUndoableEditListener(this);
        }

        public void removeUndoableEditListener(UndoableEditListener listener) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            if (undoableListeners.size() == 1 && undoableListeners.get(0) == listener)
                document.removeUndoableEditListener(this);
            undoableListeners.remove(listener);
        }

        public Object getProperty(Object key) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.getProperty(key);
        }

        public void putProperty(Object key, Object value) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            document.putProperty(key, value);
        }

        public void remove(int offset, int length)
                throws BadLocationException {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            document.remove(offset, length);
        }

        public void insertString(int offset, String str, AttributeSet attributes)
                throws BadLocationException {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            // The pane's input attributes are used instead of the given ones
            document.insertString(offset, str, pane.getInputAttributes());
        }

        public String getText(int offset, int length)
                throws BadLocationException {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.getText(offset, length);
        }

        public void getText(int offset, int length, Segment txt)
                throws BadLocationException {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            document.getText(offset, length, txt);
        }

        public Position getStartPosition() {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.getStartPosition();
        }

        public Position getEndPosition() {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.getEndPosition();
        }

        public Position createPosition(int offs)
                throws BadLocationException {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.createPosition(offs);
        }

        public Element[] getRootElements() {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.getRootElements();
        }

        public Element getDefaultRootElement() {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            return document.getDefaultRootElement();
        }

        public void render(Runnable r) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            document.render(r);
        }

        public void insertUpdate(DocumentEvent e) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            // Relays in reverse registration order, so the most recently added listener hears the
            // event first.
            int i = documentListeners.size();
            while (i-- > 0)
                ((DocumentListener) documentListeners.get(i)).insertUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            int i = documentListeners.size();
            while (i-- > 0)
                ((DocumentListener) documentListeners.get(i)).removeUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            int i = documentListeners.size();
            while (i-- > 0)
                ((DocumentListener) documentListeners.get(i)).changedUpdate(e);
        }

        public void undoableEditHappened(UndoableEditEvent e) {
            if (document != pane.getStyledDocument())
                throw new AssertionError();
            int i = undoableListeners.size();
            while (i-- > 0)
                ((UndoableEditListener) undoableListeners.get(i)).undoableEditHappened(e);
        }

        /**
         * The adapter sits in the underlying document's chains only while the matching vector is
         * non-empty.
         */
        private final Vector documentListeners = new Vector();
        private final Vector undoableListeners = new Vector();
        private final JTextPane pane;
        private final StyledDocument document;
        static final boolean assertionsDisabled = false;

        /**
         * The document captured here is the instance every later call checks against.
         */
        StyledDocumentAdapter(JTextPane pane) {
            this.pane = pane;
            document = pane.getStyledDocument();
        }
    }

    /**
     * rows is stored before setRows runs, so getNumRows already returns rowsVal at that point.
     */
    public DZ(int rowsVal) {
        clipBounds = new Rectangle();
        wantsMouse = true;
        rows = rowsVal;
        setBorder(null);
        setMargin(new Insets(0, 0, 0, 0));
        setRows(getNumRows());
        setLineSpacingBeforeAddition(1);
        setLineSpacingAfterAddition(2);
        setLineWrap(true);
    }

    public int getNumRows() {
        return rows;
    }

    /**
     * A JTextPane's document is wrapped so text inserted through this component takes the pane's
     * input attributes; other components' documents are shared as they are.
     */
    private Document documentFor(JTextComponent tc) {
        return tc instanceof JTextPane ? new StyledDocumentAdapter((JTextPane) tc) : tc.getDocument();
    }

    /**
     * Shares the given view's document, or a fresh default model when view is null. While engine
     * listeners exist, this component's document listener is moved across; the removal must come
     * before setDocument, while getDocument still returns the old document.
     */
    public void syncTo(A_2 view) {
        if (listeners != null)
            getDocument().removeDocumentListener(this);
        setDocument(view != null ? documentFor((JTextComponent) view.getNativeTextComponent()) : createDefaultModel());
        if (listeners != null)
            getDocument().addDocumentListener(this);
    }

    public Object getNativeTextComponent() {
        return this;
    }

    protected void processEvent(AWTEvent e) {
        switch (e.getID()) {
            // 1004 and 1005 are FocusEvent.FOCUS_GAINED and FOCUS_LOST; the flag changes before
            // normal processing, so handlers run during it already see the new state.
            case 1004:
                focused = true;
                break;

            case 1005:
                focused = false;
                break;
        }
        super.processEvent(e);
    }

    public boolean isManagingFocus() {
        return true;
    }

    public void setWantsMouseEvents(boolean wants) {
        wantsMouse = wants;
    }

    public boolean wantsMouseEvents() {
        return wantsMouse;
    }

    /**
     * Carriage returns are stripped first, so "a\r\nb" becomes "a\nb"; setText runs only when the
     * result differs, so an unchanged text fires no remove and insert events.
     */
    public void setCheckedText(String newText) {
        String oldText = getText();
        String quirk = "\r";
        newText = newText.replaceAll(quirk, "");
        if (!oldText.equals(newText))
            setText(newText);
    }

    public void setViewData(Object data) {
        viewData = data;
    }

    public Object getViewData() {
        return viewData;
    }

    private int indexOfListener(CI.E_2 listener) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++)
                if (listener == listeners.elementAt(i))
                    return i;

        }
        return -1;
    }

    /**
     * Duplicates are ignored. The first listener also registers this component on the document and
     * caret, so no events are handled while the list is null.
     */
    public void addListener(CI.E_2 listener) {
        if (indexOfListener(listener) < 0) {
            if (listeners == null) {
                // Registers on the current document; syncTo moves this registration
                // to the new document when it replaces the old one.
                getDocument().addDocumentListener(this);
                addCaretListener(this);
                listeners = new Vector();
            }
            listeners.addElement(listener);
        }
    }

    /**
     * Removing the last listener unregisters from the document and caret and sets the list back to
     * null, the state syncTo and addListener test for.
     */
    public void removeListener(CI.E_2 listener) {
        if (indexOfListener(listener) >= 0) {
            listeners.removeElement(listener);
            if (listeners.size() < 1) {
                getDocument().removeDocumentListener(this);
                removeCaretListener(this);
                listeners = null;
            }
        }
    }

    /**
     * Drops every listener and unregisters in one step; does nothing when none are registered.
     */
    public void removeAllListeners() {
        if (listeners != null) {
            while (listeners.size() > 0)
                listeners.removeElementAt(0);
            getDocument().removeDocumentListener(this);
            removeCaretListener(this);
            listeners = null;
        }
    }

    /**
     * Each listener is locked around its own update, in registration order; eventCode is 1 for
     * attribute changes, 2 for inserts, 3 for removals and 4 for caret moves.
     */
    private void notifyListeners(int eventCode, int position, int offset) {
        if (listeners != null) {
            CI.E_2 l;
            for (int i = 0; i < listeners.size(); i++) {
                l = (CI.E_2) listeners.elementAt(i);
                l.getLock();
                l.update(this, eventCode, position, offset);
                l.releaseLock();
            }

        }
    }

    public void changedUpdate(DocumentEvent e) {
        notifyListeners(1, e.getOffset(), e.getLength());
    }

    public void insertUpdate(DocumentEvent e) {
        notifyListeners(2, e.getOffset(), e.getLength());
    }

    public void removeUpdate(DocumentEvent e) {
        notifyListeners(3, e.getOffset(), e.getLength());
    }

    /**
     * Caret moves are reported only while focused; the third value is mark minus dot, so dot 5
     * with mark 2 gives position 5 and offset -3, and 0 means no selection.
     */
    public void caretUpdate(CaretEvent e) {
        if (isFocus())
            notifyListeners(4, e.getDot(), e.getMark() - e.getDot());
    }

    /**
     * Reports the clip rectangle given to setBoundsWithClip, not the component bounds.
     */
    public void getBounds(QZ qzbounds) {
        qzbounds.setBounds(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    }

    public boolean isFocus() {
        return focused;
    }

    /**
     * Reversed ends are swapped, so select(8, 3) selects 3 to 8.
     */
    public void select(int selectionStart, int selectionEnd) {
        if (selectionStart > selectionEnd) {
            int tmp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = tmp;
        }
        super.select(selectionStart, selectionEnd);
    }

    /**
     * The clip argument is ignored; the standard clipboard actions of the text component run
     * instead.
     */
    public void cut(Object clip) {
        cut();
    }

    public void copy(Object clip) {
        copy();
    }

    public void paste(Object clip) {
        paste();
    }

    /**
     * Setting the caret at the selection end collapses any selection left after the replacement.
     */
    public void replaceSelection(String content) {
        super.replaceSelection(content);
        setCaretPosition(getSelectionEnd());
    }

    /**
     * Adds 4 pixels of left padding to whatever the superclass reports, so a left inset of 0
     * becomes 4.
     */
    public Insets getInsets() {
        Insets insets = super.getInsets();
        insets.left += 4;
        return insets;
    }

    /**
     * The clip is narrowed only when a clip rectangle is set and cuts off part of the component,
     * and it is moved into local coordinates: bounds at (10, 20) with a 50 by 50 clip at (30, 20)
     * give a local clip of (20, 0, 50, 50). The previous clip is restored after painting.
     */
    public void paint(Graphics g) {
        Shape oldClip = null;
        if (clipBounds.width != 0 && clipBounds.height != 0) {
            Rectangle bounds = getBounds();
            if (bounds.intersects(clipBounds) && !bounds.intersection(clipBounds).equals(bounds)) {
                oldClip = g.getClip();
                g.setClip(clipBounds.x - bounds.x, clipBounds.y - bounds.y, clipBounds.width, clipBounds.height);
            }
        }
        super.paint(g);
        if (oldClip != null)
            g.setClip(oldClip);
    }

    /**
     * Both rectangles are in the same coordinate space, since paint subtracts the bounds origin
     * from the clip origin.
     */
    public void setBoundsWithClip(int x, int y, int width, int height, int clx, int cly, int clwidth, int clheight) {
        clipBounds.setBounds(clx, cly, clwidth, clheight);
        setBounds(x, y, width, height);
    }

    /**
     * Searches the whole text from the start; -1 when ch is absent.
     */
    public int indexOf(char ch) {
        return getText().indexOf(ch);
    }

    /**
     * An index outside the document makes getText throw, and the character 0 is returned instead.
     */
    public char charAt(int index) {
        char retVal = 0;
        try {
            retVal = getDocument().getText(index, 1).charAt(0);
        } catch (BadLocationException exc) {
        }
        return retVal;
    }

    /**
     * Unregisters from the document and caret, so a destroyed view forwards no more events.
     */
    public void destroy() {
        removeAllListeners();
    }

    private transient boolean focused;
    private transient Rectangle clipBounds;
    private final int rows;
    private transient boolean wantsMouse;
    private transient Object viewData;
    /**
     * Engine listeners; null whenever this component is not registered on the document and caret.
     */
    private transient Vector listeners;
    public static final long serialVersionUID = 1;
}
