package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ClearDeleteTest {
    /** Clearing the formats of one cell of a list rule's range leaves the rule on the rest. */
    @Test
    public void clearingPartOfAValidationRangeKeepsTheRest() throws Exception {
        View v = new View();
        v.setSelection(0, 2, 4, 2);
        DataValidation rule = v.CreateDataValidation();
        rule.I().setType(R.LD.eUser);
        rule.I().setFormula1("\"red,green,blue\"");
        v.setDataValidation(rule);
        v.clearRange(4, 2, 4, 2, View.ClearFormats);
        for (int r = 0; r < 4; r++) {
            assertNotNull(v.getValidation(r, 2));
        }
        assertNull(v.getValidation(4, 2));
    }

    /** References to cells deleted sideways become #REF!, also with nothing after the cells. */
    @Test
    public void referencesToCellsDeletedSidewaysBecomeRef() throws Exception {
        View v = new View();
        v.setNumber(0, 10, 4);
        v.setFormula(0, 12, "K1*2");
        v.deleteRange(0, 10, 0, 10, View.ShiftHorizontal);
        assertEquals("#REF!*2", v.getFormula(0, 11));
        assertEquals("#REF!", v.getText(0, 11));
        v.setNumber(1, 11, 5);
        v.setFormula(0, 0, "L2*3");
        v.deleteRange(0, 11, 0, 11, View.ShiftColumns);
        assertEquals("#REF!*3", v.getFormula(0, 0));
        assertEquals("#REF!", v.getText(0, 0));
    }
}
