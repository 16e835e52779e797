package com.mirafen;

import II.B_2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes the image of a chart panel in an image file format (those of javax.imageio: PNG, GIF,
 * BMP, JPEG, TIFF). The image has 24-bit colour or the colours of a palette: a given one or one
 * made of the colours the image uses most. Pixels of the background colour become transparent.
 */
public class H_2
{
    private ChartPanel drawer;
    private boolean destroyImage, antiAliasing, allColors, packBits, rle;
    /**
     * The size of the optimized palette until setOptimizedPalette changes it.
     */
    private int paletteSize = 256;
    private int[] palette, usedPalette;
    private Color background;
    private BufferedImage image;

    public H_2()
    {
    }

    public void setImageDrawer(ChartPanel drawer)
    {
        this.drawer = drawer;
    }

    /** Whether the drawing buffer is dropped after each encode instead of being kept for the next. */
    public void setDestroyImage(boolean destroy)
    {
        destroyImage = destroy;
    }

    public void setAntiAliasing(boolean antiAliasing)
    {
        this.antiAliasing = antiAliasing;
    }

    /** 24-bit colour, no palette. */
    public void useAllColors()
    {
        allColors = true;
    }

    /** A palette of at most size colours, those the image uses most. */
    public void setOptimizedPalette(int size)
    {
        allColors = false;
        // Drops a palette set before, so the optimized one is built on each encode.
        palette = null;
        // Kept between 2 and 256: 1 gives 2, 1000 gives 256.
        paletteSize = Math.max(2, Math.min(256, size));
    }

    /** The palette to use, as RGB values. */
    public void setPalette(int[] rgbs)
    {
        allColors = false;
        palette = rgbs;
    }

    /** PackBits compression (TIFF). */
    public void setPackBits(boolean packBits)
    {
        this.packBits = packBits;
    }

    /** Run length compression (BMP). */
    public void setRLE(boolean rle)
    {
        this.rle = rle;
    }

    /** The background, whose pixels become transparent; null for an opaque white one. */
    public void setBackgroundColor(Color background)
    {
        this.background = background;
    }

    /** The palette of the last image encoded, or null when it had 24-bit colour. */
    public int[] getPalette()
    {
        return usedPalette;
    }

    /**
     * Draws the panel through its adapter at width x height pixels and writes the image in the
     * format type ("PNG", "GIF", ...) to out. The resolution is the one the chart was laid out
     * for; the pixels are what the file holds.
     */
    public void encode(B_2 adapter, int width, int height, int xRes, int yRes, String type,
        OutputStream out) throws IOException
    {
        // The buffer is reused while the size stays the same. TYPE_INT_RGB has no alpha, so
        // transparency can only come from a palette entry.
        if (image == null || image.getWidth() != width || image.getHeight() != height) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasing
            ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        // The background is filled first, so its pixels fall on the palette entry that becomes
        // transparent.
        g.setColor(background != null ? background : Color.white);
        g.fillRect(0, 0, width, height);
        drawer.encodeDraw(adapter.getDC(g), width, height);
        g.dispose();

        String format = type.trim().toLowerCase();
        // "jpg" and "jpeg" both start with "jp". JPEG is always written at 24 bits and never gets
        // a palette.
        boolean jpeg = format.startsWith("jp");
        BufferedImage encoded = image;
        // Reset on each call, so getPalette reports this image only.
        usedPalette = null;
        if (!allColors && !jpeg) {
            usedPalette = palette != null ? palette : optimizedPalette(image, paletteSize);
            encoded = indexed(image, usedPalette);
        }

        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
        if (!writers.hasNext()) {
            // An unknown format fails with its name as the message before anything is written.
            throw new IOException(type);
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if ((packBits || rle) && param.canWriteCompressed()) {
            for (String c : param.getCompressionTypes()) {
                // BMP run length needs the matching pixel size. A palette of 16 colours or fewer
                // gives 4-bit pixels and BI_RLE4; anything else gives BI_RLE8.
                if ((packBits && c.equals("PackBits")) || (rle && c.startsWith("BI_RLE")
                        && c.endsWith(encoded.getColorModel().getPixelSize() <= 4 ? "4" : "8"))) {
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionType(c);
                }
            }
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(encoded, null, null), param);
        } finally {
            // Closing the image stream flushes it into out; out itself is left to the caller.
            writer.dispose();
            ios.close();
        }
        if (destroyImage) {
            image = null;
        }
    }

