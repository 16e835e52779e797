package R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

import BI.AS;
import BI.XJ;

import C.VI;
import Z.EV;
import Z.FC;
import Z.FP;
import Z.TC;
import Z.VC;

/**
 * The formula engine of a group of books: parses formula text into Z.EI token lists and writes
 * them back, evaluates them, recalculates the books and fixes up references when sheets and
 * names change. References hold the sheet objects they name, so a renamed or moved sheet needs
 * no change in the formulas.
 */
public class OZ
{
    private final Z.RC m_rc = new Z.RC();
    /** The books that asked for their related books, i.e. all open books of the group. */
    private final java.util.Set<RI> m_books = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    /**
     * True only inside fixupCopySheets, while references of the copied sheets are pointed at the
     * copies.
     */
    private boolean m_resolving;
    private final CC.Factory m_cellFactory = new CC.Factory()
    {
        protected CC create(YH sheet, KS fmt, int row, int col)
        {
            return new FC(sheet, fmt, row, col);
        }

        // Only cells of class FC count as cells of this engine.
        protected boolean accepts(CC cell)
        {
            return cell instanceof FC;
        }
    };

    /**
     * The per-book tables of the file readers and writers: the external sheet table and the
     * numbering of defined names that binary formulas (Z.BF) use.
     */
    public final class Tables implements Z.BF.Tables
    {
        private final RI m_book;
        /** Sheets that formulas name explicitly, in order of first use (the external sheet table). */
        public final ArrayList<YH> m_externSheets = new ArrayList<>();

        Tables(RI book)
        {
            m_book = book;
        }

        public int sheetIndex(YH sheet)
        {
            // A sheet gets its index on first use and keeps it, so the same sheet always gives the
            // same index. Both lookups are linear in the table size.
            if (!m_externSheets.contains(sheet)) {
                m_externSheets.add(sheet);
            }
            return m_externSheets.indexOf(sheet);
        }

        public YH sheet(int index)
        {
            // Indexes outside the table, negative ones included, give null rather than an
            // exception.
            return index >= 0 && index < m_externSheets.size() ? m_externSheets.get(index) : null;
        }

        public int nameIndex(TD name)
        {
            // Names are numbered from 1 in the book's order, so 0 means the name is not one of the
            // book's. Names are compared by identity.
            for (int i = 0; i < m_book.getDefinedNameCount(); i++) {
                if (m_book.getDefinedName(i) == name) {
                    return i + 1;
                }
            }
            return 0;
        }

        /** While a book is read: the names of its NAME records, which its formulas name by number. */
        public String[] m_names = new String[0];

        public String nameText(int index)
        {
            // This is 1-based like nameIndex: index 1 is m_names[0]. Index 0 or one past the end
            // gives null.
            return index >= 1 && index <= m_names.length ? m_names[index - 1] : null;
        }

        /**
         * After a book is read: binds names that formulas used before the name was read.
         */
        public void finishGlobals()
        {
            formulas(m_book, (f, sh, r, c) -> {
                for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                    // Only unbound tokens of kind 0x23 are bound, looked up by their text from the
                    // formula's sheet. Tokens bound already keep their name.
                    if (t.kind() == 0x23 && t.m_data == null) {
                        t.m_data = m_book.findBestDefinedName(t.m_name, sh);
                    }
                }
            });
            // New bindings change what formulas evaluate to, so cached values are stale.
            m_book.invalidateRecalc();
        }

