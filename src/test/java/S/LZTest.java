/*
 * Checks that picture blips take their size in EMUs and a GUID that depends on the image bytes,
 * and that each of 48 pattern blips leads back to its pattern through its GUID.
 */
package S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class LZTest {

    @Test
    public void pictureBlipTakesItsSizeInEmusAndAGuidOfItsBytes() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        LZ blip = new LZ(png.toByteArray(), true);
        // At 9525 EMUs per pixel, 40 pixels wide gives 381000 and 30 high gives 285750.
        assertEquals(40 * 9525, blip.B);
        assertEquals(30 * 9525, blip.D);
        // The same bytes give the same GUID whatever the second argument is, while other bytes
        // give a different GUID.
        assertEquals(blip.getPrimaryGUID(), new LZ(png.toByteArray(), false).getPrimaryGUID());
        assertNotEquals(blip.getPrimaryGUID(), new LZ(new byte[] { 1, 2 }, false).getPrimaryGUID());
    }

    @Test
    public void patternBlipLeadsBackToItsPattern() {
        S_2 cache = new S_2();
        for (int i = 0; i < 48; i++) {
            S_2.Pattern found = cache.getPattern(cache.getPatternIndex(new LZ(cache.getPattern(i)).getPrimaryGUID()));
            assertEquals(java.util.Arrays.toString(cache.getPattern(i).bits), java.util.Arrays.toString(found.bits));
        }
    }
}
