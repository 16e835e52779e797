package R;
import BI.D_2;
import BI.IZ;
import BI.JJ;
import BI.MB;
import BI.RD;

import com.mirafen.CellException;

public class YH extends JJ implements XB {
    private _Clear COPY_SUBSET;
    private _CopyRange D;
    KS[] I;
    KS[] EYFN;
    KS[] ROWS;
    HK abs;
    boolean access$1100;
    int[] add;
    int addFormControl;
    private HK addOldPicture = new HK();
    private int arraycopy;
    int Z;
    public final RI m_book;
    int B;
    int F;
    VF assign;
    private final DrawingClientImpl beginIteration = new DrawingClientImpl();
    int E;
    public boolean m_bLotusEvaluation;
    boolean G;
    int H_3;
    boolean K;
    short L;
    private int borrowed = 255;
    short M;
    public short m_eSheetType;
    String borrowedFinal;
    US N = new US();
    US O_3 = new US();
    String P;
    String Q;
    public JE m_rowInfo;
    public JE m_colInfo;
    public GG.Array m_rows = new GG.Array();
    int R_3;
    public final VB.Array m_conditionalFormatInfos = new VB.Array();
    private RD calcRCFromLPosTwips;
    private BI.S_2 cancel;
    private BI.S_2 charAt;
    private BI.S_2 checkAnchors;
    IE T;
    private RD checkEditCopy;
    private boolean checkEditCut;
    private final SheetViewInfoCollection checkForInterrupt;
    KS U_3;
    KS V_3;
    KS W;
    EC checkInvalidSheetName;
    public final BI.S_2 m_shapes;
    public final Q_2 m_anchors;
    public final Q_2 m_anchorsEx;
    boolean checkLocked;
    public final LD.Array m_datavValidations = new LD.Array();

    private void COPY_SUBSET(final String name) throws NF {
        final int count = m_book.getSheetCount();
        // Sheets without a name yet, and this sheet itself, are excluded from the uniqueness test.
        for (int i = count; --i >= 0;) {
            final YH sh = m_book.getSheetImpl(i);
            if (sh != this && sh.getName() != null) {
                if (sh.I(name)) {
                    throw new NF(NF.eDuplicateSheetName);
                }
            }
        }
    }

    private void D(final String name) throws JA, NF {
        // The syntax check runs before the duplicate check; both run before I(name, true, true),
        // so a rejected name leaves the sheet unchanged.
        YH.checkInvalidSheetName(name);
        COPY_SUBSET(name);
    }

    /**
     * Sets the Sheet name
     * @param name of the Sheet
     */
    public void setName(final String name) throws CellException {
        D(name);
        I(name, true, true);
    }

    /**
     * Sets the Sheet code name directly
     * @param name code name of the Sheet
     */
    public void setCodeNameDirect(final String name) throws CellException {
        Q = name;
    }


    /**
     * Set the type of sheet.
     */
    public void setSheetType(final short value) {
        m_eSheetType = value;
    }

    /**
     * Set the text value of the specified cell.
     * @param row
     * @param col
     * @param text
     */
    public void setText(final int row, final int col, final String text) throws D_2, OD, CellException {
        // Flag 8 requests only the extended-anchor lock check, not the cell lock check.
        checkLocked(row, col, row, col, (short) 8);
        // 32767 characters is the longest text accepted; a longer text fails with code 25.
        if (text != null && text.length() > 32767)
            throw new CellException((short) 25);
        if (abs()) {
            final VF value = arraycopy();
            value.m_value.setText(text);
            // When _access$1100 reports the value as handled, no cell is created.
            if (_access$1100(row, col, value, true))
                return;
        }

        // Reached when abs() is false or the value was not handled above.
        newCell(row, col, false, true, true).setText(text);
    }


    /**
     * Sets the text shown on the top left of the spreadsheet
     * @param value
     */
    public void setTopLeftText(final String value) {
        borrowedFinal = value;
        // The top-left text affects what is drawn, so the sheet is invalidated.
        invalidateAll(false, false);
    }

