package E;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class I_2Test {

    /**
     * Writes size bytes of value, lowest byte first (little-endian).
     */
    private static void le(byte[] b, int at, int value, int size) {
        for (int i = 0; i < size; i++)
            b[at + i] = (byte) (value >> (8 * i));
    }

    /** A 2 x 2 DIB as pictures store it: info header, then bottom-up rows (24 bits, 4-byte aligned). */
    private static byte[] dib() {
        // A 40-byte header plus 2 rows. Each row is 2 pixels × 3 bytes = 6, padded to 8.
        byte[] b = new byte[40 + 2 * 8];
        // Header size 40, width 2, height 2, 1 plane, 24 bits per pixel. A positive height means
        // bottom-up rows.
        le(b, 0, 40, 4);
        le(b, 4, 2, 4);
        le(b, 8, 2, 4);
        le(b, 12, 1, 2);
        le(b, 14, 24, 2);
        int[] rgb = {0x0000FF, 0x00FF00, 0xFF0000, 0xFFFFFF};   // bottom row first: blue, green
        for (int i = 0; i < 4; i++)
            le(b, 40 + (i / 2) * 8 + (i % 2) * 3, rgb[i], 3);   // stored as B, G, R
        return b;
    }

    @Test
    public void decodesADibWithoutItsFileHeader() {
        byte[] data = dib();
        assertEquals(7, I_2.getFormat(data, 0));
        // The number getFormat reports selects the decoder.
        B_2 image = I_2.getBestDecoder((short) 7).decode(data, 0);
        assertEquals(2, image.getWidth());
        assertEquals(2, image.getHeight());
        // the top row is the last one stored; pixels come back as ARGB
        assertArrayEquals(new int[] {0xFFFF0000, 0xFFFFFFFF, 0xFF0000FF, 0xFF00FF00}, image.getPixels());

        // Data too short gives null rather than an exception.
        assertNull(I_2.getBestDecoder((short) 7).decode(new byte[] {1, 2, 3}, 0));
        // A format with no decoder gives null.
        assertNull(I_2.getBestDecoder((short) 3));
    }
}
