/*
 * Tests of number formats. GS parses a format code and formats a value into text, while AS and CZ
 * turn typed text and date-time fields into serial numbers and back. The helpers parse each code
 * with the neutral separators but expect output with the default locale's decimal and thousands
 * separators, so the tests pass under any default locale. Dates are day serials in the 1900
 * system, or in the 1904 system when m_b1904 is set, and the time of day is the fraction of a day.
 */
package BI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GSTest {

    private final CC group = new CC();
    private final E_2 local = group.getBasicLocaleInfo();

    private GS format(String code) {
        GS format = new GS(0, false);
        // codes are written with the neutral separators
        assertTrue(format.parse(group, new T_2(code), null, group.getBasicLocaleInfo(0x60000000)));
        return format;
    }

    private String show(String code, double number) {
        AS value = new AS();
        value.setValue(number);
        PZ out = new PZ();
        format(code).format(group, value, out);
        return out.toString();
    }

    @Test
    public void formatsNumbersThroughTheirSections() {
        char d = local.m_ctDecimalSeparator;
        char t = local.m_ctThousandsSeparator;
        assertEquals("1" + t + "234" + d + "50", show("#,##0.00", 1234.5));
        // The second section serves negative numbers, so the minus sign is left out and the
        // parentheses stand for it; [Red] sets a colour and adds no text.
        assertEquals("(1" + t + "234" + d + "50)", show("#,##0.00;[Red](#,##0.00)", -1234.5));
        // 0.256 is multiplied by 100 to give 25.6, which is rounded to 26 because the format has
        // no decimals.
        assertEquals("26%", show("0%", 0.256));
        assertEquals("1" + d + "23E+04", show("0.00E+00", 12345));
        assertEquals("1 1/2", show("# ?/?", 1.5));
        assertEquals("zero", show("0.00;-0.00;\"zero\"", 0));
        assertEquals(3, format("#,##0").getType());
        assertEquals(5, format("0%").getType());
    }

    @Test
    public void formatsDatesAndTimes() {
        assertEquals("3/1/2000", show("m/d/yyyy", 36586));
        assertEquals("18:00:00", show("h:mm:ss", 0.75));
        // 0.7708333333 days is 18.5 hours, which the AM/PM clock shows as 6:30 PM.
        assertEquals("6:30 PM", show("h:mm AM/PM", 0.7708333333));
        assertEquals("Wednesday, March 15, 2023", show("dddd, mmmm d, yyyy", 45000));
        // The bracketed hours do not wrap at 24, so 1.5 days shows as 36 hours.
        assertEquals("36:00", show("[h]:mm", 1.5));
        assertTrue(format("m/d/yyyy").isDateOrTime());
        assertTrue(format("h:mm").isTime());
        assertFalse(format("m/d/yyyy").isTime());
    }

    @Test
    public void parsesTypedTextBackToValues() {
        char d = local.m_ctDecimalSeparator;
        char t = local.m_ctThousandsSeparator;
        AS value = new AS();
        short[] index = { -1 };
        assertTrue(value.stringToNumber(group, new T_2("1" + t + "234" + d + "5"), index));
        assertEquals(1234.5, value.m_nNumber, 0);
        assertEquals(4, index[0]);

        // The percent sign divides by 100, so 12% becomes 0.12.
        assertTrue(value.stringToNumber(group, new T_2("12%"), index));
        assertEquals(0.12, value.m_nNumber, 1e-12);
        assertEquals(9, index[0]);

        assertTrue(value.stringToNumber(group, new T_2("10:30 PM"), index));
        // 10:30 PM is 22.5 hours, and 22.5 / 24 is 0.9375 of a day.
        assertEquals(0.9375, value.m_nNumber, 1e-12);
        assertEquals(18, index[0]);

        // The ISO date reads as the serial 36586, the same day that m/d/yyyy shows as 3/1/2000.
        assertTrue(value.stringToNumber(group, new T_2("2000-03-01"), index));
        assertEquals(36586, value.m_nNumber, 0);

        assertTrue(value.stringToNumber(group, new T_2("TRUE"), null));
        assertTrue(value.isLogical());
        assertFalse(value.stringToNumber(group, new T_2("abc"), null));
    }

    @Test
    public void convertsSerialsInBothDateSystems() {
        CZ date = new CZ();
        // Serial 60 gives February 29, 1900, a day the 1900 system counts even though that year
        // had no leap day.
        assertTrue(date.numberToDateTime(local, 60, 3));
        assertEquals(1900, date.m_nYear);
        assertEquals(2, date.m_nMonth);
        assertEquals(29, date.m_nDay);

        date.m_nYear = 2000;
        date.m_nMonth = 3;
        date.m_nDay = 1;
        date.m_nHour = 18;
        // The time fields left by the previous call are zero, so the value is the day 36586 plus
        // 18 / 24 = 0.75.
        assertTrue(date.dateTimeToNumber());
        assertEquals(36586.75, date.m_nNumber, 1e-9);

        date.m_b1904 = true;
        assertTrue(date.dateTimeToNumber());
        // The 1904 system counts 1462 days fewer: 36586.75 - 1462 = 35124.75, and in it serial 0
        // is January 1, 1904.
        assertEquals(35124.75, date.m_nNumber, 1e-9);
        assertTrue(date.numberToDateTime(local, 0, 1));
        assertEquals(1904, date.m_nYear);
        assertEquals(1, date.m_nDay);

        assertTrue(CZ.isValidDate(2958465));
        assertFalse(CZ.isValidDate(-1));
        assertTrue(CZ.hasValidTimeComponent(36586.5));
        // 0.5 is a time alone, with no day part to show.
        assertFalse(CZ.hasDisplayableDateComponent(0.5));
    }
}
