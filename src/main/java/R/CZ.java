package R;

/**
 * Public handle of a book window: its selected sheets and the views of its sheets. Each call takes
 * the book's lock.
 */
public interface CZ
{
    void getLock();

    void releaseLock();

    int getSelectedSheetCount();

    YH getActiveSheet();

    BK getActiveSheetView();

    RI getBook();

    BK getSheetView(YH sheet) throws BA;

    /**
     * The index form fails with RC, the sheet form with BA.
     */
    BK getSheetView(int sheetIndex) throws BI.RC;

    void selectAllSheets();

    void ungroupSheets();
}
