/*
 * Checks that inserting rows with View.ShiftRows gives the new blank rows the format of the row
 * above, moves a formula range, a hyperlink and a row height down, and that deleting those rows
 * restores them.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InsertRowsTest {

    @Test
    public void insertedRowsTakeTheFormatsAboveAndAnchorsFollow() throws Exception {
        View v = new View();
        for (int r = 0; r < 5; r++)
            v.setNumber(r, 0, r + 1);
        v.setSelection(1, 0, 1, 0);
        CellFormat f = v.getCellFormat();
        f.getFormat().getFontFormat().setBold(true);
        f.getFormat().setPattern((short) 1, 10, 11);
        v.setCellFormat(f);
        v.setFormula(0, 1, "SUM(A1:A5)");
        v.setRowHeight(4, 600);
        v.addHyperlink(4, 0, 4, 0, "http://example.com/", 0, null);

        // Inserting rows 2 and 3 pushes old rows 2 to 4 down by two, so row 4's link and height
        // land on row 6 and A1:A5 grows to A1:A7.
        v.insertRange(2, 0, 3, v.getMaxCol(), View.ShiftRows);
        for (int r = 2; r <= 3; r++) {
            R.EC e = v.getCellFormat(r, 0, r, 0).getFormat();
            assertTrue(e.isFontBold());
            assertEquals(10, e.getPatternFGIndex());
            assertEquals("", v.getFormattedText(r, 0));
        }
        assertFalse(v.getCellFormat(4, 0, 4, 0).getFormat().isFontBold());
        assertEquals("SUM(A1:A7)", v.getFormula(0, 1));
        assertNotNull(v.getHyperlink(6, 0));
        assertNull(v.getHyperlink(4, 0));
        assertEquals(600, v.getRowHeight(6));

        v.deleteRange(2, 0, 3, v.getMaxCol(), View.ShiftRows);
        assertEquals("SUM(A1:A5)", v.getFormula(0, 1));
        // The sum returns to 15 (1+2+3+4+5) because the inserted rows were blank.
        assertEquals(15, v.getNumber(0, 1), 0);
        assertNotNull(v.getHyperlink(4, 0));
        assertEquals(600, v.getRowHeight(4));
    }
}