    /**
     * Sets the headless sheet view info
     * @param value
     */
    public void setHeadlessSheetViewInfo(final JK value) {
        // The values are copied into the existing headless view info rather than replacing the
        // object.
        getHeadlessSheetViewInfo().copy(value);
        m_book.modified(false);
    }

    /**
     * returns true if the cell is locked
     * @param row
     * @param col
     * @return
     */
    public boolean isCellLocked(final int row, final int col) {
        KS format = null;
        final CC cc = getCell(row, col);
        if (cc == null) {
            final FE rr = getRowInfo(row);
            format = rr.getFormat();
            if (!format.isUseLockedAndHidden()) {
                final FE cr = getColInfo(col);
                format = cr.getFormat();
            }
        } else {
            format = cc.getFormat();
        }
        return format.isLocked();
    }

    /**
     * Check to see if any cell in the range is locked
     * @param row1
     * @param col1
     * @param row2
     * @param col2
     * @param flags
     */
    public void checkLocked(final int row1, final int col1, final int row2, final int col2, final short flags) throws J_2, OD {
        // Bit 1 asks for the locked-cell check, which is skipped when permission 268435456 is
        // granted. Bit 2 asks for the partial-array check, which applies only when m_book.E()
        // holds. Bit 0x4000 is passed on to the extended-anchor checks as the overlap switch.
        final boolean checkLocked_ = ((flags & 1) != 0) && !isAllowed(268435456);
        final boolean checkArray = ((flags & 2) != 0) && m_book.E();
        final boolean checkOverlap = ((flags & 0x4000) != 0);
        if (checkLocked_ | checkArray) {
            if (checkLocked_) {
                // With locked checking active, the range is scanned only if permission 536870912
                // is granted; otherwise any range is refused at once, before a cell is looked at.
                if (!isAllowed(536870912))
                    throw new J_2(J_2.eLockedCells);
            }

            // c_prev is the highest column whose column format still needs checking. Column
            // formats are the same on every row, so once columns c..c_prev have passed on one row
            // they are not checked again on later rows.
            int c_prev = col2;
            int r;
            // Rows past getRow2() hold no row objects; the loop after this one handles them using
            // row and column formats only.
            final int rowLast = row2 > getRow2() ? getRow2() : row2;
            for (r = row1; r <= rowLast; ++r) {
                int c = col1;

                int c_max = col2;
                final GG row = m_rows.get(r);
                if (row != null) {
                    // Clamp to the row's last cell so m_cells is never indexed past the row's own
                    // cells.
                    c_max = c_max > row.getCell2() ? row.getCell2() : c_max;
                    for (; c <= c_max; ++c) {
                        final CC cc = row.m_cells[c];
                        KS format = null;
                        if (checkLocked_) {
                            // A missing cell takes the row format when that format carries its own
                            // locked and hidden flags, otherwise the column format; isCellLocked
                            // applies the same rule.
                            if (cc == null) {
                                final FE rr = getRowInfo(r);
                                format = rr.getFormat();
                                if (!format.isUseLockedAndHidden()) {
                                    final FE cr = getColInfo(c);
                                    format = cr.getFormat();
                                }
                            } else {
                                format = cc.getFormat();
                            }
                            if (format.isLocked()) {
                                throw new J_2(J_2.eLockedCells);
                            }

                        }
                        if ((cc != null) && checkArray && cc.isArrayFormula()) {
                            final PZ formula = cc.getFormula();
                            // An array formula must lie wholly inside row1..row2, col1..col2.
                            // Editing only part of one is refused.
                            if (formula.getArrayRow1() < row1 || formula.getArrayRow2() > row2 || formula.getArrayCol1() < col1 || formula.getArrayCol2() > col2)
                                throw new OD(OD.ePartialArrayFormula);
                        }
                    }
                }
                if (checkLocked_) {
                    // Columns after the row's last cell, or every column when the row is null,
                    // have no cell, so their lock state comes from the row or column format.
                    if (c <= col2) {
                        final FE rr = getRowInfo(r);
                        if (rr.getFormat().isUseLockedAndHidden()) {
                            if (rr.getFormat().isLocked())
                                throw new J_2(J_2.eLockedCells);
                        } else if (c <= c_prev) {
                            final int c_last = c_prev;
                            c_prev = c - 1;
                            do {
                                final FE cr = getColInfo(c);
                                if (cr.getFormat().isLocked())
                                    throw new J_2(J_2.eLockedCells);
                                // A column info spans a run of columns with one format, so the
                                // loop jumps to the end of the run. For example, if the run covers
                                // columns 3..9, the next column tested is 10.
                                c = cr.getLastRC() + 1;
                            } while (c <= c_last);
                        }
                    }
                }
            }

            if (checkLocked_) {
                // Trailing rows are walked one row-info run at a time, because getLastRC() ends a
                // run of rows that share one format.
                while (r <= row2) {
                    final FE rr = getRowInfo(r);
                    if (rr.getFormat().isUseLockedAndHidden()) {
                        if (rr.getFormat().isLocked())
                            throw new J_2(J_2.eLockedCells);
                    } else if (col1 <= c_prev) {
                        for (int c = col1; c <= c_prev;) {
                            final FE cr = getColInfo(c);
                            if (cr.getFormat().isLocked())
                                throw new J_2(J_2.eLockedCells);
                            c = cr.getLastRC() + 1;
                        }
                        c_prev = col1;
                    }
                    r = rr.getLastRC() + 1;
                }
            }
        }

        if ((flags & 4) != 0) {

            final N_2.Params params = N_2.Params.getCheckLockedParams(this, row1, col1, row2, col2);

            final O.MZ.Iterator it = m_anchors.getIterator(null, row1, col1, row2, col2);
            while (it.next()) {
                final N_2 anchor = (N_2) it.get();
                // Anchors that lie wholly inside the range are skipped; only those that straddle
                // its border are asked to check a partial change.
                if (!anchor.isContainedBy(row1, col1, row2, col2)) {
                    anchor.checkPartialChange(params);
                }
            }
            it.release();
        }

        // 0x38 combines bits 8, 0x10 and 0x20, so the extended anchors are iterated only when at
        // least one of their three checks is requested.
        if ((flags & 0x38) != 0) {
            final boolean checkAnchorLocked = ((flags & 8) != 0);
            final boolean checkNewArray = ((flags & 0x10) != 0);
            final boolean checkMultiSheetCellEdit = ((flags & 0x20) != 0);
            final O.MZ.Iterator it = m_anchorsEx.getIterator(null, row1, col1, row2, col2);
            while (it.next()) {
                final O_2 anchor = (O_2) it.get();
                if (checkAnchorLocked) {
                    anchor.checkLocked(row1, col1, row2, col2, checkOverlap);
                }
                if (checkNewArray) {
                    anchor.checkNewArrayFormula(row1, col1, row2, col2);
                }
                if (checkMultiSheetCellEdit) {
                    anchor.checkMultiSheetCellEdit(row1, col1, row2, col2);
                }
            }
            it.release();
        }
    }

