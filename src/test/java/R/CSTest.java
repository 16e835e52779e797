/*
 * Checks that a fill copied with clone keeps the pivot-range-button flag. It also checks that
 * compare counts the flag only while the flag is defined on both fills.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CSTest {

    @Test
    public void copiedFillKeepsThePivotRangeButtonAndComparesByIt() throws Exception {
        O.CI_2 owner = () -> null;
        CS fill = new CS(owner);
        fill.init();
        fill.setPattern((short) 2, 10, 11);
        fill.setPivotRangeButton(true);
        // the public API accepts the flag, which the plain fill part does not know
        assertTrue(fill.isDefined(ZS.ePivotRangeButton));

        CS copy = (CS) fill.clone(null);
        assertTrue(copy.isPivotRangeButton());
        assertEquals(0, fill.compare(copy, null));

        // Clearing the flag on the copy alone is enough to make the two differ.
        copy.setPivotRangeButton(false);
        assertTrue(fill.compare(copy, null) != 0);
        // an undefined flag does not count
        copy.setDefineProp(ZS.ePivotRangeButton, false);
        fill.setDefineProp(ZS.ePivotRangeButton, false);
        assertEquals(0, fill.compare(copy, null));
        assertFalse(copy.isDefined(ZS.ePivotRangeButton));
    }
}
