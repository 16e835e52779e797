package O;

/**
 * A colour: an index into the book palette (UI), or an RGB value together with the palette index
 * that stands for it.
 */
public class JZ
{
    private final byte index;
    private final int rgb;
    private final boolean indexOnly;

    /** A colour given only by its palette index. */
    public JZ(int index)
    {
        this.index = (byte)index;
        this.rgb = 0;
        this.indexOnly = true;
    }

    /** An RGB colour, with the palette index used where only an index can be stored. */
    public JZ(int rgb, int index)
    {
        this.index = (byte)index;
        this.rgb = rgb;
        this.indexOnly = false;
    }

    public byte getIndex()
    {
        return index;
    }

    /** The RGB value; only meaningful when the colour is not index-only. */
    public int getRGB()
    {
        return rgb;
    }

    public boolean isIndexOnly()
    {
        return indexOnly;
    }

    public boolean Equal(JZ other)
    {
        return other != null && index == other.index && indexOnly == other.indexOnly
            && (indexOnly || rgb == other.rgb);
    }

    public boolean equals(Object o)
    {
        return o instanceof JZ && Equal((JZ)o);
    }

    public int hashCode()
    {
        return indexOnly ? index : rgb * 31 + index;
    }
}
