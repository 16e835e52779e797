package R;

import O.PZ;

import com.mirafen.CellException;
import com.mirafen.GRObject;

import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Controller of the sheet view H: the selection (keys and the mouse tools of the sheet: fill
 * handle, row and column edges, cells and headings), editing a cell in place or in the edit bar
 * (through an SC session), the format painter, undo, and its listeners. Edits of cells go
 * through the action (S_2), on every selected sheet.
 */
public class DD extends M.Q_2 implements CI.E_2, S.E_2
{
    /** A saved selection and its sheet. */
    public static class SelectionState
    {
        final YH m_sheet;
        final VG m_selection;

        SelectionState(OG view)
        {
            m_sheet = view.getSheet();
            // The selection is cloned here, so restore brings back the selection as it is now.
            m_selection = view.getSelection().clone(view.getSheetViewInfo());
        }

        /** Goes back to the sheet and its selection. */
        void restore(OG view)
        {
            // The sheet is set only when it changed.
            if (view.getSheet() != m_sheet)
                view.setSheet(m_sheet);
            view.getSelection().silentCopy(m_selection, view.getBook().getNullCopyInfo());
        }
    }

    public final OG H;
    /** The edit in progress, or null. */
    SC m_edit;
    private II.CI_2 m_editBar;
    private final Vector m_listeners = new Vector();
    private final S_2 m_action = new S_2(this);
    /** The formats the format painter carries, null when it is off. */
    private EC m_paintFormat;
    /** Mouse tools, tried in this order. */
    private final M.X_2[] m_tools;
    /** Set while one editor's text is copied to the other. */
    private boolean m_syncing;
    /** Set while an edit that typing in the edit bar starts waits to open. */
    private boolean m_editQueued;
    /** Where the reference pointed last lies in the formula edited (-1: none), and its length. */
    private int m_pointAt = -1, m_pointLength;
    /** The drawing object that had the focus when the selection last changed, or null. */
    private S.JB m_objectFocus;
    /** The shape whose text box is edited in place, and its editor; null when none is. */
    private S.JB m_textbox;
    private CI.D_2 m_textboxArea;

    public DD(OG view)
    {
        super(view);
        H = view;
        // The first tool whose hit() is true takes the mouse, so the order sets which one wins
        // where they overlap.
        m_tools = new M.X_2[] { new M.TabHandler(this), new BS(this), new HG(this), new XC(this), new ObjectMouser(), new RG(this) };
    }

    public OG getSSView()
    {
        return H;
    }

    public RI getBook()
    {
        return H.getBook();
    }

    public S_2 getAction()
    {
        return m_action;
    }

    protected boolean Z(M.X_2[] mousers)
    {
        // The base class's mousers come before these tools.
        if (super.Z(mousers))
            return true;
        for (M.X_2 tool : m_tools)
            if (tool.hit()) {
                mousers[0] = tool;
                return true;
            }
        return false;
    }

    // ---- listeners ----

    public void addControllerListener(EA listener)
    {
        m_listeners.addElement(listener);
    }

    public void removeControllerListener(EA listener)
    {
        m_listeners.removeElement(listener);
    }

    private EA listener(int i)
    {
        return (EA) m_listeners.elementAt(i);
    }

    void fireSelectionChanged()
    {
        // Listeners run from the last added to the first. Counting down lets a listener remove
        // itself while it is called.
        for (int i = m_listeners.size(); i-- > 0; )
            listener(i).selectionChanged();
    }

    public void notifyObjClicked(GRObject object)
    {
        for (int i = m_listeners.size(); i-- > 0; )
            listener(i).objectClicked(object);
    }

    void notifyObjValueChanged(GRObject object)
    {
        for (int i = m_listeners.size(); i-- > 0; )
            listener(i).objectValueChanged(object);
    }

    /**
     * Tells the listeners when the focus goes from one drawing object, or the cells, to another
     * (the view calls it on each change of its selection).
     */
    void objectFocusChanged()
    {
        S.UC drawing = H.getSelection().getDrawingSelection();
        S.JB focus = drawing != null ? drawing.getFocus() : null;
        // With no change of focus, no listener hears anything.
        if (focus == m_objectFocus)
            return;
        S.JB lost = m_objectFocus;
        m_objectFocus = focus;
        // Each listener hears of the lost focus before the gained one.
        for (int i = m_listeners.size(); i-- > 0; ) {
            if (lost != null)
                listener(i).objectLostFocus(lost.m_cd.getGRObject());
            if (focus != null)
                listener(i).objectGotFocus(focus.m_cd.getGRObject());
        }
    }

