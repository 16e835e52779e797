package R;

import com.mirafen.CellException;

/**
 * The controller's action: applies an edit to every selected sheet of the view (start, then
 * getNext until it returns false walks them: Z the book, I its view info, B the sheet, C the
 * selection). The sheets check their locks and protection themselves; checkLocked checks the
 * selection first where a caller wants it.
 */
public class S_2
{
    /** An edit of one sheet. */
    private interface Edit
    {
        void on(YH sheet) throws CellException;
    }

    private final DD m_controller;
    public RI Z;
    public FZ I;
    public YH B;
    public VG C;
    private int m_next;

    S_2(DD controller)
    {
        m_controller = controller;
    }

    public void start()
    {
        OG view = m_controller.H;
        Z = view.getBook();
        I = view.getBookViewInfo();
        C = view.getSelection();
        B = null;
        m_next = 0;
    }

    /** Moves B to the next selected sheet; false when there is none. */
    public boolean getNext()
    {
        // m_next is advanced before the sheet is taken, so the selected sheet is m_next - 1. Once
        // the count is reached, every later call returns false until start runs again.
        while (m_next < Z.getSheetCount())
            if (I.isSheetSelected(m_next++)) {
                B = Z.getSheetImpl(m_next - 1);
                return true;
            }
        return false;
    }

    private void each(Edit edit) throws CellException
    {
        // start rereads the book, view info and selection, so every edit works on the current
        // selection. An exception on one sheet stops the walk: earlier sheets keep their change,
        // and invalidateAll is not reached.
        start();
        while (getNext())
            edit.on(B);
        // The view is repainted once, after all sheets are done.
        m_controller.H.invalidateAll();
    }

    /** As each, for edits that cannot fail. */
    private void all(java.util.function.Consumer<YH> edit)
    {
        start();
        while (getNext())
            edit.accept(B);
        m_controller.H.invalidateAll();
    }

    private LZ.Clipboard clipboard()
    {
        return m_controller.H.getBook().m_cache.C;
    }

    // ---- checks ----