        /**
         * Before a book is written: marks the names in use and collects the sheets that formulas
         * name.
         */
        public void prepareAllTablesForWrite()
        {
            // The table is emptied first, so sheets from an earlier write or from sheetIndex calls
            // do not stay in it. The order afterwards is first appearance in the walk of formulas.
            m_externSheets.clear();
            formulas(m_book, (f, sh, r, c) -> {
                // Every formula marks its names used, including formulas of shapes, names and
                // rules.
                f.setUsed();
                for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                    if (t instanceof VC && ((VC)t).m_sheet != null && !m_externSheets.contains(((VC)t).m_sheet)) {
                        m_externSheets.add(((VC)t).m_sheet);
                    }
                }
            });
        }
    }

    /** Visitor of the formulas of a book, with the sheet and cell they belong to. */
    private interface Visit
    {
        void formula(Z.EI f, YH sheet, int row, int col);
    }

    public OZ()
    {
    }

    // ---- parsing and writing

    /**
     * Parses the text from the parser's position for the cell row, col of the sheet (null: a
     * formula of the book). On a syntax error the parser's position is left at the error; the
     * error is a BA, or with flag 0x10 (entry tried as an array constant) a runtime exception.
     * A function that gives a date or time sets hint[0] to the matching value format.
     */
    public PZ parse(XJ text, RI book, YH sheet, int row, int col, int flags, short[] hint, BI.E_2 locale)
        throws BA
    {
        // Only the unread rest of the text is parsed, and error positions count from m_nNext.
        String s = new String(text.m_chars, text.m_nNext, text.m_nLength - text.m_nNext);
        try {
            Z.EI f = new Z.EI(FP.parse(s, book, sheet, row, col, decimal(locale)));
            // On success the whole rest of the text is consumed.
            text.m_nNext = text.m_nLength;
            TC last = f.m_firstToken;
            while (last.m_next != null) {
                last = last.m_next;
            }
            // Only the last token counts. Kind 0x22 with number 74 sets format 22, and with 65 or
            // 221 it sets format 14. In every other case hint is left as it was.
            if (hint != null && last.kind() == 0x22 && (last.m_num == 65 || last.m_num == 221 || last.m_num == 74)) {
                hint[0] = (short)(last.m_num == 74 ? 22 : 14);
            }
            return f;
        } catch (FP.Err e) {
            // e.pos is relative to the parsed rest, so adding it puts the position on the error in
            // the full text.
            text.m_nNext += e.pos;
            // With flag 0x10 the caller gets the parser's own exception; otherwise it gets a BA
            // with eBadFormula.
            if ((flags & 0x10) != 0) {
                throw e;
            }
            throw new BA(BA.eBadFormula);
        }
    }

    public PZ parse(String text, RI book, YH sheet, int row, int col, int flags, short[] hint, BI.E_2 locale)
        throws BA
    {
        // The parser comes from the group and goes back in finally, also when parsing throws.
        XJ parser = book.getGroup().getStringParser(text);
        try {
            return parse(parser, book, sheet, row, col, flags, hint, locale);
        } finally {
            book.getGroup().release(parser);
        }
    }

    /** Parses a formula of the book (a calculated pivot item); the holder is not consulted. */
    public PZ parse(BI.T_2 text, RI book, Object holder, YH sheet, BI.E_2 locale) throws BA
    {
        return parse(text.toString(), book, sheet, 0, 0, 0, null, locale);
    }

    public BI.T_2 unparse(PZ f, RI book, YH sheet, int row, int col, BI.E_2 locale)
    {
        // every cell of an array formula shows the formula of its top-left cell
        if (f.isArrayFormula()) {
            row = f.getArrayRow1();
            col = f.getArrayCol1();
        }
        return new BI.T_2(FP.unparse(((Z.EI)f).m_firstToken, book, sheet, row, col, decimal(locale)));
    }

    public BI.T_2 unparse(PZ f, RI book, YH sheet, int row, int col, BI.E_2 locale, int flags)
    {
        return unparse(f, book, sheet, row, col, locale);
    }

    private static char decimal(BI.E_2 locale)
    {
        return locale == null ? '.' : locale.m_ctDecimalSeparator;
    }

    /** A formula of one absolute area, on the sheet of the formula. */
    public PZ areaToFormula(HK range)
    {
        return areaToFormula(null, null, range);
    }

    /** A formula of one absolute area of the sheet. */
    public PZ areaToFormula(YH sheet, RI book, HK range)
    {
        // With a sheet the token is a sheet-qualified reference (0x3B); without one it refers to
        // the formula's own sheet (0x25).
        VC v = new VC(sheet == null ? 0x25 : 0x3B);
        v.m_sheet = sheet;
        v.m_row1 = range.getRow1();
        v.m_col1 = range.getCol1();
        v.m_row2 = range.getRow2();
        v.m_col2 = range.getCol2();
        return new Z.EI(v);
    }

    /** A formula of the first area and sheet of the range. */
    public PZ rangeToFormula(RI book, XE range)
    {
        // Further areas and sheets of the range are dropped.
        return areaToFormula(range.getSheet(0), book, new HK(range.getAreaConst(0)));
    }

    /** A formula that gives the value. */
    public PZ valueToFormula(AS value)
    {
        TC t;
        if (value.isText() || value.isEmpty()) {
            // An empty value becomes an empty text, not a number or blank.
            t = new VI(value.isText() ? value.m_text.toString() : "");
        } else {
            // A value that is neither text, empty, number nor logical gets kind 28. Every non-text
            // token carries m_nNumber.
            t = new TC(value.isNumber() ? 31 : value.isLogical() ? 29 : 28);
            t.m_num = value.m_nNumber;
        }
        return new Z.EI(t);
    }

    // ---- evaluation

    /** A new result object, for evaluate results to be copied into. */
    public WZ getValue()
    {
        return new WZ();
    }

    public WZ evaluate(PZ f, YH sheet, int row, int col, boolean array)
    {
        return evaluate(f, sheet, row, col, array, false);
    }

    /**
     * Evaluates the formula for the cell row, col of the sheet. With link set, a HYPERLINK call
     * gives its link location rather than its friendly name.
     */
    public WZ evaluate(PZ f, YH sheet, int row, int col, boolean array, boolean link)
    {
        RI book = sheet.getBook();
        int[] at = new int[2];
        Object o = m_rc.evaluate(f, book, sheet, row, col, array, link, at);
        WZ w = new WZ(book.getGroup());
        w.copy(m_rc.value(o, book, sheet, row, col, at, array));
        // A reference result also records its sheet and area beside the value. A multi-area result
        // records each area, with the sheet of the first.
        if (o instanceof EV.Ref) {
            EV.Ref r = (EV.Ref)o;
            w.m_sheet = r.sh;
            w.m_area = new HK(r.r1, r.c1, r.r2, r.c2);
        } else if (o instanceof EV.Ref[]) {
            EV.Ref[] u = (EV.Ref[])o;
            w.m_sheet = u[0].sh;
            w.m_areas = new HK[u.length];
            for (int i = 0; i < u.length; i++) {
                w.m_areas[i] = new HK(u[i].r1, u[i].c1, u[i].r2, u[i].c2);
            }
        }
        return w;
    }

    public WZ evaluate(String text, YH sheet, int row, int col, boolean array, BI.E_2 locale) throws BA
    {
        // This parses with flags 0 and no hint, so a syntax error is always a BA; link is off.
        return evaluate(parse(text, sheet.getBook(), sheet, row, col, 0, null, locale), sheet, row, col, array, false);
    }

    /**
     * Recalculates the book with its related books when they wait for it (the rows given do not
     * narrow it); a recalculation that ran already is not repeated.
     */
    public void recalc(YH sheet, int row1, int row2)
    {
        if (sheet.getBook().m_relatedBooks.m_bNeedsRecalc) {
            recalc(sheet.getBook());
        }
    }

    /** Recalculates the formula cells of the book and its related books. */
    public void recalc(RI book)
    {
        m_rc.recalc(book);
    }

    /** Brings the values of all books that wait for a recalculation up to date. */
    public void checkEverything()
    {
        // It iterates a snapshot of the weak set, so books registered or collected during a
        // recalculation do not disturb the loop.
        for (RI b : new ArrayList<>(m_books)) {
            // Books marked never to recalc, and books without a recalculation group yet, are
            // skipped.
            if (!b.m_bNeverRecalc && b.m_relatedBooks != null && b.m_relatedBooks.m_bNeedsRecalc) {
                recalc(b);
            }
        }
    }

    // ---- cells and books

    public CC.Factory getCellFactory()
    {
        return m_cellFactory;
    }

    public CC getFormulaCell(YH sheet, KS fmt, int row, int col, PZ formula)
    {
        FC cell = new FC(sheet, fmt, row, col);
        cell.setFormula(formula);
        return cell;
    }

    /** Registers the book with the engine and gives it its own recalculation group. */
    public SG getRelatedBooks(RI book)
    {
        // The set holds books weakly: a book nothing else keeps drops out without being removed.
        // Each call makes a new SG.
        m_books.add(book);
        return new SG(book);
    }

    /**
     * Puts every book that formulas of a book refer to into that book's recalculation group.
     */
    public void checkSupBooks()
    {
        for (RI b : new ArrayList<>(m_books)) {
            formulas(b, (f, sh, r, c) -> {
                for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                    // Only sheet-qualified references can name another book; unqualified ones stay
                    // in the formula's own book.
                    RI other = t instanceof VC && ((VC)t).m_sheet != null ? ((VC)t).m_sheet.m_book : null;
                    // contains keeps each book once. The array grows by one entry per new book,
                    // e.g. from 2 to 3.
                    if (other != null && !b.m_relatedBooks.contains(other)) {
                        RI[] books = java.util.Arrays.copyOf(b.m_relatedBooks.m_books, b.m_relatedBooks.m_books.length + 1);
                        books[books.length - 1] = other;
                        b.m_relatedBooks.m_books = books;
                    }
                }
            });
        }
    }

    public Tables getReader(RI book, short type, boolean flag)
    {
        // type and flag do not change the tables; readers and writers are the same class.
        return new Tables(book);
    }

    public Tables getWriter(RI book, short type, boolean flag)
    {
        return new Tables(book);
    }

    /**
     * The source range of a pivot cache or list given by the formula, for the sheet.
     */
    public NZ getConsolidationRange(YH sheet, PZ formula, boolean flag1, boolean flag2)
    {
        return new NZ(sheet, formula);
    }

    /**
     * An undo record of the book's formulas: undo puts back their tokens as they were when it was
     * made (references that fixups changed since), redo as they were before the undo.
     */
    public UndoableEdit getUndoableBookEdit(RI book)
    {
        return new AbstractUndoableEdit()
        {
            // This is taken when the edit is made, so later fixups of the references are what undo
            // takes back.
            private final HashMap<Z.EI, TC> m_before = snapshot(book);
            private HashMap<Z.EI, TC> m_after;

            public void undo()
            {
                super.undo();
                // The current lists are saved before restoring, so redo can put them back.
                // Formulas made after the edit are not in m_before and stay as they are.
                m_after = snapshot(book);
                m_before.forEach((f, t) -> f.m_firstToken = t);
                // Restored tokens change values, so the book is recalculated.
                book.invalidateRecalc();
            }

            public void redo()
            {
                super.redo();
                m_after.forEach((f, t) -> f.m_firstToken = t);
                book.invalidateRecalc();
            }
        };
    }

    private static HashMap<Z.EI, TC> snapshot(RI book)
    {
        HashMap<Z.EI, TC> m = new HashMap<>();
        formulas(book, (f, sh, r, c) -> {
            Z.EI copy = new Z.EI();
            copy.copy(f, null);
            // The map is keyed by the live formula object; undo and redo swap its first token
            // back.
            m.put(f, copy.m_firstToken);
        });
        return m;
    }

    /** True while the engine rewrites references of copied or moved data. */
    public boolean isResolvingDataExtensions()
    {
        return m_resolving;
    }

    // ---- fixing up references

    /** Calls v for each formula of the book: formula cells, shapes, defined names, validation rules. */
    private static void formulas(RI book, Visit v)
    {
        for (int s = 0; s < book.getSheetCount(); s++) {
            YH sh = book.getSheet(s);
            if (sh == null) {
                continue; // a slot of insertSheetsEx is still empty while its sheets are made
            }
            // A row slot may be null; such a row has no cells.
            for (int r = 0; r < sh.m_rows.getSize(); r++) {
                GG g = sh.m_rows.get(r);
                for (int c = 0; g != null && c < g.getSize(); c++) {
                    // Only FC cells that hold a formula are visited; value cells and cells of
                    // other classes are passed over.
                    if (g.m_cells[c] instanceof FC && g.m_cells[c].getFormula() != null) {
                        v.formula((Z.EI)g.m_cells[c].getFormula(), sh, r, c);
                    }
                }
            }
            // formulas of the shapes (chart series, control links)
            for (int j = sh.hasDrawing() ? sh.getDrawingImpl().getShapeCount() : 0; j-- > 0; ) {
                UC cd = sh.getDrawingImpl().getShapeImpl(j).m_cd;
                for (int k = cd != null ? cd.getFormulaCount() : 0; k-- > 0; ) {
                    if (cd.getFormula(k) != null) {
                        v.formula((Z.EI)cd.getFormula(k), sh, 0, 0);
                    }
                }
            }
        }
        for (int i = 0; i < book.getDefinedNameCount(); i++) {
            TD td = book.getDefinedName(i);
            if (td.m_formula != null) {
                // Names are visited with their own m_sheet and home 0, 0. Validation rules are
                // visited with no sheet.
                v.formula((Z.EI)td.m_formula, td.m_sheet, 0, 0);
            }
        }
        for (int i = 0; i < book.getValidationRuleCount(); i++) {
            if (book.getValidationRule(i).m_formula != null) {
                v.formula((Z.EI)book.getValidationRule(i).m_formula, null, 0, 0);
            }
        }
    }

    /** Makes a reference one to deleted cells (#REF!). */
    private static void delete(VC v)
    {
        int k = v.kind();
        // 0x3C and 0x3D map to themselves, so calling again on such a token leaves its kind as it
        // is.
        v.m_eToken = k == 0x3A || k == 0x3C ? 0x3C : k == 0x3B || k == 0x3D ? 0x3D : v.isCell() ? 0x2A : 0x2B;
    }

    /**
     * Notice of a move of cells (YH's _Move): sheet s1 rows r1..r2, columns c1..c2 of wbSrc now
     * stand at rows dr1..dr2, columns dc1..dc2 of sheet ds1 of wbDst; action has 128 for an
     * insert and 1 for a delete. The references followed the cells in fixupMove, before they
     * moved; what is left is to calculate the books again.
     */
    public void fixup(RI wbSrc, int s1, int r1, int c1, int s2, int r2, int c2, RI wbDst, int ds1,
        int dr1, int dc1, int ds2, int dr2, int dc2, int action)
    {
        // Both books are invalidated, since references across books may point into either.
        wbSrc.invalidateRecalc();
        wbDst.invalidateRecalc();
    }

    /**
     * Cells r1..r2, c1..c2 of the sheet are about to move by dr rows or dc columns (inserting
     * and deleting cells move the cells after them; a block that reaches the last used row or
     * column takes everything after it along). References to moved cells follow them, references
     * to cells that the move overwrites become #REF! (an area loses only its overwritten rows or
     * columns at its edge), and moving formula cells keep pointing at the same cells. Without
     * shift (cut and paste, drag-move) only the block itself moves.
     */
    public void fixupMove(YH sheet, int r1, int c1, int r2, int c2, int dr, int dc, boolean shift)
    {
        if (!shift) {
            fixupBlockMove(sheet, r1, c1, r2, c2, dr, dc);
            return;
        }
        // dc == 0 is read as a row move. A call with dr and dc both 0 changes nothing, because d
        // is then 0.
        boolean rows = dc == 0;
        // lo..hi is the moved band along the move. spanLo..spanHi are the rows or columns across
        // the move that take part.
        int lo = rows ? r1 : c1, hi = rows ? r2 : c2, d = rows ? dr : dc;
        int spanLo = rows ? c1 : r1, spanHi = rows ? c2 : r2;
        // A band that reaches the last used row or column is open: everything from lo on moves,
        // not only up to hi.
        boolean open = hi >= (rows ? sheet.getLastRow() : sheet.getLastCol());
        // Each formula object is adjusted once, even when several cells or several related books
        // reach it.
        HashSet<Z.EI> done = new HashSet<>();
        for (RI b : sheet.m_book.m_relatedBooks.m_books) {
            formulas(b, (f, sh, row, col) -> {
                if (d == 0 || !done.add(f)) {
                    return;
                }
                // Only a formula that is its cell's own formula has that cell as home; an array
                // formula uses its top left cell. Shapes, names and rules use home 0, 0.
                boolean cell = sh != null && sh.getCell(row, col) instanceof FC && sh.getCell(row, col).getFormula() == f;
                int hr = f.isArrayFormula() ? f.getArrayRow1() : cell ? row : 0;
                int hc = f.isArrayFormula() ? f.getArrayCol1() : cell ? col : 0;
                // The formula cell itself moves when its home lies in the band and inside the span
                // across it.
                boolean moves = cell && sh == sheet && moved(rows ? hr : hc, lo, hi, open)
                    && (rows ? hc : hr) >= spanLo && (rows ? hc : hr) <= spanHi;
                // nr, nc are the home after the move; relative parts are stored against it below.
                int nr = hr + (moves && rows ? d : 0), nc = hc + (moves && !rows ? d : 0);
                for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                    if (!(t instanceof VC) || ((VC)t).isDeleted()) {
                        continue;
                    }
                    VC v = (VC)t;
                    // Bits 1, 2, 4 and 8 of m_flags mark row1, col1, row2 and col2 as relative to
                    // the home, so p holds absolute positions. E.g. relative row -2 in a formula
                    // at row 5 is row 3.
                    int[] p = { v.m_row1 + ((v.m_flags & 1) != 0 ? hr : 0), v.m_col1 + ((v.m_flags & 2) != 0 ? hc : 0),
                        v.m_row2 + ((v.m_flags & 4) != 0 ? hr : 0), v.m_col2 + ((v.m_flags & 8) != 0 ? hc : 0) };
                    // a indexes p along the move, o across it.
                    int a = rows ? 0 : 1, o = rows ? 1 : 0;
                    // Only references on the moved sheet that lie wholly inside the span across
                    // the move are adjusted. A reference that sticks out of the span keeps its
                    // cells.
                    if ((v.m_sheet != null ? v.m_sheet : sh) == sheet && Math.min(p[o], p[o + 2]) >= spanLo
                        && Math.max(p[o], p[o + 2]) <= spanHi) {
                        int e1 = Math.min(p[a], p[a + 2]), e2 = Math.max(p[a], p[a + 2]);
                        // overwritten: deleted cells before the block, or cells after it that a
                        // bounded block lands on
                        boolean x1 = d < 0 ? e1 >= lo + d && e1 < lo : !open && e1 > hi && e1 <= hi + d;
                        boolean x2 = d < 0 ? e2 >= lo + d && e2 < lo : !open && e2 > hi && e2 <= hi + d;
                        // A deletion removes a reference only when both ends fall in the deleted
                        // cells, but landing on either end removes it.
                        if (x1 && x2 || d > 0 && (x1 || x2)) {
                            delete(v);
                            continue;
                        }
                        // A deleted edge is clipped to the cells that remain: a start becomes
                        // lo+d, an end lo+d-1. E.g. deleting rows 3..4 (lo 5, d -2, open) turns
                        // rows 4..8 into 3..6 and rows 2..4 into 2..2.
                        e1 = x1 ? lo + d : moved(e1, lo, hi, open) ? e1 + d : e1;
                        e2 = x2 ? lo + d - 1 : moved(e2, lo, hi, open) ? e2 + d : e2;
                        // Moving past the last row index 1048575 or column index 16383 makes the
                        // reference #REF!.
                        if (Math.max(e1, e2) > (rows ? 1048575 : 16383)) {
                            delete(v);
                            continue;
                        }
                        p[a] = e1;
                        p[a + 2] = e2;
                    }
                    // Relative parts are stored against the new home, so a moved formula still
                    // points at the same cells. E.g. a formula moving from row 5 to 7 that refers
                    // to unmoved row 3 stores -4 instead of -2.
                    v.m_row1 = p[0] - ((v.m_flags & 1) != 0 ? nr : 0);
                    v.m_col1 = p[1] - ((v.m_flags & 2) != 0 ? nc : 0);
                    v.m_row2 = p[2] - ((v.m_flags & 4) != 0 ? nr : 0);
                    v.m_col2 = p[3] - ((v.m_flags & 8) != 0 ? nc : 0);
                }
                // Only a formula cell that moves shifts its array range, by the same d.
                if (moves && f.isArrayFormula()) {
                    f.setArrayRange(this, f.getArrayRow1() + (rows ? d : 0), f.getArrayCol1() + (rows ? 0 : d),
                        f.getArrayRow2() + (rows ? d : 0), f.getArrayCol2() + (rows ? 0 : d));
                }
            });
        }
        sheet.m_book.invalidateRecalc();
    }

    /**
     * A block moved by cut and paste or drag-move: references that lie inside it follow
     * it, references that lie inside the cells it lands on become #REF!.
     */
    private void fixupBlockMove(YH sheet, int r1, int c1, int r2, int c2, int dr, int dc)
    {
        HashSet<Z.EI> done = new HashSet<>();
        for (RI b : sheet.m_book.m_relatedBooks.m_books) {
            formulas(b, (f, sh, row, col) -> {
                if (!done.add(f)) {
                    return;
                }
                boolean cell = sh != null && sh.getCell(row, col) instanceof FC && sh.getCell(row, col).getFormula() == f;
                int hr = f.isArrayFormula() ? f.getArrayRow1() : cell ? row : 0;
                int hc = f.isArrayFormula() ? f.getArrayCol1() : cell ? col : 0;
                // The formula cell moves only when its home lies inside the block.
                boolean moves = cell && sh == sheet && hr >= r1 && hr <= r2 && hc >= c1 && hc <= c2;
                int nr = hr + (moves ? dr : 0), nc = hc + (moves ? dc : 0);
                for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                    if (!(t instanceof VC) || ((VC)t).isDeleted()) {
                        continue;
                    }
                    VC v = (VC)t;
                    int[] p = { v.m_row1 + ((v.m_flags & 1) != 0 ? hr : 0), v.m_col1 + ((v.m_flags & 2) != 0 ? hc : 0),
                        v.m_row2 + ((v.m_flags & 4) != 0 ? hr : 0), v.m_col2 + ((v.m_flags & 8) != 0 ? hc : 0) };
                    int top = Math.min(p[0], p[2]), bottom = Math.max(p[0], p[2]);
                    int left = Math.min(p[1], p[3]), right = Math.max(p[1], p[3]);
                    // Only references on this sheet are adjusted. References that only partly
                    // overlap the block or its target are left as they are.
                    if ((v.m_sheet != null ? v.m_sheet : sh) == sheet) {
                        // This test comes first, so when source and target overlap, a reference
                        // inside both follows the block rather than becoming #REF!.
                        if (top >= r1 && bottom <= r2 && left >= c1 && right <= c2) {
                            p[0] += dr;
                            p[2] += dr;
                            p[1] += dc;
                            p[3] += dc;
                        } else if (top >= r1 + dr && bottom <= r2 + dr && left >= c1 + dc && right <= c2 + dc) {
                            delete(v);
                            continue;
                        }
                    }
                    v.m_row1 = p[0] - ((v.m_flags & 1) != 0 ? nr : 0);
                    v.m_col1 = p[1] - ((v.m_flags & 2) != 0 ? nc : 0);
                    v.m_row2 = p[2] - ((v.m_flags & 4) != 0 ? nr : 0);
                    v.m_col2 = p[3] - ((v.m_flags & 8) != 0 ? nc : 0);
                }
                if (moves && f.isArrayFormula()) {
                    f.setArrayRange(this, f.getArrayRow1() + dr, f.getArrayCol1() + dc, f.getArrayRow2() + dr, f.getArrayCol2() + dc);
                }
            });
        }
        sheet.m_book.invalidateRecalc();
    }

    private static boolean moved(int e, int lo, int hi, boolean open)
    {
        // When open, everything from lo on counts as moved; otherwise only lo..hi.
        return e >= lo && (open || e <= hi);
    }

    /**
     * Sheets iStart..iEnd were inserted (count above 0) or deleted (count below 0). References
     * to deleted sheets become #REF!; others keep their sheet object.
     */
    public void fixupSheets(RI book, int iStart, int iEnd, int count)
    {
        for (RI b : book.m_relatedBooks.m_books) {
            formulas(b, (f, sh, r, c) -> {
                for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                    // A sheet that its own book no longer finds was deleted. Positions are not
                    // used, so shifted neighbours need no change.
                    if (t instanceof VC && ((VC)t).m_sheet != null && ((VC)t).m_sheet.m_book.find(((VC)t).m_sheet) < 0) {
                        delete((VC)t);
                    }
                }
            });
        }
        book.invalidateRecalc();
    }

    /**
     * The sheets were put in a new order. References name sheet objects, not positions, so they
     * stay valid; the values are recalculated.
     */
    public void fixupSheets(RI book, int[] mapping)
    {
        book.invalidateRecalc();
    }

    /**
     * Sheets were copied; copies[n] is the copy of the source sheet number n. References of the
     * copies to copied sheets are pointed at the copies, and names at the copies' own names.
     */
    public void fixupCopySheets(RI srcBook, RI dstBook, YH[] copies)
    {
        HashSet<YH> isCopy = new HashSet<>(java.util.Arrays.asList(copies));
        // isResolvingDataExtensions reports true only from here until the walk ends.
        m_resolving = true;
        formulas(dstBook, (f, sh, r, c) -> {
            // Only formulas on the copies are changed. Formulas of other sheets, and rules (which
            // have no sheet), keep their references.
            if (!isCopy.contains(sh)) {
                return;
            }
            for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                if (t instanceof VC && ((VC)t).m_sheet != null && ((VC)t).m_sheet.m_book == srcBook) {
                    // The source sheet's number indexes copies. A sheet that was not copied keeps
                    // the reference to the source.
                    int n = ((VC)t).m_sheet.getSheetNumber();
                    if (n >= 0 && n < copies.length && copies[n] != null) {
                        ((VC)t).m_sheet = copies[n];
                    }
                } else if (t.kind() == 0x23) {
                    // Name tokens are bound again by their text, as seen from the copy.
                    t.m_data = dstBook.findBestDefinedName(t.m_name, sh);
                }
            }
        });
        m_resolving = false;
        dstBook.invalidateRecalc();
    }

    /**
     * The defined name was removed or hidden by another: formulas that used it refer again to the
     * name that their text now finds (or to none, giving #NAME?).
     */
    public void fixupRefsTo(TD name)
    {
        RI book = name.getBook();
        formulas(book, (f, sh, r, c) -> {
            for (TC t = f.m_firstToken; t != null; t = t.m_next) {
                // Tokens are compared by identity, so only those bound to this very name are
                // rebound.
                if (t.m_data == name) {
                    t.m_data = book.findBestDefinedName(t.m_name, sh);
                }
            }
        });
        book.invalidateRecalc();
    }
}