    /**
     * Checks Allowed Editing state
     * @param what
     * @throws J_2
     */
    public void checkAllowed(final int what) throws J_2 {
        if (!isAllowed(what))
            throw new J_2(J_2.eSheetIsProtected);
    }

    /**
     * Clear the cells in the range
     * @param row1
     * @param col1
     * @param row2
     * @param col2
     * @param area
     * @param what
     * @param extra
     * @param bArrayFormula
     */
    public void clear(final int row1, final int col1, final int row2, final int col2, final boolean area, final short what, final short extra, final boolean bArrayFormula) throws J_2, OD, CellException {
        I(row1, col1, row2, col2, area, what, extra, bArrayFormula, true,
            false, false);
    }

    /**
     * First half of a two-step clear. The pending _Clear is held in COPY_SUBSET until finishClear
     * or cleanupClear is called.
     */
    public void prepareForClear(
            final int row1, final int col1, final int row2, final int col2,
            final boolean area, final short what, final short extra, final boolean bArrayFormula)
            throws J_2, OD {
        EYFN(row1, col1, row2, col2, area, what, extra, bArrayFormula, true,
            false, false);
    }

    private void EYFN(final int row1, final int col1, final int row2, final int col2,
            final boolean area, final short what, final short extra, final boolean bArrayFormula, final boolean bFirePropagate, final boolean bFireDraw, final boolean bDest) throws J_2, OD {
        COPY_SUBSET = new _Clear(row1, col1, row2, col2, area, what, extra, bArrayFormula, bFirePropagate, bFireDraw, bDest);
    }

