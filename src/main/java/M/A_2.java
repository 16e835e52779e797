package M;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image content taken from the clipboard; its bytes are a PNG file.
 */
public class A_2 {
    private final Image image;

    public A_2(Image image) {
        this.image = image;
    }

    public byte[] getImageBytes() {
        BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        b.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(b, "png", out);
        } catch (IOException e) {
            // a byte array stream does not fail
        }
        return out.toByteArray();
    }
}
