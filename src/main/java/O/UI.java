package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Colour palette of a book. Entries 0 to 7 are the fixed basic colours, 8 to 63 the colours a
 * book may change, 64 and 65 the system text and window colours used for "automatic".
 * <p>
 * A colour value held elsewhere is either a palette index (top byte 0) or an RGB value marked by
 * a non-zero top byte (0xFF000000 | rgb); isPaletteColor tells them apart.
 */
public class UI extends AD
{
    /** Index of the system text colour (automatic foreground). */
    private static final int SYSTEM_TEXT = 64;
    /** Index of the system window colour (automatic background). */
    private static final int SYSTEM_WINDOW = 65;
    /** Number of entries: the 64 indexed colours and the two system colours. */
    private static final int SIZE = 66;
    /** First and last index a book may change. */
    private static final int FIRST_CUSTOM = 8;
    private static final int LAST_CUSTOM = 63;

    /** The standard colours of entries 8 to 63; entries 0 to 7 repeat the first eight. */
    private static final int[] STANDARD = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
        0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
        0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
        0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
        0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
        0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
    };

    private final int[] rgbs = new int[SIZE];

    public UI()
    {
        setDefaultRGBs();
    }

    public MB newInstance(EI ei)
    {
        return new UI();
    }

    public void copy(II_2 src, EI ei)
    {
        // Copies all 66 entries, the fixed and system ones included.
        System.arraycopy(((UI)src).rgbs, 0, rgbs, 0, SIZE);
    }

    /** Sets every entry, the fixed and the system ones included, to its default. */
    public void setDefaultRGBs()
    {
        for (int i = 0; i < FIRST_CUSTOM; i++)
            rgbs[i] = STANDARD[i];
        // STANDARD holds 56 colours for entries 8 to 63; its first eight serve entries 0 to 7 as
        // well.
        clear();
        rgbs[SYSTEM_TEXT] = 0x000000;
        rgbs[SYSTEM_WINDOW] = 0xFFFFFF;
    }

    /** Sets the entries a book may change back to the standard colours. */
    public void clear()
    {
        for (int i = FIRST_CUSTOM; i <= LAST_CUSTOM; i++)
            rgbs[i] = STANDARD[i - FIRST_CUSTOM];
    }

    public void setRGB(int index, int r, int g, int b)
    {
        // Each part is cut to its low byte (256 becomes 0). The result is stored without the
        // marker byte.
        rgbs[index] = (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    /**
     * The RGB of a colour value: an index is looked up (an index past the table, such as the
     * automatic colour 0x7FFF, gives the system text colour), an RGB value loses its marker byte.
     */
    public int getRGB(int color)
    {
        if (!isPaletteColor(color))
            return stripAValue(color);
        // A palette colour always has a zero top byte, so it is never negative. Only an index of
        // 66 or more needs the fallback.
        return color < SIZE ? rgbs[color] : rgbs[SYSTEM_TEXT];
    }

    /** The RGB of a palette index stored in a byte (0 to 255). */
    public int getRGB(byte index)
    {
        // Masking turns a negative byte into 128 to 255, e.g. -1 becomes 255, which is past the
        // table and gives the system text colour.
        return getRGB(index & 0xFF);
    }

    public int getRGB(JZ color)
    {
        return color.isIndexOnly() ? getRGB(color.getIndex()) : stripAValue(color.getRGB());
    }

    /**
     * The index of the palette colour closest to rgb (by squared RGB distance) among the book's
     * entries 8 to 63: the view paints 0 to 7 in its own window and face colours. The preferred
     * index wins when its colour is exactly rgb, so that of two equal entries the caller's usual
     * one is kept; -1 prefers none.
     */
    public int getNearestPaletteIndex(int rgb, int preferred)
    {
        rgb = stripAValue(rgb);
        // An exact preferred index from 0 to 7 is also returned here, although the search below
        // skips those entries.
        if (preferred >= 0 && preferred <= LAST_CUSTOM && rgbs[preferred] == rgb)
            return preferred;
        int best = FIRST_CUSTOM;
        long bestDist = Long.MAX_VALUE;
        for (int i = FIRST_CUSTOM; i <= LAST_CUSTOM; i++)
        {
            int c = rgbs[i];
            long dr = getRValue(c) - getRValue(rgb);
            long dg = getGValue(c) - getGValue(rgb);
            long db = getBValue(c) - getBValue(rgb);
            // For example, 0x808080 against 0x969696 differs by 22 in each part: 3 * 484 = 1452.
            long dist = dr * dr + dg * dg + db * db;
            // The strict comparison keeps the lowest index when two entries are equally near.
            if (dist < bestDist)
            {
                bestDist = dist;
                best = i;
                // Nothing can beat an exact match, so the search stops.
                if (dist == 0)
                    break;
            }
        }
        return best;
    }

    /** The palette index of a colour value: an index stays, an RGB value is mapped. */
    public int asPaletteIndex(int color)
    {
        return asPaletteIndex(color, -1);
    }

    /** As asPaletteIndex(int), preferring the given index for an RGB value it matches exactly. */
    public int asPaletteIndex(int color, int preferred)
    {
        return isPaletteColor(color) ? color : getNearestPaletteIndex(color, preferred);
    }

    /** True when the colour value is a palette index, false when it is a marked RGB value. */
    public static boolean isPaletteColor(int color)
    {
        // For example, 0x7FFF is an index, while 0xFF0000FF is a marked blue.
        return (color & 0xFF000000) == 0;
    }

    /** The RGB part of a colour value, without the top byte. */
    public static int stripAValue(int color)
    {
        return color & 0xFFFFFF;
    }

    public static int getRValue(int rgb)
    {
        // The shift brings the red byte down and the mask drops the marker byte above it.
        return rgb >> 16 & 0xFF;
    }

    public static int getGValue(int rgb)
    {
        return rgb >> 8 & 0xFF;
    }

    public static int getBValue(int rgb)
    {
        return rgb & 0xFF;
    }
}
