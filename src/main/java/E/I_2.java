package E;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image decoder. Decoders and formats are numbered like the picture types of drawing files:
 * 2 EMF, 3 WMF, 4 PICT, 5 JPEG, 6 PNG, 7 DIB (a bitmap without its file header), 17 TIFF;
 * 0 stands for an unknown format.
 */
public abstract class I_2
{
    private static final int EMF = 2;
    private static final int WMF = 3;
    private static final int PICT = 4;
    private static final int JPEG = 5;
    private static final int PNG = 6;
    private static final int DIB = 7;
    private static final int TIFF = 17;

    /**
     * The decoder for the format, or null when there is none (metafiles and unknown formats).
     */
    public static I_2 getBestDecoder(short format)
    {
        // Formats 2, 3 and 4 (EMF, WMF, PICT) have no decoder and get null like unknown formats.
        switch (format)
        {
        case DIB:
            return new DibDecoder();
        case JPEG:
        case PNG:
        case TIFF:
            return new ImageIODecoder();
        default:
            return null;
        }
    }

    /**
     * The format of the image that starts at offset, told from its first bytes.
     */
    public static int getFormat(byte[] data, int offset)
    {
        // Every test checks n first, so short data, or an offset at or past the end, gives 0
        // rather than an index error.
        int n = data.length - offset;
        // u8 is needed because Java bytes are signed: 0xFF reads as -1.
        if (n >= 3 && u8(data, offset) == 0xFF && u8(data, offset + 1) == 0xD8 && u8(data, offset + 2) == 0xFF)
            return JPEG;
        if (n >= 8 && u8(data, offset) == 0x89 && data[offset + 1] == 'P' && data[offset + 2] == 'N'
            && data[offset + 3] == 'G')
            return PNG;
        // "II" is little-endian, with 42 low byte first; "MM" is big-endian, with 42 high byte
        // first.
        if (n >= 4 && ((data[offset] == 'I' && data[offset + 1] == 'I' && data[offset + 2] == 42 && data[offset + 3] == 0)
            || (data[offset] == 'M' && data[offset + 1] == 'M' && data[offset + 2] == 0 && data[offset + 3] == 42)))
            return TIFF;
        // Data with the bitmap file header also counts as DIB; DibDecoder reads it unchanged.
        if (n >= 2 && data[offset] == 'B' && data[offset + 1] == 'M')
            return DIB;
        // Record type 1 in the first four bytes and " EMF" at byte 40.
        if (n >= 44 && le32(data, offset) == 1 && data[offset + 40] == ' ' && data[offset + 41] == 'E'
            && data[offset + 42] == 'M' && data[offset + 43] == 'F')
            return EMF;
        // le32 and the literal are both signed ints, so this negative constant compares equal.
        if (n >= 4 && le32(data, offset) == 0x9AC6CDD7)
            return WMF;
        // WMF without the placeable key: type 1 or 2, then 9, then version 0x0300 or 0x0100.
        if (n >= 6 && (le16(data, offset) == 1 || le16(data, offset) == 2) && le16(data, offset + 2) == 9
            && (le16(data, offset + 4) == 0x0300 || le16(data, offset + 4) == 0x0100))
            return WMF;
        // A headerless DIB starts only with its header size, a weaker sign than the ones above, so
        // it is tested after them.
        if (n >= 16 && isDibHeader(data, offset))
            return DIB;
        // a PICT has a 512-byte header, then its size and frame and the version opcode
        if (n >= 524 && ((u8(data, offset + 522) == 0x00 && u8(data, offset + 523) == 0x11)
            || (u8(data, offset + 522) == 0x11 && u8(data, offset + 523) == 0x01)))
            return PICT;
        return 0;
    }

    /**
     * Decodes the image that starts at offset; null when the data cannot be decoded.
     */
    public abstract B_2 decode(byte[] data, int offset);

    private static int u8(byte[] data, int i)
    {
        return data[i] & 0xFF;
    }