    // ---- sheets ----

    /** Whether every selected sheet allows the operation. */
    public boolean isAllowedSheetAction(int operation)
    {
        m_action.start();
        // Stops at the first selected sheet that refuses the operation.
        while (m_action.getNext())
            if (!m_action.B.isAllowed(operation))
                return false;
        return true;
    }

    /** Puts the first and the last selected sheet into range[0] and range[1]. */
    public void getSingleSheetSelection(int[] range)
    {
        FZ info = H.getBookViewInfo();
        // Starting at the active sheet makes the range hold it even when it is not flagged as
        // selected.
        range[0] = range[1] = info.getActiveSheetIndex();
        for (int i = H.getBook().getSheetCount(); i-- > 0; )
            if (info.isSheetSelected(i)) {
                range[0] = Math.min(range[0], i);
                range[1] = Math.max(range[1], i);
            }
    }

    // ---- selection ----

    /** The click selection is done: the format painter, when on, gives it its formats. */
    public void I(boolean notify) throws CellException
    {
        endTextbox();
        // a click elsewhere ends the edit of a value; a formula takes the cells clicked (the
        // release of the double-click that started the edit stays on the cell and leaves it open)
        boolean elsewhere = isEditing() && (H.getActiveRow() != m_edit.editRow || H.getActiveCol() != m_edit.editColumn
            || H.getSheet() != m_edit.getSavedSelection().m_sheet);
        if (elsewhere && !m_edit.isFormula())
            endEdit(true, false);
        else if (elsewhere) {
            point();
            m_edit.requestFocus();
        }
        // The painter goes off before the formats are set, so it applies once, even when setting
        // them throws.
        if (m_paintFormat != null) {
            EC format = m_paintFormat;
            m_paintFormat = null;
            format.setCellFormats(m_action);
        }
        if (notify) {
            fireSelectionChanged();
            // Listeners hear of the new selection before any link is followed.
            followLink();
        }
        H.invalidateSelection();
    }

    /** A click on one cell with a hyperlink follows it: the first listener that handles it ends. */
    private void followLink()
    {
        VG sel = H.getSelection();
        // A link is followed only for a single-cell, single-area selection while nothing is being
        // edited.
        if (isEditing() || sel.getAreaCount() != 1 || !sel.isSingleCell())
            return;
        int row = sel.getActiveRow(), col = sel.getActiveCol();
        U.G_2 links = H.getSheet().getHyperlinks(row, col, row, col);
        if (links == null || links.getHyperlinkCount() == 0)
            return;
        U.E_2 link = links.getHyperlink(0);
        // the listeners number a place in the book 0 (View.ListenerAdapter selects it) where the
        // link numbers it 2 and a URL 0: the two swap
        int type = link.getQualifiedType();
        // The type 2 becomes 0 and 0 becomes 2; any other type passes through as it is.
        type = type == 2 ? 0 : type == 0 ? 2 : type;
        for (int i = m_listeners.size(); i-- > 0; )
            if (listener(i).hyperlinkClicked(link.getQualifiedLink(), type))
                return;
    }

    /** Drags the selection to the cell (a heading, -1, counts as the first row or column). */
    public void I(int row, int col, boolean notify)
    {
        // A heading (-1) counts as row or column 0.
        row = Math.max(0, row);
        col = Math.max(0, col);
        H.getSelection().extend(row, col);
        H.showCell(row, col);
        // Dragging during a formula edit replaces the reference that the previous pointing put in.
        if (isEditing() && m_edit.isFormula())
            point();
        if (notify)
            fireSelectionChanged();
        H.invalidateSelection();
    }