    /**
     * Calling this with no clear pending does nothing.
     */
    public void cleanupClear() {
        if (COPY_SUBSET != null) {
            COPY_SUBSET.Z();
            COPY_SUBSET = null;
        }
    }

    /**
     * Clear the cells in the range
     * @param row1
     * @param col1
     * @param row2
     * @param col2
     * @param area
     * @param what
     * @param extra
     * @param bArrayFormula
     * @param bFirePropagate
     * @param bFireDraw
     * @param bDest
     */
    private void I(final int row1, final int col1, final int row2, final int col2,
        final boolean area, final short what, final short extra, final boolean bArrayFormula, final boolean bFirePropagate,
        final boolean bFireDraw, final boolean bDest)
        throws J_2, OD {

        EYFN(row1, col1, row2, col2, area, what, extra, bArrayFormula,
            bFirePropagate, bFireDraw, bDest);
        finishClear();
    }

    /**
     * Must follow prepareForClear. With no clear pending, COPY_SUBSET is null and this throws
     * NullPointerException.
     */
    public void finishClear() {
        COPY_SUBSET.I();
        cleanupClear();
    }

    private void ROWS(final RI wbSrc, final int r1_, final int c1_,
        final int r2_, final int c2_, final int r1Paste_, final int c1Paste_,
        final RI wbDst, final int offsR_, final int offsC_,
        final int rc_off1, final int cc_cff1,
        final int rc_off2, final int cc_cff2, final int action, final boolean bFireFixup) {

        // The fixup is sent only when a calculation engine exists and the caller asks for it.
        if (m_book.getCalcEngine() != null && bFireFixup) {
            m_book.getCalcEngine().fixup(wbSrc, r1_, c1_, r2_, c2_, r1Paste_, c1Paste_, wbDst, offsR_, offsC_, rc_off1, cc_cff1, rc_off2, cc_cff2, action);
        }

    }

    /**
     * First half of a two-step copy. The pending _CopyRange is held in D until finishCopyRange or
     * cleanupCopyRange is called.
     */
    public void prepareForCopyRange(
            final KK srcRange, final YH sheetSrc,
            final KK destRange, final YH sheetDest,
            final short what, final boolean transpose,
            final short behavior, final boolean checkPartialCopy2,
            final boolean checkDrawing, final boolean checkShape) throws J_2, OD, WG {
        D = new _CopyRange(srcRange, sheetSrc, destRange, sheetDest, what, transpose,
            behavior, checkPartialCopy2, checkDrawing, checkShape);

    }

    public void cleanupCopyRange() {
        if (D != null) {
            D.I();
            D = null;
        }
    }

    /**
     * Copy the range from source sheet to the dest sheet
     */
    public void copyRange(
            final KK srcRange, final YH sheetSrc,
            final KK destRange, final YH sheetDest,
            final short what, final boolean transpose,
            final short behavior, final boolean checkPartialCopy)
            throws CellException {
        // Defaults the last option to false.
        copyRange(srcRange, sheetSrc, destRange, sheetDest, what, transpose,
            behavior, checkPartialCopy, false);
    }

    /**
     * Copy the range from source sheet to the dest sheet
     */
    public void copyRange(
            final KK srcRange, final YH sheetSrc,
            final KK destRange, final YH sheetDest,
            final short what, final boolean transpose,
            final short behavior, final boolean checkPartialCopy2, final boolean ignorePartialArray)
            throws J_2, OD, BA, WG {

        prepareForCopyRange(srcRange, sheetSrc, destRange, sheetDest, what, transpose,
            behavior, checkPartialCopy2, ignorePartialArray, false);

        finishCopyRange();

    }

