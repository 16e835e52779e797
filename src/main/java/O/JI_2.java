package O;

import java.awt.Image;

/**
 * An object that holds an image.
 */
public interface JI_2
{
    Image getImage();
}
