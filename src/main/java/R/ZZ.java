/*
 * Exposes a spreadsheet programming interface on top of one `view` and one `controller`, which the
 * constructors and init wire together. Each call checks its row, column or sheet arguments, takes
 * the lock through `view`, forwards the work, and then releases the lock. The work goes to the
 * book, the current sheet, the selection, print or view settings, the controller's action, or the
 * lazily built drawing model. Cells on numbered sheets are reached through checkSheet and
 * checkSheetCell, or through the shared scratchRange via cellRange and namedRange. File and URL
 * reads go to the book, while some write overloads send format 15 to the XLSX routines, and
 * several editing calls rewrap runtime failures as CellException. Locked methods call other locked
 * methods, so the lock is entered in nested fashion, and each getLock must be balanced by one
 * releaseLock.
 */
package R;

import BI.AD;
import BI.D_2;
import BI.HF;
import BI.RC;

import S.DI_2;

import com.mirafen.CellException;
import com.mirafen.CellRef;
import com.mirafen.FindReplaceInfo;
import com.mirafen.GRObject;
import com.mirafen.L_2;
import com.mirafen.RangeRef;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Java serialization skips the transient fields. init restores view, controller, charBuffer and
 * scratchRange, fileName is set by setFileName, and drawingModel is rebuilt on demand by
 * getDrawingModelImpl.
 */
public class ZZ implements R.XB, R.GL {

    /**Primary view of this spreadsheet.*/
    transient R.OG view;

    /**Associated controller.*/
    transient R.DD controller;

    /**File name of the loaded workbook.*/
    transient String fileName;

    /**Reusable buffer to transfer strings across APIs.*/
    transient BI.PZ charBuffer = new BI.PZ();

    /**Temporary work area for range operations.*/
    transient R.XE scratchRange;

    /**
     * Created on first use by getDrawingModelImpl and dropped by clearDrawingModel. canEditPaste
     * and editPaste pass this field directly, so they can hand null to the drawing clipboard
     * checks when no drawing call has run yet.
     */
    transient R.KF drawingModel;

    private int colBreakIndex = -1;

    private int grObjectIndex = -1;

    /**
     * Constructor, JVM default locale.
     */
    public ZZ() {
        // Passes a null book, so the next constructor creates a new RI, here with null locale
        // info.
        this((RI)null);
    }

    /**
     * Constructor
     */
    public ZZ(RI book) {
        this(book, null);
    }

    /**
     * Constructor
     */
    public ZZ(RI book, BI.CC localeInfo) {
        // With no book supplied, a new RI is built from localeInfo, which may itself be null.
        if (book == null) {
            book = new RI(localeInfo);
        }

        // The lock is taken on the book itself because `view` is still unset here, and getLock
        // would dereference it. The matching release below is also made on the book.
        book.getLock();
        OG sheetView = new OG(book, null);
        // The controller is built on the new view and then handed back to that view with
        // setController, so the two refer to each other before init stores them.
        DD controller = new DD(sheetView);
        sheetView.setController(controller);
        init(sheetView, controller);
        book.releaseLock();
    }

    /**
     * Wraps an existing view and controller pair without creating a book or taking any lock.
     */
    public ZZ(R.OG sheetView, R.DD controller) {
        init(sheetView, controller);
    }

    /**
     * Stores the pair, passes this object to view.I, and creates a fresh character buffer,
     * replacing the one made by the field initializer. It also creates a scratch range bound to
     * the view's group.
     */
    protected void init(R.OG sheetView, R.DD controller) {
        this.view = sheetView;
        view.I(this);
        this.controller = controller;
        charBuffer = new BI.PZ();
        // cellRange and namedRange clear and refill this one object on each call before returning
        // its range API, so no two of those calls can use it at once.
        scratchRange = new R.XE(sheetView.getGroup());
    }

    /**
     * The column is checked before the lock is taken, so a bad index throws without touching the
     * lock.
     */
    public void addColPageBreak(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        sheet().addColPageBreak(col);
        releaseLock();
    }

    /**
     * An invalid type throws CellException code 37 before the lock is taken.
     */
    public GRObject addObject(short objType, double x, double y, double width, double height) throws CellException {
        // Type 8 is rejected here even when isValidObjectType accepts it.
        if (!GRObject.isValidObjectType(objType) || objType == 8)
            throwException((short) 37);
        getLock();
        // Type 9 is stored as type 20. The remap comes after validation, so 9 must already have
        // passed isValidObjectType.
        if (objType == 9) objType = 20;

        GRObject obj = sheet().addGRObject(objType, x, y, width, height);

        releaseLock();
        return obj;
    }

    /**
     * Adds a row break at the active row and a column break at the active column, each only when
     * that index is above 0. With the active cell at row 0, column 5, only a column break at 5 is
     * added. checkActiveCell throws WG when the selection has no areas.
     */
    public void addPageBreak() throws CellException {
        getLock();
        checkActiveCell();
        if (getActiveRow() > 0)
            addRowPageBreak(getActiveRow());
        if (getActiveCol() > 0)
            addColPageBreak(getActiveCol());
        releaseLock();
    }

    /**
     * Creates a shape of type 7 at the given position and hands it the byte array through
     * setImage.
     */
    public GRObject addPicture(double x, double y, double width, double height, byte[] data) throws CellException {
        getLock();
        GRObject obj = sheet().addGRObject((short) 7, x, y, width, height);
        obj.setImage(data);
        releaseLock();
        return obj;
    }

    /**
     * The URL is stored in its string form. The finally block releases the lock even when shape
     * creation or setImageURL throws.
     */
    public GRObject addPicture(
        double x, double y, double width, double height,
        java.net.URL url) throws CellException {

        getLock();
        try {
            GRObject obj = sheet().addGRObject((short) 7, x, y, width, height);
            obj.setImageURL(url.toString());
            return obj;
        } finally {
            releaseLock();
        }
    }

    /**
     * Same as the URL form, but stores a file name through setImageFileName.
     */
    public GRObject addPicture(double x, double y, double width, double height, String fileName) throws CellException {
        getLock();
        try {
            GRObject obj = sheet().addGRObject((short) 7, x, y, width, height);
            obj.setImageFileName(fileName);
            return obj;
        } finally {
            releaseLock();
        }
    }

    /**
     * Throws BI.SS on every call, whatever the arguments.
     */
    public GRObject addPolygon(double x, double y, double width, double height, Point[] points, boolean mode) throws BI.SS {
        throw (new BI.SS());
    }

    public void addRowPageBreak(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        sheet().addRowPageBreak(row);
        releaseLock();
    }

    /**
     * Adds one more area to the current selection after checking all four bounds.
     */
    public void addSelection(int startRow, int startCol, int endRow, int endCol) throws CellException {
        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        selection().add(startRow, startCol, endRow, endCol);
        releaseLock();
    }

    /**
     * Adds the shape to the shape selection using that selection's current type. A D_2 from the
     * drawing layer is swallowed and the call returns quietly.
     */
    public void addSelection(GRObject obj) {
        getLock();
        try {
            S.UC cls = shapeSelection();
            cls.addSelection(obj.getShapeImpl(), cls.getSelectionType());
        } catch (D_2 ex) {
            return;
        } finally {
            releaseLock();
        }
    }

    /**
     * saveViewInfo runs before attach, while the view still shows the old book.
     */
    public void attach(R.RI book) {
        getLock();
        view.saveViewInfo();
        view.attach(book);
        releaseLock();
    }

    /**
     * Attaches this view to the book behind another ZZ, after saving this view's info.
     */
    public void attach(R.ZZ spreadsheet) {
        getLock();
        view.saveViewInfo();
        view.attach(spreadsheet.getBook());
        releaseLock();
    }

    /**
     * Unlike the other attach forms, this one does not call saveViewInfo first.
     */
    public void attach(String fileName) throws CellException {
        getLock();
        view.attach(fileName);
        releaseLock();
    }

    public void cancelEdit() {
        getLock();
        controller().cancelEdit();
        releaseLock();
    }

    /**
     * Converts through the painter for the active pane, obtained with argument 32.
     * twipsToCharWidth is the same call with the flag false. No lock is taken here, so
     * getColWidthTwips and setColWidthTwips call it while holding the lock.
     */
    public int charWidthToTwips(int charWidth) {
        return view.getPainter(view.getActivePane(), 32).P.convertColWidth(charWidth, true);
    }

    public void checkRecalc() {
        getLock();
        try {
            book().checkRecalc();
        } finally {
            releaseLock();
        }
    }

