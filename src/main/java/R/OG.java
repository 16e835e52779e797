package R;

import O.L_2;
import O.PZ;
import O.QZ;

import com.mirafen.CellException;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;
import java.util.function.IntFunction;

/**
 * The view of a book: the active sheet in up to four panes (pane bit 1 upper, bit 2 left; pane 3
 * alone without a split), split or frozen, scrolled and zoomed as the sheet's view info
 * (SheetView) says, framed by the tabbed view: sheet tabs and scroll bars as the book and sheet
 * view info say, and the edit bar above when shown. It converts between twips, pixels and cells,
 * hit-tests, fits row heights and column widths, repaints and tells its view listeners. It is a
 * book listener (YI) of its book.
 */
public class OG extends M.NI implements YI
{
    private RI m_book;
    private FZ m_info;
    private ZZ m_model;
    private final Vector m_listeners = new Vector();
    private final XA[] m_painters = new XA[4];
    private PF m_editBar;
    /** The edit bar takes the top of the view (as of the last layout). */
    private boolean m_editBarShown;
    /** A change of the book not yet told to the view listeners. */
    private boolean m_modified;
    private ClientView m_clientView;
    /** The views of the drop-downs of the sheets, by shape. */
    final java.util.Map<S.JB, HS> m_dropDowns = new java.util.IdentityHashMap<>();

    public OG(RI book, M.Z_2 adapter)
    {
        super(book, adapter);
        // Must come before setTabModel, since Tabs reads m_info and m_book.
        attachBook(book);
        setTabModel(new Tabs());
    }

    private void attachBook(RI book)
    {
        m_book = book;
        setModel(book);
        book.addBookListener(this);
        // the view info takes the active sheet itself once the book is inited (bookInited)
        m_info = book.createBookViewInfo(this);
        invalidateAll();
    }

    /**
     * True in a headless runtime, where pointer events are simulated: a press then selects
     * without dragging or extending.
     */
    public static boolean A()
    {
        return java.awt.GraphicsEnvironment.isHeadless();
    }

    public void I(ZZ model)
    {
        m_model = model;
    }

    public void attach(RI book)
    {
        if (book != m_book) {
            // The old book stops telling this view; the drop-down views belong to its shapes, and
            // the drawing view is made again from the new book's drawing group.
            m_book.removeBookListener(this);
            m_dropDowns.clear();
            if (m_clientView != null)
                m_clientView.m_drawingView = null;
            attachBook(book);
            // Listeners learn of the new book as a change of the view, not only an update.
            fireView(true);
        }
    }

    /** Attaches to the open book of that name. */
    public void attach(String name) throws CellException
    {
        // The name is looked up through the current book; a book not found throws.
        RI book = m_book.findBook(name);
        if (book == null)
            throw new BA(BI.OC.eGeneric);
        attach(book);
    }

    /** Keeps this view's settings in the book, for its other views and for saving. */
    public void saveViewInfo()
    {
        m_book.propagateViewInfo(m_info);
    }

    /** Copies the whole book into the book of the other view. */
    public void copyAll(OG dst) throws CellException
    {
        dst.getBook().copyAll(m_book);
    }

    public RI getBook()
    {
        return m_book;
    }

    public FZ getBookViewInfo()
    {
        return m_info;
    }

    public SheetView getSheetViewInfo()
    {
        return m_info.getActiveSheetViewInfo();
    }

    public YH getSheet()
    {
        return m_info.getActiveSheet();
    }

    public void setSheet(YH sheet)
    {
        m_info.setActiveSheet(sheet.getSheetNumber());
        invalidateAll();
    }

    public VG getSelection()
    {
        return getSheetViewInfo().getSelection();
    }

    public O.UI getPalette()
    {
        return m_book.getPalette();
    }