    public void copyRange(
            final KK srcRange, final YH sheetSrc,
            final KK destRange, final YH sheetDest,
            final short what, final boolean transpose,
            final short behavior, final boolean checkPartialCopy2,
            final boolean ignorePartialArray, final boolean checkShape) throws CellException {
        prepareForCopyRange(srcRange, sheetSrc, destRange, sheetDest, what, transpose,
            behavior, checkPartialCopy2, ignorePartialArray, checkShape);
        finishCopyRange();
    }

    /**
     * Must follow prepareForCopyRange, for the same reason as finishClear.
     */
    public void finishCopyRange() throws J_2, OD, BA, WG {
        D._access$800();
        cleanupCopyRange();
    }

    /**
     * Gets a Column Format information object for editing
     * @param col
     * @return
     */
    public FE getColInfo(final int col) {
        return m_colInfo.getInfo(col);
    }

    /**
     * Gets a Row Format information object for editing
     * @param row
     * @return
     */
    public FE getRowInfo(final int row) {
        return m_rowInfo.getInfo(row);
    }

    public KS getTmpFormat(
            final CC cell, final int row, final int col, final int type) {
        // A cell's own format is returned as it is; only missing cells get a temporary format
        // built from the position.
        return cell == null ? getTmpFormat(row, col, type) : cell
            .m_format;
    }

    @Override
    public void clear() {
        addOldPicture(false);

    }

    // Creates a copy of this sheet for the given holder
    @Override
    protected MB I(final BI.EI undoHolder) {
        // Creates a copy of this sheet tied to undoHolder.
        return new YH(this, undoHolder);
    }

    /**
     * Compare two rows or columns
     */
    public int compare(final int f1, final int f2) {
        int res = 0;
        final int f1_ = f1;
        final int f2_ = f2;
        // Each entry of add is a 1-based key offset within abs, and a negative entry means
        // descending order. Sorting by one key takes a single pass with compare. Sorting by more
        // keys takes three passes with multiPassCompare, and the first pass that finds a
        // difference decides the result.
        final int nPass = (byte) (addFormControl <= 1 ? 1 : 3);
        for (int iPass = 0; iPass < nPass; ++iPass) {
            for (int i = 0; i < addFormControl; ++i) {
                int c = add[i];
                // For example, with add = {2, -1}, sorting rows, and abs.getCol1() = 5, column 6
                // is compared ascending first and then column 5 descending.
                if (c < 0) {
                    c = -c;
                }
                CC cell1, cell2;
                if (access$1100) {
                    final int col = abs.getCol1() + c - 1;
                    cell1 = getCell(f1_, col);
                    cell2 = getCell(f2_, col);
                } else {
                    final int row = abs.getRow1() + c - 1;
                    cell1 = getCell(row, f1_);
                    cell2 = getCell(row, f2_);
                }
                // Empty or missing cells always sort after filled ones, and the sign of the key
                // does not reverse this, because the function returns before the sign flip.
                if (cell1 == null || cell1.isEmpty()) {
                    if (cell2 == null || cell2.isEmpty()) {
                        res = 0;
                    } else {
                        return 1;
                    }
                } else {
                    if (cell2 == null || cell2.isEmpty()) {
                        return -1;
                    } else {
                        res = nPass <= 1 ? cell1.compare(m_book
                            .getGroup(), cell2, true, true) : cell1
                            .multiPassCompare(iPass, m_book
                                .getGroup(), cell2, true, true);
                    }
                }
                if (res != 0) {
                    if (add[i] < 0) {
                        res = -res;
                    }
                    break;
                }
            }
            if (res != 0)
                break;
        }
        // When every key ties, the original order decides, which keeps the sort stable.
        return res != 0 ? res : f1_ - f2_;
    }

    /**
     * Copies the inserted SheetViewInfo into all other SheetViewInfo objects
     * @param sivInserted
     * @param fix
     */
    void I(final JK sivInserted, final JD fix) {
        final YH sh = sivInserted.I();
        // When the inserted view belongs to another sheet, fix is set up to map from that sheet to
        // this one.
        if (sh != this)
            fix.I(this, sh);

        // Every other view info in the collection is overwritten from sivInserted. Each copy is
        // bracketed by beginIteration and endIteration on the same fix.
        int i = checkForInterrupt.Z();
        while (--i >= 0) {
            final JK siv = checkForInterrupt.I(i);
            if (siv == sivInserted)
                continue;
            fix.beginIteration();
            siv.copy(sivInserted, fix);
            fix.endIteration();
        }
    }

