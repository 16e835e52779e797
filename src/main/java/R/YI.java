package R;

import com.mirafen.CellException;

/**
 * Listener of a book: the book's views and the public book model are told of its events, and the
 * book asks them for what only the application can give (palette, text layout, auto sizes).
 */
public interface YI
{
    void bookInited();

    void startRecalc();

    /**
     * The start and end of a recalc are both reported to every listener.
     */
    void endRecalc(boolean changed);

    /** A change of the book window's view state (flags of the change). */
    void modified(int changeType, int detail);

    /** A change of cells: reason, whether the result was checked, and the changed area. */
    void modified(int reason, int resultChecked, int sheetFirst, int rowFirst, int colFirst,
            int sheetLast, int rowLast, int colLast);

    /**
     * Entry rejected by a validation rule; returns the action to take, given the one the listener
     * before it returned.
     */
    short validationFailed(YH sheet, int row, int col, short action, BI.T_2 description, BI.T_2 reason);

    Object getBookModel();

    /** The palette of the book, or null to leave it to the next listener. */
    O.UI createPalette();

    /** The text layout to measure with, or null to leave it to the next listener. */
    O.VZ createTextLayout();

    /** Returns true when the listener sized the columns. */
    boolean setColumnWidthAuto(YH sheet, int col1, int row1, int col2, int row2, boolean considerFormat)
            throws CellException;

    /** Returns true when the listener sized the rows. */
    boolean setRowHeightAuto(YH sheet, int row1, int col1, int row2, int col2, boolean considerFormat)
            throws CellException;

    /**
     * Listener that takes no part: it ignores the events, passes the validation action on, and
     * supplies and sizes nothing.
     */
    class Adapter implements YI
    {
        public void bookInited()
        {
        }

        public void startRecalc()
        {
        }

        public void endRecalc(boolean changed)
        {
        }

        public void modified(int changeType, int detail)
        {
        }

        public void modified(int reason, int resultChecked, int sheetFirst, int rowFirst, int colFirst,
                int sheetLast, int rowLast, int colLast)
        {
        }

        public short validationFailed(YH sheet, int row, int col, short action, BI.T_2 description,
                BI.T_2 reason)
        {
            // Passing the action on unchanged keeps whatever the listeners before this one
            // decided.
            return action;
        }

        public Object getBookModel()
        {
            // No public book model behind this listener.
            return null;
        }

        public O.UI createPalette()
        {
            return null;
        }

        public O.VZ createTextLayout()
        {
            return null;
        }

        /**
         * Columns come first here (col1, row1, col2, row2), while setRowHeightAuto takes rows
         * first. Returning false tells the book that nothing was sized here.
         */
        public boolean setColumnWidthAuto(YH sheet, int col1, int row1, int col2, int row2,
                boolean considerFormat) throws CellException
        {
            return false;
        }

        /**
         * Rows come first here (row1, col1, row2, col2), the reverse of setColumnWidthAuto.
         */
        public boolean setRowHeightAuto(YH sheet, int row1, int col1, int row2, int col2,
                boolean considerFormat) throws CellException
        {
            return false;
        }
    }
}