    /** The edit bar, made on first use; Enter, Tab and Escape there end the edit open in it. */
    public PF getEditBar()
    {
        if (m_editBar == null) {
            m_editBar = new PF((DD) getController());
            ((java.awt.Component) m_editBar.I().getNativeTextComponent()).addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(java.awt.event.KeyEvent e)
                {
                    DD controller = (DD) getController();
                    // The key handler runs on the toolkit's thread, so it takes the view's lock;
                    // finally releases it even when keyPressed throws.
                    getLock();
                    try {
                        if (controller.isEditing() && controller.keyPressed(OG.this, e.getKeyCode()))
                            e.consume();
                    } finally {
                        releaseLock();
                    }
                }
            });
        }
        return m_editBar;
    }

    /**
     * The edit bar shows the active cell's reference and, while no edit is open, its entry: later,
     * on the toolkit's thread, as a change may come while the edit bar tells of its own text.
     */
    private void updateEditBar()
    {
        if (m_editBar != null)
            java.awt.EventQueue.invokeLater(() -> {
                getLock();
                try {
                    m_editBar.update();
                    ((DD) getController()).showEntry();
                } finally {
                    releaseLock();
                }
            });
    }

    // ---- the frame: edit bar, tabs and scroll bars ----

    /** A change of showing the edit bar lays the view out again. */
    public void checkLayout()
    {
        // Same test as clearInsets, so a change of either the setting or the adapter lays the view
        // out again.
        if (m_editBarShown != (m_info.isShowEditBar() && getAdapter() instanceof A_2))
            invalidateLayout();
        super.checkLayout();
    }

    /** The edit bar, when shown, takes the top of the view (the edit bar needs the program's adapter). */
    protected void clearInsets(PZ insets)
    {
        super.clearInsets(insets);
        // Kept for checkLayout, which compares against it.
        m_editBarShown = m_info.isShowEditBar() && getAdapter() instanceof A_2;
        if (m_editBarShown)
            insets.top = getEditBar().getEditBarHeight();
    }

    /** Lays out the tabs, scroll bars and panes, and puts the edit bar's panel above them. */
    public void layoutView()
    {
        super.layoutView();
        if (m_editBar != null) {
            java.awt.Component panel = ((II.B_2) m_editBar.getAdapter()).getContainer();
            // The panel is added only once; later layouts only move it.
            if (panel.getParent() == null)
                add(panel, false);
            QZ r = new QZ();
            getOuterRect(r);
            panel.setBounds(r.x, r.y, r.width, m_editBar.getEditBarHeight());
            panel.setVisible(m_editBarShown);
            updateEditBar();
        }
    }

    /** The scroll bars scroll the active pane. */
    public void scrollbarChanged(CI.S_2 sb, int value)
    {
        // Only the first scroll bar of each direction scrolls; a value already shown does not
        // scroll or repaint again.
        if (sb == vScrollbars[0] && value != getTopRow())
            setTopRow(value);
        else if (sb == hScrollbars[0] && value != getLeftCol())
            setLeftCol(value);
    }

    /**
     * The scroll bars follow the active pane: its first row and column, a page of the lines it
     * shows, over the used range and a page more.
     */
    private void updateScrollbars()
    {
        int pane = getActivePane();
        XA p = getPainter(pane, 0);
        SheetView sv = getSheetViewInfo();
        int top = getTopRow(), left = getLeftCol(), rows = p.m_rowList.z, cols = p.m_colList.z;
        // Top row 10 with 30 rows shown and last used row 100 gives a maximum of 130: a page past
        // the used range.
        vScrollbars[0].setValues(top, rows, sv.getMinRow(pane), Math.max(top, getSheet().getLastRow()) + rows);
        hScrollbars[0].setValues(left, cols, sv.getMinCol(pane), Math.max(left, getSheet().getLastCol()) + cols);
    }

    /** The tabs are the sheets of the book in this view's book view info and sheet view info. */
    class Tabs implements M.NI.TabModel
    {
        public int getCurrentTab()
        {
            return m_info.getActiveSheetIndex();
        }

        public int getTabCount()
        {
            return m_book.getSheetCount();
        }

        public boolean isTabHidden(int index)
        {
            // Any hidden state other than 0 hides the tab.
            return m_book.getSheet(index).getHiddenState() != 0;
        }

        public boolean getTabText(int index, BI.T_2 text)
        {
            text.init(m_book.getSheet(index).getName());
            return true;
        }

        public O.FI_2 getTabIcon(int index)
        {
            return null;
        }

        public boolean isTabSelected(int index)
        {
            return m_info.isSheetSelected(index);
        }

        public void setFirstShownTab(int first)
        {
            m_info.setFirstShownSheetTab(first);
        }

        public int getFirstShownTab()
        {
            return m_info.getFirstShownSheetTab();
        }

        public void setTabSelected(int index, boolean select)
        {
            m_info.setSheetSelected(index, select);
        }

        /** Shown when on or automatic. */
        public boolean isShowVScrollbar()
        {
            return getSheetViewInfo().getShowVScrollbar() != 0;
        }

        public boolean isShowHScrollbar()
        {
            return getSheetViewInfo().getShowHScrollbar() != 0;
        }

        public boolean isShowSplitters()
        {
            return false;
        }

        public boolean isActiveSplitters()
        {
            return false;
        }

        public boolean isShowNewTab()
        {
            return false;
        }

        public boolean isDraggableTabs()
        {
            return false;
        }

        public O.IZ getClientSplit()
        {
            return new O.IZ(0, 0);
        }

        public void setClientSplit(int x, int y)
        {
        }

        public void setCurrentTab(int index)
        {
            setSheet(m_book.getSheet(index));
        }

        public double getTabRatio()
        {
            return m_info.getSheetTabRatio();
        }

        public void setTabRatio(double ratio)
        {
            m_info.setSheetTabRatio(ratio);
        }

        public short getShowTabs()
        {
            return m_info.getShowTabs();
        }
    }

    public CB getComboBoxListener(TJ.View view)
    {
        YH sheet = getSheet();
        // a list box of the sheet opens its list; a filter's drop-down only when its filter lets it
        if (!view.m_comboBox.isUsedByFilter())
            return new JS(view) {
                protected boolean I()
                {
                    return true;
                }
            };
        // A filter's drop-down on a sheet without a data filter gets no listener.
        return sheet.hasDataFilter() ? sheet.getDataFilter().getComboBoxListener(view) : null;
    }

    /**
     * The view of the drop-down (UJ), made on first use on a panel of its own, put over rect: the
     * shape's rectangle, or for a button in a cell (type 2, an auto filter's) the cell's in the
     * painter's pane.
     */
    HS dropDown(S.JB shape, PZ rect, XA p)
    {
        HS box = m_dropDowns.get(shape);
        if (box == null) {
            M.Z_2 adapter = getAdapter().createPanel(null, null).getAdapter();
            box = (HS) getClientView().newShapeView(shape, adapter);
            box.init(shape, false, new S.YZ(getClientView().getDrawingView(), 0), null);
            adapter.init(box.m_view, box.getController());
            m_dropDowns.put(shape, box);
        }
        QC cell = ((TJ) shape).m_cd.getRange();
        // For type 2 rect is replaced by the cell's rectangle in the painter's pane, so the button
        // sits on its cell.
        if (((TJ.Model) ((TJ) shape).getModel()).getType() == 2)
            p.Z(cell.getRow1(), cell.getCol1(), cell.getRow1(), cell.getCol1(), rect, false, false);
        // Copied on every call, so the box follows scrolling and zoom.
        box.getRC().copy(rect);
        return box;
    }

    /**
     * The view of the drop-down whose button is at the point: of the shape there (null when none),
     * else of the cell's decoration; rect gets its rectangle. Null when no button that opens a
     * list is there.
     */
    TJ.View dropDownAt(int x, int y, S.JB shape, PZ rect)
    {
        int pane = getPane(x, y);
        // Outside every pane no hit test is made; shape stays null and the result is null.
        if (shape == null && pane >= 0) {
            LK cell = new LK(-1, -1);
            getPainter(pane, 127).I(x, y, cell, false, false);
            JC decoration = getSheet().getCellDecoration(cell.getRow(), cell.getCol());
            shape = decoration instanceof TJ ? (TJ) decoration : null;
        }
        if (!(shape instanceof TJ))
            return null;
        TJ.View view = (TJ.View) dropDown(shape, rect, getPainter(pane, 0)).m_view;
        // The hit test is relative to the box; a view without a listener never counts as hit.
        return view.m_listener != null && view.hit(x - rect.left, y - rect.top) ? view : null;
    }

    public boolean hasPivotRangeView()
    {
        return getPivotRangeView() != null;
    }

    /** The overlay that shows the pivot ranges, if any. */
    public V.AA getPivotRangeView()
    {
        for (int i = overlayIter(); i >= 0; i = overlayIter(i))
            if (getOverlay(i) instanceof V.AA)
                return (V.AA) getOverlay(i);
        return null;
    }

    /** The pivot overlay comes with the controller, so the pivot hotspots are picked first. */
    public void setController(M.Q_2 controller)
    {
        super.setController(controller);
        // Added once, even when the controller is set again.
        if (!hasPivotRangeView())
            addOverlay(0, new V.AA(this));
    }

    // ---- listeners ----

    public void addViewListener(EA listener)
    {
        m_listeners.addElement(listener);
    }

    public void removeViewListener(EA listener)
    {
        m_listeners.removeElement(listener);
    }

    /** Tells the view listeners that the view changed (or only needs an update). */
    private void fireView(boolean changed)
    {
        // Walked backwards, so a listener that removes itself while told does not make the others
        // be skipped.
        for (int i = m_listeners.size(); i-- > 0; ) {
            EA l = (EA) m_listeners.elementAt(i);
            if (changed)
                l.viewChanged();
            else
                l.viewUpdate();
        }
    }

    /** Tells the view listeners of a change of the book not yet told. */
    public void flushModifiedEvents()
    {
        if (m_modified) {
            // Cleared before telling, so a change a listener makes while told is kept for the next
            // flush.
            m_modified = false;
            for (int i = m_listeners.size(); i-- > 0; )
                ((EA) m_listeners.elementAt(i)).modified();
        }
    }

    // ---- book listener ----

    public void bookInited()
    {
        // Only now does the view info settle the active sheet (see attachBook).
        m_info.normalizeActiveSheet();
        invalidateAll();
    }

    public void startRecalc()
    {
        // the view repaints when the recalculation ends
    }

    public void endRecalc(boolean changed)
    {
        // Repainted only when the recalculation changed something; waiting modified events are
        // told either way.
        if (changed)
            invalidateAll();
        flushModifiedEvents();
    }

    /** A change of the view info. */
    public void modified(int flags, int extra)
    {
        if (getController() != null)
            ((DD) getController()).objectFocusChanged();
        invalidateAll();
        updateEditBar();
        fireView(true);
    }

    /** A change of cells of the book. */
    public void modified(int reason, int checked, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
    {
        m_modified = true;
        YH sheet = getSheet();
        // sheet1..sheet2 is inclusive; a change of other sheets only updates the listeners, with
        // no repaint.
        if (sheet != null && sheet1 <= sheet.getSheetNumber() && sheet.getSheetNumber() <= sheet2) {
            invalidateAll();
            updateEditBar();
        }
        fireView(false);
    }

    public short validationFailed(YH sheet, int row, int col, short action, BI.T_2 oldValue, BI.T_2 newValue)
    {
        // The action is returned unchanged.
        return action;
    }

    public Object getBookModel()
    {
        return m_model;
    }

    /** The book makes its default palette. */
    public O.UI createPalette()
    {
        return null;
    }

    /** The book measures with its default text layout. */
    public O.VZ createTextLayout()
    {
        return null;
    }

    public boolean setColumnWidthAuto(YH sheet, int col1, int row1, int col2, int row2, boolean formatted) throws CellException
    {
        return fit(sheet, row1, col1, row2, col2, formatted, true, false);
    }

    public boolean setRowHeightAuto(YH sheet, int row1, int col1, int row2, int col2, boolean formatted) throws CellException
    {
        return fit(sheet, row1, col1, row2, col2, formatted, false, false);
    }

    // ---- panes and scrolling ----

    /** Lays the painter of the pane out for the current state and returns it. */
    public XA getPainter(int pane, int flags)
    {
        // One painter per pane, made once and laid out again on every call, since scroll, split
        // and zoom may have changed.
        XA p = m_painters[pane] != null ? m_painters[pane] : (m_painters[pane] = new XA(this, pane));
        SheetView sv = getSheetViewInfo();
        p.metrics(getSheet(), sv, m_book.screenResolutionX(), sv.getScale(), sv.isShowRowHeading(), sv.isShowColHeading());
        // the panes share the view less its edit bar, tabs and scroll bars
        QZ c = new QZ();
        // The layout is checked first, so the client rect leaves out the edit bar when its showing
        // just changed.
        checkLayout();
        getClientRect(c);
        int sx = split(p, sv, true), sy = split(p, sv, false);
        // Without a split (sx = sy = 0) pane 3 takes the whole client rect; with a split at 200 px
        // of 800, the left pane gets x 0..200 and the right 200..800.
        boolean left = (pane & 2) != 0, upper = (pane & 1) != 0;
        p.layout(c.x + (left ? 0 : sx), c.y + (upper ? 0 : sy), c.x + (left && sx > 0 ? sx : c.width), c.y + (upper && sy > 0 ? sy : c.height),
            sv.getTopRowInPane(pane), sv.getLeftColInPane(pane), sv.getMaxRow(pane), sv.getMaxCol(pane));
        return p;
    }

    /** The pixel of the split on the axis, 0 without one; a split that is not frozen is in twips. */
    private static int split(XA p, SheetView sv, boolean cols)
    {
        int n = cols ? sv.getSplitX() : sv.getSplitY();
        if (n <= 0)
            return 0;
        if (!sv.isFrozenPanes())
            return p.toPx(n);
        // A frozen split counts n rows or columns: the heading plus their pixel sizes, e.g. a 30
        // px heading and 2 columns of 64 px give 158.
        int pos = cols ? p.m_headW : p.m_headH;
        for (int i = cols ? sv.getLeftColInLeftPane() : sv.getTopRowInUpperPane(), end = i + n; i < end; i++)
            pos += p.px(i, cols);
        return pos;
    }

    /** The pane at the pixel, -1 outside every pane. */
    public int getPane(int x, int y)
    {
        SheetView sv = getSheetViewInfo();
        // Panes are tried from 3 down; the first visible one containing the pixel wins.
        for (int pane = 4; pane-- > 0; )
            if (sv.isVisiblePane(pane) && getPainter(pane, 0).N.ptInRect(x, y))
                return pane;
        return -1;
    }

    public int getPane(int x, int y, boolean nearest)
    {
        return nearest ? findNearestPane(x, y) : getPane(x, y);
    }

    /** The pane at the pixel moved into the view. */
    public int findNearestPane(int x, int y)
    {
        int pane = getPane(Math.max(0, Math.min(x, getAdapter().getWidth() - 1)),
            Math.max(0, Math.min(y, getAdapter().getHeight() - 1)));
        // When even the clamped point hits no pane, pane 3 is taken.
        return pane >= 0 ? pane : 3;
    }

    public int getActivePane()
    {
        return getSheetViewInfo().getActivePane();
    }

    public void setActivePane(int pane)
    {
        getSheetViewInfo().setPane(pane);
        invalidateSelection();
    }

    /** A drag of the selection starts in the pane, which becomes active. */
    public void C(int pane)
    {
        setActivePane(pane);
    }

    /** The drag of the selection ends: it is shown and told. */
    public void C()
    {
        invalidateSelection();
        ((DD) getController()).fireSelectionChanged();
    }

    /** Makes the pane active and puts its active cell into cell. */
    public void I(int pane, LK cell)
    {
        setActivePane(pane);
        cell.set(getActiveRow(), getActiveCol());
    }

    public int getActiveRow()
    {
        return getSelection().getActiveRow();
    }

    public int getActiveCol()
    {
        return getSelection().getActiveCol();
    }

    public int getTopRow()
    {
        return getSheetViewInfo().getTopRowInActivePane();
    }

    public int getLeftCol()
    {
        return getSheetViewInfo().getLeftColInActivePane();
    }

    public void setTopRow(int row)
    {
        getSheetViewInfo().setTopRowsAndClamp(getActivePane(), row);
        scrolled();
    }

    public void setLeftCol(int col)
    {
        getSheetViewInfo().setLeftColsAndClamp(getActivePane(), col);
        scrolled();
    }

    private void scrolled()
    {
        getSheetViewInfo().notifyChange();
        invalidateAll();
    }

    /** Scrolls the active pane so the cell is shown whole (where the pane can scroll). */
    public void showCell(int row, int col)
    {
        int pane = getActivePane();
        SheetView sv = getSheetViewInfo();
        XA p = getPainter(pane, 0);
        int top = first(p, row, sv.getTopRowInPane(pane), sv.getMinRow(pane), false);
        int left = first(p, col, sv.getLeftColInPane(pane), sv.getMinCol(pane), true);
        if (top != sv.getTopRowInPane(pane) || left != sv.getLeftColInPane(pane)) {
            sv.setTopRowsAndClamp(pane, top);
            sv.setLeftColsAndClamp(pane, left);
            scrolled();
        }
    }

    /** The first line to show so that index is shown whole. */
    private static int first(XA p, int index, int first, int min, boolean cols)
    {
        // Scrolling back makes the cell the first line, but never before the pane's first line
        // (frozen panes).
        if (index < first)
            return Math.max(index, min);
        AE list = cols ? p.m_colList : p.m_rowList;
        // Room is the pane's pixel extent along the axis.
        int room = list.A + 1 - list.P;
        int size = 0;
        for (int i = first; i <= index; i++)
            size += p.px(i, cols);
        // Lines are dropped from the front until the cell fits; a cell bigger than the pane stays
        // first.
        while (size > room && first < index)
            size -= p.px(first++, cols);
        return first;
    }

    /** Freezes the panes at row and col (0: no freeze on that axis) showing top and left. */
    public void setFrozen(int top, int left, int row, int col, boolean allowConvert)
    {
        SheetView sv = getSheetViewInfo();
        sv.setTopRow(top);
        sv.setLeftCol(left);
        sv.setFrozen(row > 0 ? row : top, col > 0 ? col : left, allowConvert);
        invalidateAll();
    }

    public void unfreeze()
    {
        getSheetViewInfo().clearSplit();
        invalidateAll();
    }

    // ---- selection ----

    /** Sets the selection to one area with the active cell and its anchor. */
    public void I(int r1, int c1, int r2, int c2, int row, int col, int anchorRow, int anchorCol, boolean notify)
    {
        getSelection().setSelection(r1, c1, r2, c2, row, col, anchorRow, anchorCol);
        if (notify) {
            showCell(row, col);
            ((DD) getController()).fireSelectionChanged();
        }
        invalidateSelection();
    }

    /** Selects the cells the reference names. */
    public void setSelection(String ref, BI.E_2 locale) throws CellException
    {
        JG region = getRegion(ref, locale);
        // a reference to another sheet of the book goes to that sheet
        if (region.m_sheet != null && region.m_sheet != getSheet() && region.m_sheet.getBook() == m_book)
            setSheet(region.m_sheet);
        getSelection().setSelection(region);
        showCell(getActiveRow(), getActiveCol());
        ((DD) getController()).fireSelectionChanged();
        invalidateSelection();
    }

    /** The cells the reference names on the active sheet. */
    public JG getRegion(String ref, BI.E_2 locale) throws CellException
    {
        // Evaluated from cell (0, 0) of the active sheet; a reference that gives no region throws.
        WZ result = m_book.getCalcEngine().evaluate(ref, getSheet(), 0, 0, false, locale);
        JG region = new JG();
        if (!result.getRegion(region))
            throw new BA(BI.OC.eGeneric);
        return region;
    }

    /** Gives a range of this view its undo hook and this view. */
    /**
     * Ties a range to this view (its undo hook); a range on no sheet, such as a copy of the
     * selection, gets the active sheet.
     */
    public void I(XE range)
    {
        range.setInfo(getController().getUndoAdapter(), this);
        if (range.getSheetCount() == 0)
            range.add(getSheet());
    }

    /**
     * Prepares a range of this view (with its undo hook): with selection it gets the selected
     * areas, with sheet the active sheet, with sheets all selected sheets, with headers the
     * heading selection of the selection.
     */
    public void I(XE range, boolean selection, boolean sheet, boolean sheets, boolean headers)
    {
        I(range);
        if (sheet || sheets) {
            // The chosen sheets replace the range's sheets; with both sheet and sheets set, sheets
            // decides.
            range.clearSheets();
            for (int i = 0; i < m_book.getSheetCount(); i++)
                if (sheets ? m_info.isSheetSelected(i) : i == getSheet().getSheetNumber())
                    range.add(m_book.getSheetImpl(i));
        }
        if (selection) {
            range.clearAreas();
            VG sel = getSelection();
            for (int i = 0; i < sel.getAreaCount(); i++)
                range.add(sel.getAreaConst(i));
        }
        if (headers) {
            VG sel = getSelection();
            range.setHeadersSelected(sel.isRowHeaderSelected(), sel.isColHeaderSelected(), sel.isTopLeftHeaderSelected());
        }
    }

    /** Selects text of the cell being edited. */
    public void Z(int start, int length)
    {
        DD controller = (DD) getController();
        if (controller.isEditing())
            controller.m_edit.selectRange(start, start + length);
    }

    /** Commits the edit in progress, so that a control of the sheet can take over. */
    public void H()
    {
        DD controller = (DD) getController();
        if (controller.isEditing())
            controller.endEdit(true, false);
    }

    // ---- conversions ----

    /** Puts the cell at twips y (from the top) and x (from the left) of the sheet into cell. */
    public void twipsToRC(int y, int x, LK cell)
    {
        XA p = getPainter(getActivePane(), 0);
        cell.set(line(p, y, false), line(p, x, true));
    }

    private static int line(XA p, int twips, boolean cols)
    {
        int i = 0, max = cols ? 16383 : 1048575;
        // Rows of 300 twips with y = 700 give row 2; the result stops at the last row or column
        // index.
        for (int pos = p.twips(0, cols); pos <= twips && i < max; pos += p.twips(++i, cols))
            ;
        return i;
    }

    private static long start(XA p, int index, boolean cols)
    {
        // Summed as long: a million rows at a few thousand twips each pass the int range.
        long pos = 0;
        for (int i = 0; i < index; i++)
            pos += p.twips(i, cols);
        return pos;
    }

    /** The range in twips of the sheet; returns its first row. */
    public int rangeToTwips(int r1, int c1, int r2, int c2, PZ rect)
    {
        XA p = getPainter(getActivePane(), 0);
        rect.set((int) start(p, c1, true), (int) start(p, r1, false),
            (int) start(p, c2 + 1, true), (int) start(p, r2 + 1, false));
        return r1;
    }

    /** The range in pixels of the active pane; returns its first row. */
    public int rangeToPixels(int r1, int c1, int r2, int c2, PZ rect)
    {
        return rangeToPixels(getActivePane(), r1, c1, r2, c2, rect);
    }

    public int rangeToPixels(int pane, int r1, int c1, int r2, int c2, PZ rect)
    {
        getPainter(pane, 0).Z(r1, c1, r2, c2, rect, false, false);
        return r1;
    }

    /**
     * The object at column x and row y (whole part the cell, fraction the part of it), width
     * columns wide and height rows high, in twips of the sheet; returns its first row.
     */
    public int objectPosToTwips(double x, double y, double width, double height, PZ rect)
    {
        XA p = getPainter(getActivePane(), 0);
        rect.set(pos(p, x, true), pos(p, y, false), pos(p, x + width, true), pos(p, y + height, false));
        // The fraction is dropped: y = 3.4 returns row 3.
        return (int) y;
    }

    /** As objectPosToTwips, in pixels of the active pane. */
    public int objectPosToPixels(double x, double y, double width, double height, PZ rect)
    {
        XA p = getPainter(getActivePane(), 0);
        // dx and dy turn sheet pixels into view pixels: the pane's first pixel less the position
        // of its first shown column or row.
        int dx = p.m_colList.P - p.toPx(start(p, p.m_colList.G, true));
        int dy = p.m_rowList.P - p.toPx(start(p, p.m_rowList.G, false));
        rect.set(dx + p.toPx(pos(p, x, true)), dy + p.toPx(pos(p, y, false)),
            dx + p.toPx(pos(p, x + width, true)), dy + p.toPx(pos(p, y + height, false)));
        return (int) y;
    }

    private static int pos(XA p, double at, boolean cols)
    {
        int i = (int) at;
        // x = 2.5 is the start of column 2 plus half its width.
        return (int) (start(p, i, cols) + (at - i) * p.twips(i, cols));
    }

    /** A chart placed on the view: 8 columns by 16 rows from the second shown cell. */
    public S.A_2 getDefaultFCChartClientAnchor()
    {
        QC anchor = new QC();
        // From the second shown cell; row + 15 and col + 7 give 16 rows by 8 columns inclusive.
        int row = getTopRow() + 1, col = getLeftCol() + 1;
        anchor.set(row, col, row + 15, col + 7);
        return anchor;
    }

    // ---- auto sizes ----

    public void setColWidthAuto(int r1, int c1, int r2, int c2, boolean formatted) throws CellException
    {
        fit(getSheet(), r1, c1, r2, c2, formatted, true, false);
        invalidateAll();
    }

    public void setRowHeightAuto(int r1, int c1, int r2, int c2, boolean formatted, boolean growOnly) throws CellException
    {
        fit(getSheet(), r1, c1, r2, c2, formatted, false, growOnly);
        invalidateAll();
    }

    /**
     * Fits the columns c1..c2 to their widest value in rows r1..r2, or the rows r1..r2 to their
     * highest value in the columns (wrapped text counts its lines at the column width).
     */
    private boolean fit(YH s, int r1, int c1, int r2, int c2, boolean formatted, boolean cols, boolean growOnly)
        throws CellException
    {
        L_2 dc = getDC();
        if (dc == null)
            return false;
        // A painter of its own at scale 100 without headings, so sizes do not depend on the view's
        // zoom.
        XA p = new XA(this, 3);
        int ppi = m_book.screenResolutionX();
        p.metrics(s, getSheetViewInfo(), ppi, 100, false, false);
        BI.T_2 text = new BI.T_2();
        try {
            // Lines past the last used row or column are not visited.
            int n1 = cols ? c1 : r1, n2 = Math.min(cols ? c2 : r2, cols ? s.getLastCol() : s.getLastRow());
            for (int n = n1; n <= n2; n++) {
                int max = 0;
                int last = Math.min(cols ? r2 : c2, cols ? s.getLastRow() : s.getLastCol());
                for (int m = cols ? r1 : c1; m <= last; m++) {
                    int row = cols ? m : n, col = cols ? n : m;
                    CC cell = s.getCell(row, col);
                    if (cell == null)
                        continue;
                    text.clear();
                    text.append(formatted ? s.getFormattedText(row, col) : s.getText(row, col));
                    KS f = cell.getFormat();
                    dc.setFont(f.m_font, 100, ppi);
                    // 6 px of padding around the text; row heights get 2 px.
                    int w = dc.getTextExtentX(text) + 6;
                    int colPx = p.toPx(p.twips(col, true));
                    // Wrapped text counts lines as the ceiling of width over column width: 150 px
                    // in a 64 px column gives 3.
                    int lines = f.m_bWrap && colPx > 0 ? (w + colPx - 1) / colPx : 1;
                    max = Math.max(max, cols ? w : (lines * dc.getTextHeight() + 2));
                }
                // A line without a value keeps its size.
                if (max == 0)
                    continue;
                // 1440 twips an inch: 100 px at 96 ppi give 1500 twips.
                int twips = max * 1440 / ppi;
                if (cols)
                    s.setColWidth(n, m_book.isColWidthInTwips() ? twips : p.P.convertColWidth(twips, false), 0, false);
                else if (!growOnly || twips > s.getRowHeight(n))
                    s.setRowHeight(n, twips, 0, false, true);
            }
        } finally {
            // The device context is released even when a size cannot be set.
            release(dc);
        }
        return true;
    }

    // ---- painting ----

    /** Inverts the cells of the area in the pane on the DC (drop feedback; twice restores). */
    public void invertDropRange(int pane, L_2 dc, HK area)
    {
        PZ r = new PZ();
        if (getPainter(pane, 0).Z(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), r, true, true))
            dc.patInvert(r.left, r.top, r.getWidth(), r.getHeight());
    }

    public void invertDropRange(int pane, HK area)
    {
        L_2 dc = getDC();
        if (dc != null) {
            invertDropRange(pane, dc, area);
            release(dc);
        }
    }

    public void invalidateAll()
    {
        invalidateTabs();
        invalidate();
    }

    public void invalidateSelection()
    {
        invalidate();
        updateEditBar();
    }

    public void paint(L_2 dc, int x, int y, int width, int height)
    {
        // The scroll bars are brought up to date before each paint.
        updateScrollbars();
        SheetView sv = getSheetViewInfo();
        for (int pane = 4; pane-- > 0; )
            if (sv.isVisiblePane(pane)) {
                getPainter(pane, 127).paint(dc, sv.isShowGridLines(), sv.getShowSelections() != 0 ? sv.getSelection(pane) : null);
                // Each pane's shapes are drawn after its cells, so they lie over them.
                paintDrawing(dc, pane);
            }
        super.paint(dc, x, y, width, height);
    }

    /** Paints the drawing of the active sheet over the cells of the pane, scrolled with them. */
    public void paintDrawing(L_2 dc, int pane)
    {
        XA p = getPainter(pane, 0);
        O.UI palette = getPalette();
        drawing(dc.getGraphics(), n -> new Color(palette.getRGB(n)), false, p, p.m_rowList.G, p.m_colList.G,
            p.m_colList.P, p.m_rowList.P, p.m_colList.A + 1, p.m_rowList.A + 1, getSheetViewInfo().getScale());
    }

    /**
     * Draws the shapes of the active sheet that lie over the cells from row and col on, whose
     * first cell is at (left, top), clipped to the cells up to right and bottom: through the
     * painters of the drawing view, and a chart through a chart view of its own. On a screen the
     * selected shapes get their sizing handles.
     */
    void drawing(Graphics g, IntFunction<Color> colors, boolean printing, XA p, int row, int col,
        int left, int top, int right, int bottom, int scale)
    {
        YH sheet = getSheet();
        if (!sheet.hasDrawing())
            return;
        S.II_2 dg = sheet.getDrawingImpl();
        S.UC selection = printing ? null : getSelection().getDrawingSelection();
        // Shape positions are made relative to the first shown row and column.
        long x0 = sheet.m_colInfo.getLPosTwips(col, 0), y0 = sheet.m_rowInfo.getLPosTwips(row, 0);
        O.LI emus = new O.LI();
        Graphics clip = g.create();
        clip.clipRect(left, top, right - left, bottom - top);
        S.P_2 dc = new S.P_2(clip, colors, printing);
        dc.setScale(scale);
        for (int i = 0; i < dg.getShapeCount(); i++) {
            S.JB shape = dg.getShapeImpl(i);
            sheet.getDrawingClient().getRectEMUs(shape.getClientAnchorReadOnly(), emus);
            // 635 EMUs a twip
            PZ r = new PZ(left + p.toPx(emus.left / 635 - x0), top + p.toPx(emus.top / 635 - y0),
                left + p.toPx(emus.right / 635 - x0), top + p.toPx(emus.bottom / 635 - y0));
            // Made before the visibility test, so the drop-down's rectangle follows even when it
            // is off the pane.
            HS dropDown = printing || !(shape instanceof TJ) ? null : dropDown(shape, r, p);
            // Tested on a copy, since intersect changes the rectangle and r is still used whole.
            if (!new PZ(r).intersect(left, top, right, bottom))
                continue;
            // a drop-down on the screen draws its own view (its frame, item and button)
            if (dropDown == null)
                getClientView().getDrawingView().paint(dc, shape, r, p);
            else if (shape.m_visible) {
                Graphics box = clip.create(r.left, r.top, r.getWidth(), r.getHeight());
                dropDown.m_view.paint(((II.B_2) dropDown.m_adapter).getDC(box), 0, 0, r.getWidth(), r.getHeight());
                box.dispose();
            }
            // When printing, a chart is drawn only where the shape's property 959 is set.
            if (shape instanceof ChartShape && shape.m_visible && (!printing || shape.getBool((short) 959))) {
                Graphics chart = clip.create(r.left, r.top, r.getWidth(), r.getHeight());
                B.OF view = new B.OF(((ChartShape) shape).getChart(), null);
                view.setScale(scale);
                view.draw(new L_2(chart, colors, printing), r.getWidth(), r.getHeight());
                chart.dispose();
            }
            // the handles at the corners and the middles of the edges
            for (int h = 0; selection != null && selection.isSelected(shape) && h < 9; h++)
                if (h != 4)
                    dc.fillWithColor(r.left + r.getWidth() * (h % 3) / 2 - 2, r.top + r.getHeight() * (h / 3) / 2 - 2, 5, 5, XA.TEXT);
        }
        // The clip graphics made above is given back on every path past the drawing check.
        clip.dispose();
    }

    /**
     * Draws rows firstRow..lastRow and columns firstCol..lastCol of the active sheet from
     * (x, y) within width and height, at scale percent, centred when asked, in black and white
     * with noColor, for a page or an image; colWidths and rowHeights (when given) receive the
     * pixel sizes drawn. pageRow and pageCol number the page and do not change the drawing.
     */
    public void draw(L_2 dc, int x, int y, int width, int height, int firstRow, int firstCol,
        int[] colWidths, int[] rowHeights, int lastRow, int lastCol, int pageRow, int pageCol,
        boolean rowHeading, boolean colHeading, boolean noColor, int scale, boolean hCenter,
        boolean vCenter, boolean grid)
    {
        XA p = new XA(this, 3);
        IE print = getSheet().getPrintInfo();
        // 72 ppi when printing, the screen resolution otherwise.
        p.metrics(getSheet(), getSheetViewInfo(), dc.isPrinting() ? 72 : m_book.screenResolutionX(), scale,
            rowHeading && print.isShowRowHeading(), colHeading && print.isShowColHeading());
        int w = p.m_headW, h = p.m_headH;
        for (int c = firstCol; c <= lastCol; c++)
            w += p.px(c, true);
        for (int r = firstRow; r <= lastRow; r++)
            h += p.px(r, false);
        // Centring only moves content smaller than the box; the offset is never negative.
        int left = x + (hCenter ? Math.max(0, (width - w) / 2) : 0), top = y + (vCenter ? Math.max(0, (height - h) / 2) : 0);
        p.layout(left, top, Math.min(x + width, left + w), Math.min(y + height, top + h), firstRow, firstCol, lastRow, lastCol);
        p.m_mono = noColor;
        // Filled up to the shorter of the array and the lines laid out.
        for (int i = 0; colWidths != null && i < colWidths.length && i < p.m_colList.z; i++)
            colWidths[i] = p.m_colList.J[i].I();
        for (int i = 0; rowHeights != null && i < rowHeights.length && i < p.m_rowList.z; i++)
            rowHeights[i] = p.m_rowList.J[i].I();
        p.paint(dc, grid, null);
    }

    // ---- the drawing of the sheet ----

    /** The host of the drawing of the active sheet, made on first use. */
    public S.L_2 getClientView()
    {
        if (m_clientView == null)
            m_clientView = new ClientView();
        return m_clientView;
    }

    public static OG fromClientView(S.L_2 clientView)
    {
        return ((ClientView) clientView).view();
    }

    /**
     * The sheet view as the host of its sheet's drawing: panes and scale, the painter and
     * controller of the pane, the drawing view with its controller, and a view for each shape
     * (charts, combo boxes and buttons get their own).
     */
    class ClientView implements S.L_2
    {
        private S.WB m_drawingView;

        OG view()
        {
            return OG.this;
        }

        public boolean canEditPasteShapes()
        {
            return getSheet().isAllowed(1);
        }

        public void checkAllowSelection(S.JB shape, short kind) throws BI.D_2
        {
            if (!getSheetViewInfo().isAllowObjectSelections())
                throw new J_2(J_2.eSheetIsProtected);
        }

        public S.II_2 getActiveDrawing()
        {
            return getSheet().getDrawingImpl();
        }

        public S.W_2 getActiveDrawingClient()
        {
            return getSheet().getDrawingClient();
        }

        public boolean hasActiveDrawing()
        {
            return getSheet().hasDrawing();
        }

        public int getActivePane()
        {
            return OG.this.getActivePane();
        }

        public void setActivePane(int pane)
        {
            OG.this.setActivePane(pane);
        }

        public S.G_2 getClientPainter(int pane)
        {
            return getPainter(pane, 0);
        }

        public S.E_2 getClientController()
        {
            return (DD) getController();
        }

        public S.UC getDrawingSelection()
        {
            return getSelection().getDrawingSelection();
        }

        public S.WB getDrawingView()
        {
            if (m_drawingView == null) {
                // Made from the book's drawing group; attach drops it so it is made again for a
                // new book.
                m_drawingView = new S.WB(m_book.getDrawingGroupImpl(), this);
                m_drawingView.setController(new S.O_2(m_drawingView));
            }
            return m_drawingView;
        }

        public S.UB getUndoableObject()
        {
            return m_book.getDrawingGroupImpl().m_client.getUndoableObject();
        }

        public void getLock()
        {
            OG.this.getLock();
        }

        public void releaseLock()
        {
            OG.this.releaseLock();
        }

        public int getPane(int x, int y)
        {
            return OG.this.getPane(x, y);
        }

        public int getPane(int x, int y, boolean nearest)
        {
            return OG.this.getPane(x, y, nearest);
        }

        /** The cells of the pane, in pixels of the view. */
        public void getPaneBounds(int pane, PZ rect)
        {
            XA p = getPainter(pane, 0);
            rect.set(p.m_colList.P, p.m_rowList.P, p.m_colList.A + 1, p.m_rowList.A + 1);
        }

        public boolean isVisiblePane(int pane)
        {
            return getSheetViewInfo().isVisiblePane(pane);
        }

        public int getViewScale()
        {
            return getSheetViewInfo().getScale();
        }

        /** Split into upper and lower panes. */
        public boolean isHSplit()
        {
            return getSheetViewInfo().getSplitY() > 0;
        }

        /** Split into left and right panes. */
        public boolean isVSplit()
        {
            return getSheetViewInfo().getSplitX() > 0;
        }

        /** A sheet scrolls. */
        public boolean isScrollable()
        {
            return true;
        }

        public S.LB newShapeView(S.JB shape, M.Z_2 owner)
        {
            if (shape instanceof ChartShape)
                return new GJ(OG.this, owner);
            if (shape instanceof IJ)
                return new ZJ(OG.this, owner);
            if (shape instanceof TJ)
                return new UJ(OG.this, owner);
            return new HS(OG.this, owner);
        }

        /** A shape view gives its own view and controller back in uninit. */
        public void release(S.LB shapeView)
        {
        }

        /** The selection of the sheet, to come back to. */
        public Object saveViewState()
        {
            return new DD.SelectionState(OG.this);
        }

        public void restoreViewState(Object state)
        {
            ((DD.SelectionState) state).restore(OG.this);
        }
    }
}