    /** Checks every area of the selection on every selected sheet. */
    public void checkLocked(short flags) throws CellException
    {
        // Each area of the selection is checked on its own. The first locked one throws and stops
        // the walk over the sheets.
        each(s -> {
            for (int i = 0; i < C.getAreaCount(); i++) {
                KK a = C.getAreaConst(i);
                s.checkLocked(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), flags);
            }
        });
    }

    public void checkLocked(HK a, short flags) throws CellException
    {
        each(s -> s.checkLocked(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), flags));
    }

    /**
     * start runs first so that C is the current selection before it is looked at.
     */
    private boolean single()
    {
        start();
        return C.getAreaCount() == 1 && !C.isDrawingSelection();
    }

    public boolean canEditCopy()
    {
        return single();
    }

    public boolean canEditCut()
    {
        return single();
    }

    /** Cells wait on the clipboard. */
    public boolean I()
    {
        // Mode 0 means the clipboard holds no cells.
        return clipboard().getMode() != 0;
    }

    /** Copied (not cut) cells wait on the clipboard, so a special paste can take parts of them. */
    public boolean Z()
    {
        return clipboard().getMode() == 1;
    }

    public boolean canEditPaste()
    {
        return I() && single();
    }

    public boolean canEditPasteSpecial()
    {
        return Z() && single();
    }

    // ---- cells ----

    public void clearRange(int r1, int c1, int r2, int c2, boolean area, short what, short extra, boolean arrays)
        throws CellException
    {
        each(s -> s.clear(r1, c1, r2, c2, area, what, extra, arrays));
    }

    public void clearRange(KK a, boolean area, short what, short extra, boolean arrays) throws CellException
    {
        clearRange(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), area, what, extra, arrays);
    }

    public void copyRange(HK a, HK b, short what, boolean transpose, short behavior) throws CellException
    {
        // YH copies into the first area from the second one
        each(s -> s.copyRange(b, s, a, null, what, transpose, behavior, true));
    }

    /** Fills each area from its top row (copyDown) or left column (copyRight). */
    private void fill(boolean down) throws CellException
    {
        each(s -> {
            for (int i = 0; i < C.getAreaCount(); i++) {
                KK a = C.getAreaConst(i);
                int r1 = a.getRow1(), c1 = a.getCol1();
                // An area one row high (or one column wide) has nothing below (or right of) its
                // first row (or column) to fill, so it is skipped. Otherwise the target starts one
                // row (or column) past the source, which is the first row (or column) of the area.
                if (down ? a.getRow2() > r1 : a.getCol2() > c1)
                    s.copyRange(down ? r1 + 1 : r1, down ? c1 : c1 + 1, a.getRow2(), a.getCol2(), s,
                        r1, c1, down ? r1 : a.getRow2(), down ? a.getCol2() : c1, true, (short) 7, false, true);
            }
        });
    }

    public void copyDown() throws CellException
    {
        fill(true);
    }

    public void copyRight() throws CellException
    {
        fill(false);
    }

    public void autoFill(int r1, int c1, int r2, int c2, int row, int col, int option) throws CellException
    {
        each(s -> s.autoFill(r1, c1, r2, c2, row, col, option));
    }

    /**
     * Inserts (or deletes) cells: shift 1 moves the cells to the right (left), 2 down (up),
     * 3 whole rows, 4 whole columns.
     */
    private void shift(int r1, int c1, int r2, int c2, short shiftType, boolean insert) throws CellException
    {
        // Only the low three bits pick the kind of shift; higher bits of shiftType are ignored
        // here.
        int type = shiftType & 7;
        boolean cols = type == 1 || type == 4;
        // Whole rows span columns 0 to 16383, and whole columns span rows 0 to 1048575: all of the
        // sheet.
        if (type == 3) {
            c1 = 0;
            c2 = 16383;
        } else if (type == 4) {
            r1 = 0;
            r2 = 1048575;
        }
        // n is the number of rows or columns inserted or deleted. For example, rows 5 to 7 give n
        // = 3.
        int n = cols ? c2 - c1 + 1 : r2 - r1 + 1;
        // the cells from the first shifted one to the end of the sheet move; the move empties the
        // cells left behind, gives inserted ones the formats before them and moves whole rows'
        // (columns') sizes and formats
        int from = insert ? (cols ? c1 : r1) : (cols ? c2 : r2) + 1;
        // On insert, the moved block stops n short of the sheet's end, because the last n rows or
        // columns have nowhere to go. For example, inserting 3 rows at row 10 moves rows 10 to
        // 1048572 down by 3. Deleting rows 5 to 7 moves rows 8 to 1048575 up by 3.
        int end = (cols ? 16383 : 1048575) - (insert ? n : 0);
        // These copies exist because the lambda needs values that don't change, and r1 to c2 may
        // have been reassigned above.
        int fr1 = r1, fc1 = c1, fr2 = r2, fc2 = c2;
        each(s -> {
            if (from > end) // nothing after the range: it is only emptied
                s.clear(fr1, fc1, fr2, fc2, false, (short) 0, (short) 7, false);
            else
                s.move(cols ? fr1 : from, cols ? from : fc1, cols ? fr2 : end, cols ? end : fc2,
                    cols ? 0 : insert ? n : -n, cols ? insert ? n : -n : 0, insert, !insert, true, true, 0);
        });
    }

    public void insertRange(int r1, int c1, int r2, int c2, short shiftType) throws CellException
    {
        shift(r1, c1, r2, c2, shiftType, true);
    }

    public void deleteRange(int r1, int c1, int r2, int c2, short shiftType) throws CellException
    {
        shift(r1, c1, r2, c2, shiftType, false);
    }

    public void moveRange(int r1, int c1, int r2, int c2, int rows, int cols, boolean formulas, boolean formats,
        int options) throws CellException
    {
        each(s -> s.move(r1, c1, r2, c2, rows, cols, formulas, formats, true, true, options));
    }

    public void editPaste(boolean moveNotAllowed) throws CellException
    {
        // start makes C current before its first area is read. each then starts again, and the
        // same area is pasted on every selected sheet.
        start();
        KK a = C.getAreaConst(0);
        each(s -> s.editPaste(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), moveNotAllowed));
    }

    public void editPasteSpecial(short flags) throws CellException
    {
        start();
        KK a = C.getAreaConst(0);
        each(s -> s.editPasteSpecial(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), flags));
    }

    public void enterArrayFormula(YI pivot, int r1, int c1, int r2, int c2, BI.T_2 formula) throws CellException
    {
        // The sheet takes the array's size in rows and columns, not its far corner. For example,
        // rows 2 to 4 give 3 rows.
        each(s -> s.enterArrayFormula(pivot, r1, c1, r2 - r1 + 1, c2 - c1 + 1, formula));
    }

    public void setText(int row, int col, String text) throws CellException
    {
        each(s -> s.setText(row, col, text));
    }

    public void setNumber(int row, int col, double value) throws CellException
    {
        each(s -> s.setNumber(row, col, value));
    }

    public void setLogical(int row, int col, boolean value) throws CellException
    {
        each(s -> s.setLogical(row, col, value));
    }

    public void setFormula(int row, int col, boolean fromArray, String formula, BI.E_2 locale) throws CellException
    {
        each(s -> s.setFormula(row, col, fromArray, formula, locale));
    }

    /** Enters what the user typed (a value or a formula) into the cell. */
    void setEntry(int row, int col, String entry) throws CellException
    {
        each(s -> s.setEntry(row, col, entry));
    }

    public void setColText(int col, String text) throws CellException
    {
        each(s -> s.setColText(col, text));
    }

    public void setRowText(int row, String text) throws CellException
    {
        each(s -> s.setRowText(row, text));
    }

    public void setTopLeftText(String text) throws CellException
    {
        each(s -> s.setTopLeftText(text));
    }

    public void setEnableProtection(boolean enable)
    {
        all(s -> s.setEnableProtection(enable));
    }

    // ---- rows and columns ----

    /** Widths in twips are turned into character widths when the book keeps those. */
    public void setColWidth(int c1, int c2, int width, boolean twips) throws CellException
    {
        // The conversion runs once, before the walk, with painter 3's metrics, and only when the
        // width is in twips and the book does not keep twips. Every sheet then gets the same
        // width.
        int w = twips && !m_controller.H.getBook().isColWidthInTwips()
            ? m_controller.H.getPainter(3, 0).P.convertColWidth(width, false) : width;
        each(s -> {
            for (int c = c1; c <= c2; c++)
                s.setColWidth(c, w, 0, false);
        });
    }

    public void setRowHeight(int r1, int r2, int height, boolean defaultHeight, boolean automatic) throws CellException
    {
        each(s -> {
            // With defaultHeight set, the default is read from each sheet, so sheets with
            // different defaults each get their own.
            for (int r = r1; r <= r2; r++)
                s.setRowHeight(r, defaultHeight ? s.getDefaultRowHeight() : height, 0, false, automatic);
        });
    }

    /** The sheet hides or shows the columns from c1 to c2. */
    public void setColHidden(int c1, int c2, boolean hidden) throws CellException
    {
        each(s -> s.setColHidden(c1, c2, hidden));
    }

    public void setRowHidden(int r1, int r2, boolean hidden) throws CellException
    {
        each(s -> s.setRowHidden(r1, r2, hidden));
    }

    public void setDefaultColWidth(int width) throws CellException
    {
        each(s -> s.setDefaultColWidth(width));
    }

    /** A height of -1 changes only whether the default height is automatic. */
    public void setDefaultRowHeight(int height, boolean automatic) throws CellException
    {
        each(s -> {
            if (height >= 0)
                s.setDefaultRowHeight(height, false);
            s.setDefRowHeightAuto(automatic);
        });
    }

    /** The width of the row heading in twips. */
    public void setHeaderWidth(int width)
    {
        all(s -> s.m_colInfo.setHeaderSize(width));
    }

    /** The height of the column heading in twips. */
    public void setHeaderHeight(int height)
    {
        all(s -> s.m_rowInfo.setHeaderSize(height));
    }
}
