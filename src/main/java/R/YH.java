package R;

import BI.AC;
import BI.AD;
import BI.DB;
import BI.D_2;
import BI.IZ;
import BI.JJ;
import BI.MB;
import BI.QD;
import BI.RD;
import BI.SJ;
import BI.XJ;
import BI.YF;

import H.XI;

import O.MI;
import O.NI;
import O.PI;

import V.WJ;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;

/**
 * A sheet of the book: stored rows of cells, row and column info, drawings, names and formats.
 * <p>
 * A sheet holding its cells in {@link GG} rows, together with per-row and per-column
 * flags ({@link US}) and row and column info ({@link JE}).
 * <p>
 * Holds one sheet's row and column info, shapes and anchor indexes in m_book. The move code uses
 * rows 0..1048575 and columns 0..16383.
 */
public class YH extends JJ implements XB {

    private _Clear COPY_SUBSET;
    private _CopyRange D;

    // Scratch objects reused by the accessors below.
    public HK m_tmpArea = new HK();
    public BI.PZ m_tmpBuffer = new BI.PZ();
    public XJ m_tmpStringParser;
    public O.LI m_tmpLRect = new O.LI();
    public O.KI m_tmpLPoint = new O.KI();

	/**
	 * Scratch formats that merge a column format with a row format
	 */
	KS[] I;

	/**
	 * The row format each scratch format was built from
	 */
	KS[] EYFN;

	/**
	 * The column format each scratch format was built from
	 */
	KS[] ROWS;

	/**
	 * The range being sorted
	 */
	HK abs;
	
	/**
	 * True when sorting across columns
	 */
	boolean access$1100;
	
	/**
	 * Sort keys: row or column numbers, depending on the sort direction
	 */
	int[] add;
	
	/**
	 * The current layout of the sorted cells
	 */
	int[] addAutoShape;
	
	/**
	 * Number of sort keys
	 */
	int addFormControl;
    short[] addHyperlink = new short[1];
    private HK addOldPicture = new HK();
    private HK addToFormat = new HK();
    private _Move append;
    private int arraycopy;
    int Z;
    int C;

	public final RI m_book; // reference to workbook
    int B;
    int F;
    VF assign;
    int J = 7;
    int S_3 = 96;
    int A = 96;
    private final DrawingClientImpl beginIteration = new DrawingClientImpl();
    int E;
    public boolean m_bLotusEvaluation;
    boolean G;
    int H_3;
    boolean K;
    short L;
    // a modern (XLSX) password hash in UF.hashAttrs order, in place of L; null if none
    String[] protectionHash;
    private int borrowed = 255;
    short M;
    public short m_eSheetType;
    String borrowedFinal;

    // Row and column header text.
    US N = new US();
    US O_3 = new US();

    public JE m_rowInfo;
    public JE m_colInfo;

    public GG.Array m_rows = new GG.Array();
    private final CC.Factory calcRCFromLPosPixels = new CC.Factory();
    int R_3;
    public final VB.Array m_conditionalFormatInfos = new VB.Array();
    private BI.S_2 cancel = new U.E_2.Array(); // the sheet's hyperlinks
    private BI.S_2 charAt;
    private BI.S_2 checkAnchors;
    IE T;
    private boolean checkEditCut;
    private final SheetViewInfoCollection checkForInterrupt;
    KS U_3;
    KS V_3;
    KS W;
    EC checkInvalidSheetName;
	
	public final BI.S_2 m_shapes = new BI.S_2(S.JB.class);
	
	public final Q_2 m_anchors = new Q_2();
	
	public final Q_2 m_anchorsEx = new Q_2();
	boolean checkLocked; // suppresses recalc and refresh requests to the book
    static Class X;

    public final LD.Array m_datavValidations = new LD.Array();

    public GRObject validationBox;
    private byte[] checkMultiSheetCellEdit;
    private int checkNewArrayFormula;
    private String checkPartialChange;
    private HashMap checkRecalc;
    private VS checkRowsAndCols;

    public static YH fromAPI(YH api) {
        return api != null ? api : null;
    }

    public YH getSheetAPI() {
        return this;
    }

    public final S.W_2 getDrawingClient() {
        return beginIteration;
    }

    /**
     * The client must be a DrawingClientImpl, or the cast throws ClassCastException.
     */
    public static YH fromDrawingClient(S.W_2 drawingClient) {
        return ((DrawingClientImpl) drawingClient).getSheet();
    }

    public static byte getFilterColor() {
        return 64;
    }

    public void addColPageBreak(int nRightCol) {
        T.getColBreaks().add(nRightCol);
    }

    /**
     * Types rejected by isValidObjectType throw CellException 37. Types that pass it but have no
     * case below throw BI.SS.
     */
    public GRObject addGRObject(short nShapeType, double x1, double y1, double x2, double y2) throws CellException {
        if (!GRObject.isValidObjectType(nShapeType))
            throw new CellException((short) 37);

        QC rect = new QC();
        rect.I(x1, y1, x2, y2);

        // Maps the API object type onto the drawing's shape kind.
        S.JB shape;
        switch (nShapeType) {
            case 0:
                shape = getDrawingImpl().addAutoShape((short) 2, rect);
                break;
            case 1:
                shape = getDrawingImpl().addAutoShape((short) 0, rect);
                break;
            case 2:
                shape = getDrawingImpl().addAutoShape((short) 1, rect);
                break;
            case 4:
                shape = getDrawingImpl().addFormControl((short) 5, rect);
                break;
            case 5:
                shape = getDrawingImpl().addAutoShape((short) 3, rect);
                break;
            case 6:
                shape = getDrawingImpl().addFormControl((short) 6, rect);
                break;
            case 7:
                shape = getDrawingImpl().addOldPicture(rect);
                break;
            case 10:
                shape = getDrawingImpl().addFormControl((short) 10, rect);
                break;
            case 20:
                shape = getDrawingImpl().addFormControl((short) 20, rect);
                break;
            default:
                throw new BI.SS();
        }

        return shape.m_cd.getGRObject();
    }

    public void addRowPageBreak(int nDownRow) {
        T.getRowBreaks().add(nDownRow);
    }

    public void autoFill(int nTopRow, int nLeftCol, int nBottomRow, int nRightCol, int nFirstRow, int nFirstCol, int nOption)
            throws CellException {
        m_book.getAutoFiller().fillRange(this, nTopRow, nLeftCol, nBottomRow, nRightCol, nFirstRow, nFirstCol, nOption);
    }

    public void clearRange(int nTopRow, int nLeftCol, int nBottomRow, int nRightCol, short nOptions) throws CellException {
        clear(nTopRow, nLeftCol, nBottomRow, nRightCol, false, (short) 0, nOptions, true);
    }

    /**
     * data must have at least nBottomRow - nTopRow + 1 rows of nRightCol - nLeftCol + 1 values, or
     * the copy stops with an index exception. Each cell still goes through setNumber and its lock
     * check.
     */
    public void copyDataFromArray(int nTopRow, int nLeftCol, int nBottomRow, int nRightCol, double[][] data)
            throws CellException {
        ensureRows(nBottomRow);
        for (int row = nTopRow; row <= nBottomRow; row++) {
            initRow(row).growCells(nRightCol);
            for (int col = nLeftCol; col <= nRightCol; col++)
                setNumber(row, col, data[row - nTopRow][col - nLeftCol]);
        }
    }

    /**
     * data must be sized as for copyDataFromArray; element [0][0] receives cell (nTopRow,
     * nLeftCol).
     */
    public void copyDataToArray(int nTopRow, int nLeftCol, int nBottomRow, int nRightCol, double[][] data)
            throws CellException {
        for (int row = nTopRow; row <= nBottomRow; row++)
            for (int col = nLeftCol; col <= nRightCol; col++)
                data[row - nTopRow][col - nLeftCol] = getNumber(row, col, true);
    }

    public void copyRange(int nFirstRow, int nFirstCol, int nLastRow, int nLastCol, YH targetSheet, int nTopRow,
            int nLeftCol, int nBottomRow, int nRightCol, boolean bCut, short sOptions, boolean bInteractive,
            boolean bNewCut) throws CellException {
        // addToFormat holds the target and addOldPicture the source. Both are reused fields, so
        // overlapping calls on one sheet overwrite each other's ranges.
        addToFormat.set(nTopRow, nLeftCol, nBottomRow, nRightCol);
        addOldPicture.set(nFirstRow, nFirstCol, nLastRow, nLastCol);
        copyRange(addOldPicture, targetSheet, addToFormat, null, (short) 7, bCut, sOptions,
                bInteractive, false, bNewCut);
    }

    public RangeRef getActiveRange() {
        getActiveRange(m_tmpArea);
        return new RangeRef(m_tmpArea, this);
    }

    public RI getBook() {
        return m_book;
    }

    public int getColOutlineLevel(int column) {
        return m_colInfo.B(column);
    }

    public String getColText(int column) {
        return O_3.getString(column);
    }

    public int getColWidth(int column) {
        return m_colInfo.I(column);
    }

    public OB[] getConditionalFormats(KK[] areas) {
        int index = -1;

        for (int i = 0; i < areas.length; i++) {
            KK area = areas[i];

            int currentIndex = getConditionalFormat(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());

            // A -2 from any area, or two areas resolving to different formats, makes the whole
            // selection mixed.
            if (currentIndex == -2 || (currentIndex != -1 && index != -1 && currentIndex != index)) {
                index = -2;
                break;
            }

            if (currentIndex != -1)
                index = currentIndex;
        }

        if (index >= 0)
            return getConditionalFormatInfo(index).getFormatArray(getBook().getNullCopyInfo());
        else if (index == -1)
            return new OB[0];
        else {
            OB cf = new OB(this);
            cf.setType((short) 0);
            cf.setOperator((short) 0);
            return new OB[] { cf };
        }
    }

    /**
     * Returns the index of the one conditional format whose areas fully cover the range, -1 when
     * no format touches it, and -2 when the range is only partly covered or touched by more than
     * one format. Infos are scanned from the last one down, so a match sets rV and any later
     * intersecting area returns -2.
     */
    public int getConditionalFormat(int row1, int col1, int row2, int col2) {
        int rV = -1;

        for (int i = getConditionalFormatInfoCount(); i-- > 0;) {
            VB info = getConditionalFormatInfo(i);

            if (!info.intersects(row1, col1, row2, col2))
                continue;

            // Only the last intersecting area of each info decides.
            for (int j = info.getAreaCount(); j-- > 0;) {
                HK area = info.getArea(j);

                if (!area.intersects(row1, col1, row2, col2))
                    continue;

                if (rV == -1 && area.contains(row1, col1) && area.contains(row2, col2)) {
                    rV = i;
                    break;
                }
                return -2;
            }
        }

        return rV;
    }

    public void setConditionalFormats(OB[] formats, KK[] areas) {
        // Existing formats in the areas are removed first, so the areas end up with only the new
        // ones.
        removeConditionalFormats(areas);
        borrowedFinal(formats, areas);
    }

    public void removeConditionalFormat(VB info) {
        m_conditionalFormatInfos.remove(info);
    }

    public void removeConditionalFormats(KK[] areas) {
        for (int i = 0; i < areas.length; i++)
            removeConditionalFormats(areas[i]);
    }

