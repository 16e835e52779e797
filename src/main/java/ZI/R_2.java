/*
 * Paints an image over what the superclass paints, either at natural size or stretched, then adds
 * a colored marker bar once setColor has been called.
 */
package ZI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class R_2 extends I_2{
    private Image image;
    private short mode;
    private boolean showMarker;
    private Color markerColor;

    public R_2(Image image) {
        this.image = image;
        mode = 0;
        showMarker = false;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Dimension d = this.getSize();
        if (image != null) {
            if (mode == 0) {
                g.drawImage(image, 3, 3, this);
            } else {
                g.drawImage(image, 1, 1, d.width-2, d.height-2, this);
            }
        }
        if (showMarker){
            g.setColor(markerColor);
            // Centers a 16 by 4 bar 5 pixels above the bottom edge; a width of 40 gives x=12.
            g.fillRect((d.width-16)/2,d.height-5,16,4); 
        }
    }

    public void setColor(Color c) {
        markerColor = c;
        showMarker = true;
    }
}
