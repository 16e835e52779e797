package R;

import java.io.StringWriter;

/**
 * Colour source for DrawingML text (R/OK) where colours are plain RGB values: writes each as a
 * solid fill.
 */
public class PK {
    /**
     * Only the colour goes into the fill; no alpha or other modifiers are written.
     */
    public void I(int rgb, StringWriter out) {
        out.write("<a:solidFill><a:srgbClr val=\"" + O.K_2.toHexString6(rgb) + "\"/></a:solidFill>");
    }
}
