package R;
import BI.DB;
import BI.D_2;
import BI.JJ;
import BI.RD;
import BI.XJ;

import H.XI;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;

public class YH extends JJ implements XB {

    private _Clear COPY_SUBSET;
    private _CopyRange D;

    // Scratch objects reused by the accessors below.
    public HK m_tmpArea = new HK();
    public BI.PZ m_tmpBuffer = new BI.PZ();
    public XJ m_tmpStringParser;
    public O.LI m_tmpLRect = new O.LI();
    public O.KI m_tmpLPoint = new O.KI();

    KS[] I;
    KS[] EYFN;
    KS[] ROWS;
    HK abs;
    boolean access$1100;
    int[] add;
    int[] addAutoShape;
    int addFormControl;
    private CC addGRObject;
    short[] addHyperlink = new short[1];
    private HK addOldPicture = new HK();
    private HK addToFormat = new HK();
    private _Move append;
    private int arraycopy;
    int Z;
    int C;
    public final RI m_book;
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
    private int borrowed = 255;
    short M;
    public short m_eSheetType;
    String borrowedFinal;

    // Row and column header text.
    US N = new US();
    US O_3 = new US();

    String P;
    String Q;

    public JE m_rowInfo;
    public JE m_colInfo;

    public GG.Array m_rows = new GG.Array();
    private final CC.Factory calcRCFromLPosPixels = new CC.Factory();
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
        return ((DrawingClientImpl) drawingClient).I();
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
        m_book.getAutoFiller().I(this, nTopRow, nLeftCol, nBottomRow, nRightCol, nFirstRow, nFirstCol, nOption);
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
        I(nBottomRow);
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
        return O_3.I(column);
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

            index = currentIndex;
        }

        if (index >= 0)
            return getConditionalFormatInfo(index).I(getBook().getNullCopyInfo());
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

            if (!info.I(row1, col1, row2, col2))
                continue;

            // Only the last intersecting area of each info decides.
            for (int j = info.getAreaCount(); j-- > 0;) {
                HK area = info.I(j);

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

            if (!info.I(row1, col1, row2, col2))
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
        return (EF) calcRCFromLPosTwips.getObject();
    }

    public boolean hasDrawing() {
        return calcRCFromLPosTwips.hasObject();
    }

    public void setDrawing(EF newDrawing, XI progressMonitor) {
        calcRCFromLPosTwips.setObject(newDrawing);
    }

    public final void deleteDrawing() {
        calcRCFromLPosTwips.deepClear();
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
            if (shape != null && !shape.isDeleted())
                return shape.m_cd.getGRObject();
        }

        return null;
    }

    /**
     * index is the previous position, so passing -1 yields the same object as getFirstGRObject.
     * Null and deleted shapes are skipped.
     */
    public GRObject getNextGRObject(int index) {
        do {
            if (++index >= m_shapes.getSize())
                return null;

            S.JB shape = getShape(index);
            if (shape != null && !shape.isDeleted())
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
        return P;
    }

    public String getCodeName() {
        return Q;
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
        return N.I(row);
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
        m_book.O();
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
        I(false, true, 0, startCol);
        m_colInfo.Z(startCol, endCol, level, collapsed);
        invalidateAll(false, true);
        Z(false, true, 0, startCol);
    }

    public void setColText(int column, String text) throws CellException {
        O_3.I(column, text);

        // A null text clears the column's header entry and then shrinks the store.
        if (text == null)
            O_3.shrink();

        invalidateAll(false, false);
    }

    public void setEnableProtection(boolean value) {
        // Runs before G changes, so a password-protected sheet can't be switched through this
        // method. The checked J_2 is wrapped because this method declares no exception.
        if (G && L != 0)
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
        if (G && L != 0 && L != passHash)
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

        m_book.modified(true);
        m_book.invalidate(0x20000);
    }

    public void setEntry(int row, int column, String value) throws CellException {
        enter(null, getBook().getGroup().getBasicLocaleInfo(), row, column, m_tmpBuffer.init(value));
    }

    public void setLogical(int row, int column, boolean value) throws CellException {
        checkLocked(row, column, row, column, (short) 8);

        // A true result from _access$1100 ends the call before a plain cell is created.
        if (abs()) {
            final VF cellValue = arraycopy();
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
            final VF cellValue = arraycopy();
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
        I(true, false, startRow, 0);
        m_rowInfo.Z(startRow, endRow, level, collapsed);
        invalidateAll(false, true);
        Z(true, false, startRow, 0);
        m_book.releaseLock();
    }

    public void setRowText(int row, String text) throws CellException {
        N.I(row, text);

        if (text == null)
            N.shrink();

        beginIteration(row, true, false);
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

}