    public void removeConditionalFormats(KK area) {
        removeConditionalFormats(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    public void removeConditionalFormats(int row1, int col1, int row2, int col2) {
        // Rows are updated before any format areas are trimmed.
        updateRows(row1, row2, false, true);

        for (int i = getConditionalFormatInfoCount() - 1; i >= 0; i--) {
            VB info = getConditionalFormatInfo(i);

            if (!info.intersects(row1, col1, row2, col2))
                continue;

            info.remove(row1, col1, row2, col2);
        }
    }

    /**
     * Columns come before rows here, the reverse of setRowHeightAuto.
     */
    public void setColWidthAuto(int col1, int row1, int col2, int row2, boolean bConsiderFormat) throws CellException {
        // The first book listener that handles the request ends the loop.
        for (int index = 0, count = m_book.getBookListenerCount(); index < count; index++)
            if (m_book.getBookListener(index).setColumnWidthAuto(this, col1, row1, col2, row2, bConsiderFormat))
                break;
    }

    public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean bConsiderFormat) throws CellException {
        // The first book listener that handles the request ends the loop.
        for (int index = 0, count = m_book.getBookListenerCount(); index < count; index++)
            if (m_book.getBookListener(index).setRowHeightAuto(this, row1, col1, row2, col2, bConsiderFormat))
                break;
    }

    public int getDefaultColWidth() {
        return m_colInfo.C();
    }

    public int getDefaultRowHeight() {
        return m_rowInfo.C();
    }

    public S.V_2 getDrawing() {
        return getDrawingImpl().getAPI();
    }

    public final EF getDrawingImpl() {
        return (EF) drawingFactory.getObject();
    }

    public boolean hasDrawing() {
        return drawingFactory.hasObject();
    }

    public void setDrawing(EF newDrawing, XI progressMonitor) {
        drawingFactory.setObject(newDrawing);
    }

    public final void deleteDrawing() {
        drawingFactory.deepClear();
    }

    /**
     * The text is read out of the shared m_tmpBuffer before any later call refills it.
     */
    public String getEntry(int row, int column) {
        getCellText(row, column, true, m_tmpBuffer);
        return m_tmpBuffer.toString();
    }

    public GRObject getFirstGRObject() {
        for (int i = 0; i < m_shapes.getSize(); i++) {
            S.JB shape = getShape(i);
            if (shape != null && !shape.isDeleted() && !shape.isTransient() && shape.isTopLevel())
                return shape.m_cd.getGRObject();
        }

        return null;
    }

    /**
     * index is the previous position, so passing -1 yields the same object as getFirstGRObject.
     * Null, deleted and transient shapes (the validation box) are skipped, and so are the members
     * of a group.
     */
    public GRObject getNextGRObject(int index) {
        do {
            if (++index >= m_shapes.getSize())
                return null;

            S.JB shape = getShape(index);
            if (shape != null && !shape.isDeleted() && !shape.isTransient() && shape.isTopLevel())
                return shape.m_cd.getGRObject();
        } while (true);
    }

    public String getFormattedText(int row, int column) throws CellException {
        getFormattedText(row, column, true, m_tmpBuffer);
        return m_tmpBuffer.toString();
    }

    /**
     * Unlike the iteration methods, this returns a shape even when it is marked deleted. An index
     * past the end returns null.
     */
    public GRObject getGRObject(int index) {
        if (index < m_shapes.getSize()) {
            S.JB gr = getShape(index);
            if (gr != null)
                return gr.m_cd.getGRObject();
        }

        return null;
    }

    /**
     * Deleted shapes can match here as well. name must not be null.
     */
    public GRObject getGRObject(String name) {
        for (int i = 0; i < m_shapes.getSize(); i++) {
            S.JB gr = getShape(i);
            if (gr != null && name.equals(gr.getName(null).toString()))
                return gr.m_cd.getGRObject();
        }

        return null;
    }

    public short getHiddenState() {
        return M;
    }

    public int getLastCol() {
        getActiveRange(m_tmpArea);
        return m_tmpArea.getCol2();
    }

    /**
     * A row never created gives -1.
     */
    public int getLastColForRow(int index) {
        GG row = getRow(index);
        return row != null ? row.getCell2() : -1;
    }

    public int getLastRow() {
        getActiveRange(m_tmpArea);
        return m_tmpArea.getRow2();
    }

    public boolean getLogical(int row, int column) throws CellException {
        return getLogical(row, column, true);
    }

    public String getName() {
        return name;
    }

    public String getCodeName() {
        return internalName;
    }

    /**
     * Starts at 1 when zeroBase is set, otherwise at this sheet's number plus one; e.g. E = 2
     * tries 3 first. Past 32768 the counter wraps to 1.
     */
    public String getNextAvailableSheetName(boolean zeroBase, boolean codeNameBased) {
        int number = zeroBase ? 1 : E + 1;
        String pattern = "Sheet%1";

        while (true) {
            String name = Y.I_2.formatString(pattern, Integer.toString(number));

            // Uniqueness is tested against code names or sheet names, as codeNameBased selects.
            if ((codeNameBased && m_book.findSheetByCodeName(name) == null)
                    || (!codeNameBased && m_book.findSheet(name) == null))
                return name;

            if (++number > 32768)
                number = 1;
        }
    }

    public double getNumber(int row, int column) {
        return getNumber(row, column, true);
    }

    public int getProtectionFlags() {
        return H_3;
    }

    public int getRowHeight(int index) {
        return m_rowInfo.I(index);
    }

    public int getRowOutlineLevel(int row) {
        return m_rowInfo.B(row);
    }

    public String getRowText(int row) {
        return N.getString(row);
    }

    public int getSheetNumber() {
        return E;
    }

    /**
     * The book-protection check comes before the no-change test, so even a repeated value throws
     * on a protected book.
     */
    public void setHiddenState(short hiddenState) throws CellException {
        if (m_book.isProtected())
            throw new J_2(J_2.eBookIsProtected);

        // No-op when the state is already set.
        if (M == hiddenState)
            return;

        if (hiddenState != 0) {
            if (hiddenState != 1 && hiddenState != 2)
                throw new CellException((short) 2);

            // Make sure another sheet remains visible.
            for (int index = m_book.getSheetCount();;) {
                if (index-- == 0)
                    throw new CellException((short) 56);

                YH sheet = m_book.getSheetImpl(index);
                if (sheet != this && sheet.getHiddenState() == 0)
                    break;
            }
        }

        M = hiddenState;
        m_book.refreshViewInfos();
        invalidateAll(false, false);
    }

    public String getText(int row, int column) {
        getText(row, column, true, m_tmpBuffer);
        return m_tmpBuffer.toString();
    }

    public String getTopLeftText() {
        return borrowedFinal;
    }

    /**
     * Returns 0 for an empty cell or an unknown value kind, and the negated type for an extended
     * cell, e.g. -2 for extended text.
     */
    public short getType(int row, int column) {
        CC cell = getCell(row, column);
        short type = 0;

        if (cell != null) {
            // A formula cell makes the book recalculate first, so the reported type matches the
            // current result.
            if (cell.isFormula())
                m_book.checkRecalc(true);

            if (cell.isNumber())
                type = 1; // NUMBER
            else if (cell.isText())
                type = 2; // TEXT
            else if (cell.isLogical())
                type = 3; // LOGICAL
            else if (cell.isError())
                type = 4; // ERROR

            if (cell.isExtendedCell())
                type = (short) -type;
        }

        return type;
    }

    public boolean isAllowed(int operation) {
        // Under protection only the sheet's flags and the always-permitted bits pass.
        int allowed = operation;
        // Example: with protection on and flags 0, operation 0x4000000 still passes, while 0x4400
        // fails unless those bits are in the sheet's flags.
        if (G)
            allowed &= getProtectionFlags() | 0x20000000 | 0x8000000 | 0x4000000;

        return allowed == operation;
    }

    public boolean isArrayFormula(int row, int col) {
        final CC cell = getCell(row, col);
        return cell == null ? false : cell.isArrayFormula();
    }

    // Whether any cell in the range holds an array formula.
    private boolean $assertionsDisabled(int row1, int col1, int row2, int col2) {
        for (int row = row1; row <= row2; row++)
            for (int col = col1; col <= col2; col++) {
                final CC cell = getCell(row, col);
                if (cell != null && cell.isArrayFormula())
                    return true;
            }
        return false;
    }

    public boolean isChartSheet() {
        return m_eSheetType == 1;
    }

    public boolean isEnableProtection() {
        return isProtected();
    }

    public boolean isProtected() {
        return G;
    }

    public boolean isLotusEvaluation() {
        return m_bLotusEvaluation;
    }

    public void removeGRObject(GRObject gr) throws CellException {
        if (isChartSheet() && gr.getType() == 4)
            throwGeneral();

        getDrawingImpl().deleteShape(gr.getShapeImpl());
    }

    public void setColSummaryBeforeDetail(boolean value) {
        m_colInfo.I(value);
        invalidateAll(false, true);
    }

    public void setColOutlineLevel(int startCol, int endCol, int level, boolean collapsed) throws CellException {
        prepareFixup(false, true, 0, startCol);
        m_colInfo.Z(startCol, endCol, level, collapsed);
        invalidateAll(false, true);
        finishFixup(false, true, 0, startCol);
    }

    public void setColText(int column, String text) throws CellException {
        O_3.setString(column, text);

        // A null text clears the column's header entry and then shrinks the store.
        if (text == null)
            O_3.shrink();

        invalidateAll(false, false);
    }

    public void setEnableProtection(boolean value) {
        // Runs before G changes, so a password-protected sheet can't be switched through this
        // method. The checked J_2 is wrapped because this method declares no exception.
        if (G && (L != 0 || protectionHash != null))
            throw new UndeclaredThrowableException(new J_2(D_2.eInvalidPassword));

        G = value;

        if (G) {
            // Enabling here applies the fixed flags 0x4400 and, since L is then cleared, no
            // password.
            H_3 = 0x4400;
            K = true;
        }

        L = 0;

        m_book.modified(true);
        m_book.invalidate(0x20000);
    }

    /**
     * L keeps the password hash and 0 means no password, so an empty or null password leaves the
     * sheet removable without one.
     */
    public void setProtection(boolean value, String password, int protectionFlags) throws J_2, BA {
        short passHash = 0;

        // Hash only a non-empty password; an empty one stays 0.
        if (password != null && password.length() > 0) {
            final BI.IS textConverter = DB.getTextConverter(m_book.getGroup());
            final BI.T_2 chars = new BI.T_2(password);
            // Two bytes are reserved per character for the converted password.
            final byte[] pbInput = new byte[password.length() * 2];

            final int cbInput = textConverter.fromUnicode(pbInput, chars, 0, chars.m_nLength);
            passHash = UF.encryptPassword(pbInput, cbInput, false);
        }

        // A sheet protected with a password may only be re-protected with
        // the same password.
        if (G && (protectionHash != null ? !UF.matches(protectionHash, password) : L != 0 && L != passHash))
            throw new J_2(D_2.eInvalidPassword);

        // The password check above must run before G and L change; otherwise a wrong password
        // could replace the stored hash.
        G = value;

        if (G) {
            H_3 = protectionFlags;
            K = true;
        }

        // Unprotecting always clears the hash, so the next protect call starts without a password.
        L = G ? passHash : 0;
        protectionHash = null;

        m_book.modified(true);
        m_book.invalidate(0x20000);
    }

    public void setEntry(int row, int column, String value) throws CellException {
        m_tmpBuffer.init(value);
        enter(null, getBook().getGroup().getBasicLocaleInfo(), row, column, m_tmpBuffer);
    }

    public void setLogical(int row, int column, boolean value) throws CellException {
        checkLocked(row, column, row, column, (short) 8);

        // A true result from _access$1100 ends the call before a plain cell is created.
        if (abs()) {
            final VF cellValue = getAssignments();
            cellValue.m_value.setValue(value);
            if (_access$1100(row, column, cellValue, true))
                return;
        }

        CC cell = newCell(row, column, false, true, true);
        cell.setValue(value);
    }

    public void setLotusEvaluation(boolean lotusEvaluation) {
        // The book is marked modified only when the setting actually changes.
        if (m_bLotusEvaluation != lotusEvaluation) {
            m_bLotusEvaluation = lotusEvaluation;
            m_book.modified(true);
            cancel();
        }
    }

    /**
     * Skips the lock check done by setNumber. Precision-as-displayed is applied after the value is
     * stored.
     */
    public void setNumberDirect(int row, int column, double value) {
        CC cell = newCell(row, column, false, true, true);
        cell.setValue(value);
        if (m_book.isPrecisionAsDisplayed())
            cell.m_format.m_valueFormat.setPrecisionAsDisplayed(getGroup(), cell);
    }

    public void setNumber(int row, int column, double value) throws D_2, OD, CellException {
        checkLocked(row, column, row, column, (short) 8);

        // When _access$1100 returns true the call ends and no cell is written by setNumberDirect.
        if (abs()) {
            final VF cellValue = getAssignments();
            cellValue.m_value.setValue(value);
            if (_access$1100(row, column, cellValue, true))
                return;
        }

        setNumberDirect(row, column, value);
    }

    public void setRowSummaryBeforeDetail(boolean value) {
        m_rowInfo.I(value);
        invalidateAll(false, true);
    }

    public void setRowOutlineLevel(int startRow, int endRow, int level, boolean collapsed) throws CellException {
        m_book.getLock();
        try {
            prepareFixup(true, false, startRow, 0);
            try {
                m_rowInfo.Z(startRow, endRow, level, collapsed);
                invalidateAll(false, true);
            } finally {
                finishFixup(true, false, startRow, 0);
            }
        } finally {
            m_book.releaseLock();
        }
    }

    public void setRowText(int row, String text) throws CellException {
        N.setString(row, text);

        if (text == null)
            N.shrink();

        updateRow(row, true, false);
    }

    /**
     * Null is accepted. Otherwise the name needs 1 to 31 characters, none of : \ / ? * [ ], and no
     * apostrophe at either end; e.g. "Q1:Q2" is rejected.
     */
    public static void checkInvalidSheetName(String name) throws JA {
        if (name != null
                && (name.length() < 1
                        || name.length() > 31
                        || name.indexOf(':') >= 0
                        || name.indexOf('\\') >= 0
                        || name.indexOf('/') >= 0
                || name.indexOf('?') >= 0
                        || name.indexOf('*') >= 0
                        || name.indexOf('[') >= 0
                        || name.indexOf(']') >= 0
                        || name.startsWith("'")
                        || name.endsWith("'")))
            throw new JA(JA.eInvalidSheetName);
    }

    private void COPY_SUBSET(final String name) throws NF {
        final int count = m_book.getSheetCount();
        // Sheets without a name yet, and this sheet itself, are excluded from the uniqueness test.
        for (int i = count; --i >= 0;) {
            final YH sh = m_book.getSheetImpl(i);
            if (sh != this && sh.getName() != null) {
                if (sh.equalsName(name)) {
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
        setNameValue(name, true, true);
    }

    /**
     * Sets the Sheet code name directly
     * @param name code name of the Sheet
     */
    public void setCodeNameDirect(final String name) throws CellException {
        internalName = name;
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
            final VF value = getAssignments();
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
    public void setHeadlessSheetViewInfo(final SheetView value) {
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
        // granted. Bit 2 asks for the partial-array check, which applies only when m_book.supportsUndo()
        // holds. Bit 0x4000 is passed on to the extended-anchor checks as the overlap switch.
        final boolean checkLocked_ = ((flags & 1) != 0) && !isAllowed(268435456);
        final boolean checkArray = ((flags & 2) != 0) && m_book.supportsUndo();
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
            D.release();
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
        D.doCopy();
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
        clearSheet(false);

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
    void I(final SheetView sivInserted, final JD fix) {
        final YH sh = sivInserted.getSheet();
        // When the inserted view belongs to another sheet, fix is set up to map from that sheet to
        // this one.
        if (sh != this)
            fix.I(this, sh);

        // Every other view info in the collection is overwritten from sivInserted. Each copy is
        // bracketed by beginIteration and endIteration on the same fix.
        int i = checkForInterrupt.Z();
        while (--i >= 0) {
            final SheetView siv = checkForInterrupt.I(i);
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
                protectionHash = (String[]) m.assign(sh.protectionHash, protectionHash, holder);
                borrowed = m.assign(sh.borrowed, borrowed, holder);
                M = m.assign(sh.M, M, holder);

                m_eSheetType = m.assign(sh.m_eSheetType, m_eSheetType, holder);
                borrowedFinal = (String) m.assign(sh.borrowedFinal, borrowedFinal, holder);
                N = (US) m.clone(sh.N, N, holder);
                O_3 = (US) m.clone(sh.O_3, O_3, holder);
                name = (String) m.assign(sh.name, name, holder);
                internalName = (String) m.assign(sh.internalName, internalName, holder);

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
                m.copy(sh.drawingFactory, drawingFactory, holder);
            }

            if (all_) {
                m.copy(sh.charAt, charAt, holder);
                m.copy(sh.checkAnchors, checkAnchors, holder);
                T = (IE) m.clone(sh.T, T, holder);
                m.copy(sh.dataFilterFactory, dataFilterFactory, holder);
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

  //*********************** Item values ***********************
  public VF parseEntry(BI.T_2 text, int nRow, int nCol
    , int pm, VF value
    , BI.E_2 fmt)
      throws BA
  {
    XJ parseString = getGroup().getStringParser(text);
    if (value == null)
      value = new VF();
    else
      value.clear();

    RI book = m_book;
    boolean isNormalParse = (pm & 0x1f) != 0;
    boolean needsEquals = (pm & 0x80000000) != 0;
    boolean allowText = (pm & 8) != 0;
    boolean tryArray = (pm & 0x10) != 0;
    boolean forceText = (pm & 0x10000000) != 0;
    boolean detectFormula = (pm & 0x50000000) == 0x40000000;
    boolean valueAsFormula = (pm & 0x20000000) != 0;

    if (detectFormula && !forceText && (parseString.clipChar((short)'=') || !needsEquals))
      value.setFormula(book.getCalcEngine().parse(parseString, book, this, nRow, nCol, pm, value.m_valueFormatIndex, fmt));
    else
    {
      if (isNormalParse && tryArray)
      {
        try
        {
          BI.T_2 entry = new BI.T_2();
          entry.append('{');
          entry.append(text);
          entry.append('}');
          parseString.init(entry);
          value.setFormula(book.getCalcEngine().parse(parseString, book, this, nRow, nCol, pm, value.m_valueFormatIndex, fmt));
        }
        catch (RuntimeException e)
        {
          value.setFormula(null);
        }
        if (value.m_formula == null)
          parseString.init(text);
      }
      if (value.m_formula == null)
      {
        if (isNormalParse && !allowText)
          throw new BA(BA.eBadFormula);

        value.m_b123Prefix = parseString.clipChar((short)'\'');

        if (parseString.getNrCharsLeft() > 32767)
          throw new BA(BA.eStringTooLong);

        if (value.m_b123Prefix || forceText
          || !value.m_value.stringToNumber(book.group, parseString, value.m_valueFormatIndex))
        {
          value.m_value.setValue(parseString);
          value.m_runs = NI.getTextRuns(text);
          parseString.restart();
          value.m_bWordWrap = parseString.findChar((short)'\n') >= 0;
          value.m_valueFormatIndex[0] = -1;
        }
      }
      if (valueAsFormula && value.m_formula == null && !value.m_value.isEmpty())
      {
        // convert the entered value into a formula
        value.setFormula(book.getCalcEngine().valueToFormula(value.m_value));
      }
    }

    book.group.release(parseString);
    return value;
  }

  boolean abs()
  {
    return m_anchorsEx.getItemCount() != 0;
  }

  // lets the extra anchors over the cell take the entry; true if one of them did
  boolean _access$1100(int nRow, int nCol, VF value, boolean b) throws OD, CellException
  {
    O.MZ.Iterator it = m_anchorsEx.getIterator(null, nRow, nCol, nRow, nCol);
    while (it.next())
    {
      O_2 anchor = (O_2)it.get();
      if (anchor.onEntry(nRow, nCol, value, b))
      {
        it.release();
        return true;
      }
    }
    it.release();
    return false;
  }

  public int enter(YI pivot, BI.E_2 fmt, int nRow, int nCol, BI.T_2 input) throws CellException
  {
    int m = 0;
    checkLocked(nRow, nCol, nRow, nCol, (short)8);
    RI book = m_book;
    // value format type 8 marks a date cell
    boolean isDate = getValueFormatType(nRow, nCol) == 8;

    VF value = assign = parseEntry(input, nRow, nCol, 0xc0003000 | (isDate ? 0x10000000 : 0), assign, fmt);

    if (_access$1100(nRow, nCol, value, false))
    {
      return 0;
    }

    if (m == 0)
    {
      EL nf = getTmpFormat(getCell(nRow, nCol), nRow, nCol, 0).D;

      if (value.isFormula())
      {
        if (nf.m_formula != null)
        {
          if (nf.I == null || nf.I.length() == 0)
            throw new FL(FL.eNoFormulaWithRule);
          else
            throw new FL(FL.eBadValidationRule);
        }
        m |= addFormControl(nRow, nCol, value.getFormula(), value.getValueFormatIndex());

        // mark as text cell
        m_rows.get(nRow).m_cells[nCol].setTextRuns(null);
        return m;
      }

      boolean checkValidation = true;
      CC cell;
      validate:
      while (true)
      {
        int pfh = m | 0x40;
        cell = newCell(nRow, nCol, true, true, true);
        CC oldCell = this.oldCell;
        this.oldCell = null;

        BI.GS getValueFormat = cell.m_format.m_valueFormat;
        value.moveValue(cell);

        if (value.isWordWrap())
        {
          KS newFormat = (KS)cell.m_format.clone(m_book.getNullCopyInfo());
          newFormat.m_bWrap = true;
          cell.m_format = book.newFormat(newFormat);
          pfh |= 0x20;
        }
        else
        {
          short valueFormatIndex = value.getValueFormatIndex();
          if (valueFormatIndex >= 0)
          {
            BI.GS setValueFormat = book.getValueFormat(valueFormatIndex);
            if (setValueFormat != getValueFormat &&
                setValueFormat.getType() != getValueFormat.getType() &&
                getValueFormat.getType() != 1)
            {
              HK change = new HK(nRow, nCol, nRow, nCol);
              setValFormat(change, setValueFormat);
              pfh |= 0x20;
            }
          }
        }
        m = pfh | cell.set123Prefix(value.is123Prefix());

        LD v = getValidation(nRow, nCol);
        if (!checkValidation || v == null
          || nf.m_formula == null && v.getType() != LD.eUser)
          break;

        if (v.getType() == LD.eUser)
        {
          // the valid entries come from the referenced range, or from the formula text itself
          String formula = v.getFormula1();
          try
          {
            JG refRange = m_book.getRegion(formula, getSheetNumber(), 0, 0,
                m_book.getGroup().getBasicLocaleInfo());
            if (refRange.getAreaCount() != 0)
            {
              HK area = refRange.getArea(0);
              int infoStartRow = area.getRow1();
              int infoEndRow = area.getRow2();
              int infoStartCol = area.getCol1();
              int infoEndCol = area.getCol2();
              String validationVals = " ;";
              for (int row = infoStartRow; row <= infoEndRow; ++row)
              {
                for (int col = infoStartCol; col <= infoEndCol; ++col)
                {
                  validationVals = validationVals + getText(row, col) + ";";
                }
              }
              formula = validationVals;
            }
          }
          catch (CellException e)
          {
            formula = formula.replaceAll("\"", ";").replaceAll("\u0000", ";").replaceAll(",", ";");
          }

          String[] vals = formula.split(";");
          String entry = input.toString();
          for (String validVal : vals)
          {
            if (validVal.equalsIgnoreCase(entry))
              break validate;
          }
          GG pRow = getRow(nRow);
          pRow.clear(nCol);
          pRow.setCell(nCol, oldCell);
          throw new CellException(v.getErrorBoxText(), v.getErrorBoxTitle());
        }

        BI.T_2 invalidMessage = new BI.T_2(nf.I);
        WZ result = book.getCalcEngine().evaluate(nf.m_formula, this, nRow, nCol, true);

        // a text result does not pass; its text goes into the message
        boolean isValid = false;
        if (result.isText())
          result.getText(invalidMessage);
        else
          isValid = result.isTrue();
        if (isValid)
          break;

        GG pRow = getRow(nRow);
        pRow.clear(nCol);
        pRow.setCell(nCol, oldCell);
        NI wwTmp = new NI(input, NI.getTextRuns(input));

        short nRet = book.notifyValidationFailed(this, nRow, nCol, (short)1, input, invalidMessage);
        if (!wwTmp.equals(input))
        { // the entry was changed, so it is parsed again
          input = wwTmp;

          value = assign = parseEntry(wwTmp, nRow, nCol, 0x80000000 | (isDate ? 0x10000000 : 0), assign, fmt);
        }
        switch (nRet)
        {
          case 0:
            break;
          case 1:
            if (invalidMessage.getLength() == 0)
              invalidMessage.init(AG.getResources(getBook().getGroup(), fmt.m_lcidUI)
                  .formatString(1073741857,
                      nf.I(book, nRow, nCol, book.getGroup().getBasicLocaleInfo())));
            break;
          case 2:
            checkValidation = false;
            continue;
          case 3:
            continue;
          default:
            break validate;
        }

        if (nf.I != null && nf.I.length() != 0)
          throw new CellException(invalidMessage.toString(), v.getErrorBoxTitle());
        else
          throw new FL();
      }

      if (m_book.isPrecisionAsDisplayed())
      {
        cell.m_format.m_valueFormat.setPrecisionAsDisplayed(m_book.group, cell);
        m |= 0x20;
      }
      return m;
    }
    return m;
  }

  public void enterArrayFormula(YI pivot, int nRow, int nCol, int nRows, int nCols, BI.T_2 input) throws CellException
  {
    XJ parseString = getGroup().getStringParser(input);
    if (parseString.clipChar((short)'='))
    {
        setArrayFormula(nRow, nCol, nRow + nRows - 1, nCol + nCols - 1, parseString, m_book.getGroup().getBasicLocaleInfo());
    }
    getGroup().release(parseString);
  }

  public void getActiveRange(HK range)
  {
    add(range, false);
  }

  private void add(HK range, boolean bOccupied)
  {
    range.set(0x100000, 0x4000, -1, -1);

    // anchors that occupy cells count towards the range
    O.MZ.Iterator it = m_anchors.getIterator();
    while (it.next())
    {
      N_2 pAnchor = (N_2)it.get();

      if (pAnchor.getType().isCellOccupant())
        range.union(pAnchor.getRow1(), pAnchor.getCol1(), pAnchor.getRow2(), pAnchor.getCol2());
    }
    it.release();

    int nLastRow = getRow2();
    if (nLastRow >= 0)
      for (int nRow = getRow1(); nRow <= nLastRow; ++nRow)
      {
        GG pRow = m_rows.get(nRow);
        if (pRow == null)
          continue;

        int nCol2, nCol1;
        if (!bOccupied)
        {
          nCol2 = pRow.getCell2();
          if (nCol2 == -1)
            continue;
          nCol1 = pRow.getCell1();
        }
        else
        {
          nCol2 = pRow.findLastValueIndex();
          if (nCol2 == -1)
            continue;
          nCol1 = pRow.findFirstValueIndex();
        }

        if (nCol1 < range.getCol1())
          range.setCol1(nCol1);
        if (nCol2 > range.getCol2())
          range.setCol2(nCol2);

        if (nRow < range.getRow1())
          range.setRow1(nRow);
        if (nRow > range.getRow2())
          range.setRow2(nRow);
      }

    if (range.getCol1() > range.getCol2())
      range.set(-1, -1, -1, -1);
  }

  public CC getCell(int nRow, int nCol)
  {
    if (nRow < m_rows.getSize())
    {
      GG pRow = m_rows.get(nRow);
      if (pRow != null && nCol < pRow.getSize())
        return pRow.m_cells[nCol];
    }
    return null;
  }

  public void getCellText(int nRow, int nCol, boolean bArrayFormulaBraces, BI.T_2 text)
  {
    boolean bOldLotusEvaluation = m_bLotusEvaluation;
    m_bLotusEvaluation = false;
    CC cell = getCell(nRow, nCol);

    text.clear();      // always clear text

    if (cell != null)
    {
      KS format = cell.m_format;
      if (!format.m_bHidden || !isProtected())
      {
        if (cell.isFormula())
        {
          text.append('=');
          text.append(unparse(cell, nRow, nCol, m_book.getGroup().getBasicLocaleInfo()));
          if (bArrayFormulaBraces && cell.isArrayFormula())
          {
            text.insert('{', 0);
            text.append('}');
          }
        }
        else if (cell.isText())
        {
          if (format.E())
            text.append('\'');
          text.append(cell.m_text);
        }
        else
        {
          if (cell.isNumber()) // check if number
          {
            BI.GS fmt = format.m_valueFormat;
            if (fmt.isDateOrTime())
            {
              BI.PZ temp = new BI.PZ();

              temp.setAllYearsYYYY();
              if (BI.CZ.hasDisplayableDateComponent(cell.m_nNumber))
              {
                m_book.getValueFormat(14)
                  .format(getGroup(),  cell, temp);
                text.append(temp);
              }
              if (fmt.isTime() || BI.CZ.hasValidTimeComponent(cell.m_nNumber))
              {
                m_book.getValueFormat(m_book.getGroup().getExtendedLocaleInfo()
                  .getPreferredTimeFormatIndex(true))
                  .format(getGroup(), cell, temp);
                if (text.getLength() != 0)
                  text.append(' ');
                text.append(temp);
              }
            }
            else if (fmt.getType() == 5)
            {
              getGroup().append(cell.m_nNumber * 100, text, getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
              text.append('%');
            }
          }
          if (text.getLength() == 0)
            cell.getText(text, getGroup());
        }
      }
    }
    m_bLotusEvaluation = bOldLotusEvaluation;
  }

  public String getClipText(int nRow1, int nCol1, int nRow2, int nCol2, boolean formula)
  {
    BI.T_2 buffer = new BI.T_2(256);
    try
    {
      writeTabbedText(nRow1, nCol1, nRow2, nCol2, formula, null, buffer, (short)1200);
    }
    catch (Exception ex)
    {
    }

    if (nRow1 == nRow2)
    {
      // discard last line feed, if present
      if (buffer.length() > 0)
        if (buffer.charAt(buffer.length() - 1) == '\n')
          buffer.deleteLastChar();
    }
    return buffer.toString();
  }

  public T.DataFilter getDataFilter()
  {
    return (T.DataFilter)dataFilterFactory.getObject();
  }

  public boolean hasDataFilter()
  {
    return dataFilterFactory.hasObject();
  }

  public int getDefaultCharWidth(SheetView hdc)
  {
    SK info = new SK(3, this, hdc, hdc, false, m_book.getTextLayout());
    return info.Z;
  }
  public void getFormattedText(int nRow, int nCol, boolean isCalc, BI.PZ temp)
  {
    temp.clear();
    CC cell = getCell(nRow, nCol);
    if (cell != null)
    {
      if (isCalc && cell.isFormula())
        m_book.checkRecalc(true);
      cell.getFormattedText(temp, getGroup());
    }
  }

  public String getFormula(int nRow, int nCol, BI.E_2 fmt)
  {
    CC cell = getCell(nRow, nCol);
    return (cell != null && cell.isFormula()) ?
      unparse(cell, nRow, nCol, fmt).toString() : "";
  }

  public int getHeaderHeight()
  {
    return m_rowInfo.B();
  }

  public int getHeaderWidth()
  {
    return m_colInfo.B();
  }

  public String getHyperlinkText(int nRow, int nCol) throws
      CellException
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null && cell.isFormula())
    {
      PZ formula = cell.getFormula();
      if (formula != null && formula.isHyperlink())
      {
        WZ vf = m_book.getCalcEngine().evaluate(formula, this, nRow, nCol, false, true);
        BI.T_2 buffer = new BI.T_2();
        vf.getText(buffer);
        return buffer.toString();
      }
    }

    U.G_2 hl = getHyperlinks(nRow, nCol, nRow, nCol);
    if (hl != null && hl.getHyperlinkCount() == 1)
      return hl.getHyperlink(0).getQualifiedLink();
    else
      throwBadArgument();

    return null;
  }

  public String getHyperlinkToolTipText(int nRow, int nCol) throws
      CellException
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null && cell.isFormula())
    {
      PZ formula = cell.getFormula();
      if (formula != null && formula.isHyperlink())
      {
        WZ vf = m_book.getCalcEngine().evaluate(formula, this, nRow, nCol, false, true);
        BI.T_2 buffer = new BI.T_2();
        vf.getText(buffer);
        return buffer.toString();
      }
    }

    U.G_2 hl = getHyperlinks(nRow, nCol, nRow, nCol);
    if (hl != null && hl.getHyperlinkCount() == 1)
      return hl.getHyperlink(0).getToolTipText();
    else
      throwBadArgument();

    return null;
  }


  public int getHyperlinkType(int nRow, int nCol) throws
      CellException
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null && cell.isFormula())
    {
      PZ formula = cell.getFormula();
      if (formula != null && formula.isHyperlink())
        return -1;
    }

    U.G_2 hl = getHyperlinks(nRow, nCol, nRow, nCol);

    if (hl != null && hl.getHyperlinkCount() == 1)
      return hl.getHyperlink(0).getQualifiedType();
    else
      throwBadArgument();

    return -1;
  }

  public void getLock()
  {
    m_book.getLock();
  }

  public boolean getLogical(int nRow, int nCol, boolean isCalc)
  {
    boolean result = false;
    CC cell = getCell(nRow, nCol);
    if (cell != null)
    {
      if (isCalc && cell.isFormula())
        m_book.checkRecalc(true);
      result = cell.getLogical(getGroup());
    }
    return result;
  }

  public void getNextEdge(short dir, LK edge)
  {
    int nRows = m_rows.getSize();
    int nRow = edge.getRow();
    int nCol = edge.getCol();
    int dy = 0;
    int dx = 0;

    switch (dir)
    {
    case 0:
      dx = -1;
      break;
    case 1:
      dx = +1;
      break;
    case 2:
      dy = -1;
      break;
    case 3:
      dy = +1;
      break;
    }

    boolean bStartOccupied = hasValue(nRow, nCol);

    nRow += dy;
    nCol += dx;

    if (nRow >= 0 && nRow <= 1048575 && nCol >= 0 && nCol <= 16383)
    {
      if (!hasValue(nRow, nCol))
      {
        // first skip over unoccupied cells
        while (true)
        {
          nRow += dy;
          nCol += dx;
          if (nRow < 0 || nRow > 1048575 || nCol < 0 || nCol > 16383 || hasValue(nRow, nCol))
            break;

          // past the last used row nothing is occupied
          if (nRow >= nRows && dy != 0)
            nRow = dy >= 0 ? 1048575 : nRows;
        }
      }
      else if (bStartOccupied)
      {
        // not already at edge, so move as far as we can
        while (true)
        {
          nRow += dy;
          nCol += dx;
          if (nRow < 0 || nRow > 1048575 || nCol < 0 || nCol > 16383 ||
            !hasValue(nRow, nCol))
            break;

          if (nRow >= nRows && dy != 0)
            nRow = dy >= 0 ? 1048575 : nRows;
        }
        nRow -= dy;
        nCol -= dx;
      }
    }

    if (nRow < 0)
      nRow = 0;
    else if (nRow > 1048575)
      nRow = 1048575;

    if (nCol < 0)
      nCol = 0;
    else if (nCol > 16383)
      nCol = 16383;

    edge.set(nRow, nCol);
  }

  public final int getRowCount()
  {
    return m_rows.getSize();
  }

  public double getNumber(int nRow, int nCol, boolean isCalc)
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null)
    {
      if (isCalc && cell.isFormula())
        m_book.checkRecalc(true);

      return cell.getNumber(getGroup());
    }
    return 0;
  }

  public void setDefinedNameForFilter(int nDefinedName, PZ formula)
    throws CellException
  {
    RI book = m_book;

    book.setDefinedName(this, formula, TD.builtinName(nDefinedName)
      , false, (nDefinedName == 13));
  }

  public void setDefinedNameForFilter(int nDefinedName, String formula)
    throws CellException
  {
    RI book = m_book;
    PZ ph = book
      .getCalcEngine().parse(formula, book, this,
        0, 0, 1085440, null, getGroup().getBasicLocaleInfo(536870912));
    setDefinedNameForFilter(nDefinedName, ph);
  }

  private void addAutoShape(JG range, int autoShape)
  {
    TD name = m_book.findBestDefinedName(TD.builtinName(autoShape), this);
    if (name != null)
      name.computeRegion(this, range);
    else
      range.clear();
  }

  public void getCriteriaRegion(JG range)
  {
    addAutoShape(range, 5);
  }

  public void getExtractRegion(JG range)
  {
    addAutoShape(range, 3);
  }

  public void getDatabaseRegion(JG range)
  {
    addAutoShape(range, 13);
  }

  public IE getPrintInfo()
  {
    return T;
  }

  public void getPrintRegion(JG range)
  {
    getPrintRegion(range, false);
  }

	public void getPrintRegion( JG printRegion, boolean ignoreDefinedNamePrintRegion )
	{
		if( !ignoreDefinedNamePrintRegion )
		{
			getPrintRegionFromName( printRegion );
		}

		// Take actual cells into account
		if( printRegion.getAreaCount() == 0 )
		{
			HK usedCellsRange = new HK();
			getActiveRange( usedCellsRange );

			// Take the drawings into account
			{
				HK usedShapesRange = new HK();

				if( hasDrawing() )
				{
					S.II_2 slideShow = getDrawingImpl();

					for( int i = 0; i < slideShow.getShapeCount(); i++ )
					{
						QC anchor = (QC) slideShow.getShapeImpl( i ).getClientAnchorReadOnly();
						if( anchor.getRow2() > usedShapesRange.getRow2() )
						{
							usedShapesRange.setRow2( anchor.getRow2() );
						}
						if( anchor.getCol2() > usedShapesRange.getCol2() )
						{
							usedShapesRange.setCol2( anchor.getCol2() );
						}
					}
				}

				if( ( !usedShapesRange.isInvalid() ) )
				{
					if( usedCellsRange.isInvalid() )
					{
						usedCellsRange.copy( usedShapesRange );
					}
					else
					{
						if( usedShapesRange.getRow2() > usedCellsRange.getRow2() )
						{
							usedCellsRange.setRow2( usedShapesRange.getRow2() );
						}
						if( usedShapesRange.getCol2() > usedCellsRange.getCol2() )
						{
							usedCellsRange.setCol2( usedShapesRange.getCol2() );
						}
					}
				}
			}

			// Print from the top-left corner of the sheet.
			if( !usedCellsRange.isInvalid() )
			{
				usedCellsRange.setCol1( 0 );
				usedCellsRange.setRow1( 0 );

				printRegion.add( usedCellsRange );
			}
		}
	}

	/**
	 * The region is cleared when no matching defined name exists, so callers see an empty region
	 * rather than stale areas.
	 */
	public void getPrintRegionFromName( JG printRegion )
	{
		TD name = m_book.findBestDefinedName( TD.builtinName( 6 ), this );

		if( name != null )
		{
			name.computeRegion( this, printRegion );
		}
		else
		{
			printRegion.clear();
		}
	}

	public void getPrintTitles( JG printTitles )
	{
		TD name = m_book.findBestDefinedName( TD.builtinName( 7 ), this );

		if( name != null )
		{
			name.computeRegion( this, printTitles );
		}
		else
		{
			printTitles.clear();
		}
	}

	public final GG getRow( int row )
	{
		return row >= m_rows.getSize() ? null : m_rows.get( row );
	}

	public final int getRow1()
	{
		return m_rows.getFirst();
	}

	/**
	 * Index of the last allocated row, -1 when the sheet has no rows.
	 */
	public final int getRow2()
	{
		return m_rows.getSize() - 1;
	}

	public SheetView getHeadlessSheetViewInfo()
	{
		return checkForInterrupt.I();
	}

	public void getText( int row, int col, boolean recalc,
		BI.T_2 text )
	{
		// Cleared first so a missing cell yields empty text. Recalculation is done only for
		// formula cells.
		text.clear();

		CC cell = getCell( row, col );
		if( cell == null )
		{
			return;
		}

		if( recalc && cell.isFormula() )
		{
			m_book.checkRecalc( true );
		}

		cell.getText( text, getGroup() );
	}

	/**
	 * Returns the format that a cell with no format of its own inherits. A non-default column
	 * format wins. When the row format is also non-default and differs, a merged copy is built in
	 * scratch slot `cell`, so `cell` must index I, ROWS and EYFN. The returned scratch object is
	 * shared, and a later call on the same slot with another row/column pair overwrites it.
	 */
	public KS getTmpFormat( int row, int col, int cell )
	{
		KS empty = null;
		KS row_format = m_rowInfo
			.getInfo( row ).getFormat();
		KS col_format = m_colInfo
			.getInfo( col ).getFormat();

		if( col_format != m_book.getDefaultFormat() )
		{
			empty = col_format;
			if( row_format != m_book.getDefaultFormat() )
			{
				// If the col and row do not match,
				// we must somehow merge them.
				if( row_format != col_format )
				{
					KS tmpFormat = I[cell];
					// The merge is rebuilt only when the source pair changed, so repeated lookups
					// for the same row and column reuse the copy. The column format is copied
					// first and the row format applied over it, so row settings take precedence.
					if( ROWS[cell] != col_format
						|| EYFN[cell] != row_format )
					{
						ROWS[cell] = col_format;
						tmpFormat.copy( col_format,
							m_book.getNullCopyInfo() );
						EYFN[cell] = row_format;
						tmpFormat.I(
							row_format );
						tmpFormat.Z = false;
						tmpFormat.I = false;
					}
					empty = tmpFormat;
				}
			}
		}
		else
		{
			// The column format is the default here, so the row format is returned as is, even
			// when it is the default too.
			empty = row_format;
		}

		return empty;
	}

	/**
	 * Applies the first matching conditional format at the given cell to a
	 * copy of the format.
	 */
	KS I( CC cell, int row, int col, KS format )
	{
		KS knew = format;

		nextInfo:
		for( int i = getConditionalFormatInfoCount(); i-- > 0; )
		{
			VB cfinfo = m_conditionalFormatInfos.get( i );
			if( !cfinfo.contains( row, col ) )
			{
				continue;
			}
			int a_count = cfinfo.getAreaCount();
			// Areas are tested backwards. With two areas this tests area 1, then area 0, and at
			// a_count 0 it moves on to the next info.
			do
			{
				if( a_count-- <= 0 )
				{
					continue nextInfo;
				}
			}
			while( !cfinfo.getArea( a_count ).contains( row, col ) );
			int count = cfinfo.getConditionalFormatCount();
			for( int j = 0; j < count; j++ )
			{
				OB cf = cfinfo.getConditionalFormat( j );

				if( cf.matches( cell, row, col ) )
				{
					// One clones only once
					try
					{
						// The clone is made only on a match, so cells without a matching condition
						// share the original. If cloning fails, the remaining conditions of this
						// info are skipped and the scan goes on with the next info.
						knew = (KS)format.clone( m_book.getNullCopyInfo() );
						cf.addToFormat( knew );
						return knew;
					}
					catch( Throwable e )
					{
						break;
					}
				}
			}
		}

		return knew;
	}

	/**
	 * No bounds check. The row must be below the row array size, as guaranteed by initRow.
	 */
	public final GG getUncheckedRow( int row )
	{
		return m_rows.get( row );
	}

	public void getValue( int row, int col,
		BI.AS val )
	{
		GG cellRow;
		CC cell;
		if( row < m_rows.getSize() && ( cellRow = m_rows.get( row ) ) != null
			&& ( cell = cellRow.getCell( col ) ) != null )
		{
			val.copy( cell );
		}
		else
		{
			val.setEmpty();
		}
	}

	/**
	 * A non-default column format is used only when its m_bUseFormat flag is set; otherwise the
	 * row format decides.
	 */
	public short getValueFormatType( int r, int c )
	{
		KS format;
		CC cell;
		if( ( cell = getCell( r, c ) ) != null )
		{
			format = cell.m_format;
		}
		else if( ( format = m_colInfo
			.getInfo( c ).getFormat() ) != m_book.getDefaultFormat() )
		{
			if( !format.m_bUseFormat )
			{
				format = m_rowInfo
					.getInfo( r ).getFormat();
			}
		}
		else
		{
			format = m_rowInfo
				.getInfo( r ).getFormat();
		}
		return format.m_valueFormat.getType();
	}

	/**
	 * Grows the row array to row + 1 and creates the row on first use, so the result is never
	 * null.
	 */
	public final GG initRow( int row )
	{
		if( m_rows.getSize() <= row )
		{
			m_rows.setSize( row + 1, true );
		}
		GG cellRow = m_rows.get( row );
		if( cellRow == null )
		{
			cellRow = new GG( this );
			m_rows.setObject( row, cellRow );
		}
		return cellRow;
	}

	public boolean isColHidden( int col )
	{
		return m_colInfo.getInfo( col ).isHidden();
	}

	public boolean isDefaultRowHeightAutomatic()
	{
		return m_rowInfo.C;
	}

	public boolean isFormulaHyperlink( int row, int col )
	{
		CC cell = getCell( row, col );
		if( cell != null && cell.isFormula() )
		{
			PZ formula = cell.getFormula();

			if( formula != null )
			{
				if( formula.isHyperlink() )
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isRowHeightAutomatic( int row )
	{
		return m_rowInfo.getInfo( row ).autoSize;
	}

	public boolean isRowHidden( int row )
	{
		return m_rowInfo.getInfo( row ).isHidden();
	}

	public boolean isRCHidden( FC rc, int nIndex )
	{
		// Any value other than FC.ROWS is treated as a column.
		return rc == FC.ROWS ? isRowHidden( nIndex ) : isColHidden( nIndex );
	}

	public void markHyperlinkAsFollowed( int row, int col )
	{
		CC cell = getCell( row, col );
		cell.setHyperlinkFollowed( true );
	}

	/**
	 * Missing and empty cells read as zero. False is returned only for a cell that holds something
	 * other than a number.
	 */
	public boolean quickGetNumber( int row, int col,
		BI.AS val )
	{
		GG cellRow;
		CC cell;
		if( row < m_rows.getSize() && ( cellRow = m_rows.get( row ) ) != null
			&& ( cell = cellRow.getCell( col ) ) != null )
		{
			if( cell.isNumber() )
			{
				val.setValue( cell.m_nNumber );
				return true;
			}
			else if( cell.isEmpty() )
			{
				val.setZero();
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			val.setZero();
			return true;
		}
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}

	public void setArrayFormula( int row1, int col1, int row2, int col2,
		XJ parser, BI.E_2 locale ) throws CellException
	{
		checkLocked( row1, col1, row2, col2, (short) 16 );
		setFormula( row1, col1, true, parser, false, locale );
		{
			// Retrieve new formula
			CC master = getCell( row1, col1 );
			master.setRC( row1, col1 );
			PZ formula = master.getFormula();
			// Set attributes
			formula.setArrayRange( m_book.getCalcEngine(), row1, col1,
				row2, col2 );

			// The master cell is set first. copyRange then covers the rest of the first row, then
			// all columns of the remaining rows, so the whole range is covered by two calls.
			HK destRange = new HK( row1, col1 );
			HK srcRange = new HK();

			// Copy the cells across
			if( col2 > col1 )
			{
				srcRange.set( row1, col1 + 1, row1, col2 );
				copyRange( srcRange, this, destRange, null,
					(short) 0, false,
					(short) 1, false );
			}

			// Copy cells down
			if( row2 > row1 )
			{
				srcRange.set( row1 + 1, col1, row2, col2 );
				copyRange( srcRange, this, destRange, null, (short) 0,
					false,
					(short) 1, false );
			}
		}
	}

	public void setClipText( String text, RangeRef destination, boolean create,
		boolean calcChanged )
	{
		H.CZ clip = new H.CZ( text );
		try
		{
			I( destination, clip, create, calcChanged );
			clip.release();
		}
		catch( Exception e )
		{
		}
	}

	public void setFormula( int row, int col, String formula,
		BI.E_2 locale ) throws CellException
	{
		setFormula( row, col, false, formula, locale );
	}

	public void setFormula( int row, int col, boolean fromArray,
		String formula, BI.E_2 locale )
		throws CellException
	{
		BI.CC group = m_book.getGroup();
		XJ f = group.getStringParser( formula );
		setFormula( row, col, fromArray, f, false, locale );
		group.release( f );
	}

	/**
	 * Returns flags describing what was changed.
	 */
	private int addFormControl( int row, int col, PZ formula, int format )
		throws J_2, OD, BA, CellException
	{
		CC cell;
		int result = 64;

		// Reuse a cell that already contains a formula.
		if( ( cell = getCell( row, col ) ) != null && cell.isFormula() )
		{
			// An existing formula cell is kept and only stamped with a new change count.
			cell.setLastChangeCount( m_book.m_relatedBooks.getNewChangeCount() );
			m_book.invalidateOrder();
		}
		else
		{
			cell = newCalcCell( row, col,
				false, true, false );
		}

		BI.GS vf = cell.getValueFormat();
		// Apply the hinted number format unless the cell holds a text format
		if( format >= 0 )
		{
			BI.GS vf2 = m_book.getValueFormat( format );

			if( vf2 != vf
				&& vf2.getType() != vf.getType()
				&& vf.getType() != 1 )
			{
				setValFormat( new HK( row, col,
					row, col ), vf2 );
				result |= 0x20;
			}
		}
		if( formula.isHyperlink() )
		{
			// Check for cut after edit
			checkEditCut( row, col, row, col );
			result |= 0x10;
		}
		cell.setFormula( formula );
		m_book.modified( false );
		// tell the listeners of the changed rows, as newCell does for a value
		updateCellRows( row, col, cell );
		C();
		if( !m_book.recalcSuspended )
		{
			recalc( row, row );
		}
		return result;
	}

	public int setFormula( int row, int col, boolean fromArray,
		XJ formula, boolean hint,
		BI.E_2 locale ) throws CellException
	{
		checkLocked( row, col, row, col, (short) 8 );
		// The parser may write a format hint into this slot. The -1 reset means "no hint", and the
		// hint is used only when the caller asks for it.
		addHyperlink[0] = -1;
		PZ parsed = m_book.getCalcEngine().
			parse( formula, m_book, this, row, col,
				0x3000
					| ( fromArray ? 16384 : 0 ),
				addHyperlink, locale );
		// For a non-array formula, the call ends with 0 when _access$1100 accepts the formula, and
		// the cell itself is not written here.
		if( !fromArray && abs() )
		{
			VF cellForm = getAssignments();
			cellForm.setFormula( parsed );
			if( _access$1100( row, col, cellForm, true ) )
			{
				return 0;
			}
		}
		return addFormControl( row, col, parsed,
			hint ? addHyperlink[0] : -1 );
	}

	public final void setText( int row, int col, BI.T_2 value )
		throws CellException
	{
		// Text longer than 32767 characters is rejected; setTextWithoutException does not check
		// the length.
		if( value.getLength() > 32767 )
		{
			throwSXException( (short) 25 );
		}
		setTextWithoutException( row, col, value );
	}

	public void setTextWithoutException( int row, int col,
		BI.T_2 value )
	{
		newCell( row, col, false, true, true ).setValue( value );
	}

	public void setTextAndFormat( int row, int col, BI.T_2 value,
		KS format, boolean createAndNotify )
	{
		CC m_cell = newCell( row, col, false, false, createAndNotify );
		if( value != null )
		{
			m_cell.setValue( value );
		}
		m_cell.setFormat( format );
	}

	public void setNumberAndFormat( int row, int col, double value,
		KS format, boolean clear )
	{
		CC m_cell = newCell( row, col, false, false, clear );
		m_cell.setValue( value );
		m_cell.setFormat( format );
	}

	public void setErrorAndFormat( int row, int col, short error,
		KS format, boolean clear )
	{
		CC m_cell = newCell( row, col, false, false, clear );
		m_cell.setError( error );
		m_cell.setFormat( format );
	}

	public void setValFormat( HK hyperRegion,
		BI.GS format )
	{
		UseFormatChange usr = new UseFormatChange( this, hyperRegion, format );
		usr.I( false );
	}

	@Override
	public void shrink()
	{
		super.shrink();

		// Shrink the row objects
		for (int i = m_rows.getSize(); i-- > 0;)
			m_rows.shrink(i);

		N.shrink();
		O_3.shrink();
	}
	
	public void sort( int row1, int col1, int row2, int col2,
		boolean acrossCols, int[] sort_offsets )
		throws CellException
	{
		sort( row1, col1, row2, col2, acrossCols, sort_offsets,
			sort_offsets.length );
	}

	/**
	 * Sort keys are 1-based offsets inside the range, and only their magnitude is validated,
	 * between 1 and the number of columns (across) or rows. With no keys the sheet is left
	 * unchanged.
	 */
	public void sort( int row1, int col1, int row2, int col2,
		boolean acrossCols, int[] sort_offsets, int offset_count )
		throws CellException
	{
		addFormControl = offset_count;
		if( addFormControl <= 0 )
		{
			return;
		}

		checkAnchors( row1, col1, row2, col2 );

		add = sort_offsets;
		HK newRange = abs = new HK( row1, col1, row2, col2 );
		access$1100 = acrossCols;
		boolean wholeRows = newRange.isWholeRows();
		int max = acrossCols ? newRange.getNrCols() : newRange.getNrRows();
		int maxNrRows = 1;
		int row;
		for( int i = 0; i < offset_count; i++ )
		{
			row = sort_offsets[i];
			if( row < 0 )
			{
				row = -row;
			}
			if( row > maxNrRows )
			{
				maxNrRows = row;
			}

			if( row < 1 || row > max )
			{
				throwBadArgument();
			}
		}

		// Whole-row ranges are narrowed to the used columns, but are kept wide enough to hold the
		// largest key. A key of 5 keeps column index 4.
		if( wholeRows )
		{
			HK area = new HK();
			getActiveRange( area );
			if( acrossCols && maxNrRows - 1 > area.getCol2() )
			{
				area.setCol2( maxNrRows - 1 );
			}
			newRange.setCol2( area.getCol2() );
		}
		// Whole-column ranges are cut to the last allocated row, extended so the largest key row
		// is included.
		if( newRange.isWholeCols() )
		{
			row = getRow2();
			if( !acrossCols && maxNrRows - 1 > row )
			{
				row = maxNrRows - 1;
			}
			newRange.setRow2( row );
		}

		// Merged cells and array formulas cannot be sorted. Also find out
		// whether a sort key row or column holds formulas.
		boolean refreshDependent = false;
		// All cells are checked before anything moves, so a merged cell or an array formula aborts
		// the sort with the sheet untouched.
		UI masterCells = new UI( this, newRange );
		if( masterCells.getFirst() )
		{
			do
			{
				if( masterCells.m_cell.m_format.m_bMergeCells )
				{
					throw new CellException( (short) 62 );
				}
				else if( masterCells.m_cell.isFormula() )
				{
					if( masterCells.m_cell.isArrayFormula() )
					{
						throw new CellException( (short) 63 );
					}
					if( !refreshDependent )
					{
						// 1-based offset of the cell inside the range. A cell two rows below row1
						// gives 3, matching key 3 or -3.
						int offset = 1 + ( acrossCols
							? masterCells.m_nCol - col1
							: masterCells.m_nRow - row1 );
						for( int i = 0; i < offset_count; i++ )
						{
							if( Math.abs( sort_offsets[i] ) == offset )
							{
								refreshDependent = true;
								break;
							}
						}
					}
				}
			}
			while( masterCells.getNext() );
		}

		// Recalculate first when a sort key holds formulas.
		if( refreshDependent )
		{
			m_book.checkRecalc( true );
		}

		// count is the number of items being reordered: rows when sorting across, columns
		// otherwise.
		int count = newRange.getNrRows();
		int transposeCount = newRange.getNrCols();

		if( !acrossCols )
		{
			count = transposeCount;
		}
		try
		{
			// addAutoShape starts as the identity. After reordering, entry k names the source row
			// or column whose cells end up at targetStart + k.
			addAutoShape = new int[count];
			CC[] transpose = new CC[count];

			// Make sure all rows of the range exist
			ensureRows( newRange.getRow2() );

			// Every row of the range exists and holds cells up to col2, so the row lookups in the
			// loops below are never null.
			for( row = newRange.getRow1(); row <= newRange.getRow2(); row++ )
			{
				GG cellRow = initRow( row );
				cellRow.growCells( newRange.getCol2() );
			}
			int targetStart = acrossCols ? newRange.getRow1() : newRange
				.getCol1();
			for( row = 0; row < count; row++ )
			{
				addAutoShape[row] = targetStart + row;
			}

			if( count > 1 )
			{
				calcRCFromLPosTwips( (int[]) addAutoShape.clone(), addAutoShape, 0, count );
			}

			SG changeRelate = m_book.m_relatedBooks;
			U.G_2 relations = U.G_2.getSingleCellLinks( this, newRange );

			int goodChangeCount = changeRelate.getNewChangeCount();
			boolean updateRows = false;
			boolean clearStrategyWorks = false;
			boolean updateAll = changeRelate.m_iCellsClearedChangeCount <= 1;

			int col;
			CC cell;
			if( acrossCols )
			{
				for( col = newRange.getCol1(); col <= newRange.getCol2(); col++ )
				{
					// All sources of a column are read before any are written, because a write may
					// overwrite a source another position still needs.
					for( row = 0; row < count; row++ )
					{
						transpose[row] = getCell( addAutoShape[row], col );
					}

					if( col < newRange.getCol2() )
					{
						for( row = 0; row < count; row++ )
						{
							// Positions that keep their content are skipped. A null source is
							// still written so the target is cleared.
							if( targetStart + row != addAutoShape[row] )
							{
								cell = transpose[row];
								if( cell == null )
								{
									updateRows = true;
									clearStrategyWorks |= updateAll;
								}
								else
								{
									// A moved cell with change count of 1 or less, or an empty
									// cell moved when updateAll is set, switches the book to
									// checking stable cells after the sort.
									if( cell.getLastChangeCount() <= 1 )
									{
										clearStrategyWorks = true;
									}
									cell.setRC( targetStart + row, col );
									cell.setLastChangeCount( goodChangeCount );
								}

								// format has moved too.
								setCell( targetStart + row, col, cell );

								// Move links too
								if( relations != null )
								{
									relations.moveLinkWithCell( cell,
										targetStart + row, col );
								}
							}
						}
					}
					else
					{
						// On the last column, also shrink rows that lost cells.
						for( row = 0; row < count; row++ )
						{
							if( targetStart + row != addAutoShape[row] )
							{
								cell = transpose[row];
								if( cell == null )
								{
									updateRows = true;
									clearStrategyWorks |= updateAll;
								}
								else
								{
									if( cell.getLastChangeCount() <= 1 )
									{
										clearStrategyWorks = true;
									}
									cell.setRC( targetStart + row, col );
									cell.setLastChangeCount( goodChangeCount );
								}
								setCell( targetStart + row, col, cell );

								// Shrink cell
								if( cell == null )
								{
									// Rows are shrunk only on the last column, once every column
									// of that row has been written.
									getRow( targetStart + row ).shrink();
								}

								// Move links too
								if( relations != null )
								{
									relations.moveLinkWithCell( cell,
										targetStart + row, col );
								}
							}
						}
					}
				}
			}
			else
			{
				for( row = newRange.getRow1(); row <= newRange.getRow2(); row++ )
				{
					GG cellRow = getRow( row );
					// get the cells already
					for( col = 0; col < count; col++ )
					{
						transpose[col] = cellRow.getCell(
							addAutoShape[col] );
					}

					// now set the cells back
					for( col = 0; col < count; col++ )
					{
						if( targetStart + col != addAutoShape[col] )
						{
							cell = transpose[col];
							if( cell == null )
							{
								updateRows = true;
								clearStrategyWorks |= updateAll;
							}
							else
							{
								if( cell.getLastChangeCount() <= 1 )
								{
									clearStrategyWorks = true;
								}
								cell.setRC( row, targetStart + col );
								cell.setLastChangeCount( goodChangeCount );
							}
							cellRow.setCell( targetStart + col, cell );

							// Move links too
							if( relations != null )
							{
								relations.moveLinkWithCell( cell,
									row, targetStart + col );
							}
						}
					}
					// Each row is shrunk after all its cells were written.
					cellRow.shrink();// shrink the cells in that row
				}
			}
			super.shrink();

			updateRows( newRange.getRow1(), newRange.getRow2(),
				false, true );
			if( clearStrategyWorks )
			{
				changeRelate.setLookAtStableCells();
			}
			if( updateRows )
			{
				changeRelate.clearedCells();
			}
		}
		catch( OutOfMemoryError e )
		{
			// The book is notified before the error is passed on.
			m_book.scheduleGC();
			throw e;
		}
		finally
		{
			// The sort state lives only for this call and is cleared on every exit path.
			abs = null;
			add = null;
			addAutoShape = null;
		}
	}
	
	public BI.T_2 unparse( CC cell, int row, int col, BI.E_2 locale )
	{
		return m_book.getCalcEngine().unparse( cell.getFormula()
			, m_book, this, row, col, locale );
	}

	public void updateRows( int row1, int row2, boolean style, boolean change )
	{
		updateRows( row1, row2, style, change, true );
	}

	public void updateRows( int row1, int row2, int hint, int mask, boolean style, boolean change )
	{
		updateRows( row1, row2, hint, mask, style, change
			, true );
	}

	public void updateRows( int row1, int row2, boolean style,
		boolean cell, boolean modified )
	{
		updateRows( row1, row2, 32, 3, style, cell, modified );
	}

	/**
	 * Listeners are notified only when E is 0 or more. The columns reported span 0 to 16383, the
	 * full row width, and style adds 0x10 to the mask.
	 */
	public void updateRows( int row1, int row2, int hint, int mask, boolean style,
		boolean cell, boolean modified )
	{
		if( cell )
		{
			extendDirty( row1, row2 );
		}
		if( modified )
		{
			m_book.modified( false );
		}
		if( E >= 0 )
		{
			if( style )
			{
				mask |= 0x10;
			}
			m_book.notifyModified( hint, mask
				, E, row1, 0, E, row2, 16383 );
		}
	}

	int auxA, auxB;
	int dirtyFirst, dirtyLast; 
	
	int sheetIndex; 

	KS currentFormat;
	
	KS styleFormat;	
	
	KS cellFormat;	

	boolean autoFilter;

	int viewFlags;

	boolean printing;

	short tabColor;

	String printTitles;
	
	short zoomLevel;

	private final DrawingClientImpl drawingClient = new DrawingClientImpl();	
	
	private RD drawingFactory = new RD()
	{
		protected BI.UF I()
		{	
			return getDrawingClient();
		}
		protected SJ createObject()
		{
			S.X_2 group = m_book.getDrawingGroupImpl();
			EF shape = new EF(getDrawingClient(), group);
			// Shapes on a chart sheet are marked transient. The shape is added to the book's
			// drawing group before it is returned.
			if (isChartSheet())
				shape.setTransient(true);
			group.addDrawing(shape);
			return shape;
		}
	};

	private boolean editCut;

	boolean neverRecalc;

	US scratchStrings = new US();
	
	US scratchStrings2 = new US();
	
	


	private BI.S_2 otherObjects;

	private BI.S_2 pivotRanges = new BI.S_2(V.CJ.class);

	private RD dataFilterFactory = new RD()
	{
		protected SJ createObject()
		{
			return new T.DataFilter(YH.this);
		}
	};

	private void initTemporaries()
	{
		m_tmpStringParser = new XJ(m_book.getGroup());
		I = new KS[3];
		ROWS = new KS[3];
		EYFN = new KS[3];
		for (int i = 0; i < 3; i++)
		{
			I[i] = new KS();
		}
	}
	
	protected YH(RI book, int sheetIndex, boolean neverRecalc)
	{
		m_book = book;
		checkForInterrupt = new SheetViewInfoCollection();
		initTemporaries();
		this.neverRecalc = neverRecalc;		
		this.sheetIndex = sheetIndex;
		internalName = "";
		name = "";
		m_rowInfo = new JE(this, false);
		m_colInfo = new JE(this, true);
		initDimensions();
		T = new IE(this);
		charAt();
		C();
		// A CellException is ignored, so validationBox may stay null; initChartSheet checks for
		// that.
		try
		{
			validationBox = addGRObject((short)20, 0.0, 0.0, 0.0, 0.0);
			validationBox.setName("delete");
			validationBox.setPos(0.0, 0.0, 0.0, 0.0);
			validationBox.getShapeImpl().setTransient(true);
			QC clientAnchor = (QC)validationBox.getShapeImpl().getClientAnchorReadOnly();
			clientAnchor.m_bDontMove = false;
			clientAnchor.m_bDontSize = true;
		}
		catch (CellException ce) { }
	}

	protected YH(YH other, BI.EI copyInfo)
	{
		super(other, copyInfo);	
		m_book = (RI)other.m_book.getDstCopy(copyInfo);
		checkForInterrupt = new SheetViewInfoCollection();
		initTemporaries();
		// An undo copy leaves name, internalName and neverRecalc at their defaults here.
		if (!copyInfo.isUndo())
		{					
			this.neverRecalc = m_book.m_bNeverRecalc;
			this.name = other.name;
			this.internalName = other.internalName;
		}
	}

	/**
	 * Does nothing without a group. Null rows and non-formula cells are skipped. Shapes and
	 * conditional formats are visited only when inShapes is set.
	 */
	void visitFormulas(boolean inShapes, boolean inConditionalFormats, boolean interruptible, short flags)
		throws InterruptedException
	{	
		BI.CC aux = m_book.getGroup();
		if (aux == null)
			return;
		int rows = getRowCount();
		for (int i = 0; i < rows; i++)
		{
			GG row = m_rows.get(i);
			if (row == null)
				continue;
			// The interrupt check runs once per stored row, not per cell.
			if (interruptible && aux != null)
				aux.checkForInterrupt();			
			int columns = row.getColCount();
			CC[] cells = row.m_cells;
			for (int j = 0; j < columns; j++)
			{
				CC cell = cells[j];
				if (cell == null || !cell.isFormula())
					continue;
				cell.visitFormula(inShapes, inConditionalFormats);
			}
		}
		if (inShapes)
		{
			if (hasDrawing())
			{
				S.II_2 d = getDrawingImpl();
				for (int i = 0; i < d.getShapeCount(); i++)
				{
					S.JB shape = d.getShapeImpl(i);
					if (shape.m_cd != null)
						shape.m_cd.markUsed(flags);
				}
			}
			for (int i = getConditionalFormatInfoCount() - 1; i >= 0; i--)
			{
				VB cfi = getConditionalFormatInfo(i);
				cfi.setFormulasAsUsed();
			}
		}
	}	

	public void setUsed()
	{
		UI iter = new UI(this);
		if (iter.getFirst())
		{
			do 
			{
				iter.m_cell.setUsed();
			} while (iter.getNext());
		}
		if (hasDrawing())
		{
			S.II_2 drawing = getDrawingImpl();
			for (int i = 0; i < drawing.getShapeCount(); i++)
			{
				S.JB shape = drawing.getShapeImpl(i);
				shape.m_cd.setFontsUsed();
			}
		}
		m_rowInfo.F();
		do
		{
			m_rowInfo.S.getFormat().setUsed();
		} while (m_rowInfo.Z());
		m_colInfo.F();
		do
		{
			m_colInfo.S.getFormat().setUsed();
		} while (m_colInfo.Z());

		cellFormat.setUsed();
		styleFormat.setUsed();
		currentFormat.setUsed();
		for (int i = 0; i < getPivotRangeCount(); i++)
		{
			V.CJ pivotRange = getPivotRangeImpl(i);
			pivotRange.setUsed();
		}
	}

	void initDimensions()
	{				
		m_rowInfo.I(1048575, 255, 255, true);
		m_colInfo.I(16383, 2342, 1860, false);

		// The whole row range starts out dirty.
		extendDirty(0, 1048575);
	}

	void reset(boolean initFormats)
	{		
		final SheetView viewInfo = getHeadlessSheetViewInfo();
		initDimensions();
		
		tabColor = 0;
		autoFilter = false;
		viewFlags = 17408;
		printing = false;
		editCut = false;
		zoomLevel = 0;
		currentFormat = null;
		styleFormat = null;
		cellFormat = null;
		viewInfo.init();
		T.init(DB.getBasicLocaleInfo(m_book.getGroup()));
		this.internalName = getNextAvailableSheetName(false, true);
		this.setNameValue(getNextAvailableSheetName(false, false), true, false);
		// Each of the four selections that has no area is set to cell (0, 0).
		for (int selectionIndex = 0; selectionIndex < 4; selectionIndex++)
		{
			if (viewInfo.getSelection(selectionIndex).getAreaCount() == 0)
			{
				viewInfo.getSelection(selectionIndex).setSelection(0, 0);
			}
		}
			
		// reset(false) leaves the three format fields null.
		if (initFormats)
			initDefaultFormats();
	}	
	
	public void initChartSheet()
	{
		try
		{
			if (validationBox != null && !validationBox.getShapeImpl().isDeleted())
				removeGRObject(validationBox);
			this.setSheetType((short)1);
			getHeadlessSheetViewInfo().reset();
		}
		catch (CellException ce)
		{
			ce.printStackTrace();
		}
	}	

	/**
	 * Cells are always cleared; row/column info, view, strings, locale, names and hyperlinks only
	 * with includeMetaData.
	 */
	private void clearSheet(boolean includeMetaData)
	{
		super.clear();
		if (includeMetaData)
		{
			printTitles = null;
			m_rowInfo.clear();
			m_colInfo.clear();
			initDimensions();
			getHeadlessSheetViewInfo().clear();
			scratchStrings.clear();
			scratchStrings2.clear();
			T.clear();

			internalName = "";
			name = "";
			
			cancel.clear();
		}
	}
	
	void setRow(int rowNumber, GG rowData)
	{
		m_rows.setObject(rowNumber, rowData);
	}
	
	void setCell(int rowNumber, int columnNumber, CC cell)
	{
		m_rows.get(rowNumber).m_cells[columnNumber] = cell;
	}
	
	/**
	 * The size becomes rowLength + 1 so index rowLength is valid; the array is never shrunk.
	 */
	void ensureRows(int rowLength)
	{
		if (rowLength >= m_rows.getSize())
		{
			m_rows.setSize(rowLength + 1, true);
		}
	}
	
	void ensureRows(int rowLength, boolean forceCopy)
	{
		if (rowLength >= m_rows.getSize())
		{
			m_rows.setSize(rowLength + 1, forceCopy);
		}
	}	

	private int maxLevel = 255;
	
	/**
	 * The level only rises; it starts at 255.
	 */
	void updateMaxLevel(int level)
	{
		if (level > maxLevel)
		{
			maxLevel = level;
		}
	}
	
	boolean equalsName(String name)
	{
		return getBook().getGroup().equalsIgnoreCase(this.name, name);
	}
	
	boolean equalsInternalName(String internalName)
	{
		return getBook().getGroup().equalsIgnoreCase(this.internalName, internalName);
	}			
		
	String name;
		
	String internalName;	
	
	void setNameValue(String name, boolean markChanged, boolean updateAutoName)
	{
		// Compares null-safely; nothing happens when the name is unchanged.
		if ((this.name == null) != (name == null) || (name != null && !name.equals(this.name)))
		{
			this.name = name;
			if (markChanged)
			{
				m_book.modified(false);
				// A negative sheetIndex skips notification.
				if (sheetIndex >= 0)
					m_book.notifyModified(4,
						32, sheetIndex, 1048575, 16383, sheetIndex, -2, -2);
				if (updateAutoName)
				{
					charAt();
					C();
				}
			}
		}
	}

	/**
	 * Runs only while cellFormat is null; all three format fields then share one registered
	 * format.
	 */
	void initDefaultFormats()
	{
		if (cellFormat == null)
		{
			KS temp = new KS();
			temp.I(m_book.getFont(0), m_book.getDefaultValueFormat(), 
				m_book.getDefaultValidationRule(), false, 
				false, false, false, 4095, null, 
				(short)2, 0, false, (short)1, 
				(short)0, false, (short)0, false, true, false, 
				false, true, false, 0, 14, 0, false);
			int fi = m_book.m_formats.makeNewIndex(temp);
			KS format = m_book.getFormat(fi);		
			currentFormat = format;			
			styleFormat = format;
			cellFormat = format;
		} 
	}

	KS mergeFormat(KS formatA, KS formatB)
	{	
		if (formatB != m_book.getDefaultFormat())
		{
			if (formatA != m_book.getDefaultFormat() && formatA != formatB)
			{
				KS filler = (KS)formatB.clone(m_book.getNullCopyInfo());
				filler.I(formatA);
				formatB = m_book.newFormat(filler);
			}
		}
		else
		{
			formatB = formatA;
		}
		return formatB;
	}

	/**
	 * The column format is passed as formatB, so it is the base when both row and column carry
	 * formats.
	 */
	KS getCellFormat(int rowIndex, int columnIndex)
	{
		KS rowFormat = m_rowInfo.getInfo(rowIndex).getFormat();
		KS columnFormat = m_colInfo.getInfo(columnIndex).getFormat();		
		return mergeFormat(rowFormat, columnFormat);		
	}		

	private CC oldCell;

	private final CC.Factory defaultCellFactory = new CC.Factory();
	
	public CC newCell(int rowIndex, int columnIndex, boolean keepOldCellsWhenFormatting, boolean setRowFormat, boolean addToRows, CC.Factory factory)
	{
		GG row = initRow(rowIndex);
		CC oldCell = row.getCell(columnIndex);
		CC cell = oldCell;
		this.oldCell = null;
		SG related = m_book.m_relatedBooks;
		
		// A missing cell is judged by the related books' cleared count; an existing one by its own
		// last change count.
		if ((cell == null ? related.m_iCellsClearedChangeCount : cell.getLastChangeCount()) <= 1)
		{
			related.setLookAtStableCells();
		}

		// The old cell is kept aside in the field, not reused, and a new cell takes its place with
		// the old cell's format.
		if (cell != null && keepOldCellsWhenFormatting && cell.I())
		{
			this.oldCell = cell;
			cell = null;
		}

		boolean firstTimeForCell = cell == null || !factory.accepts(cell); 
		if (firstTimeForCell)
		{
			KS format = null;
			if (oldCell == null)
			{
				// A fresh cell takes the merged row and column format only when setRowFormat is
				// set; otherwise the book default.
				format = setRowFormat ? getCellFormat(rowIndex, columnIndex) : m_book.getDefaultFormat();
			}
			else
			{
				format = oldCell.getFormat();
			}
			
			cell = factory.create(this, format, rowIndex, columnIndex);
			if (oldCell != null)
			{
				if (this.oldCell != null)
					row.setCell(columnIndex, null);
				else
					row.clear(columnIndex);
				C();
			}
			else
				row.growCells(columnIndex);

			row.setCell(columnIndex, cell);
		}
		
		// Every call stamps a new change count, even when the existing cell was reused.
		cell.setLastChangeCount(related.getNewChangeCount());
		if (addToRows)
			updateCellRows(rowIndex, columnIndex, cell);
		// The hyperlink-followed state carries over from the replaced cell.
		if (oldCell != null)
		{
			if (oldCell.isHyperlinkFollowed())
				cell.setHyperlinkFollowed(true);
		}
		cancel();		
		return cell;
	}	
	
	public CC newCell(int rowIndex, int columnIndex, boolean preserveOld, boolean makeFormat, boolean addToRows)
	{	
		return newCell(rowIndex, columnIndex, preserveOld, makeFormat, addToRows,
			defaultCellFactory);
	}
	
	public CC newCalcCell(int rowIndex, int columnIndex, boolean calledByReplaceLabel, boolean setRowFormat, boolean addToRows)
	{
		return newCell(rowIndex, columnIndex, calledByReplaceLabel, setRowFormat, addToRows,
			m_book.getCalcEngine().getCellFactory());
	}
		
	private void updateCellRows(int rowIndex, int columnIndex, CC cell)
	{
		int rowEnd = rowIndex;
		// For a merged cell the row update runs down to the last row of the merge area.
		if (cell.m_format.m_bMergeCells)
		{
			HK merge = getMergedCell(rowIndex, columnIndex);
			rowEnd = merge.getRow2();
		}	
		updateRows(rowIndex, rowEnd, false, true);
	}	
	
	/**
	 * One VF is reused and cleared on every call; a caller must not keep it across calls.
	 */
	VF assignments;
	VF getAssignments()
	{
		if (assignments == null)
			assignments = new VF();
		assignments.clear();
		return assignments;
	}

	void refreshColumn(int columnIndex, boolean refreshRows)
	{
		m_colInfo.J(columnIndex);
		if (refreshRows)
		{
			invalidateAll(false, false);
		}
	}
	
	void refreshRow(int rowIndex, boolean refreshColumns)
	{
		m_rowInfo.J(rowIndex);
		if (refreshColumns)
		{
			invalidateAll(false, false);
		}
	}
	
	public void setModified()
	{
		m_book.modified(false);
	}
	
	public void invalidateAll(boolean formulasOnly, boolean dirty)
	{		
		markChanged(formulasOnly, dirty, true);
	}

	void markChanged(boolean formulasOnly, boolean dirty, boolean updateBook)
	{
		if (dirty)
			extendDirty(0, 1048575);

		if (updateBook)
		{
			m_book.modified(false);
		}

		int modifiedType = 4;
		int modifiedData = 0;
		if (formulasOnly)
		{
			modifiedType |= 8;	   
			modifiedData = 128;
		}
		// Notification is sent only for a non-negative sheetIndex.
		if (sheetIndex >= 0)
			m_book.notifyModified(modifiedType, modifiedData, sheetIndex, 1048575, 16383, sheetIndex, -2, -2);
	}

	/**
	 * The range only grows; reversed bounds are swapped first. Example: (10, 3) with an empty
	 * range gives 3 to 10.
	 */
	void extendDirty(int rowStart, int rowEnd)
	{
		if (rowStart > rowEnd)
		{
			// swap
			int temp = rowStart; 
			rowStart = rowEnd; 
			rowEnd = temp;
		}
		if (rowStart < dirtyFirst)
			dirtyFirst = rowStart;
		if (rowEnd > dirtyLast)
			dirtyLast = rowEnd;
	}
	
	/**
	 * First above last marks an empty range; the next extendDirty sets both bounds.
	 */
	void resetDirty()
	{
		dirtyFirst = 1048575;
		dirtyLast = 0;
	}	

	void recalc(int areaStartRow, int areaEndRow)
	{
		m_book.getCalcEngine().recalc(this, areaStartRow, areaEndRow);
	}
	
	void setColInfo(int columnIndex, int columnEnd, boolean markChanged, int width, KS format, int hiddenLevel, boolean listItem, boolean undoable) throws CellException
	{
		m_book.modified(false);
		m_colInfo.I(columnIndex, columnEnd, markChanged,
		              false, width, format, hiddenLevel, listItem, undoable);		
	}
	
	public void setColWidth(int column, int width, int numberOfSpacesSpan, boolean processGroups) throws CellException
	{
		m_book.beginSupBookCheck();
		try
		{
			prepareFixup(false, true, 0, column);
			try
			{
				m_colInfo.I(column, width, numberOfSpacesSpan, processGroups, false);
				invalidateAll(false, true);
			}
			finally
			{
				finishFixup(false, true, 0, column);
			}
		}
		finally
		{
			m_book.endSupBookCheck();
		}
	}

	public void setDefaultColWidth(int numberOfSpacesSpan) throws OD
	{
		prepareFixup(false, true, 0, 0);
		m_colInfo.I(numberOfSpacesSpan, false);
		invalidateAll(false, true);
		finishFixup(false, true, 0, 0);
	}	
	
	public void setColHidden(int column, int width, boolean value) throws CellException
	{
		prepareFixup(false, true, 0, column);
		m_colInfo.I(column, width, value);
		invalidateAll(false, true);
		finishFixup(false, true, 0, column);
	}	
        
	public void setRowInfo(int rowIndex, int rowEndIndex, boolean markChanged, boolean notify, int height, KS format,
							int hiddenLevel, boolean listItem, boolean undoable) throws CellException
	{
		m_book.modified(false);
		m_rowInfo.I(rowIndex, rowEndIndex, markChanged, notify, height, format, hiddenLevel, listItem, undoable);		
	} 

	public void setRowHeight(int rowIndex, int heightInTwips, int numberOfFontPixels, boolean twoDigitRow, boolean optimal) throws CellException
	{
		m_book.beginSupBookCheck();
		prepareFixup(true, false, rowIndex, 0);
		m_rowInfo.I(rowIndex, heightInTwips, numberOfFontPixels, twoDigitRow, optimal);
		// Rows are marked dirty only for an optimal height.
		invalidateAll(false, optimal);
		finishFixup(true, false, rowIndex, 0);
		m_book.endSupBookCheck();
	}

	void setDefaultRowHeight(int defaultRowHeight, boolean zeroHeight) throws OD
	{
		prepareFixup(true, false, 0, 0);
		m_rowInfo.I(defaultRowHeight, zeroHeight);
		invalidateAll(false, zeroHeight);
		finishFixup(true, false, 0, 0);		
	}

	/**
	 * While a data filter is hiding data, unhiding through this method is ignored;
	 * setRowHiddenDirect bypasses that check.
	 */
	public void setRowHidden(int rowIndex, int heightInTwips, boolean value) throws CellException
	{
		if (!value && hasDataFilter() && getDataFilter().isHidingData())
		{
			return;
		}
		setRowHiddenDirect(rowIndex, heightInTwips, value);
	}
	
	public void setRowHiddenDirect(int rowIndex, int heightInTwips, boolean value) throws CellException
	{
		prepareFixup(true, false, rowIndex, 0);
		m_rowInfo.I(rowIndex, heightInTwips, value);
		// The dirty range is extended only when a row is unhidden.
		invalidateAll(false, !value);
		finishFixup(true, false, rowIndex, 0);			
	}

	boolean hasValue(int rowIndex, int columnIndex)
	{
		CC aux = getCell(rowIndex, columnIndex);
		return aux != null && aux.isValue();
	}		

	void updateRow(int rowIndex, boolean markChanged, boolean addToRows)
	{
		updateRows(rowIndex, rowIndex, markChanged, addToRows);
	}	

	public void writeTabbedText(int startRow, int startCol, int endRow, int endCol, boolean toValues,
		H.UI ir, BI.T_2 or, short encoding) throws Exception
	{		
		BI.IS encoder = null;
		if (or == null)
			encoder = DB.getTextConverter(encoding);
		HK rect = new HK(startRow, startCol, endRow, endCol);
		BI.PZ content = new BI.PZ();
		byte[] bytesArray = new byte[48];
		
		{
			boolean allRows = rect.isWholeRows();
			boolean allCols = rect.isWholeCols();

			// Rows past the stored rows are never scanned, so the last row is clamped to both the
			// row array size and the rectangle.
			int lastRow = m_rows.getSize() - 1;
			if (lastRow > rect.getRow2())
			{
				lastRow = rect.getRow2();	
			}

			if (allRows)
			{
				if (allCols)
				{
					getActiveRange(rect);
				}
				else
				{
					// Whole rows only: the column span starts empty (0 to -1) and widens to the
					// furthest cell of any stored row in range.
					rect.setCols(0, -1);
					for (int r = rect.getRow1(); r <= lastRow; r++)
					{
						GG row = getRow(r);
						if (row != null)
						{
							int col2 = row.getCell2();
							if (col2 > rect.getCol2())
								rect.setCol2(col2);
						}
					}
				}
			}
			else if (allCols)
			{
				// drop trailing rows without any cell in the column range
				while (lastRow > rect.getRow1())
				{
					GG row = getRow(lastRow);
					CC cell = null;
					if (row != null)
					{
						for (int col = rect.getCol1(); col <= rect.getCol2(); col++)
						{
							if ((cell = row.getCell(col)) != null)
								break;
						}
					}
					if (cell != null)
						break;					
					--lastRow;
				}
				rect.setRow2(lastRow);
			}
		}

		// An invalid rectangle becomes (0, 0, -1, -1), so the row loop never runs and only the
		// encoder's leading bytes are written.
		if (rect.isInvalid())
			rect.set(0, 0, -1, -1);
		
		// The empty buffer is converted first, so whatever the encoder emits before any text is
		// written ahead of the rows. A negative count means the array is too small: a call with a
		// null array returns the needed length, and the conversion is retried.
		int bytesUsed = encoder == null ? 0 : encoder.fromUnicode(bytesArray, content, 0, 0);
		if (bytesUsed < 0)
		{
			int length = encoder.fromUnicode(null, content, 0, 0);
			bytesArray = new byte[length];
			bytesUsed = encoder.fromUnicode(bytesArray, content, 0, 0);
		}
		if (bytesUsed > 0)
		{
			ir.write(bytesArray, 0, bytesUsed);
		}
		
		for (int r = rect.getRow1(); r <= rect.getRow2(); r++)
		{
			GG row = this.getRow(r);
			// There is no loop bound; the column loop ends only at getCol2 after writing the row
			// terminator. Cells are separated by a tab and rows end in '\n' for or, or "\r\n"
			// through the encoder.
			for (int c = rect.getCol1();; c++)
			{
				if (row != null)
				{
					CC cell = row.getCell(c);
					if (cell != null)
					{
						if (toValues)
							cell.getText(content, getGroup());
						else
							cell.m_format.m_valueFormat.format(getGroup(), cell, content);
						if (or != null)
						{
							or.fastGrowSize(content.m_nLength);
							or.append(content);
						}
						else
						{
							int length = content.getLength();
							// Same retry rule as the first conversion: a negative count grows
							// bytesArray to the length returned by the null-array call.
							int bytesUsed2 = encoder.continueFromUnicode(bytesArray,
								content, 0, length);
							if (bytesUsed2 < 0)
							{
								bytesArray = new byte[encoder.continueFromUnicode(null, content, 0, length)];
								bytesUsed2 = encoder.continueFromUnicode(bytesArray, content, 0, length);
							}
							ir.write(bytesArray, 0, bytesUsed2);
						}
					}				
				}
				
				if (c == rect.getCol2())
				{
					if (or != null)
					{
						or.append('\n');
					}
					else
					{
						content.clear();
						content.append('\r');
						content.append('\n');
						ir.write(bytesArray, 0,
							encoder.continueFromUnicode(bytesArray, content, 0, 2));
					}
					break;
				}
				else
				{
					if (or != null)
					{
						or.append('\t');
					}
					else
					{
						content.clear();
						content.append('\t');
						ir.write(bytesArray, 0,
							encoder.continueFromUnicode(bytesArray, content, 0, 1));
					}					
				}
			} // for each column				
		} // for each row
	}
	
	
	private int copyCount;
	private HK oldPictureRange = new HK();
	private HK formatRange = new HK();
	private _Move moveHelper;

	short[] hyperlinkFlags = new short[1];

	private PZ borrowed(int dstRow, int dstCol, CC cc, JD factory) {
		PZ formula = cc.getFormula();
		if (!formula.isArrayFormula())
			return formula.clone(factory);

		int arrayR1 = formula.getArrayRow1();
		int arrayC1 = formula.getArrayCol1();
		int arrayR2 = formula.getArrayRow2();
		int arrayC2 = formula.getArrayCol2();
		// When the target lies inside the array on this sheet, the shared formula itself is
		// returned, not a clone.
		if (dstRow >= arrayR1 && dstRow <= arrayR2 && dstCol >= arrayC1
				&& dstCol <= arrayC2
				&& cc.m_sheet == this) {
			return formula; // target lies inside the array range on this sheet
		}

		// The array is clipped to addToFormat before offsets are taken, so the anchor becomes the
		// clipped top-left cell.
		if (arrayR1 < addToFormat.getRow1())
			arrayR1 = addToFormat.getRow1();
		if (arrayR2 > addToFormat.getRow2())
			arrayR2 = addToFormat.getRow2();
		if (arrayC1 < addToFormat.getCol1())
			arrayC1 = addToFormat.getCol1();
		if (arrayC2 > addToFormat.getCol2())
			arrayC2 = addToFormat.getCol2();

		int offRow = cc.getRow();
		int offCol = cc.getCol();
		// A cell that is not the clipped anchor reuses the formula of the destination cell at the
		// same offset from the moved anchor.
		if (offRow != arrayR1 || offCol != arrayC1) {
			cc = getCell(dstRow - (offRow - arrayR1), dstCol - (offCol - arrayC1));
			return cc.getFormula();
		}
		// arrayFormula - reference cell
		PZ ret = formula.clone(factory);
		int r1 = dstRow;
		int c1 = dstCol;
		// The copied array keeps its extent from dstRow/dstCol. For example, rows 2..4 moved to
		// row 10 give 10..12, then clipped to addOldPicture.
		int r2 = dstRow + (arrayR2 - arrayR1);
		int c2 = dstCol + (arrayC2 - arrayC1);
		if (r1 < addOldPicture.getRow1())
			r1 = addOldPicture.getRow1();
		if (r2 > addOldPicture.getRow2())
			r2 = addOldPicture.getRow2();
		if (c1 < addOldPicture.getCol1())
			c1 = addOldPicture.getCol1();
		if (c2 > addOldPicture.getCol2())
			c2 = addOldPicture.getCol2();
		ret.setArrayRange(m_book.getCalcEngine(), r1, c1, r2, c2);

		return ret;
	}

	/**
	 * Existing cells are left as they are. Each new cell gets format and the same change count.
	 */
	public void createNewValueCells(int r1, int c1, int r2, int c2, KS format) {
		int cgTime = m_book.m_relatedBooks.getNewChangeCount();
		ensureRows(r2);
		for (int r = r1; r <= r2; r++) {
			GG cur = initRow(r);
			cur.growCells(c2);
			CC[] cells = cur.m_cells;
			for (int c = c1; c <= c2; c++) {
				CC cc = cells[c];
				if (cc == null) {
					cc = new CC(this, format);
					cells[c] = cc;
					cc.setLastChangeCount(cgTime);
				}
			}
		}
	}

	/**
	 * A row past the end, or a missing row, is left alone.
	 */
	void C(int idx) {
		if (idx > getRow2() || getRow(idx) == null)
			return;
		setRow(idx, null);
	}

	/**
	 * True as soon as any column format differs from fmt. The do-while requires m_colInfo.D() to
	 * be non-null.
	 */
	boolean I(KS fmt) {
		FE curCol = m_colInfo.D();
		do {
			KS colFormat = curCol.getFormat();
			if (fmt != colFormat)
				return true;
			curCol = curCol.next;
		} while (curCol != null);

		return false;
	}

	/**
	 * Cells fmr..lmr, fmc..lmc are to move by rt rows and ct columns. The first flag makes it an
	 * insert (anchors at the edge grow), the second a delete (anchors over the removed cells
	 * die); with both false it is a plain move. Anchors may veto (OD) before anything changes.
	 */
	public void prepareForMove(int fmr, int fmc, int lmr, int lmc, int rt, int ct,
							   boolean includeFormulas, boolean includeFormatting, boolean includeNamesWithinRange,
							   boolean relativeAbsoluteSensitive, int options) throws OD {
		append = new _Move(fmr, fmc, lmr, lmc, rt, ct, includeFormulas,
				includeFormatting, includeNamesWithinRange,
				relativeAbsoluteSensitive, options);
	}

	/**
	 * A second call does nothing.
	 */
	public void cleanupMove() {
		if (append != null) {
			append.release();
			append = null;
		}
	}

	public void move(int fromRow1, int fromCol1, int fromRows, int fromCols,
					 int rowTo, int colTo, boolean includeFormulas, boolean includeFormatting,
					 boolean includeNamesWithinRange, boolean relativeAbsoluteSensitive,
					 int options) throws J_2, OD, BA {
		prepareForMove(fromRow1, fromCol1, fromRows, fromCols, rowTo, colTo,
				includeFormulas, includeFormatting, includeNamesWithinRange,
				relativeAbsoluteSensitive, options);
		// formula references follow the moved cells (and inserted or deleted rows and columns,
		// which the first two flags mark)
		if (m_book.getCalcEngine() != null)
			m_book.getCalcEngine().fixupMove(this, fromRow1, fromCol1, fromRows, fromCols, rowTo, colTo,
				includeFormulas || includeFormatting);
		finishMove();
	}// move

	/**
	 * runs the move prepared by prepareForMove and cleans it up.
	 */
	public void finishMove() throws J_2, OD, BA {
		// Requires prepareForMove first. If append.apply() throws, the prepared move is not cleaned
		// up.
		append.apply();
		cleanupMove();
	}

	/**
	 * Reuses a conditional format whose areas equal areas, otherwise adds one.
	 * addConditionalFormatsWithoutShrink always adds, so equal entries can repeat. Null or empty
	 * areas, or null ranges, do nothing.
	 */
	void borrowedFinal(OB[] areas, KK[] ranges) {
		if (areas == null || areas.length == 0 || ranges == null)
			return;

		VB cf = null;
		int count = getConditionalFormatInfoCount();
		for (int i = 0; i < count; i++) {
			VB _cf = getConditionalFormatInfo(i);
			if (_cf.equals(areas)) {
				cf = _cf;
				break;
			}
		}
		if (cf == null) {
			cf = VB.create(this);
			for (int i = 0; i < areas.length; i++)
				cf.add(areas[i]);
			m_conditionalFormatInfos.add(cf);
		}

		JG fix = new JG();
		for (int i = 0; i < ranges.length; i++)
			fix.add(ranges[i]);
		cf.addRanges(fix);
	}

	public void addConditionalFormatsWithoutShrink(OB[] areas, KK[] ranges) {
		if (areas == null || areas.length == 0 || ranges == null)
			return;

		VB cf = VB.create(this);
		for (int i = 0; i < areas.length; i++)
			cf.add(areas[i]);
		m_conditionalFormatInfos.add(cf);

		JG fix = new JG();
		for (int i = 0; i < ranges.length; i++)
			fix.add(ranges[i]);
		cf.addRanges(fix);

	}

	//
	// for loading
	//

	void I(RangeRef target, H.NI reader,
				  boolean transpose, boolean replace) throws Exception {
		//
		// tabs are the separator unless commas outnumber them
		//
		char sep = '\t';
		// Tabs add one and commas subtract one across the whole input. For example, 3 commas and 1
		// tab give -2, which selects ','. A tie keeps the tab.
		int sepWithTab = 0;
		reader.restart();
		char c = reader.getNextChar();
		while (c != 0) {
			while (c != '\r' && c != '\n') {
				if (c == '\t')
					sepWithTab++;
				if (c == ',')
					sepWithTab--;
				c = reader.getNextChar();
				if (c == 0)
					break;
			}

			// CRLF is consumed as one break. A lone CR or LF is also one break.
			if (c == '\r' || c == '\n') {
				char prevC = c;
				c = reader.getNextChar();
				if (prevC == '\r' && c == '\n') {
					c = reader.getNextChar();
				}
			}

			if (c == 0)
				break;
		}// init sep

		if (sepWithTab < 0)
			sep = ',';

		//
		// find size of input data
		//
		reader.restart();
		// c2 starts at 1, so a line without separators still counts as one column. Separators
		// inside quotes are not counted, but a line break always ends the row.
		int r2 = 0;
		int c2 = 1;
		c = reader.getNextChar();
		while (c != 0) {
			r2++;
			int colCount = 1;

			boolean inQuotes = false;
			do {
				if (c == '"') {
					inQuotes = !inQuotes;
				}
				boolean endReached = c == '\r' || c == '\n';
				if (endReached)
					break;
				if (c == sep && !inQuotes)
					colCount++;
				c = reader.getNextChar();
			} while (c != 0);

			c2 = Math.max(c2, colCount);

			if (c == '\r' || c == '\n') {
				char prevC = c;
				c = reader.getNextChar();
				if (prevC == '\r' && c == '\n') {
					c = reader.getNextChar();
				}
			} else if (c == 0)
				break;
		}// while

		// The target is resized to the data. Empty input leaves row2 = row1 - 1 and returns before
		// anything is cleared.
		target.setRow2(target.getRow1() + r2 - 1);
		target.setCol2(target.getCol1() + c2 - 1);

		if (r2 == 0)
			return; // no pasting

		// Data reaching past row 1048575 or column 16383 is rejected before the paste area is
		// cleared.
		if ((target.getRow2() > 1048575)
				|| (target.getCol2() > 16383))
			throwSXException((short) 28);

		char[] dBuf = new char[32768];
		short[] tFormatSearch = new short[1];

		clear(target.getRow1(), target.getCol1(), target.getRow2(), target
						.getCol2(),// paste area
				false, (short) 7,
				replace ? (short) 7
						: (short) 6
				,
				transpose);

		// Stays true unless every row is read, so any exception triggers m_book.scheduleGC(). The parser is
		// released either way.
		boolean delayedCleanUp = true;
		XJ strParser = getGroup().getStringParser();
		final int _CHG = m_book.m_relatedBooks.getNewChangeCount();
		try {
			reader.restart();
			ensureRows(target.getRow2());

			int curRow = target.getRow1();

			c = reader.getNextChar();
			while (c != 0) {
				GG cur = initRow(curRow);
				int curCol = target.getCol1();
				while ((c != 0) && (c != '\r') && (c != '\n')) {
					int pos = 0;
					boolean inQuotes = false;
					char quoteC = 0;
					int posOfQuote = 0;
					do {
						if (c == '"') {
							inQuotes = !inQuotes;
							posOfQuote = 1;
						} else
							posOfQuote = 0;
						// quoteC counts a run of consecutive quotes. For "a""b" the opening quote
						// and the closing quote are dropped, and in the doubled pair only the
						// second quote (quoteC 2) is kept, giving a"b.
						if (posOfQuote != 0)
							quoteC++;
						else
							quoteC = 0;

						// at the end ?
						boolean endReached = c == '\r' || c == '\n';
						endReached |= c == sep && !inQuotes;
						if (endReached)
							break;

						// dBuf holds 32768 chars, but a field stops at 32767 characters.
						if (pos == 32767)
							throwSXException((short) 25);

						// drop quotes that open or close a quoted field; a doubled quote keeps one
						if (inQuotes && quoteC == 1 || !inQuotes
								&& posOfQuote != 0)
							;
						else
							dBuf[pos++] = c;
						c = reader.getNextChar();
					} while (c != 0);

					// An empty field creates no cell, but the column still advances.
					if (pos != 0) {
						// leading 0
						boolean firstDigitsNull = calcRCFromLPosPixels(dBuf, pos);

						// parse
						//
						strParser.init(dBuf, 0, pos);

						tFormatSearch[0] = -1;
						CC cc;
						if (replace) {
							cur.growCells(target.getCol2());
							cc = new CC(this, getCellFormat(curRow, curCol));
							cc.setLastChangeCount(_CHG);
							// The text is kept as a string when it has a leading zero, when the
							// format type is 8, or when number conversion fails.
							if (firstDigitsNull
									|| cc.m_format.m_valueFormat
									.getType() == 8
									|| !cc.stringToNumber(m_book.group,
									strParser,
									transpose ? null
											: tFormatSearch))
								cc.setValue(strParser);
							cur.setCell(curCol, cc);
						} else {
							cc = newCell(curRow, curCol, false, true, false);
							if (firstDigitsNull
									|| cc.m_format.m_valueFormat
									.getType() == 8
									|| !cc.stringToNumber(m_book.group,
									strParser,
									transpose ? null
											: tFormatSearch))
								cc.setValue(strParser);
						}

						// tFormatSearch is null while transposing, so a detected format is applied
						// only without transpose, and only if it differs.
						if (!transpose && tFormatSearch[0] >= 0) {
							BI.GS fmt = m_book.getValueFormat(tFormatSearch[0]);
							if (fmt != cc.m_format.m_valueFormat) {
								HK r = new HK(curRow, curCol);
								setValFormat(r, fmt);
							}
						}
					}

					// Only a separator advances the column. A line break or end of input ends the
					// row.
					if (c == sep) {
						c = reader.getNextChar();
						curCol++;
					}
				}

				m_rows.shrink(curRow);

				if (c == '\r' || c == '\n') {
					char prevC = c;
					c = reader.getNextChar();
					if (prevC == '\r' && c == '\n') {
						c = reader.getNextChar();
					}
					curRow++;
					continue;
				} else if (c == 0)
					break;
			}// while

			delayedCleanUp = false;
		} finally {
			m_book.group.release(strParser);
			if (delayedCleanUp)
				m_book.scheduleGC();
		}

		// Reached only on success, because an exception propagates past it.
		super.shrink();
	}

	/**
	 * Leading spaces are skipped. An all-space or empty buffer gives false.
	 */
	private boolean calcRCFromLPosPixels(char[] a, int pos) {
		for (int i = 0; i < pos; i++) {
			if (a[i] == '0')
				return true;
			else if (a[i] != ' ')
				return false;
		}
		return false;
	}

	public final BI.CC getGroup() {
		return m_book.getGroup();
	}

	//
	// free non existing rows - within range
	void C(int r1, int r2) {
		// r2 is clamped to the last row. When r1 > r2 only super.shrink runs.
		if (r2 > getRow2())
			r2 = getRow2();
		while (r1 <= r2) {
			m_rows.shrink(r1++);
		}
		super.shrink();
	}

	// merge sort of dest ordered by compare, src is used as scratch space
	private void calcRCFromLPosTwips(int src[], int dest[], int low, int high) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low &&
						(compare(dest[j - 1], dest[j]) > 0); j--) {
					int t = dest[j];
					dest[j] = dest[j - 1];
					dest[j - 1] = t;
				}
			return;
		}

		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		calcRCFromLPosTwips(dest, src, low, mid);
		calcRCFromLPosTwips(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.
		if (compare(src[mid - 1], src[mid]) <= 0) {
			System.arraycopy(src, low, dest, low, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = low, p = low, q = mid; i < high; i++) {
			if (q >= high || p < mid && compare(src[p], src[q]) <= 0)
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}
	}

	void cancel() {
		if (!checkLocked)
			m_book.invalidateRecalc();
	}

	void C() {
		if (!checkLocked)
			m_book.checkRecalc();
	}

	/**
	 * Unlike its neighbours, this ignores checkLocked.
	 */
	void B() {
		m_book.invalidate(32768);
	}

	void charAt() {
		if (!checkLocked)
			m_book.invalidateSupBooks();
	}

	public KS getTopLeftHeaderFormat() {
		return U_3;
	}

	public KS getRowHeaderFormat() {
		return V_3;
	}

	public KS getColHeaderFormat() {
		return W;
	}

	public HK getMergedCell(int row, int col) {
		return (HK) m_anchors.findItem(row, col,
				N_2.eMergedCell);
	}

	/**
	 * Every cell in the range is created if needed, so each gets its format from m_formats before
	 * the anchor is inserted.
	 */
	public void mergeCellsDirect(int row1, int col1, int row2, int col2,
								 boolean checkDependents) {
		for (int r = row1; r <= row2; r++) {
			for (int c = col1; c <= col2; c++) {
				CC cur = getCell(r, c);
				if (cur == null) {
					cur = newCell(r, c, false, true, false);
				}

				cur.m_format = m_book.m_formats.I(cur.m_format, true);
			}
		}


		GA am = new GA(this, row1, col1, row2, col2);
		am.insertAnchor(this, false);

		if (checkDependents) {
			updateRows(row1, row2, false, false);
		}
	}

	public O.MZ.Iterator getMergedCellsIterator() {
		return m_anchors.getIterator(N_2.eMergedCell);
	}

	public O.MZ.Iterator getMergedCellsIterator(int r1, int c1, int r2, int c2) {
		return m_anchors.getIterator(N_2.eMergedCell, r1, c1, r2, c2);
	}


	/**
	 * Add a conditional format to the Worksheet.
	 */
	public void addConditionalFormatInfo(VB cfi) {
		m_conditionalFormatInfos.add(cfi);
	}

	/**
	 * @param index the index of the {@link VB} to return.
	 * @return {@link VB}
	 */
	public VB getConditionalFormatInfo(int index) {
		return m_conditionalFormatInfos.get(index);
	}

	public VB getConditionalFormatInfo(KK ai) {
		int count = getConditionalFormatInfoCount();
		for (int i = 0; i < count; i++) {
			VB ret = getConditionalFormatInfo(i);
			if (ret.contains(ai))
				return ret;
		}
		return null;
	}

	/**
	 * @return the number of conditonal formats in this worksheet.
	 */
	public int getConditionalFormatInfoCount() {
		return m_conditionalFormatInfos.getSize();
	}

	/**
	 * update the area for a single conditional format.
	 */
	void I(VB cfi, boolean forced) {
		// Areas are visited last to first, and only their rows are updated.
		for (int count = cfi.getAreaCount(); count-- > 0; ) {
			KK box = cfi.getAreaConst(count);
			updateRows(box.getRow1(), box.getRow2(), false, false, forced);
		}
	}

	//
	////
	//// hyperlinks
	////
	//

	public U.E_2 addHyperlink(int row1, int col1, int row2, int col2,
							  String linkString, int type, String toolTipString, boolean checkCol,
							  boolean mergePrevious) throws CellException {
		YS.checkRowsAndCols(row1, col1, row2, col2);

		// Type must be in -1..5 and the link non-empty. Types 3 and 4 also need a file name.
		if (linkString == null || linkString.length() < 1 || type < -1
				|| type > 5)
			throw new IllegalArgumentException();
		if ((type == 3 || type == 4)
				&& U.E_2.getFileName(linkString) == null)
			throw new BA(BA.eGeneric);

		U.E_2 newLink = new U.E_2(this, row1, col1, row2, col2, type, linkString,
				toolTipString);
		checkEditCopy(newLink, mergePrevious);
		if (checkCol)
			checkEditCut(row1, col1, row2, col2);
		return newLink;
	}

	public U.E_2 addHyperlink(int row1, int col1, int row2, int col2,
							  String linkString, int type, String toolTipString) throws CellException {
		return addHyperlink(row1, col1, row2, col2, linkString, type,
				toolTipString, true, false);
	}

	public int getHyperlinkCount() {
		return cancel.getSize();
	}

	public U.E_2 getHyperlink(int index) {
		return (U.E_2) cancel.getObject(index);
	}

	/**
	 * Returns null, not an empty array, when there are no links.
	 */
	public IA[] getHyperlinks() {
		IA[] links = null;
		int count = getHyperlinkCount();
		if (count > 0) {
			links = new IA[count];
			for (int i = 0; i < count; i++) {
				links[i] = getHyperlink(i).getAPI();
			}
		}

		return links;
	}

	public U.G_2 getHyperlinks(int r1, int c1, int r2, int c2) {
		return U.G_2.getHyperlinks(this, r1, c1, r2, c2);
	}

	public U.G_2 getHyperlinks(KK region) {
		return getHyperlinks(region.getRow1(), region.getCol1(), region
				.getRow2(), region.getCol2());
	}

	private void checkAnchors(final boolean discardInvalid,
							  final int row1, final int col1, final int row2, final int col2) {
		java.util.Iterator it = H.LI.select(cancel.iterator(),
				new H.LI.Selector() {
					public boolean select(Object item) {
						return ((U.E_2) item).getBounds().intersects(
								row1, col1, row2, col2);
					}
				});

		HK mask = new HK(row1, col1, row2, col2);
		while (it.hasNext()) {
			U.E_2 nextlink = (U.E_2) it.next();
			removeHyperlink(nextlink);
			// Each leftover piece becomes its own link. A piece whose addHyperlink throws is lost.
			if (discardInvalid) {
				// re-add the parts of the link outside the region
				JG leftOut = new JG(nextlink.getBounds());
				leftOut.subtract(mask);
				for (int i = 0, n = leftOut.getAreaCount(); i < n; ++i) {
					HK a = leftOut.getArea(i);
					try {
						addHyperlink(a.getRow1(), a.getCol1(), a.getRow2(), a
								.getCol2(), nextlink.getLinkString(),
								nextlink.getType(), nextlink
										.getToolTipString());
					} catch (CellException ce) {
						// ok, at least we tried
					}
				}
			} else
				nextlink.getAnchor().deleteAnchor(this, false);
		}
	}

	/**
	 * remove hyperlinks intersecting the given region. If <code>discardInvalid</code> is
	 * <code>true</code> the parts of those links outside the region are added back,
	 * otherwise the anchors of the removed links are deleted.
	 */
	public void removeHyperlinks(boolean discardInvalid, KK region) {
		checkAnchors(discardInvalid, region.getRow1(), region.getCol1(), region
				.getRow2(), region.getCol2());
	}

	/**
	 * A link not in the list is ignored.
	 */
	public void removeHyperlink(U.E_2 link) {
		int pos = cancel.find(link);
		if (pos >= 0)
			cancel.remove(link);
	}

	//check if a new link should be added and/or an existing one should be removed
	private void checkEditCopy(final U.E_2 link, boolean merge) {
		U.E_2 nl = link;
		if (merge) {
			java.util.Iterator it = H.LI.select(cancel.iterator(),
					new H.LI.Selector() {
						public boolean select(Object item) {
							return link.equals((U.E_2) item);
						}
					});

			//add bounds of all links equal to the new one
			JG a = new JG(link.getBounds());
			while (it.hasNext()) {
				a.add(((U.E_2) it.next()).getBounds());
			}
			int areas = a.getAreaCount();
			// The clone keeps a's original area count for the comparison.
			JG b = (JG) a.clone(new JD());
			b.coalesce();
			if (areas != b.getAreaCount()) {
				nl = null;

				//areas kept by the coalesced set are taken out of it,
				//the others lose their links
				for (int i = 0; i < areas; ++i) {
					HK ai = a.getArea(i);
					if (b.I((KK) ai))
						b.I(ai, true);
					else
						removeHyperlinks(false, ai);
				}

				//construct links for the remaining coalesced areas
				for (int i = 0, n = b.getAreaCount(); i < n; ++i) {
					HK ai = b.getArea(i);
					try {
						// The seven-argument addHyperlink passes mergePrevious false, so this does
						// not merge again. A piece that throws is dropped.
						addHyperlink(ai.getRow1(), ai.getCol1(), ai.getRow2(),
								ai.getCol2(), link.getLinkString(), link.getType(),
								link.getToolTipString());
					} catch (CellException ce) {
					}
				}
			}
		}
		// An overlapping link is removed entirely, not trimmed, before the new one is stored.
		if (nl != null) {
			removeHyperlinks(false, nl.getBounds());
			cancel.add(nl);
		}
	}
	public static class CheckAnchorVisitor
	{
		protected boolean
		visit( N_2 anchor, N_2.Params p )
			throws OD
		{
			// Only anchors not fully inside the range get the partial-change check.
			if ( !anchor.isContainedBy( p.getRow1(), p.getCol1(),
										p.getRow2(), p.getCol2() ) )
				anchor.checkPartialChange( p );

			return true; // doesn't abort iteration
		}
	};

	KS[] m_ksItems;

	short[] m_HyperlinkFlags = new short[1];
	
	private int m_PrepareFixupDepth;
	
	int				m_DisplayMode;
	int				m_BaseWidth = 7;
	int				m_LogicalDPI = 96;
	int				m_ScreenDPI = 96;
	int				m_iSheet;
	IE			m_ObjectInfo;
	private RD		m_rdData;
	private boolean	m_bFlag;
	EC			m_pChartSheetCellFormat;
	boolean m_Locked;
	
	public void
	addHyperlink( U.E_2 h )
	{
		checkEditCopy( h, false );
	}
	
	private void
	checkEditCut( int r1, int c1, int r2, int c2 )
	throws J_2, OD, BA, CellException
	{
		// Built once and reused. It uses the book's default font, underlined, in the palette color
		// nearest to entry 64's RGB.
		if (m_pChartSheetCellFormat == null)
		{
			O.T_2 font = new O.T_2(m_book.getGroup());
	
			font.copy( m_book.getDefaultFont() );
	
			O.UI pal = m_book.getPalette();
			font.setColor( new O.JZ( pal.getNearestPaletteIndex( pal.getRGB(64), 8 ) ) );
			font.m_bUnderline = true;
	
			m_pChartSheetCellFormat = new EC(m_book);
	
			m_pChartSheetCellFormat.setAllUsed( false );
			m_pChartSheetCellFormat.setFont( font );
		}
	
		m_pChartSheetCellFormat.setCellFormats( this, r1, c1, r2, c2 );
	}
	
	public void
	setSizingInfo( int mdw, int xDPI, int yDPI )
	{
		m_BaseWidth = mdw;
		m_LogicalDPI = xDPI;
		m_ScreenDPI = yDPI;
	}
	
	/**
	 * Calls nest. Only the outermost call (depth 0) prepares anchors, and every call raises the
	 * depth. Each call must be paired with one finishFixup, which undoes the depth.
	 */
	void
	prepareFixup( boolean b_rowsChanged, boolean b_colsChanged,
				   int r, int c )
	throws OD
	{
		// We need to clear and re-insert any floating anchors if they float over cells:
		if ( 0 == m_PrepareFixupDepth )
		{
			O.MZ.Iterator it = m_anchors.getIterator
				( null, r, c, 1048576, 16384 );

			while ( it.next() )
			{
				N_2 a = (N_2) it.get();
	
				if ( a.floatsOverCells() )
				{
					// Only anchors floating over cells that do not size with the changed dimension
					// need to be moved.
					if (   b_rowsChanged && !a.sizesWithCells( false )
						|| b_colsChanged && !a.sizesWithCells( true ) )
					{
						a.prepareForFixup( b_rowsChanged, b_colsChanged, r, c );
					}
				}
			}
			
			it.release();
		}

		++m_PrepareFixupDepth;
	}
	
	void
	finishFixup( boolean b_rowsChanged, boolean b_colsChanged, int r, int c )
	{
		// Only the outermost finishFixup, at depth 1, applies fixups. A volatile iterator is used
		// because anchors are deleted and re-inserted while it runs.
		if ( 1 == m_PrepareFixupDepth )
		{
			O.MZ.VolatileIterator it =
				m_anchors.getVolatileIterator( null, c, r, 16383L, 1048575L );
			
			Object a = null;
			while( it.next() )
			{
				N_2 na = (N_2) it.get();
				
				if ( na.floatsOverCells() )
				{
					if (   b_rowsChanged && !na.sizesWithCells( false )
						|| b_colsChanged && !na.sizesWithCells( true ) )
					{
						// remove and re-insert the anchor around its fixup:
						m_anchors.delete( na );
						na.fixup( b_rowsChanged, b_colsChanged, r, c );
						m_anchors.insert( na );
					}
				}
			}
		}

		--m_PrepareFixupDepth;
	}
	
	public long
	convertColWidth( long v, boolean b_charsToPx )
	{
		long ret;

		if ( b_charsToPx )
			ret = (long)(  (double)m_BaseWidth / 256. / ((double)m_LogicalDPI/1440.)
			             * v + 0.5 );
		else ret = (long) (
				   (double)m_LogicalDPI/1440.
				 / ((double)m_BaseWidth / 256.)
				 * v + 0.5 );
		
		return ret;
	}
	
	public void
	pixelsToRange( QC r, long xl, long yt, long xr, long yb )
	{
		// Each calc call overwrites the shared result in m_rowInfo/m_colInfo, so it is read before
		// the next call.
		m_rowInfo.calcRCFromLPosPixels( yt );
		r.setRow1( m_rowInfo.A );
		r.m_nR1 = (short) m_rowInfo.E;
		m_rowInfo.calcRCFromLPosPixels( yb );
		r.setRow2( m_rowInfo.A );
		r.m_nR2 = (short) m_rowInfo.E;

		m_colInfo.calcRCFromLPosPixels( xl );
		r.setCol1( m_colInfo.A );
		r.m_nC1 = (short) m_colInfo.E;
		m_colInfo.calcRCFromLPosPixels( xr );
		r.setCol2( m_colInfo.A );
		r.m_nC2 = (short) m_colInfo.E;
	}
	
	public void
	emusToRange( QC r, long xl, long yt, long xr, long yb )
	{
		// Converts EMUs to twips at 635 EMUs per twip (914400 per inch / 1440). For example, 6350
		// becomes 10.
		xl = (long) (xl / 635L + .5);
		xr = (long) (xr / 635L + .5);
		yt = (long) (yt / 635L + .5);
		yb = (long) (yb / 635L + .5);
		
		m_rowInfo.calcRCFromLPosTwips( yt );
		r.setRow1( m_rowInfo.A );
		r.m_nR1 = (short) m_rowInfo.E;
		m_rowInfo.calcRCFromLPosTwips( yb );
		r.setRow2( m_rowInfo.A );
		r.m_nR2 = (short) m_rowInfo.E;

		m_colInfo.calcRCFromLPosTwips( xl );
		r.setCol1( m_colInfo.A );
		r.m_nC1 = (short) m_colInfo.E;
		m_colInfo.calcRCFromLPosTwips( xr );
		r.setCol2( m_colInfo.A );
		r.m_nC2 = (short) m_colInfo.E;
	}

	public S.JB
	getShape( int iShapeIndex )
	{
		return (S.JB) m_shapes.getObject( iShapeIndex );
	}
	
	public void
	rcVisibilityChanged()
	{
		if ( hasDrawing() ) {
			S.II_2 d = getDrawingImpl();
			for ( int i = 0; i < d.getShapeCount(); i++ ) {
				S.JB shape = d.getShapeImpl( i );
				if ( shape instanceof ES ) {
					((ES) shape).K();
				}
			}
		}
	}
	
	public EC
	getCellFormat( int row1, int col1, int row2, int col2 )
	throws CellException
	{
		return getCellFormat( new HK( row1, col1, row2, col2 ) );
	}
	
	public EC
	getCellFormat( KK r )
	throws CellException
	{
		return m_book.getCellFormat( m_iSheet, r.getRow1(), r.getCol1(),
									 m_iSheet, r.getRow2(), r.getCol2() );
	}
	
	public ChartShape
	getChartSheetFcChartImpl()
	{
		if ( isChartSheet() && hasDrawing() )
		{
			try {
				// Shape 0 is expected to be the chart. Any failure, including a failed cast,
				// yields null.
				return (ChartShape) getDrawingImpl().getShapeImpl( 0 );
			} catch( Exception e ) {
				return null;
			}
		}

		return null;
	}
	
	public void
	addPivotRange( V.CJ p )
	{
		pivotRanges.add( p );
	}
	
	public void
	removePivotRange( V.CJ p )
	{
		pivotRanges.remove( p );
	}
	
	public V.CJ
	getPivotRangeImpl( int iIndex )
	{
		return (V.CJ) pivotRanges.getObject( iIndex );
	}
	
	public V.CJ
	getPivotRangeImpl( BI.T_2 name )
	{
		if (name == null)
			return null;
		
		for ( int i = pivotRanges.getSize(); --i >= 0; ) {
			V.CJ p = (V.CJ) pivotRanges.getObject( i );
			if ( p.getName().compare( getGroup(), name, true ) == 0 )
				return p;
		}
		
		return null;
	}
	
	public int
	getPivotRangeCount()
	{
		return pivotRanges.getSize();
	}
	
	public V.CJ
	getPivotRange( KK r )
	{
		// A pivot-range anchor on r wins. Otherwise the last-added range whose page area contains
		// r wins.
		V.CJ p = V.CJ.fromAnchor
			( (N_2)
			  m_anchors.findItem( r, N_2.ePivotRange ) );
		if ( null != p )
			return p;
		
		for ( int i = pivotRanges.getSize(); --i >= 0; ) {
			p = (V.CJ) pivotRanges.getObject( i );
			if ( p.pageAreaContains( r ) )
				return p;
		}
		
		return null;
	}
	
	public V.CJ
	getPivotRange( WB filter )
	{
		for ( int i = pivotRanges.getSize(); --i >= 0; ) {
			V.CJ p = (V.CJ) pivotRanges.getObject( i );
			if ( p.isUsing( filter ) )
				return p;
		}
		
		return null;
	}
	
	public void
	getPivotRanges( BI.S_2 r )
	{
		for ( int i = pivotRanges.getSize(); --i >= 0; )
			r.add( (V.CJ) pivotRanges.getObject( i ) );
	}
	
	public BI.T_2
	getPivotRangeDefaultName( BI.T_2 name )
	{
		if ( null == name || null != getPivotRangeImpl( name ) )
		{
			// When the name is null or taken, appends 1, 2, ... to the resource base name until no
			// pivot range has it. Names compare without case.
			BI.T_2 s = new BI.T_2( WJ.getResources(getBook().getGroup()).getString(1073741825) );
			BI.T_2 ns = new BI.T_2(s);
			for ( int a = 1;; ) {
				ns.copy( s );
				ns.append( a++ );
				if ( null == getPivotRangeImpl( ns ) )
					break;
			}
			name = ns;
		}
		
		return name;
	}
	
	public void
	editCopy( int row1, int col1, int row2, int col2 )
	throws OD
	{
		O.MZ.Iterator it = m_anchors.getIterator( null, row1, col1, row2, col2 );

		m_book.beginSupBookCheck();
		N_2.Params p =
			N_2.Params.getEditCopyParams
			(this, row1, col1, row2, col2);

		while ( it.next() ) {
			N_2 a = (N_2) it.get();
			// Anchors fully inside the range are copied when they copy with cells. Anchors only
			// partly inside are told of the partial change.
			if ( a.isContainedBy( row1, col1, row2, col2 ) ) {
				if ( a.copiesWithCells( (short) 7 ) )
					a.checkEditCopy( p );
			} else {
				a.checkPartialChange( p );
			}
		}
		
		m_book.m_cache.C.copy( this, row1, col1, row2, col2 );
		m_book.endSupBookCheck();
		
		it.release();
	}

	public void
	editCut( int row1, int col1, int row2, int col2 )
	throws OD, CellException
	{
		O.MZ.Iterator it = m_anchors.getIterator( null, row1, col1, row2, col2 );
		
		m_book.beginSupBookCheck();
		// Locked cells are checked before any anchor or clipboard state changes.
		checkLocked( row1, col1, row2, col2, (short) 15 );
		N_2.Params p =
			N_2.Params.getEditCutParams
			(this, row1, col1, row2, col2);

		while ( it.next() ) {
			N_2 a = (N_2) it.get();
			if ( a.isContainedBy( row1, col1, row2, col2 ) ) {
				if ( a.movesWithCells() )
					a.checkEditCut( p );
			} else {
				a.checkPartialChange( p );
			}
		}
		
		m_book.m_cache.C.cut( this, row1, col1, row2, col2 );
		m_book.endSupBookCheck();
		
		it.release();
	}
	
	public void
	editPaste( int row1, int col1, int row2, int col2, boolean b_moveNotAllowed )
	throws J_2, OD, BA, CellException
	{
		m_book.beginSupBookCheck();
		
		LZ.Clipboard c = m_book.m_cache.C;

		boolean b_handled = false;
		
		// Extended anchors over the clipboard source get the paste first. The first one that
		// handles it stops the loop and skips the default copy or move.
		O.MZ.Iterator it =
			m_anchorsEx.getIterator
			( null, c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2() );

		O_2 po;
		while ( !b_handled && it.next() ) {
			po = (O_2) it.get();
			b_handled = po.onEditPaste( row1, col1, row2, col2, b_moveNotAllowed );
		}
		
		it.release();
		
		switch( c.getMode() )
		{
		case 1:
			if ( !b_handled ) {
				if ( !b_moveNotAllowed && c.getSheet() == this ) {
					m_tmpArea.set( row1, col1, row2, col2 );
					// A same-sheet paste that overlaps the source without matching it sets
					// b_moveNotAllowed, which cancels the clipboard after the copy.
					if ( !m_tmpArea.equals( c.getRow1(), c.getCol1(),
											c.getRow2(), c.getCol2() ) )
						b_moveNotAllowed =
						  m_tmpArea.intersects
						  ( c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2() );
				}
				
				copyRange( row1, col1, row2, col2,
						   c.getSheet(),
						   c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
						   true, (short) 7, false, true );
			}
			if ( b_moveNotAllowed )
				c.cancel();
			break;

		case 2:
			if ( !b_handled ) {
				if ( c.getSheet() == this ) {
					// The lock check covers the target at the clipboard's size, not the selection
					// passed in.
					checkLocked( row1, col1, row1 + c.getNrRows() - 1, col1 + c.getNrCols() - 1,
								 (short) 15 );
					move( c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
						  row1 - c.getRow1(), col1 - c.getCol1(),
						  false,
						  false, true, true,
						  0 );
				}
				else {
					// For example, source rows 10–14 pasted at row 1048574 give nr2 = 1048578 >
					// 1048575, which throws before anything is copied.
					int nr2 = c.getRow2() - c.getRow1() + row1,
						nc2 = c.getCol2() - c.getCol1() + col1;
					
					if ( nr2 > 1048575 || nc2 > 16383 )
						throw new OD( OD.ePasteOverflowsSheet );

					copyRange( row1, col1, nr2, nc2,
							   c.getSheet(),
							   c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
							   false, (short) 7, true, true );
					// Clear the source range on the other sheet.
					c.getSheet().I( c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(), false,
											 (short)0, (short) 7, false, true, true, true );
				}
			}

			// Mode 2 always empties the clipboard, whether or not an anchor handled the paste.
			c.cancel();
			break;

		default:
			throw new BI.UC();
		}
		
		m_book.endSupBookCheck();
	}
	
	public void
	editPasteSpecial( int row1, int col1, int row2, int col2, short nFlags )
	throws J_2, OD, BA, CellException
	{
		// Only the low three flag bits are accepted.
		if ( 0 != ( nFlags & ~7 ) ) throw new BA( BA.eGeneric );
		
		m_book.beginSupBookCheck();

		LZ.Clipboard c = m_book.m_cache.C;

		boolean b_handled = false;
		
		O.MZ.Iterator it =
			m_anchorsEx.getIterator
			( null, c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2() );

		O_2 po;
		while ( !b_handled && it.next() ) {
			po = (O_2) it.get();
			b_handled = po.onEditPasteSpecial(row1, col1, row2, col2, nFlags);
		}
		
		it.release();
		
		// Only mode 1 can be pasted specially; any other mode throws.
		switch( c.getMode() )
		{
		case 1:
			if ( !b_handled ) {
				copyRange( row1, col1, row2, col2,
						   c.getSheet(),
						   c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
						   true, nFlags, false, true );
			}
			break;

		default:
			throw new BI.UC();
		}
		
		m_book.endSupBookCheck();
	}
	
	public boolean
	adjustPasteRange( HK r )
	throws OD
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		if ( c.getMode() != 0 ) {
			
			int nr  = c.getRow2() - c.getRow1() + 1,
				nc  = c.getCol2() - c.getCol1() + 1;
			
			if ( r.getNrRows() != nr || r.getNrCols() != nc ) {
				int rr = nr, cr = nc;
				
				// A larger selection is cut down to whole copies of the source, and only in mode
				// 1. For example, a 3-row source over a 10-row selection gives 10 - 10 % 3 = 9
				// rows. Any other case uses the exact source size.
				if ( c.getMode() == 1 && nr < r.getNrRows() )
					rr = r.getNrRows() - r.getNrRows() % nr;
				else rr = nr;
				
				if ( c.getMode() == 1 && nc < r.getNrCols() )
					cr = r.getNrCols() - r.getNrCols() % nc;
				else cr = nc;
	
				// Throws rather than clipping when the adjusted range would run past the last row
				// or column. Returns true only when the range changed.
				if ( 1048576 >= r.getRow1() + rr && 16384 >= r.getCol1() + cr ) {
					r.setRow2( r.getRow1() + rr - 1 );
					r.setCol2( r.getCol1() + cr - 1 );
				}
				else throw new OD( OD.ePasteOverflowsSheet );
	
				return true;
			}
		}
		
		return false;
	}
	
	public boolean
	canEditPaste()
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		return c.getMode() != 0;
	}
	
	public boolean
	canEditPasteSpecial()
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		return c.getMode() == 1;
	}
	
	public void
	cancelClipboard()
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		c.cancel();
	}