    @Override
    protected void I(final BI.II_2 source, final BI.EI holder, final IZ map) {

        final YH sh = (YH) source;
        final JD fix;
        // A holder that is already a JD is reused; any other holder is wrapped in a new one.
        if (holder instanceof JD)
            fix = (JD) holder;
        else
            fix = new JD(holder);
        fix.I(this, sh);
        // all is false for non-cell undo; in that case row info, column info and rows are left
        // alone.
        final boolean all = !fix.isUndoNonCell();
        final boolean rgn = fix.isUndoRegion();
        // With no subset the whole sheet state is copied. The COPY_SUBSET subset copies only the
        // object collections, plus whatever the blocks below copy unconditionally.
        final boolean all_ = holder.getSubset() == null;
        final boolean obj = all_ || holder.getSubset() == S.X_2.COPY_SUBSET;

        // m_book
        {
            final IZ.CopyMethod m = map.borrowedFinal();
            if (all_) {
                m.copy(sh.m_book, m_book, holder);
            }
        }

        // Fields
        {
            final IZ.CopyMethod m = map.peculiar();
            if (all_) {
                B = m.assign(sh.B, B, holder);
                F = m.assign(sh.F, F, holder);
                assign = (VF) m.clone(sh.assign, assign, holder);
            }
        }
        // E is copied with the identity method whatever the subset.
        E = map.identity(holder).assign(sh.E, E, holder);

        {
            final IZ.CopyMethod m = map.full();
            if (all_) {
                m_bLotusEvaluation = m.assign(sh.m_bLotusEvaluation, m_bLotusEvaluation, holder);
                G = m.assign(sh.G, G, holder);
                H_3 = m.assign(sh.H_3, H_3, holder);
                K = m.assign(sh.K, K, holder);
                L = m.assign(sh.L, L, holder);
                borrowed = m.assign(sh.borrowed, borrowed, holder);
                M = m.assign(sh.M, M, holder);

                m_eSheetType = m.assign(sh.m_eSheetType, m_eSheetType, holder);
                borrowedFinal = (String) m.assign(sh.borrowedFinal, borrowedFinal, holder);
                N = (US) m.clone(sh.N, N, holder);
                O_3 = (US) m.clone(sh.O_3, O_3, holder);
                P = (String) m.assign(sh.P, P, holder);
                Q = (String) m.assign(sh.Q, Q, holder);

                if (all) {
                    m_rowInfo = (JE) m.clone(sh.m_rowInfo, m_rowInfo, holder);
                    m_colInfo = (JE) m.clone(sh.m_colInfo, m_colInfo, holder);
                }
                if (rgn && map.isCopy()) {
                    final int rows = sh.getRowCount();
                    // The destination row array is sized to the source first, so every row index
                    // below source row count is valid in both arrays.
                    m_rows.setSize(rows, true);
                    // sources
                    final GG.Array srcRows = sh.m_rows;
                    // dests
                    final GG.Array dstRows = m_rows;

                    // On rollback, each row in the undo region is replaced by the source row, or
                    // cleared where the source row is null.
                    if (fix.isUndoRollback()) { // undo
                        final XE undoRegion = fix.getUndoRegion();
                        for (int irgn = 0; irgn < undoRegion.getAreaCount(); ++irgn) {
                            final KK srgn = undoRegion.getAreaConst(irgn);
                            for (int irow = srgn.getRow1(); irow <= srgn.getRow2()
                                && irow < rows; ++irow) {
                                final GG srcRow = srcRows.get(irow);
                                if (srcRow != null) {
                                    initRow(irow).copy(srcRow, holder);
                                } else {
                                    dstRows.setObject(irow, null);
                                }
                            }
                        }
                    } else { // redo
                        final XE undoRegion = fix.getUndoRegion();
                        for (int irgn = 0; irgn < undoRegion.getAreaCount(); ++irgn) {
                            final KK srgn = undoRegion.getAreaConst(irgn);
                            for (int irow = srgn.getRow1(); irow <= srgn.getRow2()
                                && irow < rows; ++irow) {
                                final GG srcRow = srcRows.get(irow);
                                // On redo, only rows the destination lacks are filled in; rows
                                // that already exist are kept.
                                if (srcRow != null && dstRows.get(irow) == null) {
                                    initRow(irow).copy(srcRow, holder);
                                }
                            }
                        }
                    }
                } else {
                    if (all) {
                        m.copy(sh.m_rows, m_rows, holder);
                    }
                }

                R_3 = m.assign(sh.R_3, R_3, holder);
            }
            m.copy(sh.m_conditionalFormatInfos, m_conditionalFormatInfos, holder);
            // $DV
            m.copy(sh.m_datavValidations, m_datavValidations, holder);
            if (obj) {
                m.copy(sh.calcRCFromLPosTwips, calcRCFromLPosTwips, holder);
            }

            if (all_) {
                m.copy(sh.charAt, charAt, holder);
                m.copy(sh.checkAnchors, checkAnchors, holder);
                T = (IE) m.clone(sh.T, T, holder);
                m.copy(sh.checkEditCopy, checkEditCopy, holder);
                checkEditCut = m.assign(sh.checkEditCut, checkEditCut, holder);
            }

            m.copy(sh.cancel, cancel, holder);
            m.copy(sh.checkForInterrupt, checkForInterrupt, holder);
        }

        // The base-class state is copied after this sheet's own fields and before the shapes and
        // anchors below.
        super.I(source, holder, map);

        {
            final IZ.CopyMethod m = map.borrowed();
            if (all_) {
                U_3 = (KS) m.clone(sh.U_3, U_3, holder);
                V_3 = (KS) m.clone(sh.V_3, V_3, holder);
                W = (KS) m.clone(sh.W, W, holder);
                checkInvalidSheetName = (EC) m.clone(sh.checkInvalidSheetName, checkInvalidSheetName, holder);
            }
            if (obj) {
                m.copy(sh.m_shapes, m_shapes, holder);
                m.copy(sh.m_anchors, m_anchors, holder);

                m.copy(sh.m_anchorsEx, m_anchorsEx, holder);

            }
        }
    }