    private static int le16(byte[] data, int i)
    {
        // Low byte first: bytes 0x34 0x12 give 0x1234.
        return u8(data, i) | u8(data, i + 1) << 8;
    }

    private static int le32(byte[] data, int i)
    {
        // Bytes FF FF FF FF give -1, as the shift fills the sign bit.
        return le16(data, i) | le16(data, i + 2) << 16;
    }

    /** A bitmap info header: one of the known header sizes and one colour plane. */
    private static boolean isDibHeader(byte[] data, int offset)
    {
        int size = le32(data, offset);
        // The 12-byte core header has 16-bit width and height, so its planes field is at byte 8
        // rather than 12.
        if (size == 12)
            return le16(data, offset + 8) == 1;
        return (size == 40 || size == 52 || size == 56 || size == 64 || size == 108 || size == 124)
            && le16(data, offset + 12) == 1;
    }

    private static B_2 toImage(BufferedImage image)
    {
        if (image == null)
            return null;
        int w = image.getWidth();
        int h = image.getHeight();
        // getRGB with stride w gives default ARGB row by row, the layout B_2 expects.
        return new B_2(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }

    /** Decodes the formats that javax.imageio reads (JPEG, PNG, TIFF, BMP). */
    private static class ImageIODecoder extends I_2
    {
        public B_2 decode(byte[] data, int offset)
        {
            try {
                // ImageIO.read returns null when no reader takes the data, and toImage passes that
                // on. Only IOException is caught.
                return toImage(ImageIO.read(new ByteArrayInputStream(data, offset, data.length - offset)));
            }
            catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Decodes a DIB by putting the bitmap file header in front of it, which the BMP reader of
     * javax.imageio then reads. Data that already has the file header is read as it is.
     */
    private static class DibDecoder extends ImageIODecoder
    {
        public B_2 decode(byte[] data, int offset)
        {
            int n = data.length - offset;
            if (n >= 2 && data[offset] == 'B' && data[offset + 1] == 'M')
                return super.decode(data, offset);
            if (n < 16 || !isDibHeader(data, offset))
                return null;
            int headerSize = le32(data, offset);
            int bitCount;
            int colors;
            int masks = 0;
            int entrySize;
            if (headerSize == 12)
            {
                bitCount = le16(data, offset + 10);
                // Core header: 3-byte palette entries, 2^bitCount of them up to 8 bits, none
                // above.
                colors = bitCount <= 8 ? 1 << bitCount : 0;
                entrySize = 3;
            }
            else
            {
                if (n < 36)
                    return null;
                bitCount = le16(data, offset + 14);
                int compression = le32(data, offset + 16);
                int used = le32(data, offset + 32);
                // A non-zero used-colours count at byte 32 overrides the default palette size.
                colors = used != 0 ? used : (bitCount <= 8 ? 1 << bitCount : 0);
                entrySize = 4;
                // BI_BITFIELDS and BI_ALPHABITFIELDS put their masks after a 40-byte header
                if (headerSize == 40 && compression == 3)
                    masks = 12;
                else if (headerSize == 40 && compression == 6)
                    masks = 16;
            }
            // For a 40-byte header: 8 bits with no count gives 14 + 40 + 256 * 4 = 1078; 24 bits
            // gives 54; 16-bit bitfields give 66.
            int pixelOffset = 14 + headerSize + masks + colors * entrySize;
            // The 14-byte file header, then all bytes from offset to the end.
            byte[] file = new byte[14 + n];
            file[0] = 'B';
            file[1] = 'M';
            // Bytes 2..5 hold the file size, 6..9 stay 0, and 10..13 hold the pixel offset.
            putLE32(file, 2, file.length);
            putLE32(file, 10, pixelOffset);
            System.arraycopy(data, offset, file, 14, n);
            return super.decode(file, 0);
        }

        private static void putLE32(byte[] data, int i, int value)
        {
            // Little-endian: low byte first.
            data[i] = (byte) value;
            data[i + 1] = (byte) (value >> 8);
            data[i + 2] = (byte) (value >> 16);
            data[i + 3] = (byte) (value >> 24);
        }
    }
}