	private boolean
	checkForInterrupt( KK r, LK ignore )
	{
		// Returns true only when every cell except the ignored one is null or empty.
		int r2 = r.getRow2(), c1 = r.getCol1(), c2 = r.getCol2();
		for ( int rr = r.getRow1(); rr <= r2; ++rr )
			for ( int rc = c1; rc <= c2; ++rc )
				if ( !(null != ignore && rr == ignore.I && rc == ignore.Z) ) {
					CC cell = getCell( rr, rc );
					if ( null != cell && !cell.isEmpty() )
						return false;
				}

		return true;
	}
	
	public boolean
	allCellsInRangeAreEmpty( KK r )
	{
		return checkForInterrupt( r, null );
	}
	
	public void
	growRange( HK r, int iUpToRowMin )
	{
		// The end is first pulled in to the last used row/column, but only when that still lies
		// inside the range.
		int k,
			iLastRow = getLastRow(),
			iLastCol = getLastCol(),
			c1 = r.getCol1(),
			r1 = r.getRow1(),
			c2 = r.getCol2() > iLastCol
				 &&  iLastCol >= c1 ? iLastCol : r.getCol2(),
			r2 = r.getRow2() > iLastRow
				 &&  iLastRow >= r1 ? iLastRow : r.getRow2();
		
		// Scans the one-cell border around the range and grows the range to take in non-empty
		// cells. It repeats until a pass adds nothing. Rows never go above iUpToRowMin, and the
		// sheet bounds stop growth.
		while(true) {
			k = 0;
			int rr1 = r1, rc1 = c1, rr2 = r2, rc2 = c2;
			for ( int rr = rr1 > iUpToRowMin ? rr1-1 : iUpToRowMin; rr <= (rr2 < 1048575 ? rr2+1 : rr2); ++rr )
				for ( int rc = rc1 > 0 ? rc1-1 : 0; rc <= (rc2 < 16383 ? rc2+1 : rc2); ++rc )
					if (   rr < r1 || rr > r2
						|| rc < c1 || rc > c2 )
					{
						CC cell = getCell( rr, rc );
						if ( null != cell && !cell.isEmpty() ) {
							if ( rr < r1 ) { r1 = rr; k = 1; }
							else if ( rr > r2 ) { r2 = rr; k = 1; }
							if ( rc < c1 ) { c1 = rc; k = 1; }
							else if ( rc > c2 ) { c2 = rc; k = 1; }
						}
					}
			
			if ( 0 == k )
				break;
		}
		
		r.setRow1( r1 ); r.setCol1( c1 );
		r.setRow2( r2 ); r.setCol2( c2 );
	}
	
