/*
 * Checks that the preferred time formats chosen for a locale follow that locale's clock: the test
 * expects 12-hour AM/PM patterns for the US and a 24-hour pattern for Germany.
 */
package BI;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;

public class KZTest {

    @Test
    public void timeFormatFollowsTheClockOfTheFormatLocale() {
        int us = DB.toLcid(Locale.US);
        KZ usInfo = DB.getExtendedLocaleInfo(us, us);
        assertEquals("h:mm:ss AM/PM", usInfo.m_valueFormats[usInfo.getPreferredTimeFormatIndex(true)]);
        assertEquals("h:mm AM/PM", usInfo.m_valueFormats[usInfo.getPreferredTimeFormatIndex(false)]);
        int de = DB.toLcid(Locale.GERMANY);
        KZ deInfo = DB.getExtendedLocaleInfo(de, de);
        assertEquals("h:mm:ss", deInfo.m_valueFormats[deInfo.getPreferredTimeFormatIndex(true)]);
    }
}
