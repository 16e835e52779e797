/*
 * Exposes a private AWT Image field through a read-only getter.
 */
package II;

import BI.AD;

import java.awt.Image;

public class AI extends AD implements O.JI_2 {

    private Image image;

    public Image getImage() {
        return image;
    }
}
