/*
 * Paints three borders of different styles into a 20 by 14 image and reads pixel rows back as
 * text, '#' for black and '.' for any other colour.
 */
package R;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Cell borders as the sheet painter draws them: each line style with its width and dashes.
 */
public class XATest
{
    private static String row(BufferedImage img, int y)
    {
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < img.getWidth(); x++)
            s.append((img.getRGB(x, y) & 0xffffff) == 0 ? '#' : '.');
        return s.toString();
    }

    @Test
    public void bordersFollowTheirStyle()
    {
        BufferedImage img = new BufferedImage(20, 14, BufferedImage.TYPE_INT_RGB);
        // The lambda gives white for XA.WINDOW and black for any other value, so only white stays
        // '.'.
        O.L_2 dc = new O.L_2(img.getGraphics(), n -> n == XA.WINDOW ? Color.white : Color.black, false);
        dc.fillWithColor(0, 0, 20, 14, XA.WINDOW);
        // a grid line under the double border
        dc.fillWithColor(0, 8, 20, 1, 0);
        XA painter = new XA(null, 3);
        // Style 4 draws dashes two pixels on and two off.
        painter.border(dc, 4, new O.JZ(8), 0, 2, 19, 2);
        // Style 6 at row 8 draws rows 7 and 9 and paints the grid line between them white.
        painter.border(dc, 6, new O.JZ(8), 0, 8, 19, 8);
        // Style 5 spans x 0 to 9 and is three rows thick, rows 11 to 13, while row 10 stays white.
        painter.border(dc, 5, new O.JZ(8), 0, 12, 9, 12);
        assertEquals("##..##..##..##..##..", row(img, 2));
        assertEquals("####################", row(img, 7));
        assertEquals("....................", row(img, 8));
        assertEquals("####################", row(img, 9));
        for (int y = 11; y <= 13; y++)
            assertEquals("##########..........", row(img, y));
        assertEquals("....................", row(img, 10));
    }
}