    /**
     * All four bounds are checked before locking. Runtime failures from the action surface as
     * CellException through the catch below.
     */
    public void clearRange(int startRow, int startCol, int endRow, int endCol, short clearType) throws CellException {
        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        try {
            // clearType must set at least one of the three low bits and no other bit. Values 1
            // through 7 pass, while 0 and 8 throw BI.OC.
            if ((clearType & 7) == 0 || (clearType & ~7) != 0)
                throw (new BI.OC());

            action().clearRange(startRow, startCol, endRow, endCol, false, (short) 6, clearType, true);
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies this book's content into ri, then pushes this view's book view info to it.
     * getBookViewInfo takes the lock again inside the one already held.
     */
    public void copyAllToBook(R.RI ri) throws CellException {
        getLock();
        ri.copyAll(book());
        ri.propagateViewInfo(getBookViewInfo());
        releaseLock();
    }

    /**
     * numRows and numCols arrive as counts and become inclusive end indices. startRow 2 with
     * numRows 3 gives end row 4, covering rows 2, 3 and 4. The bounds check runs on these ends, so
     * a count that runs past the sheet's limits fails before locking.
     */
    public void copyDataFromArray(
        int sheetNum, int startRow, int startCol, int numRows, int numCols, double[][] oVals) throws CellException {

        // the sheet takes the bottom row and the right column
        numRows += startRow - 1;
        numCols += startCol - 1;
        YS.checkRowsAndCols(startRow, startCol, numRows, numCols);
        getLock();
        try {
            YH sheet = checkSheet(sheetNum);
            sheet.copyDataFromArray(startRow, startCol, numRows, numCols, oVals);
        } finally {
            releaseLock();
        }
    }

    /**
     * Performs the same count-to-end conversion as copyDataFromArray, then passes the converted
     * ends and oVals to the chosen sheet's copyDataToArray.
     */
    public void copyDataToArray(
        int sheetNum, int startRow, int startCol, int numRows, int numCols, double[][] oVals) throws CellException {

        numRows += startRow - 1;
        numCols += startCol - 1;
        YS.checkRowsAndCols(startRow, startCol, numRows, numCols);
        getLock();
        try {
            YH sheet = checkSheet(sheetNum);
            sheet.copyDataToArray(startRow, startCol, numRows, numCols, oVals);
        } finally {
            releaseLock();
        }
    }

    /**
     * When the target is this same object, the action copies within one view. Otherwise the
     * target's current sheet receives the copy from this object's current sheet, and the target is
     * locked as well.
     */
    public void copyRange(
        int sr, int sc, int er, int ec,
        ZZ tgtSpreadsheet, int toSr, int toSc, int toEr, int toEc, short flags) throws CellException {

        getLock();
        try {
            YS.checkRowsAndCols(sr, sc, er, ec);
            YS.checkRowsAndCols(toSr, toSc, toEr, toEc);
            HK fromArea = new HK(sr, sc, er, ec);
            HK toArea = new HK(toSr, toSc, toEr, toEc);

            // Identity comparison: a different ZZ sharing the same book still takes the two-book
            // path.
            if (this == tgtSpreadsheet) { //single book
                action().copyRange(fromArea, toArea, (short) 6, false, flags);
            } else { //two books
                // The target is locked only after this object's lock, the same order used by the
                // sheet-numbered copyRange.
                tgtSpreadsheet.getLock();
                try {
                // The receiving sheet is the one currently shown in the target's view, not one
                // chosen by number.
                YH toSheet = tgtSpreadsheet.getBook().getSheet(tgtSpreadsheet.getSheet());

                // When the low two bits of flags equal 2, a target book with auto recalculation is
                // recalculated before the copy. flags 6 has low bits 2 and triggers it; flags 7
                // has low bits 3 and does not.
                if ((flags & 3) == 2) {
                    RI toBook = toSheet.getBook();
                    if (toBook.isAutoRecalc())
                        toBook.checkRecalc();
                }

                // The target sheet is the receiver and this object's current sheet is the source.
                // (short) 15 is passed here, where the same-view path passes (short) 6.
                toSheet.copyRange(
                    toArea,
                    sheet(), fromArea,
                    null,
                    (short) 15,
                    false,
                    flags,
                    false);

                } finally {
                    // The target lock is released even if the copy throws.
                    tgtSpreadsheet.releaseLock();
                }
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Both locks are taken before the try, this object's first. Sheets are chosen by number, and
     * checkSheet rejects any number outside 0 to the sheet count minus one.
     */
    public void copyRange(
        int sourceSheetNum, int sr, int sc, int er, int ec,
        ZZ tgtSpreadsheet, int targetSheetNum, int toSr, int toSc, int toEr, int toEc,
        short flags) throws CellException {

        getLock();
        // If tgtSpreadsheet is this same object, the lock is entered twice here and released twice
        // in the finally.
        tgtSpreadsheet.getLock();
        try {
            YH sourceSheet = checkSheet(sourceSheetNum);
            YH targetSheet = tgtSpreadsheet.checkSheet(targetSheetNum);

            YS.checkRowsAndCols(sr, sc, er, ec);
            YS.checkRowsAndCols(toSr, toSc, toEr, toEc);
            HK fromArea = new HK(sr, sc, er, ec);
            HK toArea = new HK(toSr, toSc, toEr, toEc);

            // Same recalculation rule as the other copyRange: the low two bits of flags equal to 2
            // trigger checkRecalc on an auto-recalculating target book.
            if ((flags & 3) == 2) {
                RI targetBook = targetSheet.getBook();
                if (targetBook.isAutoRecalc())
                    targetBook.checkRecalc();
            }

            targetSheet.copyRange(
                toArea, sourceSheet, fromArea, null, (short) 6, false, flags, false);
        } finally { //Release in reverse order of getting the lock
            tgtSpreadsheet.releaseLock();
            releaseLock();
        }
    }

    /**
     * checkAutoFillIndex accepts 0 through count minus one, so with 3 lists index 3 throws BI.OC.
     */
    public void deleteAutoFillItems(int index) throws CellException {
        getLock();
        try {
            checkAutoFillIndex(index);
            book().getAutoFiller().deleteItems(index);
        } finally {
            releaseLock();
        }
    }

    /**
     * Name lookup and deletion are left entirely to the book. No check is made here.
     */
    public void deleteDefinedName(String name) throws CellException {
        getLock();
        book().deleteDefinedName(name);
        releaseLock();
    }

    /**
     * shiftType is validated before locking and then passed unmasked. insertRange instead strips
     * bits 0x30 before its check.
     */
    public void deleteRange(int startRow, int startCol, int endRow, int endCol, short shiftType) throws CellException {
        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        YS.checkShiftType(shiftType);
        getLock();
        try {
            action().deleteRange(startRow, startCol, endRow, endCol, shiftType);
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * The inclusive range startNum to startNum+numSheets-1 must lie inside the book. Deleting 2
     * sheets from sheet 3 checks sheets 3 and 4. A numSheets of 0 makes the end one less than the
     * start, which checkSheets rejects with RC. checkProhibited runs before any sheet is removed.
     */
    public void deleteSheets(int startNum, int numSheets) throws CellException {
        getLock();
        try {
            checkSheets(startNum, startNum+numSheets-1);
            book().checkProhibited(Integer.MIN_VALUE);
            book().deleteSheets(startNum, numSheets);
        } finally {
            releaseLock();
        }
    }

    /**
     * Works on the action's own notion of the current area. Runtime failures become CellException.
     */
    public void editCopyDown() throws CellException {
        getLock();
        try {
            action().copyDown();
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * Same wrapping of runtime failures as editCopyDown, copying to the right instead.
     */
    public void editCopyRight() throws CellException {
        getLock();
        try {
            action().copyRight();
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    public void editDelete(short shiftType) throws CellException {
        YS.checkShiftType(shiftType);
        getLock();
        // Shift types 1 and 4 count as row-wise and need sheet action permission 256. Every other
        // valid type needs 512.
        boolean isRowType = (shiftType == 1 || shiftType == 4);
        try {
            // Permission is checked before the area count, so a refused action reports code 30
            // even when several areas are selected. With exactly one area, its corners go to
            // deleteRange.
            if (!controller().isAllowedSheetAction(isRowType ? 256 : 512)) {
                throwException((short) 30);
            } else if (selection().getAreaCount() != 1) {
                throwException((short) 14);
            } else {
                R.KK area = selection().getAreaConst(0);
                action().deleteRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), shiftType);
            }
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * The code reads the two entries filled by getSingleSheetSelection as an inclusive start and
     * end. Values 1 and 3 delete three sheets starting at sheet 1, through deleteSheets and its
     * checks.
     */
    public void editDeleteSheets() throws CellException {
        getLock();
        try {
            int[] template = new int[2];
            controller().getSingleSheetSelection(template);
            deleteSheets(template[0], (template[1]-template[0]+1));
        } finally {
            releaseLock();
        }
    }

    /**
     * Bits 0x30 are stripped only for validation. The full shiftType reaches both the row test and
     * insertRange, so 0x11 is not equal to 1, counts as column-wise, and needs permission 64.
     */
    public void editInsert(short shiftType) throws CellException {
        YS.checkShiftType((short)(shiftType & ~0x30));
        getLock();
        boolean isRowType = (shiftType == 1 || shiftType == 4);
        try {
            if (!controller().isAllowedSheetAction(isRowType ? 32 : 64)) {
                throwException((short) 30);
            } else if (selection().getAreaCount() != 1) {
                throwException((short) 14);
            } else {
                R.KK area = selection().getAreaConst(0);
                action().insertRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), shiftType);
            }
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * Inserts as many sheets as are selected, at the first selected position, then makes that
     * position the current sheet. Unlike insertSheets, no checkProhibited call is made.
     */
    public void editInsertSheets() throws CellException {
        getLock();
        try {
            int[] template = new int[2];
            controller().getSingleSheetSelection(template);
            book().insertSheets(template[0], (template[1]-template[0]+1));
            setSheet(template[0]);
        } finally {
            releaseLock();
        }
    }

    public void endEdit() throws CellException {
        getLock();
        try {
            controller().endEdit(true, false);
        } finally {
            releaseLock();
        }
    }

    /**
     * Error numbers 0 to 50 inclusive are accepted, and 51 throws BI.OC. The message is stored
     * against the book's group and that group's UI locale. No lock is taken.
     */
    public void SetErrorText(int errorNumber, String message) throws CellException {
        if (errorNumber < 0 || errorNumber > 50)
            throw (new BI.OC());
        CellException.setMessage(errorNumber, getBook().getGroup(), getBook().getGroup().getUILocale(), message);
    }

    /**
     * Uses the group's UI locale. The two-argument form accepts any locale id.
     */
    public String errorNumberToText(int errorNumber) throws CellException {
        return errorNumberToText(errorNumber, getBook().getGroup().getUILocale());
    }

    /**
     * The number is narrowed to short only after the 0 to 50 check, so the cast cannot change its
     * value.
     */
    public String errorNumberToText(int errorNumber, int uiLocaleId) throws CellException {
        if (errorNumber < 0 || errorNumber > 50)
            throw (new BI.OC());
        return CellException.getMessage((short)errorNumber, getBook().getGroup(), uiLocaleId);
    }

    /**
     * Does not take the lock. A chart sheet prints through its chart view, and one with no chart
     * throws code 21. Other sheets print through a new ZE built on view, and an HF failure is
     * wrapped as CellException.
     */
    public void filePrint(boolean showSetupDialog, Object printerSetup) throws CellException {
        YH sheet = sheetImpl();
        if (sheet.isChartSheet()) {
            final ChartShape shape = sheet.getChartSheetFcChartImpl();
            if (shape == null) {
                throw (new CellException((short) 21));
            }
            shape.getChartModel().getChartView().print(showSetupDialog, printerSetup);
        } else {
            try {
                ZE printer = new ZE(view, false, printerSetup);
                printer.filePrint(showSetupDialog);
            } catch (HF ex) {
                throw (new CellException(ex));
            }
        }
    }

    /**
     * Row and column bounds are checked before locking and sheet bounds after it. The search
     * covers an explicit sheet range through a FindReplaceInfo built on the book, and the result
     * can later be handed to findNext or replace.
     */
    public FindReplaceInfo findFirst(
        int startSheetNum, int startRow, int startCol,
        int endSheetNum, int endRow, int endCol, String sInput, int flags) throws CellException {

        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        try {
            checkSheets(startSheetNum, endSheetNum);
            return new FindReplaceInfo(
                bookImpl(), startSheetNum, startRow, startCol, endSheetNum, endRow, endCol)
                .find(sInput, flags, true, false);
        } finally {
            releaseLock();
        }
    }

    /**
     * Searches within the current selection. An empty selection throws WG from checkSelection.
     */
    public FindReplaceInfo findFirst(String searchText, int flags) throws CellException {
        getLock();
        checkSelection();
        FindReplaceInfo findInfo = new FindReplaceInfo(selection()).find(searchText, flags, true, false);
        releaseLock();
        return findInfo;
    }

    /**
     * Uses the current sheet as both start and end sheet. getSheet is read twice under the lock
     * taken here, so both reads see the same sheet.
     */
    public FindReplaceInfo findFirst(
        int startRow, int startCol, int endRow, int endCol, String sInput, int flags) throws CellException {

        getLock();
        try {
            return findFirst(getSheet(), startRow, startCol, getSheet(), endRow, endCol, sInput, flags);
        } finally {
            releaseLock();
        }
    }

    /**
     * Continues from findInfo. When find returns null, the method returns null instead of the old
     * findInfo, which tells the caller that no further match was found.
     */
    public FindReplaceInfo findNext(String searchText, int flags, FindReplaceInfo findInfo) {
        getLock();
        if (findInfo.find(searchText, flags, false, true) == null)
            findInfo = null;
        releaseLock();
        return findInfo;
    }

    /**
     * Starts a new FindReplaceInfo on the selection but passes the flag pair false, true, where
     * findFirst passes true, false.
     */
    public FindReplaceInfo findNext(String searchText, int flags) throws CellException {
        getLock();
        checkSelection();
        FindReplaceInfo findInfo = new FindReplaceInfo(selection()).find(searchText, flags, false, true);
        releaseLock();
        return findInfo;
    }

    public void flushModifiedEvents() {
        getLock();
        view.flushModifiedEvents();
        releaseLock();
    }

    /**
     * Writes into the shared API character buffer and copies it out as a String before the lock is
     * released, since the next getAPICharBuffer call clears it. addRow$ fills both of the flag
     * arguments.
     */
    public String formatRCNr(int row, int col, boolean addRow$) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        BI.PZ charBuf = getAPICharBuffer();
        YS.formatRCNr(row, col, addRow$, addRow$, charBuf);
        String s = charBuf.toString();
        releaseLock();
        return s;
    }

    /**
     * Evaluates the text against the active cell of the current sheet, using locale info from
     * getBasicLocaleInfo(536870912). A null evaluation result throws BI.UC, and a result without a
     * RangeRef throws code 7.
     */
    public RangeRef formulaToRangeRef(String sFormula) throws CellException {
        getLock();
        try {
            RI book = bookImpl();
            WZ results = book.m_cache.getCalcEngine().evaluate(
                sFormula, sheetImpl(), getActiveRow(), getActiveCol(), false, book.getGroup().getBasicLocaleInfo(536870912));
            if (results == null)
                throw (new BI.UC());
            RangeRef rangeRef = results.getRangeRef();
            if (rangeRef == null)
                throw (new CellException((short) 7));
            return rangeRef;
        } finally {
            releaseLock();
        }
    }

    /**
     * Same as formulaToRangeRef but with the no-argument getBasicLocaleInfo, the pairing used by
     * every Local method here.
     */
    public RangeRef formulaToRangeRefLocal(String sFormula) throws CellException {
        getLock();
        try {
            RI book = bookImpl();
            WZ results = book.m_cache.getCalcEngine().evaluate(
                sFormula, sheetImpl(), getActiveRow(), getActiveCol(), false, book.getGroup().getBasicLocaleInfo());
            if (results == null)
                throw (new BI.UC());
            RangeRef rangeRef = results.getRangeRef();
            if (rangeRef == null)
                throw (new CellException((short) 7));
            return rangeRef;
        } finally {
            releaseLock();
        }
    }

    /**
     * Pane, row and column are read under one held lock, so the CellRef is built from a single
     * consistent state.
     */
    public CellRef getActiveCell() throws WG {
        getLock();
        checkActiveCell();
        CellRef cellRef = new CellRef(getActivePane(), getActiveRow(), getActiveCol());
        releaseLock();
        return cellRef;
    }

    public int getActiveCol() {
        getLock();
        int col = view.getActiveCol();
        releaseLock();
        return col;
    }

    public int getActivePane() {
        getLock();
        int pane = view.getActivePane();
        releaseLock();
        return pane;
    }

    public int getActiveRow() {
        getLock();
        int row = view.getActiveRow();
        releaseLock();
        return row;
    }

    /**
     * Same index range as deleteAutoFillItems: 0 through count minus one.
     */
    public String getAutoFillItems(int index) throws CellException {
        getLock();
        checkAutoFillIndex(index);
        String items = book().getAutoFiller().getItems(index);
        releaseLock();
        return items;
    }

    public int getAutoFillItemsCount() {
        getLock();
        int c = book().getAutoFiller().getSize();
        releaseLock();
        return c;
    }

    /**
     * Reads through the view without locking.
     */
    public R.RI getBook() {
        return view.getBook();
    }

    /**
     * Returns this object itself.
     */
    public R.ZZ getBookModelImpl() {
        return this;
    }

    public FZ getBookViewInfo() {
        getLock();
        FZ bookViewInfo = view.getBookViewInfo();
        releaseLock();
        return bookViewInfo;
    }

    /**
     * Fills the caller's EC from the action. A CellException from the fill is swallowed, and the
     * method returns normally.
     */
    public void getCellFormat(EC cellFormat) {
        getLock();
        try {
            cellFormat.getCellFormats(action());
        } catch (CellException ex) {
            return;
        } finally {
            releaseLock();
        }
    }

    public void getCellFormat(EC cellFormat, int startRow, int startCol, int endRow, int endCol) throws CellException {
        getLock();
        try {
            cellFormat.getCellFormats(sheetImpl(), startRow, startCol, endRow, endCol);
        } finally {
            releaseLock();
        }
    }

    public void getCellFormat(EC cellFormat, int startSheetNum, int startRow, int startCol, int endSheetNum, int endRow, int endCol) throws CellException {
        getLock();
        try {
            cellFormat.getCellFormats(book(), startSheetNum, startRow, startCol, endSheetNum, endRow, endCol);
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns null when building the EC from the action throws CellException.
     */
    public EC getCellFormat() {
        try {
            getLock();
            EC cellFormat = new EC(action());
            return cellFormat;
        } catch (CellException ex) {
            return null;
        } finally {
            releaseLock();
        }
    }

    /**
     * Takes no lock itself and delegates straight to the book.
     */
    public EC getCellFormat(int startSheetNum, int startRow, int startCol, int endSheetNum, int endRow, int endCol) throws CellException {
        return book().getCellFormat(startSheetNum, startRow, startCol, endSheetNum, endRow, endCol);
    }

    /**
     * Covers the current sheet only, by passing its number as both the start and the end sheet.
     */
    public EC getCellFormat(int startRow, int startCol, int endRow, int endCol) throws CellException {
        getLock();
        try {
            int sheetNum = sheet().getSheetNumber();
            return book().getCellFormat(sheetNum, startRow, startCol, sheetNum, endRow, endCol);
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies the first selected area as tab-separated text. getClipValues differs only in setting
     * the values flag.
     */
    public String getClip() throws CellException {
        return copyTabbedText(/*getCellValues*/false);
    }

    public String getClipValues() throws CellException {
        return copyTabbedText(/*getCellValues*/true);
    }

    public int getCol() throws CellException {
        getLock();
        checkActiveCell();
        int col = getActiveCol();
        releaseLock();
        return col;
    }

    public int getColOutlineLevel(int index) throws CellException {
        YS.checkCol(index);
        getLock();
        int level = sheet().getColOutlineLevel(index);
        releaseLock();
        return level;
    }

    public String getColText(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        String text = sheet().getColText(col);
        releaseLock();
        return text;
    }

    /**
     * Returns the width as the sheet stores it, in whatever unit the book uses. getColWidthTwips
     * converts it.
     */
    public int getColWidth(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        int width = sheet().getColWidth(col);
        releaseLock();
        return width;
    }

    /**
     * When the book does not keep widths in twips, the stored character width is converted with
     * charWidthToTwips. Otherwise it is returned as stored.
     */
    public int getColWidthTwips(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        int width = sheet().getColWidth(col);
        if (!book().isColWidthInTwips()) {
            width = charWidthToTwips(width);
        }
        releaseLock();
        return width;
    }

    public short getColWidthUnits() {
        getLock();
        short value = book().getColWidthUnits();
        releaseLock();
        return value;
    }

    /**
     * Copies the first getSize() slots of the backing array into a new KK array. Later changes to
     * the selection's area list do not move entries in the returned array, although the area
     * objects themselves are shared.
     */
    private KK[] toAreaArray(HK.Array a) {
        int size = a.getSize();
        KK[] area = new KK[size];
        System.arraycopy(a.getObjects(), 0, area, 0, size);
        return area;
    }

    /**
     * Passes the sheet a copy of the selection's area list rather than the list itself.
     */
    public OB[] getConditionalFormats() throws CellException {
        getLock();
        checkSelection();
        KK[] selections = toAreaArray(selection().getAreas()); //clone
        OB[] ret = sheet().getConditionalFormats(selections);
        releaseLock();
        return ret;
    }

    public int getDefaultColWidth() {
        getLock();
        int defaultcolwidth = sheet().getDefaultColWidth();
        releaseLock();
        return defaultcolwidth;
    }

    /**
     * These getters read fields straight off the book's default font. setDefaultFontName and
     * setDefaultFontSize read them back to rebuild the font.
     */
    public String getDefaultFontName() {
        getLock();
        String ret = book().getDefaultFont().m_name;
        releaseLock();
        return ret;
    }

    public int getDefaultFontSize() {
        getLock();
        int ret = book().getDefaultFont().m_nHeight;
        releaseLock();
        return ret;
    }

    public int getDefaultFontCharSet() {
        getLock();
        int ret = book().getDefaultFont().m_iCharSet;
        releaseLock();
        return ret;
    }

    public int getDefaultRowHeight() {
        getLock();
        int htPxl = sheet().getDefaultRowHeight();
        releaseLock();
        return htPxl;
    }

    /**
     * Returns the formula text for the name, with the active row and column passed to the book.
     */
    public String getDefinedName(String name) throws CellException {
        getLock();
        String formula = book().getDefinedName(name, getActiveRow(), getActiveCol());
        releaseLock();
        return formula;
    }

    /**
     * index is 1-based: valid values run from 1 to getDefinedNameCount, and entry index-1 is read.
     * A name whose m_sheet is set gets that sheet's name and '!' in front, so name Total on sheet
     * Data returns Data!Total.
     */
    public String getDefinedName(int index) throws CellException {
        getLock();
        if (index <= 0 || index > book().getDefinedNameCount()) {
            releaseLock();
            throw (new BI.OC());
        } else {
            R.TD nameInfo = bookImpl().getDefinedName(index-1);
            String name = nameInfo.getName();
            YH sheet = nameInfo.m_sheet;
            if (sheet != null) {
                name = sheet.getName()+ "!" + name;
            }
            releaseLock();
            return name;
        }
    }

    public int getDefinedNameCount() {
        getLock();
        int c = book().getDefinedNameCount();
        releaseLock();
        return c;
    }

    /**
     * Unlike getDefinedName, this looks the name up first and throws code 6 when it is absent. The
     * formula is produced with the local locale info.
     */
    public String getDefinedNameLocal(String name) throws CellException {
        getLock();
        R.TD nameInfo = bookImpl().findDefinedName(name);
        if (nameInfo == null) {
            releaseLock();
            throw (new CellException((short) 6));
        }
        String formula = nameInfo.getFormula(bookImpl(), getActiveRow(), getActiveCol(), bookImpl().getGroup().getBasicLocaleInfo());
        releaseLock();
        return formula;
    }

    /**
     * Creates the drawing model on first use and casts its API object to GF.
     */
    public R.GF getDrawing() {
        getLock();
        try {
            return (R.GF)getDrawingModelImpl().getAPI();
        } finally {
            releaseLock();
        }
    }

    /**
     * Reads through the shared scratchRange on the current sheet.
     */
    public String getEntry(int row, int col) throws CellException {
        getLock();
        String entry = entryAt(sheet(), row, col);
        releaseLock();
        return entry;
    }

    /**
     * checkSheet rejects a bad sheet number before the scratch range is touched.
     */
    public String getEntry(int sheetNum, int row, int col) throws WG, CellException {
        getLock();
        try {
            return entryAt(checkSheet(sheetNum), row, col);
        } finally {
            releaseLock();
        }
    }

    /**
     * The text is evaluated as a reference on the current sheet, as described at namedRange.
     */
    public String getEntry(String name) throws WG, BA, CellException {
        getLock();
        String entry = namedRange(name).getEntry();
        releaseLock();
        return entry;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Requires the group lock to be held already and throws code 47 otherwise; this method does
     * not take it. A new L_2 on the view is handed to getNextNumberFormat.
     */
    public L_2 getFirstNumberFormat() throws CellException {
        if (!hasGroupLock())
            throwException((short) 47);
        return getNextNumberFormat(new L_2(view));
    }

    public GRObject getFirstObject() {
        getLock();
        GRObject shape = sheet().getFirstGRObject();
        releaseLock();
        return shape;
    }

    /**
     * Fixed row and column values come from the current sheet's view info, which setFixedRows and
     * setFixedCols write.
     */
    public int getFixedCol() {
        getLock();
        int col = sheetViewInfo().getFixedCol1();
        releaseLock();
        return col;
    }

    public int getFixedCols() {
        getLock();
        int numCols = sheetViewInfo().getFixedCols();
        releaseLock();
        return numCols;
    }

    public int getFixedRow() {
        getLock();
        int row = sheetViewInfo().getFixedRow1();
        releaseLock();
        return row;
    }

    public int getFixedRows() {
        getLock();
        int numRows = sheetViewInfo().getFixedRows();
        releaseLock();
        return numRows;
    }

    public String getFormattedText(int row, int col) throws CellException {
        getLock();
        String formattedText = formattedTextAt(sheet(), row, col);
        releaseLock();
        return formattedText;
    }

    public String getFormattedText(int sheetNum, int row, int col) throws CellException {
        getLock();
        try {
            return formattedTextAt(checkSheet(sheetNum), row, col);
        } finally {
            releaseLock();
        }
    }

    /**
     * Formula text is produced with getBasicLocaleInfo(536870912). The Local variants pass the
     * no-argument form instead.
     */
    public String getFormula(int row, int col) throws CellException {
        getLock();
        String formula = formulaAt(sheet(), row, col, getBook().getGroup().getBasicLocaleInfo(536870912));
        releaseLock();
        return formula;
    }

    public String getFormula(int sheetNum, int row, int col) throws CellException {
        getLock();
        try {
            return formulaAt(checkSheet(sheetNum), row, col, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public String getFormulaLocal(int row, int col) throws CellException {
        getLock();
        String formula = formulaAt(sheet(), row, col, getBook().getGroup().getBasicLocaleInfo());
        releaseLock();
        return formula;
    }

    public String getFormulaLocal(int sheetNum, int row, int col) throws CellException {
        getLock();
        try {
            return formulaAt(checkSheet(sheetNum), row, col, getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the book's group name, which setGroup writes.
     */
    public String getGroup() {
        getLock();
        String name = book().getGroupName();
        releaseLock();
        return name;
    }

    public int getHeaderHeight() {
        getLock();
        int height = sheet().getHeaderHeight();
        releaseLock();
        return height;
    }

    public int getHeaderWidth() {
        getLock();
        int width = sheet().getHeaderWidth();
        releaseLock();
        return width;
    }

    public int getIterationMax() {
        getLock();
        int max = book().getIterationMax();
        releaseLock();
        return max;
    }

    public double getIterationMaxChange() {
        getLock();
        double max = book().getIterationMaxChange();
        releaseLock();
        return max;
    }

    public int getLastCol() {
        getLock();
        int col = sheet().getLastCol();
        releaseLock();
        return col;
    }

    public int getLastColForRow(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        int col = sheet().getLastColForRow(row);
        releaseLock();
        return col;
    }

    public int getLastRow() {
        getLock();
        int row = sheet().getLastRow();
        releaseLock();
        return row;
    }

    public int getLeftCol() throws CellException {
        getLock();
        int col = view.getLeftCol();
        releaseLock();
        return col;
    }

    /**
     * All locking goes through view, and releaseLock is the matching call. Methods here call each
     * other while locked, so entries nest.
     */
    public void getLock() {
        view.getLock();
    }

    /**
     * Minimum and maximum bounds live in the current sheet's view info. setMaxCol and setMaxRow
     * check new values against these minimums.
     */
    public int getMaxCol() {
        getLock();
        int col = sheetViewInfo().getMaxCol();
        releaseLock();
        return col;
    }

    public int getMaxRow() {
        getLock();
        int row = sheetViewInfo().getMaxRow();
        releaseLock();
        return row;
    }

    public int getMinCol() {
        getLock();
        int col = sheetViewInfo().getMinCol();
        releaseLock();
        return col;
    }

    public int getMinRow() {
        getLock();
        int row = sheetViewInfo().getMinRow();
        releaseLock();
        return row;
    }

    /**
     * Maps the drawing model's shape code to the mode values used by setMode; codes 0, 1, 2, 3
     * become 2, 3, 1, 6.
     */
    public short getMode() {
        getLock();
        try {
            // Without a drawing group, 0 is returned before getDrawingModelImpl could create a
            // model.
            if (!hasDrawing()) {
                return 0;
            }
            final KF drawingModelImpl = getDrawingModelImpl();
            if (drawingModelImpl.isDrawingMode()) {
                switch (drawingModelImpl.getDrawingModeShape()) {
                    case 0:
                        return 2;
                    case 1:
                        return 3;
                    case 2:
                        return 1;
                    case 3:
                        return 6;
                    // Shape codes other than 0 to 3 report 0, the same value as not drawing at
                    // all.
                    default:
                        return 0;
                }
            } else {
                return 0;
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Delegates to the column break list of the current sheet's print info.
     */
    public int getNextColPageBreak(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        int nextCol = printInfo().getColBreaks().getNextBreak(col);
        releaseLock();
        return nextCol;
    }

    /**
     * Requires the group lock. Advances entry.m_nIndex past hidden formats and returns the same
     * entry with its type filled in, or null when the index reaches the format count. With formats
     * 0 to 3 where 1 is hidden, an entry at 0 moves to 1, skips it, and returns at 2. The entry is
     * changed in place, even when null is returned.
     */
    public L_2 getNextNumberFormat(L_2 entry) throws CellException {
        if (!hasGroupLock())
            throwException((short) 47);
        RI book = bookImpl();
        while (++entry.m_nIndex < book.getValueFormatCount()) {
            BI.GS valueFormat = book.getValueFormat(entry.m_nIndex);
            if (!bookImpl().getValueFormat(entry.m_nIndex).isHidden()) {
                entry.m_eType = valueFormat.getType();
                return entry;
            }
        }

        return null;
    }

    public int getNextRowPageBreak(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        int nextRow = printInfo().getRowBreaks().getNextBreak(row);
        releaseLock();
        return nextRow;
    }

    public double getNumber(int sheetNum, int row, int col) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        try {
            YH sheet = checkSheet(sheetNum);
            return sheet.getNumber(row, col, true);
        } finally {
            releaseLock();
        }
    }

    public double getNumber(int row, int col) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        YH sheet = sheetImpl();
        double value = sheet.getNumber(row, col, true);
        releaseLock();
        return value;
    }

    /**
     * Reads the active cell. checkActiveCell throws WG when nothing is selected.
     */
    public double getNumber() throws CellException {
        getLock();
        checkActiveCell();
        double number = sheetImpl().getNumber(getActiveRow(), getActiveCol(), true);
        releaseLock();
        return number;
    }

    public int getNumSheets() {
        getLock();
        int sheets = book().getSheetCount();
        releaseLock();
        return sheets;
    }

    public GRObject getObject(String name) {
        getLock();
        GRObject shape = sheet().getGRObject(name);
        releaseLock();
        return shape;
    }

    public GRObject getObject(int objectId) {
        getLock();
        GRObject shape = sheet().getGRObject(objectId);
        releaseLock();
        return shape;
    }

    /**
     * Returns the constant 0. The lock pair around it has no effect on the result.
     */
    public short getPolyEditMode() {
        getLock();
        short mode = 0;
        releaseLock();
        return mode;
    }

    public String getPrintArea() throws CellException {
        getLock();
        String range = bookImpl().getPrintArea(sheetImpl(), getBook().getGroup().getBasicLocaleInfo(536870912));
        releaseLock();
        return range;
    }

    public String getPrintAreaLocal() throws CellException {
        getLock();
        String range = bookImpl().getPrintArea(sheetImpl(), getBook().getGroup().getBasicLocaleInfo());
        releaseLock();
        return range;
    }

    /**
     * Print getters read the current sheet's print info, so their results change when the current
     * sheet changes.
     */
    public double getPrintBottomMargin() {
        getLock();
        double margin = printInfo().getBottomMargin();
        releaseLock();
        return margin;
    }

    public String getPrintFooter() {
        getLock();
        String footer = printInfo().getFooter();
        releaseLock();
        return footer;
    }

    public double getPrintFooterMargin() {
        getLock();
        double margin = printInfo().getFooterMargin();
        releaseLock();
        return margin;
    }

    public String getPrintHeader() {
        getLock();
        String header = printInfo().getHeader();
        releaseLock();
        return header;
    }

    public double getPrintHeaderMargin() {
        getLock();
        double margin = printInfo().getHeaderMargin();
        releaseLock();
        return margin;
    }

    public double getPrintLeftMargin() {
        getLock();
        double margin = printInfo().getLeftMargin();
        releaseLock();
        return margin;
    }

    public short getPrintPaperSize() {
        getLock();
        short size = printInfo().getPaperSize();
        releaseLock();
        return size;
    }

    public double getPrintRightMargin() {
        getLock();
        double margin = printInfo().getRightMargin();
        releaseLock();
        return margin;
    }

    public int getPrintScale() {
        getLock();
        int scale = printInfo().getScale();
        releaseLock();
        return scale;
    }

    public int getPrintScaleFitHPages() {
        getLock();
        int fitHPages = printInfo().getFitWidth();
        releaseLock();
        return fitHPages;
    }

    public int getPrintScaleFitVPages() {
        getLock();
        int fitVPages = printInfo().getFitHeight();
        releaseLock();
        return fitVPages;
    }

    public int getPrintStartPageNumber() {
        getLock();
        int pageNumber = printInfo().getStartPageNumber();
        releaseLock();
        return pageNumber;
    }

    public void setPrintStartPageNumber(int startPageNumber) throws CellException {
        getLock();
        printInfo().setStartPageNumber(startPageNumber);
        releaseLock();
    }

    public String getPrintTitles() throws CellException {
        getLock();
        String range = bookImpl().getPrintTitles(sheetImpl(), getBook().getGroup().getBasicLocaleInfo(536870912));
        releaseLock();
        return range;
    }

    public String getPrintTitlesLocal() throws CellException {
        getLock();
        String range = bookImpl().getPrintTitles(sheetImpl(), getBook().getGroup().getBasicLocaleInfo());
        releaseLock();
        return range;
    }

    public double getPrintTopMargin() {
        getLock();
        double margin = printInfo().getTopMargin();
        releaseLock();
        return margin;
    }

    public int getRow() throws CellException {
        getLock();
        checkActiveCell();
        int row = getActiveRow();
        releaseLock();
        return row;
    }

    /**
     * When the row lies between the sheet's B and F fields inclusive, a painter for the active
     * pane is requested with argument 40 before the height is read, and that painter is not used
     * further.
     */
    public int getRowHeight(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        YH sheet = sheetImpl();
        if (row >= sheet.B && row <= sheet.F) {
            view.getPainter(view.getActivePane(), 40);
        }
        int height = sheet().getRowHeight(row);
        releaseLock();
        return height;
    }

    public int getRowOutlineLevel(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        int level = sheet().getRowOutlineLevel(row);
        releaseLock();
        return level;
    }

    public String getRowText(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        String text = sheet().getRowText(row);
        releaseLock();
        return text;
    }

    /**
     * index goes straight to the shape selection, and a missing entry throws code 38.
     */
    public GRObject getSelectedObject(int index) throws CellException {
        getLock();
        S.JB shapeSelector = shapeSelection().getSelection(index);
        if (shapeSelector == null) {
            releaseLock();
            throw (new CellException((short) 38));
        }
        final GRObject shape = shapeSelector.m_cd.getGRObject();
        releaseLock();
        return shape;
    }

    /**
     * Goes through getDrawingModelImpl, so a drawing model is created if none exists yet.
     */
    public int getSelectedObjectCount() {
        getLock();
        int count = getDrawingModelImpl().m_view.getSelection().getSelectionCount();
        releaseLock();
        return count;
    }

    public XE getSelectedRangeImpl() {
        return getSelectedRangeImpl(null);
    }

    /**
     * Returns a copy of the spreadsheet selection.
     * @param outParam If supplied, used as the output parameter. If not supplied, the output
     * parameter is created and returned.
     */
    public XE getSelectedRangeImpl(XE outParam) {
        // clear runs before copy, so a reused outParam holds only the current selection. The copy
        // is then passed to view.I.
        getLock();
        if (outParam == null) {
            outParam = new XE(view.getGroup());
        }
        outParam.clear();
        outParam.copy(view.getSelection(), getBook().getNullCopyInfo());
        view.I(outParam);
        releaseLock();
        return outParam;
    }

    public RangeRef getSelection(int index) throws CellException {
        getLock();
        VG selection = selection();
        // Index is 0-based and must be less than the area count.
        if (index < 0 || index >= selection.getAreaCount()) {
            releaseLock();
            throw (new BI.OC());
        } else {
            // The RangeRef pairs the chosen area with the view's current sheet.
            RangeRef area = new RangeRef(selection.getAreaConst(index), view.getSheet());
            releaseLock();
            return area;
        }
    }

    public String getSelection() {
        getLock();
        String selection = selection().areasToText(bookImpl().getGroup().getBasicLocaleInfo(536870912)).toString();
        releaseLock();
        return selection;
    }

    public int getSelectionCount() {
        getLock();
        int areaCount = selection().getAreaCount();
        releaseLock();
        return areaCount;
    }

    public String getSelectionLocal() {
        getLock();
        String selection = selection().areasToText(bookImpl().getGroup().getBasicLocaleInfo()).toString();
        releaseLock();
        return selection;
    }

    /**
     * These four getters use only the first area. With areas rows 0–1, cols 0–1 and rows 3–4, cols
     * 3–4 selected, getSelEndCol reports 1.
     */
    public int getSelEndCol() throws CellException {
        getLock();
        checkSelection();
        int selEndCol = selection().getAreaConst(0).getCol2();
        releaseLock();
        return selEndCol;
    }

    public int getSelEndRow() throws CellException {
        getLock();
        checkSelection();
        int selEndRow = selection().getAreaConst(0).getRow2();
        releaseLock();
        return selEndRow;
    }

    public int getSelStartCol() throws CellException {
        getLock();
        checkSelection();
        int selStartCol = selection().getAreaConst(0).getCol1();
        releaseLock();
        return selStartCol;
    }

    public int getSelStartRow() throws CellException {
        getLock();
        checkSelection();
        int selStartRow = selection().getAreaConst(0).getRow1();
        releaseLock();
        return selStartRow;
    }

    public int getSheet() {
        getLock();
        int sheet = sheet().getSheetNumber();
        releaseLock();
        return sheet;
    }

    public String getSheetName(int index) throws CellException {
        getLock();
        try {
            return checkSheet(index).getName();
        } finally {
            releaseLock();
        }
    }

    public SheetView getSheetViewInfo() {
        getLock();
        SheetView viewInfo = view.getSheetViewInfo();
        releaseLock();
        return viewInfo;
    }

    /**
     * Off, on and auto modes are kept as shorts. The matching setters validate them with
     * YS.checkOffOnAuto.
     */
    public short getShowHScrollBar() {
        getLock();
        short mode = sheetViewInfo().getShowHScrollbar();
        releaseLock();
        return mode;
    }

    public short getShowSelections() {
        getLock();
        short selections = sheetViewInfo().getShowSelections();
        releaseLock();
        return selections;
    }

    public short getShowTabs() {
        getLock();
        short mode = bookViewInfo().getShowTabs();
        releaseLock();
        return mode;
    }

    public short getShowVScrollBar() {
        getLock();
        short mode = sheetViewInfo().getShowVScrollbar();
        releaseLock();
        return mode;
    }

    public DD getSSController() {
        return controller;
    }

    public OG getSSView() {
        return view;
    }

    /**
     * Returns the text of the spreadsheet range as tab separated text.
     */
    public String getTabbedText(int startRow, int startCol, int endRow, int endCol, boolean getCellValues) throws CellException {
        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        book().checkRecalc();
        String text = sheetImpl().getClipText(startRow, startCol, endRow, endCol, getCellValues);
        releaseLock();
        return text;
    }

    /**
     * Fills the shared buffer and converts it to a String before the lock is released, since any
     * later getAPICharBuffer call clears it.
     */
    public String getText(int row, int col) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        BI.PZ sb = getAPICharBuffer();
        sheetImpl().getText(row, col, true, sb);
        String s = sb.toString();
        releaseLock();
        return s;
    }

    public String getText(int sheet, int row, int col) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        try {
            BI.PZ sb = getAPICharBuffer();
            checkSheet(sheet).getText(row, col, true, sb);
            return sb.toString();
        } finally {
            releaseLock();
        }
    }

    public String getTopLeftText() {
        getLock();
        String text = sheet().getTopLeftText();
        releaseLock();
        return text;
    }

    public int getTopRow() throws CellException {
        getLock();
        int topRow = view.getTopRow();
        releaseLock();
        return topRow;
    }

    public short getType(int row, int col) throws CellException {
        getLock();
        short type = sheet().getType(row, col);
        releaseLock();
        return type;
    }

    public short getType(int sheet, int row, int col) throws CellException {
        getLock();
        try {
            return checkSheet(sheet).getType(row, col);
        } finally {
            releaseLock();
        }
    }

    public short getType() throws CellException {
        getLock();
        checkActiveCell();
        short type = sheet().getType(getActiveRow(), getActiveCol());
        releaseLock();
        return type;
    }

    /**
     * Reads the current sheet's scale. setViewScale writes the same value to other sheets as well.
     */
    public int getViewScale() {
        getLock();
        int scale = sheetViewInfo().getScale();
        releaseLock();
        return scale;
    }

    public String getWorkbookName() {
        getLock();
        String name = book().getName();
        releaseLock();
        return name;
    }

    /**
     * Asks the book whether it has a drawing group. Unlike getDrawingModelImpl, this never creates
     * a drawing model.
     */
    public boolean hasDrawing() {
        getLock();
        boolean drawing = getSSView().getBook().hasDrawingGroup();
        releaseLock();
        return drawing;
    }

    public void initWorkbook() throws CellException, OutOfMemoryError {
        getLock();
        book().initBook();
        releaseLock();
    }

    /**
     * Bits 0x30 are masked off only for the check. The action receives the full shiftType.
     */
    public void insertRange(int startRow, int startCol, int endRow, int endCol, short shiftType) throws CellException {
        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        YS.checkShiftType((short)(shiftType & ~0x30));
        getLock();
        try {
            action().insertRange(startRow, startCol, endRow, endCol, shiftType);
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * After checkProhibited and the insert, the first new sheet becomes current through setSheet,
     * which validates the number with checkSheet.
     */
    public void insertSheets(int startNum, int numSheets) throws CellException {
        getLock();
        try {
            book().checkProhibited(Integer.MIN_VALUE);
            book().insertSheets(startNum, numSheets);
            setSheet(startNum);
        } finally {
            releaseLock();
        }
    }

    public boolean isAllowArrows() {
        getLock();
        boolean allow = sheetViewInfo().isAllowArrows();
        releaseLock();
        return allow;
    }

    public boolean isAllowAutoFill() {
        getLock();
        boolean allow = sheetViewInfo().isAllowAutoFill();
        releaseLock();
        return allow;
    }

    public boolean isAllowDelete() {
        getLock();
        boolean allow = sheetViewInfo().isAllowDelete();
        releaseLock();
        return allow;
    }

    public boolean isAllowEditHeaders() {
        getLock();
        boolean allow = sheetViewInfo().isAllowEditHeaders();
        releaseLock();
        return allow;
    }

    public boolean isAllowFillRange() {
        getLock();
        boolean allow = sheetViewInfo().isAllowFillRange();
        releaseLock();
        return allow;
    }

    public boolean isAllowFormulas() {
        getLock();
        boolean allow = sheetViewInfo().isAllowFormulas();
        releaseLock();
        return allow;
    }

    public boolean isAllowInCellEditing() {
        getLock();
        boolean allow = sheetViewInfo().isAllowInCellEditing();
        releaseLock();
        return allow;
    }

    public boolean isAllowMoveRange() {
        getLock();
        boolean allow = sheetViewInfo().isAllowMoveRange();
        releaseLock();
        return allow;
    }

    public boolean isAllowObjSelections() {
        getLock();
        boolean allow = sheetViewInfo().isAllowObjectSelections();
        releaseLock();
        return allow;
    }

    public boolean isAllowResize() {
        getLock();
        boolean allow = sheetViewInfo().isAllowResize();
        releaseLock();
        return allow;
    }

    public boolean isAllowSelections() {
        getLock();
        boolean allow = sheetViewInfo().isAllowSelections();
        releaseLock();
        return allow;
    }

    public boolean isAllowShortcutMenus() {
        getLock();
        boolean allow = bookViewInfo().isAllowShortcutMenus();
        releaseLock();
        return allow;
    }

    public boolean isAllowTabs() {
        getLock();
        boolean allow = sheetViewInfo().isAllowTabs();
        releaseLock();
        return allow;
    }

    /**
     * copyRange consults the target book's flag of the same name before copying with flags whose
     * low bits are 2.
     */
    public boolean isAutoRecalc() {
        getLock();
        boolean autoRecalc = book().isAutoRecalc();
        releaseLock();
        return autoRecalc;
    }

    public boolean isBorder() {
        getLock();
        boolean apply3DBorder = bookViewInfo().isBorder();
        releaseLock();
        return apply3DBorder;
    }

    public boolean isColHeaderSelected() {
        getLock();
        boolean selected = selection().isColHeaderSelected();
        releaseLock();
        return selected;
    }

    public boolean isColHidden(int column) throws CellException {
        YS.checkCol(column);
        getLock();
        boolean hidden = sheetImpl().isColHidden(column);
        releaseLock();
        return hidden;
    }

    public boolean isColSummaryBeforeDetail() {
        getLock();
        boolean beforeCol = sheetImpl().m_colInfo.B;
        releaseLock();
        return beforeCol;
    }

    public boolean isDefaultRowHeightAutomatic() {
        getLock();
        boolean automatic = sheetImpl().isDefaultRowHeightAutomatic();
        releaseLock();
        return automatic;
    }

    /**
     * Reports protection for the current sheet. isSheetProtected asks any sheet by number.
     */
    public boolean isEnableProtection() {
        getLock();
        boolean enable = sheet().isProtected();
        releaseLock();
        return enable;
    }

    public boolean isSheetProtected(int sheetNumber) throws BI.OC {
        getLock();
        try {
            return checkSheet(sheetNumber).isProtected();
        } finally {
            releaseLock();
        }
    }

    public boolean isEnterMovesDown() {
        getLock();
        boolean movesDown = sheetViewInfo().isEnterMovesDown();
        releaseLock();
        return movesDown;
    }

    public boolean isFormatPaintMode() {
        getLock();
        boolean formatPaintMode = controller().isFormatPaintMode();
        releaseLock();
        return formatPaintMode;
    }

    public boolean isIterationEnabled() {
        getLock();
        boolean enabled = book().isIterationEnabled();
        releaseLock();
        return enabled;
    }

    public boolean isLogical(int row, int col) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        boolean logical = sheetImpl().getLogical(row, col, true);
        releaseLock();
        return logical;
    }

    /**
     * checkSheetCell validates the sheet, row and column together and returns the sheet to read
     * from.
     */
    public boolean isLogical(int sheet, int row, int col) throws CellException {
        getLock();
        try {
            return checkSheetCell(sheet, row, col).getLogical(row, col, true);
        } finally {
            releaseLock();
        }
    }

    public boolean isPrecisionAsDisplayed() {
        getLock();
        boolean precisionAsDisplayed = book().isPrecisionAsDisplayed();
        releaseLock();
        return precisionAsDisplayed;
    }

    public boolean isPrintAutoPageNumbering() {
        getLock();
        boolean autoPageNumbering = printInfo().isAutoPageNumbering();
        releaseLock();
        return autoPageNumbering;
    }

    public void setPrintAutoPageNumbering(boolean autoPageNumbering) {
        getLock();
        printInfo().setAutoPageNumbering(autoPageNumbering);
        releaseLock();
    }

    public boolean isPrintColHeading() {
        getLock();
        boolean showHeadings = printInfo().isShowColHeading();
        releaseLock();
        return showHeadings;
    }

    public boolean isPrintGridLines() {
        getLock();
        boolean showGridLines = printInfo().isShowGridLines();
        releaseLock();
        return showGridLines;
    }

    public boolean isPrintHCenter() {
        getLock();
        boolean center = printInfo().isHCenter();
        releaseLock();
        return center;
    }

    public boolean isPrintLandscape() {
        getLock();
        boolean isLandscape = printInfo().isLandscape();
        releaseLock();
        return isLandscape;
    }

    public boolean isPrintLeftToRight() {
        getLock();
        boolean isLeftToRight = printInfo().isLeftToRight();
        releaseLock();
        return isLeftToRight;
    }

    public boolean isPrintNoColor() {
        getLock();
        boolean noColor = printInfo().isNoColor();
        releaseLock();
        return noColor;
    }

    public boolean isPrintRowHeading() {
        getLock();
        boolean showHeadings = printInfo().isShowRowHeading();
        releaseLock();
        return showHeadings;
    }

    public boolean isPrintScaleFitToPage() {
        getLock();
        boolean isFitToPage = printInfo().isFitToPage();
        releaseLock();
        return isFitToPage;
    }

    public boolean isPrintVCenter() {
        getLock();
        boolean center = printInfo().isVCenter();
        releaseLock();
        return center;
    }

    public boolean isRepaint() {
        getLock();
        boolean repaint = view.isRepaint();
        releaseLock();
        return repaint;
    }

    public boolean isRowHeaderSelected() {
        getLock();
        boolean selected = selection().isRowHeaderSelected();
        releaseLock();
        return selected;
    }

    public boolean isRowHeightAutomatic(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        boolean automatic = sheetImpl().isRowHeightAutomatic(row);
        releaseLock();
        return automatic;
    }

    public boolean isRowHidden(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        boolean hidden = sheetImpl().isRowHidden(row);
        releaseLock();
        return hidden;
    }

    public boolean isRowMode() {
        getLock();
        boolean rowMode = sheetViewInfo().isRowMode();
        releaseLock();
        return rowMode;
    }

    public boolean isRowSummaryBeforeDetail() {
        getLock();
        boolean beforeRow = sheetImpl().m_rowInfo.B;
        releaseLock();
        return beforeRow;
    }

    public boolean isScrollToLastRC() {
        getLock();
        boolean scroll = bookViewInfo().isScrollToLastRC();
        releaseLock();
        return scroll;
    }

    /**
     * checkSheet is called only to reject a bad number. Its result is not used, and the book view
     * info is asked by number.
     */
    public boolean isSheetSelected(int sheet) throws CellException {
        getLock();
        try {
            checkSheet(sheet);
            return bookViewInfo().isSheetSelected(sheet);
        } finally {
            releaseLock();
        }
    }

    public boolean isShowColHeading() {
        getLock();
        boolean showHeadings = sheetViewInfo().isShowColHeading();
        releaseLock();
        return showHeadings;
    }

    public boolean isShowEditBar() {
        getLock();
        boolean showEditBar = bookViewInfo().isShowEditBar();
        releaseLock();
        return showEditBar;
    }

    public boolean isShowEditBarCellRef() {
        getLock();
        boolean showEditBarCellRef = bookViewInfo().isShowEditBarCellRef();
        releaseLock();
        return showEditBarCellRef;
    }

    public boolean isShowFormulas() {
        getLock();
        boolean showFormulas = sheetViewInfo().isShowFormulas();
        releaseLock();
        return showFormulas;
    }

    public boolean isShowGridLines() {
        getLock();
        boolean showGridLines = sheetViewInfo().isShowGridLines();
        releaseLock();
        return showGridLines;
    }

    public boolean isShowRowHeading() {
        getLock();
        boolean showHeadings = sheetViewInfo().isShowRowHeading();
        releaseLock();
        return showHeadings;
    }

    public boolean isShowTypeMarkers() {
        getLock();
        boolean showTypeMarkers = bookViewInfo().isShowTypeMarkers();
        releaseLock();
        return showTypeMarkers;
    }

    public boolean isShowZeroValues() {
        getLock();
        boolean showZeroValues = sheetViewInfo().isShowZeroValues();
        releaseLock();
        return showZeroValues;
    }

    public boolean isTopLeftHeaderSelected() {
        getLock();
        boolean selected = selection().isTopLeftHeaderSelected();
        releaseLock();
        return selected;
    }

    /**
     * Besides the source bounds, the moved block must stay within rows 0 to 1048575 and columns 0
     * to 16383. Moving rows 10 to 20 by -11 puts the top at -1 and throws BI.OC before locking.
     */
    public void moveRange(
        int sr, int sc,
        int er, int ec,
        int offsetRows, int offsetCols) throws CellException {

        YS.checkRowsAndCols(sr, sc, er, ec);
        if (sr + offsetRows < 0 || er + offsetRows > 1048575 ||
            sc + offsetCols < 0 || ec + offsetCols > 16383) {
            throw (new BI.OC());
        }
        getLock();
        try {
            action().moveRange(sr, sc, er, ec, offsetRows, offsetCols, false, false, 0);
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * The case depends on where the chart sits and on toOwnSheet. A chart on a chart sheet is
     * renamed when staying, or relocated with the old sheet deleted when moving. A chart on an
     * ordinary sheet gets a new chart sheet inserted at the current position, or is relocated to
     * sheetNum. Moved charts get the view's default anchor, and undo history is cleared at the end
     * of each path.
     */
    public void setChartLocation(ChartShape chartShape, int sheetNum, boolean toOwnSheet, String name) throws CellException {
        YH oldSheet = chartShape.m_sheet;
        if (oldSheet.isChartSheet()) {
            if (toOwnSheet) {
                oldSheet.setName(name);
            } else {
                ChartShape newShape = relocateChart(chartShape, sheetNum);
                // The copy is made before the old chart sheet is deleted. relocateChart also makes
                // sheetNum the current sheet.
                deleteSheets(oldSheet.getSheetNumber(), 1);
                newShape.setClientAnchor(view.getDefaultFCChartClientAnchor());
            }
        } else {
            if (toOwnSheet) {
                // The new sheet is inserted at the current sheet's number, so it takes that number
                // and receives the chart.
                sheetNum = getSheet();
                insertSheets(sheetNum, 1);

                YH chartSheet = oldSheet.m_book.getSheetImpl(sheetNum);
                chartSheet.initChartSheet();

                ChartShape newShape = relocateChart(chartShape, sheetNum);
                chartSheet.setName(name);
                newShape.initChartSheet();
            } else {
                // relocateChart returns null when sheetNum is the chart's own sheet, and then
                // nothing is re-anchored.
                ChartShape newShape = relocateChart(chartShape, sheetNum);
                if (newShape != null) {
                    newShape.setClientAnchor(view.getDefaultFCChartClientAnchor());
                }
            }
        }

        DD controller = controller();
        controller.getUndoAdapter().clearUndoableEdits();
    }

    /**
     * Moves the chart shape to the given sheet. Returns null if the shape is
     * already on that sheet.
     */
    private ChartShape relocateChart(ChartShape shape, int toSheetNum) throws CellException {
        YH oldSheet = shape.m_sheet;

        if (toSheetNum != oldSheet.E) {
            YH newSheet = oldSheet.m_book.getSheetImpl(toSheetNum);

            S.II_2 drawing = newSheet.getDrawingImpl();
            ChartShape newShape = new ChartShape(newSheet, drawing.getPatriarchGroupShape());
            // The new shape is built in the target sheet's top group shape and filled by copy,
            // with copy info for the sheet pair, before it is added to the drawing.
            newShape.copy(shape, YS.getCopyInfoForDrawing(oldSheet, newSheet));

            drawing.addShape(newShape);
            // The source shape is deleted only when its m_cd is set.
            if (shape.m_cd != null) {
                shape.delete();
            }
            // Makes the target the current sheet for later calls.
            setSheet(toSheetNum);
            return newShape;
        } else {
            return null;
        }
    }

    /**
     * A CellException from the drawing is swallowed.
     */
    public void objectBringToFront() {
        getLock();
        try {
            // Checks hasDrawing first, so no drawing model is created just to reorder shapes.
            if (hasDrawing()) {
                getDrawing().getSelectedShapes().bringToFront();
            }
        } catch (CellException ex) {
        } finally {
            releaseLock();
        }
    }

    /**
     * The view fills an O.PZ rectangle, and its left, top, width and height are copied into the
     * caller's Rectangle. The view's int result is returned narrowed to short.
     */
    public short objectPosToPixels(double sx, double sy, double width, double height, Rectangle dimensions) throws CellException {
        getLock();
        try {
            O.PZ rect = new O.PZ();
            short startRow = (short)view.objectPosToPixels(sx, sy, width, height, rect);
            dimensions.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
            return startRow;
        } finally {
            releaseLock();
        }
    }

    /**
     * Same pattern as objectPosToPixels, using the view's twips conversion.
     */
    public short objectPosToTwips(double sx, double sy, double width, double height, Rectangle dimensions) throws CellException {
        getLock();
        try {
            O.PZ rect = new O.PZ();
            short startRow = (short)view.objectPosToTwips(sx, sy, width, height, rect);
            dimensions.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
            return startRow;
        } finally {
            releaseLock();
        }
    }

    public void objectSendToBack() {
        getLock();
        try {
            if (hasDrawing()) {
                getDrawing().getSelectedShapes().sendToBack();
            }
        } catch (CellException ex) {
        } finally {
            releaseLock();
        }
    }

    /**
     * Same pattern for a cell range, in pixels.
     */
    public short rangeToPixels(int sr, int sc, int er, int ec, Rectangle dimensions) throws CellException {
        getLock();
        try {
            O.PZ rect = new O.PZ();
            short startRow = (short)view.rangeToPixels(sr, sc, er, ec, rect);
            dimensions.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
            return startRow;
        } finally {
            releaseLock();
        }
    }

    /**
     * Same pattern for a cell range, in twips.
     */
    public short rangeToTwips(int sr, int sc, int er, int ec, Rectangle dimensions) throws CellException {
        getLock();
        try {
            O.PZ rect = new O.PZ();
            short startRow = (short)view.rangeToTwips(sr, sc, er, ec, rect);
            dimensions.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
            return startRow;
        } finally {
            releaseLock();
        }
    }

    public short read(InputStream is) throws IOException, CellException {
        getLock();
        try {
            return book().read(is);
        } finally {
            releaseLock();
        }
    }

    /**
     * Passes a null naming argument.
     */
    public BG read(InputStream is, CG context) throws IOException, CellException {
        return read(is, null, context);
    }

    public BG read(InputStream is, H.B_2 naming, CG context) throws IOException, CellException {
        getLock();
        try {
            return book().read(is, naming, context);
        } finally {
            releaseLock();
        }
    }

    /**
     * Names starting with http:, https: or file: are fetched through readURL, and anything else,
     * such as a plain path, goes to the book's read. startsWith is case-sensitive, so a name
     * starting HTTP: goes to the book.
     */
    public short read(String fileURLName) throws IOException, CellException {
        getLock();
        try {
            return !(fileURLName.startsWith("http:") ||
                fileURLName.startsWith("https:") ||
                fileURLName.startsWith("file:")) ?
                book().read(fileURLName) : readURL(fileURLName);
        } finally {
            releaseLock();
        }
    }

    /**
     * Same prefix test as read(String). Here runtime failures are also wrapped in CellException.
     */
    public BG read(String fileURLName, CG context) throws IOException, CellException {
        getLock();
        try {
            return !(fileURLName.startsWith("http:") ||
                fileURLName.startsWith("https:") ||
                fileURLName.startsWith("file:")) ?
                book().read(fileURLName, context) : readURL(fileURLName, context);
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    public short readFromBlob(byte[] blob) throws CellException, IOException {
        getLock();
        try {
            return book().readFromBlob(blob);
        } finally {
            releaseLock();
        }
    }

    /**
     * Builds a URL and returns only the file type from the result. A malformed string throws
     * MalformedURLException, which is an IOException.
     */
    public short readURL(String fileURLName) throws IOException, CellException {
        URL fileURL = new URL(fileURLName);
        return readURL(fileURL, new CG()).getFileType();
    }

    public BG readURL(String fileURLName, CG context) throws IOException, CellException {
        return readURL(new URL(fileURLName), context);
    }

    /**
     * Uses the http scheme with the given host, port and file.
     */
    public short readURL(String host, int port, String file) throws IOException, CellException {
        java.net.URL url = new java.net.URL("http", host, port, file);
        return readURL(url, new CG()).getFileType();
    }

    /**
     * A failure to fetch or read reaches the caller, a runtime one as a CellException, as in read.
     */
    public BG readURL(URL url, CG context) throws IOException, CellException {
        getLock();
        try {
            // The whole resource is fetched into memory before the book parses it, and the lock is
            // held throughout the fetch.
            byte[] oData = readURLToBuffer(url);
            return getBook().read(oData, context);
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }

    /**
     * Reads the given URL as a byte stream and returns its content.
     */
    public byte[] readURLToBuffer(URL url) throws IOException {

        // Reads in 4096-byte chunks until read returns -1, and a zero-length read writes nothing.
        // No lock is taken.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);
        InputStream urlInputStream = url.openStream();
        byte[] data = new byte[4096];
        while (true) {
            int bytesRead = urlInputStream.read(data);
            if (bytesRead < 0) {
                break;
            }
            if (bytesRead > 0) {
                byteArrayOutputStream.write(data, 0, bytesRead);
            }
        }
        urlInputStream.close();
        // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still
        // returns everything written.
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    public void recalc() throws CellException {
        getLock();
        try {
            book().recalc();
        } finally {
            releaseLock();
        }
    }

    public void releaseLock() {
        view.releaseLock();
    }

    public void removeColPageBreak(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        printInfo().getColBreaks().remove(col);
        releaseLock();
    }

    public void removeObject(GRObject o) throws CellException {
        getLock();
        sheet().removeGRObject(o);
        // the shape selection drops the deleted shape on its next read
        shapeSelection().setNeedsUpdate();
        releaseLock();
    }

    /**
     * Removes both breaks at the active cell without the above-zero test that addPageBreak
     * applies.
     */
    public void removePageBreak() throws CellException {
        getLock();
        checkActiveCell();
        printInfo().getColBreaks().remove(getActiveCol());
        printInfo().getRowBreaks().remove(getActiveRow());
        releaseLock();
    }

    public void removeRowPageBreak(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        printInfo().getRowBreaks().remove(row);
        releaseLock();
    }

    /**
     * Delegates to findInfo. Runtime failures become CellException.
     */
    public boolean replace(String searchText, String replaceText, int flags, FindReplaceInfo findInfo) throws CellException {
        getLock();
        try {
            return findInfo.replace(searchText, replaceText, flags);
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    public void saveViewInfo() {
        getLock();
        view.saveViewInfo();
        releaseLock();
    }

    /**
     * The bounds check is inside the try, so a bad index still releases the lock.
     */
    public void setActiveCell(int row, int col) throws CellException {
        getLock();
        try {
            YS.checkRowAndCol(row, col);
            selection().setActiveCell(row, col);
        } finally {
            releaseLock();
        }
    }

    /**
     * The setAllow setters write the current sheet's view info, except setAllowShortcutMenus,
     * which writes the book view info.
     */
    public void setAllowArrows(boolean allow) {
        getLock();
        sheetViewInfo().setAllowArrows(allow);
        releaseLock();
    }

    public void setAllowAutoFill(boolean allow) {
        getLock();
        sheetViewInfo().setAllowAutoFill(allow);
        releaseLock();
    }

    public void setAllowDelete(boolean allow) {
        getLock();
        sheetViewInfo().setAllowDelete(allow);
        releaseLock();
    }

    public void setAllowEditHeaders(boolean allow) {
        getLock();
        sheetViewInfo().setAllowEditHeaders(allow);
        releaseLock();
    }

    public void setAllowFillRange(boolean allow) {
        getLock();
        sheetViewInfo().setAllowFillRange(allow);
        releaseLock();
    }

    public void setAllowFormulas(boolean allow) {
        getLock();
        sheetViewInfo().setAllowFormulas(allow);
        releaseLock();
    }

    public void setAllowInCellEditing(boolean allow) {
        getLock();
        sheetViewInfo().setAllowInCellEditing(allow);
        releaseLock();
    }

    public void setAllowMoveRange(boolean allow) {
        getLock();
        sheetViewInfo().setAllowMoveRange(allow);
        releaseLock();
    }

    public void setAllowObjectSelections(boolean allow) {
        getLock();
        sheetViewInfo().setAllowObjectSelections(allow);
        releaseLock();
    }

    public void setAllowResize(boolean allow) {
        getLock();
        sheetViewInfo().setAllowResize(allow);
        releaseLock();
    }

    public void setAllowSelections(boolean allow) {
        getLock();
        sheetViewInfo().setAllowSelections(allow);
        releaseLock();
    }

    public void setAllowShortcutMenus(boolean allow) {
        getLock();
        bookViewInfo().setAllowShortcutMenus(allow);
        releaseLock();
    }

    public void setAllowTabs(boolean allow) {
        getLock();
        sheetViewInfo().setAllowTabs(allow);
        releaseLock();
    }

    /**
     * Accepts index 0 up to and including the current count, so with 3 lists index 3 is allowed
     * here. getAutoFillItems and deleteAutoFillItems stop at count minus one.
     */
    public void setAutoFillItems(int index, String items) throws CellException {
        getLock();
        if (index < 0 || index > getAutoFillItemsCount()) {
            releaseLock();
            throw (new BI.OC());
        }
        book().getAutoFiller().setItems(index, items);
        releaseLock();
    }

    public void setAutoRecalc(boolean autoRecalc) {
        getLock();
        book().setAutoRecalc(autoRecalc);
        releaseLock();
    }

    public void setBorder(boolean apply3DBorder) {
        getLock();
        bookViewInfo().setBorder(apply3DBorder);
        releaseLock();
    }

    public void setCellFormat(EC cellFormat, int startRow, int startCol, int endRow, int endCol) throws CellException {
        getLock();
        try {
            // without the format-cells permission a protected sheet refuses the format
            sheetImpl().checkAllowed(4);
            cellFormat.setCellFormats(sheetImpl(), startRow, startCol, endRow, endCol);
        } finally {
            releaseLock();
        }
    }

    /**
     * Every sheet in the range must pass checkAllowed(4) before any format is applied, so a
     * refusal on a later sheet leaves all sheets unformatted.
     */
    public void setCellFormat(EC cellFormat, int startSheetNum, int startRow, int startCol, int endSheetNum, int endRow, int endCol) throws CellException {
        getLock();
        try {
            for (int i = startSheetNum; i <= endSheetNum; i++)
                checkSheet(i).checkAllowed(4);
            cellFormat.setCellFormats(book(), startSheetNum, startRow, startCol, endSheetNum, endRow, endCol);
        } finally {
            releaseLock();
        }
    }

    public void setCellFormat(EC cellFormat) throws CellException {
        getLock();
        try {
            sheetImpl().checkAllowed(4);
            cellFormat.setCellFormats(action());
        } finally {
            releaseLock();
        }
    }

    /**
     * Pastes tab-separated text at the active cell and selects the filled area. setClipValues
     * passes the other flag value.
     */
    public void setClip(String tabbedText) throws CellException {
        pasteTabbedText(tabbedText, false);
    }

    public void setClipValues(String tabbedText) throws CellException {
        pasteTabbedText(tabbedText, true);
    }

    /**
     * Passing -1 selects the whole rows of the first selected area.
     */
    public void setCol(int col) throws CellException {
        getLock();
        checkActiveCell();
        if (col == -1) {
            KK firstArea = selection().getAreaConst(0);
            // The new selection spans columns 0 to 16383 of the first area's rows, seeded at that
            // area's first row, column 0. Passing true for updateReference means selectRange does
            // not call showCell.
            selectRange(firstArea.getRow1(), 0, firstArea.getRow2(), 16383, firstArea.getRow1(), 0, true);
        } else {
            YS.checkCol(col);
            setActiveCell(getActiveRow(), col);
        }
        releaseLock();
    }

    public void setColHeaderSelected(boolean selected) {
        getLock();
        selection().setColHeaderSelected(selected);
        releaseLock();
    }

    public void setColHidden(int startCol, int endCol, boolean hidden) throws CellException {
        YS.checkCols(startCol, endCol);
        getLock();
        action().setColHidden(startCol, endCol, hidden);
        releaseLock();
    }

    public void setColHidden(int col, boolean hidden) throws CellException {
        setColHidden(col, col, hidden);
    }

    /**
     * Level and collapsed flag are checked together by YS.checkOutlineLevel before locking.
     */
    public void setColOutlineLevel(int startCol, int endCol, int level, boolean isCollapsed) throws CellException {
        YS.checkCols(startCol, endCol);
        YS.checkOutlineLevel(level, isCollapsed);
        getLock();
        sheet().setColOutlineLevel(startCol, endCol, level, isCollapsed);
        releaseLock();
    }

    public void setColSummaryBeforeDetail(boolean beforeCol) {
        getLock();
        sheetImpl().setColSummaryBeforeDetail(beforeCol);
        releaseLock();
    }

    /**
     * Text longer than 255 characters throws code 25 before locking. Null passes the check and
     * reaches the action.
     */
    public void setColText(int col, String text) throws CellException {
        YS.checkCol(col);
        if (text != null && text.length() > 255) {
            throwException((short) 25);
        }
        getLock();
        try {
            action().setColText(col, text);
        } finally {
            releaseLock();
        }
    }

    public void setColWidth(int startCol, int endCol, int width, boolean asTwips) throws CellException {
        YS.checkCols(startCol, endCol);
        getLock();
        try {
            action().setColWidth(startCol, endCol, width, asTwips);
        } finally {
            releaseLock();
        }
    }

    public void setColWidth(int col, int width) throws CellException {
        setColWidth(col, col, width, false);
    }

    /**
     * Under the note below, setColWidthAuto(2, 5, 0, 10, false) covers columns 2 to 5 over rows 0
     * to 10, since width and height fill the row slots.
     */
    public void setColWidthAuto(int startCol, int endCol, int width, int height, boolean asTwips) throws CellException {
        try {
            getLock();
            // the view takes the cells corner to corner: first row and column, last row and column
            view.setColWidthAuto(width, startCol, height, endCol, asTwips);
        } finally {
            releaseLock();
        }
    }

    /**
     * Converts twips to a character width when the book does not store twips, then stores it
     * through the action with applyType as the last flag. The two-argument form passes false.
     */
    public void setColWidthTwips(int startCol, int endCol, int width, boolean applyType) throws CellException {
        YS.checkCols(startCol, endCol);
        getLock();
        try {
            if (!book().isColWidthInTwips()) {
                width = twipsToCharWidth(width);
            }
            action().setColWidth(startCol, endCol, width, applyType);
        } finally {
            releaseLock();
        }
    }

    public void setColWidthTwips(int col, int widthInTwips) throws CellException {
        setColWidthTwips(col, col, widthInTwips, false);
    }

    /**
     * Sets the units in which column width is given.
     * @param units 1 for twips.
     */
    public void setColWidthUnits(short units) throws CellException {
        getLock();
        try {
            // Any value other than 1 switches the book away from twips.
            bookImpl().setColWidthInTwips(units == 1);
        } finally {
            releaseLock();
        }
    }

    /**
     * Applies formats to a copy of the selection's area list. An empty selection throws WG.
     */
    public void setConditionalFormats(OB[] formats) throws CellException {
        getLock();
        try {
            checkSelection();
            KK[] caretAreasArray = toAreaArray(selection().getAreas());
            sheet().setConditionalFormats(formats, caretAreasArray);
        } finally {
            releaseLock();
        }
    }

    public void setDefaultColWidth(int widthInPixels) throws CellException {
        getLock();
        try {
            action().setDefaultColWidth(widthInPixels);
        } finally {
            releaseLock();
        }
    }

    /**
     * Uses char set 0.
     */
    public void setDefaultFont(String face, int pointSize) {
        setDefaultFont(face, pointSize, 0);
    }

    public void setDefaultFont(String face, int pointSize, int charSet) {
        getLock();
        try {
            bookImpl().setDefaultFont(face, pointSize, charSet);
        } finally {
            releaseLock();
        }
    }

    /**
     * Keeps the current size and char set and changes only the name. The getters take the lock
     * again inside this one.
     */
    public void setDefaultFontName(String name) {
        getLock();
        setDefaultFont(name, getDefaultFontSize(), getDefaultFontCharSet());
        releaseLock();
    }

    /**
     * Keeps the current name and char set and changes only the size.
     */
    public void setDefaultFontSize(int fontSize) {
        getLock();
        setDefaultFont(getDefaultFontName(), fontSize, getDefaultFontCharSet());
        releaseLock();
    }

    public void setDefaultRowHeight(int height) throws CellException {
        getLock();
        action().setDefaultRowHeight(height, /*isAutomatic*/false);
        releaseLock();
    }

    /**
     * Passes -1 as the height together with the automatic flag. setDefaultRowHeight passes its
     * height with the flag false.
     */
    public void setDefaultRowHeightAutomatic(boolean automatic) throws CellException {
        getLock();
        action().setDefaultRowHeight(-1, automatic);
        releaseLock();
    }

    public void setDefinedName(String name, String formula) throws CellException {
        getLock();
        try {
            book().setDefinedName(name, formula, sheet(), getActiveRow(), getActiveCol());
        } finally {
            releaseLock();
        }
    }

    /**
     * Passes null as the first argument, with name and formula parsed using the local locale info.
     */
    public void setDefinedNameLocal(String name, String formula) throws CellException {
        getLock();
        bookImpl().setDefinedName(null, sheetImpl(), getActiveRow(), getActiveCol(), name, formula, getBook().getGroup().getBasicLocaleInfo());
        releaseLock();
    }

    /**
     * Goes through the action. setSheetProtection instead targets a sheet by number and supplies a
     * password and permissions.
     */
    public void setEnableProtection(boolean enable) {
        getLock();
        action().setEnableProtection(enable);
        releaseLock();
    }

    /**
     * Specifies password, protection, and allowable operations.
     */
    public void setSheetProtection(int number, boolean enabled, String password, int permissions) throws CellException {
        getLock();
        try {
            checkSheet(number).setProtection(enabled, password, permissions);
            // After the protection change, checkProtection is called on the selection and the view
            // invalidates it. This happens even when number is not the current sheet.
            VG selection = view.getSelection();
            selection.checkProtection();
            view.invalidateSelection();
        } finally {
            releaseLock();
        }
    }

    public void setEnterMovesDown(boolean enable) {
        getLock();
        sheetViewInfo().setEnterMovesDown(enable);
        releaseLock();
    }

    /**
     * The check runs inside the try, so a bad index still releases the lock. The entry goes
     * through the shared scratchRange.
     */
    public void setEntry(int row, int col, String value) throws CellException {
        getLock();
        try {
            YS.checkRowAndCol(row, col);
            cellRange(row, col).setEntry(value);
        } finally {
            releaseLock();
        }
    }

    public void setEntry(int sheet, int topRow, int topCol, String value) throws CellException {
        getLock();
        try {
            checkSheetCell(sheet, topRow, topCol);
            cellRange(sheet, topRow, topCol)
                .setEntry(value);
        } finally {
            releaseLock();
        }
    }

    /**
     * locationText is evaluated as in namedRange, and text that gives no range throws BA.
     */
    public void setEntry(String locationText, String value) throws CellException {
        getLock();
        try {
            namedRange(locationText).setEntry(value);
        } finally {
            releaseLock();
        }
    }

    /**
     * Attaches to an open book with the same file name, otherwise reads the file.
     */
    public void setFileName(String fileName) throws IOException {
        // The name is stored before anything is opened; attachToFileName compares against
        // this.fileName. A CellException is swallowed.
        getLock();
        try {
            this.fileName = fileName;
            // A null or empty name is stored, but nothing is attached or read.
            if (!(fileName == null || fileName.length() <= 0)) {
                if (!attachToFileName(fileName)) {
                    read(fileName);
                }
            }
        } catch (CellException ex) {
        } finally {
            releaseLock();
        }
    }

    /**
     * Specifies the first frozen column.
     */
    public void setFixedCol(int col) throws CellException {
        // Keeps the current count of frozen columns and moves where they start.
        getLock();
        try {
            setFixedCols(col, sheetViewInfo().getFixedCols());
        } finally {
            releaseLock();
        }
    }

    /**
     * Specifies the first frozen column together with the number of frozen columns.
     */
    public void setFixedCols(int col, int numCols) throws CellException {
        // Throws code 7 unless col and numCols are non-negative and end by 16384. col 16380 with 5
        // columns gives 16385 and fails.
        if (col < 0 || numCols < 0 || col+numCols > 16384) {
            throwException((short) 7);
        }
        getLock();

        SheetView oscViewInfo = sheetViewInfo();
        oscViewInfo.setFixedCol1(col);
        oscViewInfo.setFixedCols(numCols);

        // When panes are already frozen, the existing row freeze (the upper pane's top row and
        // splitY) is carried into the new freeze, so changing columns keeps frozen rows.
        int focusTop = 0, splitY = 0;
        if (sheetViewInfo().isFrozenPanes()) {
            focusTop = sheetViewInfo().getTopRowInUpperPane();
            splitY = sheetViewInfo().getSplitY();
        }

        // Freezes while either columns or kept rows remain, and unfreezes otherwise. With col 2, 3
        // columns and no row split, the freeze is made at the active pane's top row and left
        // column 2, with row split 0 and column split 5.
        if (numCols > 0 || splitY > 0) {
            view.setFrozen(
                splitY != 0 ? focusTop : oscViewInfo.getTopRowInActivePane(),
                numCols != 0 ? col : oscViewInfo.getLeftColInActivePane(),
                splitY != 0 ? focusTop + splitY : 0,
                numCols != 0 ? col + numCols : 0,
                false);
        } else {
            view.unfreeze();
        }
        releaseLock();
    }

    /**
     * Specifies the number of frozen columns.
     */
    public void setFixedCols(int numCols) throws CellException {
        // Keeps the current first frozen column and changes only the count.
        getLock();
        setFixedCols(sheetViewInfo().getFixedCol1(), numCols);
        releaseLock();
    }

    /**
     * Specifies the first frozen row.
     */
    public void setFixedRow(int row) throws CellException {
        getLock();
        try {
            setFixedRows(row, sheetViewInfo().getFixedRows());
        } finally {
            releaseLock();
        }
    }

    /**
     * Specifies the first frozen row and the number of frozen rows.
     */
    public void setFixedRows(int row, int numRows) throws CellException {
        // Mirrors setFixedCols for rows, with the end limit 1048576. An existing column freeze is
        // kept through the left pane's left column and splitX.
        if (row < 0 || numRows < 0 || row+numRows > 1048576) {
            throwException((short) 7);
        }
        getLock();

        SheetView oscViewInfo = sheetViewInfo();
        oscViewInfo.setFixedRow1(row);
        oscViewInfo.setFixedRows(numRows);

        int focusLeft = 0, splitX = 0;
        if (sheetViewInfo().isFrozenPanes()) {
            focusLeft = sheetViewInfo().getLeftColInLeftPane();
            splitX = sheetViewInfo().getSplitX();
        }

        // With row 0, 2 rows and no column split, the freeze is made at row 0 with row split 2,
        // column split 0 and the active pane's left column.
        if (numRows <= 0 && splitX <= 0) {
            view.unfreeze();
        } else {
            view.setFrozen(
                numRows != 0 ? row : oscViewInfo.getTopRowInActivePane(),
                splitX != 0 ? focusLeft : oscViewInfo.getLeftColInActivePane(),
                numRows != 0 ? row + numRows : 0,
                splitX != 0 ? focusLeft + splitX : 0,
                false);
        }
        releaseLock();
    }

    /**
     * Specifies the number of frozen rows.
     */
    public void setFixedRows(int numRows) throws CellException {
        getLock();
        setFixedRows(sheetViewInfo().getFixedRow1(), numRows);
        releaseLock();
    }

    public void setFormatPaintMode(boolean formatPaintMode) throws CellException {
        getLock();
        if (formatPaintMode) {
            controller.startFormatPaint();
        } else {
            controller.cancelFormatPaint();
        }
        releaseLock();
    }

    /**
     * Writes through the action with locale info from getBasicLocaleInfo(536870912). The
     * sheet-numbered form writes to the sheet directly instead of through the action.
     */
    public void setFormula(int row, int col, String formula) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        try {
            action().setFormula(row, col, false, formula, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public void setFormula(int sheet, int row, int col, String formula) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        try {
            checkSheet(sheet).setFormula(row, col, formula, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public void setFormula(String formula) throws CellException {
        getLock();
        try {
            checkActiveCell();
            action().setFormula(
                getActiveRow(), getActiveCol(),
                false, formula, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public void setFormulaLocal(int row, int col, String formula) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        try {
            action().setFormula(row, col, false, formula, getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public void setFormulaLocal(int sheet, int row, int col, String formula) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        try {
            checkSheet(sheet).setFormula(row, col, formula, getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    public void setFormulaLocal(String formula) throws CellException {
        getLock();
        checkActiveCell();
        action().setFormula(
            getActiveRow(), getActiveCol(),
            false, formula, getBook().getGroup().getBasicLocaleInfo());
        releaseLock();
    }

    public void setGroup(String name) throws CellException {
        getLock();
        try {
            book().setGroupName(name);
        } finally {
            releaseLock();
        }
    }

    public void setHeaderHeight(int height) throws CellException {
        getLock();
        try {
            action().setHeaderHeight(height);
        } finally {
            releaseLock();
        }
    }

    public void setHeaderSelection(boolean row, boolean col, boolean topLeft) {
        getLock();
        selection().setHeadersSelected(row, col, topLeft);
        releaseLock();
    }

    public void setHeaderWidth(int width) throws CellException {
        getLock();
        action().setHeaderWidth(width);
        releaseLock();
    }

    public void setIterationEnabled(boolean iterationEnabled) {
        getLock();
        book().setIterationEnabled(iterationEnabled);
        releaseLock();
    }

    public void setIterationMax(int max) {
        getLock();
        book().setIterationMax(max);
        releaseLock();
    }

    public void setIterationMaxChange(double value) {
        getLock();
        book().setIterationMaxChange(value);
        releaseLock();
    }

    public void setLeftCol(int leftCol) throws CellException {
        YS.checkCol(leftCol);
        getLock();
        view.setLeftCol(leftCol);
        releaseLock();
    }

    public void setLogical(int row, int col, boolean value) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        action().setLogical(row, col, value);
        releaseLock();
    }

    /**
     * Sheet-numbered writes go to the sheet itself, not through the action used by the
     * current-sheet forms.
     */
    public void setLogical(int sheet, int row, int col, boolean value) throws CellException {
        getLock();
        try {
            checkSheetCell(sheet, row, col).setLogical(row, col, value);
        } finally {
            releaseLock();
        }
    }

    /**
     * The column must be at least the current minimum and at most 16383. getMinCol takes and
     * releases the lock on its own before this method locks.
     */
    public void setMaxCol(int col) throws CellException {
        if (col < getMinCol() || col > 16383)
            throw (new BI.OC());
        getLock();
        sheetViewInfo().setMaxCol(col);
        releaseLock();
    }

    /**
     * The same rule for rows: from the current minimum up to 1048575.
     */
    public void setMaxRow(int row) throws CellException {
        if (row < getMinRow() || row > 1048575)
            throw (new BI.OC());
        getLock();
        sheetViewInfo().setMaxRow(row);
        releaseLock();
    }

    /**
     * The minimum is checked only against sheet bounds, not against the current maximum.
     */
    public void setMinCol(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        sheetViewInfo().setMinCol(col);
        releaseLock();
    }

    public void setMinRow(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        sheetViewInfo().setMinRow(row);
        releaseLock();
    }

    /**
     * isValidMode accepts more values than this switch handles, so valid modes without a case
     * still throw BI.SS.
     */
    public void setMode(short mode) throws BI.OC, BI.SS {
        if (!isValidMode(mode)) {
            throw (new BI.OC());
        }
        getLock();
        // Modes 1, 2, 3 and 6 draw shapes 2, 0, 1 and 3, the reverse of getMode's mapping. Modes 5
        // and 20 call drawFormControl with an AS of that type, built on the drawing model's client
        // view.
        switch (mode) {
            case 0:
                getDrawingModelImpl().m_dgController.cancelDrawingMode();
                break;
            case 1:
                getDrawingModelImpl().m_dgController.drawShape((short) 2);
                break;
            case 2:
                getDrawingModelImpl().m_dgController.drawShape((short) 0);
                break;
            case 3:
                getDrawingModelImpl().m_dgController.drawShape((short) 1);
                break;
            case 5:
                getDrawingModelImpl().m_dgController.drawFormControl(
                    new AS(OG.fromClientView(getDrawingModelImpl().m_clientView), (short) 5));
                break;
            case 6:
                getDrawingModelImpl().m_dgController.drawShape((short) 3);
                break;
            case 20:
                getDrawingModelImpl().m_dgController.drawFormControl(
                    new AS(OG.fromClientView(getDrawingModelImpl().m_clientView), (short) 20));
                break;
            default:
                // This path leaves the switch by throwing, so the lock is released here rather
                // than by the release below.
                releaseLock();
                throw (new BI.SS());
        }
        releaseLock();
    }

    public void setNumber(int row, int col, double value) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        action().setNumber(row, col, value);
        releaseLock();
    }

    public void setNumber(int sheet, int row, int col, double value) throws CellException {
        getLock();
        try {
            checkSheetCell(sheet, row, col).setNumber(row, col, value);
        } finally {
            releaseLock();
        }
    }

    /**
     * checkProhibited runs first, as in insertSheets and deleteSheets.
     */
    public void setNumSheets(int numSheets) throws CellException {
        getLock();
        try {
            book().checkProhibited(Integer.MIN_VALUE);
            book().setNumSheets(numSheets);
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets a custom palette entry; index is relative to the first custom entry.
     */
    public void setPaletteRGB(int index, int red, int green, int blue) throws CellException {
        // index 0 to 55 maps to palette entries 8 to 63, so index 0 sets entry 8.
        if (index < 0 || index > 55)
            throw new BI.OC();
        getLock();
        try {
            bookImpl().setPaletteEntry(8 + index, red, green, blue);
        } finally {
            releaseLock();
        }
    }

    /**
     * Accepts only 0 and then does nothing. Any other mode throws BI.SS.
     */
    public void setPolyEditMode(short mode) throws BI.SS {
        if (mode != 0) throw (new BI.SS());
    }

    public void setPrecisionAsDisplayed(boolean precisionAsDisplayed) {
        getLock();
        book().setPrecisionAsDisplayed(precisionAsDisplayed);
        releaseLock();
    }

    public void setPrintArea(String range) throws CellException {
        getLock();
        try {
            bookImpl().setPrintArea(sheetImpl(), range, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public void setPrintAreaLocal(String range) throws CellException {
        getLock();
        bookImpl().setPrintArea(sheetImpl(), range, getBook().getGroup().getBasicLocaleInfo());
        releaseLock();
    }

    /**
     * Builds a comma-separated list of start:end texts from every selected area that is not the
     * whole sheet, each formatted with both flags true, and passes it to setPrintArea(String). If
     * every area is the whole sheet, an empty string is passed.
     */
    public void setPrintArea() throws CellException {
        getLock();
        try {
            BI.PZ sb = getAPICharBuffer();
            for (int index = 0; index < selection().getAreaCount(); index++) {
                KK area = selection().getAreaConst(index);
                if (!area.isWholeSheet()) {
                    // A comma is added only once something has been written, so the first range
                    // has no leading separator.
                    if (sb.m_nLength > 0) {
                        sb.append(',');
                    }
                    YS.formatRCNr(area.getRow1(), area.getCol1(), true, true, sb);
                    sb.append(':');
                    YS.formatRCNr(area.getRow2(), area.getCol2(), true, true, sb);
                }
            }
            setPrintArea(sb.toString());
        } finally {
            releaseLock();
        }
    }

    /**
     * Print setters write the current sheet's print info.
     */
    public void setPrintBottomMargin(double margin) {
        getLock();
        printInfo().setBottomMargin(margin);
        releaseLock();
    }

    public void setPrintColHeading(boolean showHeadings) {
        getLock();
        printInfo().setShowColHeading(showHeadings);
        releaseLock();
    }

    /**
     * Set the sheet's footer.
     */
    public void setPrintFooter(String footer) {
        getLock();
        printInfo().setFooter(footer);
        releaseLock();
    }

    /**
     * Set the space between the bottom margin and the footer.
     */
    public void setPrintFooterMargin(double margin) {
        getLock();
        printInfo().setFooterMargin(margin);
        releaseLock();
    }

    public void setPrintGridLines(boolean showGridLines) {
        getLock();
        printInfo().setShowGridLines(showGridLines);
        releaseLock();
    }

    public void setPrintHCenter(boolean center) {
        getLock();
        printInfo().setHCenter(center);
        releaseLock();
    }

    /**
     * Set the sheet's header.
     */
    public void setPrintHeader(String header) {
        getLock();
        printInfo().setHeader(header);
        releaseLock();
    }

    /**
     * Set the space between the top margin and the header.
     */
    public void setPrintHeaderMargin(double margin) {
        getLock();
        printInfo().setHeaderMargin(margin);
        releaseLock();
    }

    public void setPrintLandscape(boolean isLandscape) {
        getLock();
        printInfo().setLandscape(isLandscape);
        releaseLock();
    }

    public void setPrintLeftMargin(double margin) {
        getLock();
        printInfo().setLeftMargin(margin);
        releaseLock();
    }

    public void setPrintLeftToRight(boolean isLeftToRight) {
        getLock();
        printInfo().setLeftToRight(isLeftToRight);
        releaseLock();
    }

    public void setPrintNoColor(boolean noColor) {
        getLock();
        printInfo().setNoColor(noColor);
        releaseLock();
    }

    public void setPrintPaperSize(short paperSize) throws CellException {
        getLock();
        printInfo().setPaperSize(paperSize);
        releaseLock();
    }

    public void setPrintPaperSize(int width, int height) throws CellException {
        getLock();
        printInfo().setPaperSize(width, height);
        releaseLock();
    }

    public void setPrintRightMargin(double margin) {
        getLock();
        printInfo().setRightMargin(margin);
        releaseLock();
    }

    public void setPrintRowHeading(boolean showHeadings) {
        getLock();
        printInfo().setShowRowHeading(showHeadings);
        releaseLock();
    }

    /**
     * The scale must lie between 10 and 400 inclusive.
     */
    public void setPrintScale(int scalePercent) throws CellException {
        if (scalePercent < 10 || scalePercent > 400) {
            throw (new BI.OC());
        }
        getLock();
        printInfo().setScale(scalePercent);
        releaseLock();
    }

    /**
     * Fit counts must be at least 1 only when fitToPage is true. Otherwise they are stored as
     * given.
     */
    public void setPrintScale(int scalePercent, boolean fitToPage, int fitWidth, int fitHeight) throws CellException {
        if (scalePercent < 10 || scalePercent > 400 || (fitToPage && (fitHeight < 1 || fitWidth < 1))) {
            throw (new BI.OC());
        }
        getLock();
        printInfo().setScale(scalePercent);
        printInfo().setFitToPage(fitToPage);
        printInfo().setFitHeight(fitHeight);
        printInfo().setFitWidth(fitWidth);
        releaseLock();
    }

    /**
     * 0 is accepted here; only negative values throw.
     */
    public void setPrintScaleFitHPages(int fitHPages) throws CellException {
        if (fitHPages < 0) {
            throw (new BI.OC());
        }
        getLock();
        printInfo().setFitWidth(fitHPages);
        releaseLock();
    }

    public void setPrintScaleFitToPage(boolean isFitToPage) {
        getLock();
        printInfo().setFitToPage(isFitToPage);
        releaseLock();
    }

    public void setPrintScaleFitVPages(int fitVPages) throws CellException {
        if (fitVPages < 0) {
            throw (new BI.OC());
        }
        getLock();
        printInfo().setFitHeight(fitVPages);
        releaseLock();
    }

    public void setPrintTitles(String range) throws CellException {
        getLock();
        try {
            bookImpl().setPrintTitles(sheetImpl(), range, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    public void setPrintTitlesLocal(String range) throws CellException {
        getLock();
        try {
            bookImpl().setPrintTitles(sheetImpl(), range, getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }

    /**
     * Only areas made of whole rows or of whole columns, but not both, are listed. An area of
     * whole columns 0 to 1 qualifies, while a whole-sheet area, which is both, does not.
     */
    public void setPrintTitles() throws CellException {
        getLock();
        BI.PZ sb = getAPICharBuffer();
        for (int index = 0; index < selection().getAreaCount(); index++) {
            KK area = selection().getAreaConst(index);
            boolean wholeCols = area.isWholeCols();
            boolean wholeRows = area.isWholeRows();
            if (((wholeCols) || (wholeRows)) && wholeCols != wholeRows) {
                if (sb.m_nLength > 0) {
                    sb.append(',');
                }
                YS.formatRCNr(area.getRow1(), area.getCol1(), true, true, sb);
                sb.append(':');
                YS.formatRCNr(area.getRow2(), area.getCol2(), true, true, sb);
            }
        }
        setPrintTitles(sb.toString());
        releaseLock();
    }

    public void setPrintTopMargin(double margin) {
        getLock();
        printInfo().setTopMargin(margin);
        releaseLock();
    }

    public void setPrintVCenter(boolean center) {
        getLock();
        printInfo().setVCenter(center);
        releaseLock();
    }

    public void setRepaint(boolean serverDrawing) {
        getLock();
        view.setRepaint(serverDrawing);
        releaseLock();
    }

    /**
     * Passing -1 selects the whole columns of the first selected area.
     */
    public void setRow(int row) throws CellException {
        getLock();
        checkActiveCell();
        if (row == -1) {
            KK firstArea = selection().getAreaConst(0);
            // Selects rows 0 to 1048575 across the first area's columns, seeded at row 0 of its
            // first column.
            selectRange(0, firstArea.getCol1(), 1048575, firstArea.getCol2(), 0, firstArea.getCol1(), true);
        } else {
            YS.checkRow(row);
            setActiveCell(row, getActiveCol());
        }
        releaseLock();
    }

    public void setRowHeaderSelected(boolean selected) {
        getLock();
        selection().setRowHeaderSelected(selected);
        releaseLock();
    }

    public void setRowHeight(int startRow, int endRow, int pointHeight, boolean setDefaultHeight, boolean autoHeight) throws CellException {
        YS.checkRows(startRow, endRow);
        getLock();
        action().setRowHeight(startRow, endRow, pointHeight, setDefaultHeight, autoHeight);
        releaseLock();
    }

    public void setRowHeight(int row, int height) throws CellException {
        setRowHeight(row, row, height, /*setDefaultHeight*/false, /*autoHeight*/false);
    }

    /**
     * The book's checkRecalc(true) runs before the view sizes the rows. Under the note below,
     * setRowHeightAuto(4, 8, 0, 3, false) covers rows 4 to 8 across columns 0 to 3.
     */
    public void setRowHeightAuto(int startRow, int endRow, int minWidth, int height, boolean baseOnWidth) throws CellException {
        getLock();
        bookImpl().checkRecalc(true);
        // the view takes the cells corner to corner: first row and column, last row and column
        view.setRowHeightAuto(startRow, minWidth, endRow, height, baseOnWidth, false);
        releaseLock();
    }

    public void setRowHeightAutomatic(int row, boolean autoHeight) throws CellException {
        setRowHeight(row, row, -1, /*setDefaultHeight*/false, autoHeight);
    }

    public void setRowHidden(int startRow, int endRow, boolean hidden) throws CellException {
        YS.checkRows(startRow, endRow);
        getLock();
        action().setRowHidden(startRow, endRow, hidden);
        releaseLock();
    }

    public void setRowHidden(int row, boolean hidden) throws CellException {
        setRowHidden(row, row, hidden);
    }

    public void setRowMode(boolean entireRow) {
        getLock();
        sheetViewInfo().setRowMode(entireRow);
        releaseLock();
    }

    public void setRowOutlineLevel(int startRow, int endRow, int level, boolean isCollapsed) throws CellException {
        YS.checkRows(startRow, endRow);
        YS.checkOutlineLevel(level, isCollapsed);
        getLock();
        try {
            sheet().setRowOutlineLevel(startRow, endRow, level, isCollapsed);
        } finally {
            releaseLock();
        }
    }

    public void setRowSummaryBeforeDetail(boolean beforeRow) {
        getLock();
        sheetImpl().setRowSummaryBeforeDetail(beforeRow);
        releaseLock();
    }

    public void setRowText(int row, String entireRowText) throws CellException {
        YS.checkRow(row);
        if (entireRowText != null && entireRowText.length() > 255) {
            throwException((short) 25);
        }
        getLock();
        action().setRowText(row, entireRowText);
        releaseLock();
    }

    public void setScrollToLastRC(boolean scroll) {
        getLock();
        bookViewInfo().setScrollToLastRC(scroll);
        releaseLock();
    }

    /**
     * Uses only the RangeRef's rows and columns, and it reaches fireSelectionChanged through the
     * four-int form.
     */
    public void setSelection(RangeRef selection) throws CellException {
        getLock();
        try {
            setSelection(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2());
        } finally {
            releaseLock();
        }
    }

    public void setSelection(String cellRef) throws CellException {
        getLock();
        try {
            view.setSelection(cellRef, getBook().getGroup().getBasicLocaleInfo(536870912));
        } finally {
            releaseLock();
        }
    }

    /**
     * Selects the block seeded at its top-left corner, then fires the controller's
     * selection-changed event. The String and GRObject forms do not call fireSelectionChanged
     * themselves.
     */
    public void setSelection(int startRow, int startCol, int endRow, int endCol) throws CellException {
        getLock();
        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        selectRange(startRow, startCol, endRow, endCol, startRow, startCol, true);
        controller().fireSelectionChanged();
        releaseLock();
    }

    /**
     * Replaces the shape selection rather than adding to it. A D_2 is swallowed.
     */
    public void setSelection(GRObject obj) {
        getLock();
        try {
            S.UC cls = shapeSelection();
            cls.setSelection(obj.getShapeImpl(), cls.getSelectionType());
        } catch (D_2 ex) {
            return;
        } finally {
            releaseLock();
        }
    }

    public void setSelectionLocal(String cellRef) throws CellException {
        getLock();
        view.setSelection(cellRef, getBook().getGroup().getBasicLocaleInfo());
        releaseLock();
    }

    /**
     * Keeps the first area's rows and start column. If the new end lies before the start, the
     * start moves to it: start 5 with new end 3 gives columns 3 to 3.
     */
    public void setSelEndCol(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        checkSelection();
        KK selectionArea = selection().getAreaConst(0);
        int startCol = selectionArea.getCol1();
        if (startCol > col)
            startCol = col;
        setSelection(selectionArea.getRow1(), startCol, selectionArea.getRow2(), col);
        releaseLock();
    }

    /**
     * Same rule for rows: a new end row above the start pulls the start up to it.
     */
    public void setSelEndRow(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        checkSelection();
        KK selectionArea = selection().getAreaConst(0);
        int startRow = selectionArea.getRow1();
        if (startRow > row)
            startRow = row;
        setSelection(startRow, selectionArea.getCol1(), row, selectionArea.getCol2());
        releaseLock();
    }

    /**
     * If the new start lies past the end, the end moves to it: end 2 with new start 6 gives
     * columns 6 to 6.
     */
    public void setSelStartCol(int col) throws CellException {
        YS.checkCol(col);
        getLock();
        checkSelection();
        KK selectionArea = selection().getAreaConst(0);
        int endCol = selectionArea.getCol2();
        if (endCol < col)
            endCol = col;
        setSelection(selectionArea.getRow1(), col, selectionArea.getRow2(), endCol);
        releaseLock();
    }

    /**
     * Same rule for rows: a new start row below the end pushes the end down to it.
     */
    public void setSelStartRow(int row) throws CellException {
        YS.checkRow(row);
        getLock();
        checkSelection();
        KK selectionArea = selection().getAreaConst(0);
        int endRow = selectionArea.getRow2();
        if (endRow < row)
            endRow = row;
        setSelection(row, selectionArea.getCol1(), endRow, selectionArea.getCol2());
        releaseLock();
    }

    /**
     * checkSheet rejects numbers outside the book before the view switches.
     */
    public void setSheet(int index) throws CellException {
        getLock();
        try {
            view.setSheet(checkSheet(index));
        } finally {
            releaseLock();
        }
    }

    /**
     * checkProhibited runs before the sheet number is validated.
     */
    public void setSheetName(int index, String name) throws CellException {
        getLock();
        try {
            book().checkProhibited(Integer.MIN_VALUE);
            checkSheet(index).setName(name);
        } finally {
            releaseLock();
        }
    }

    public void setSheetSelected(int sheetNum, boolean selected) throws CellException {
        getLock();
        bookViewInfo().setSheetSelected(sheetNum, selected);
        releaseLock();
    }

    public void setShowColHeading(boolean showHeadings) {
        getLock();
        sheetViewInfo().setShowColHeading(showHeadings);
        releaseLock();
    }

    public void setShowEditBar(boolean showEditBar) {
        getLock();
        bookViewInfo().setShowEditBar(showEditBar);
        releaseLock();
    }

    public void setShowEditBarCellRef(boolean showEditBarCellRef) {
        getLock();
        bookViewInfo().setShowEditBarCellRef(showEditBarCellRef);
        releaseLock();
    }

    public void setShowFormulas(boolean showFormulas) {
        getLock();
        sheetViewInfo().setShowFormulas(showFormulas);
        releaseLock();
    }

    public void setShowGridLines(boolean showGridLines) {
        getLock();
        sheetViewInfo().setShowGridLines(showGridLines);
        releaseLock();
    }

    /**
     * @param mode Use Off or On or Auto
     */
    public void setShowHScrollBar(short mode) throws CellException {
        YS.checkOffOnAuto(mode);
        getLock();
        sheetViewInfo().setShowHScrollbar(mode);
        releaseLock();
    }

    public void setShowRowHeading(boolean showHeadings) {
        getLock();
        sheetViewInfo().setShowRowHeading(showHeadings);
        releaseLock();
    }

    /**
     * @param mode Use Off or On or Auto
     */
    public void setShowSelections(short mode) throws CellException {
        YS.checkOffOnAuto(mode);
        getLock();
        sheetViewInfo().setShowSelections(mode);
        releaseLock();
    }

    /**
     * @param mode Use Off or On or Auto
     */
    public void setShowTabs(short mode) throws CellException {
        YS.checkOffOnAuto(mode);
        getLock();
        bookViewInfo().setShowTabs(mode);
        releaseLock();
    }

    public void setShowTypeMarkers(boolean showTypeMarkers) {
        getLock();
        bookViewInfo().setShowTypeMarkers(showTypeMarkers);
        releaseLock();
    }

    /**
     * @param mode Use Off or On or Auto
     */
    public void setShowVScrollBar(short mode) throws CellException {
        YS.checkOffOnAuto(mode);
        getLock();
        sheetViewInfo().setShowVScrollbar(mode);
        releaseLock();
    }

    public void setShowZeroValues(boolean showZeroValues) {
        getLock();
        sheetViewInfo().setShowZeroValues(showZeroValues);
        releaseLock();
    }

    /**
     * Inserts tab separated text into the cells starting at the given cell.
     * @return reference area encapsulating the values added to the spreadsheet.
     */
    public RangeRef setTabbedText(int seedRow, int seedCol, boolean keepLastLine, String sourceText) throws CellException {
        YS.checkRowAndCol(seedRow, seedCol);

        getLock();
        try {
            YH sheet = sheetImpl();
            // The RangeRef starts as the single seed cell on the current sheet. setClipText
            // receives it, and the same object is returned, so the result is whatever setClipText
            // leaves in it.
            RangeRef addedArea = new RangeRef(seedRow, seedCol, sheet);
            sheet.setClipText(sourceText, addedArea, keepLastLine, !keepLastLine);
            return addedArea;
        } finally {
            releaseLock();
        }
    }

    /**
     * Set the cell to wrap text when the text contains a newline.
     */
    private void wrapNewlineText(int sheetNum, int row, int col, String text) throws CellException {
        // Only text containing a line feed changes the format. The cell's current format is read,
        // word wrap is switched on, and it is written back through setCellFormat, which applies
        // the sheet's format permission check.
        if (text != null && text.indexOf("\n")>=0) {
            YH sheet = checkSheetCell(sheetNum, row, col);
            EC fmt = sheet.getCellFormat(row, col, row, col);
            fmt.getAlignFormat().setWordWrap(true);
            setCellFormat(fmt, sheetNum, row, col, sheetNum, row, col);
        }
    }

    /**
     * @param value Text of formula or constant.
     * @param sheetNum 0-based sheet number
     * @param row 0-based row
     * @param col 0-based column
     */
    public void setText(int sheetNum, int row, int col, String value) throws CellException {
        // The cell is written first and the wrap applied second, so a refused format check still
        // leaves the new text in place.
        getLock();
        try {
            checkSheetCell(sheetNum, row, col).setText(row, col, value);
            wrapNewlineText(sheetNum, row, col, value);
        } finally {
            releaseLock();
        }
    }

    /**
     * Applies the specified text to a cell at row, col.
     * @param row 0-based row
     * @param col 0-based column
     */
    public void setText(int row, int col, String text) throws CellException {
        YS.checkRowAndCol(row, col);
        getLock();
        try {
            // Writes through the action, then applies the wrap on the current sheet's number.
            action().setText(row, col, text);
            wrapNewlineText(getSheet(), row, col, text);
        } finally {
            releaseLock();
        }
    }

    public void setTextSelection(int start, int length) throws CellException {
        getLock();
        view.Z(start, length);
        releaseLock();
    }

    public void setTopLeftHeaderSelected(boolean selected) {
        getLock();
        selection().setTopLeftHeaderSelected(selected);
        releaseLock();
    }

    public void setTopLeftText(String text) throws CellException {
        if (text != null && text.length() > 255) {
            throwException((short) 25);
        }
        getLock();
        action().setTopLeftText(text);
        releaseLock();
    }

    public void setTopRow(int topRow) throws CellException {
        YS.checkRow(topRow);
        getLock();
        view.setTopRow(topRow);
        releaseLock();
    }

    /**
     * The scale must be 10 to 400. The current sheet's view info is set directly, then the loop
     * steps through action with start and getNext and applies the scale for each step whose sheet
     * differs from the current one.
     */
    public void setViewScale(int scale) throws CellException {
        if (scale < 10 || scale > 400)
            throw (new BI.OC());

        getLock();
        sheetViewInfo().setScale(scale);
        S_2 action = action();
        YH selSheet = sheet();
        action.start();
        while (action.getNext()) {
            if (action.B != selSheet)
                action.B.C(action.I).setScale(scale);
        }
        releaseLock();
    }

    public void setWorkbookName(String name) {
        getLock();
        book().setName(name);
        releaseLock();
    }

    /**
     * getRow and getCol throw WG when nothing is selected, before showCell runs.
     */
    public void showActiveCell() throws CellException {
        getLock();
        view.showCell(getRow(), getCol());
        releaseLock();
    }

    public void sort(
        int startRow, int startCol, int endRow, int endCol, boolean byRows, int[] sortingInfo) throws CellException {

        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        sheet().sort(startRow, startCol, endRow, endCol, byRows, sortingInfo);
        releaseLock();
    }

    /**
     * Keys are counted up to the first zero. Criteria 2, -1, 0 give a count of 2, and 0, 5, 7 give
     * 0, because the scan stops at the first zero even if later keys are set.
     */
    public void sort3(
        int startRow, int startCol, int endRow, int endCol, boolean byRows,
        int criteria0, int criteria1, int criteria2) throws CellException {

        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        int[] sortingInfo = new int[3];
        sortingInfo[0] = criteria0;
        sortingInfo[1] = criteria1;
        sortingInfo[2] = criteria2;
        int i;
        for (i=0; i<sortingInfo.length; i++) {
            if (sortingInfo[i] == 0)
                break;
        }
        YH sheet = sheetImpl();
        sheet.sort(startRow, startCol, endRow, endCol, byRows, sortingInfo, i);
        releaseLock();
    }

    /**
     * Starts editing the active cell.
     */
    public void startEdit(boolean beepAtStartAndEnd, boolean flipDropDown, boolean selectFromDropDown) {
        getLock();
        controller.I(beepAtStartAndEnd, flipDropDown, selectFromDropDown, 0, null);
        releaseLock();
    }

    public int twipsToCharWidth(int twips) {
        return view.getPainter(view.getActivePane(), 32).P.convertColWidth(twips, false);
    }

    /**
     * The view converts the pair into a row and column in an LK, which is wrapped in a CellRef
     * with the active pane.
     */
    public CellRef twipsToRC(int row, int col) {
        getLock();
        LK internalPt = new LK();
        view.twipsToRC(row, col, internalPt);
        CellRef cellRef = new CellRef(getActivePane(), internalPt.getRow(), internalPt.getCol());
        releaseLock();
        return cellRef;
    }

    /**
     * Writes the spreadsheet to a file using the specified file name and formatType.
     * @param fileName File name to write to.
     */
    public void write(String fileName, short formatType) throws IOException, CellException {
        // Format 15 goes to writeXLSX. Every other value is wrapped in an ML and must then pass
        // checkWriteFormat.
        if (formatType == 15) {
            writeXLSX(fileName);
            return;
        }
        write(fileName, new ML(formatType));
    }

    public void write(String fileName, int startSheetNum, int startRow, int startCol, int endSheetNum, int endRow, int endCol, short formatType) throws IOException, CellException {
        write(fileName, startSheetNum, startRow, startCol, endSheetNum, endRow, endCol, new ML(formatType));
    }

    /**
     * Writes the range to the file; the file is deleted if writing fails.
     */
    public void write(String fileName, int startSheetNum, int startRow, int startCol, int endSheetNum, int endRow, int endCol, ML mlInfo) throws IOException, CellException {
        FileOutputStream output = new FileOutputStream(fileName);
        try {
            write(output, startSheetNum, startRow, startCol, endSheetNum, endRow, endCol, mlInfo);
            // Setting output to null after a successful close tells the finally block there is
            // nothing to clean up. On any exception output is still set, so the stream is closed
            // and the partial file deleted.
            output.close();
            output = null;
        } finally {
            if (output != null) {
                output.close();
                AD.deleteFile(fileName);
            }
        }
    }

    public void write(OutputStream oOST, int startSheetNum, int startRow, int startCol, int endSheetNum, int endRow, int endCol, short formatType) throws IOException, CellException {

        write(oOST, startSheetNum, startRow, startCol, endSheetNum, endRow, endCol, new ML(formatType));
    }

    /**
     * The format is checked before the lock is taken. The book receives the current sheet together
     * with the name and the ML.
     */
    public void write(String fileName, ML mlInfo) throws IOException, CellException {
        checkWriteFormat(mlInfo.I);
        getLock();
        try {
            book().write(sheet(), fileName, mlInfo);
        } finally {
            releaseLock();
        }
    }

    public void write(OutputStream oOST, short formatType) throws IOException, CellException {
        if (formatType == 15) {
            writeXLSX(oOST);
            return;
        }
        write(oOST, new ML(formatType));
    }

    public void write(OutputStream formatBuffer, ML mlInfo) throws IOException, CellException {
        checkWriteFormat(mlInfo.I);
        getLock();
        try {
            book().write(sheet(), formatBuffer, mlInfo);
        } finally {
            releaseLock();
        }
    }

    /**
     * Writes the range of the given sheets as tabbed text.
     * @param oOST Pass a ByteArrayOutputStream to get the text as a Byte array.
     */
    public void write(OutputStream oOST, int startSheetNum, int startRow, int startCol, int endSheetNum, int endRow, int endCol, ML mlInfo) throws IOException, CellException {
        // Only formats 3, 6, 15 and 16 are accepted here, and 6 and 16 set forHtml.
        if (mlInfo.I != 3 && mlInfo.I != 6 && mlInfo.I != 15 && mlInfo.I != 16) {
            throw (new BI.OC());
        }

        boolean forHtml = (mlInfo.I == 6 || mlInfo.I == 16);
        int code = mlInfo.Z;
        // For 15 and 16 a code of 0 becomes 1200, and any code other than 1200 or 1201 throws
        // BI.OC. For 3 and 6 the code passes unchanged.
        if (mlInfo.I == 15 || mlInfo.I == 16) {
            if (code == 0)
                code = 1200;
            else if (code != 1200 && code != 1201)
                throw (new BI.OC());
        }

        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        // A failed sheet range check releases the lock and rethrows RC here, because the finally
        // of the try below is not yet in effect.
        try {
            checkSheets(startSheetNum, endSheetNum);
        } catch (RC ex) {
            releaseLock();
            throw ex;
        }
        try {
            // Each sheet from start to end writes the same row and column block into one shared
            // H.TI wrapper, which is released after the last sheet.
            H.TI output = new H.TI(oOST);
            for (int sheetNum = startSheetNum; sheetNum <= endSheetNum; sheetNum++) {
                book().getSheet(sheetNum)
                    .writeTabbedText(startRow, startCol, endRow, endCol, forHtml, output, null, (short)code);
            }
            output.release();
        } catch (Exception ex) {
            throw (new IOException(ex.getMessage()));
        } finally {
            releaseLock();
        }
    }

    /**
     * Uses format 11.
     */
    public byte[] writeToBlob() throws IOException, CellException {
        return writeToBlob(new ML((short) 11));
    }

    /**
     * Returns the book as a byte array in the format given by the ML.
     */
    public byte[] writeToBlob(ML mlInfo) throws IOException, CellException {
        getLock();
        byte[] data = book().writeToBlob(sheet(), mlInfo);
        releaseLock();
        return data;
    }

    /**
     * Parses the URL first, so a malformed string fails before anything is written. Format 15 goes
     * to writeXLSXURL.
     */
    public void writeURL(String destURLStr, short formatType) throws IOException, CellException {
        URL destURL = new URL(destURLStr);
        if (formatType == 15) {
            writeXLSXURL(destURL);
        } else {
            writeURL(destURL, formatType);
        }
    }

    /**
     * Writes the spreadsheet to the specified URL using the given format type.
     * @param destURL Destination URL to write to.
     */
    public void writeURL(URL destURL, short formatType) throws IOException, CellException {
        if (formatType == 15) {
            writeXLSXURL(destURL);
            return;
        }
        writeURL(destURL, new ML(formatType));
    }

    public void writeURL(URL destURL, ML mlInfo) throws IOException, CellException {
        checkWriteFormat(mlInfo.I);
        getLock();
        try {
            bookImpl().writeURL(sheet(), destURL, mlInfo);
        } finally {
            releaseLock();
        }
    }

    public void setBookProtection(boolean enabled, String password, int permissions) throws CellException {
        getLock();
        book().setProtection(enabled, password, permissions);
        releaseLock();
    }

    /**
     * Selects the range; the active cell is scrolled into view unless updateReference is true.
     */
    void selectRange(int startRow, int startCol, int endRow, int endCol, int seedRow, int seedCol, boolean updateReference) {
        // The seed cell fills both of the trailing coordinate pairs.
        selection().setSelection(startRow, startCol, endRow, endCol, seedRow, seedCol, seedRow, seedCol);

        if (!updateReference) {
            view.showCell(getActiveRow(), getActiveCol());
        }
    }

    /**
     * Uses only the first selected area. getTabbedText takes the lock again inside the one held
     * here.
     */
    String copyTabbedText(boolean getCellValues) throws CellException {
        getLock();
        checkSelection();
        KK selectionArea = selection().getAreaConst(0);
        String text = getTabbedText(
            selectionArea.getRow1(), selectionArea.getCol1(),
            selectionArea.getRow2(), selectionArea.getCol2(),
            getCellValues);
        releaseLock();
        return text;
    }

    /**
     * Gets the entry text of a cell.
     * @param sheet The sheet that contains the cell.
     * @param row Cell row index.
     * @param col Cell column index.
     */
    String entryAt(YH sheet, int row, int col) throws WG, CellException {
        return cellRange(sheet, row, col).getEntry();
    }

    /**
     * sheet and sheetImpl return the same object, as do book and bookImpl. None of these accessors
     * locks, so callers hold the lock themselves.
     */
    public final YH sheet() {
        return view.getSheet();
    }

    public final YH sheetImpl() {
        return view.getSheet();
    }

    public final DD controller() {
        return controller;
    }

    public final VG selection() {
        return view.getSelection();
    }

    /**
     * The action is fetched from controller on each call rather than cached.
     */
    public final S_2 action() {
        return controller.getAction();
    }

    public final RI book() {
        return view.getBook();
    }

    public final RI bookImpl() {
        return view.getBook();
    }

    public final SheetView sheetViewInfo() {
        return view.getSheetViewInfo();
    }

    final FZ bookViewInfo() {
        return view.getBookViewInfo();
    }

    /**
     * Print settings belong to the current sheet, so they follow setSheet.
     */
    public final IE printInfo() {
        return sheetImpl().getPrintInfo();
    }

    /**
     * Tests the group's lock without taking it. getFirstNumberFormat and getNextNumberFormat
     * require it to be held.
     */
    final boolean hasGroupLock() {
        return view.getBook().getGroup().hasLock();
    }

    /**
     * checkActiveCell and checkSelection make the same test, and both treat an empty area list as
     * having no active cell.
     */
    void checkActiveCell() throws WG {
        if (selection().getAreaCount()==0) {
            throw (new WG());
        }
    }

    void checkSelection() throws WG {
        if (selection().getAreaCount()==0) {
            throw (new WG());
        }
    }

    void checkAutoFillIndex(int index) throws CellException {
        if (index < 0 || index >= getAutoFillItemsCount()) {
            throw (new BI.OC());
        }
    }

    /**
     * Throws WG with eOnlyOneArea for zero areas as well as for several.
     */
    void checkSingleArea() throws WG {
        if (selection().getAreaCount()!=1) {
            throw (new WG(WG.eOnlyOneArea));
        }
    }

    /**
     * Valid numbers run from 0 to the sheet count minus one, so with 3 sheets, 3 throws BI.OC.
     */
    public YH checkSheet(int i) throws BI.OC {
        if (i < 0 || i >= book().getSheetCount())
            throw (new BI.OC());
        else
            return book().getSheet(i);
    }

    /**
     * @return Sheet that was validated.
     */
    YH checkSheetCell(int sheetNum, int row, int col) throws CellException {
        // The sheet number is checked first, then row 0 to 1048575 and column 0 to 16383, which
        // fail with code 7. The checked sheet is returned for chaining.
        if (sheetNum < 0 || sheetNum >= book().getSheetCount()) {
            throw (new BI.OC());
        }
        if(row < 0 || row > 1048575 || col < 0 || col > 16383)
            throwException((short) 7);
        return book().getSheet(sheetNum);
    }

    /**
     * Passes when 0 <= start <= end < sheet count. A reversed range such as 2 to 1 throws RC.
     */
    public void checkSheets(int startSheetNum, int endSheetNum) throws RC {
        if (!(startSheetNum < 0 || endSheetNum >= book().getSheetCount() || startSheetNum > endSheetNum))
            return;
        throw (new RC());
    }

    /**
     * Clears the one shared buffer on every call, so text read from it must be copied out before
     * any other method asks for it.
     */
    public final BI.PZ getAPICharBuffer() {
        charBuffer.clear();
        return charBuffer;
    }

    /**Returns the range API for a single cell on the active sheet.*/
    final IG cellRange(int row, int col) {
        // Passes true as the third flag to view.I, where the sheet form passes false. Only the
        // areas are reset, so the sheet list is not cleared here, unlike in the sheet form.
        view.I(scratchRange, false, true, false, false);
        scratchRange.clearAreas();
        scratchRange.add(row, col);
        return scratchRange.getRangeAPI();
    }

    /**
     * Looks the sheet up by number without a range check. setEntry runs checkSheetCell before
     * calling this.
     */
    final IG cellRange(int topSheet, int row, int col) {
        return cellRange(getBook().getSheet(topSheet), row, col);
    }

    /**Returns the range API for a single cell on the given sheet.*/
    final IG cellRange(YH sheet, int row, int col) {
        // Clears the sheet list and sets it to the given sheet, then resets the areas to the one
        // cell.
        view.I(scratchRange, false, false, false, false);
        scratchRange.clearSheets();
        scratchRange.add(R.YH.fromAPI(sheet));
        scratchRange.clearAreas();
        scratchRange.add(row, col);
        return scratchRange.getRangeAPI();
    }

    /**Returns the range API for the range described by the given text.*/
    final IG namedRange(String name) throws BA {
        // The text is evaluated relative to cell 0,0 of the current sheet with the local locale
        // info. getRange fills scratchRange, and a false result throws BA. When no sheet came
        // back, the current sheet is added, so the range API has at least one.
        scratchRange.clear();
        view.I(scratchRange, false, false, false, false);
        RI book = getBook();
        YH activeSheet = view.getSheet();
        WZ results = book.getCalcEngine().evaluate(
            name, activeSheet, 0, 0, false, book.getGroup().getBasicLocaleInfo());
        if (!results.getRange(scratchRange)) {
            throw (new BA(BI.OC.eGeneric));
        }
        if (scratchRange.getSheetCount()==0) {
            scratchRange.add(activeSheet);
        }
        return scratchRange.getRangeAPI();
    }

    /**
     * Returns a text string containing the formatted contents of a cell.
     * @param sheet The sheet that contains the cell.
     * @param row Zero based cell row index.
     * @param col Zero based cell column index.
     * @return Text string containing the formatted contents of a cell.
     */
    String formattedTextAt(YH sheet, int row, int col) throws CellException {
        YS.checkRowAndCol(row, col);
        return sheet.getFormattedText(row, col);
    }

    String formulaAt(YH sheet, int row, int col, BI.E_2 format) throws CellException {
        YS.checkRowAndCol(row, col);
        return sheet.getFormula(row, col, format);
    }

    /**
     * Writes the text from the active cell and then selects the RangeRef that setTabbedText
     * returns, so after setClip the selection covers the pasted block.
     */
    void pasteTabbedText(String text, boolean entireRowIsEntry) throws CellException {
        getLock();
        try {
            checkActiveCell();
            setSelection(
                setTabbedText(
                    getActiveRow(), getActiveCol(),
                    entireRowIsEntry, text));
        } finally {
            releaseLock();
        }
    }

    /**
     * Always throws a new CellException carrying errorCode.
     */
    public static void throwException(short errorCode) throws CellException {
        throw new CellException(errorCode);
    }

    /**
     * Accepts exactly the twelve listed codes, and any other throws BI.OC. Codes 3, 6, 15 and 16
     * are also the ones the range writer accepts.
     */
    void checkWriteFormat(short formatType) throws CellException {
        if (formatType != 5 && formatType != 12 && formatType != 13 && formatType != 17 &&
            formatType != 18 && formatType != 4 && formatType != 11 && formatType != 14 &&
            formatType != 3 && formatType != 6 && formatType != 15 && formatType != 16) {
            throw (new BI.OC());
        }
    }

    /**
     * Returns whether the value is an accepted mode for setMode.
     */
    boolean isValidMode(short placementMode) {
        // Accepts 0 to 9 and 11, 13, 20, 101 and 102. setMode has cases only for 0, 1, 2, 3, 5, 6
        // and 20 of these.
        return (placementMode >= 0 && placementMode <= 9) || placementMode == 102 ||
            placementMode == 101 || placementMode == 11 ||
            placementMode == 13 || placementMode == 20;
    }

    /**
     * Looks for another open workbook with the same file name and attaches to it.
     */
    public boolean attachToFileName(String fileName) throws CellException {
        // Scans every book reachable through m_cache other than this one, and every listener of
        // each, for a ZZ whose file name equals the field this.fileName, not the argument.
        // setFileName stores the field first, so the two match there. The first match is attached
        // and true returned.
        RI book = bookImpl();
        for (int bookNum = 0; bookNum < book.m_cache.getBookCount(); bookNum++) {
            RI dittoBook = book.m_cache.getBook(bookNum);
            if (dittoBook != book) {
                for (int controllerNum = 0; controllerNum <
                    dittoBook.getBookListenerCount();
                    controllerNum++) {

                    ZZ dittoSpreadsheet = (ZZ)dittoBook.getBookListener(controllerNum)
                        .getBookModel();
                    if (dittoSpreadsheet != null &&
                        dittoSpreadsheet.getFileName() != null &&
                        dittoSpreadsheet.getFileName().equals(this.fileName)) {
                        attach(dittoSpreadsheet);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void addHyperlink(
        int sheetNum, int row, int col, int width, int height,
        String address, int storageType, String stubText) throws D_2, OD, BI.OC, CellException {

        getLock();
        try {
            // The sheet number is checked before the hyperlink is handed to that sheet.
            R.YH sheet = checkSheet(sheetNum);
            sheet.addHyperlink(row, col, width, height, address, storageType, stubText);
        } finally {
            releaseLock();
        }
    }

    public IA[] getHyperlinks(int sheetNum) throws CellException {
        getLock();
        try {
            R.YH sheet = checkSheet(sheetNum);
            return sheet.getHyperlinks();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns null when the current sheet reports no hyperlink group for the range. Otherwise it
     * returns one API object per link, in group order.
     */
    public IA[] getHyperlinks(int startRow, int startCol, int endRow, int endCol) {
        getLock();
        U.G_2 group = getSSView().getSheet().getHyperlinks(startRow, startCol, endRow, endCol);
        if (group == null) {
            releaseLock();
            return null;
        } else {
            IA[] mArray = new IA[group.getHyperlinkCount()];
            for (int ord = 0; ord < mArray.length; ord++) {
                mArray[ord] = group.getHyperlink(ord).getAPI();
            }
            releaseLock();
            return mArray;
        }
    }

    /**
     * The link is removed from the sheet it belongs to, which need not be the current sheet.
     */
    public void removeHyperlink(IA hyperlink) throws CellException {
        getLock();
        U.E_2 linkImpl = U.E_2.fromAPI(hyperlink);
        linkImpl.getSheet().removeHyperlink(linkImpl);
        releaseLock();
    }

    /**
     * The next getDrawingModelImpl call builds a new model.
     */
    public void clearDrawingModel() {
        drawingModel = null;
    }

    /**
     * Returns the drawing model, creating it on first use.
     */
    public KF getDrawingModelImpl() {
        if (drawingModel == null) {
            drawingModel = new KF(getSSView().getClientView());
        }
        return drawingModel;
    }

    /**
     * Reaching the shape selection creates the drawing model if needed.
     */
    private S.UC shapeSelection() {
        S.UC selection = getDrawingModelImpl().m_view.getSelection();
        return selection;
    }

    /**
     * Maps the controller to this object. Any other object is looked up in the drawing model only
     * when a drawing exists, and otherwise null is returned.
     */
    public Object getAPIObject(Object o) {
        Object ret = null;
        if (o == controller)
            ret = this;
        else if (hasDrawing())
            ret = getDrawing().getDrawingModelImpl().getAPIObject(o);
        return ret;
    }

    public boolean canEditPaste() {
        getLock();
        // True when the action can paste. Otherwise it is true when the sheet allows action 1 and
        // the drawing clipboard check passes, or when WC reports a pastable view. && binds tighter
        // than ||, so isAllowed gates only the drawing check.
        boolean canEditPaste = action().canEditPaste() ||
            sheet().isAllowed(1) &&
            DI_2.canEditPaste(
                drawingModel,
                getSSView().getAdapter().getClipboardAdapter()) ||
            WC.canEditPaste(getSSView());
        releaseLock();
        return canEditPaste;
    }

    public boolean canEditPasteSpecial() {
        getLock();
        boolean canPasteSpecial = action().canEditPasteSpecial();
        releaseLock();
        return canPasteSpecial;
    }

    /**
     * Cells are copied when the action allows it, which also needs a single selected area; a new
     * WC copy of the view then becomes the clipboard contents. Otherwise the selected drawing
     * shapes are copied. With neither possible, WG is thrown.
     */
    public void editCopy() throws CellException {
        getLock();
        try {
            if (action().canEditCopy()) {
                checkSingleArea();
                KK selectionArea = selection().getAreaConst(0);
                sheet().editCopy(
                    selectionArea.getRow1(), selectionArea.getCol1(),
                    selectionArea.getRow2(), selectionArea.getCol2());
                WC sessionClipboard = new WC();
                sessionClipboard.copy(getSSView());
                getSSView().getAdapter().getClipboardAdapter().setContents(sessionClipboard);
            } else if (hasDrawing() && getDrawing().canEditCopy()) {
                getDrawing().editCopy();
            } else {
                throw (new WG(WG.eGeneric));
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Like editCopy, but the clipboard is filled before the sheet cuts the area, and afterwards
     * the cache's C.I is called with the view.
     */
    public void editCut() throws CellException {
        getLock();
        try {
            if (action().canEditCut()) {
                checkSingleArea();
                WC sessionClipboard = new WC();
                sessionClipboard.cut(getSSView());
                getSSView().getAdapter().getClipboardAdapter().setContents(sessionClipboard);
                KK selectionArea = selection().getAreaConst(0);
                sheet().editCut(
                    selectionArea.getRow1(), selectionArea.getCol1(),
                    selectionArea.getRow2(), selectionArea.getCol2());
                bookImpl().m_cache.C.I(getSSView());
            } else if (hasDrawing() && getDrawing().canEditCut()) {
                getDrawing().editCut();
            } else {
                throw (new WG(WG.eGeneric));
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Pastes the clipboard text into the view and records an undoable edit.
     */
    private void pasteSessionClipboard() throws BI.UC {
        // The undo record is created before the paste and fired after it. createUndoEdit gives
        // null when the controller wants no undoable edit.
        VK undoRecord = createUndoEdit(BI.CF.getResources(getBook().getGroup()).getString(1073741932));
        M.E_2 cb = (M.E_2)getSSView().getAdapter().getClipboardAdapter().getContents(M.S_2.eStringFlavor);
        WC.paste(getSSView(), cb.getText());
        getSSController().fireUndoableEdit(undoRecord);
    }

    public void editPaste() throws OD, WG, CellException {
        editPaste(/*dataOnly*/false);
    }

    /**
     * Tries three sources in order: the action's own paste, then WC's session clipboard, then
     * drawing shapes. With none available, BI.W_2 is thrown. drawingModel is passed as the field
     * holds it and may be null.
     */
    public void editPaste(boolean dataOnly) throws J_2, OD, WG, CellException {
        getLock();
        try {
            if (action().I()) {
                action().editPaste(dataOnly);
            } else if (WC.I(getSSView())) {
                pasteSessionClipboard();
            } else if (DI_2.isValidClipboardForEditPaste(
                drawingModel, getSSView().getAdapter().getClipboardAdapter())) {
                getDrawing().editPaste();
            } else {
                throw (new BI.W_2());
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * When action().Z() holds, a paste special of the given type runs between an undo record's
     * creation and firing. When only action().I() holds, type 7 is accepted as a data-only paste
     * and any other type throws BI.UC. Otherwise the session clipboard is tried, and failing that
     * BI.W_2 is thrown.
     */
    public void editPaste(short type) throws D_2, OD, BA, WG, CellException, IllegalStateException {
        getLock();
        try {
            if (action().Z()) {
                VK undoRecord = createUndoEdit(BI.CF.getResources(getBook().getGroup()).getString(1073741933));
                action().editPasteSpecial(type);
                getSSController().fireUndoableEdit(undoRecord);
            } else if (action().I()) {
                if (type != 7) {
                    throw (new BI.UC());
                }
                editPaste(true);
            } else if (WC.I(getSSView())) {
                pasteSessionClipboard();
            } else {
                throw (new BI.W_2());
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns an undoable edit with the given name, or null if the controller wants none.
     */
    private VK createUndoEdit(String undoName) {
        return getSSController().wantsUndoableEdit() ? VK.getSheetEdit(getSSView(), undoName) : null;
    }

    /**
     * toWB is passed along with the book view API from getBookView.
     */
    public void moveSheet(int toWB) throws BI.OC {
        getLock();
        bookImpl().moveSheet(toWB, getBookView());
        releaseLock();
    }

    public void copySheet(int toWB) throws BI.OC {
        getLock();
        bookImpl().copySheet(toWB, getBookView());
        releaseLock();
    }

    public CZ getBookView() {
        return getBookViewInfo().getAPI();
    }

    /**
     * The rule applies to a copy of the selection's area list. An empty selection throws WG.
     */
    public void setDataValidation(LD integrityInfo) throws CellException {
        getLock();
        checkSelection();
        sheetImpl().addValidation(integrityInfo, toAreaArray(selection().getAreas()));
        releaseLock();
    }

    /**
     * Neither this nor getValidation takes the lock.
     */
    public LD CreateDataValidation() {
        return new LD(sheetImpl());
    }

    public LD getValidation(int row, int col) {
        return sheetImpl().getValidation(row, col);
    }

    /**
     * Reads the given XLSX file.
     * @param fileURLName Full path to XLSX file.
     */
    public void readXLSX(String fileURLName) throws IOException, ParserConfigurationException, SAXException, CellException {
        // Starts from a freshly initialised workbook and builds its content with UL, keeping the
        // source as the book's template. It then resumes recalculation, finishes global reading
        // through a reader for type 5, and recalculates with checkRecalc(true). Only initWorkbook
        // takes the lock.
        JI.G_2 reader = new JI.G_2(fileURLName);
        initWorkbook();
        new UL(reader, this).Construct();
        RI book = bookImpl();
        book.setExcelTemplate(H.B_2.getARL(fileURLName));
        book.resumeRecalc();
        book.getCalcEngine()
            .getReader(book, (short) 5, false)
            .finishGlobals();
        book.checkRecalc(true);
    }

    /**
     * Reads an XLSX file from the given stream.
     * @param is Input stream on top of the XLSX file.
     */
    public void readXLSX(InputStream is) throws IOException, ParserConfigurationException, SAXException, CellException {
        // Same steps from a stream: H.B_2.getARL wraps it, its Java stream feeds the reader, and
        // the wrapper is kept as the template.
        H.B_2 templateFile = H.B_2.getARL(is);
        JI.G_2 reader = new JI.G_2(templateFile.getJavaInputStream());
        initWorkbook();
        new UL(reader, this).Construct();
        RI book = bookImpl();
        book.setExcelTemplate(templateFile);
        book.resumeRecalc();
        book.getCalcEngine()
            .getReader(book, (short) 5, false)
            .finishGlobals();
        book.checkRecalc(true);
    }

    /**
     * Writes the workbook to an XLSX file on the given file path.
     * @param fileURLName Full path to destination XLSX file.
     */
    public void writeXLSX(String fileURLName) throws IOException, CellException {
        getLock();
        try {
            // B of the read results is set to 15 before the preparation steps and set to 11 after
            // the write completes.
            bookImpl().getReadResults().B = 15;

            // View infos are refreshed and the book compacted, each index table is set to
            // identity, and pivot indexes are reset. The calc engine then prepares tables, all
            // before YL.Construct runs.
            bookImpl().refreshViewInfos();
            bookImpl().compact();

            bookImpl().cacheSheets.setNewIndexToIdentity();
            bookImpl().m_formats.setNewIndexToIdentity();
            bookImpl().m_fonts.setNewIndexToIdentity();
            bookImpl().m_valFormats.setNewIndexToIdentity();
            bookImpl().m_validationRules.setNewIndexToIdentity();
            if (bookImpl().hasPivotGroup()) {
                bookImpl().getPivotGroupImpl().resetIndexes();
            }

            bookImpl().getCalcEngine().getWriter(bookImpl(), (short) 5, false).prepareAllTablesForWrite();

            // The FileOutputStream is created while the lock is held and handed to JI.G_2. Dispose
            // is called after Construct returns.
            JI.G_2 writer = new JI.G_2(new FileOutputStream(fileURLName));
            new YL(writer, this).Construct();
            writer.Dispose();

            bookImpl().getReadResults().B = 11;
        } finally {
            releaseLock();
        }
    }

    /**
     * Writes the workbook as XLSX to the given output stream.
     * @param os Stream to write the XLSX file to.
     */
    public void writeXLSX(OutputStream os) throws IOException, CellException {
        // Same sequence as the file form, writing to os.
        getLock();
        try {
            bookImpl().getReadResults().B = 15;

            bookImpl().refreshViewInfos();
            bookImpl().compact();

            bookImpl().cacheSheets.setNewIndexToIdentity();
            bookImpl().m_formats.setNewIndexToIdentity();
            bookImpl().m_fonts.setNewIndexToIdentity();
            bookImpl().m_valFormats.setNewIndexToIdentity();
            bookImpl().m_validationRules.setNewIndexToIdentity();
            if (bookImpl().hasPivotGroup()) {
                bookImpl().getPivotGroupImpl().resetIndexes();
            }

            bookImpl().getCalcEngine().getWriter(bookImpl(), (short) 5, false).prepareAllTablesForWrite();

            JI.G_2 writer = new JI.G_2(os);
            new YL(writer, this).Construct();
            writer.Dispose();

            bookImpl().getReadResults().B = 11;
        } finally {
            releaseLock();
        }
    }

    /**
     * Writes the workbook as XLSX to the specified destination URL.
     * @param destURL URL of the destination XLSX file.
     */
    public void writeXLSXURL(URL destURL) throws IOException, CellException {
        // Obtains an output stream from BI.PF for the URL, writes through writeXLSX(OutputStream),
        // then disconnects.
        BI.PF it = new BI.PF(destURL);
        writeXLSX(it.getOutputStream());
        it.disconnect();
    }

    /**
     * @param formula The formula to enter into the cell area.
     */
    public void enterArrayFormula(int startRow, int startCol, int endRow, int endCol, String formula) throws CellException {
        // Passes null as the first argument and the formula wrapped in BI.T_2. Runtime failures
        // become CellException.
        YS.checkRowsAndCols(startRow, startCol, endRow, endCol);
        getLock();
        try {
            action().enterArrayFormula(null, startRow, startCol, endRow, endCol, new BI.T_2(formula));
        } catch (RuntimeException ex) {
            throw (new CellException(ex));
        } finally {
            releaseLock();
        }
    }

    /**
     * Has only a private constructor, so it cannot be instantiated from outside ZZ.
     */
    public static class Factory {
        private Factory() {}
    }
}
