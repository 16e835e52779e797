/*
 * Tests of IS, which converts between text and the bytes of one code page. write encodes in two
 * passes, first counting the bytes with a null array and then filling a real one, and read
 * decodes. The tests check exact bytes, byte order marks, unmappable and undefined characters, and
 * round trips. They also check that decoding resumes across calls and that encoding into an array
 * that is too small writes nothing.
 */
package BI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class ISTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte)values[i];
        }
        return b;
    }

    private static byte[] write(short codePage, String text) {
        IS converter = new IS(codePage);
        // The leading '#' lies before the start offset 1, so converting it by mistake would show
        // up as an extra byte.
        T_2 t = new T_2("#" + text);
        int n = converter.fromUnicode(null, t, 1, text.length());
        // The array is three bytes longer than the count, so the second pass must return the same
        // count, and copyOf trims the rest.
        byte[] b = new byte[n + 3];
        assertEquals(n, converter.fromUnicode(b, t, 1, text.length()));
        return Arrays.copyOf(b, n);
    }

    private static String read(short codePage, byte[] b) {
        // The text starts as "old", yet read returns only the decoded text, so decoding replaces
        // what the text held.
        T_2 t = new T_2("old");
        new IS(codePage).continueToUnicode(t, b, 0, b.length);
        return t.toString();
    }

    @Test
    public void textRoundTripsThroughTheCodePagesWithTheirByteOrderMarks() {
        String text = "Gr\u00f6\u00dfe 5\u20ac";
        assertArrayEquals(bytes('G', 'r', 0xF6, 0xDF, 'e', ' ', '5', 0x80), write((short)1252, text));
        // Code pages 1200 and 1201 put a two-byte mark first, in opposite byte orders, while 65001
        // writes none.
        assertArrayEquals(bytes(0xFF, 0xFE, 'a', 0), write((short)1200, "a"));
        assertArrayEquals(bytes(0xFE, 0xFF, 0, 'a'), write((short)1201, "a"));
        assertArrayEquals(bytes(0xE2, 0x82, 0xAC), write((short)65001, "\u20ac")); // no mark
        assertArrayEquals(bytes(0x80), write((short)4242, "\u20ac")); // unknown: windows-1252
        // A character the code page lacks is written as '?'.
        assertArrayEquals(bytes('a', '?', 'b'), write((short)1252, "a\u65e5b"));
        String japanese = "\u65e5\u672c\u2460\uff71";
        assertEquals(7, write((short)932, japanese).length);
        short[] pages = {1252, 1200, 1201, (short)65001};
        for (short page : pages) {
            assertEquals(text, read(page, write(page, text)));
        }
        assertEquals(japanese, read((short)932, write((short)932, japanese)));
        assertEquals("a", read((short)65001, bytes(0xEF, 0xBB, 0xBF, 'a')));
        // A byte the code page leaves undefined reads as U+FFFD, unlike a real '?' byte, which
        // stays '?'.
        assertEquals("\u00c4?\ufffdb", read((short)1252, bytes(0xC4, 0x3F, 0x81, 'b')));
    }

    @Test
    public void decodingContinuesOverSplitCharacters() {
        IS utf8 = new IS((short)65001);
        byte[] b = bytes('x', 0xC3, 0xA9, 0xE2, 0x82, 0xAC, 0xE2, 0x80, 0xA6);
        String[] parts = {"", "", "\u00e9", "", "", "\u20ac", "", "", "\u2026"};
        T_2 t = new T_2();
        // The loop starts at 1, so 'x' is never fed in; each call replaces t with the characters
        // it completed, which stays empty until the last byte of a sequence arrives.
        for (int i = 1; i < b.length; i++) {
            utf8.continueToUnicode(t, b, i, 1);
            assertEquals(parts[i], t.toString());
        }
        IS utf16 = new IS((short)1200);
        utf16.continueToUnicode(t, bytes(0xFF, 0xFE, 'a'), 0, 3);
        assertEquals("", t.toString()); // the mark is dropped, 'a' waits for its second byte
        // The waiting 'a' byte pairs with 0 to give 'a', then 'b' and 0 give 'b', and 0xAC waits;
        // 0x20 then completes it as 0x20AC, the euro sign.
        utf16.continueToUnicode(t, bytes(0, 'b', 0, 0xAC), 0, 4);
        assertEquals("ab", t.toString());
        utf16.continueToUnicode(t, bytes(0x20), 0, 1);
        assertEquals("\u20ac", t.toString());
    }

    @Test
    public void encodingIntoATooSmallArrayWritesNothing() {
        IS converter = new IS((short)1200);
        T_2 t = new T_2("ab");
        byte[] small = new byte[3];
        // The mark and two characters need 6 bytes, and 3 are too few, so -1 is returned.
        assertEquals(-1, converter.fromUnicode(small, t, 0, 2));
        assertEquals(2, converter.fromUnicode(small, t, 0, 0)); // the mark alone fits
        assertEquals(-1, converter.continueFromUnicode(small, t, 0, 2));
        // The failed call left the array as the mark-only call wrote it, and the third byte is
        // still the initial zero.
        assertArrayEquals(bytes(0xFF, 0xFE, 0), small);
        // continueFromUnicode writes no mark, so two characters take 4 bytes.
        assertEquals(4, converter.continueFromUnicode(null, t, 0, 2));
        assertEquals(2, converter.continueFromUnicode(small, t, 1, 1));
        assertArrayEquals(bytes('b', 0, 0), small);
    }
}
