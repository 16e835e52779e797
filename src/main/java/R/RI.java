/*
 * Holds one workbook: the ordered sheet list, indexed pools of fonts, value formats, validation
 * rules and cell formats, the defined names, the view infos, the listener array and the protection
 * settings. Structural edits such as inserting, deleting, moving and copying sheets change the
 * list first. They then let the calc engine reached through m_cache adjust references, renumber
 * sheets in finishStructureChange and report through notifyChange to notifyModified, which reaches
 * listeners only once isInited is true. Reading sniffs the first six bytes to pick the
 * compound-document path or a plain text import into sheet 0. Writing checks the file type and
 * passwords, recalculates when asked and, for a file path, writes a temporary file that then
 * replaces the target. Recalc and GC requests go through m_cache.B and are skipped when it is
 * null, and releases from listeners, chained books and the drawing client lower a reference count
 * whose drop to zero calls quitGroup.
 */
package R;

import BI.DB;
import BI.IZ;
import BI.KZ;
import BI.MB;
import BI.RD;
import BI.SJ;
import BI.XJ;

import H.D_2;
import H.NI;
import H.OI;
import H.QI;

import S.TB;
import S.UB;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Properties;
import java.util.Vector;

public class RI extends M.V_2 implements M.T_2,XB, Runnable {

    /* %%%%%%%%%%%% defaults %%%%%%%%%%%%% */

    final static short[] FORMAT_INDEX_CODES = { 0, 1, 257, 513, 769, 1025, 1281, 1537, 1793, 2, 258, 514, 770, 5, 261,
            7, 6, 262, 3, 259, 515, 771, 4, 260, 516, 772, 1028 };

    /**
     * Style bits for the five default fonts built in onNewBook, indexed by font number: bit value
     * 2 goes to the first boolean of setFont and bit value 1 to the second, so entry 3 sets both
     * and entry 0 sets neither.
     */
    final static byte[] FONT_STYLE_FLAGS = { 0, 2, 1, 3, 2 };

    /* %%%%%%%%%%%%%%% listeners of this book %%%%%%%%%%%%%%%%%%%%% */

    YI[] bookListeners = new YI[2];
    /**
     * Number of live entries at the front of bookListeners; the notify loops read no slot at or
     * past this count. The array starts with two slots and doubles in addBookListener.
     */
    int bookListenerCount;

    /**
     * Listener that answers 0 from validationFailed and inherits everything else from YI.Adapter;
     * it is handed to the headless view info created next, before any real listener has been
     * added.
     */
    private final YI defaultListener = new YI.Adapter() {
        public short validationFailed(YH sheet, int rowIndex, int colIndex, short error, BI.T_2 wDescription, BI.T_2 wReason) {
            return 0;
        }
    };

    // has to be defined before the view info array below
    final FZ headlessViewInfo = new FZ(this,defaultListener);

    /* %%%%%%%%%%%%%%% variables %%%%%%%%%%%%%%%%%%%%% */

    private boolean undoSaved = false;

    /**
     * Obtained once in the constructor from the calc engine after the group has been joined, and
     * handed over by the peculiar copy method when a whole book is duplicated.
     */
    public SG m_relatedBooks;

    /**
     * Per-group cache, assigned only in setGroup: the old cache is told to drop this book and the
     * new one registers it. Its B member is tested for null before each recalc and GC call, and
     * its C member is cancelled in notifyModified.
     */
    public LZ m_cache;
    BI.CC group;

    /**
     * Set by forceRecalc and snapshotted into forceRecalcPending at each recalc start;
     * notifyEndRecalc decides from the outcome whether the request survives.
     */
    public boolean m_bForceRecalc;
    boolean forceRecalcPending;
    public final boolean m_bNeverRecalc;
    boolean recalcSuspended;
    /**
     * Bumped by every modified call, whether or not listeners are notified, so callers can compare
     * two readings of getModifiedCount to detect edits.
     */
    int modifiedCount;

    /**
     * Reference count raised by retain for each listener added and lowered by releaseRef on
     * listener removal, chain deletion and GroupClientImpl.dispose; reaching zero calls quitGroup.
     */
    short refCount;
    /**
     * Results of the latest read or write; readStream and write each replace it with a new BG
     * built from the previous one before doing their work.
     */
    BG readResults;
    V_2 autoFiller;
    boolean shrinkPending = false;
    /**
     * Source of nextElementId, which returns the current value and then increments, so the first
     * id handed out is 0.
     */
    private int elementCounter = 0;
    /**
     * Adapter that exposes this book to the drawing subsystem; fromDrawingGroupClient casts back
     * to it to find the owning book.
     */
    private final GroupClientImpl groupClient = new GroupClientImpl();
    private final WD document;

    /**
     * Slot 0 holds headlessViewInfo from construction on; later view infos reuse freed slots
     * before the array grows.
     */
    private final BookViewInfoArray viewInfos = new BookViewInfoArray();

    /**
     * Created lazily by getPalette, either from the first listener that supplies one or as a plain
     * default.
     */
    private O.UI palette;
    /**
     * Font pool with the default font at index 0; onNewBook builds indexes 0 to 4 and marks index
     * 4 as never used, addFont keeps index 4 empty, and compact passes 5 to the pool's index and
     * compaction calls.
     */
    public final BI.KC m_fonts = new BI.KC(O.T_2.class, 255);
    public final BI.KC m_valFormats = new BI.KC(BI.GS.class, 511);

    /**
     * Validation rule pool; onNewBook makes sure index 0 exists, since getDefaultValidationRule
     * and the default cell formats read that slot.
     */
    public final BI.KC m_validationRules = new BI.KC(EL.class, 4094);

    public NS m_formats;

    /**
     * Defined names are addressed by index, so deleting a name by index only clears its formula,
     * while deleteSheets and visitAllFormulas may remove or reorder entries.
     */
    final VD definedNames = new VD(16383);

    /**
     * Ordered sheets; after each structural change finishStructureChange writes every sheet's
     * index into its E field so the field matches its position.
     */
    private YH.Array sheets = new YH.Array();

    /**
     * Set by readStream to the locator passed in and copied on full copies; getExcelTemplate
     * derives its suggestion from it.
     */
    private H.B_2 workingFile = null;

    /**
     * Created on first getObject, and creation also sends invalidate(16384) to listeners.
     * hasDrawingGroup asks the holder without creating anything, so code that must not create the
     * group has to test that first.
     */
    private final RD drawingGroupHolder = new RD() {
        protected SJ createObject() {
            S.X_2 group = new S.X_2(RI.this.groupClient);
            RI.this.invalidate(16384);
            return group;
        }
    };

    /**
     * Same lazy pattern as the drawing group holder; getPivotCacheCount tests hasPivotGroup so
     * counting does not create the group, while the other pivot cache methods do.
     */
    private final RD pivotGroupHolder = new RD() {
        protected SJ createObject() {
            V.OF group = new V.OF(RI.this);
            RI.this.invalidate(16384);
            return group;
        }
    };

    /**
     * Cache sheet pool filled by initCacheSheets; visitAllFormulas and compact walk it alongside
     * the real sheets.
     */
    final BI.KC cacheSheets = new BI.KC(YH.CacheSheet.class);

    /**
     * While false, isProhibited ignores protectionFlags and isPasswordProtected reports false even
     * if a hash is still stored.
     */
    boolean protectedFlag;
    /**
     * init sets this to Integer.MIN_VALUE; setProtection refuses to protect with a value that has
     * any of the low twenty bits set.
     */
    int protectionFlags; // flags for protected elements
    /**
     * Legacy 16-bit hash from UF.encryptPassword; 0 stands for no password, which setProtection
     * treats as matching whatever password is supplied.
     */
    short passwordHash;
    // a modern (XLSX) password hash in UF.hashAttrs order, in place of passwordHash; null if none
    String[] protectionHash;
    String name;
    String codeName;
    H.B_2 excelTemplate;

    /* metadata */

    public double m_nMaxChange;

    /**
     * While false, checkRecalc(true) does nothing; checkRecalc(false) and recalc still run.
     */
    boolean autoRecalc;

    public boolean m_bPrecisionAsDisplayed;

    /**
     * Set true by init; write calls checkRecalc(false) when this or autoRecalc is set.
     */
    boolean recalcOnWrite;
    public boolean m_bIteration;

    boolean inited;
    public int m_nMaxIterations;

    boolean colWidthInTwips;
    boolean flagP;
    boolean flagQ;
    boolean flagR;
    boolean flagT;
    boolean flagU;
    boolean flagV;
    boolean flagW;
    boolean flagX;
    boolean flagY;
    /**
     * Head link of a chain of books; clear calls transactDelete until the chain is empty, and each
     * unlinked book gets one releaseRef.
     */
    RI nextBook;
    /**
     * Created on the first addDependent; visitAllFormulas visits each entry, last first, when
     * asked to cover the whole book.
     */
    Vector<WK> dependents;

    int lastCheckedSheet = -1;

    private String hyperlinkBase = null;
    private short recalcMode = 1;

    /**
     * Nesting depth of beginSupBookCheck and endSupBookCheck; while above zero, notifyModified
     * does not cancel m_cache.C. insertSheetsEx raises it around its reset and notification steps.
     */
    int supBookDepth = 0;

    public RI() {
        this(null, false);
    }

    public RI(BI.CC cc) {
        this(cc, false);
    }

    public RI(BI.CC cc, boolean neverRecalc) {
        this(null, cc, neverRecalc);
    }

    /**
     * Locale factory defaults are set before anything reads them, then the text-format list and a
     * fresh BG are created. getCalcEngine reads m_cache, which is assigned in setGroup, so the
     * group has to be joined before the related books are fetched. A null WD makes the book build
     * its own document around itself.
     */
    RI(WD d, BI.CC cc, boolean neverRecalc) {
    	DB.setDefaultLocaleInfoFactory();
        m_bNeverRecalc = neverRecalc;
        name = "Workbook";
        m_formats = new NS(this);
        readResults = new BG(this);
        // note: The next two lines have to be in this order, must not be changed!
        joinGroup(cc);
        m_relatedBooks = getCalcEngine().getRelatedBooks(this);
        document = (d != null) ? d : new WD(this);
    }

    /**
     * Blank instance in the same group for the copy machinery; an undo-save copy becomes a
     * never-recalc book, so its invalidate methods do not reach the calc engine.
     */
    protected MB I(BI.EI options) {
        return new RI(group, options.isUndoSave());
    }


    public WD getDocument() {
        return document;
    }

    public void checkRecalc() {
        checkRecalc(false);
    }

    public void copyAll(RI source) throws CellException {
        copy(source);
    }

    /**
     * Accepts an optional 'Sheet!' prefix through findDefinedNameIndex; an unknown name raises
     * error 33, and a found one keeps its slot and only loses its formula.
     */
    public void deleteDefinedName(String name) throws CellException {
        int index = findDefinedNameIndex(name);
        if (index == -1) {
            throwSXException((short) 33);
        }
        deleteDefinedName(index);
    }

    /**
     * All checks run before anything is touched: the start must not be negative, the end must be
     * at most 16383, the count positive, at least one sheet must remain and at least one remaining
     * sheet must have hidden state 0. Pivot ranges and drawings are torn down and the calc engine
     * checks everything while the sheets are still in the list.
     */
    public void deleteSheets(int sheetIndex, int sheetCount) throws CellException {
        int iStart = sheetIndex;
        int iEnd = sheetIndex + sheetCount - 1;

        // Example: with three sheets, deleting index 1 with count 2 gives iEnd 2 and leaves 3 - 2
        // = 1 sheet, so it passes; a count of 3 would leave none and is rejected.
        if (iStart < 0 || iEnd > 16383 || (sheetCount < 1) || (getSheetCount() - sheetCount < 1)) { // don't delete all sheets
            throwBadArgument();
        }
        // Looks for a sheet with hidden state 0 outside the range: first among the sheets before
        // it, stopping at the first hit, then among those after it; finding none fails with error
        // 55 before any change.
        boolean visFound = false;
        int i;
        for (i = 0; i < sheetIndex; i++) {
            if ((visFound = sheets.get(i).getHiddenState() == 0) == true) {
                break;
            }
        }
        for (i = sheetIndex + sheetCount; i < getSheetCount() && visFound == false; i++) {
            visFound = sheets.get(i).getHiddenState() == 0;
        }
        if (visFound == false)// don't delete all visible sheets
        {
            throw new CellException((short) 55);
        }

        // Pivot ranges die in a pass of their own, and both this pass and the drawing pass finish
        // before checkEverything and the list removal.
        for (i = iStart; i <= iEnd; i++) {
            YH sheetToDelete = sheets.get(i);
            int pivotRangeCount = sheetToDelete.getPivotRangeCount();
            for (int k = 0; k < pivotRangeCount; k++) {
                sheetToDelete.getPivotRangeImpl(k).die(true);
            }
        }
        for (i = iStart; i <= iEnd; i++) {
            YH sheetToDelete = sheets.get(i);
            sheetToDelete.deleteDrawing();
        }

        OZ calcEngine = getCalcEngine();
        calcEngine.checkEverything();

        sheets.delete(sheetIndex, sheetCount);
        super.shrink();

        // Walks names from the end because definedNames.delete shifts later entries down. A name
        // whose sheet is gone is removed, with the calc engine re-pointing references to it, when
        // the same text is found with no sheet; otherwise it is kept as a book-level name with an
        // empty formula.
        for (i = getDefinedNameCount(); --i >= 0; ) {
            TD definedName = getDefinedName(i);
            YH sheet = definedName.m_sheet;
            if (sheet != null && find(sheet) < 0) {
                // name was local to a deleted sheet
                if (findDefinedName(definedName.getName(), null) != null) {
                    definedNames.delete(i, 1);
                    getCalcEngine().fixupRefsTo(definedName);
                } else {
                    // if no other one is defined "upgrade" defined name to
                    // workbook-global
                    definedName.clearFormula();
                    definedName.m_sheet = null;
                }
            }
        }
        // View infos are normalised before fixupSheets gets the removed range with a negative
        // count; finishStructureChange then renumbers the sheets and notifies with flag 256, and a
        // GC is scheduled last.
        refreshViewInfos();
        calcEngine.fixupSheets(this, iStart, iEnd, -sheetCount);
        finishStructureChange(256);
        scheduleGC();
    }

    /**
     * Only a view info of this book is accepted. Selected sheets are gathered in ascending index
     * order, which reorderSheets relies on when counting how many of them lie before the insert
     * point.
     */
    public void moveSheet(int beforeIndex, CZ bookViewInfo) throws BI.OC {
        FZ viewInfo = FZ.fromAPI(bookViewInfo);
        if (viewInfo.getBook() != this) {
            throwBadArgument();
        }
        int count = viewInfo.getSelectedSheetCount();
        if (count > 0) {
            YH[] sheetsToMove = new YH[count];
            count = 0;
            for (int i = 0; i < getSheetCount(); i++) {
                if (viewInfo.isSheetSelected(i)) {
                    sheetsToMove[count++] = sheets.get(i);
                }
            }
            reorderSheets(beforeIndex, sheetsToMove);
        }
    }

