package R;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.mirafen.View;

public class OZTest {

    @Test
    public void circularCellDoesNotCountUpWithoutIteration() throws Exception {
        View v = new View();
        final int[] recalcs = new int[1];
        v.addStartRecalcListener(e -> recalcs[0]++);
        v.setFormula(0, 1, "B1+1");
        assertEquals(1, recalcs[0]);
        // A1 is computed first and reaches the cycle, but is not part of it
        v.setFormula(0, 0, "B1+5");
        v.recalc();
        v.recalc();
        assertEquals(0, v.getNumber(0, 1), 0);
        assertEquals(5, v.getNumber(0, 0), 0);
    }

    @Test
    public void moveShiftsExactlyTheReferencesIntoTheBlock() throws Exception {
        View v = new View();
        v.setNumber(0, 0, 1);
        v.setNumber(1, 0, 2);
        v.setFormula(0, 2, "A1+A2+B10");
        // down and across: both parts of the reference follow; B10 is not in the block
        v.moveRange(0, 0, 1, 0, 3, 1);
        assertEquals("B4+B5+B10", v.getFormula(0, 2));
        // a block reaching the last used row takes no other reference along
        v.moveRange(3, 1, 4, 1, 2, 0);
        assertEquals("B6+B7+B10", v.getFormula(0, 2));
        assertEquals(3, v.getNumber(0, 2), 0);
    }

    @Test
    public void referenceToADeletedSheetLosesItsName() throws Exception {
        View v = new View();
        v.setNumSheets(2);
        v.setFormula(0, 0, 0, "Sheet2!A1*2");
        v.deleteSheets(1, 1);
        assertEquals("#REF!*2", v.getFormula(0, 0, 0));
    }
}
