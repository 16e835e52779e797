package II;

import java.awt.image.MemoryImageSource;

/**
 * Produces the AWT image of a decoded raster image.
 */
class HI extends MemoryImageSource
{
    HI(E.B_2 image)
    {
        super(image.getWidth(), image.getHeight(), image.getPixels(), 0, image.getWidth());
    }
}