    /**
     * Builds a table from old sheet number to new position. Example with five sheets, moving 1 and
     * 3 before 4: both lie before 4, so the insert point drops from 4 to 2; sheet 1 maps to 2 and
     * sheet 3 to 3, while sheets 0, 2 and 4 fill the rest as 0, 1 and 4, giving the order 0, 2, 1,
     * 3, 4.
     */
    private void reorderSheets(int beforeIndex, YH[] sheetsToMove) throws BI.OC {
        if (beforeIndex < 0 || beforeIndex > 16383) {
            throwBadArgument();
        }
        int insertPoint = Math.min(beforeIndex, getSheetCount());
        int iNr = insertPoint;
        for (int i = 0; i < sheetsToMove.length; i++) {
            // Each moved sheet before the original insert point shifts the target left by one; the
            // loop stops at the first moved sheet at or after it, which assumes ascending order.
            if (sheetsToMove[i].getSheetNumber() < iNr) {
                insertPoint--;
            } else {
                break;
            }
        }
        int[] mapping = new int[getSheetCount()];
        iNr = insertPoint;
        for (int i = 0; i < sheetsToMove.length; i++) {
            // The high bit marks a slot as taken even when its target is 0, because the next loop
            // treats a zero entry as an unmoved sheet still to be placed.
            mapping[sheetsToMove[i].getSheetNumber()] = iNr++ | 0x80000000;
        }
        iNr = 0;
        for (int i = 0; i < getSheetCount(); i++) {
            YH sheet = sheets.get(i);
            if (mapping[sheet.getSheetNumber()] == 0) {
                // When the running position reaches the insert point, the block reserved for the
                // moved sheets is skipped.
                if (iNr == insertPoint) {
                    iNr += sheetsToMove.length;
                }
                mapping[sheet.getSheetNumber()] = iNr++;
            }
        }
        applySheetOrder(mapping);
    }

    /**
     * Positions are compared with the marker bit masked off. Only when some sheet really changes
     * place is the list reordered, the calc engine adjusted and flag 768 sent, so moving sheets
     * onto their own places sends nothing.
     */
    private void applySheetOrder(int[] mapping) {
        for (int i = 0; i < mapping.length; i++) {
            if ((mapping[i] & 0x7fffffff) != i) {
                OZ calcEngine = getCalcEngine();
                calcEngine.checkEverything();
                sheets.I(mapping);
                super.shrink();
                refreshViewInfos();
                calcEngine.fixupSheets(this, mapping);
                finishStructureChange(768);
                scheduleGC();
                return;
            }
        }
    }

    public RI findBook(String bookName) {
        return m_cache.findBook(bookName);
    }

    public void forceRecalc() {
        m_bForceRecalc = true;
        invalidateOrder();
    }

    /**
     * Requires the caller to hold the group lock and throws ConcurrentModificationException
     * otherwise; compaction runs before the cache's own gc, which is skipped when m_cache.B is
     * null.
     */
    public void gc(boolean compact, boolean clearCache) {
        if (!getGroup().hasLock()) {
            throw new ConcurrentModificationException();
        }
        if (compact)
            compact();
        if (clearCache && m_cache.B != null) {
            m_cache.B.gc();
        }
    }

    /**
     * Built on first use; an OutOfMemoryError is rethrown, any other failure is swallowed and null
     * returned, and the next call tries to build it again.
     */
    public V_2 getAutoFiller() {
        if (autoFiller == null) {
            try {
                autoFiller = new V_2(this);
            } catch (OutOfMemoryError ex) {
                throw ex;
            } catch (Throwable e) {
            }
        }
        return autoFiller;
    }

    public FZ getHeadlessBookViewInfo() {
        return headlessViewInfo;
    }

    /**
     * The group lock is held only while the EC is constructed and is released in finally, also
     * when the constructor throws.
     */
    public EC getCellFormat(int iSheet, int iRowFirst, int iColFirst, int iRowLast, int iColLast, int iSpecialCellType) throws CellException {
        getLock();
        try {
            return new EC(this, iSheet, iRowFirst, iColFirst, iRowLast, iColLast, iSpecialCellType);
        } finally {
            releaseLock();
        }
    }

    /**
     * Unit code 1 when column widths are kept in twips, 0 otherwise.
     */
    public short getColWidthUnits() {
        return (isColWidthInTwips()) ? (short) 1 : (short) 0;
    }

    /**
     * Takes the group's basic locale info for a fixed flag and delegates to formulaOfName, so an
     * unknown name raises error 6.
     */
    public String getDefinedName(String name, int sheetNr, int options) throws CellException {
        BI.CC cc = getGroup();
        BI.E_2 context = cc.getBasicLocaleInfo(536870912);
        return formulaOfName(name, sheetNr, options, context);
    }

    public final S.X_2 getDrawingGroupImpl() {
        return (S.X_2) drawingGroupHolder.getObject();
    }

    public final V.OF getPivotGroupImpl() {
        return (V.OF) pivotGroupHolder.getObject();
    }

    public String getGroupName() {
        return getGroup().getName();
    }

    public int getIterationMax() {
        return m_nMaxIterations;
    }

    public double getIterationMaxChange() {
        return m_nMaxChange;
    }

    public long getModifiedCount() { // you can test if the workbook was modified
        return modifiedCount;
    }

    public String getName() {
        return name;
    }

    public String getCodeName() {
        return codeName;
    }

    /**
     * With no stored template and suggest set, a suggestion is derived from the working file, and
     * any exception on that path, including one from a null working file, yields null. Otherwise
     * the stored value, possibly null, is returned.
     */
    public H.B_2 getExcelTemplate(boolean suggest) {
        // if suggest create a suggested value
        if (excelTemplate == null && suggest) {
            try {
                H.B_2 noExt = workingFile.relativize(workingFile);
                H.B_2 asXlt = H.B_2.getARL(noExt.getRelativePath() + ".xls");
                H.B_2 absAsXlt = workingFile.resolve(asXlt);

                File f = absAsXlt.getFile();

                if (f != null && f.getPath().endsWith(".xls") && !f.exists()) {
                    String path = f.getPath();
                    path = path.substring(0, path.length() - 8) + ".xls";
                    f = new File(path);
                    if (f.exists()) {
                        absAsXlt = H.B_2.getARL(f);
                    }
                }

                return absAsXlt;
            } catch (Exception e) {
                return null;
            }
        }
        return excelTemplate;
    }

    /**
     * Listeners are asked in order and the first non-null palette wins; if the loop runs to the
     * end a new default palette is made. Either way setDefaultRGBs runs once and the result stays
     * in the field.
     */
    public O.UI getPalette() {
        if (palette == null) {
            int i = 0;
            for (; i != bookListenerCount; i++) {
                palette = bookListeners[i].createPalette();
                if (palette != null) {
                    break;
                }
            }
            if (i == bookListenerCount) {
                palette = new O.UI();
            }
            palette.setDefaultRGBs();
        }
        return palette;
    }

    public BG getReadResults() {
        return readResults;
    }

    /**
     * Error 7 is raised when the evaluated region is empty, has no sheet, or belongs to a
     * different book.
     */
    private JG resolveRegion(WZ region) throws CellException {
        JG range = new JG();
        if (region.getRegion(range) == false || range.m_sheet == null || range.m_sheet.getBook() != this) {
            throwSXException((short) 7);
        }
        return range;
    }

    public JG getRegion(String name, int sheetDefinition, int refSheet, int refRow, BI.E_2 context) throws CellException {
        return resolveRegion(m_cache.getCalcEngine().evaluate(name, sheets.get(sheetDefinition), refSheet, refRow, false, context));
    }

    /**
     * Returns null for an index at or beyond the count; getSheetImpl below does no such check.
     */
    public YH getSheet(int i) {
        return (sheets != null && i < sheets.getSize()) ? sheets.get(i) : null;
    }

    public YH getSheetImpl(int i) {
        return sheets.get(i);
    }

    public int getSheetCount() {
        return (sheets != null) ? sheets.getSize() : 0;
    }

    /**
     * Returns the <code>B_2</code> object for the working file.
     */
    public H.B_2 getWorkingFile() {
        return workingFile;
    }

    public boolean hasDrawingGroup() {
        return drawingGroupHolder.hasObject();
    }

    public boolean hasPivotGroup() {
        return pivotGroupHolder.hasObject();
    }

    public void initBook() {
        init(true);
    }

    // title: true = values get recalculated automatically
    public boolean isAutoRecalc() {
        return autoRecalc;
    }

    // title: true = Iteration active
    public boolean isIterationEnabled() {
        return m_bIteration;
    }

    public boolean isPrecisionAsDisplayed() {
        return m_bPrecisionAsDisplayed;
    }

    // file accessing functions
    /**
     * Reads the given byte array from memory.
     */
    public short read(byte[] data) throws CellException {
        return read(data, new CG()).getFileType();
    }

    /**
     * Any failure while reading the bytes, a CellException included, is wrapped in a new
     * CellException with code 12 and the original as cause.
     */
    public BG read(byte[] data, CG readInfo) throws CellException {
        D_2 bais = new D_2(data);
        BG readResults;
        try {
            readResults = readStream(bais, null, null, readInfo.newCF());
            bais.release();
        } catch (Exception ex) {
            throw new CellException((short) 12, ex.getMessage(), ex);
        }

        return readResults;
    }

    /**
     * Reads the given stream.
     */
    public short read(InputStream stream) throws IOException, CellException {
        return read(stream, new CG()).getFileType();
    }


    public BG read(InputStream stream, CG readInfo) throws IOException, CellException {
        return read(stream, (H.B_2) null, readInfo);
    }

    /**
     * Wraps the stream in an OI reader for readX; a failure while releasing that wrapper is
     * ignored, so a successful read still returns its results.
     */
    public BG read(InputStream reader, H.B_2 resources, CG readinfo) throws IOException, CellException {
        OI streamR = new OI(reader);
        BG rr = readX(streamR, null, resources, readinfo.newCF());
        try {
            streamR.release();
        } catch (Exception e) {
        }
        return rr;
    }

    /**
     * Reads the file with the given name.
     */
    public short read(String file) throws IOException, CellException {
        return read(file, new CG()).getFileType();
    }

    /**
     * Opens the file through H.VI in read mode and, when a sibling cache file named by
     * cacheFileFor exists, passes a buffered stream over it as the second input. The working file
     * is recorded as the absolute path, and readResults.J is set when the file is not writable.
     */
    public BG read(String file, CG readInfo) throws IOException, CellException {
        File f = new File(file);

        H.VI streamR;
        streamR = H.VI.create(f, "r");

        BufferedInputStream reader = null;
        File cache = cacheFileFor(file);
        if (cache.exists()) {
            reader = new BufferedInputStream(new FileInputStream(cache));
        }
        readX(streamR, reader, H.B_2.getARL(new File(f.getAbsolutePath())), readInfo.newCF());
        if (reader != null)
            reader.close();
        readResults.J = !f.canWrite();
        BG rr = readResults;
        try {
            streamR.release();
        } catch (Exception e) {
        }
        return rr;
    }

    public short readFromBlob(byte[] sBlob) throws IOException, CellException {
        return read(sBlob);
    }

