/*
 * Checks how colours map to palette indexes. A preferred index wins only when its colour matches
 * exactly. Entry 64, read back as the 0x7FFF automatic colour, is never returned. The tests also
 * cover reading, clearing and resetting the stored entries.
 */
package O;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UITest {

    @Test
    public void nearestIndexTakesThePreferredExactEntryAndNeverASystemColour() {
        UI palette = new UI();
        assertEquals(10, palette.getNearestPaletteIndex(0xFF0000, -1)); // red is 2 and 10: the book's
        assertEquals(2, palette.getNearestPaletteIndex(0xFF0000, 2));
        assertEquals(10, palette.getNearestPaletteIndex(0xFF0000, 9)); // preferred only when exact
        assertEquals(10, palette.getNearestPaletteIndex(0xFFF00808, -1)); // marker byte dropped
        assertEquals(12, palette.getNearestPaletteIndex(0x0000F0, -1));
        palette.setRGB(40, 0x12, 0x34, 0x56);
        palette.setRGB(64, 0x12, 0x34, 0x57);
        // Entry 64 holds the exact colour and is even preferred. The answer is still entry 40, one
        // off in the last byte.
        assertEquals(40, palette.getNearestPaletteIndex(0x123457, 64));
        assertEquals(5, palette.asPaletteIndex(5)); // an index stays
        assertEquals(11, palette.asPaletteIndex(0xFF00FF00, 11));
        assertEquals(11, palette.asPaletteIndex(0xFF00FF00));

        assertEquals(0x123456, palette.getRGB(40));
        assertEquals(0x123457, palette.getRGB(0x7FFF)); // automatic: the system text colour
        assertEquals(0xABCDEF, palette.getRGB(0xFFABCDEF));
        palette.setRGB(1, 1, 2, 3);
        // clear sets entry 40 to 0x00CCFF but keeps entry 1, which was set just before.
        palette.clear();
        assertEquals(0x00CCFF, palette.getRGB(40));
        assertEquals(0x010203, palette.getRGB(1)); // the fixed entries stay
        // setDefaultRGBs also restores entry 1 and the 0x7FFF colour.
        palette.setDefaultRGBs();
        assertEquals(0xFFFFFF, palette.getRGB(1));
        assertEquals(0, palette.getRGB(0x7FFF));
    }
}