	public T.I_2
	getAutoFilter()
	{
		if ( hasDataFilter() ) {
			T.I_2 f = getDataFilter().getAPI();
			// A data filter with no filters counts as no AutoFilter.
			return f.getNumFilters() != 0 ? f : null;
		}
		
		
		return null;
	}
	
	public boolean
	hasAutoFilter()
	{
		return null != getAutoFilter();
	}
	
	public JC
	getCellDecoration( int r, int c )
	{
		JC ret;
		
		O.MZ.Iterator it = m_anchors.getIterator( null, r, c, r, c );
		
		while ( it.next() ) {
			N_2 anchor = (N_2) it.get();
			if ( null != (ret = anchor.getCellDecoration()) )
				if ( ret.hit( r, c ) ) {
					// The iterator is released before the early return as well.
					it.release();
					return ret;
				}
		}
		
		it.release();
		
		return null;
	}

	public void
	setAttentionFlag( XE cols, boolean b_set )
	{
		for ( int i = cols.getAreaCount(); --i >= 0; )
		{
			KK col = cols.getAreaConst( i );
			
			// Bounds are clamped to the last used row and each row's last used column.
			int r1 = col.getRow1(),
				r2 = Math.min( getLastRow(), col.getRow2() ),
				c1 = col.getCol1();
			
			for ( int r = r1; r <= r2; ++r )
			{
				int c2 = Math.min( getLastColForRow( r ), col.getCol2() );
				
				for ( int c = c1; c <= c2; ++c )
				{
					CC cell = getCell( r, c );
					if ( null != cell ) cell.setNeedsAttention( b_set );
				}
			}
		}
	}
	
