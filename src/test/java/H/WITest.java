/*
 * Checks that a character reader over a byte stream with code page 65001 (UTF-8) skips the byte
 * order mark, decodes the text, and gives the same text again from the start after restart.
 */
package H;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WITest {

    private static String readAll(WI reader) {
        StringBuilder text = new StringBuilder();
        // A char of 0 marks the end of the text.
        for (char c = reader.getNextChar(); c != 0; c = reader.getNextChar())
            text.append(c);
        return text.toString();
    }

    /** The tabbed-text import reads its input several times through restart. */
    @Test
    public void restartReadsTheSameTextAgainWithoutTheByteOrderMark() throws Exception {
        byte[] utf8 = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a', '\t', (byte) 0xC3, (byte) 0xA9};
        WI reader = new WI();
        reader.set(new D_2(utf8), (short) 65001);
        assertEquals("a\t\u00e9", readAll(reader));
        reader.restart();
        assertEquals("a\t\u00e9", readAll(reader));
    }
}
