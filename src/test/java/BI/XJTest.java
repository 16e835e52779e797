/*
 * Checks a text parser over a character buffer. It covers clipping doubles with a given thousands
 * and decimal separator, clipping ints within a range, and comparing the unread rest of the text
 * by upper-case weights. m_nNext is the read position. The tests set it to choose where a clip
 * starts and read it back to see where a clip stopped, or that a failed clip left it where it was.
 */
package BI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XJTest {

    private final CC group = new CC();

    private XJ parser(String text) {
        XJ p = new XJ(group);
        p.init(text);
        return p;
    }

    /** Clips a double from the text; the value and where the parser stopped, or "-" on failure. */
    private String clipDouble(String text, char thousands, char decimal) {
        XJ p = parser(text);
        p.m_nNext = 1; // the number starts after the first character
        // The result joins the value and the stop position; e.g. "=+.5" gives "0.5@4", because the
        // number starts at 1 and all three characters after "=" are taken.
        return p.clipDouble(thousands, decimal) ? p.m_nDouble + "@" + p.m_nNext : "-@" + p.m_nNext;
    }

    @Test
    public void clipDoubleTakesGroupsFractionAndExponentAndStopsAtTheFirstOtherChar() {
        // All eleven characters from position 1 are taken, with the commas grouping and the dot as
        // the decimal point, so parsing stops on 'x' at 12.
        assertEquals("1234567.5@12", clipDouble("=1,234,567.5x", ',', '.'));
        // The separators are swapped here: the dot groups and the comma is the decimal point.
        assertEquals("1234.5@8", clipDouble("=1.234,5", '.', ','));
        assertEquals("-12500.0@8", clipDouble("=-1.25e4;", ',', '.'));
        assertEquals("0.5@4", clipDouble("=+.5", ',', '.'));
        assertEquals("3.0@2", clipDouble("=3E+x", ',', '.')); // no exponent digits: E is not taken
        // a separator only groups exactly three digits
        assertEquals("1.0@2", clipDouble("=1,23", ',', '.'));
        // Four digits after the comma are not a group, so parsing stops before the comma, at 3.
        assertEquals("12.0@3", clipDouble("=12,3456", ',', '.'));
        assertEquals("-@1", clipDouble("=.", ',', '.'));
        assertEquals("-@1", clipDouble("=-x", ',', '.'));
        assertEquals("-@1", clipDouble("=1E999", ',', '.')); // overflow
    }

    @Test
    public void clipIntKeepsToTheIntRangeAndLeavesThePositionOnFailure() {
        XJ p = parser("-2147483648");
        assertTrue(p.clipInt() && p.atEnd());
        assertEquals(Integer.MIN_VALUE, p.m_nInt);
        p = parser("2147483648");
        assertFalse(p.clipInt());
        // Integer.MAX_VALUE is 2147483647, so this is one too many; the failed clip leaves the
        // position at 0.
        assertEquals(0, p.m_nNext);
        p = parser("99999999999999999999");
        assertFalse(p.clipInt());
        p = parser("+42a");
        assertTrue(p.clipInt());
        assertEquals(42, p.m_nInt);
        // The sign and the two digits are taken, so the parser stops on 'a' at 3.
        assertEquals(3, p.m_nNext);
        assertFalse(p.clipInt());
        assertEquals(3, p.m_nNext);

        p = parser("1048576:1048577:0");
        assertTrue(p.clipIntWithoutSign(1, 1048576) && p.clipChar((short)':'));
        assertEquals(1048576, p.m_nInt);
        assertFalse(p.clipIntWithoutSign(1, 1048576)); // above the maximum
        // Position 8 is the start of 1048577, just after the first colon, so the failed clip did
        // not move it.
        assertEquals(8, p.m_nNext);
        // Position 16 is the final "0", below the minimum of 1.
        p.m_nNext = 16;
        assertFalse(p.clipIntWithoutSign(1, 1048576)); // below the minimum
        // No sign is accepted here, so a leading minus fails.
        assertFalse(parser("-5").clipIntWithoutSign(0, 9));
    }

    @Test
    public void restOfTheTextComparesByWeightsAndInitTakesTheUnreadPart() {
        XJ path = parser("[Book1.xls]Sheet1");
        XJ name = parser("sheet1");
        assertFalse(path.equalsSafeIgnoreCase(name));
        // findChar gives 10, the index of ']', so reading starts at 11, on 'S'.
        path.m_nNext = path.findChar((short)']') + 1;
        assertEquals(11, path.m_nNext);
        assertTrue(path.equalsSafeIgnoreCase(name));
        assertFalse(path.equalsSafeIgnoreCase(parser("sheet2")));
        // A longer name fails, because the whole rest of the text must match.
        assertFalse(path.equalsSafeIgnoreCase(parser("sheet12")));
        assertFalse(path.equalsSafeIgnoreCase(null));

        XJ copy = new XJ(group);
        // Initialising from another parser takes only its unread part, "Sheet1", and starts
        // reading again at 0.
        copy.init(path);
        assertEquals("Sheet1", copy.toString());
        assertEquals(0, copy.m_nNext);
        assertEquals('S', copy.getNextWeight());
        assertEquals('H', copy.getNextWeightWithoutAdvance()); // weights are upper case
        copy.init("x".toCharArray(), 0, 1);
        assertEquals('X', copy.getNextWeight());
        assertEquals(0, copy.getNextWeight()); // 0 at the end
    }
}
