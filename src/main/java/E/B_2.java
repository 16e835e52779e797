package E;

/**
 * A decoded raster image: width, height and the pixels as ARGB values, row by row from the top.
 */
public class B_2
{
    private final int width;
    private final int height;
    private final int[] pixels;

    public B_2(int width, int height, int[] pixels)
    {
        this.width = width;
        this.height = height;
        // The array is kept as given, not copied.
        this.pixels = pixels;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /** The ARGB pixels; pixel (x, y) is at y * getWidth() + x. */
    public int[] getPixels()
    {
        // The same array as was given, so changes to it show in the image.
        return pixels;
    }
}