    /**
     * Marks the book for recalculation, then asks m_cache.B for a run; an interruption ends it
     * silently, and with no B nothing runs.
     */
    public void recalc() throws CellException {
        try {
            invalidateRecalc();
            if (m_cache.B != null) {
                m_cache.B.recalc(this, false,true);
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Counts a modification and notifies with flag 0, then calls checkRecalc(true), which only
     * runs when the new value is true.
     */
    public void setAutoRecalc(boolean autoCalc) {
        modified(true);
        autoRecalc = autoCalc;
        checkRecalc(true);
    }

    public void setDefinedName(String name, String formula, YH sheet, int options, int sheetCode) throws CellException {
        BI.CC cc = getGroup();
        BI.E_2 context = cc.getBasicLocaleInfo(536870912);
        setDefinedName((YH) null, sheet, options, sheetCode, name, formula, context);
    }

    public void setGroupName(String name) throws CellException {
        getGroup().setName(name, this);
    }

    public void setIterationEnabled(boolean enable) {
        m_bIteration = enable;
        invalidateRecalc();

    }

    /**
     * Zero or negative counts are stored as 0; the new limit takes effect through
     * invalidateRecalc.
     */
    public void setIterationMax(int iterations) {
        m_nMaxIterations = (iterations <= 0) ? 0 : iterations;
        invalidateRecalc();
    }

    public void setIterationMaxChange(double change) {
        m_nMaxChange = (change <= 0) ? 0 : change;
        invalidateRecalc();
    }

    /**
     * Equal counts do nothing; shrinking deletes from the end through deleteSheets, so its checks
     * apply, and growing appends after the last sheet.
     */
    public void setNumSheets(int nrSheets) throws CellException {
        if (nrSheets < getSheetCount()) {
            deleteSheets(nrSheets, getSheetCount() - nrSheets);
        } else if (nrSheets > getSheetCount()) {
            insertSheets(getSheetCount(), nrSheets - getSheetCount());
        }

    }

    /**
     * Only a real change does work. Turning the option on walks every cell with VI and rewrites
     * each constant number through its value format; turning it off leaves values as they are.
     * Both directions invalidate recalculation and notify with flag 128.
     */
    public void setPrecisionAsDisplayed(boolean asDisplayed) {
        if (m_bPrecisionAsDisplayed != asDisplayed) {
            m_bPrecisionAsDisplayed = asDisplayed;
            if (asDisplayed) {
                VI cell = new VI(this);
                if (cell.getFirst()) {
                    do {
                        if (!cell.m_cell.isFormula() && cell.m_cell.isNumber()) {
                            cell.m_cell.getFormat().getValueFormat().setPrecisionAsDisplayed(getGroup(), cell.m_cell);
                        }
                    } while (cell.getNext());
                }
            }
            invalidateRecalc();
            invalidate(128);
        }
    }

    boolean codeNameEquals(String cn) {
        return getGroup().equalsIgnoreCase(codeName, cn);
    }

    public void setName(String name) {
        setNameInternal(name, true);
    }

    /**
     * Passing no excepted sheet skips the comparison with the book's own code name in
     * checkCodeName but still checks every sheet.
     */
    public void setCodeName(String name) throws CellException {
        checkCodeName(name, null);
        codeName = name;
    }

    /**
     * Checks the specified code name.
     *
     * @param codeName   the code name to be checked
     * @throws JA       if <code>codeName</code> has an invalid value.
     * @throws NF       if <code>codeName</code> collides with an existing code name.
     */
    public void checkCodeName(String codeName, YH exceptSheet) throws CellException {
        if (codeName == null) {
            throw new JA(JA.eInvalidCodeName);
        }
        XJ parser = getGroup().getStringParser(codeName);
        BI.MS weights = parser.m_wt;
        // The first character must have a letter weight and every later one a letter, digit or
        // underscore weight, so 'Data_1' passes while '1Data' or 'My Book' fails with JA.
        if (!isLetterWeight(weights, parser.getNextWeight())) {
            throw new JA(JA.eInvalidCodeName);
        }
        for (int i = 1; i < codeName.length(); i++) {
            if (!isIdentifierChar(weights, weights.getParseWeight(codeName.charAt(i)))) {
                throw new JA(JA.eInvalidCodeName);
            }
        }
        // Only when a sheet is excepted is the name compared with the book's own code name,
        // case-insensitively through the group.
        if (exceptSheet != null && codeNameEquals(codeName)) {
            throw new NF(NF.eDuplicateCodeName);
        }
        // Sheets without a code name are skipped, as is the excepted sheet, so a sheet can keep
        // its own name.
        for (int i = getSheetCount(); i-- > 0; ) {
            YH sheet = getSheetImpl(i);
            if (sheet == exceptSheet) {
                continue;
            }
            if (sheet.getCodeName() != null && sheet.equalsInternalName(codeName)) {
                throw new NF(NF.eDuplicateCodeName);
            }
        }
    }

    private static boolean isLetterWeight(BI.MS weights, short weight) {
        return weights.isLetter(weight);
    }

    /**
     * Compares the raw weight with the underscore character code.
     */
    private static boolean isIdentifierChar(BI.MS weights, short weight) {
        return weights.isLetterOrDigit(weight) || weight == '_';
    }


    public void setExcelTemplate(H.B_2 resource) {
        excelTemplate = resource;
    }

    /**
     * Copies into the existing headless object, which stays in slot 0 of the view infos, and
     * counts a modification without notifying.
     */
    public void setHeadlessBookViewInfo(FZ info) {
        headlessViewInfo.copy(info);
        modified(false);
    }

    /**
     * Writes the given sheet to the <code>byte</code> array, as specified by the <code>ML</code> options.
     */
    public byte[] write(YH sheet, ML options) throws CellException {
        // Recalculates first when needed, then writes into an in-memory D_2; any failure becomes a
        // CellException with code 19.
        checkRecalc(false);
        D_2 baos = new D_2();
        try {
            write(sheet, baos, options.I(), options.I(document));
            byte[] sBlob = baos.toByteArray();
            baos.release();
            return sBlob;
        } catch (Exception e) {
            throw new CellException((short) 19, e);
        }
    }

    /**
     * Writes the given sheet to the given stream.
     */
    public boolean write(YH sheet, OutputStream writer, FF fileType, DF info) throws IOException, CellException {
        H.TI streamW = new H.TI(writer);
        try {
            boolean saved = writeX(sheet, streamW, fileType, info);
            streamW.release();
            return saved;
        } catch (Exception e) {
            throw new CellException((short) 19, e);
        } finally {
            streamW.release();
        }
    }

    public boolean write(YH sheet, OutputStream writer, ML options) throws IOException, CellException {
        return write(sheet, writer, options.I(), options.I(document));
    }

    /**
     * Swaps the extension for 'cache'. Example: 'C:\data\book.xls' gives 'C:\data\book.cache'.
     * With no dot, or with the last dot before the last backslash, the whole name is kept and
     * 'cache' appended directly, so 'C:\data\book' gives 'C:\data\bookcache'.
     */
    private static File cacheFileFor(String file) {
        int dot = file.lastIndexOf('.');
        if ((file.lastIndexOf('\\') > dot) || dot < 0) {
            dot = file.length() - 1;
        }
        return new File(file.substring(0, dot + 1) + "cache");
    }

    /**
     * Picks a free temporary name next to the file: first 'name.$$$', then one more '$' per try.
     * When five candidates in a row exist, or the file has no parent directory, an IOException
     * with a formatted message is thrown.
     */
    File tempFileFor(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent == null) {
            throw new IOException(BI.CF.getResources(getGroup()).formatString(1073741853, file.toString()));
        }
        String name = file.getName() + ".$$$";
        File f;
        for (int i = 0; (f = new File(parent, name)).exists(); name += '$') {
            if (++i >= 5) {
                throw new IOException(BI.CF.getResources(getGroup()).formatString(1073741853, file.toString()));
            }
        }
        return f;
    }

    /**
     * Writes into the temporary file first, so a failed write leaves the target untouched: the
     * temp file is deleted and error 19 raised. An existing read-only target is refused before
     * anything is written.
     */
    public boolean write(YH sheet, String file, ML options) throws IOException, CellException {
        boolean finished = false;
        boolean saved = false;
        File f = new File(file);
        File temp = tempFileFor(f);
        if (f.exists() && !f.canWrite()) {
            throw new IOException(BI.CF.getResources(getGroup()).formatString(1073741853, f.toString()));
        }
        H.VI streamRW = H.VI.create(temp, "rw");

        try {
            saved = writeX(sheet, streamRW, options.I(), options.I(document));
            finished = true;
            streamRW.release();
        } catch (Exception e) {
            e.printStackTrace();
            streamRW.release();
        }
        if (!finished) {
            // keep the original file when writing the temporary file failed
            temp.delete();
            throw new CellException((short) 19);
        }
        // On success the old file is deleted and the temp file renamed into place; if either step
        // fails error 19 is raised, and when both files still exist the temp file is removed
        // first.
        if ((f.exists() && !f.delete()) || !temp.renameTo(f)) {
            if (f.exists() && temp.exists()) // if both exist then for some reason we failed in deleting the original file
                // so delete the temp file and give up
                try {
                    temp.delete();
                } catch (Throwable e) {
                }
            throw new CellException((short) 19);
        }
        return saved;
    }

    /**
     * Writes the specified sheet to a byte array, as specified by the <code>ML</code> object.
     */
    public byte[] writeToBlob(YH sheet, ML options) throws CellException {
        return write(sheet, options);
    }

    /**
     * The client has to be a GroupClientImpl; any other implementation fails the cast.
     */
    public static RI fromDrawingGroupClient(S.CZ client) {
        return ((GroupClientImpl) client).getBook();
    }

    /**
     * Order matters: clear empties everything, init restores defaults and one sheet, and only with
     * the flag set does onNewBook build the default pools and set inited, after which
     * invalidateAll reaches listeners. bookInited is sent in either case.
     */
    public void init(boolean deleteExternalBooks) {
        clear();
        init();
        if (deleteExternalBooks) {
            onNewBook();
            invalidateAll();
        }
        notifyBookInited();
    }

    /**
     * Resolves the name with an optional sheet prefix; a missing name raises error 6.
     */
    String formulaOfName(String name, int sheetNr, int context, BI.E_2 localeInfo) throws CellException {
        TD defined = findDefinedName(name);
        if (defined == null) {
            throwSXException((short) 6);
        }
        return defined.getFormula(this, sheetNr, context, localeInfo);
    }

    /**
     * Print area and print titles are builtin names 6 and 7; when no such name exists the getters
     * return an empty string.
     */
    public String getPrintArea(YH sheet, BI.E_2 localeInfo) {
        return formatBuiltinName(sheet, (short) 6, localeInfo);
    }

    public void setPrintArea(YH sheet, String formula, BI.E_2 localeInfo) throws CellException {
        setDefinedName(sheet, sheet, 0, 0, TD.builtinName(6), formula, localeInfo);
    }

    public String getPrintTitles(YH sheet, BI.E_2 localeInfo) {
        return formatBuiltinName(sheet, (short) 7, localeInfo);
    }

    public void setPrintTitles(YH sheet, String formula, BI.E_2 localeInfo) throws CellException {
        setDefinedName(sheet, sheet, 0, 0, TD.builtinName(7), formula, localeInfo);
    }

    /**
     * findBestDefinedName prefers a sheet-local name with a formula, so a local entry without a
     * formula falls back to the book-level one.
     */
    private String formatBuiltinName(YH sheet, short type, BI.E_2 localeInfo) {
        TD defined = findBestDefinedName(TD.builtinName(type), sheet);
        return defined != null ? defined.getFormula(this, 0, 0, localeInfo) : "";
    }

    // title: Changes the standard font
    public void setDefaultFont(String face, int size) {
        setDefaultFont(face, size, 0);
    }

    // title: Changes the default font
    public void setDefaultFont(String face, int size, int charset) {
        // Changes font 0 in place, then refreshes shapes and notifies listeners with flag 144.
        O.T_2 defaultFont = getFont(0);

        defaultFont.setFontName(face);
        defaultFont.setSize((short) size);
        defaultFont.setCharSet(charset);
        refreshShapes();

        invalidate(144);
    }

    public OZ getCalcEngine() {
        return m_cache.getCalcEngine();
    }

    // base font size scaled for the UI locale
    int scaledBaseSize() {
        // Scales 200 by the UI locale's font factor and adds 0.5 before truncating: a factor of
        // 1.0 gives 200, and 1.003 gives 200.6 plus 0.5, which becomes 201.
        final int STANDARD_ASIAN_FONTSIZE = 200;
        return (int) ((double) STANDARD_ASIAN_FONTSIZE * DB.getFontScale(getGroup().getUILocale()) + .5);
    }

    public final JD getNullCopyInfo() {
        return m_cache.getNullCopyInfo();
    }

    public void run() {
    }

    /**
     * Leaving a group unregisters the book from the old cache. m_cache is then cleared and, for a
     * non-null group, replaced by the group's cache with the book registered, so the current group
     * registers the book again without the unregister step, and a null group leaves m_cache null.
     */
    public void setGroup(BI.CC newGroup) {
        if (newGroup != group) {
            if (m_cache != null) {
                m_cache.Z(this);
            }
        }
        m_cache = null;
        group = newGroup;
        super.setGroup(newGroup);

        if (newGroup != null) {
            m_cache = LZ.I(newGroup);
            m_cache.I(this);
        }
    }

    /**
     * Reaching zero leaves the group through quitGroup.
     */
    void releaseRef() {
        if (--refCount == 0) {
            quitGroup();
        }
    }

    /**
     * Resets settings to defaults: automatic recalc, 100 iterations with a maximum change of
     * 0.001, no protection and the code name 'ThisWorkbook'. beginInit clears inited, so the
     * closing invalidateAll marks sheets dirty but reaches no listener. addSheet appends, so one
     * sheet results only after clear has emptied the list, as init(boolean) does.
     */
    public void init() {
        beginInit();
        readResults = new BG(this);
        colWidthInTwips = false;

        autoRecalc = true;

        recalcOnWrite = true;

        // iteration defaults
        m_bIteration = false;
        m_nMaxIterations = 100;
        m_nMaxChange = 0.001;

        protectedFlag = false;
        protectionFlags = Integer.MIN_VALUE;
        passwordHash = 0;
        protectionHash = null;

        codeName = "ThisWorkbook";

        excelTemplate = null;

        if (palette != null) {
            palette.setDefaultRGBs();
        }
        headlessViewInfo.init();
        addSheet(false);
        refreshViewInfos();
        invalidateAll();
    }

    /**
     * Renumbers every sheet's E field to its index, then notifies reason 4 with the given flags,
     * invalidates the calc order and counts a silent modification.
     */
    void finishStructureChange(int invalidationFlags) {
        for (int sheetNr = 0; sheetNr < getSheetCount(); sheetNr++) {
            sheets.get(sheetNr).E = sheetNr;
        }
        invalidateBook(4, invalidationFlags);
        invalidateOrder();
        modified(false);
    }

    /**
     * beginInit comes first so the teardown reaches no listener; chained books are released one at
     * a time until nextBook is null, and the sheets are cleared after the pools and holders.
     */
    public void clear() {
        beginInit();

        m_formats.clear();
        m_valFormats.clear();
        m_validationRules.clear();
        cacheSheets.clear();
        m_fonts.clear();
        definedNames.clear();
        if (this.palette != null) {
            this.palette.clear();
        }
        this.headlessViewInfo.clear();
        drawingGroupHolder.clear();
        pivotGroupHolder.clear();

        while (nextBook != null) {
            transactDelete();
        }
        sheets.clear();
        super.clear();
        invalidate(-1);
    }

    /**
     * Builds the defaults a new book needs and ends by marking it inited. Fonts 0 to 4 get a
     * scaled sans-serif font when unnamed, value formats come from the extended locale, validation
     * rule 0 and 21 cell formats are created where missing, every sheet gets default formats, and
     * data filters are attached after resumeRecalc.
     */
    public void onNewBook() {
        KZ extendedLoc = group.getExtendedLocaleInfo();
        beginInit();
        m_fonts.growSize(5);
        for (int i = 0; i < 5; i++) {
            O.T_2 font = makeFont(i);
            if (font.getName() == null) {
                font.setFont(scaledBaseSize(), DB.getDocFontSansSerif(getGroup().getUILocale()), ((FONT_STYLE_FLAGS[i] & 2) != 0),
                        ((FONT_STYLE_FLAGS[i] & 1) != 0));
            }
            if (i == 4) {
                font.m_bNeverEverUse = true;
            }
        }
        // The pool is grown to the locale table's length first, so getValueFormat(i) below can
        // read each slot, which may still be null.
        int length = extendedLoc.m_valueFormats.length;
        m_valFormats.growSize(length);
        BI.T_2 sFormat = new BI.T_2();
        for (int i = 0; i < length; ++i) {
            sFormat.init(extendedLoc.m_valueFormats[i]);

            BI.GS format = getValueFormat(i);
            // The 27 entries of FORMAT_INDEX_CODES cover slots 0 to 26; later slots get code 0.
            short indexCode = (i >= FORMAT_INDEX_CODES.length) ? (short) 0 : FORMAT_INDEX_CODES[i];
            boolean hidden = extendedLoc.m_valueFormatHidden[i];
            BI.GS defaultFormat;
            // A slot holding a format of type 9 is reused with its code and hidden flag updated;
            // an empty slot or one of any other type gets a fresh default format.
            if ((format == null) || (format.getType() != 9)) {
                defaultFormat = new BI.GS(indexCode, hidden);
            } else {
                defaultFormat = format;
                format.m_nIndexCode = indexCode;
                format.m_bHidden = hidden;
            }
            defaultFormat.m_bAssumeCurrencyType = extendedLoc.m_valueFormatIsCurrency[i];
            defaultFormat.parse(group, sFormat, null, group.getBasicLocaleInfo(1610612736));
            // When a fresh format was built over an existing one, the old one is kept only if it
            // differs: it moves to the end of the pool and the fresh one takes slot i. An equal
            // old format stays in its slot and the fresh one is dropped.
            if (format != defaultFormat) {
                if (format != null) {
                    if (!format.equals(defaultFormat)) {
                        // replace the slot and keep the previous format at the end
                        m_valFormats.setObject(i, defaultFormat);
                        m_valFormats.add(format);
                    }
                } else {
                    m_valFormats.setObject(i, defaultFormat);
                }
            }
        }
        // getDefaultValidationRule and the cell formats built below read rule 0, so it has to
        // exist first.
        if (getValidationRuleCount() < 1) {
            m_validationRules.growSize(1);
            m_validationRules.setObject(0, new EL());
        }

        // Cell formats 0 to 15 and 16 to 20 differ in two booleans of the initialiser; only empty
        // slots are filled, so formats already present stay as they are.
        m_formats.growSize(21);
        for (int i = 0; i < 21; i++) {
            if (m_formats.I(i) == null) {
                KS f = new KS();

                f.I(getDefaultFont(), getDefaultValueFormat(), getDefaultValidationRule(), true, false, true, false,
                        4095, null, (short) 0, 0, false, (short) 2, (short) 0, false, (short) 0,
                        i <= 15, i >= 16, true, true, true, true, 0, 0, 1, false);
                switch (i) {
                    // Format 15 clears B and links F to format 0, then falls through to clear the
                    // same use flags as format 0. Formats 1 to 4 take fonts 1 and 2, and 16 to 20
                    // take value formats 43, 41, 44, 42 and 9.
                    case 15:
                        f.B = false;
                        f.F = m_formats.I(0);
                        // falls through
                    case 0:
                        f.m_bUseLockedAndHidden = false;
                        f.m_bUsePattern = false;
                        f.m_bUseBorder = false;
                        f.m_bUseAlignmentAndWrap = false;
                        f.m_bUseFormat = false;
                        break;
                    case 1:
                    case 2:
                        f.setFont(getFont(1));
                        break;
                    case 3:
                    case 4:
                        f.setFont(getFont(2));
                        break;
                    case 16:
                        f.setValueFormat(getValueFormat(43));
                        break;
                    case 17:
                        f.setValueFormat(getValueFormat(41));
                        break;
                    case 18:
                        f.setValueFormat(getValueFormat(44));
                        break;
                    case 19:
                        f.setValueFormat(getValueFormat(42));
                        break;
                    case 20:
                        f.setValueFormat(getValueFormat(9));
                        break;

                }
                m_formats.setFormat(i, f);
            }
        }


        // A book without sheets gets one here, before the per-sheet default format loop.
        if (getSheetCount() < 1) {
            addSheet(false);
        }
        for (int i = 0; i < getSheetCount(); i++) {
            sheets.get(i).initDefaultFormats();
            sheets.get(i).m_rowInfo.I();
            sheets.get(i).m_colInfo.I();
        }
        refreshViewInfos();
        // resumeRecalc sets inited, so notifications reach listeners from here on; the filter
        // controls are attached after this point.
        resumeRecalc();

        for (int i = 0; i < getSheetCount(); i++) {
            if (sheets.get(i).hasDataFilter()) {
                sheets.get(i).getDataFilter().attachFilterControls();
            }
        }

        for (int i = 0; i < getCacheSheetCount(); i++) {
            YH sheet = ((YH.CacheSheet) cacheSheets.getObject(i)).getSheet();
            if (sheet.hasDataFilter()) {
                sheet.getDataFilter().attachFilterControls();
            }
        }
    }

    /**
     * The new sheet gets the current count as its number, is reset with the given selection,
     * appended, and external book references are invalidated.
     */
    private void addSheet(boolean selected) {
        YH sheet = newSheet(getSheetCount());
        sheet.reset(selected);
        sheets.add(sheet);
        invalidateSupBooks();
    }

    public KS newFormat(KS other) {
        return (KS) m_formats.makeNew(other);
    }

    public O.T_2 newFont(O.T_2 other) {
        return (O.T_2) m_fonts.makeNew(other);
    }

    public BI.GS newValueFormat(BI.GS other) {
        return (BI.GS) m_valFormats.makeNew(other);
    }

    /**
     * Returns the reference of the given row and column.
     */
    public String formatRCNr(int row, int col, boolean absoluteRow, boolean absoluteCol) {
        BI.T_2 ref = new BI.T_2(8);
        YS.formatRCNr(row, col, absoluteRow, absoluteCol, ref);
        return ref.toString();
    }


    /*==================== Notification methods for clients ==========================*/
    /*title:Adds listener.*/
    public void addBookListener(YI listener) {
        // Doubles the array when full: with two listeners, the third grows it to four. Each add
        // retains one reference, also for a listener added twice, which is then notified twice.
        if (bookListenerCount == bookListeners.length) {
            YI[] enlarged = new YI[bookListeners.length * 2];
            System.arraycopy(bookListeners, 0, enlarged, 0, bookListenerCount);
            bookListeners = enlarged;
        }
        bookListeners[bookListenerCount++] = listener;
        retain();
    }

    /*title:Removes listener.*/
    public void removeBookListener(YI listener) {
        if (m_cache.I == listener) {
            m_cache.I = null;
        }
        int i;
        int newIdx = 0;
        for (i = 0; i < bookListenerCount; i++) {
            if (bookListeners[i] != listener) {
                bookListeners[newIdx++] = bookListeners[i];
            }
        }
        for (i = bookListenerCount; i > newIdx; i--) {
            bookListenerCount--;
            releaseRef();
        }
    }

    public int getBookListenerCount() {
        return bookListenerCount;
    }

    public YI getBookListener(int i) {
        return bookListeners[i];
    }

    void notifyBookInited() {
        for (int j = 0; j != bookListenerCount; j++) {
            bookListeners[j].bookInited();
        }
    }

    /**
     * The result is threaded through the listeners in order, each receiving the previous answer;
     * before init the input value comes back unchanged.
     */
    short notifyValidationFailed(YH sheet, int rowStart, int colStart, short result, BI.T_2 wDescription, BI.T_2 wReason) {
        if (isInited()) {
            for (int j = 0; j != bookListenerCount; j++) {
                result = bookListeners[j].validationFailed(sheet, rowStart, colStart, result, wDescription, wReason);
            }
        }
        return result;
    }

    public void notifyModified(int reason, int resultChecked, int sheetFirst, int rowFirst, int colFirst, int sheetLast, int rowLast, int colLast) {
        if (isInited()) {
            // m_cache.C is cancelled on each change unless a sup-book check is in progress or the
            // book never recalculates.
            if (supBookDepth == 0 && !m_bNeverRecalc) {
                m_cache.C.cancel();
            }
            for (int j = 0; j != bookListenerCount; j++) {
                bookListeners[j].modified(reason, resultChecked, sheetFirst, rowFirst, colFirst, sheetLast, rowLast, colLast);
            }
        }
    }

    public void notifyStartRecalc() {
        if (isInited()) {
            // Records whether this run was forced so notifyEndRecalc can restore or clear the
            // flag.
            forceRecalcPending = m_bForceRecalc;
            for (int j = 0; j != bookListenerCount; j++) {
                bookListeners[j].startRecalc();
            }
        }
    }

    // title: informs all Listeners that a recalculation has ended
    public void notifyEndRecalc(boolean changed, boolean changedRef) {
        // After a run that changed values the force flag returns to its value at the start, so a
        // book forced then stays forced; after a run without changes both flags are cleared.
        // Shapes, conditional formats and data filters are refreshed before listeners get
        // endRecalc.
        if (isInited()) {
            if (changed)// only reset if changes occurred
            {
                this.m_bForceRecalc = forceRecalcPending;

            } else {
                forceRecalcPending = this.m_bForceRecalc = false;
            }
            // charts read their values again after every recalculation, also one that changed values
            refreshShapes();
            for (int i = getSheetCount(); i-- > 0; ) {
                YH sheet = sheets.get(i);
                for (int k = sheet.getConditionalFormatInfoCount(); k-- > 0; ) {
                    sheet.I(sheet.getConditionalFormatInfo(k), changedRef);
                }

                if (sheet.hasDataFilter()) {
                    sheet.getDataFilter().recalc();
                }
            }// for i

            for (int j = 0; j != bookListenerCount; j++) {
                bookListeners[j].endRecalc(changed);
            }

        }
    }

    void refreshSheets() {
        for (int i = 0; i < getSheetCount(); ++i) {
            // Extends the dirty area of each sheet over rows 0 to 1048575.
            sheets.get(i).extendDirty(0, 1048575);
        }
    }

    // adds result flags depending on the reason bits
    void notifyChange(int reason, int resultChecked, int sheetFirst, int rowFirst, int colFirst, int sheetLast, int rowLast, int colLast) {
        // Reason bit 0x80 marks all sheets dirty, bit 2 adds result flag 0x40 and bit 8 adds 0x80.
        // Example: reason 10 with result flags 63 gives 63 | 0x40 | 0x80 = 255.
        if ((reason & 0x80) != 0) {
            refreshSheets();
        }
        if ((reason & 2) != 0) {
            resultChecked |= 0x40;
        }
        if ((reason & 8) != 0) {
            resultChecked |= 0x80;
        }
        notifyModified(reason, resultChecked, sheetFirst, rowFirst, colFirst, sheetLast, rowLast, colLast);
    }

    /*title:Notifies Listeners that layout has changed.*/
    public void invalidate(int reason) {
        // Covers sheets 0 to 16383, rows 0 to 1048575 and columns 0 to 16383 with result flags 63.
        notifyChange(reason, 63, 0, 0, 0, 16383, 1048575, 16383);
    }

    /*title:Notifies Listeners of a change covering the whole book.*/
    void invalidateBook(int reason, int resultChecked) {
        notifyChange(reason, resultChecked, 0, 0, 0, 16383, 1048575, 16383);
    }

    void invalidateAll() {
        // Reason -1 sets every bit, so sheets are marked dirty and the result flags reach 255.
        invalidateBook(-1, 255);
    }

    /*title:An alternative if value is false no Notification is sent.*/
    public void modified(boolean invalidate) {
        modified(invalidate, 0);
    }

    /*title:An alternative that acts like invalidate; if value is false no Notification is sent.*/
    public void modified(boolean notify, int invalidateFlags) {
        // The counter changes even when nothing is sent; with notify set, the flags become the
        // reason passed to invalidate.
        modifiedCount++;
        if (notify) {
            invalidate(invalidateFlags);
        }
    }

    public String getRealName() {
        // The name is parsed and stripFileName moves the parser's start just past the last slash
        // or backslash before the text is returned.
        XJ name = group.getStringParser(this.name);
        stripFileName(name);
        group.release(name);
        return name.toString();
    }

    /* framework client functions */

    void setNameInternal(String newName, boolean modified) {
        // A change is also detected between null and non-null; only a changed name with the
        // modified flag set invalidates external book references.
        boolean nullness = (name == null);
        if (nullness != (newName == null) || (newName != null && !newName.equals(name))) {
            if (modified) {
                invalidateSupBooks();
            }
            name = newName;
        }
    }

    void stripFileName(XJ path) {
        // Scans back from the end to just after the last slash or backslash, never before the
        // current start. Example: for 'C:\data\book.xls' starting at 0, the start becomes 8, the
        // 'b'; a name without separators keeps its start.
        int pathEnd = path.m_nLength;
        while (pathEnd > path.m_nNext && "\\/".indexOf(path.getChar(pathEnd - 1)) < 0) {
            pathEnd--;
        }
        path.m_nNext = pathEnd;
    }

    boolean isSamePath(XJ path, boolean includeFileNumber) {
        // An empty book name never matches. Both paths are cut to their file name; with
        // includeFileNumber, when both really had a directory part, the cut is undone and the full
        // strings are compared instead. The caller's start position is restored before returning.
        boolean isSame = false;
        if (name.length() != 0) {
            int oldEnd = path.m_nNext;
            XJ thisName = group.getStringParser(name);
            stripFileName(path);
            stripFileName(thisName);
            if (includeFileNumber && path.m_nNext > oldEnd && thisName.m_nNext > 0) {
                path.m_nNext = oldEnd;
                thisName.m_nNext = 0;
            }
            isSame = path.equalsSafeIgnoreCase(thisName);
            group.release(thisName);
            path.m_nNext = oldEnd;
        }
        return isSame;
    }

    public int find(YH sheet) {
        return sheets.find(sheet);
    }

    public YH findSheet(String name) {
        int i = 0;
        YH sheet;
        for (; i < getSheetCount(); i++) {
            sheet = sheets.get(i);
            // Returns the first sheet whose equalsName matches; null slots are skipped.
            if (sheet != null && sheet.equalsName(name)) {
                return sheet;
            }
        }
        return null;
    }

    public YH findSheetByCodeName(String name) {
        int i = 0;
        YH sheet;
        for (; i < getSheetCount(); i++) {
            sheet = sheets.get(i);
            if (sheet != null && sheet.equalsInternalName(name)) {
                return sheet;
            }
        }
        return null;
    }

    public static void formatColNr(int col, BI.T_2 address) {
        YS.formatColNr(col, address);
    }

    public void checkRecalc(boolean elementChanged) {
        // A call for a changed element runs only with automatic recalc on; a call without that
        // flag runs regardless. Nothing runs without m_cache.B or while suspended, and any
        // Throwable from it is swallowed.
        if ((!elementChanged || autoRecalc) && m_cache.B != null && !recalcSuspended) {
            try {
                m_cache.B.checkRecalc(this,false, elementChanged);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The book-level entry is looked up first; the sheet-local one wins when there is no
     * book-level entry or when it has a formula.
     */
    public TD findBestDefinedName(String name, YH context) {
        int index = findDefinedNameIndex(name, null);
        TD global = (index >= 0) ? getDefinedName(index) : null;
        if (context != null) {
            index = findDefinedNameIndex(name, context);
            if (index >= 0) {
                TD local = getDefinedName(index);
                if (global == null || local.m_formula != null) {
                    return local;
                }
            }
        }
        return global;
    }

    public TD findDefinedName(String name) {
        int definedNr = findDefinedNameIndex(name);
        return definedNr == -1 ? null : getDefinedName(definedNr);
    }

    /**
     * Returns the index of the given defined name, or -1, if the defined name is not found.
     */
    public int findDefinedNameIndex(String name) {
        // Example: 'Sheet1!Total' with an existing Sheet1 looks up 'Total' local to that sheet. A
        // '!' at position 0 or an unknown sheet keeps the whole string as the name, searched with
        // no sheet.
        int markPos = name.indexOf('!');
        YH sheet = null;
        if (markPos > 0 && (sheet = findSheet(name.substring(0, markPos))) != null) {
            name = name.substring(markPos + 1);
        }
        return findDefinedNameIndex(name, sheet);
    }

    /**
     * Uses matchesNameDirect instead of matchesName and returns the entry itself.
     */
    public TD findDefinedNameDirect(String name, YH sheet) {
        for (int nameNr = 0; nameNr < definedNames.getSize(); nameNr++) {
            TD definedName = (TD) definedNames.getObject(nameNr);
            if (definedName.matchesNameDirect(name, sheet)) {
                return definedName;
            }
        }
        return null;
    }

    public TD findDefinedName(String name, YH sheet) {
        int definedNr = findDefinedNameIndex(name, sheet);
        return definedNr == -1 ? null : getDefinedName(definedNr);
    }

    /* internal stuff */

    public int findDefinedNameIndex(String name, YH context) {
        // Returns the first matching index in list order; matchesName decides how the sheet
        // context applies.
        for (int i = 0; i < definedNames.getSize(); i++) {
            TD definedName = (TD) definedNames.getObject(i);
            if (definedName.matchesName(name, context)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For all shapes on all sheets, recalc is called.
     */
    void refreshShapes() {
        // Asks each shape's m_cd to recalc, skipping sheets without a drawing.
        for (int i = getSheetCount(); i-- > 0; ) {
            YH sheet = sheets.get(i);
            if (!sheet.hasDrawing()) {
                continue;
            }
            S.II_2 g = sheet.getDrawingImpl();
            for (int j = 0; j < g.getShapeCount(); j++) {
                g.getShapeImpl(j).m_cd.recalc();
            }
        }
    }

    private void retain() {
        refCount++;
    }

    public void invalidateRecalc() {
        // Never-recalc books skip this, as do books whose cache has no B.
        if (!m_bNeverRecalc) {
            if (m_cache.B != null) {
                m_cache.B.invalidateRecalc(this);
            }
        }
    }

    void invalidateOrder() {
        if (!m_bNeverRecalc) {
            if (m_cache.B != null) {
                m_cache.B.invalidateOrder(this);
            }
        }
    }

    public void invalidateSupBooks() {
        if (!m_bNeverRecalc) {
            m_cache.invalidateSupBooks();
        }
    }

    public int getDefinedNameCount() {
        return definedNames.getSize();
    }

    public TD getDefinedName(int i) {
        return (TD) definedNames.getObject(i);
    }

    /**
     * Returns the requested defined name. If it does not exist, it will be created.
     */
    public TD makeDefinedName(int definedNameNr) {
        // Grows the list to include the index when the slot is empty, so callers can fill names by
        // index in any order.
        TD definedName;
        definedName = getDefinedName(definedNameNr);
        if (definedName == null) {
            definedNames.growSize(definedNameNr + 1);
            definedNames.setObject(definedNameNr, definedName = new TD(this));
        }
        return definedName;
    }

    public BI.GS makeValueFormat(int valueFormatNr, int indexCode, boolean hidden) {
        BI.GS valueFormat;
        valueFormat = getValueFormat(valueFormatNr);
        if (valueFormat == null) {
            m_valFormats.growSize(valueFormatNr + 1);
            m_valFormats.setObject(valueFormatNr, valueFormat = new BI.GS(indexCode, hidden));
        } else {
            // An existing entry of type 9 takes the new index code and hidden flag; entries of
            // other types come back unchanged.
            if (valueFormat.getType() == 9) {
                valueFormat.m_nIndexCode = indexCode;
                valueFormat.m_bHidden = hidden;
            }
        }
        return valueFormat;
    }

    /**
     * Returns the requested validation rule. If it does not exist, it will be created.
     */
    public EL makeValidationRule(int validationR) {
        EL validationRule;

        validationRule = getValidationRule(validationR);
        if (validationRule == null) {
            m_validationRules.growSize(validationR + 1);
            m_validationRules.setObject(validationR, validationRule = new EL());
        }
        return validationRule;
    }

    public void initCacheSheets(int maxIdx) {
        // Creates cache sheets for each slot from the current size up to maxIdx; a maxIdx at or
        // below the size makes the loop create none.
        int i = cacheSheets.getSize();
        cacheSheets.growSize(maxIdx);
        for (; i < maxIdx; i++) {
            cacheSheets.setObject(i, YH.createCacheSheet(this));
        }
    }

    public YH.CacheSheet getCacheSheet(int i) {
        return (YH.CacheSheet) cacheSheets.getObject(i);
    }

    public int getCacheSheetCount() {
        return cacheSheets.getSize();
    }

    /**
     * Returns the requested font. If it does not exist, it will be created.
     */
    public O.T_2 makeFont(int fontNr) {
        O.T_2 font;
        // Same create-on-demand pattern as makeDefinedName, with the new font bound to the group.
        font = getFont(fontNr);
        if (font == null) {
            m_fonts.growSize(fontNr + 1);
            m_fonts.setObject(fontNr, font = new O.T_2(getGroup()));
        }
        return font;
    }

    public int getFontCount() {
        return m_fonts.getSize();
    }

    public BI.KC getFontIndexArray() {
        return m_fonts;
    }

    public O.T_2 getFont(int i) {
        return (O.T_2) m_fonts.getObject(i);
    }

    void addFont(O.T_2 font) throws CellException {
        // Keeps slot 4 empty: when the pool holds exactly four fonts a null is added first, so the
        // new font lands at index 5.
        if (m_fonts.getSize() == 4)// index 4 stays empty
        {
            m_fonts.add(null);
        }

        m_fonts.add(font);
    }

    public int getValueFormatCount() {
        return m_valFormats.getSize();
    }

    public int getValidationRuleCount() {
        return m_validationRules.getSize();
    }

    public BI.GS getValueFormat(int i) {
        return (BI.GS) m_valFormats.getObject(i);
    }

    public int findValueFormat(BI.GS valueFormat) {
        return m_valFormats.find(valueFormat);
    }

    /**
     * Returns the visible value formats of the given type (0 for all types) as strings.
     */
    public String[] getValueFormats(int formatType, BI.E_2 localeInfo) {
        // Hidden formats are skipped, and when formatType is not 0 so is every format of another
        // type; each remaining one is unparsed with the given locale.
        BI.S_2 formats = new BI.S_2(BI.T_2.class);
        int max = getValueFormatCount();
        for (int i = 0; i < max; i++) {
            BI.GS valueFormat = getValueFormat(i);
            if (valueFormat.isHidden()) {
                continue;
            }
            if (formatType != 0 && formatType != valueFormat.getType()) {
                continue;
            }
            BI.T_2 wString = new BI.T_2();
            valueFormat.unparse(getGroup(), localeInfo, wString);
            formats.add(wString);
        }
        max = formats.getSize();

        String[] array = new String[max];
        for (int i = 0; i < max; i++) {
            array[i] = formats.getObject(i).toString();
        }
        return array;
    }

    public EL getValidationRule(int i) {
        return (EL) m_validationRules.getObject(i);
    }

    final int formatCount() {
        return m_formats.getSize();
    }

    public final KS getFormat(int i) {
        return m_formats.I(i);
    }

    public final KS safeGetFormat(int i) {
        return m_formats.Z(i);
    }

    /**
     * While suspended, checkRecalc does nothing; resumeRecalc lifts that, sets inited and lets
     * m_cache.B check whether a GC is due, ignoring an interruption.
     */
    void suspendRecalc() {
        recalcSuspended = true;
    }

    void resumeRecalc() {
        recalcSuspended = false;
        inited = true;
        if (m_cache.B != null) {
            try {
                m_cache.B.checkGC(false);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * A book that was inited schedules a GC before being marked uninited, which silences
     * notifications until resumeRecalc.
     */
    void beginInit() {
        if (inited && m_cache.B != null) {
            m_cache.B.scheduleGC();
        }
        inited = false;
    }

    public boolean isInited() {
        return inited;
    }

    public String toString() {
        return getName();
    }

    protected YH newSheet(int sheetNr) {
        return new YH(this, sheetNr,m_bNeverRecalc);
    }

    /**
     * Records the detected file type code on the target book's results. When both a module name
     * and property entries are present the module name takes precedence and D stays unset; entries
     * alone set D. On failure with a recoverable exception recorded, its cause is rethrown instead
     * of the caught exception.
     */
    static BG readCompoundFile(HB compfile) throws Exception {
        try {
            FF newFileType = compfile.I();
            RI book = compfile.I;

            book.readResults.B = newFileType.getCode();

            String sModuleName = compfile.Z.Z();
            Properties hEntries = compfile.Z.C();
            boolean readCode = (sModuleName != null || hEntries != null);
            if (readCode) {
                if (sModuleName != null) {
                    hEntries = null;
                }

                if (hEntries != null) {
                    book.readResults.D = true;
                }
            }

            book.invalidateAll();
            return book.readResults;
        } catch (Exception e) {
            HB compFile = compfile;
            if (compFile.Z.getRecoverableFileException() != null) {
                // rethrow the innermost cause of the recoverable exception
                Throwable t = compFile.Z.getRecoverableFileException().getCause(); 
                // Unwraps nested BI.XD wrappers until one has no cause; an Error or Exception is
                // rethrown as is, and any other Throwable is wrapped in
                // UndeclaredThrowableException.
                while (t instanceof BI.XD && t.getCause() != null) {
                	t = t.getCause();
                }
                if (t instanceof Error) {
                	throw (Error) t;
                } else if (t instanceof Exception) {
                	throw (Exception) t;
                } else {
                	throw new UndeclaredThrowableException(t);
                }            
            } else {
                throw e;
            }
        }
    }

    /**
     * Replaces readResults and records the working file before reading. Six header bytes decide
     * the route: a compound document goes to readCompoundFile; otherwise the bytes are checked as
     * text and the stream is imported into sheet 0 after the book is reset. deleteReader tracks
     * whether a proxy reader was created here and has to be released.
     */
    BG readStream(QI reader, InputStream io, H.B_2 dir, CF readerWriterInfo) throws Exception {
        BG tempReadResults = this.readResults;
        this.readResults = new BG(tempReadResults, true);
        this.workingFile = dir;

        boolean deleteReader = false;

        byte[] data = new byte[256];
        boolean pseudoBinary = false;
        int[] readenBytes = {0};
        readenBytes[0] = reader.read(data, 0, 6);// read the header bytes
        if (readenBytes[0] == 6) {
            HB structuredReader = null;
            if (K.I_2.isCompoundDoc(data, 6)) {
                // A non-seekable stream cannot return to byte 0, so it is wrapped in a D_2 that
                // replays the header bytes already read before the rest of the stream.
                if (!reader.isSeekable()) {
                    // wrap so the header bytes can be read again
                    QI readerProxy = new D_2(data, readenBytes[0], reader);
                    if (deleteReader) {
                        reader.release();
                    }
                    deleteReader = true;
                    reader = readerProxy;
                }
                reader.seek(0);
                structuredReader = new HB(this, reader, readerWriterInfo);
            }
            if (structuredReader != null) {
                BG compoundResults = readCompoundFile(structuredReader);
                structuredReader.Z();

                if (deleteReader) {// reader must be deleted at end
                    reader.release();
                }

                return compoundResults;
            }
        }

        boolean isUTFText = true;
        // Bytes -1, -2 are FF FE and select code page 1200; -2, -1 are FE FF and select 1201. Both
        // replace the caller's reader info with a fresh one.
        if (data[0] == -1 && data[1] == -2)// UTF 16 BOM
        {
            readerWriterInfo = (new CF());
            this.readResults.Z = 1200;
            readerWriterInfo = readerWriterInfo.setCodePage(1200);
        } else if (data[0] == -2 && data[1] == -1)// UTF 16 BOM
        {
            readerWriterInfo = (new CF());
            this.readResults.Z = 1201;
            readerWriterInfo = readerWriterInfo.setCodePage(1201);
        } else {
            isUTFText = false;

            // Any header byte below 32 other than tab, line feed or carriage return marks the
            // input as binary, which fails with error 12. Only bytes actually read are checked,
            // and a short read also skips the compound test.
            for (int byteNr = 0; byteNr < readenBytes[0]; byteNr++) {
                char la = (char) ((data)[byteNr] & 0xff);
                if (la < 32) {

                    switch (la) {
                        case '\t':
                            break;
                        case '\n':
                            break;
                        case '\r':	// tab newline etc.
                            break;
                        default:
                            pseudoBinary = true;
                            break;
                    }// switch(la)
                }// if(la<32)
            }
        }

        if (pseudoBinary) {
            throwSXException((short) 12);
        }

        // The stream is rewound, or wrapped as above when not seekable, so the text import sees
        // the header bytes again; a read result below 0 skips the wrap.
        if (reader.isSeekable()) {
            reader.seek(0);
        } else {
            if (readenBytes[0] >= 0) {
                QI readerProxy = new D_2(data, readenBytes[0], reader);
                if (deleteReader) {
                    reader.release();
                }
                deleteReader = true;
                reader = readerProxy;
            }
        }

        H.WI io2 = new H.WI();

        // init(true) resets the book and builds the defaults first, so the data lands in a fresh
        // sheet 0 starting at row 0, column 0.
        this.init(true);
        io2.set(reader, (short) readerWriterInfo.getCodePage());
        this.sheets.get(0).I(new RangeRef(0, 0), (NI) io2, false, true);
        io2.release();

        // File type 15 for text marked with a UTF-16 byte order mark, 3 for other text.
        this.readResults.B = isUTFText ? (short) 15 : (short) 3;
        BG results = this.readResults;
        if (deleteReader) {
            reader.release();
        }
        return results;
    }

    /**
     * After a successful read, checkRecalc(true) runs only with automatic recalc on. IOException,
     * CellException, Error and RuntimeException pass through; any other checked exception is
     * wrapped in an IOException that keeps the cause.
     */
    public BG readX(QI reader, InputStream io, H.B_2 dir, CF readerWriterInfo) throws IOException, CellException {
        try {
            BG results = readStream(reader, io, dir, readerWriterInfo);
            // the book read is recalculated now when auto recalc is on, so views show its values
            checkRecalc(true);
            return results;
        } catch (IOException e) {
            throw (e);
        } catch (CellException e) {
            throw (e);
        } catch (Error e) {
            throw (e);
        } catch (RuntimeException e) {
            throw (e);
        } catch (Exception e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Writes the workbook in the given file type.
     */
    public boolean write(YH sheet, H.UI writer, FF fileType, DF writeInfo) throws Exception {
        // Only four file types are accepted, any other raises error 45. An open password on a type
        // without password support raises 65; a modify password raises 45 on such a type, or with
        // strong encryption under one particular format locale value.
        if (fileType != FF.EXCEL_97_WORKBOOK && fileType != FF.TABBED_TEXT && fileType != FF.TABBED_TEXT_VALUES_ONLY && fileType != FF.UNICODE_TEXT_VALUES_ONLY) {
            throw new CellException((short) 45);
        }
        if (writeInfo.Z().getOpenPassword() != null && writeInfo.Z().getOpenPassword().length() > 0 && !fileType.supportsPasswordProtection()) {
            throw new CellException((short) 65);
        }
        if (writeInfo.Z().getModifyPassword() != null && writeInfo.Z().getModifyPassword().length() > 0) {
            if (!fileType.supportsPasswordProtection()) {
                throw new CellException((short) 45);
            }
            if (writeInfo.Z().getDocumentEncryption().isStrongEncryption() && (getGroup().getFormatLocale() & 0x3ff800) == 430080) {
                throw new CellException((short) 45);
            }
        }

        // The results are replaced before writing so the written type code is recorded on them.
        BG tempReadResults = this.readResults;
        this.readResults = new BG(tempReadResults, true);
        this.readResults.B = fileType.getCode();

        YH wSheet = sheet;

        boolean bOriginalPasswordUsed = false;
        // Recalculates before writing when either automatic recalc or recalc-on-write is on, so
        // written values are current.
        if (isAutoRecalc() || recalcOnWrite) {
            checkRecalc(false);
        }
        if (fileType.isExcelSpreadsheet()) {
            C_2 xlsSaving = C_2.I(this, writer, writeInfo);
            bOriginalPasswordUsed = xlsSaving.write();
            xlsSaving.close();
        } else if (fileType == FF.TABBED_TEXT || fileType == FF.TABBED_TEXT_VALUES_ONLY) {
            wSheet.writeTabbedText(0, 0, 1048575, 16383, fileType == FF.TABBED_TEXT_VALUES_ONLY, writer, null, (short) writeInfo
                    .I());
        } else if (fileType == FF.UNICODE_TEXT_VALUES_ONLY) {
            // A code page of 0 defaults to 1200, and anything other than 1200 or 1201 raises error
            // 2.
            int w = (writeInfo.I() != 0) ? writeInfo.I() : 1200;
            if (w != 1200 && w != 1201) {
                throw new CellException((short) 2);
            }
            wSheet.writeTabbedText(0, 0, 1048575, 16383, fileType == FF.UNICODE_TEXT_VALUES_ONLY, writer, null, (short) w);
        }
        writer.flush();
        return bOriginalPasswordUsed;
    }

    /**
     * Same exception mapping as readX.
     */
    public boolean writeX(YH sheet, H.UI writer, FF fileType, DF writeInfo) throws IOException, CellException {
        try {
            return write(sheet, writer, fileType, writeInfo);
        } catch (IOException e) {
            throw (e);
        } catch (CellException e) {
            throw (e);
        } catch (Error e) {
            throw (e);
        } catch (RuntimeException e) {
            throw (e);
        } catch (Exception e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }

    public void setDefinedName(YH sheet, YH refSheet, int context, int typeFlags, String name, String formula, BI.E_2 localeInfo) throws CellException {
        setDefinedName(sheet, refSheet, context, typeFlags, name, formula, localeInfo, false);
    }

    public void setDefinedName(YH sheet, PZ formula, String name, boolean allowInvalidName, boolean stripped) throws CellException {
        storeDefinedName(sheet, formula, name, stripped ? 0x400 : 0, allowInvalidName);
    }

    public void setDefinedName(YH sheet, YH refSheet, int context, int typeFlags, String name, String formula, BI.E_2 localeInfo, boolean allowInvalidName) throws CellException {

        boolean stripped = false;
        boolean isParameter = false;
        int oldDataType = 0;
        TD defName = findDefinedName(name, sheet);
        if (defName != null) {
            isParameter = defName.isParameter();
            if (isParameter) {
                stripped = defName.isStripped();
                oldDataType = (int) defName.getType();
            }
        }
        // Keeps the parameter state of an existing name: 0x200 for a parameter, 0x100 for stripped
        // and its old type in the low four bits. Example: an existing stripped parameter of type 3
        // gives 0x200 | 0x100 | 3 = 0x303, while a new or ordinary name gives 0.
        setDefinedName(sheet, refSheet, context, typeFlags, name, formula, localeInfo, (short) ((short) ((isParameter ? 0x200 : 0) | (stripped ? 0x100 : 0)) | (oldDataType & 0xf)), allowInvalidName);
    }

    public void setDefinedName(YH sheet, YH refSheet, int context, int typeFlags, String name, String formula, BI.E_2 localeInfo, short internTypeFlags, boolean allowInvalidName) throws CellException {
        // Parameter names store literals, so their formula text is normalised by type before
        // parsing, and an unknown type raises error 72. A parameter with a null formula stores no
        // value.
        int type = internTypeFlags & 0xf;

        // parameter values are converted to literals
        if ((internTypeFlags & 0x200) != 0) {
            if (formula != null) {
                XJ value = null;
                // Types 3 and 5 accept one optional pair of quotes, must parse fully as a number
                // with the locale separators or raise error 73, and are written back with the
                // locale decimal separator.
                if (type == 3 || type == 5) {
                    String sDouble = formula.trim();

                    if (sDouble.startsWith("\"") && sDouble.endsWith("\""))// formula is string
                    {
                        sDouble = sDouble.substring(1, sDouble.length() - 1);
                    }
                    value = group.getStringParser(sDouble);
                    if (!(value.clipDouble(localeInfo.m_ctThousandsSeparator, localeInfo.m_ctDecimalSeparator)
                            && value.atEnd())) {
                        throwSXException((short) 73);
                    }
                    BI.T_2 numStr = new BI.T_2();
                    group.append(value.m_nDouble, numStr, localeInfo.m_ctDecimalSeparator);
                    formula = numStr.toString();
                } else if (type == 2) {
                    String sDouble = formula.trim();
                    if (sDouble.startsWith("\"") && sDouble.endsWith("\"")) {
                        sDouble = sDouble.substring(1, sDouble.length() - 1);
                    }
                    value = group.getStringParser(sDouble);
                    if (!(value.clipInt() && value.atEnd())) {
                        throwSXException((short) 73);
                    }
                    formula = Integer.toString(value.m_nInt);
                } else if (type == 4) {
                    String sDouble = formula.trim();
                    if (sDouble.startsWith("\"") && sDouble.endsWith("\"")) {
                        sDouble = sDouble.substring(1, sDouble.length() - 1);
                    }

                    value = group.getStringParser(sDouble);
                    BI.CZ date = new BI.CZ();

                    if (!(date.stringToDateTime(group, value, null, group.getExtendedLocaleInfo(localeInfo.m_lcidFormat, localeInfo.m_lcidUI)))) {
                        // try to take the string as a number
                        XJ numberParser = group.getStringParser(formula);
                        if (!(numberParser.clipDouble(localeInfo.m_ctThousandsSeparator, localeInfo.m_ctDecimalSeparator)
                                && numberParser.atEnd() && BI.CZ.isValidDate(numberParser.m_nDouble))) {
                            throwSXException((short) 73);
                        }
                        group.release(numberParser);
                    }
                    if (!(date.dateTimeToNumber())) {
                        throwSXException((short) 73);
                    }
                    BI.T_2 numStr = new BI.T_2();
                    group.append(date.m_nNumber, numStr, localeInfo.m_ctDecimalSeparator);
                    formula = numStr.toString();
                } else if (type == 1) {
                    // Type 1 wraps text in quotes unless it already starts and ends with one, so
                    // abc becomes "abc".
                    if (!formula.startsWith("\"") || !formula.endsWith("\""))
                    {
                        formula = "\"" + formula + "\"";
                    }
                } else if (type == 7) {
                    // Type 7 maps '0' or 'false' in any case to '0' and everything else to '1', so
                    // '"FALSE"' becomes '0'.
                    String sDouble = formula.trim();
                    if (sDouble.startsWith("\"") && sDouble.endsWith("\"")) {
                        sDouble = sDouble.substring(1, sDouble.length() - 1);
                    }
                    formula = (!sDouble.equalsIgnoreCase("0") && !sDouble.equalsIgnoreCase("false")) ? "1" : "0";
                } else {
                    throwSXException((short) 72);
                }

                if (value != null) {
                    group.release(value);
                }

                value = null;
            } else {
                formula = null;
            }
        }
        // Parsing uses refSheet and the given context; a null formula stores the name without a
        // formula.
        PZ parsedFormula = null;
        if (formula != null)
            parsedFormula = m_cache.getCalcEngine().parse(formula, this, refSheet, context, typeFlags,
                    1085440, null, localeInfo);
        storeDefinedName(sheet, parsedFormula, name, internTypeFlags, allowInvalidName);
    }

    /**
     * Without a sheet, a prefix before '!' (character 33) selects the sheet when such a sheet
     * exists, and the rest becomes the name. A new name has to pass TD.isValidName unless
     * allowInvalidName is set, or error 31 is raised; an existing one keeps its entry and only its
     * formula and flags change.
     */
    private void storeDefinedName(YH sheet, PZ parsedFormula, String name, int internTypeFlags, boolean allowInvalidName) throws CellException {
        if (sheet == null) {
            XJ buffer = group.getStringParser();
            buffer.init(name);
            int markPos = buffer.findChar((short) 33);
            group.release(buffer);
            if (markPos > 0 && (sheet = findSheet(name.substring(0, markPos))) != null) {
                name = name.substring(markPos + 1);
            }
        }

        TD defined = findDefinedName(name, sheet);
        PZ oldFormula = null;
        if (defined == null) {
            if (allowInvalidName || TD.isValidName(group, name)) {
                defined = new TD(this);
                defined.setName(name, true);
                defined.m_sheet = sheet;

                definedNames.add(defined);
            } else {
                throwSXException((short) 31);
            }
        } else {
            oldFormula = defined.m_formula;
        }
        if (parsedFormula == null) {
            defined.m_formula = null;
        } else {
            defined.setFormula(parsedFormula);
        }

        // When a sheet-local name that had no formula before gets stored while a book-level name
        // of the same text exists, the calc engine re-points references to that book-level name.
        if (sheet != null) {
            int undefinedIdx = findDefinedNameIndex(defined.getName(), null);
            if (undefinedIdx >= 0 && oldFormula == null) {
                getCalcEngine().fixupRefsTo(getDefinedName(undefinedIdx));
            }
        }

        // Flag bits: 0x200 parameter, 0x100 stripped, low four bits type, 0x1000 flagG and 0x400
        // hidden.
        defined.parameter = (internTypeFlags & 0x200) != 0;
        defined.stripped = (internTypeFlags & 0x100) != 0;
        defined.type = (short) (internTypeFlags & 0xf);
        defined.flagG = (internTypeFlags & 0x1000) != 0;
        defined.hidden = (internTypeFlags & 0x400) != 0;

        invalidateSupBooks();
        invalidateOrder();
        // A replaced formula leaves the old parsed one behind, so a GC is scheduled.
        if (oldFormula != null && oldFormula != defined.m_formula)
        {
            scheduleGC();
        }
        modified(true);
    }

    void scheduleGC() {
        m_cache.scheduleGC();
    }

    /**
     * Compacts row and column info of each sheet, shrinks every pool, then runs a full gc, which
     * needs the group lock.
     */
    void compactAll() {
        int i;
        for (i = 0; i < getSheetCount(); i++) {
            YH sheet = sheets.get(i);
            sheet.m_rowInfo.I();
            sheet.m_colInfo.I();
        }
        shrink();
        gc(true, true);
    }

    void resetFormatFlags() {
        for (int i = formatCount(); i-- > 0; ) {
            getFormat(i).B();
        }
    }

    void releaseFormats() {
        for (int i = formatCount(); i-- > 0; ) {
            getFormat(i).J();
        }
    }

    /**
     * Created on first use; duplicates are allowed, and removeDependent removes only the first
     * occurrence.
     */
    void addDependent(WK chain) {
        if (dependents == null) {
            dependents = new Vector<>();
        }
        dependents.addElement(chain);
    }

    void removeDependent(WK chain) {
        dependents.removeElement(chain);
    }

    public void visitAllFormulas(boolean addReferences, boolean removeReferences, YH contextSheet, boolean bSheet, boolean bBook,boolean suppressDynamicRangeUpdate,short postProcessingMode) throws InterruptedException
    {
        int i;
        if (bSheet)
        {
            // Before references are added, each defined name is flagged used when it has a formula
            // or is a parameter, and unused otherwise.
            if (addReferences) { // mark defined names without formula as unused
                for (i = 0; i < getDefinedNameCount(); i++) {
                    TD local = getDefinedName(i);
                    if (local.getFormula() != null || local.isParameter()) {
                        local.setUsedIndexFlag();
                    } else {
                        local.setUnusedIndexFlag();
                    }
                }
            }
            // Cache sheets are visited before real sheets, both from the highest index down; with
            // bSheet false only contextSheet is visited, if given.
            for (i = cacheSheets.getSize(); i-- > 0; ) {
                getCacheSheet(i).getSheet().visitFormulas(addReferences, removeReferences,suppressDynamicRangeUpdate,postProcessingMode);
            }

            for (i = getSheetCount(); i-- > 0; ) {
                sheets.get(i).visitFormulas(addReferences, removeReferences,suppressDynamicRangeUpdate,postProcessingMode);
            }


        } else if (contextSheet != null) {
            contextSheet.visitFormulas(addReferences, removeReferences,suppressDynamicRangeUpdate,postProcessingMode);
        }

        // The pivot group is visited whenever it already exists, without creating it.
        if (hasPivotGroup()) {
            getPivotGroupImpl().visitAllFormulas(addReferences, removeReferences, bBook, suppressDynamicRangeUpdate, postProcessingMode);
        }

        if (bBook && dependents != null) {
            for (i = dependents.size(); i-- > 0; ) {
                ((WK) dependents.elementAt(i)).visitAllFormulas(addReferences, removeReferences,suppressDynamicRangeUpdate,postProcessingMode);
            }//for ...
        } //if(bBook)
        // Only a pass without a context sheet that adds references marks the formulas of defined
        // names and validation rules as used.
        if (contextSheet == null && addReferences) {// no sheet based actions
            for (i = getDefinedNameCount(); i-- > 0; )
            {
                PZ definedFormula = getDefinedName(i).getFormula();
                if (definedFormula != null) {
                    definedFormula.setUsed();
                }
            }
            for (i = getValidationRuleCount(); i-- > 0; )
            {
                PZ ruleFormula = getValidationRule(i).m_formula;
                if (ruleFormula != null) {
                    ruleFormula.setUsed();
                }
            }
        }

        // Compaction and sorting of names are skipped for books that received undo copies, but the
        // new-index table is reset to identity in every case. Names are compacted on a sheet pass
        // and sorted with the group's comparator in post-processing mode 1.
        if (!undoSaved)// no GC for Undo
        {
            if (bSheet)
            {
                definedNames.compact(0);
            }
            if (postProcessingMode == 1)
            {
                definedNames.sort(new BI.X_2(group));
            }
        }
        definedNames.setNewIndexToIdentity();
    }

    /**
     * Compacts the entire book, removing unused cache sheets, formats, fonts and validation rules.
     * This method is called during a Garbage Collection.
     */
    void compact() {
        // Unused view infos are dropped first. prepareNewIndex is called with 21 for cell formats,
        // 5 for fonts and 0 for cache sheets and rules, the same counts later passed to
        // needsCompacting and compact. Sheets are marked used, F links of used formats are marked,
        // formats are compacted, and only then are the fonts and rules of the surviving formats
        // marked before their pools are compacted.
        int i;
        viewInfos.dropUnusedViewInfos();

        cacheSheets.prepareNewIndex(0);
        m_formats.prepareNewIndex(21);
        m_fonts.prepareNewIndex(5);
        m_validationRules.prepareNewIndex(0);

        if (hasPivotGroup()) {
            getPivotGroupImpl().prepareForCompact();
        }

        i = getSheetCount();
        while (i-- > 0) {
            (sheets.get(i)).setUsed();
        }

        // A cache sheet flagged used marks its own sheet used.
        for (i = cacheSheets.getSize(); i-- > 0; ) {
            YH.CacheSheet cacheSheet = getCacheSheet(i);
            if (cacheSheet.isUsedIndexFlag()) {
                cacheSheet.getSheet().setUsed();
            }
        }

        // formats: mark the base formats of used formats as used
        for (i = 0; i < formatCount(); ++i) {
            KS format = getFormat(i);
            if (format.isUsedIndexFlag()) {
                // Follows F links while the linked formats are unused. Example: used A links to
                // unused B, which links to used C: B is marked and the walk stops at C, whose own
                // chain is walked when the outer loop reaches it.
                while ((format = format.F) != null && format.isUnusedIndexFlag()) {
                    format.setUsed();
                }
            }
        }

        // Cell formats are compacted before their fonts and rules are marked, so formats dropped
        // here do not mark anything.
        cacheSheets.compact(0);
        if (m_formats.needsCompacting(21)) {
            m_formats.compact(21);
        }
        for (i = 0; i < formatCount(); ++i) {
            KS format = getFormat(i);
            format.getFont().setUsed();
            format.getValidationRule().setUsed();
        }

        // fonts
        if (m_fonts.needsCompacting(5)) {
            m_fonts.compact(5);
        }

        m_validationRules.compact(0);

        if (hasPivotGroup()) {
            getPivotGroupImpl().compact();
        }
    }

    /**
     * Copies the given view info to all other view infos and to the sheets.
     */
    public void propagateViewInfo(FZ updatedViewInfo) {
        // A view info from another book needs a JD that maps between the books; for this book a
        // plain one is enough. Each other view info copies the update inside beginIteration and
        // endIteration, and each sheet then takes its matching sheet view info.
        RI copyBook = updatedViewInfo.getBook();
        JD info;
        if (copyBook != this) {
            info = new JD(this, copyBook);
        } else {
            info = new JD();
        }
        int i = viewInfos.getSize();
        while (i-- > 0) {
            FZ viewInfo = viewInfos.getViewInfo(i);
            if (viewInfo != updatedViewInfo) {
                info.beginIteration();
                viewInfo.copy(updatedViewInfo, info);
                info.endIteration();
            }
        }
        i = getSheetCount();
        while (i-- > 0) {
            getSheetImpl(i).I(updatedViewInfo.getSheetViewInfo(i), info);
        }
    }

    protected void I(BI.II_2 copy, BI.EI options, IZ directive) {
        // A new instance receives nothing here. A null subset means a full copy, and a UI instance
        // is a full copy or the drawing copy subset. Shared infrastructure moves with the peculiar
        // method on full copies, view infos by identity, the palette, pools, names and holders
        // according to those two cases, the sheets and working file always, and scalar settings
        // only on full copies.
        if (directive.isNewInstance()) {
            return;
        }

        boolean isCopy = options.getSubset() == null;
        boolean isUIInstance = isCopy || options.getSubset() == S.X_2.COPY_SUBSET;

        // Once a book has received an undo-save copy it stays marked; such books keep all view
        // infos and skip name compaction and sorting.
        undoSaved |= options.isUndoSave();
        RI other = (RI) copy;
        // Options that are not already a JD are wrapped so the book-to-book mapping can be set on
        // them.
        if (!(options instanceof JD)) {
            options = new JD(options);
        }
        ((JD) options).I(this, other);
        IZ.CopyMethod peculiar = directive.peculiar();
        if (isCopy) {
            peculiar.copy(other.m_relatedBooks, m_relatedBooks, options);
            peculiar.copy(other.m_cache, m_cache, options);
            peculiar.copy(other.group, group, options);
            peculiar.copy(other.autoFiller, autoFiller, options);
            peculiar.copy(other.groupClient, groupClient, options);
        }
        directive.identity(options).copy(other.viewInfos, viewInfos, options);

        IZ.CopyMethod virgin = directive.full();
        // For undo saves the source palette is cloned into the field; otherwise it is copied into
        // this book's palette, which getPalette creates if needed.
        if (isUIInstance || isCopy) {
            if (options.isUndoSave()) {
                palette = (O.UI) virgin.clone(other.getPalette(), palette, options);
            } else {
                virgin.copy(other.getPalette(), getPalette(), options);
            }
        }
        if (isCopy) {
            virgin.copy(other.m_fonts, this.m_fonts, options);
            virgin.copy(other.m_valFormats, this.m_valFormats, options);
            virgin.copy(other.m_validationRules, this.m_validationRules, options);
            virgin.copy(other.m_formats, this.m_formats, options);
            virgin.copy(other.definedNames, this.definedNames, options);
        }
        if (isUIInstance) {
            virgin.copy(other.drawingGroupHolder, drawingGroupHolder, options);
        }
        if (isCopy) {
            virgin.copy(other.pivotGroupHolder, pivotGroupHolder, options);
        }
        virgin.copy(other.sheets, this.sheets, options);

        this.workingFile = (H.B_2) virgin.assign(other.workingFile, this.workingFile, options);
        if (isCopy) {
            virgin.copy(other.cacheSheets, this.cacheSheets, options);

            this.protectedFlag = virgin.assign(other.protectedFlag, this.protectedFlag, options);
            this.protectionFlags = virgin.assign(other.protectionFlags, this.protectionFlags, options);
            this.name = (String) virgin.assign(other.name, this.name, options);
            this.codeName = (String) virgin.assign(other.codeName, this.codeName, options);
            this.excelTemplate = (H.B_2) virgin.assign(other.excelTemplate, this.excelTemplate, options);
            this.m_nMaxChange = virgin.assign(other.m_nMaxChange, this.m_nMaxChange, options);
            this.autoRecalc = virgin.assign(other.autoRecalc, this.autoRecalc, options);
            this.m_bPrecisionAsDisplayed = virgin.assign(other.m_bPrecisionAsDisplayed, this.m_bPrecisionAsDisplayed, options);
            this.recalcOnWrite = virgin.assign(other.recalcOnWrite, this.recalcOnWrite, options);
            this.m_bIteration = virgin.assign(other.m_bIteration, this.m_bIteration, options);
            this.inited = virgin.assign(other.inited, this.inited, options);
            this.colWidthInTwips = virgin.assign(other.colWidthInTwips, this.colWidthInTwips, options);
            this.m_nMaxIterations = virgin.assign(other.m_nMaxIterations, this.m_nMaxIterations, options);
            this.flagP = virgin.assign(other.flagP, this.flagP, options);
            this.flagQ = virgin.assign(other.flagQ, this.flagQ, options);
            this.flagR = virgin.assign(other.flagR, this.flagR, options);
            this.flagT = virgin.assign(other.flagT, this.flagT, options);
            this.flagU = virgin.assign(other.flagU, this.flagU, options);
            this.flagV = virgin.assign(other.flagV, this.flagV, options);
            this.flagW = virgin.assign(other.flagW, this.flagW, options);
            this.flagX = virgin.assign(other.flagX, this.flagX, options);
            this.flagY = virgin.assign(other.flagY, this.flagY, options);
        }
        super.I(copy, options, directive);
        directive.borrowed();
        // A real copy marks everything dirty and invalidates external book references after the
        // base class has copied its part.
        if (directive.isCopy()) {
            invalidateAll();
            invalidateSupBooks();
        }
    }

    // copy virtual functions
    public S.CZ makeDrawingClipboardInstance(S.II_2 sourceGroup, BI.EI options) {
        // The clipboard book lives in the source drawing's group, is initialised with one sheet
        // and receives the source drawing in that sheet; its group client is returned.
        RI clipBook = new RI(sourceGroup.m_dgg.getGroup());
        clipBook.initBook();
        clipBook.sheets.get(0).I(YH.fromDrawingClient(sourceGroup.getClient()), options);
        return clipBook.groupClient;
    }

    public UK getUndoClient(TB context) {
        return new UK(context);
    }

    public void copy(RI copy) throws CellException {
        // The source is compacted first, which changes its pools, then copied as an entire book;
        // the headless view settings are copied and spread to all view infos and sheets.
        copy.compact();

        JD info = new JD();
        info.setCopyEntireBook();

        copy(copy, info);

        headlessViewInfo.copy(copy.headlessViewInfo);
        propagateViewInfo(headlessViewInfo);
    }

    /**
     * Deletes a defined name by clearing its formula.
     */
    public void deleteDefinedName(int definedNameNr) throws CellException {
        // The entry stays in the list and only its formula is cleared, so indexes of other names
        // do not move. The parameter flag and flagE are reset even when there was no formula.
        TD definedName = getDefinedName(definedNameNr);

        definedName.parameter = false;
        definedName.flagE = false;

        if (definedName.m_formula != null) {
            definedName.clearFormula();
            invalidateSupBooks();
            invalidateOrder();
            modified(true);
            // Only a sheet-local name has its references re-pointed by the calc engine; a GC is
            // scheduled afterwards in either case.
            if (definedName.m_sheet != null) {
                getCalcEngine().fixupRefsTo(definedName);
            }
            scheduleGC();
        }
    }

    /**
     * inserts sheetCount sheets before iStart
     */
    public void insertSheets(int iStart, int sheetCount) throws CellException {
        insertSheetsEx(iStart, sheetCount);
    }

    public void insertSheetsEx(int iStart, int sheetCount) throws BA {
        // Allows at most 32768 sheets in total with the last new index at most 32767, and iStart
        // anywhere from 0 to the current count. Example: three sheets, insert two at 1: the list
        // grows to five, entries 1 and 2 move to 3 and 4, and new sheets fill 1 and 2.
        int iEnd = iStart + sheetCount - 1;
        int i;

        if (iStart < 0 || iStart > getSheetCount() || (sheetCount < 1) || iEnd > 32767 || (getSheetCount() + sheetCount) > 32768) {
            throw new BA(BI.OC.eGeneric);
        }

        OZ calcEngine = getCalcEngine();

        // The calc engine checks external books before the list changes.
        calcEngine.checkSupBooks();

        // open sheetCount slots at iStart; the loop below fills them
        int oldCount = sheets.getSize();
        sheets.growSize(oldCount + sheetCount);
        sheets.move(iStart, iStart + sheetCount, oldCount - iStart);
        for (i = iStart; i <= iEnd; i++) {
            YH sheet = newSheet(i);
            sheets.setObject(i, sheet);
        }
        // The sup-book depth stays raised from reset through the final notification, so
        // notifyModified does not cancel m_cache.C in between.
        beginSupBookCheck();
        for (i = iStart; i <= iEnd; i++) {
            getSheet(i).reset(true);
        }
        refreshViewInfos();

        // fixupSheets gets the inserted range with a positive count, the mirror of deleteSheets.
        calcEngine.fixupSheets(this, iStart, iEnd, sheetCount);
        finishStructureChange(512);
        endSupBookCheck();
    }

    public void copySheet(int beforeIndex, CZ bookViewInfo) throws BI.OC {
        // beforeIndex is limited to 32767. Selected sheets are copied one after another from the
        // insert point; the selection moves from each original to its copy, and the active sheet
        // follows its copy.
        FZ viewInfo = FZ.fromAPI(bookViewInfo);
        if (viewInfo.getBook() != this) {
            throwBadArgument();
        }
        if (beforeIndex < 0 || beforeIndex > 32767) {
            throwBadArgument();
        }
        int insertPoint = Math.min(beforeIndex, getSheetCount());
        YH[] copySheets = new YH[viewInfo.getSelectedSheetCount()];
        int i, j = 0;
        for (i = 0; i < getSheetCount(); i++) {
            if (viewInfo.isSheetSelected(i)) {
                copySheets[j++] = getSheetImpl(i);
            }
        }
        YH activeSheet = viewInfo.getActiveSheet();
        j = 0;
        for (i = 0; i < copySheets.length; i++) {
            YH copySheet = copySheets[i];
            int copyOffset = insertPoint + j++;
            copySheetInto(copyOffset, copySheet, false);
            viewInfo.setSheetSelected(copyOffset, true);
            if (copySheet == activeSheet) {
                viewInfo.setActiveSheet(copyOffset);
            }
            // copySheet.E is read after the insertion renumbered the sheets, so it holds the
            // original's current index even when the copy landed before it.
            viewInfo.setSheetSelected(copySheet.E, false, false);
        }
        getCalcEngine().checkSupBooks();
        // Indexed by the originals' sheet numbers and holding their copies, which fixupCopySheets
        // uses to map references.
        YH[] reorderedSheets = new YH[getSheetCount()];
        for (j = 0; j < copySheets.length; j++) {
            reorderedSheets[copySheets[j].getSheetNumber()] = getSheetImpl(insertPoint + j);
        }
        getCalcEngine().fixupCopySheets(this, this, reorderedSheets);
    }

    private YH copySheetInto(int dstIndex, YH srcSheet, boolean srcNotClone) throws BA {
        String sName = srcSheet.getName();
        // the name must be unique
        String name;
        // A clashing name gets a numbered suffix: 'Data' becomes 'Data (2)', 'Data (2)' continues
        // as 'Data (3)', and 'Data(7)' keeps the missing space and becomes 'Data(8)'. A number
        // that does not print back the same, such as '(02)', is treated as plain text, giving
        // 'Data (02) (2)'.
        if (findSheet(sName) != null)
        {
            String basename = sName;
            String distChars = " (";

            int nr = 2;
            // if the name ends with a number in parentheses it is continued
            if (sName.charAt(sName.length() - 1) == ')') {
                int parenthesis = sName.lastIndexOf('(');
                if (parenthesis > 0) {
                    String extractNr = sName.substring(parenthesis + 1, sName.length() - 1);
                    try {
                        // Integer.decode also accepts forms such as 0x5, which the round-trip
                        // check below rejects because they print back differently.
                        int parsedInt = Integer.decode(extractNr).intValue();
                        String sOld = Integer.toString(parsedInt);
                        if (sOld.equals(extractNr)) { // valid nr string
                            if (parenthesis > 1 && sName.charAt(parenthesis - 1) == ' ') {
                                basename = sName.substring(0, parenthesis - 1);
                            } else {
                                basename = sName.substring(0, parenthesis);
                                distChars = "(";
                            }
                            nr = parsedInt + 1;
                        }
                    } catch (Throwable e) {
                    }
                } // if(parenthesis>0)
            }

            while (true)
            {
                String stringNr = Integer.toString(nr++);

                while (true) {
                    name = basename + distChars + stringNr + ')';
                    // Names stay under 32 characters; the base name loses its last character until
                    // the whole name fits, keeping the number.
                    if (name.length() < 32) {
                        break;
                    }

                    basename = basename.substring(0, basename.length() - 1);
                }
                // The number keeps rising until a free name is found.
                if (findSheet(name) == null) {
                    break;
                }

            }
        } else {
            name = sName;
        }

        // The new sheet is inserted and named before copyAll fills it; a failing setName is
        // rethrown wrapped in BI.EF.
        insertSheetsEx(dstIndex, 1);
        YH wSheet = sheets.get(dstIndex);
        try {
            wSheet.setName(name);
        } catch (Exception e) {
            throw new BI.EF(e);
        }

        wSheet.copyAll(srcSheet, srcNotClone);
        // Deselect the new sheet in all view infos
        for (int i = 0; i < viewInfos.getSize(); i++) {
            // Clears the copy's selection in every view info; copySheet then selects it again in
            // its own view info.
            viewInfos.getViewInfo(i).setSheetSelected(dstIndex, false, false);
        }
        return wSheet;
    }

    public boolean isColWidthInTwips() {
        return colWidthInTwips;
    }

    public void setColWidthInTwips(boolean newColWidth) {
        // Only a real change converts: each sheet's two default widths and every column entry in
        // the linked list go through a scale built from its headless view and the listener text
        // layout, then flag 128 is sent.
        if (newColWidth != colWidthInTwips) {
            this.colWidthInTwips = newColWidth;
            for (int i = 0; i < getSheetCount(); i++) {
                YH sheet = sheets.get(i);
                SheetView viewInfo = sheet.getHeadlessSheetViewInfo();
                SK scale = new SK(3, sheet, viewInfo, viewInfo, false, getTextLayout());
                sheet.m_colInfo.D = (short) (scale.convertColWidth(sheet.m_colInfo.D, newColWidth));
                sheet.m_colInfo.F = (short) (scale.convertColWidth(sheet.m_colInfo.F, newColWidth));
                for (FE aktcol = sheet.m_colInfo.I; aktcol != null; aktcol = aktcol.next) {
                    aktcol.size = scale.convertColWidth(aktcol.size, newColWidth);
                }
            }
            invalidate(128);
        }
    }

    /**
     * Sets the palette entry from the specified palette index to the given RGB value.
     */
    public void setPaletteEntry(int index, int r, int g, int b) {

        // Setting an entry creates the palette if needed; listeners get flag 656.
        getPalette().setRGB(index, r, g, b);
        invalidate(656);
    }

    public void shrink() {
        for (int i = 0; i < getSheetCount(); i++) {
            this.sheets.get(i).shrink();
        }
        this.definedNames.shrink();
        this.cacheSheets.shrink();
        this.m_fonts.shrink();
        this.m_valFormats.shrink();
        this.m_validationRules.shrink();
        this.m_formats.shrink();
        super.shrink();
    }

    public boolean writeURL(YH sheet, URL url, ML wo) throws IOException, CellException {
        return writeToStream(sheet, new BI.PF(url), wo);
    }

    private boolean writeToStream(YH sheet, BI.PF output, ML wo) throws IOException, CellException {
        // After the write, the connection's result text is read and the connection closed; the
        // write's own flag is returned.
        boolean success = false;
        success = write(sheet, output.getOutputStream(), wo);
        output.readResultString();
        output.disconnect();
        return success;
    }

    public void transactDelete() {
        // Unlinks the first chained book and drops one reference to it; nextBook has to be
        // non-null.
        RI book = nextBook;
        nextBook = book.nextBook;
        book.nextBook = null;
        book.releaseRef();
    }

    boolean supportsUndo() {
        return true;
    }

    // title: Returns the text layout of the first listener that provides one
    public O.VZ getTextLayout() {
        // Returns the first non-null layout from the listeners, or null when none supplies one.
        O.VZ layout = null;
        for (int i = 0; i < bookListenerCount; i++) {
            layout = bookListeners[i].createTextLayout();
            if (layout != null) {
                break;
            }
        }
        return layout;
    }

    /**
     * Returns the default format.
     */
    public KS getDefaultFormat() {
        return m_formats.I();
    }

    /**
     * Returns the default font.
     */
    public O.T_2 getDefaultFont() {
        return getFont(0);
    }

    /**
     * Returns the default value format.
     */
    public BI.GS getDefaultValueFormat() {
        return getValueFormat(0);
    }

    /**
     * Returns the default validation rule.
     */
    public EL getDefaultValidationRule() {
        return getValidationRule(0);
    }

    // Exception safety: throws CellException only
    public void checkSheets(int iStart, int iEnd) throws CellException {
        // Both ends are inclusive and have to lie inside the current list, with iStart not after
        // iEnd.
        if (iStart < 0 || iEnd >= getSheetCount() || iStart > iEnd) {
            throwBadArgument();
        }
    }

    protected YH I(int sheetNr, BI.WD document) {
        // Appends sheets until the index exists: with one sheet, asking for index 3 adds three.
        while (getSheetCount() <= sheetNr) {
            addSheet(false);
        }
        return sheets.get(sheetNr);
    }

    int screenResolutionX() {
        return O.FZ.getPreferences(getGroup()).getScreenResolutionX();
    }

    int screenResolutionY() {
        return O.FZ.getPreferences(getGroup()).getScreenResolutionY();
    }

    /**
     * Returns the hyperlink base.
     */
    public String getHyperlinkBase() {
        return hyperlinkBase;
    }

    void beginSupBookCheck() {
        supBookDepth++;
    }

    void endSupBookCheck() {
        supBookDepth--;
    }

    /**
     * Returns true, if this document contains the provided sheet object, otherwise false.
     */
    public boolean contains(YH sheet) {
        int i = getSheetCount();
        while (i-- > 0) {
            if (sheets.get(i) == sheet) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns <code>true</code> if this document contains the provided defined name object, otherwise <code>false</code>.
     */
    public boolean contains(TD name) {
        int i = getDefinedNameCount();
        while (i-- > 0) {
            if (definedNames.getObject(i) == name) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the password to protect the book.
     */
    public void setProtection(boolean protect, String password, int protectFlags) throws J_2, BA {
        // The password is converted with the group's text converter into a buffer of two bytes per
        // character and hashed; a null or empty password leaves the hash at 0.
        short localHash = 0;
        if (password != null && password.length() > 0) {
            BI.IS converter = DB.getTextConverter(getGroup());
            BI.T_2 sPassword = new BI.T_2(password);
            byte[] buffer = new byte[password.length() * 2];
            int length = converter.fromUnicode(buffer, sPassword, 0, sPassword.m_nLength);
            localHash = UF.encryptPassword(buffer, length, false);
        }
        // A protected book only changes state when the supplied password matches: against the
        // modern hash when one is stored, otherwise against the legacy hash, where 0 accepts any
        // password.
        if (protectedFlag && (protectionHash != null ? !UF.matches(protectionHash, password) : passwordHash != 0 && passwordHash != localHash)) {
            throw new J_2(J_2.eInvalidPassword);
        }
        protectedFlag = protect;
        if (protectedFlag) {
            // Protecting with any of the low twenty bits set fails; unprotecting keeps the old
            // flags, which isProhibited then ignores.
            if ((protectFlags & 0xfffff) != 0) {
                throw new BA(BI.OC.eGeneric);
            }
            protectionFlags = protectFlags;
        }
        // Unprotecting clears the legacy hash, and the modern hash is dropped in both cases, so
        // later checks use the legacy hash only.
        passwordHash = protectedFlag ? localHash : (short) 0;
        protectionHash = null;
        modified(true);
        invalidate(131072);
    }

    public boolean isProtected() {
        return protectedFlag;
    }

    /**
     * Returns true, if the book is protected with a password.
     */
    public boolean isPasswordProtected() {
        return protectedFlag && (passwordHash != 0 || protectionHash != null);
    }

    public int getProtectionFlags() {
        return protectionFlags;
    }

    /**
     * Returns true, if the operation is not performable.
     */
    public boolean isProhibited(int operation) {
        // Without protection no operation is prohibited; with it, any bit shared by the operation
        // and the protection flags prohibits it.
        int flags = 0;
        if (protectedFlag) {
            flags |= getProtectionFlags();
        }
        return (flags & operation) != 0;
    }

    /**
     * @throws J_2 if the operation is not performable.
     */
    public void checkProhibited(int operation) throws J_2 {
        if (isProhibited(operation)) {
            throw new J_2(J_2.eBookIsProtected);
        }
    }

    boolean isUndoSaved() {
        return undoSaved;
    }

    public FZ createBookViewInfo(YI listener) {
        // A new view info starts from the headless settings and takes the highest free slot or a
        // new one.
        FZ viewInfo = new FZ(this, listener);
        if (headlessViewInfo != null) {
            viewInfo.copy(headlessViewInfo);
        }
        return viewInfos.addViewInfo(viewInfo);
    }

    int viewInfoCount() {
        return viewInfos.getSize();
    }

    FZ getViewInfo(int i) {
        return viewInfos.getViewInfo(i);
    }

    SheetView createSheetViewInfo(FZ viewInfo, int sheet) {
        return getSheetImpl(sheet).C(viewInfo);
    }

    void refreshViewInfos() {
        // Walks slots from the end, skipping freed null slots.
        int i = viewInfos.getSize();
        while (i-- > 0) {
            FZ viewInfo = viewInfos.getViewInfo(i);
            if (viewInfo != null) {
                viewInfo.normalizeActiveSheet();
            }
        }
    }

    int nextElementId() {
        return elementCounter++;
    }

    // provider for drawing subsystem
    UB getGroupClient() {
        return groupClient;
    }

    /**
     * Gives the drawing subsystem this book's group, palette, drawing group and undo client;
     * fromOuter maps another book to its own client, and dispose releases one book reference.
     */
    private class GroupClientImpl extends BI.FJ.InnerAdapter implements S.CZ, UB {

        protected Object fromOuter(Object object) {
            RI book = (RI) object;
            return book.groupClient;
        }

        public UB getUndoableObject() {
            return this;
        }

        RI getBook() {
            return RI.this;
        }

        public S.X_2 getDrawingGroup() {
            return RI.this.getDrawingGroupImpl();
        }

        public BI.CC getGroup() {
            return RI.this.getGroup();
        }

        public O.UI getPalette() {
            return RI.this.getPalette();
        }

        public S.CZ makeDrawingClipboardInstance(S.II_2 source, BI.EI edi) {
            return RI.this.makeDrawingClipboardInstance(source, edi);
        }

        public UK getUndoClient(TB context) {
            return RI.this.getUndoClient(context);
        }

        public void dispose() {
            RI.this.releaseRef();
        }
    }

    private class BookViewInfoArray extends BI.S_2 {
        /**
         * Typed view of the backing array, refreshed whenever the base class allocates one.
         */
        private FZ[] views;

        /**
         * Frees view infos whose isUsed is false after releasing their views; books that received
         * undo copies keep them all.
         */
        void dropUnusedViewInfos() {
            if (!undoSaved) {
                int i = getSize();
                FZ viewInfo;
                while (i-- > 0) {
                    viewInfo = getViewInfo(i);
                    if (viewInfo != null && !viewInfo.isUsed()) {
                        viewInfo.releaseViews();
                        setObject(i, null);
                    }
                }
            }
        }

        BookViewInfoArray() {
            // The element class is resolved once by name and cached in fzClass. headlessViewInfo
            // has to exist already, which is why its field is declared before viewInfos: it is
            // initialised and put into slot 0.
            super((fzClass != null) ? fzClass : (fzClass = classForName("R.FZ")));
            headlessViewInfo.init();
            addViewInfo(headlessViewInfo);
        }

        /**
         * Direct adds are blocked so every insertion goes through addViewInfo and its slot reuse.
         */
        public int add(Object object) {
            throw new UnsupportedOperationException(); // addViewInfo should be used as it searches for empty slots.
        }

        /**
         * Unused view infos are dropped first, then the highest empty slot is reused; only when
         * none is empty does the array grow. Either way the slot index becomes the view info's
         * revision.
         */
        FZ addViewInfo(FZ viewInfo) {
            dropUnusedViewInfos();
            int i = getSize();
            while (i-- > 0) {
                if (getViewInfo(i) == null) {
                    setObject(i, viewInfo);
                    viewInfo.setRevision(i);
                    return viewInfo;
                }
            }
            i = super.add(viewInfo);
            viewInfo.setRevision(i);
            return viewInfo;
        }

        protected void I(Object[] allocated) {
            super.I(allocated);
            views = (FZ[]) allocated;
        }

        /**
         * Indexes past the size return null instead of reading stale slots.
         */
        FZ getViewInfo(int i) {
            return (i < getSize()) ? views[i] : null;
        }
    }

    static Class fzClass;

    /**
     * Prints the stack trace and returns null when the class cannot be found.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creating, reading or removing a pivot cache creates the pivot group on demand.
     */
    public V.UZ makePivotCache() {
        return getPivotGroupImpl().addCache();
    }

    public V.UZ getPivotCache(int index) {
        return getPivotGroupImpl().getRWPivotCache(index);
    }

    public void removePivotCache(V.UZ cache) {
        getPivotGroupImpl().remove(cache);
    }

    /**
     * Counting tests hasPivotGroup first, so a book without one reports 0 without creating it.
     */
    public int getPivotCacheCount() {
        return hasPivotGroup() ? getPivotGroupImpl().getCacheCount() : 0;
    }

    /**
     * The macro archive item, theme content and connection target below are plain holders, set and
     * returned as given without checks.
     */
    private QL.ZipArchiveItem macroZipItem;

    public void setMacroZipItem(QL.ZipArchiveItem zipItem) {
        macroZipItem = zipItem;
    }

    public QL.ZipArchiveItem getMacroZipItem() {
        return macroZipItem;
    }

    private String themeContent;

    public void setThemeContent(String content) {
        themeContent = content;
    }

    public String getThemeContent() {
        return themeContent;
    }

    private String connectionTarget;

    public void setConnectionTarget(String target) {
        connectionTarget = target;
    }

    public String getConnectionTarget() {
        return connectionTarget;
    }
}
