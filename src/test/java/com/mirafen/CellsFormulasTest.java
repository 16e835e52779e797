/*
 * Checks cell values, formulas, defined names, recalculation listeners and iteration through the
 * View API. Calls with four indexes take row, column and sheet, and calls with three take row and
 * column.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CellsFormulasTest {

    @Test
    public void valuesStayInTheirCellAndSheet() throws Exception {
        View v = new View();
        v.setNumSheets(2);
        v.setNumber(0, 0, 0, 1.5);
        v.setText(0, 1, 0, "hello");
        // Sheet index 1 is the second sheet; its A1 holds 7 while Sheet1!A1 keeps 1.5.
        v.setNumber(0, 0, 1, 7);
        // setTextAsValue parses its text: "42" becomes a number, and "TRUE" becomes a logical that
        // still reads back as TRUE.
        v.setTextAsValue(1, 0, 0, "42");
        v.setTextAsValue(1, 1, 0, "TRUE");
        assertEquals(1.5, v.getNumber(0, 0, 0), 0);
        assertEquals("1.5", v.getFormattedText(0, 0, 0));
        assertEquals("hello", v.getText(0, 1, 0));
        assertEquals(7, v.getNumber(0, 0, 1), 0);
        assertEquals(42, v.getNumber(1, 0, 0), 0);
        assertTrue(v.isLogical(1, 1, 0));
        assertEquals("TRUE", v.getText(1, 1, 0));
    }

    @Test
    public void formulasFollowTheirPrecedents() throws Exception {
        View v = new View();
        v.setNumSheets(2);
        v.setNumber(0, 0, 0, 1);
        v.setNumber(1, 0, 0, 2);
        v.setNumber(0, 0, 1, 3);
        v.setText(0, 1, 0, "one");
        v.setText(1, 1, 0, "two");
        v.setFormula(0, 2, 0, "A1*2+SUM(A1:A2)");
        v.setFormula(1, 2, 0, "IF(A1>1,\"big\",\"small\")");
        v.setFormula(2, 2, 0, "Sheet2!A1*3");
        v.setFormula(3, 2, 0, "VLOOKUP(2,A1:B2,2,FALSE)");
        // With A1 = 1 and A2 = 2: C1 = 1*2 + (1+2) = 5, C2 is small, C3 = 3 * 3 = 9 from
        // Sheet2!A1, and C4 finds 2 in A2 and returns B2, two.
        assertEquals(5, v.getNumber(0, 2, 0), 0);
        assertEquals("small", v.getText(1, 2, 0));
        assertEquals(9, v.getNumber(2, 2, 0), 0);
        assertEquals("two", v.getText(3, 2, 0));
        assertEquals("Sheet2!A1*3", v.getFormula(2, 2, 0));
        // A1 = 2 and Sheet2!A1 = 4 give C1 = 4 + 4 = 8, C2 big and C3 12, and VLOOKUP now finds 2
        // first in A1 and returns one.
        v.setNumber(0, 0, 0, 2);
        v.setNumber(0, 0, 1, 4);
        assertEquals(8, v.getNumber(0, 2, 0), 0);
        assertEquals("big", v.getText(1, 2, 0));
        assertEquals(12, v.getNumber(2, 2, 0), 0);
        assertEquals("one", v.getText(3, 2, 0));
    }

    @Test
    public void errorsAndCircularReferences() throws Exception {
        View v = new View();
        v.setFormula(0, 0, 0, "1/0");
        assertEquals("#DIV/0!", v.getText(0, 0, 0));
        try {
            // A formula that fails to parse throws, and B1 is left with no formula.
            v.setFormula(0, 1, 0, "1+*");
            fail("a syntax error is a CellException");
        } catch (CellException e) {
            assertEquals("", v.getFormula(0, 1, 0));
        }
        // A2 = A2/2+1 converges to 2 when iteration is on
        v.setIterationEnabled(true);
        v.setIterationMax(100);
        v.setIterationMaxChange(1e-6);
        // Each step of x = x/2 + 1 halves the distance to the fixed point 2; from 0 it would take
        // about 21 steps for the change to drop below 1e-6, well within 100.
        v.setFormula(1, 0, 0, "A2/2+1");
        v.recalc();
        assertEquals(2, v.getNumber(1, 0, 0), 1e-5);
    }

    @Test
    public void formulasFollowADefinedName() throws Exception {
        View v = new View();
        v.setNumber(0, 0, 0, 5);
        v.setNumber(1, 0, 0, 42);
        // Rate names Sheet1!A1 (5), so B1 = Rate*2 is 10, then 12 once A1 is 6, and 84 once Rate
        // points at A2 (42).
        v.setDefinedName("Rate", "Sheet1!$A$1");
        assertEquals("Sheet1!$A$1", v.getDefinedName("Rate"));
        v.setFormula(0, 1, 0, "Rate*2");
        assertEquals(10, v.getNumber(0, 1, 0), 0);
        v.setNumber(0, 0, 0, 6);
        assertEquals(12, v.getNumber(0, 1, 0), 0);
        v.setDefinedName("Rate", "Sheet1!$A$2");
        assertEquals(84, v.getNumber(0, 1, 0), 0);
    }

    @Test
    public void recalcAndModifiedListenersAreCalled() throws Exception {
        View v = new View();
        final int[] calls = new int[3];
        v.addStartRecalcListener(e -> calls[0]++);
        v.addEndRecalcListener(e -> calls[1]++);
        v.addModifiedListener(e -> calls[2]++);
        v.setFormula(0, 0, 0, "1+1");
        // Each recalculation start must be matched by an end.
        assertTrue(calls[0] > 0 && calls[0] == calls[1]);
        assertTrue(calls[2] > 0);
        // Resetting the count leaves only the single setNumber's events, and the flush must
        // deliver exactly one.
        calls[2] = 0;
        v.setNumber(1, 0, 0, 3);
        v.flushModifiedEvents();
        assertEquals(1, calls[2]);
    }

    @Test
    public void countifTextWithBackslashEMatchesLiterally() throws Exception {
        View v = new View();
        // The Java literal holds one backslash, so A1 reads C:\Elite; the COUNTIF criterion has
        // the same text, only A1 matches, and the count is 1.
        v.setText(0, 0, "C:\\Elite");
        v.setText(1, 0, "C:\\Other");
        v.setFormula(0, 1, "COUNTIF(A1:A2,\"C:\\Elite\")");
        v.recalc();
        assertEquals(1, v.getNumber(0, 1), 0);
    }
}
