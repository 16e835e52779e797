/*
 * Checks the type and value each kind of cache item reports, and that cloning a group with a
 * shared ei keeps the identity of its members.
 */
package V;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class WZTest {

    @Test
    public void cacheItemsAreClassifiedAsTheCacheWritersNeed() {
        // A date item has a serial number but is written as a date, not as a number.
        WZ date = new MI(2000, 3, 1, 14, 30, 5);
        assertTrue(date.isDate());
        assertFalse(date.isNumber());
        Calendar c = date.getDateValue();
        assertEquals(2000, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals(5, c.get(Calendar.SECOND));

        WZ number = new NI(2.5);
        assertTrue(number.isNumber());
        assertEquals(2.5, number.getNumberValue(), 0);

        WZ flag = new LI(true);
        assertTrue(flag.isBoolean());
        assertTrue(flag.getBooleanValue());
        assertFalse(flag.isNumber());

        WZ blank = new KI();
        assertTrue(blank.isBlank());
        // A blank item is not a string either.
        assertFalse(blank.isString());

        WZ calculated = new IC(new BI.T_2("Total"));
        assertTrue(calculated.isString());
        assertTrue(calculated.isCalculated());
        assertEquals("Total", calculated.getStringValue());
    }

    /** A group item copied with its members holds the members' copies. */
    @Test
    public void copiedGroupItemHoldsItsCopiedMembers() {
        DZ group = new DZ(new BI.T_2("Low"));
        WZ member = new NI(1);
        group.I(member);
        BI.EI ei = new BI.EI();
        // The member is cloned first with ei; cloning the group with the same ei must give back
        // that exact copy, checked with ==, not an equal new one.
        WZ memberCopy = (WZ) member.clone(ei);
        assertTrue(((DZ) group.clone(ei)).I(0) == memberCopy);
    }
}
