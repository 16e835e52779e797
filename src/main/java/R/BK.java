package R;

/**
 * Public handle of the view state of one sheet in a book window. Each call takes the sheet's lock.
 */
public interface BK
{
    void getLock();

    void releaseLock();

    CZ getBookView();

    YH getSheet();

    boolean isSheetSelected();

    /**
     * Adds this sheet to the window's selected sheets or removes it.
     */
    void setSheetSelected(boolean selected);
}
