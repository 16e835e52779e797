package O;

/**
 * Hexadecimal text of colours for XML attributes (upper case, zero padded).
 */
public class K_2
{
    private K_2()
    {
    }

    /** Six digits: the RGB part of the value, e.g. 0x00FF00 gives "00FF00". */
    public static String toHexString6(int rgb)
    {
        return String.format("%06X", rgb & 0xFFFFFF);
    }

    /** Eight digits: alpha and RGB, e.g. 0xFF0000FF gives "FF0000FF". */
    public static String toHexString8(int argb)
    {
        return String.format("%08X", argb);
    }
}