    /**
     * Formula point mode: the reference of the area being selected goes into the formula at the
     * caret, in place of the one this pointing put there before; with another sheet active it
     * names the sheet.
     */
    private void point()
    {
        CI.A_2 editor = m_edit.getActiveEditor();
        javax.swing.text.JTextComponent c = (javax.swing.text.JTextComponent) editor.getNativeTextComponent();
        // The first pointing checks where the caret is. Later pointings select the previous
        // reference so that it is replaced.
        if (m_pointAt < 0) {
            // a reference goes only where the formula expects an operand
            int at = c.getSelectionStart();
            // For example, a caret after "=A1+" takes a reference, but one after "=SUM" or at the
            // start of the text does not.
            if (at == 0 || "=+-*/^&(,;:<> ".indexOf(editor.charAt(at - 1)) < 0)
                return;
        } else
            editor.select(m_pointAt, m_pointAt + m_pointLength);
        VG sel = H.getSelection();
        KK a = sel.getAreaConst(sel.getCurArea());
        BI.T_2 ref = new BI.T_2();
        // The last argument names the sheet when the sheet now shown is not the one the edit began
        // on.
        YS.formatArea(H.getSheet(), a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), false, false, false, false,
            H.getSheet() != m_edit.getSavedSelection().m_sheet, ref);
        // The flag makes update() ignore this change, which would otherwise reset m_pointAt to -1.
        m_syncing = true;
        try {
            editor.replaceSelection(ref.toString());
        } finally {
            m_syncing = false;
        }
        m_pointLength = ref.length();
        // The caret ends after the inserted reference. For example, "B2:C3" (5 characters) ending
        // at 9 gives m_pointAt 4.
        m_pointAt = c.getCaretPosition() - m_pointLength;
        m_edit.committed = false;
        m_edit.refreshText();
        // The editor that was not typed in shows the new text too.
        CI.A_2 other = editor == m_editBar ? m_edit.getInCellTextArea() : m_editBar;
        if (other != null)
            sync(other);
    }

    /** Drags the fill handle to the cell in the pane. */
    public void I(int row, int col, int pane)
    {
        H.C(pane);
        I(row, col, false);
    }

    /** Moves the active cell by rows and columns; with extend the selection grows instead. */
    private boolean move(int rows, int cols, boolean extend)
    {
        VG sel = H.getSelection();
        SheetView sv = H.getSheetViewInfo();
        // Extending starts from the extent cell, so the active cell stays as the anchor.
        int row = (extend ? sel.getExtentRow() : sel.getActiveRow()) + rows;
        int col = (extend ? sel.getExtentCol() : sel.getActiveCol()) + cols;
        // The cell is kept within the rows and columns of the sheet view.
        row = Math.max(sv.getMinRow(), Math.min(row, sv.getMaxRow()));
        col = Math.max(sv.getMinCol(), Math.min(col, sv.getMaxCol()));
        if (extend)
            I(row, col, true);
        else
            H.I(row, col, row, col, row, col, row, col, true);
        return true;
    }

    public boolean keyPressed(CI.B_2 e, int key)
    {
        if (super.keyPressed(e, key))
            return true;
        // the keys of a text box edited are its own; Escape ends the edit
        if (m_textboxArea != null) {
            if (key == KeyEvent.VK_ESCAPE)
                endTextbox();
            // Only Escape is consumed; other keys go to the text box.
            return key == KeyEvent.VK_ESCAPE;
        }
        boolean shift = isShiftDown();
        if (isEditing())
            switch (key) {
            case KeyEvent.VK_ENTER:
                // Ctrl+Shift+Enter enters an array formula over the selection
                if (endEdit(true, isControlDown() && shift))
                    H.getSelection().advanceActiveCell(!H.getSheetViewInfo().isEnterMovesDown(), shift);
                H.invalidateSelection();
                return true;
            case KeyEvent.VK_TAB:
                if (endEdit(true, false))
                    H.getSelection().advanceActiveCell(true, shift);
                H.invalidateSelection();
                return true;
            case KeyEvent.VK_ESCAPE:
                cancelEdit();
                return true;
            default:
                return false;
            }
        // A page is at least one row, so Page Up and Page Down always move.
        int page = Math.max(1, H.getPainter(H.getActivePane(), 0).m_rowList.z - 1);
        switch (key) {
        case KeyEvent.VK_UP:
            return move(-1, 0, shift);
        case KeyEvent.VK_DOWN:
            return move(1, 0, shift);
        case KeyEvent.VK_LEFT:
            return move(0, -1, shift);
        case KeyEvent.VK_RIGHT:
            return move(0, 1, shift);
        case KeyEvent.VK_PAGE_UP:
            return move(-page, 0, shift);
        case KeyEvent.VK_PAGE_DOWN:
            return move(page, 0, shift);
        case KeyEvent.VK_HOME:
            // Without Shift this goes to the first column of the row, then is clamped to the
            // view's first column.
            return move(0, -H.getActiveCol(), shift);
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_TAB:
            H.getSelection().advanceActiveCell(key == KeyEvent.VK_TAB || !H.getSheetViewInfo().isEnterMovesDown(), shift);
            H.showCell(H.getActiveRow(), H.getActiveCol());
            fireSelectionChanged();
            H.invalidateSelection();
            return true;
        case KeyEvent.VK_F2:
            // A null text edits the cell's current entry.
            I(false, false, false, 0, null);
            return true;
        case KeyEvent.VK_DELETE:
            // clears the values of the cells selected, keeping their formats (as View.editClear
            // with ClearCellValues does); a selected drawing object is the drawing's to delete
            if (H.getSelection().isDrawingSelection())
                return false;
            try {
                // When the lock check throws, no cell is cleared.
                m_action.checkLocked((short) 15);
                VG sel = H.getSelection();
                for (int i = 0; i < sel.getAreaCount(); i++)
                    m_action.clearRange(sel.getAreaConst(i), false, (short) 6, (short) 2, true);
            } catch (CellException x) {
                H.showError(x);
            }
            return true;
        case KeyEvent.VK_ESCAPE:
            cancelFormatPaint();
            return true;
        default:
            return false;
        }
    }

    /** A typed character starts an edit that replaces the cell. */
    public boolean keyTyped(CI.B_2 e, char key)
    {
        if (super.keyTyped(e, key))
            return true;
        // Control characters, DEL (127) and Ctrl combinations start no edit.
        if (isEditing() || m_textboxArea != null || key < ' ' || key == 127 || isControlDown())
            return false;
        // The typed character replaces the whole entry of the cell.
        I(false, false, false, 0, String.valueOf(key));
        return true;
    }

    // ---- editing ----

    public boolean isEditing()
    {
        return m_edit != null && m_edit.isEditing();
    }

    /** Whether the cell being edited belongs to an array formula. */
    public boolean isEditingMatrixSection()
    {
        if (!isEditing())
            return false;
        CC cell = H.getSheet().getCell(m_edit.editRow, m_edit.editColumn);
        return cell != null && cell.isArrayFormula();
    }

    public SelectionState S()
    {
        return new SelectionState(H);
    }

    /** The edit bar's text area; typing in it edits the active cell. */
    public void I(II.CI_2 editBar)
    {
        m_editBar = editBar;
        editBar.addListener(this);
    }

    /**
     * Starts editing the active cell with text (null: the cell's entry), the in-cell editor
     * taking the focus. A cell that is locked
     * or that may not be edited in place is refused (with a beep when asked); a cell with a
     * dropdown list keeps to its list when flipDropDown or selectFromDropDown asks for it.
     */
    public void I(boolean beep, boolean flipDropDown, boolean selectFromDropDown, int focusType, String text)
    {
        edit(beep, flipDropDown, selectFromDropDown, focusType, text, true);
    }

    private void edit(boolean beep, boolean flipDropDown, boolean selectFromDropDown, int focusType, String text, boolean focus)
    {
        if (isEditing())
            return;
        YH sheet = H.getSheet();
        int row = H.getActiveRow(), col = H.getActiveCol();
        // A cell with a decoration keeps to its list and opens no edit.
        if ((flipDropDown || selectFromDropDown) && sheet.getCellDecoration(row, col) != null)
            return;
        try {
            // Editing in place that is off is refused silently; only an exception beeps and is
            // shown.
            if (!H.getSheetViewInfo().checkAllowInCellEditing())
                return;
            m_action.checkLocked((short) 1);
        } catch (CellException e) {
            if (beep)
                java.awt.Toolkit.getDefaultToolkit().beep();
            H.showError(e);
            return;
        }
        String entry = text != null ? text : sheet.getEntry(row, col);
        BI.T_2 value = new BI.T_2();
        value.append(entry);
        // each listener may cancel the edit; the flag goes from one to the next
        boolean canceled = false;
        // Each listener gets the flag left by the one before it, so a later listener can undo a
        // cancel.
        for (int i = m_listeners.size(); i-- > 0; )
            canceled = listener(i).startEdit(value, canceled);
        if (canceled)
            return;
        SC edit = m_edit = new SC(this);
        // A new edit starts with no pointed reference.
        m_pointAt = -1;
        edit.editRow = row;
        edit.editColumn = col;
        CC cell = sheet.getCell(row, col);
        // The editor takes the cell's font, or the book's default font for an empty cell.
        edit.resetText(cell != null ? cell.getFormat().m_font : H.getBook().getDefaultFont());
        edit.setText(entry);
        edit.nativeEditor = m_editBar;
        CI.D_2 area = edit.ensureInCellTextArea(m_editBar, focusType);
        H.add(area, false);
        // the area shows the window's colour, not that of colour number focusType
        ((java.awt.Component) area.getNativeTextComponent()).setBackground(java.awt.SystemColor.window);
        edit.setActive(true);
        edit.changeEditor(area);
        if (m_editBar != null)
            sync(m_editBar);
        place();
        // typing in the edit bar keeps the focus there
        if (focus)
            area.requestFocus();
    }

    /** Puts the in-cell editor over the cell being edited. */
    private void place()
    {
        PZ r = new PZ();
        // The rectangle of the edited cell in the active pane sets the editor's bounds.
        H.getPainter(H.getActivePane(), 0).Z(m_edit.editRow, m_edit.editColumn, m_edit.editRow, m_edit.editColumn, r, true, true);
        m_edit.getInCellTextArea().setBounds(r.left, r.top, r.getWidth(), r.getHeight());
        H.invalidateSelection();
    }

    /** Shows the text of the edit in the other editor too. */
    private void sync(CI.A_2 editor)
    {
        // The flag stays set only around the write, and finally clears it even if the write
        // throws.
        m_syncing = true;
        try {
            m_edit.applyText(editor);
        } finally {
            m_syncing = false;
        }
    }

    /** The editor's size or place may have changed. */
    public void invalidateEdit()
    {
        if (isEditing())
            place();
    }

    /**
     * Ends the edit; with commit its text goes into the cell (with array an array formula over
     * the selection) unless a listener cancels the entry. Returns false when the entry was
     * refused and the edit goes on.
     */
    public boolean endEdit(boolean commit, boolean array)
    {
        if (!isEditing())
            return true;
        SC edit = m_edit;
        // The buffer is refreshed first so that it holds the text as last typed.
        edit.refreshText();
        BI.T_2 value = edit.getCharBuffer();
        boolean canceled = false;
        for (int i = m_listeners.size(); i-- > 0; )
            canceled = listener(i).endEdit(value, canceled);
        if (commit && !canceled)
            try {
                if (array) {
                    // Pointing may have moved the selection, so the saved one comes back first and
                    // its first area receives the array.
                    edit.getSavedSelection().restore(H);
                    KK a = H.getSelection().getAreaConst(0);
                    m_action.enterArrayFormula(null, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), value);
                } else
                    m_action.setEntry(edit.editRow, edit.editColumn, value.toString());
            } catch (CellException e) {
                H.showError(e);
                // the edit goes on where it was typed
                edit.requestFocus();
                // close() is not called, so the edit stays open.
                return false;
            }
        close();
        return true;
    }

    public void cancelEdit()
    {
        if (isEditing()) {
            // The edit is closed before listeners hear of the cancel.
            close();
            for (int i = m_listeners.size(); i-- > 0; )
                listener(i).cancelEdit();
        }
    }

    private void close()
    {
        SC edit = m_edit;
        boolean formula = edit.isFormula();
        // m_edit is cleared first so that showEntry below sees no edit and writes the cell's entry
        // into the bar.
        m_edit = null;
        edit.setActive(false);
        H.remove(edit.getInCellTextArea(), false);
        edit.clearInCellTextArea();
        // pointing at cells for a formula moved the selection: it goes back to the cell edited
        if (formula)
            edit.getSavedSelection().restore(H);
        showEntry();
        H.invalidateAll();
    }

    /** The edit bar shows the active cell's entry while no edit is open. */
    void showEntry()
    {
        if (m_editBar != null && !isEditing()) {
            m_syncing = true;
            try {
                m_editBar.setCheckedText(H.getSheet().getEntry(H.getActiveRow(), H.getActiveCol()));
            } finally {
                m_syncing = false;
            }
        }
    }

    /** An editor changed: typing in the edit bar starts an edit, and the editors keep in step. */
    public void update(CI.A_2 source, int code, int position, int length)
    {
        // Changes written by this class's own code (sync, point, showEntry) are ignored.
        if (m_syncing)
            return;
        // the edit bar's text area tells of its changes as itself
        if (m_editBar != null && source == m_editBar.getNativeTextComponent())
            source = m_editBar;
        if (!isEditing()) {
            // Without an edit, only the bar may start one; changes from the in-cell area are
            // ignored.
            if (source != m_editBar)
                return;
            // a change typed into the bar starts the edit once the bar has told it to all its
            // listeners: the edit gives the bar the in-cell area's document. One start waits at
            // a time, and the bar's changes while it starts queue none: a later one would open a
            // second edit once the first has ended.
            if (code != 0) {
                if (m_editQueued)
                    return;
                m_editQueued = true;
                // The edit opens only after the bar's current change notification ends, with the
                // lock held.
                javax.swing.SwingUtilities.invokeLater(() -> {
                    getLock();
                    try {
                        if (!isEditing())
                            update(m_editBar, 0, 0, 0);
                    } finally {
                        // The flag clears even if opening the edit throws, so typing can start an
                        // edit again.
                        m_editQueued = false;
                        releaseLock();
                    }
                });
                return;
            }
            // The focus stays in the bar, where the typing goes on.
            edit(false, false, false, 0, m_editBar.getText(), false);
            if (!isEditing())
                return;
        }
        // the editor typed in becomes the active one, with its text as it now is; typing ends
        // the pointing at cells (the in-cell area tells of its inner text pane). The other
        // editor shares its document (SC.ensureInCellTextArea), so it is not written to while
        // the document tells of the change.
        CI.D_2 area = m_edit.getInCellTextArea();
        if (area != null && source == area.getNativeTextArea())
            source = area;
        // Typing ends the pointing, so the next pointing inserts a new reference.
        m_pointAt = -1;
        m_edit.setActiveEditor(source);
        m_edit.committed = false;
        m_edit.refreshText();
    }

    // ---- format painter ----

    /** Picks up the formats of the selection; the next selection made gets them. */
    public void startFormatPaint()
    {
        try {
            // A failure here leaves m_paintFormat as it was.
            m_paintFormat = new EC(m_action);
        } catch (CellException e) {
            H.showError(e);
        }
    }

    public void cancelFormatPaint()
    {
        m_paintFormat = null;
    }

    public boolean isFormatPaintMode()
    {
        return m_paintFormat != null;
    }

    // ---- objects of the drawing ----

    /**
     * The mouse on a drawing object of the sheet: a press selects it and is a click on it, a
     * double click on a text box edits its text in place; a left press on the button of a
     * drop-down (a list box's, or an auto filter's in a cell) opens its list instead.
     */
    private class ObjectMouser extends M.X_2
    {
        private S.JB m_shape;
        private final PZ m_rect = new PZ();
        private TJ.View m_dropDown;

        ObjectMouser()
        {
            super(DD.this, (short) 0, false);
        }

        public boolean hit()
        {
            m_shape = shapeAt(getX(), getY(), m_rect);
            // Drop-down buttons answer only a left press that is not a popup trigger.
            m_dropDown = getButton() == 1 && !isPopupTrigger() ? DD.this.H.dropDownAt(getX(), getY(), m_shape, m_rect) : null;
            return m_shape != null || m_dropDown != null;
        }

        public boolean down()
        {
            if (m_dropDown != null) {
                // The point is passed relative to the button's rectangle.
                m_dropDown.onShow(getX() - m_rect.left, getY() - m_rect.top);
                return true;
            }
            // A text box edit ends first. A refused cell entry consumes the press and leaves the
            // selection as it is.
            endTextbox();
            if (isEditing() && !endEdit(true, false))
                return true;
            try {
                DD.this.H.getSelection().getDrawingSelection().setSelection(m_shape, (short) 0);
            } catch (BI.D_2 e) {
                // A refused selection leaves the press unhandled.
                return false;
            }
            notifyObjClicked(m_shape.m_cd.getGRObject());
            return true;
        }

        public boolean dblClk()
        {
            // A double click on a drop-down acts as a single press.
            if (m_dropDown != null)
                return down();
            for (int i = m_listeners.size(); i-- > 0; )
                listener(i).objectDblClicked(m_shape.m_cd.getGRObject());
            if (m_shape.hasClientTextbox())
                editTextbox(m_shape, m_rect);
            return true;
        }

        public boolean up()
        {
            // The release is consumed, so no other tool takes it.
            return true;
        }
    }

    /**
     * The topmost shape of the sheet's drawing under the point of a pane, with its rectangle in
     * the pane's pixels; null when there is none.
     */
    private S.JB shapeAt(int x, int y, PZ rect)
    {
        YH sheet = H.getSheet();
        int pane = H.getPane(x, y);
        // A point outside every pane (-1) or a sheet without a drawing hits nothing.
        if (pane < 0 || !sheet.hasDrawing())
            return null;
        XA p = H.getPainter(pane, 127);
        if (p.m_colList.z == 0 || p.m_rowList.z == 0)
            return null;
        // the pane's first cell is at (B, B) and lies at its twips positions in the sheet
        int left = p.m_colList.J[0].B, top = p.m_rowList.J[0].B;
        long x0 = sheet.m_colInfo.getLPosTwips(p.m_colList.J[0].C, 0), y0 = sheet.m_rowInfo.getLPosTwips(p.m_rowList.J[0].C, 0);
        S.II_2 dg = sheet.getDrawingImpl();
        O.LI emus = new O.LI();
        // Shapes are tried from the last one down, so the topmost shape is found first.
        for (int i = dg.getShapeCount(); i-- > 0; ) {
            S.JB shape = dg.getShapeImpl(i);
            // 635 EMUs a twip
            sheet.getDrawingClient().getRectEMUs(shape.getClientAnchorReadOnly(), emus);
            // For example, 914400 EMUs (one inch) is 1440 twips; the integer division drops any
            // fraction.
            rect.set(left + p.toPx(emus.left / 635 - x0), top + p.toPx(emus.top / 635 - y0),
                left + p.toPx(emus.right / 635 - x0), top + p.toPx(emus.bottom / 635 - y0));
            // Hidden shapes are never hit.
            if (shape.m_visible && rect.ptInRect(x, y))
                return shape;
        }
        return null;
    }

    /** Edits the text of the shape's text box in place, in an editor over the rectangle. */
    private void editTextbox(S.JB shape, PZ rect)
    {
        // If the shape cannot be selected, the new area is dropped before it is ever added to the
        // view.
        CI.D_2 area = ((A_2) H.getAdapter()).createInCellTextArea(H, (x, y) -> { }, 1, true);
        try {
            H.getSelection().getDrawingSelection().setSelection(shape, (short) 5);
        } catch (BI.D_2 e) {
            return;
        }
        m_textbox = shape;
        m_textboxArea = area;
        H.add(area, false);
        area.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        area.set(shape.m_ct.getMFText());
        area.requestFocus();
    }

    /** Ends the edit of a text box: its text goes back into the box. */
    private void endTextbox()
    {
        if (m_textboxArea == null)
            return;
        // The editor's text is written back into the box before the editor is removed.
        m_textboxArea.get(m_textbox.m_ct.getMFText());
        H.remove(m_textboxArea, false);
        m_textboxArea = null;
        m_textbox = null;
        // The focus goes back to the view once the editor is gone.
        H.requestFocus();
        H.invalidateAll();
    }

    public boolean isEditTextbox(VC box)
    {
        // Only the very box being edited matches, compared by identity.
        return m_textbox != null && m_textbox.m_ct == box;
    }

    public CI.A_2 getEditTextboxArea()
    {
        return m_textboxArea;
    }
}
