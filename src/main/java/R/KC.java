package R;

import java.io.StringWriter;

/**
 * Colour source for DrawingML text (R/OK): takes each colour as a palette colour value of the
 * book (an index or a marked RGB) and writes it as a solid fill.
 */
public class KC {
    O.UI palette;

    public KC(O.UI palette) {
        this.palette = palette;
    }

    public void I(int color, StringWriter out) {
        // getRGB turns the palette value into RGB, which is written as the srgbClr value of the
        // fill.
        out.write("<a:solidFill><a:srgbClr val=\"" + O.K_2.toHexString6(palette.getRGB(color)) + "\"/></a:solidFill>");
    }
}