    /**
     * Exports the data in the range into an array
     * @param row1
     * @param col1
     * @param row2
     * @param col2
     * @param dest
     */
    public void copyToArray(final int row1, final int col1, final int row2, final int col2, final BI.ES dest) {
        // The destination is resized to the range. For example, rows 2..4 and columns 0..1 give a
        // 3 by 2 array.
        final int rows = row2 - row1 + 1;
        final int cols = col2 - col1 + 1;
        dest.setSize(rows, cols);
        for (int r = 0; r < rows; ++r) {
            final GG row = getRow(row1 + r);
            final BI.AS[] destCols = dest.getRow(r);
            for (int c = 0; c < cols; ++c) {
                // Missing rows and missing cells are exported as empty entries.
                final CC src = row == null ? null : row.getCell(col1 + c);
                if (src != null) {
                    destCols[c].copy(src);
                } else {
                    destCols[c].setEmpty();
                }
            }
        }
    }

    public VF parseEntry(final String entry, final int stopAt, final int destRow,
            final int destCol, final VF entryDest, final BI.E_2 flags) throws CellException {

        return parseEntry_Exception(new BI.T_2(entry), stopAt, destRow, destCol, entryDest, flags);
    }

    /**
     * Parses a cell entry, wrapping runtime exceptions in a CellException
     * @param st
     * @param stopAt
     * @param destRow
     * @param destCol
     * @param ret
     * @param flags
     */
    public VF parseEntry_Exception(final BI.T_2 st, final int stopAt, final int destRow,
            final int destCol, final VF ret, final BI.E_2 flags) throws CellException {
        // Runtime exceptions raised while parsing reach callers as CellException.
        try {
            return parseEntry(st, stopAt, destRow, destCol, ret, flags);
        } catch (final RuntimeException e) {
            throw new CellException(e);
        }
    }


}
