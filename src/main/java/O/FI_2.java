package O;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * An icon image (such as the icon of a sheet tab), drawn through L_2.drawIcon.
 */
public class FI_2
{
    private final ImageIcon icon;

    /**
     * The image is loaded completely here, so its size is known.
     */
    public FI_2(Image image)
    {
        icon = new ImageIcon(image);
    }

    public int getWidth()
    {
        return icon.getIconWidth();
    }

    public int getHeight()
    {
        return icon.getIconHeight();
    }

    public Image getImage()
    {
        return icon.getImage();
    }
}