    /** The size most used colours of the image, counted at 5 bits a channel. */
    private static int[] optimizedPalette(BufferedImage img, int size)
    {
        // 32768 is one slot for each colour at 5 bits a channel (2^15).
        int[] counts = new int[32768];
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                counts[key(img.getRGB(x, y))]++;
            }
        }
        // sort the used colours by their counts, most first
        long[] used = new long[32768];
        int n = 0;
        for (int k = 0; k < counts.length; k++) {
            if (counts[k] > 0) {
                // The count goes in the high bits and the colour key in the low 16, so sorting
                // orders by count, with ties broken by key.
                used[n++] = ((long) counts[k] << 16) | k;
            }
        }
        Arrays.sort(used, 0, n);
        int[] pal = new int[Math.min(size, n)];
        for (int i = 0; i < pal.length; i++) {
            // Read from the end of the sorted part, so the most used colour comes first.
            int k = (int) (used[n - 1 - i] & 0xFFFF);
            // Each 5-bit channel goes back to 8 bits, and 0x04 puts it in the middle of its step:
            // red 31 gives 248 | 4 = 252.
            pal[i] = ((k >> 10) << 19) | (((k >> 5) & 31) << 11) | ((k & 31) << 3) | 0x040404;
        }
        return pal;
    }

    private static int key(int rgb)
    {
        // Keeps the top 5 bits of each channel and drops alpha. For example, 0xFF8000 gives 31 <<
        // 10 | 16 << 5 = 32256.
        return ((rgb >> 9) & 0x7C00) | ((rgb >> 6) & 0x3E0) | ((rgb >> 3) & 31);
    }

    /** The image in the colours of the palette (each pixel the nearest). */
    private BufferedImage indexed(BufferedImage img, int[] pal)
    {
        // At least two entries; a one-colour palette is padded with black. An empty given palette
        // maps every pixel to index 0.
        int n = Math.max(2, pal.length);
        byte[] r = new byte[n], gr = new byte[n], b = new byte[n];
        int transparent = -1;
        for (int i = 0; i < pal.length; i++) {
            r[i] = (byte) (pal[i] >> 16);
            gr[i] = (byte) (pal[i] >> 8);
            b[i] = (byte) pal[i];
        }
        if (background != null) {
            // The entry nearest the background is made transparent, so image colours that round to
            // it become transparent too.
            transparent = nearest(pal, background.getRGB());
        }
        // 4-bit pixels for up to 16 entries and 8-bit above that, matching the image type below.
        IndexColorModel cm = new IndexColorModel(n <= 16 ? 4 : 8, n, r, gr, b, transparent);
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(),
            n <= 16 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED, cm);
        // nearest scans the whole palette, so each distinct colour is looked up once.
        HashMap<Integer, Integer> cache = new HashMap<Integer, Integer>();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Alpha is masked off so the cache is keyed by colour alone.
                int rgb = img.getRGB(x, y) & 0xFFFFFF;
                Integer i = cache.get(rgb);
                if (i == null) {
                    cache.put(rgb, i = nearest(pal, rgb));
                }
                out.getRaster().setSample(x, y, 0, i);
            }
        }
        return out;
    }

    private static int nearest(int[] pal, int rgb)
    {
        // Ties keep the lower index. An empty palette gives 0.
        int best = 0;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < pal.length; i++) {
            int dr = ((pal[i] >> 16) & 255) - ((rgb >> 16) & 255);
            int dg = ((pal[i] >> 8) & 255) - ((rgb >> 8) & 255);
            int db = (pal[i] & 255) - (rgb & 255);
            // Squared distance in RGB space; the order is the same as for the true distance.
            long d = (long) dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }
}
