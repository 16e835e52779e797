package ZI;

import javax.swing.JButton;

/**
 * Base of the image buttons: a button whose subclasses paint an image (and more) over its face.
 */
public class I_2 extends JButton
{
    /**
     * Fixed because JButton is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
