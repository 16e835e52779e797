/*
 * Tests for View that check arguments land in the expected sheets, cells and flags, that bad
 * arguments raise CellException, and that a failed call leaves both views usable from another
 * thread.
 */
package com.mirafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;

import org.junit.Test;

public class ViewCallsTest {

    /**
     * Lets lambdas that throw checked exceptions be passed to refused and collected in an array.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws CellException; a normal return fails the test, and any
     * other exception propagates.
     */
    private static void refused(Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (CellException e) {
        }
    }

    /**
     * Protects sheet 0 with selection allowed, adding format-cells permission only when
     * allowFormat is true, so the border change is refused otherwise.
     */
    private static void setLeftBorder(View view, boolean allowFormat) throws Exception {
        int allow = View.sheetProtectionAllowSelectLocked | View.sheetProtectionAllowSelectUnlocked;
        view.setSheetProtected(0, allowFormat ? allow | View.sheetProtectionAllowFormatCells : allow, null);
        CellFormat format = view.getCellFormat();
        format.getFormat().setLeftBorder((short) 1);
        view.setCellFormat(format, 1, 1, 2, 2);
    }

    @Test
    public void argumentsReachTheModelAsDocumented() throws Exception {
        View view = new View();
        view.setNumSheets(3);
        view.copySheet(2);
        // The copy of sheet index 2 gets the name "Sheet3 (2)" and sits at index 3.
        assertEquals("Sheet3 (2)", view.getSheetName(3));
        view.setSheet(0);

        // Each cell holds r * 10 + c, so row 1 reads 10, 11, 12.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                view.setNumber(r, c, r * 10 + c);
        double[][] data = new double[2][2];
        view.copyDataToArray(0, 0, 0, 2, 2, data);
        assertArrayEquals(new double[] {10, 11}, data[1], 0);
        view.copyDataFromArray(0, 5, 2, 2, 2, new double[][] {{1, 2}, {3, 4}});
        // The block starts at row 5, column 2, so its last value 4 lands at row 6, column 3.
        assertEquals(4, view.getNumber(6, 3), 0);

        view.setText(5, 5, 1, "zebra");
        // The search spans sheets 0 to 1 and finds "zebra" on sheet 1.
        assertEquals(1, view.findFirst(0, 0, 9, 9, 0, 1, "zebra", 0).getSheet());
        view.setText(3, 1, "zebra");
        assertEquals(3, view.findFirst(2, 0, 2, 2, "zebra", 0).getRow());

        view.setHeaderSelection(true, false, false);
        assertTrue(view.isColHeaderSelected());
        assertFalse(view.isRowHeaderSelected());

        refused(() -> view.setDefinedName("", "1"));
        refused(() -> view.setPaletteEntry(999, Color.RED));

        View locked = new View();
        refused(() -> setLeftBorder(locked, false));
        setLeftBorder(locked, true);
        assertEquals(1, locked.getCellFormat(1, 1, 2, 2).getFormat().getLeftBorder());
    }

    @Test
    public void anotherThreadGetsTheLockAfterAFailedCall() throws Exception {
        View view = new View();
        View chart = new View();
        chart.setChartSheet(0);
        chart.addChartSheet(0);
        // no printer: the chart sheet's print fails
        Call[] calls = {() -> view.editClear((short) 9), () -> view.setPrintTitles(""),
            () -> chart.filePrint(false, null)};
        // A daemon thread reads both views after each failure; if it is still alive after 5
        // seconds, a lock was left held.
        for (Call call : calls) {
            refused(call);
            Thread other = new Thread(() -> {
                view.getSheet();
                chart.getSheet();
            });
            other.setDaemon(true);
            other.start();
            other.join(5000);
            assertFalse(other.isAlive());
        }
    }
}
