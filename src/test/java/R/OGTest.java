/*
 * Checks that automatic column widths and row heights are measured without a screen. It also
 * checks that View and book-model calls throwing CellException leave the group's lock released.
 * format selects one cell and applies a font and alignment, with wrap on or off, through the
 * view's cell format.
 */
package R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirafen.CellException;
import com.mirafen.CellFormat;
import com.mirafen.View;

import org.junit.Test;

public class OGTest {

    /** A view that hands out its book model, to see whether a failed call left the lock held. */
    static class ModelView extends View {
        ModelView() throws Exception {
        }

        ZZ model() {
            return getBookModel();
        }

        boolean locked() {
            return getBookModel().getSSView().getBook().getGroup().hasLock();
        }
    }

    private static void format(View v, int row, int col, O.T_2 font, boolean wrap) throws Exception {
        v.setSelection(row, col, row, col);
        CellFormat fmt = v.getCellFormat();
        EC ec = fmt.getFormat();
        ec.setFont(font);
        ec.setAlignment(1, 1, 0, wrap, 0);
        v.setCellFormat(fmt);
    }

    @Test
    public void autoFitMeasuresTextWithoutAScreen() throws Exception {
        View v = new View();
        v.setText(0, 0, "a rather long piece of text that needs a wide column");
        int width = v.getColWidth(0);
        // Auto-fit must more than double column 0 for it to hold the long text in A1.
        v.setColWidthAuto(0, 0, 0, 10, false);
        assertTrue(v.getColWidth(0) > width * 2);

        // a larger font heightens its row; wrapped text at the column width heightens more
        int height = v.getRowHeight(1);
        v.setText(1, 1, "Big");
        format(v, 1, 1, new O.T_2("Serif", 720, false, false), false);
        v.setRowHeightAuto(1, 1, 0, 5, false);
        int big = v.getRowHeight(1);
        assertTrue(big > height * 2);
        v.setText(2, 2, "one two three four five six seven eight nine ten eleven twelve");
        format(v, 2, 2, new O.T_2("Serif", 200, false, false), true);
        // Only the wrapping at the column width, which stacks the words into lines, makes row 2
        // more than double its height at the smaller font.
        v.setRowHeightAuto(2, 2, 0, 5, false);
        assertTrue(v.getRowHeight(2) > height * 2);
    }

    @Test
    public void failedCallsReleaseTheLock() throws Exception {
        ModelView v = new ModelView();
        // Each call below must throw. The catch checks that the lock was released on the way out,
        // and fail marks a call that did not throw.
        try {
            v.getSelectedObject(0);
            fail();
        } catch (CellException e) {
            assertFalse(v.locked());
        }
        try {
            v.addObject((short) 8, 0, 0, 10, 10);
            fail();
        } catch (CellException e) {
            assertFalse(v.locked());
        }
        try {
            v.model().getSelection(5);
            fail();
        } catch (CellException e) {
            assertFalse(v.locked());
        }
        try {
            v.model().getDefinedNameLocal("NoSuchName");
            fail();
        } catch (CellException e) {
            assertFalse(v.locked());
        }
        try {
            v.model().setFixedCol(-1);
            fail();
        } catch (CellException e) {
            assertFalse(v.locked());
        }
    }
}