	public void
	checkAnchors( int r1, int c1, int r2, int c2 )
	throws OD
	{
		checkAnchors( new CheckAnchorVisitor(), r1, c1, r2, c2 );
	}
	
	public void
	checkAnchors
	( CheckAnchorVisitor v, int r1, int c1, int r2, int c2 )
	throws OD
	{
		checkAnchors
		( v,
		  N_2.Params.getClearParams
		  ( (short) 6, this, r1, c1, r2, c2 ) );
	}

	public void
	checkAnchors( CheckAnchorVisitor v, N_2.Params p )
	throws OD
	{
		O.MZ.Iterator it = m_anchors.getIterator
			( null, p.getRow1(), p.getCol1(), p.getRow2(), p.getCol2() );

		while ( it.next() && v.visit( (N_2)it.get(), p ) ) ;

		it.release();
	}
    
    /**
     * Lock flags live in the enclosing sheet's H_3 with inverted sense: a set bit allows the
     * action, and a cleared bit locks it. Each instance holds no state of its own.
     */
    public class RWSheetImpl {
    	private RWSheetImpl() {
    	}
    	
    	public boolean isObjectsLocked() {
    		// Bits used: 0x1 objects, 0x2 scenarios, 0x4 format cells, 0x8 format columns, 0x10
    		// format rows, 0x20 insert columns, 0x40 insert rows, 0x80 insert hyperlinks, 0x100
    		// delete columns, 0x200 delete rows, 0x400 select locked, 0x800 sort, 0x1000
    		// autofilter, 0x2000 pivot tables, 0x4000 select unlocked.
    		return (H_3 & ((short) 0x1)) == 0x0;
    	}
    	
    	public void setObjectsLocked(boolean value) {
    		if (value) {
    			// Locking clears the bit. Unlocking sets it.
    			H_3 &= ~0x1;
    		}
    		else {
    			H_3 |= 0x1;
    		}
    	}
    	
    	public boolean isScenariosLocked() {
    		return (H_3 & ((short) 0x2)) == 0x0;
    	}
    	
