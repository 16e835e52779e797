package G;

/**
 * Image formats.
 */
public interface D_2
{
    /** A device-independent bitmap: a bitmap info header, the colour table and the pixels. */
    S_2 eFormatDIB = new S_2();
}
