package S;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Brush made from a shape's fill properties: 443 filled, 384 fill type (0 solid, 1 pattern,
 * 2 texture, 3 picture, 4 and 7 gradient), 385 and 387 fore and back colour, 386 opacity, 390
 * the image of a pattern, texture or picture.
 */
public class F_2
{
    private Paint paint;

    public void set(WB wb, JB shape)
    {
        // With 443 off there is no fill and the paint is null.
        if (!shape.getBool((short) 443)) {
            paint = null;
            return;
        }
        O.UI palette = wb.Z.m_client.getPalette();
        // Opacity is clamped to 0..1 and scaled to 0..255: 0.5 gives 128.
        int alpha = (int) Math.round(Math.max(0, Math.min(1, shape.getDouble((short) 386))) * 255);
        Color fore = new Color(GZ.getRGB(palette, shape.getInt((short) 385), 0xffffff) | alpha << 24, true);
        Color back = new Color(GZ.getRGB(palette, shape.getInt((short) 387), 0xffffff) | alpha << 24, true);
        int blip = shape.getInt((short) 390);
        // Image numbers are one-based, and 0 means none.
        LZ image = blip > 0 ? wb.Z.m_imageTable.getImage(blip - 1) : null;
        switch (shape.getInt((short) 384)) {
            case 1:
                // A pattern or texture with no image falls back to the fore colour.
                paint = image == null ? fore : pattern(image.data, fore, back);
                break;
            case 2:
            case 3:
                paint = image == null ? fore : texture(image.data, fore);
                break;
            case 4:
            case 7:
                // A vertical gradient from fore to back that repeats every 100 units.
                paint = new GradientPaint(0, 0, fore, 0, 100, back, true);
                break;
            default:
                paint = fore;
                break;
        }
    }

    Paint getPaint()
    {
        return paint;
    }

    /** An 8 x 8 pattern: set bits take the fore colour, the others the back colour. */
    private static Paint pattern(byte[] bits, Color fore, Color back)
    {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++)
                img.setRGB(x, y, (bits[y] & 0x80 >> x) != 0 ? fore.getRGB() : back.getRGB());
        }
        return new TexturePaint(img, new java.awt.Rectangle(0, 0, 8, 8));
    }

    /** The image tiled, or the colour when the bytes are no image. */
    private static Paint texture(byte[] data, Color dflt)
    {
        try {
            BufferedImage img = data == null ? null
                : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            // ImageIO returns null when no reader knows the bytes, and the colour is then used.
            if (img != null)
                return new TexturePaint(img, new java.awt.Rectangle(0, 0, img.getWidth(), img.getHeight()));
        } catch (java.io.IOException e) {
            // not an image ImageIO reads
        }
        return dflt;
    }
}