    	public void setScenariosLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x2;
    		}
    		else {
    			H_3 |= 0x2;
    		}
    	}
    	
    	public boolean isAutoFilterLocked() {
    		return (H_3 & (short) 0x1000) == 0x0;
    	}
    	
    	public void setAutoFilterLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x1000;
    		}
    		else {
    			H_3 |= (short) 0x1000;
    		}
    	}
    	
    	public boolean isDeleteColumnsLocked() {
    		return (H_3 & ((short) 0x100)) == 0x0;
    	}
    	
    	public void setDeleteColumnsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x100;
    		}
    		else {
    			H_3 |= (short) 0x100;
    		}
    	}
    	
    	public boolean isDeleteRowsLocked() {
    		return (H_3 & ((short) 0x200)) == 0x0;
    	}
    	
    	public void setDeleteRowsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x200;
    		}
    		else {
    			H_3 |= (short) 0x200;
    		}
    	}
    	
    	public boolean isFormatCellsLocked() {
    		return (H_3 & ((short) 0x4)) == 0x0;
    	}
    	
    	public void setFormatCellsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x4;
    		}
    		else {
    			H_3 |= 0x4;
    		}
    	}
    	
    	public boolean isFormatColumnsLocked() {
    		return (H_3 & ((short) 0x8)) == 0x0;
    	}
    	
    	public void setFormatColumnsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x8;
    		}
    		else {
    			H_3 |= 0x8;
    		}
    	}
    	
    	public boolean isFormatRowsLocked() {
    		return (H_3 & ((short) 0x10)) == 0x0;
    	}
    	
    	public void setFormatRowsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x10;
    		}
    		else {
    			H_3 |= 0x10;
    		}
    	}
    	
    	public boolean isInsertColumnsLocked() {
    		return (H_3 & ((short) 0x20)) == 0x0;
    	}
    	
    	public void setInsertColumnsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x20;
    		}
    		else {
    			H_3 |= 0x20;
    		} 	
    	}
    	
    	public boolean isInsertHyperlinksLocked() {
    		return (H_3 & ((short) 0x80)) == 0x0;
    	}
    	
    	public void setInsertHyperlinksLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x80;
    		}
    		else {
    			H_3 |= (short) 0x80;
    		}
    	}
    	
    	public boolean isInsertRowsLocked() {
    		return (H_3 & ((short) 0x40)) == 0x0;
    	}
    	
    	public void setInsertRowsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x40;
    		}
    		else {
    			H_3 |= 0x40;   
    		}	
    	}
    	
    	public boolean isPivotTablesLocked() {
    		return (H_3 & 0x2000) == 0x0;
    	}
    	
    	public void setPivotTablesLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x2000;
    		}
    		else {
    			H_3 |= 0x2000;
    		}
    	}
    	
    	public boolean isSelectLockedCellsLocked() {
    		return (H_3 & ((short) 0x400)) == 0x0;
    	}
    	
    	public void setSelectLockedCellsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x400;
    		}
    		else {
    			H_3 |= (short) 0x400;
    		}	
    	}
    	
    	public boolean isSelectUnlockedCellsLocked() {
    		return (H_3 & 0x4000) == 0x0;
    	}
    	
    	public void setSelectUnlockedCellsLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x4000;
    		}
    		else {
    			H_3 |= 0x4000;
    		}	
    	}
    	
    	public boolean isSheetLocked() {
    		// The whole-sheet lock is the separate flag G, not a bit of H_3.
    		return G;
    	}
    	
    	public void setSheetLocked(boolean value) {
    		G = value;
    	}
    	
    	public boolean isSortLocked() {
    		return (H_3 & ((short) 0x800)) == 0x0;
    	}
    	
    	public void setSortLocked(boolean value) {
    		if (value) {
    			H_3 &= ~0x800;
    		}
    		else {
    			H_3 |= (short) 0x800;
    		}	
    	}
    	
    	public short getProtectionPassword() {
    		return L;
    	}
    	
    	public void setProtectionPassword(short value) {
    		L = value;
    	}
    	
    	public boolean isChartSheet() {
    		return YH.this.isChartSheet();
    	}
    }
    
    /**
     * Returns a fresh view each call. All views read and write the same sheet fields.
     */
    public RWSheetImpl getRWSheet() {
    	return new RWSheetImpl();
    }
    
	public void copyAll(YH src,boolean isCopyEntireBook) {
        JD info = new JD();		
		m_book.definedNames.update(src, this, null);
		// Keep this sheet's own name, because copy() overwrites name with the source's.
		String name = this.name;
        copy(src, info);
		this.name = name;
		m_book.refreshViewInfos();

        if (isCopyEntireBook) {
            m_book.getCalcEngine().checkSupBooks();
            RI book = src.m_book;

            // Sized by the source book's sheet count, and only the slot at the source sheet's
            // number is filled. Every other entry stays null.
            YH[] srcSheets = new YH[book.getSheetCount()];
            srcSheets[src.getSheetNumber()] = this;
            m_book.getCalcEngine().fixupCopySheets(book, m_book, srcSheets);
        }
	}
	
	/**
	 * 拷贝sheet级别的名称
	 * */
	public void copySheetLevelNames(YH src){
		m_book.definedNames.update(src, this, null);
	}
	
	
    public void copySheetRowColInfo(YH src) {
        JD info = new JD(this, src);
        // Both infos are cleared first, so the result matches the source with no leftover entries.
        m_rowInfo.clear();
        m_colInfo.clear();
        m_rowInfo.copy(src.m_rowInfo, info);
        m_colInfo.copy(src.m_colInfo, info);
    }

    
	// Creates a view info for the surface, starting from the headless view, and registers it.
	SheetView I(FZ surface) {
		SheetView viewInfo = new SheetView(this, surface);
		// A new surface starts from the headless view's settings.
		viewInfo.copy(getHeadlessSheetViewInfo());

		return checkForInterrupt.I(viewInfo);
	}

	// Removes the view info registered for the surface.
	void Z(FZ surface) {
		checkForInterrupt.Z(checkForInterrupt.I(surface.getRevision()));
	}

	// Looks up the view info registered for the surface.
	SheetView C(FZ surface) {
		return checkForInterrupt.I(surface.getRevision());
	}

	// Looks up the view info for the surface, falling back to the headless view.
	SheetView B(FZ surface) {
		SheetView viewInfo = checkForInterrupt.I(surface.getRevision());
		// Never returns null. Surfaces without a registered view share the headless one.
		return (viewInfo != null) ? viewInfo : getHeadlessSheetViewInfo();
	}

	void I(boolean value, XI surface) {
		// Sets the same flag that isSheetLocked reads.
		G = value;
	}

	void I(YH src,BI.EI info) {
		src.setDstCopy(this,info);
		S.GZ.initCopyInfo(info,src.getDrawingImpl(),this.getDrawingImpl());
		m_rowInfo.I(src.m_rowInfo);
		m_colInfo.I(src.m_colInfo);
	}
	
	public GRObject getValidationBox(){
		return validationBox;
	}
	
	public LD getValidation(int i) {
		return m_datavValidations.get(i);
	}
	
	public void removeDVRecord(LD dvr) {		
		m_datavValidations.remove(dvr);
	}
	
	public LD getValidation(int r, int c) {
		// Searches from the newest record down, so a later-added validation wins where ranges
		// overlap. getDVRecord searches oldest first.
		for (int i = getValidationCount(); --i >= 0;) {
			LD dvrec = getValidation(i);
			if (dvrec.containsCell(r, c)) {
				return dvrec;
			}
		}
		return null;
	}
		
	public void addValidation(LD dvrec) {
		m_datavValidations.add(dvrec);	
	}
	
	public void removeValidations(KK[] ranges) {
		for (int i = 0; i < ranges.length; i++)
			removeValidations(ranges[i]);
	}

	public void removeValidations(KK range) {
		removeValidations( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() );
	}

	public void removeValidations(int r1, int c1, int r2, int c2) {
		updateRows(r1, r2, false, true);	
		// Iterates backward so removals inside the loop do not skip entries.
		for (int i = getValidationCount(); --i >= 0;) {
			LD dvr = getValidation(i);
			if (dvr.intersectsArea(r1, c1, r2, c2)) {
				dvr.remove(r1, c1, r2, c2);
			}
		}
		checkInvalidSheetName();
	}
	/**
	 * Drops validation records that have no areas left or whose type is 0. It iterates backward
	 * for the same reason.
	 */
	private void checkInvalidSheetName()
	{
		for (int i = getValidationCount(); --i >= 0;) {
			LD dvr = getValidation(i);
			if(dvr.getAreaCount()==0 || dvr.getType()==0 ) {
				dvr.remove();
				m_datavValidations.remove(dvr);
			}
		}
	}
	
	public void addValidation(LD dvr,KK[] aiRanges)
	{
		// The target ranges are stripped from every existing validation first, so each cell ends
		// up with at most this one.
		removeValidations( aiRanges );

		if (dvr != null && aiRanges != null) {
			LD dvrCopy = null;
			for (int i = 0, size = getValidationCount(); i < size;i++) {
				LD dvRecCur = getValidation(i);
				// An equal existing record is reused and gains the ranges, instead of adding a
				// duplicate. With a null dvr the ranges are only cleared.
				if (dvRecCur.equals(dvr)) {
					dvrCopy = dvRecCur;
					break;
				}
			}
			if (dvrCopy == null) {
				dvrCopy = dvr;
				m_datavValidations.add(dvr);
			}

			JG list = new JG();
			for (int i = 0; i < aiRanges.length; i++) {
				list.add(aiRanges[i]);
			}
			dvrCopy.addRegion(list);
		}
		checkInvalidSheetName();
	}		
	
	public int getValidationCount() {
		return m_datavValidations.getSize();
	}
	
	public LD getDVRecord(KK area) {
		for (int i = 0, size = getValidationCount(); i < size; ++i) {
			LD dvr = getValidation(i);
			if (dvr.containsArea(area)) {
				return dvr;
			}
		}
		return null;
	}
		
	public void setDefaultRowHeight(int height) {
		m_rowInfo.D = height;
	}

	public void setDefRowHeightAuto(boolean autoSize) {
		m_rowInfo.C = autoSize;
	}

	public void setDefaultColumnWidth(int width) {
		m_colInfo.I(width,false);
	}
	
	 public V.CJ makePivotRange() {
	    	return new V.CJ(m_book, this);
	 }

	public byte[] getSheetLayoutData(){
		return checkMultiSheetCellEdit;
	}
	
	public void setSheetLayoutData(byte[] sheetLayout){
		checkMultiSheetCellEdit = sheetLayout;
	}
	
	public int getSheetTabColor() {
		return checkNewArrayFormula;
	}
	
	public void setSheetTabColor(int tabColor) {
		checkNewArrayFormula = tabColor;
	}

	public void setControlsContent(String controlsContent) {
	    this.checkPartialChange = controlsContent;
	}
	
	public String getControlsContent() {
	    return this.checkPartialChange;
	}
	
	public void setControlsRels(HashMap controlsRels) {
	    this.checkRecalc = controlsRels;
	}
	
	public HashMap getControlsRels() {
	    return this.checkRecalc;
	}
	public VS getHeaderFooterShapes()
	{
		// Created lazily on first call and reused afterwards.
		if (checkRowsAndCols == null)
		{
			checkRowsAndCols = new VS(this);
		}
		return checkRowsAndCols;
	}
	
	public void clearAllComments() throws BI.OC {
		int count = getDrawingImpl().getShapeCount();
        // Walks from the last shape down, so deleting a shape does not shift the indexes still to
        // be visited. Only S.C_2 shapes with m_eShape 4 are deleted.
        while (count > 0) {
        	S.JB shape = getDrawingImpl().getShapeImpl(count-1);
        	if (shape instanceof S.C_2) {
        		if (shape.m_eShape == 4) {
        			getDrawingImpl().deleteShape(shape);
        		}
        	}
            count--;
        }
	}

    private class Fragmenter
    extends N_2.Fragmenter
    {
        @Override
        protected void Z()
        {
            // Read before super.Z() runs. The conditional format infos are refreshed only if this
            // was positive going in.
            boolean headerChanged =I()>0;
            super.Z();
            if (headerChanged)
                YH.this.m_conditionalFormatInfos.I();
        }
    }

	private class _Clear {
		int firstRow;
		int firstCol;
		int lastRow;
		int lastCol;
		boolean clear;
		short clearAnchorHits;
		short clearHits;
		boolean clearValue;
		boolean clearedCells;
		boolean createNewValueCells;
		private final N_2.Fragmenter deleteAnchor;
		private void clearAnchor(N_2 anchor) throws OD {
			anchor.checkPartialChange(eAutoFilter);
			if (clearedCells && anchor.fragmentOnPartialChange()) {
				deleteAnchor.I(anchor);
			}
		}
		N_2 diesWithCells;
		N_2.Params eAutoFilter;

		void I() {
			int realLastRow = this.lastRow;
			// Rows past the sheet's last row hold nothing, so the cell loop stops there; the
			// format passes below still use the requested lastRow.
			int row2 = YH.this.getRow2();
			if (realLastRow > row2) {
				realLastRow = row2;
			}
			boolean FRows = false;
			boolean FCols = false;
			boolean format = (clearHits & ((short) 0x1)) != 0;
			KS fmt;
			if (createNewValueCells && G) {
				fmt = m_book.m_formats.I(m_book.getDefaultFormat());
			} else {
				fmt = m_book.getDefaultFormat();
			}
			if (format) {
				// A range from row 0 to 0xfffff sets the format on column info directly. Any other
				// row span is formatted per cell later (FCols).
				if ((firstRow == 0) && (this.lastRow == 0xfffff)) {
					m_colInfo.I(this.firstCol, this.lastCol, fmt);
				} else {
					FCols = true;
				}
				if ((this.firstCol == 0) && (this.lastCol == 0x3fff)) {
					m_rowInfo.I(this.firstRow, this.lastRow, fmt);
				} else {
					FRows = true;
				}
			}
            int newChangeCount = m_book.m_relatedBooks.getNewChangeCount();
			for (int r = firstRow; r <= realLastRow; r++) {
				if (clear) {
					YH.this.C(r);
				} else {
					GG row = m_rows.get(r);
					if (row != null) {
						// With both hit bits 0x1 and 0x2 set, the whole column span is dropped
						// from the row at once, unless a non-default format must be kept and
						// values are being cleared.
						if (((clearHits & 3) == 3)&& ((fmt == m_book.getDefaultFormat()) || !clearValue)) {
							row.clear(this.firstCol, this.lastCol - this.firstCol + 1);
						} else {
							int realRow2 = row.getCell2();
							if(realRow2> this.lastCol) 
								realRow2 = this.lastCol;
							for (int c = this.firstCol; c <= realRow2; ++c) {
								CC cellInfo = row.m_cells[c];
								if (cellInfo != null) {
				                    cellInfo.setLastChangeCount(newChangeCount);
									if ((clearHits & 0x1) != 0) {
										cellInfo.setFormat(fmt);
									} else {
										KS newFmt = cellInfo.getFormat();
										if (newFmt == fmt)
											row.clear(c);
										else if(cellInfo.isExtendedCell()) {
											row.clear(c);
											cellInfo = new CC(YH.this, newFmt);
											row.setCell(c,cellInfo);										
										}else
											cellInfo.clearValue();
									}
				                    cellInfo.setHyperlinkFollowed( false );
								}
							}
						}
						m_rows.shrink(r);
					}
				}
			}
			if (clearValue) {
				if (FRows) {
					FE info;
					// Steps over each run of rows that shares one row info, so the work scales
					// with the number of runs, not rows. The last run is clamped to this.lastRow.
					for (int r = firstRow; r <= this.lastRow; r = info.getLastRC() + 1) 
					{
						info = getRowInfo(r);
						if (info.getFormat() != fmt) {
							int lastRow = info.getLastRC();
							if (lastRow > this.lastRow) {
								lastRow = this.lastRow;
							}
							createNewValueCells(r, this.firstCol, lastRow,
									this.lastCol, fmt);
						}
					}
				}
				if (FCols) {
					FE info;
					for (int c = this.firstCol; c <= this.lastCol; c = info
							.getLastRC() + 1) {
						info = getColInfo(c);
						if (info.getFormat() != fmt) {
							int lastCol = info.getLastRC();
							if (lastCol > this.lastCol) {
								lastCol = this.lastCol;
							}
							createNewValueCells(this.firstRow, c, this.lastRow,	lastCol, fmt);
						}
					}
				}
			}
			for (N_2  p=diesWithCells; p!= null;  p=p.getNextHit() ) {
				p.deleteAnchor(YH.this,false);
			}
			
			deleteAnchor.Z();
			shrink();
			m_book.m_relatedBooks.clearedCells();
			C();
			m_book.invalidateOrder();
			updateRows(firstRow, lastRow, false, true);
		}

		void Z() {
			Q_2.clearAnchorHits(diesWithCells);
			this.eAutoFilter = null;
		}

		_Clear(int r1, int c1, int r2, int c2, boolean clear, short clearAnchorHits, short clearHits, boolean clearValue, boolean clearedCells, boolean createNewValueCells, boolean movesWithCells) throws J_2, OD {
			// Scanning repeats while the fragmenter reports work for the range, since fragmenting
			// can produce new anchors that must be rechecked.
			this.deleteAnchor = new Fragmenter();

			this.firstRow = r1;
			this.firstCol = c1;
			this.lastRow = r2;
			this.lastCol = c2;
			this.clear = clear;
			this.clearAnchorHits = clearAnchorHits;
			this.clearHits = clearHits;
			this.clearValue = clearValue;
			this.clearedCells = clearedCells;
			this.createNewValueCells = createNewValueCells;
			// Only when the hit mask is exactly 0x1 is 0x4000 added to the anchor hits; any other
			// mask leaves them unchanged.
			if (this.clearHits == 0x1) {
				this.clearAnchorHits = (short) (this.clearAnchorHits | ((short) 0x4000));
			}
			if (clearedCells) {
				eAutoFilter = N_2.Params.getClearParams(clearHits, YH.this, r1, c1, r2, c2);
				do {
					// The die list is rebuilt on every pass, so hits from the previous pass are
					// cleared first.
					if (diesWithCells != null) {
						diesWithCells.clearHits();
						diesWithCells = null;
					}
					O.MZ.Iterator it = m_anchors.getIterator(null, r1, c1, r2, c2);

					while (it.next()) {

						N_2 anchor = (N_2) it.get();
						// Autofilter anchors are left untouched when new value cells are to be
						// created.
						if (createNewValueCells && anchor.getType()==N_2.eAutoFilter) {
							continue;
						}
						if (anchor.isContainedBy(r1, c1, r2, c2)) {
							if (movesWithCells ? anchor.movesWithCells() : anchor.diesWithCells(clearHits)) {
								if (!movesWithCells) {
									anchor.checkDie(eAutoFilter);
								}
								// Anchors are pushed onto the front, so the list runs in reverse
								// scan order.
								anchor.setNextHit(diesWithCells);
								diesWithCells = anchor;
							}
						} else {
							clearAnchor(anchor);
						}
					}
					it.release();
				} while (deleteAnchor.I(r1, c1, r2, c2));
			}
			checkLocked(r1, c1, r2, c2, clearAnchorHits);
			boolean success = true;
			if (!success) {
				Z();
			}
		}
	}

    public class CacheSheet extends YF
    {
        public final YH getSheet()
        {
            return YH.this;
        }

        @Override
        public MB sharedNewInstance(BI.EI copyInfo)
        {
            // The new CacheSheet is bound to the new sheet from newInstance, not to this one.
            return ((YH) getSheet().newInstance(copyInfo)).new CacheSheet(this, copyInfo);
        }

        @Override
        public void sharedCopy(BI.II_2 source, BI.EI copyInfo)
        {
            JD jd = (JD) copyInfo;
            CacheSheet sheet = (CacheSheet) source;
            // A fresh JD is built for this pair of sheets. Only the copy-entire-book flag carries
            // over from the incoming info.
            JD sheetCopyInfo = new JD(getSheet(), sheet.getSheet());
            if (jd.isCopyEntireBook())
            {
                sheetCopyInfo.setCopyEntireBook();
            }
            getSheet().copy(((CacheSheet) source).getSheet(), sheetCopyInfo);
        }

        @Override
        public int compare(BI.II_2 other)
        {
            // Equal only to itself.
            return other != this ? 1 : 0;
        }

        CacheSheet()
        {
        }

        protected CacheSheet(CacheSheet sheet, BI.EI copyInfo)
        {
            super(sheet, copyInfo);
        }
    }

	public static CacheSheet createCacheSheet(RI book) {
		CacheSheet sheet = (new YH(book, -1,true )).new CacheSheet();

		sheet.getSheet().reset(true);
		sheet.getSheet().setSheetType((short) 3);

		return sheet;
	}

    private class _CopyRange
    {
        HK copyRange;
        YH fromSheet;
        YH altSheet;
        KK fromRange;
        short copyFlags;
        short checkCopy;
        boolean beginIteration;
        boolean checkDie;
        boolean checkEverything;
        N_2 clearHits;
        N_2.Params clearedCells;
        private final N_2.Fragmenter checkPartialChange;
        N_2 clearAnchorHits;
        private final boolean checkLocked;
        private final boolean checkMove;
        N_2 clearValue;

        /**
         * Reset each hit list's links and empty it so that the next pass starts clean.
         */
        private void releaseHits()
        {
            if (clearAnchorHits !=null)
            {
                clearAnchorHits.clearHits();
                clearAnchorHits=null;
            }

            if (clearHits !=null)
            {
                clearHits.clearHits();
                clearHits =null;
            }

            if (clearValue !=null)
            {
                clearValue.clearHits();
                clearValue=null;
            }
        }

        private void handlePartialChange(N_2 anchor)
            throws OD
        {
            // Every partially covered anchor is told about the change. Only those that fragment
            // are queued on the fragmenter.
            anchor.checkPartialChange(clearedCells);
            if (anchor.fragmentOnPartialChange())
                checkPartialChange.I(anchor);
        }

        private void checkOverlap()
            throws OD, WG
        {
            if ((fromSheet==YH.this) && fromRange.intersects(copyRange))
            {
                // overlapping ranges must either have the same size or be a whole tiling of the source
                if ((fromRange.getNrCols()!=copyRange.getNrCols() || fromRange.getNrRows()!=copyRange.getNrRows()) &&
                    (((copyRange.getRow1()-fromRange.getRow1())%fromRange.getNrRows())!=0 ||
                    ((copyRange.getCol1()-fromRange.getCol1())%fromRange.getNrCols())!=0))
                    throw new WG(WG.eCopyPasteOverlap);

                if (YH.this.$assertionsDisabled(fromRange.getRow1(), fromRange.getCol1(), fromRange.getRow2(), fromRange.getCol2()))
                    throw new OD(OD.ePartialArrayFormula);
            }
        }

        private void doCopy()
            throws J_2, OD, BA
        {
            YH srcSheet =fromSheet;
            YH otherSheet =altSheet;
            boolean needsRecalc =false;

            // A formula paste always brings values with it.
            boolean copyFormulas =(checkCopy&1)!=0;
            if (copyFormulas)
                checkCopy |=2;
            boolean copyValues =(checkCopy&2)!=0;
            boolean copyFormats =(checkCopy&4)!=0;

            JD jd =new JD(YH.this,srcSheet);
            // A single change count is stamped on every cell touched by this copy.
            int changeCount =YH.this.m_book.m_relatedBooks.getNewChangeCount();
            if (copyFormulas && jd.isCopyBetweenCalcEngines())
                srcSheet.m_book.getCalcEngine().checkEverything();

            // a single destination cell takes the size of the source, clamped to the last row and column
            if (copyRange.getNrRows()==1 && copyRange.getNrCols()==1 && beginIteration)
            {
                // For example, row1=1048570 with a 10-row source gives 1048579, which is clamped
                // to 1048575.
                int lastRow =copyRange.getRow1()+fromRange.getNrRows()-1;
                if (lastRow>1048575)
                    lastRow =1048575;
                copyRange.setRow2(lastRow);
                int lastCol =copyRange.getCol1()+fromRange.getNrCols()-1;
                if (lastCol>16383)
                    lastCol =16383;
                copyRange.setCol2(lastCol);
            }

            int nrRows =copyRange.getNrRows();
            int nrCols =copyRange.getNrCols();
            int srcRows =fromRange.getNrRows();
            int srcCols =fromRange.getNrCols();
            YH.this.addToFormat.copy(fromRange);
            YH.this.addOldPicture.copy(copyRange);

            // Copied anchors are cloned once per source-sized block of the destination, offset
            // from the source's top-left corner.
            for (int row =copyRange.getRow1(); row<=copyRange.getRow2(); row +=fromRange.getNrRows())
            {
                for (int col =copyRange.getCol1(); col<=copyRange.getCol2(); col +=fromRange.getNrCols())
                {
                    jd.beginIteration();
                    for (N_2 hit =clearHits; hit !=null; hit =hit.getNextHit())
                        hit.cloneAtOffset(jd,row-fromRange.getRow1(),col-fromRange.getCol1()).insertAnchor(YH.this,false);
                    jd.endIteration();
                }
            }

            // Moved anchors are cloned once at the destination offset, then deleted from the
            // source sheet.
            for (N_2 hit =clearValue; hit !=null; hit =hit.getNextHit())
            {
                hit.cloneAtOffset(jd,copyRange.getRow1()-fromRange.getRow1(),copyRange.getCol1()-fromRange.getCol1()).insertAnchor(YH.this,false);
                hit.deleteAnchor(srcSheet,false);
            }

            for (N_2 hit =clearAnchorHits; hit !=null; hit =hit.getNextHit())
                hit.deleteAnchor(YH.this,false);

            YH.this.B();
            YH.this.C();
            YH.this.updateRows(copyRange.getRow1(),copyRange.getRow2(),false,true);

            int rowCount =nrRows;
            if (rowCount==srcRows)
            {
                // When the destination has the same height as the source, trailing rows that lie
                // past the used end of both sheets are skipped. Using min means a row is dropped
                // only if it is beyond both ends. For example, source rows 0..9 on a sheet ending
                // at row 5 gives an excess of 4. Destination rows 20..29 on a sheet ending at row
                // 25 also gives 4, so rowCount becomes 6.
                int excess =Math.min(fromRange.getRow2()-srcSheet.getRow2(),copyRange.getRow2()-YH.this.getRow2());
                if (excess>rowCount)
                    rowCount =0;
                else if (excess>0)
                    rowCount -=excess;
            }

            // Grow row storage once, up to the last destination row that will be written.
            if (rowCount>0)
                YH.this.ensureRows(copyRange.getRow1()+rowCount-1,true);

            OZ calcEngine =YH.this.m_book.getCalcEngine();

            // copy backwards when the destination overlaps the end of the source
            boolean rowsBackwards =fromSheet==YH.this && copyRange.getRow1()<=fromRange.getRow2() &&
                copyRange.getRow2()>=fromRange.getRow2();
            // Copying from the last row down keeps source rows from being overwritten before they
            // are read. For example, with source rows 10..14 and destination rows 12..16, a
            // forward pass would write row 12 before it is read as the source for row 14. Here r
            // runs from rowCount-1 down to 0.
            int rowStart =rowsBackwards ? rowCount-1 : 0;
            int rowEnd =rowsBackwards ? -1 : rowCount;
            int rowStep =rowsBackwards ? -1 : 1;

            for (int r =rowStart; r !=rowEnd; r +=rowStep)
            {
                // r%srcRows repeats the source across a tiled destination. With a 3-row source and
                // a 9-row destination, r=7 reads source row fromRange.getRow1()+1.
                GG srcRow =srcSheet.getRow(fromRange.getRow1()+r%srcRows);
                int dstRowIndex =copyRange.getRow1()+r;
                GG dstRow =YH.this.initRow(dstRowIndex);

                int colCount =nrCols;
                if (colCount==srcCols)
                {
                    // This is the same trimming per row, by cell count. A missing source row
                    // counts as having 0 cells.
                    int excess =Math.min(fromRange.getCol2()-((srcRow==null ? 0 : srcRow.getColCount())-1),
                        copyRange.getCol2()-(dstRow.getColCount()-1));
                    if (excess>colCount)
                        colCount =0;
                    else if (excess>0)
                        colCount -=excess;
                }

                if (colCount>0)
                    dstRow.growCells(copyRange.getCol1()+colCount-1,true);

                boolean colsBackwards =fromSheet==YH.this && copyRange.getCol1()<=fromRange.getCol2() &&
                    copyRange.getCol2()>=fromRange.getCol2();
                int colStart =colsBackwards ? colCount-1 : 0;
                int colEnd =colsBackwards ? -1 : colCount;
                int colStep =colsBackwards ? -1 : 1;

                for (int c =colStart; c !=colEnd; c +=colStep)
                {
                    int srcCol =fromRange.getCol1()+c%srcCols;
                    CC srcCell =srcRow==null ? null : srcRow.getCell(srcCol);
                    int dstCol =copyRange.getCol1()+c;
                    // Direct indexing is within bounds because growCells above extended the row to
                    // the last column this loop visits.
                    CC dstCell =dstRow.m_cells[dstCol];
                    // An absent destination cell is treated as having the book's default format.
                    KS oldFormat =dstCell==null ? YH.this.m_book.getDefaultFormat() : dstCell.getFormat();
                    KS newFormat =oldFormat;
                    PI textRuns =null;

                    if (copyFormats)
                    {
                        newFormat =srcSheet.m_book.getDefaultFormat();
                        if (srcCell !=null)
                        {
                            newFormat =srcCell.getFormat();
                            if (copyValues)
                                textRuns =srcCell.getTextRuns();
                        }
                        // A format from another book is mapped through JD into this book.
                        if (jd.isCopyBetweenBooks())
                            newFormat =(KS)newFormat.getDstCopy(jd);
                        if (checkLocked)
                            newFormat =YH.this.m_book.m_formats.I(newFormat,false);
                        if (YH.this.G && checkMove)
                            newFormat =YH.this.m_book.m_formats.I(newFormat);
                    }

                    boolean srcIsFormula =srcCell !=null && srcCell.isFormula();
                    boolean dstIsFormula =dstCell !=null && dstCell.isFormula();
                    boolean srcIsMatrix =srcCell !=null && srcCell.isMatrix();
                    boolean dstIsMatrix =dstCell !=null && dstCell.isMatrix();
                    // Overwriting an existing formula with a formula paste triggers a book-level
                    // call after the copy.
                    needsRecalc |=dstIsFormula && copyFormulas;

                    // The destination keeps its formula/matrix kind unless formulas or values are
                    // being pasted. Pasting values alone turns formulas into plain cells.
                    boolean wantFormula =copyFormulas ? srcIsFormula : copyValues ? false : dstIsFormula;
                    boolean wantMatrix =copyFormulas ? false : copyValues ? false : dstIsMatrix;

                    // Only cells whose content, kind or format actually changes are written. All
                    // others fall to the cleanup branch below.
                    if (copyFormulas && srcIsFormula || copyFormulas && srcIsMatrix || dstIsFormula !=wantFormula ||
                        dstIsMatrix !=wantMatrix || copyFormats && oldFormat !=newFormat ||
                        copyValues && srcCell !=null && srcCell.isValue())
                    {
                        // An existing cell of the right kind is updated in place. Otherwise a new
                        // cell is built and replaces it.
                        if (dstCell !=null && dstIsFormula==wantFormula && dstIsMatrix==wantMatrix)
                        {
                            if (copyFormulas && srcIsFormula)
                                dstCell.setFormula(YH.this.borrowed(dstRowIndex,dstCol,srcCell,jd));
                            else if (copyFormulas && srcIsMatrix && dstIsMatrix)
                            {
                                // array formula cells keep their content
                            }

                            if (copyFormats)
                                dstCell.setFormat(newFormat);

                            if (copyValues)
                            {
                                if (srcCell !=null)
                                {
                                    dstCell.copyValue(srcCell);
                                    if (textRuns !=null)
                                        dstCell.copyTextRuns(textRuns,jd);
                                }
                                else
                                    dstCell.clearValue();
                            }
                        }
                        else
                        {
                            CC newCell;
                            if (wantFormula)
                                newCell =calcEngine.getFormulaCell(YH.this,copyFormats ? newFormat : oldFormat,dstRowIndex,dstCol,
                                    YH.this.borrowed(dstRowIndex,dstCol,srcCell,jd));
                            else
                                newCell =new CC(YH.this,copyFormats ? newFormat : oldFormat);

                            if (copyValues)
                            {
                                if (srcCell !=null)
                                {
                                    newCell.copyValue(srcCell);
                                    if (textRuns !=null)
                                        newCell.copyTextRuns(textRuns,jd);
                                }
                            }
                            else if (dstCell !=null)
                                newCell.copyValue((BI.AS)dstCell);

                            dstCell =newCell;
                            dstRow.m_cells[dstCol] =newCell;
                        }

                        if (dstCell !=null)
                        {
                            dstCell.setLastChangeCount(changeCount);
                            // A cell left with no value, no extended data and the default format
                            // is dropped from the row, and the related books are notified.
                            if (!dstCell.isValue() && !dstCell.isExtendedCell() &&
                                dstCell.getFormat()==YH.this.m_book.getDefaultFormat())
                            {
                                dstRow.m_cells[dstCol] =null;
                                YH.this.m_book.m_relatedBooks.clearedCells();
                            }
                        }
                    }
                    else if (dstCell !=null)
                    {
                        if (srcCell==null)
                        {
                            // checkCopy==7 pastes formulas, values and formats, so an empty source
                            // removes the destination cell completely.
                            if (checkCopy==7)
                            {
                                dstRow.m_cells[dstCol] =null;
                                YH.this.m_book.m_relatedBooks.clearedCells();
                                continue;
                            }
                            if (copyFormats)
                                dstCell.setFormat(YH.this.m_book.getDefaultFormat());
                        }

                        if (copyValues && dstCell.isValue())
                        {
                            dstCell.clearValue();
                            dstCell.setLastChangeCount(changeCount);
                        }

                        boolean isEmpty =!dstCell.isValue() && dstCell.getFormat()==YH.this.m_book.getDefaultFormat();
                        // A formula or matrix hit by a formula paste from a non-formula source is
                        // replaced by a plain cell that keeps its value and format. If it is
                        // empty, it is removed.
                        if (dstCell.isFormula())
                        {
                            if (copyFormulas)
                            {
                                if (isEmpty)
                                {
                                    dstRow.m_cells[dstCol] =null;
                                    YH.this.m_book.m_relatedBooks.clearedCells();
                                    continue;
                                }
                                CC plainCell =new CC(YH.this,dstCell.getFormat());
                                plainCell.copyValue((BI.AS)dstCell);
                                dstRow.m_cells[dstCol] =plainCell;
                                plainCell.setLastChangeCount(changeCount);
                            }
                            else
                                dstCell.setLastChangeCount(changeCount);
                        }
                        else if (dstCell.isMatrix())
                        {
                            if (copyFormulas)
                            {
                                if (isEmpty)
                                {
                                    dstRow.m_cells[dstCol] =null;
                                    YH.this.m_book.m_relatedBooks.clearedCells();
                                    continue;
                                }
                                CC plainCell =new CC(YH.this,dstCell.getFormat());
                                plainCell.copyValue((BI.AS)dstCell);
                                dstRow.m_cells[dstCol] =plainCell;
                                plainCell.setLastChangeCount(changeCount);
                            }
                            else
                                dstCell.setLastChangeCount(changeCount);
                        }
                        else if (isEmpty)
                        {
                            dstRow.m_cells[dstCol] =null;
                            YH.this.m_book.m_relatedBooks.clearedCells();
                        }
                    }

                    // The followed-hyperlink state is carried over only for a full paste.
                    if (copyFormulas && copyValues && copyFormats && srcCell !=null && srcCell.isHyperlinkFollowed() && dstCell !=null)
                        dstCell.setHyperlinkFollowed(true);
                }

                // Trim trailing empty cells after each row is written.
                YH.this.m_rows.shrink(dstRowIndex);
            }

            YH.this.shrink();

            int wholeCount =0;
            // Row-level settings follow only when both ranges are whole rows, and likewise for
            // columns below.
            if (fromRange.isWholeRows() && copyRange.isWholeRows())
            {
                if (copyFormats)
                    YH.this.m_rowInfo.I(copyRange.getRow1(),copyRange.getNrRows(),fromRange.getRow1(),fromRange.getNrRows(),
                        srcSheet.m_rowInfo,checkLocked,jd);
                if (copyValues)
                    YH.this.N.copyRange(copyRange.getRow1(),copyRange.getRow2(),srcSheet.N,fromRange.getRow1(),fromRange.getNrRows());
                wholeCount++;
            }

            if (fromRange.isWholeCols() && copyRange.isWholeCols())
            {
                if (copyFormats)
                    YH.this.m_colInfo.I(copyRange.getCol1(),copyRange.getNrCols(),fromRange.getCol1(),fromRange.getNrCols(),
                        srcSheet.m_colInfo,checkLocked,jd);
                if (copyValues)
                    YH.this.O_3.copyRange(copyRange.getCol1(),copyRange.getCol2(),srcSheet.O_3,fromRange.getCol1(),fromRange.getNrCols());
                wholeCount++;
            }

            if (wholeCount !=0)
            {
                YH.this.invalidateAll(false,true);
                // Whole rows and whole columns together mean the whole sheet, which is when the
                // top-left text is copied.
                if (copyValues && wholeCount==2)
                    YH.this.setTopLeftText(srcSheet.getTopLeftText());
            }

            if (copyValues || copyFormulas)
            {
                boolean recalcAll =otherSheet !=null || checkDie || checkLocked;
                YH refSheet =otherSheet==null ? srcSheet : otherSheet;
                // the copied values and formulas wait for a recalculation
                YH.this.m_book.invalidateRecalc();
            }

            boolean recalcDeferred =true;
            checkPartialChange.Z();
            if (!recalcDeferred)
                YH.this.m_book.scheduleGC();

            YH.this.C();
            if (needsRecalc)
                YH.this.m_book.invalidateOrder();
        }

        /**
         * Clears the links of all three hit lists and drops the copy parameters.
         */
        void release()
        {
            Q_2.clearAnchorHits(clearAnchorHits);
            Q_2.clearAnchorHits(clearHits);
            Q_2.clearAnchorHits(clearValue);
            clearedCells=null;
        }

        _CopyRange(KK copyRange, YH fromSheet, KK fromRange, YH altSheet_, short copyFlags_, boolean beginIteration_, short checkCopy_, boolean checkDie_, boolean checkLocked_, boolean checkMove_)
            throws J_2, OD, WG
        {
            this.checkPartialChange=new Fragmenter();
            // Work on a copy, because doCopy widens a single-cell destination with
            // setRow2/setCol2.
            this.copyRange=new HK(copyRange);
            this.fromSheet=fromSheet;
            this.fromRange=fromRange;
            this.altSheet=altSheet_;
            this.copyFlags=copyFlags_;
            this.beginIteration=beginIteration_;
            this.checkCopy=checkCopy_;
            this.checkDie=checkDie_;
            this.checkLocked=checkLocked_;
            this.checkMove=checkMove_;

            // A formats-only paste adds 0x4000 to copyFlags.
            if (checkCopy==4)
                copyFlags |=0x4000;

            checkOverlap();

            YH.this.checkLocked(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2(),copyFlags_);

            // This local holds the source sheet. It hides the altSheet field inside this
            // constructor.
            YH altSheet =fromSheet;

            short checkDieFlags =0;
            if ((checkCopy&4) !=0)
            {
                checkDieFlags |=1;
                // Pasting one cell's format onto exactly one merged area clears the format bit.
                // Formats are then not copied and the die flag bit 1 is dropped, so the merge
                // stays as it is.
                if (fromRange.isSingleCell())
                {
                    CC start =getCell(copyRange.getRow1(),copyRange.getCol1());
                    CC end =getCell(copyRange.getRow2(),copyRange.getCol2());
                    if (start !=null && end !=null && start.m_format.m_bMergeCells && end.m_format.m_bMergeCells)
                    {
                        O.MZ.Iterator mergeIterator =getMergedCellsIterator(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2());
                        R_2 mergeArea =(R_2)mergeIterator.getNext();

                        if (mergeArea !=null && mergeArea.equals(copyRange))
                        {
                            checkCopy &=~4;
                            checkDieFlags &=~1;
                        }

                        mergeIterator.release();
                    }
                }
            }

            // A formula or value paste also sets die bits 2 and 4.
            if ((checkCopy&3)!=0)
                checkDieFlags |=6;

            if (!checkLocked)
            {
                // first get the anchors we get from clearing the cells
                clearedCells =N_2.Params.getCopyParams(checkCopy, altSheet,
                    fromRange.getRow1(), fromRange.getCol1(), fromRange.getRow2(), fromRange.getCol2(), YH.this, copyRange.getRow1(), copyRange.getCol1(), checkDie);

                // Anchor lists are rebuilt from scratch on every pass. The loop repeats while the
                // fragmenter reports further partial changes between the two ranges.
                boolean doChecks;
                do
                {
                    // Unlink the previous pass's lists so that no anchor is chained twice.
                    releaseHits();
                    O.MZ.Iterator anchors =m_anchors.getIterator(null,fromRange,copyRange);

                    {
                        if (altSheet==YH.this)
                        {
                            while (anchors.next())
                            {
                                N_2 anchor =(N_2)anchors.get();

                                boolean sourceIntersect =anchor.isContainedBy(fromRange.getRow1(),fromRange.getCol1(),fromRange.getRow2(),fromRange.getCol2());
                                boolean dropIntersect =anchor.isContainedBy(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2());

                                if ((!sourceIntersect && anchor.intersects(fromRange.getRow1(), fromRange.getCol1(), fromRange.getRow2(), fromRange.getCol2())) ||
                                    (!dropIntersect && anchor.intersects(copyRange.getRow1(), copyRange.getCol1(), copyRange.getRow2(), copyRange.getCol2())))
                                    handlePartialChange(anchor);

                                if (anchor.isProtected())
                                    // don't touch protected anchors, ever!
                                    continue;

                                // do we need to do changes to this anchor?
                                boolean copyAnchor = sourceIntersect && anchor.copiesWithCells(checkCopy);
                                boolean hasEffect = anchor.diesWithCells(checkDieFlags) && dropIntersect;

                                if (copyAnchor)
                                {
                                    anchor.checkCopy(clearedCells);
                                    if (hasEffect)
                                    {
                                        anchor.checkDie(clearedCells);
                                        anchor.setNextHit(clearValue);
                                        clearValue =anchor;
                                    }
                                    else
                                    {
                                        anchor.setNextHit(clearHits);
                                        clearHits =anchor;
                                    }
                                }
                                else if (hasEffect)
                                {
                                    anchor.checkDie(clearedCells);
                                    anchor.setNextHit(clearAnchorHits);
                                    clearAnchorHits =anchor;
                                }
                            }

                            anchors.release();
                        }
                        else
                        {
                            // From another sheet, source anchors are only copied, never removed.
                            // Anchors only partly inside the source are reported as partial
                            // changes.
                            anchors =altSheet.m_anchors.getIterator(null,fromRange);

                            while (anchors.next())
                            {
                                N_2 anchor =(N_2)anchors.get();
                                if (anchor.isContainedBy(fromRange.getRow1(),fromRange.getCol1(),fromRange.getRow2(),fromRange.getCol2()))
                                {
                                    if (!anchor.isProtected() &&
                                        (anchor.copiesWithCells(checkCopy)) &&
                                        (!checkDie || anchor.movesWithCells()))
                                    {
                                        anchor.checkCopy(clearedCells);
                                        if (checkDie)
                                            anchor.checkMove(clearedCells);

                                        anchor.setNextHit(clearHits);
                                        clearHits =anchor;
                                    }
                                }
                                else
                                    handlePartialChange(anchor);
                            }

                            anchors.release();
                            // Destination anchors fully inside the drop range are removed when
                            // they die with the cells.
                            anchors =m_anchors.getIterator(null, copyRange);

                            while (anchors.next())
                            {
                                N_2 anchor =(N_2)anchors.get();
                                if (!anchor.isProtected() &&
                                    anchor.isContainedBy(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2()))
                                {
                                    if (anchor.diesWithCells(checkDieFlags))
                                    {
                                        anchor.checkDie(clearedCells);
                                        anchor.setNextHit(clearAnchorHits);
                                        clearAnchorHits =anchor;
                                    }
                                }
                                else if (!checkEverything)
                                    handlePartialChange(anchor);
                            }

                            anchors.release();
                        }
                    }

                    doChecks =checkPartialChange.I(fromRange,copyRange);
                }
                while (doChecks);
            }

            if (1==0)
            {
                release();
            }
        }
    }
	private _CopyRange m_recalcCopyRange;

	KS[] m_cellBlocks;
	KS[] m_rowBlocks;
	KS[] m_colBlocks;
	int[] m_offsets;
	int m_rowCapacity;
	int m_colCapacity;
	int m_flags;

	int m_initialLevel = 7;

	int m_sheetIndex;
	boolean m_changeTracked;

	US m_rowFlags = new US();  // Per-row flags
	US m_colFlags = new US();  // Per-column flags

	private String m_pendingChange;

    /**
     * One shift of a cell range. Affected anchors are sorted into chains linked through
     * setNextHit. Each new anchor is pushed on the head, so a chain runs newest first.
     */
    private class _Move
    {
		private boolean m_noop;
		private int m_startRow;
		private int m_startCol;

		private int m_endRow;
		private int m_endCol;

		private int m_rowShift;
		private int m_colShift;

		private boolean m_appendsByDefault;
		private boolean m_collapse;
		private boolean m_notifyMove;
		private boolean m_clearVacated;
		private int m_moveFlags;

		private N_2 m_movedHits;
		private N_2 m_resizedHits;
		private N_2 m_replicateForwardHits;
		private N_2 m_replicateBackwardHits;
		private N_2 m_deletedHits;
		private N_2 m_emptiedHits;
		private N_2 m_croppedHits;
		private N_2 m_offsetCroppedHits;
		private N_2 m_fixupHits;
		private N_2.Params m_params;
		private final N_2.Fragmenter m_fragmenter = new Fragmenter();

        _Move(int srcRow1, int srcCol1, int srcRow2, int srcCol2, int rowShift, int colShift,
            boolean appendsByDefault, boolean checkDie, boolean checkMove2, boolean checkPartialChange,
            int replicateFlags)
            throws OD
        {
            int destRow1, destCol1, destRow2, destCol2;
            boolean die = false;
            // With no shift, nothing is stored and no anchor is visited, so every field keeps its
            // default.
            m_noop = rowShift == 0 && colShift == 0;
            if (!m_noop)
            {
                m_startRow = srcRow1;
                m_startCol = srcCol1;
                m_endRow = srcRow2;
                m_endCol = srcCol2;
                m_rowShift = rowShift;
                m_colShift = colShift;
                m_appendsByDefault = appendsByDefault;
                m_collapse = checkDie;
                m_notifyMove = checkMove2;
                m_clearVacated = checkPartialChange;
                m_moveFlags = replicateFlags;
                // 0x10 forces growing by prepend, 0x20 forces growing by append.
                boolean prepend = (replicateFlags & 0x10) != 0;
                boolean append = (replicateFlags & 0x20) != 0;
                // A column shift takes precedence over a row shift.
                boolean shiftCols = colShift != 0;

                // Clamps to rows 0..1048575 and columns 0..16383. The fields above keep the values
                // the caller passed; only these locals are clamped.
                if (srcRow1 < 0)
                {
                    srcRow1 = 0;
                }
                if (srcRow2 > 1048575)
                {
                    srcRow2 = 1048575;
                }
                if (srcCol1 < 0)
                {
                    srcCol1 = 0;
                }
                if (srcCol2 > 16383)
                {
                    srcCol2 = 16383;
                }
                // An inverted range after clamping skips the anchor scan and goes to Z().
                if (srcRow1 > srcRow2 || srcCol1 > srcCol2)
                {
                    die = true;
                }

                if (!die)
                {
                    // Destinations come from the clamped source. For example, srcRow1 5 with
                    // rowShift 3 gives destRow1 8.
                    destRow1 = srcRow1 + rowShift;
                    destRow2 = srcRow2 + rowShift;
                    destCol1 = srcCol1 + colShift;
                    destCol2 = srcCol2 + colShift;

                    HK todo = new HK(srcRow1, srcCol1, srcRow2, srcCol2);
                    HK destRange = new HK(destRow1, destCol1, destRow2, destCol2);
                    boolean more = true;
                    N_2 anchor;

                    // One Params object is built before the loop and shared by every check call on
                    // every pass.
                    m_params = N_2.Params.getMoveParams(YH.this, srcRow1, srcCol1, srcRow2, srcCol2,
                        YH.this, destRow1, destCol1, appendsByDefault, checkDie);

                    do
                    {
                        clearAllHits();
                        {
                            O.MZ.Iterator mergeIter = m_anchors.getIterator(null, todo, destRange);
                            while (mergeIter.next())
                            {
                                anchor = (N_2)mergeIter.get();
                                boolean wasContained = anchor.isContainedBy(srcRow1, srcCol1, srcRow2, srcCol2);
                                boolean wasDestContained = anchor.isContainedBy(destRow1, destCol1, destRow2, destCol2);

                                // There are three modes: appendsByDefault for insertion, checkDie
                                // for deletion, and otherwise a plain move.
                                if (appendsByDefault)
                                {
                                    if (!wasContained && !wasDestContained)
                                    {
                                        // It is not in the move range.
                                        if (shiftCols ? anchor.getCol1() >= srcCol1 : anchor.getRow1() >= srcRow1)
                                        {
                                            shearAndFragment(anchor);
                                        }
                                        else if (shiftCols ? anchor.getCol1() < srcCol1 &&
                                            anchor.getRow1() >= srcRow1 && anchor.getRow2() <= srcRow2
                                            : anchor.getRow1() < srcRow1 &&
                                            anchor.getCol1() >= srcCol1 && anchor.getCol2() <= srcCol2)
                                        {
                                            if (anchor.sizesWithCells(shiftCols))
                                            {
                                                if (anchor.fragmentOnPartialChange())
                                                {
                                                    m_fragmenter.I(anchor);
                                                }
                                                else
                                                {
                                                    anchor.checkSize(m_params);
                                                    anchor.setNextHit(m_resizedHits);
                                                    m_resizedHits = anchor;
                                                }
                                            }
                                            else
                                            {
                                                partialChangeAndFragment(anchor);
                                                if (anchor.floatsOverCells())
                                                {
                                                    anchor.setNextHit(m_fixupHits);
                                                    m_fixupHits = anchor;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            partialChangeAndFragment(anchor);
                                        }
                                    }
                                    else if (anchor.isContainedBy(srcRow1, srcCol1, shiftCols ? destRow2 : 1048575, shiftCols ? 16383 : destCol2))
                                    {
                                        // The append flag cancels the anchor's own prepend
                                        // default. The prepend flag makes it grow whatever its
                                        // default.
                                        boolean prependsDefault = !append && anchor.prependsByDefault(shiftCols);
                                        boolean grows = prepend || prependsDefault;
                                        // Only an anchor that begins exactly at the first shifted
                                        // row or column may grow by prepending; any other one
                                        // moves or floats.
                                        boolean atStart = shiftCols ? anchor.getCol1() == srcCol1 : anchor.getRow1() == srcRow1;

                                        // Checks run in a fixed order: replicate, then size by
                                        // prepend, then move, then float. An anchor goes into the
                                        // first list that accepts it.
                                        if (atStart && grows && anchor.replicatesWithCells(appendDirection()))
                                        {
                                            anchor.checkReplicate(m_params);
                                            anchor.setNextHit(m_replicateBackwardHits);
                                            m_replicateBackwardHits = anchor;
                                        }
                                        else if (atStart && grows && anchor.sizesWithPrepend(shiftCols))
                                        {
                                            anchor.checkSize(m_params);
                                            anchor.setNextHit(m_resizedHits);
                                            m_resizedHits = anchor;
                                        }
                                        else if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(m_params);
                                            anchor.setNextHit(m_movedHits);
                                            m_movedHits = anchor;
                                        }
                                        else if (anchor.floatsOverCells())
                                        {
                                            anchor.setNextHit(m_fixupHits);
                                            m_fixupHits = anchor;
                                        }
                                    }
                                    // A moved or sized anchor must not be pushed off the sheet.
                                    if ((m_movedHits == anchor || m_resizedHits == anchor)
                                        && (shiftCols ? 16383 - colShift < anchor.getCol2() : 1048575 - rowShift < anchor.getRow2()))
                                    {
                                        throw new OD(OD.eInsertShiftOffWorkbook);
                                    }
                                }
                                else if (checkDie)
                                {
                                    // The delete case tests against the destination bounds where
                                    // the insert case above tests against the source bounds.
                                    if (!wasContained && !wasDestContained)
                                    {
                                        if (shiftCols ? anchor.getCol1() >= destCol1 : anchor.getRow1() >= destRow1)
                                        {
                                            shearAndFragment(anchor);
                                        }
                                        else if (shiftCols ? anchor.getCol1() < destCol1 &&
                                            anchor.getRow1() >= destRow1 && anchor.getRow2() <= destRow2
                                            : anchor.getRow1() < destRow1 &&
                                            anchor.getCol1() >= destCol1 && anchor.getCol2() <= destCol2)
                                        {
                                            if (anchor.sizesWithCells(shiftCols))
                                            {
                                                anchor.checkSize(m_params);
                                                anchor.setNextHit(m_resizedHits);
                                                m_resizedHits = anchor;
                                            }
                                            else
                                            {
                                                partialChangeAndFragment(anchor);
                                                if (anchor.floatsOverCells())
                                                {
                                                    anchor.setNextHit(m_fixupHits);
                                                    m_fixupHits = anchor;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            partialChangeAndFragment(anchor);
                                        }
                                    }
                                    else if (wasContained)
                                    {
                                        if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(m_params);
                                            anchor.setNextHit(m_movedHits);
                                            m_movedHits = anchor;
                                        }
                                        else if (anchor.floatsOverCells())
                                        {
                                            anchor.setNextHit(m_fixupHits);
                                            m_fixupHits = anchor;
                                        }
                                    }
                                    else if (shiftCols ? anchor.getCol2() >= srcCol1 : anchor.getRow2() >= srcRow1)
                                    {
                                        if (anchor.sizesWithCells(shiftCols))
                                        {
                                            anchor.checkSize(m_params);
                                            anchor.checkMove(m_params);
                                            anchor.setNextHit(m_offsetCroppedHits);
                                            m_offsetCroppedHits = anchor;
                                        }
                                        else if (!anchor.floatsOverCells())
                                        {
                                            partialChangeAndFragment(anchor);
                                        }
                                        else if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(m_params);
                                            anchor.setNextHit(m_croppedHits);
                                            m_croppedHits = anchor;
                                        }
                                        else
                                        {
                                            anchor.setNextHit(m_fixupHits);
                                            m_fixupHits = anchor;
                                        }
                                    }
                                    else
                                    {
                                        if (anchor.replicatesWithCells(appendDirection()))
                                        {
                                            anchor.checkDie(m_params);
                                            anchor.setNextHit(m_deletedHits);
                                            m_deletedHits = anchor;
                                        }
                                        else if (anchor.diesWithCells((short) 7))
                                        {
                                            anchor.checkDie(m_params);
                                            anchor.setNextHit(m_deletedHits);
                                            m_deletedHits = anchor;
                                        }
                                        else if (anchor.sizesWithCells(shiftCols))
                                        {
                                            anchor.checkMove(m_params);
                                            anchor.checkSize(m_params);
                                            anchor.setNextHit(m_emptiedHits);
                                            m_emptiedHits = anchor;
                                        }
                                        else if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(m_params);
                                            anchor.setNextHit(m_croppedHits);
                                            m_croppedHits = anchor;
                                        }
                                        else if (anchor.floatsOverCells())
                                        {
                                            anchor.setNextHit(m_fixupHits);
                                            m_fixupHits = anchor;
                                        }
                                    }
                                }
                                else if (wasContained)
                                {
                                    // A protected anchor is left where it is and put on no list.
                                    if (!anchor.isProtected())
                                    {
                                        if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(m_params);
                                            anchor.setNextHit(m_movedHits);
                                            m_movedHits = anchor;
                                        }
                                    }
                                }
                                else if (wasDestContained)
                                {
                                    if (!anchor.isProtected())
                                    {
                                        // Check for ranges that die
                                        if (anchor.diesWithCells((short) 7))
                                        {
                                            anchor.checkDie(m_params);
                                            anchor.setNextHit(m_deletedHits);
                                            m_deletedHits = anchor;
                                        }
                                    }
                                }
                                else
                                {
                                    partialChangeAndFragment(anchor);
                                }
                            }
                            mergeIter.release();
                        }

                        // Anchors that end just before the range may grow by appending.
                        if (appendsByDefault)
                        {
                            // Scans only the line just outside the range: column srcCol1 - 1 for a
                            // column shift, or row srcRow1 - 1 for a row shift.
                            O.MZ.Iterator appendIter = shiftCols ? m_anchors.getIterator(null, srcRow1, srcCol1 - 1, srcRow2, srcCol1 - 1) :
                                m_anchors.getIterator(null, srcRow1 - 1, srcCol1, srcRow1 - 1, srcCol2);

                            while (appendIter.next())
                            {
                                anchor = (N_2)appendIter.get();

                                // Only anchors lying wholly before the range, within its span of
                                // rows or columns, can grow into it.
                                if (shiftCols ? anchor.isContainedBy(srcRow1, 0, srcRow2, srcCol1 - 1) :
                                    anchor.isContainedBy(0, srcCol1, srcRow1 - 1, srcCol2))
                                {
                                    // The prepend flag cancels the anchor's own append default,
                                    // and the append flag forces growth. With neither, the anchor
                                    // is skipped.
                                    boolean appendsDefault = !prepend && anchor.appendsByDefault(shiftCols);

                                    if (!append && !appendsDefault)
                                    {
                                        continue;
                                    }
                                    if (anchor.replicatesWithCells(appendDirection()))
                                    {
                                        anchor.checkReplicate(m_params);
                                        anchor.setNextHit(m_replicateForwardHits);
                                        m_replicateForwardHits = anchor;
                                    }
                                    else if (anchor.sizesWithAppend(shiftCols))
                                    {
                                        anchor.checkSize(m_params);
                                        anchor.setNextHit(m_resizedHits);
                                        m_resizedHits = anchor;
                                    }
                                }
                            }
                            appendIter.release();
                        }
                        more = m_fragmenter.I(todo, destRange);
                    }
                    while (more);
                }
                else
                {
                    release();
                }
            }
        }


		private FC appendDirection() {
			// Exactly one of the row and column shifts must be nonzero.
			assert(m_appendsByDefault || m_collapse);
			assert((m_rowShift != 0) != (m_colShift != 0));
			return (m_rowShift == 0) ? FC.COLUMNS : FC.ROWS;
		}

		private void clearAllHits() {
			if (m_movedHits != null) {
				m_movedHits.clearHits();
				m_movedHits = null;
			}
			if (m_resizedHits != null) {
				m_resizedHits.clearHits();
				m_resizedHits = null;
			}
			if (m_replicateForwardHits != null) {
				m_replicateForwardHits.clearHits();
				m_replicateForwardHits = null;
			}
			if (m_replicateBackwardHits != null) {
				m_replicateBackwardHits.clearHits();
				m_replicateBackwardHits = null;
			}
			if (m_deletedHits != null) {
				m_deletedHits.clearHits();
				m_deletedHits = null;
			}
			if (m_emptiedHits != null) {
				m_emptiedHits.clearHits();
				m_emptiedHits = null;
			}
			if (m_croppedHits != null) {
				m_croppedHits.clearHits();
				m_croppedHits = null;
			}
			if (m_offsetCroppedHits != null) {
				m_offsetCroppedHits.clearHits();
				m_offsetCroppedHits = null;
			}
			if (m_fixupHits != null) {
				m_fixupHits.clearHits();
				m_fixupHits = null;
			}
		}

		private void shearAndFragment(N_2 hit)
			throws OD
		{
			hit.checkShear(m_params);
			if (hit.fragmentOnPartialChange()) {
				m_fragmenter.I(hit);
			}
		}

		private void partialChangeAndFragment(N_2 hit)
			throws OD
		{
			hit.checkPartialChange(m_params);
			if (hit.fragmentOnPartialChange()) {
				m_fragmenter.I(hit);
			}
		}

		void apply()
			throws J_2, OD, BA
		{
			if (m_noop) {
				return;
			}
			// An empty range moves nothing and sends no notification.
			if ((m_startRow > m_endRow) || (m_startCol > m_endCol)) {
				return;
			}

			boolean rowsMove = (m_rowShift != 0);
			boolean colsMove = (m_colShift != 0);
			// The old and new corners are taken before the clamping below, so the move
			// notification and the target range use the unclamped values.
			int oldStartRow = m_startRow;
			int oldEndRow = m_endRow;
			int oldStartCol = m_startCol;
			int oldEndCol = m_endCol;
			int newStartRow = m_startRow + m_rowShift;
			int newEndRow = m_endRow + m_rowShift;
			int newStartCol = m_startCol + m_colShift;
			int newEndCol = m_endCol + m_colShift;
			if (m_startRow < 0) {
				m_startRow = 0;
			}
			// Clamp the source to the grid, rows 0..1048575 and columns 0..16383.
			if (m_endRow > 1048575) {
				m_endRow = 1048575;
			}
			if (m_startCol < 0) {
				m_startCol = 0;
			}
			if (m_endCol > 16383) {
				m_endCol = 16383;
			}

			HK  source = new HK(m_startRow, m_startCol, m_endRow, m_endCol);
			HK target = new HK(newStartRow, newStartCol, newEndRow, newEndCol);
			int rowCount = getRowCount();  // Cached row count

			boolean wholeCols = (m_startRow == 0) && (m_endRow == 1048575) && (m_colShift != 0);
			boolean wholeRows = (m_startCol == 0) && (m_endCol == 16383) && (m_rowShift != 0);

			try {
				// Prepare hits for fixup
				for (N_2 hit = m_fixupHits; hit != null; hit = hit.getNextHit()) {
					// Fixup hits are prepared against the lower of the old and new start,
					// whichever way the shift goes.
					hit.prepareForFixup
					  (rowsMove, colsMove,
					   (m_rowShift >= 0) ? m_startRow : (m_startRow + m_rowShift),
					   (m_colShift >= 0) ? m_startCol : (m_startCol + m_colShift));
				}
				for (N_2 hit = m_croppedHits; hit != null; hit = hit.getNextHit()) {
					if (hit.floatsOverCells()) {
						hit.prepareForFixup(rowsMove, colsMove, m_startRow + m_rowShift, m_startCol + m_colShift);
					}
				}

				for (N_2 hit = m_movedHits; hit != null; hit = hit.getNextHit()) {
					if (hit.floatsOverCells()) {
						// Only floating hits that do not size with cells along the moving axis
						// need fixup.
						if ((rowsMove && !hit.sizesWithCells(false)) || (colsMove && !hit.sizesWithCells(true))) {
							hit.prepareForFixup(rowsMove, colsMove, m_startRow, m_startCol);
						}
					}
				}

				// Clear target cells that lie outside the source range
				HK[] uncovered = target.subtract(source);
				for (int i = 0; i < uncovered.length; ++i) {
					HK range = uncovered[i];
					I(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), range.isWholeRows(), (short)6, (short)7, false, false, true, false);
				}

				// Rows at or past the row count hold no cells, so the walk stops at the last
				// existing row.
				if (source.getRow2() >= rowCount) {
					source.setRow2(rowCount - 1);
				}
				if (source.getRow2() >= source.getRow1()) {
					ensureRows(source.getRow2() + m_rowShift);

					// Walk against the shift direction so cells are not overwritten before they move
					int rowStep = 1;
					int colStep = 1;
					if (m_colShift > 0) {
						// Iteration below always runs from getCol1 to getCol2, so with colStep -1
						// the column ends are reversed here. Shifting columns 3..5 right by 2 then
						// moves 5 to 7, 4 to 6, then 3 to 5; forward order would overwrite column
						// 5 before it moved.
						source.F();
						colStep = -1;
					}
					if (m_rowShift > 0) {
						source.D();
						rowStep = -1;
					}
					for (int rowIndex = source.getRow1();;) {
						GG row = getRow(rowIndex);  // Source row
						if (wholeRows) {
							setRow(rowIndex, null);
							setRow(rowIndex + m_rowShift, row);
						}
						else {
							if (m_rowShift == 0) {
								if (row != null) {
									row.move(m_startCol, m_startCol + m_colShift, m_endCol - m_startCol + 1);
									row.shrink();
								}
							}
							else {
								// lastCol is the smaller of the range end and the row's last cell;
								// with no source row it stays -1 and the target range is only
								// cleared.
								int lastCol = -1;
								if (row != null) {
									lastCol = m_endCol;
									if (lastCol > row.getCell2()) {
										lastCol = row.getCell2();
									}
								}
								if (lastCol >= m_startCol) {
									GG targetRow = initRow(rowIndex + m_rowShift);
									targetRow.growCells(lastCol + m_colShift);
									int col = source.getCol1();
									int endCol = source.getCol2();
									do {
										CC cell = row.getCell(col);
										if (cell != null) {
											row.setCell(col, null);
											targetRow.setCell(col + m_colShift, cell);
										}
										else {
											// An empty source cell must clear the target slot so
											// earlier contents do not survive.
											targetRow.clear(col + m_colShift);
										}
										if (col == endCol) {
											break;
										}
										col += colStep;
									}
									while (true);
								}
								else {
									GG targetRow = getRow(rowIndex + m_rowShift);
									if (targetRow != null) {
										targetRow.clear(m_startCol + m_colShift, m_endCol - m_startCol + 1);
									}
								}
								// Both the source and target rows may have been emptied.
								m_rows.shrink(rowIndex);
								m_rows.shrink(rowIndex + m_rowShift);
							}
						}
						if (rowIndex == source.getRow2()) {
							break;
						}
						rowIndex += rowStep;
					}
					shrink();
				}

				if (wholeRows) {
					m_rowFlags.move(m_startRow, m_startRow + m_rowShift, m_endRow - m_startRow + 1);
					m_rowFlags.shrink();
					m_rowInfo.I(m_startRow + m_rowShift, m_startRow, m_endRow - m_startRow + 1);
				}
				if (wholeCols) {
					m_colFlags.move(m_startCol, m_startCol + m_colShift, m_endCol - m_startCol + 1);
					m_colFlags.shrink();
					m_colInfo.I(m_startCol + m_colShift, m_startCol, m_endCol - m_startCol + 1);
				}

				// Restore the clamped source, since it was trimmed to the row count and possibly
				// reversed above.
				source.set(m_startRow, m_startCol, m_endRow, m_endCol);

				if (m_appendsByDefault) {
					boolean fill = false;
					HK  fillRange = new HK(m_startRow, m_startCol, m_endRow, m_endCol);
					HK  pattern = new HK(fillRange);
					if (m_rowShift != 0) {
						if (m_startRow != 0) {
							pattern.setRows(m_startRow - 1, m_startRow - 1);
							// Inserted rows are filled from the row just above the start.
							// Inserting 3 rows at row 10 copies row 9 into rows 10..12. Nothing is
							// filled when the start is row or column 0.
							fillRange.setRow2(m_startRow + m_rowShift - 1);
							fill = true;
						}
					}
					else if (m_startCol != 0) {
						pattern.setCols(m_startCol - 1, m_startCol - 1);
						fillRange.setCol2(m_startCol + m_colShift - 1);
						fill = true;
					}
					if (fill) {
						try {
							copyRange(fillRange, YH.this, pattern, null,
							  (short)0, false, (short)4, false, true);
						}
						catch (WG e) {
							// Wrap the copy failure in an unchecked exception.
							throw new BI.EF(e);
						}
						new JZ
						  (YH.this, fillRange, m_rowShift != 0).I(false);
					}
				}
				else {
					// Vacated cells are cleared only for a change-tracked plain move with clearing
					// requested.
					if (!m_collapse) {
						if (m_changeTracked) {
							if (m_clearVacated) {
								HK vacated[] = source.subtract(target);
								for (int i = 0; i < vacated.length; ++i) {
									HK range = vacated[i];
									I(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), range.isWholeRows(), (short)0, (short)7, true, false, true, false);
								}
							}
						}
					}
				}

				for (N_2 hit = m_movedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);
					hit.offset(m_rowShift, m_colShift);
					if (hit.floatsOverCells()) {
						if ((rowsMove && !hit.sizesWithCells(false)) || (colsMove && !hit.sizesWithCells(true))) {
							hit.fixup(rowsMove, colsMove, newStartRow, newStartCol);
						}
					}
					hit.insertAnchor(YH.this, true);
				}

				for (N_2 hit = m_resizedHits; hit != null; hit = hit.getNextHit()) {
					if (hit.replicatesWithCells(appendDirection())) {
						assert(false);
					}
					hit.deleteAnchor(YH.this, true);
					// Under a column collapse a hit ending left of the start is cropped to the new
					// start; otherwise the test is on rows. Other hits grow or shrink by the
					// shift.
					if ((m_collapse && colsMove) ? (hit.getCol2() < m_startCol) : (hit.getRow2() < m_startRow)) {
						if (colsMove) {
							hit.cropRight(newStartCol - 1);
						}
						else {
							hit.cropBottom(newStartRow - 1);
						}
					}
					else {
						hit.addSize(m_rowShift, m_colShift);
					}
					hit.insertAnchor(YH.this, true);
				}

				if (m_replicateForwardHits != null) {
					assert(m_appendsByDefault);
				}
				for (N_2 hit = m_replicateForwardHits; hit != null; hit = hit.getNextHit()) {
					assert(colsMove ? (hit.getCol2() == hit.getCol1())
					                 : (hit.getRow2() == hit.getRow1()));

					// One copy per inserted row or column, at offsets shift..1; the hit must be a
					// single row or column thick.
					for (int i = (colsMove ? m_colShift : m_rowShift); i > 0; --i) {
						N_2 copy = hit.replicate(appendDirection(), false);
						copy.offset(colsMove ? 0 : i, colsMove ? i : 0);
						copy.insertAnchor(YH.this, false);
					}
				}

				if (m_replicateBackwardHits != null) {
					assert(m_appendsByDefault);
				}
				for (N_2 hit = m_replicateBackwardHits; hit != null; hit = hit.getNextHit()) {
					assert(colsMove ? (hit.getCol2() == hit.getCol1())
					                 : (hit.getRow2() == hit.getRow1()));
					assert(!hit.floatsOverCells());

					hit.offset(m_rowShift, m_colShift);
					// The hit has already moved by the shift; copies go at offsets -|shift|..-1
					// from its new place, one per vacated row or column.
					for (int i = (colsMove ? -m_colShift : -m_rowShift); i < 0; ++i) {
						N_2 copy = hit.replicate(appendDirection(), true);
						copy.offset(colsMove ? 0 : i, colsMove ? i : 0);
						copy.insertAnchor(YH.this, false);
					}
				}

				// Collapse these hits to an empty range at the new start
				for (N_2 hit = m_emptiedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);
					if (colsMove) {
						hit.cropLeft(newStartCol);
						// Cropping left at the new start and right just before it leaves an empty
						// range.
						hit.cropRight(newStartCol - 1);
					} else {
						hit.cropTop(newStartRow);
						hit.cropBottom(newStartRow - 1);
					}
					hit.insertAnchor(YH.this, true);
				}

				for (N_2 hit = m_croppedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);
					if (colsMove) {
						hit.cropLeft(newStartCol);
					}
					else {
						hit.cropTop(newStartRow);
					}
					if (hit.floatsOverCells()) {
						hit.fixup(rowsMove, colsMove, newStartRow, newStartCol);
					}
					hit.insertAnchor(YH.this, true);
				}

				for (N_2 hit = m_offsetCroppedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);  // Remove from index temporarily
					hit.offset(m_rowShift, m_colShift);
					if (colsMove) {
						hit.cropLeft(newStartCol);
					}
					else {
						hit.cropTop(newStartRow);
					}
					hit.insertAnchor(YH.this, true);  // Re-insert into index
				}

				for (N_2 hit = m_fixupHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);  // Remove from index temporarily
					hit.fixup(rowsMove, colsMove, newStartRow, newStartCol);
					hit.insertAnchor(YH.this, true);  // Re-insert into index
				}

				for (N_2 hit = m_deletedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, false);  // Deleted, not moved
				}

				if (m_notifyMove) {
					if ((m_rowShift | m_colShift) != 0) {
						// 128 marks an append and 1 a collapse; the caller's flags are added on
						// top. Old coordinates here are the unclamped ones.
						int moveFlags = (m_appendsByDefault ? 128 : 0);
						if (m_collapse) {
							moveFlags |= 1;
						}
						moveFlags |= m_moveFlags;
						ROWS(m_book, getSheetNumber(),
								oldStartRow, oldStartCol, getSheetNumber(), oldEndRow, oldEndCol,
								m_book, getSheetNumber(), oldStartRow + m_rowShift, oldStartCol + m_colShift,
								getSheetNumber(), oldEndRow + m_rowShift, oldEndCol + m_colShift, moveFlags, true);
					}
				}
			}
			finally {
				m_fragmenter.Z();
				release();
				m_book.scheduleGC();
			}

			// Handle cell data updates
			if (wholeRows | wholeCols) {
				invalidateAll(false, true);
			}
			else {
				updateRows(source.getRow1(), source.getRow2(), false, true);
				source.add(m_rowShift, m_colShift);
				source.constrain();  // trim
				updateRows(source.getRow1(), source.getRow2(), false, true);
			}

			C();
			m_book.m_relatedBooks.clearedCells();
			m_book.invalidateOrder();
		}

		/**
		 * Releases every hit list's anchors and drops the parameters; called from the finally
		 * block of apply.
		 */
		void release() {
			 Q_2.clearAnchorHits(m_movedHits);
			 Q_2.clearAnchorHits(m_resizedHits);
			 Q_2.clearAnchorHits(m_replicateForwardHits);
			 Q_2.clearAnchorHits(m_replicateBackwardHits);
			 Q_2.clearAnchorHits(m_deletedHits);
			 Q_2.clearAnchorHits(m_emptiedHits);
			 Q_2.clearAnchorHits(m_croppedHits);
			 Q_2.clearAnchorHits(m_offsetCroppedHits);
			 Q_2.clearAnchorHits(m_fixupHits);

			 m_params = null;
		}
    }

    public class CalcDataExtensionFixup
    {
    }

    /**
     * Passes drawing-layer callbacks on to the enclosing sheet.
     */
    private class DrawingClientImpl extends AD implements S.W_2
    {
        YH getSheet()
        {
            return YH.this;
        }

        public boolean hasDstCopy(BI.EI copyInfo)
        {
            return YH.this.hasDstCopy(copyInfo);
        }

        public BI.UF getDstCopy(BI.EI copyInfo)
        {
            // An existing destination copy supplies its drawing client. Otherwise this client is
            // cloned.
            return YH.this.hasDstCopy(copyInfo) ? ((YH) YH.this.getDstCopy(copyInfo)).getDrawingClient()
                : (DrawingClientImpl) clone(copyInfo);
        }

        public void setDstCopy(BI.UF copy, BI.EI copyInfo)
        {
            YH.this.setDstCopy(((DrawingClientImpl) copy).getSheet(), copyInfo);
        }

        @Override
        public MB newInstance(BI.EI copyInfo)
        {
            // The drawing held by calcRCFromLPosTwips goes into the copy info for the new sheet.
            return (DrawingClientImpl) ((YH) YH.this.newInstance(JD.getCopyInfo(copyInfo, (EF) YH.this.drawingFactory.getObjectIfThere())))
                .getDrawingClient();
        }

        @Override
        public void copy(BI.II_2 source, BI.EI copyInfo)
        {
            // The base copy runs first, then anchors and shapes come from the source sheet. Shapes
            // are copied shallowly.
            super.copy(source, copyInfo);
            YH sourceSheet = ((DrawingClientImpl) source).getSheet();
            YH.this.m_anchors.directCopy(sourceSheet.m_anchors, copyInfo);
            YH.this.m_anchorsEx.directCopy(sourceSheet.m_anchorsEx, copyInfo);
            YH.this.m_shapes.shallowCopy(sourceSheet.m_shapes, copyInfo);
            // The id counter is copied too, so new shapes get ids past those already copied.
            YH.this.R_3 = sourceSheet.R_3;
        }

        public void checkAllowNewShapes()
            throws J_2
        {
            if (!YH.this.isAllowed(1))
            {
                throw new J_2(J_2.eSheetIsProtected);
            }
        }

        public void checkAllowSelection(S.JB shape, short kind)
            throws J_2
        {
            boolean allowed = false;
            // Only kinds 0 and 5 can be allowed; any other kind throws.
            switch (kind)
            {
                case 0:
                {
                    UC m_cd = shape.m_cd;
                    // A shape whose m_cd.locked is set can never be selected. Otherwise it is refused
                    // only when permission 1 is off and m_cd.flagC is set.
                    if (!m_cd.locked)
                    {
                        allowed = !(!YH.this.isAllowed(1) && m_cd.flagC);
                    }
                    break;
                }
                case 5:
                    // A kind-5 shape without a client textbox is refused.
                    if (shape.hasClientTextbox())
                    {
                        VC m_ct = shape.m_ct;
                        allowed = !(!YH.this.isAllowed(1) && m_ct.wordWrap);
                    }
                    break;
                default:
                    break;
            }
            if (!allowed)
            {
                throw new J_2(J_2.eSheetIsProtected);
            }
        }

        /**
         * Never throws.
         */
        public void checkAllowChanges(S.JB shape)
            throws J_2
        {
        }

        public S.II_2 createDrawing(S.X_2 drawingGroup)
        {
            return new EF(this, drawingGroup);
        }

        public S.II_2 createDrawing(S.X_2 drawingGroup, int id, BI.WD data)
        {
            return new EF(this, drawingGroup, id, data);
        }

        public S.A_2 getClientAnchor(long left, long top, long right, long bottom)
        {
            QC anchor = new QC();
            YH.this.emusToRange(anchor, left, top, right, bottom);
            return anchor;
        }

        public S.A_2 getClientAnchor(S.A_2 clientAnchor, S.IB shapeAnchor)
        {
            // With no client anchor a new one is built; otherwise the given one is overwritten and
            // returned.
            if (clientAnchor == null)
            {
                return new QC((IH) shapeAnchor, YH.this);
            }
            ((QC) clientAnchor).copy((IH) shapeAnchor, YH.this);
            return clientAnchor;
        }

        public S.IB getShapeAnchor(S.A_2 clientAnchor)
        {
            return new IH((QC) clientAnchor, YH.this);
        }

        public void getRectPixels(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            rect.top = YH.this.m_rowInfo.getLPosPixels(anchor.getRow1(), anchor.m_nR1);
            rect.bottom = YH.this.m_rowInfo.getLPosPixels(anchor.getRow2(), anchor.m_nR2);
            rect.left = YH.this.m_colInfo.getLPosPixels(anchor.getCol1(), anchor.m_nC1);
            rect.right = YH.this.m_colInfo.getLPosPixels(anchor.getCol2(), anchor.m_nC2);
        }

        public void getRectEMUs(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            // 635 EMUs per twip
            rect.top = YH.this.m_rowInfo.getLPosTwips(anchor.getRow1(), anchor.m_nR1) * 635L;
            rect.bottom = YH.this.m_rowInfo.getLPosTwips(anchor.getRow2(), anchor.m_nR2) * 635L;
            rect.left = YH.this.m_colInfo.getLPosTwips(anchor.getCol1(), anchor.m_nC1) * 635L;
            rect.right = YH.this.m_colInfo.getLPosTwips(anchor.getCol2(), anchor.m_nC2) * 635L;
        }

        public void getSizePixels(S.A_2 clientAnchor, MI size)
        {
            // m_tmpLRect is a scratch rect shared by the sheet and overwritten on every call.
            getRectPixels(clientAnchor, YH.this.m_tmpLRect);
            size.cx = YH.this.m_tmpLRect.getWidth();
            size.cy = YH.this.m_tmpLRect.getHeight();
        }

        public void getSizeEMUs(S.A_2 clientAnchor, MI size)
        {
            getRectEMUs(clientAnchor, YH.this.m_tmpLRect);
            size.cx = YH.this.m_tmpLRect.getWidth();
            size.cy = YH.this.m_tmpLRect.getHeight();
        }

        public void setRectPixels(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            YH.this.pixelsToRange(anchor, rect.left, rect.top, rect.right, rect.bottom);
        }

        public void setRectEMUs(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            YH.this.emusToRange(anchor, rect.left, rect.top, rect.right, rect.bottom);
        }

        public void setSizePixels(S.A_2 clientAnchor, long width, long height)
        {
            getRectPixels(clientAnchor, YH.this.m_tmpLRect);
            // Left and top stay put, so a left of 100 with width 50 gives right 150.
            YH.this.m_tmpLRect.right = YH.this.m_tmpLRect.left + width;
            YH.this.m_tmpLRect.bottom = YH.this.m_tmpLRect.top + height;
            setRectPixels(clientAnchor, YH.this.m_tmpLRect);
        }

        public void setSizeEMUs(S.A_2 clientAnchor, long width, long height)
        {
            getRectEMUs(clientAnchor, YH.this.m_tmpLRect);
            YH.this.m_tmpLRect.right = YH.this.m_tmpLRect.left + width;
            YH.this.m_tmpLRect.bottom = YH.this.m_tmpLRect.top + height;
            setRectEMUs(clientAnchor, YH.this.m_tmpLRect);
        }

        public void initNewShape(S.JB shape)
        {
            UC m_cd = shape.m_cd;
            if (m_cd == null)
            {
                shape.m_cd = m_cd = new UC(shape);
            }
            // Shape ids come from ++R_3, so with R_3 at 0 the first id is 1. A shape that moves
            // within this sheet's drawing (into or out of a group) keeps its id and slot.
            if (m_cd.id <= 0 || m_cd.id >= YH.this.m_shapes.getSize() || getShape(m_cd.id) != shape)
                m_cd.id = ++YH.this.R_3;
        }

        public void onAddShape(S.JB shape)
        {
            // Callbacks act only on shapes whose drawing is the one held by calcRCFromLPosTwips.
            if (shape.m_dg == YH.this.drawingFactory.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                // growSize(id + 1) makes index id valid before it is set.
                YH.this.m_shapes.growSize(m_cd.id + 1);
                YH.this.m_shapes.setObject(m_cd.id, shape);
                // R_3 is raised to the largest id seen, so later ids from initNewShape never
                // collide with an added shape.
                if (m_cd.id > YH.this.R_3)
                {
                    YH.this.R_3 = m_cd.id;
                }
                // Only top-level shapes are kept in m_anchors.
                if (shape.isTopLevel())
                {
                    YH.this.m_anchors.insert(m_cd.getAnchor());
                }
            }
        }

        public void onDeleteShape(S.JB shape)
        {
            if (shape.m_dg == YH.this.drawingFactory.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                // Only the slot is cleared, and R_3 is not lowered, so the id is not handed out
                // again.
                YH.this.m_shapes.setObject(m_cd.id, null);
                if (shape.isTopLevel())
                {
                    YH.this.m_anchors.delete(m_cd.getAnchor());
                }
            }
        }

        public void onGroupShape(S.JB shape)
        {
            if (shape.m_dg == YH.this.drawingFactory.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                // A grouped shape's anchor leaves m_anchors, and onUngroupShape puts it back.
                // Neither call checks isTopLevel.
                YH.this.m_anchors.delete(m_cd.getAnchor());
            }
        }

        public void onPlacingShape(S.JB shape)
        {
            // The anchor leaves m_anchors here and comes back in onPlacedShape, so it is
            // reinserted with its placed bounds. A shape without m_cd is ignored.
            if (shape.isTopLevel() && shape.m_dg == YH.this.drawingFactory.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                if (m_cd != null)
                {
                    YH.this.m_anchors.delete(m_cd.getAnchor());
                }
            }
        }

        public void onPlacedShape(S.JB shape)
        {
            if (shape.isTopLevel() && shape.m_dg == YH.this.drawingFactory.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                if (m_cd != null)
                {
                    YH.this.m_anchors.insert(m_cd.getAnchor());
                }
            }
        }

        public void onUngroupShape(S.JB shape)
        {
            if (shape.m_dg == YH.this.drawingFactory.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                YH.this.m_anchors.insert(m_cd.getAnchor());
            }
        }

        public void setModified()
        {
            YH.this.setModified();
        }

        public VC createClientTextbox()
        {
            VC textbox = new VC();
            textbox.setDefaultFont(YH.this.m_book);
            return textbox;
        }

        public S.ZZ createShapeFormat(S.X_2 drawingGroup)
        {
            return new CH(YH.this, drawingGroup);
        }
    }

    private final class SheetViewInfoCollection extends AD {
        private final BI.S_2 EYFN;


        public MB newInstance(BI.EI owner) {
            // The new collection is an inner instance of the destination copy, so YH.this there is
            // the copy, not this object.
            return ((YH) YH.this.getDstCopy(owner)).new SheetViewInfoCollection();
        }

        public void copy(BI.II_2 other, BI.EI owner) {
            SheetViewInfoCollection s = (SheetViewInfoCollection) other;

            if (owner.isUndo()) {
                // On undo the stored slots are restored as they were, with no cloning or
                // reattaching.
                EYFN.copy(s.EYFN, owner);
                return;
            }

            I(0).copy(s.I(0), owner);

            RI book = EYFN().m_book;
            RI otherBook = s.EYFN().m_book;
            if (otherBook == book) {
                // clone
                for (int i = 1; i < s.Z(); i++) {
                    SheetView item = s.I(i);
                    EYFN.growAndSetObject(i, item != null ? item.clone(owner) : null);
                }
                for (int i = s.Z(); i < Z(); i++) {
                    // This clears the slots the source lacks, but the size is not reduced.
                    EYFN.setObject(i, null);
                }
            } else {
                // attach
                for (int i = 1; i < book.viewInfoCount(); i++) {
                    FZ fz = book.getViewInfo(i);
                    if (fz == null)
                        EYFN.growAndSetObject(i, null);
                    else
                        YH.this.I(fz);
                }
            }
        }

        SheetView I(SheetView jk) {
            // The item picks its own slot, so a later item with the same index replaces the
            // earlier one.
            EYFN.growAndSetObject(jk.getBook().getRevision(), jk);
            return jk;
        }

        void Z(SheetView jk) {
            EYFN.setObject(jk.getBook().getRevision(), null);
        }

        SheetView I(int index) {
            // null for a surface without a view info here (YH.B falls back to the headless one)
            return index < EYFN.getSize() ? (SheetView) EYFN.getObject(index) : null;
        }

        SheetView I() {
            return I(0);
        }

        int Z() {
            return EYFN.getSize();
        }

        SheetViewInfoCollection() {
            EYFN = new BI.S_2(SheetView.class);

            // Slot 0 always holds the item built for the book's C.
            I(new SheetView(YH.this, YH.this.m_book.headlessViewInfo));
        }

        private YH EYFN() {
            return YH.this;
        }
    }

    public static class Array extends BI.S_2 {
        private YH[] EYFN;

        public Array() {
            super(YH.class, new CustomStrategy());
        }

        public MB newInstance(BI.EI owner) {
            return new Array();
        }

        // moves each element to the index held in the low 31 bits of its entry
        void I(int[] pairs) {
            YH[] tmp = new YH[EYFN.length];

            for (int i = 0; i < pairs.length; i++)
                tmp[pairs[i]&0x7FFFFFFF] = EYFN[i];

            // The result is copied back into the same backing array, so EYFN still refers to it.
            System.arraycopy(tmp, 0, EYFN, 0, EYFN.length);
        }

        @Override
	protected void I(Object[] array) {
            super.I(array);
            // This keeps a typed view of whatever array the base installs, so get() needs no cast.
            this.EYFN = (YH[]) array;
        }

        public YH get(int index) {
            return EYFN[index];
        }

        public static class CustomStrategy extends BI.RF.ArrayStrategy
        {
            public void deepNewInstance(Object[] originals, Object[] destinations, int length, QD owner, int level, BI.EI ei)
            {
                YH[] srcItems = (YH[]) originals;
                YH[] dstItems = (YH[]) destinations;

                if (ei != null && ei.isUndo())
                {
                    for (int i = 0; i < length; i++)
                        destinations[i] = AC.newInstance(srcItems[i], ei);
                }
                else
                {
                    for (int i = 0; i < length; i++)
                    {
                        YH src = srcItems[i];
                        if (src == null)
                        {
                            dstItems[i] = null;
                        }
                        else if (dstItems[i] == src.getDstCopy(ei))
                        {
                            //the same item has been cloned already
                        }
                        else
                        {
                            // use current item
                            YH dst = dstItems[i];
                            // if dst is of another class, don't copy into it but create a new instance
                            if (dst != null && dst.getClass() == src.getClass()) {
                                src.Z(dst, ei, false);
                                dst.I((BI.II_2) src, ei);
                            } else {
                                dst = (YH) src.newInstance(ei);
                                dstItems[i] = dst;
                            }
                            // This records each copy's slot in this array.
                            dst.E = i;
                        }
                    }
                }
            }
        }
    }
}
