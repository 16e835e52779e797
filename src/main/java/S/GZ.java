package S;

import BI.AC;
import BI.EI;

import O.UI;

/**
 * Static helpers of the drawing: copy plumbing, the type values of the public API, and the
 * colour codes of shape properties.
 * <p>
 * A colour code (MSO colour) is either a palette index marked by PALETTE_INDEX (0x08000000 | n)
 * or an RGB value in 0x00BBGGRR order.
 */
public class GZ
{
    /**
     * The palette index is kept in the low 16 bits. hasPaletteIndex tests only this bit.
     */
    static final int PALETTE_INDEX = 0x08000000;
    /** Palette entries: 64 indexed colours and the two system (automatic) colours. */
    private static final int PALETTE_SIZE = 66;

    private GZ()
    {
    }

    public static Object getDstCopy(Object obj, EI ei)
    {
        return AC.getDstCopy(obj, ei);
    }

    public static Object clone(Object obj, EI ei)
    {
        return AC.clone(obj, ei);
    }

    public static Object newInstance(Object obj, EI ei)
    {
        return AC.newInstance(obj, ei);
    }

    /**
     * Completes the copy of obj: the instance made earlier by newInstance gets obj's state; with
     * no such instance a whole copy is made.
     */
    public static Object makeClone(Object obj, EI ei)
    {
        Object dst = ei == null ? null : ei.getDstCopy(obj);
        // With no copy info, no prepared instance, or obj mapped to itself, a whole clone is made
        // rather than copying obj onto itself.
        if (dst instanceof BI.II_2 && dst != obj) {
            ((BI.II_2) dst).copy((BI.II_2) obj, ei);
            return dst;
        }
        return AC.clone(obj, ei);
    }

    /**
     * Prepares a copy of shapes from the drawing src into the drawing dst: the shapes' drawing
     * and drawing group map to dst's.
     */
    public static void initCopyInfo(EI ei, II_2 src, II_2 dst)
    {
        // These mappings must exist before any shape is copied, because a shape's copy constructor
        // finds its drawing through getDstCopy.
        ei.setDstCopy(src, dst);
        ei.setDstCopy(src.m_dgg, dst.m_dgg);
        ei.setDstCopy(src.getHandleFactory(), dst.getHandleFactory());
    }

    public static JI_2 getEAutoShape(short autoShape)
    {
        return JI_2.valueOf(autoShape);
    }

    public static SI getEShape(short type)
    {
        // Negative or too large types map to eNone.
        return type >= 0 && type < SI.s_values.length ? SI.s_values[type] : SI.eNone;
    }

    /**
     * The colour code of a colour: values below 66 are palette indexes, others RGB values
     * (0xRRGGBB, or with the palette's RGB marker byte).
     */
    public static int getMsoColor(UI palette, int color)
    {
        // Values 0 to 65 become palette indexes, so 5 gives 0x08000005 and even a small RGB value
        // is read as an index. Other values pass through UI.stripAValue and then have red and blue
        // swapped.
        if (color >= 0 && color < PALETTE_SIZE)
            return PALETTE_INDEX | color;
        return flipRGB(UI.stripAValue(color));
    }

    /**
     * The RGB (0xRRGGBB) of a colour code, or dflt for a code that is neither an index nor RGB.
     */
    public static int getRGB(UI palette, int mso, int dflt)
    {
        if (hasPaletteIndex(mso))
            return palette.getRGB(mso & 0xffff);
        // The palette marker is tested first because its bit lies in the top byte. Only a code
        // with a zero top byte is read as RGB.
        if ((mso & 0xff000000) == 0)
            return flipRGB(mso);
        return dflt;
    }

    /**
     * The palette index of a colour code: its index, the nearest palette colour of an RGB code,
     * or dflt.
     */
    public static int getPaletteIndex(UI palette, int mso, int dflt)
    {
        if (hasPaletteIndex(mso))
            return mso & 0xffff;
        if ((mso & 0xff000000) == 0)
            return palette.getNearestPaletteIndex(flipRGB(mso), -1);
        return dflt;
    }

    public static boolean hasPaletteIndex(int mso)
    {
        return (mso & PALETTE_INDEX) != 0;
    }

    /**
     * Whether the code is one of the system colours that stand for "automatic".
     */
    public static boolean isAutomaticColor(UI palette, int mso)
    {
        // Indexes 64 and 65 are the system colours. The palette argument is not read.
        return hasPaletteIndex(mso) && (mso & 0xffff) >= 64;
    }

    /**
     * Swaps the red and blue bytes: 0xRRGGBB to 0xBBGGRR and back.
     */
    public static int flipRGB(int rgb)
    {
        // The top byte is dropped: 0x7F112233 gives 0x332211.
        return (rgb & 0xff) << 16 | rgb & 0xff00 | rgb >> 16 & 0xff;
    }
}
