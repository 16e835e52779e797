package R;

import com.mirafen.CellException;

/**
 * Anchor that checks, or takes over, cell entry, formatting and paste in its area. The on*
 * methods return true when the anchor has handled the operation itself.
 */
public interface O_2
{
    void checkLocked(int row1, int col1, int row2, int col2, boolean checkOverlap) throws OD;

    void checkNewArrayFormula(int row1, int col1, int row2, int col2) throws OD;

    void checkMultiSheetCellEdit(int row1, int col1, int row2, int col2) throws OD;

    /**
     * isFormula tells whether data is formula text. Returning false lets the normal entry go on.
     */
    boolean onEntry(int row, int col, VF data, boolean isFormula) throws CellException;

    boolean onFormat(int row1, int col1, int row2, int col2, EC format);

    boolean onEditPaste(int row1, int col1, int row2, int col2, boolean cut);

    boolean onEditPasteSpecial(int row1, int col1, int row2, int col2, short flags);
}
