package S;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

/**
 * Image blip of the drawing group's image table: the bytes of an image file (a picture) or of a
 * fill pattern, its size in EMUs, and a GUID made from the bytes, so equal images are found
 * again.
 */
public class LZ
{
    final byte[] data;
    /** Width and height in EMUs (9525 per pixel). */
    public final int B;
    public final int D;
    private String guid;

    /**
     * An image from the bytes of an image file; copy makes the blip keep its own copy of them.
     * Null data gives an empty image of size 0.
     */
    public LZ(byte[] data, boolean copy)
    {
        // Without copy the blip shares the caller's array, so changing that array changes the
        // image and leaves a cached GUID stale.
        this.data = data != null && copy ? data.clone() : data;
        int w = 0, h = 0;
        if (data != null) {
            try {
                // ImageIO.read returns null when no reader knows the format, which also leaves the
                // size at 0.
                java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
                if (img != null) {
                    w = img.getWidth();
                    h = img.getHeight();
                }
            } catch (java.io.IOException e) {
                // Not an image format ImageIO reads: the size stays 0.
            }
        }
        // Pixels times 9525; a 640-pixel-wide image is 6,096,000 EMUs.
        B = w * 9525;
        D = h * 9525;
    }

    /**
     * The 8 x 8 pixel blip of a fill pattern.
     */
    public LZ(S_2.Pattern pattern)
    {
        data = pattern.bits;
        // 8 pixels is 76,200 EMUs each way.
        B = D = 8 * 9525;
    }

    /**
     * Hex MD5 of the bytes ("" for an empty image).
     */
    public String getPrimaryGUID()
    {
        // Worked out once and cached, so the bytes must not change afterwards.
        if (guid == null) {
            StringBuilder sb = new StringBuilder();
            if (data != null) {
                try {
                    for (byte b : MessageDigest.getInstance("MD5").digest(data))
                        sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
                } catch (java.security.NoSuchAlgorithmException e) {
                    // Every Java platform must provide MD5, so this is not expected to happen.
                    throw new IllegalStateException(e);
                }
            }
            guid = sb.toString();
        }
        return guid;
    }
}
