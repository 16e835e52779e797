package II;

import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;

/**
 * Finishes the loading of an AWT image.
 */
class BI_2
{
    BI_2()
    {
    }

    /**
     * Waits until the image is loaded.
     *
     * @return the image, or null when it is null or could not be loaded
     */
    Image finishIt(Image image)
    {
        // ImageIcon waits on a MediaTracker while constructing, so the status is final here.
        // ERRORED or ABORTED gives null.
        return (image != null && new ImageIcon(image).getImageLoadStatus() == MediaTracker.COMPLETE)
            ? image : null;
    }
}
