/*
 * Turns a byte buffer into an AWT image on construction: a DIB-tagged buffer goes through the best
 * I_2 decoder for one fixed id and then through HI to the toolkit, any other format straight to
 * the toolkit. A null buffer or any Throwable leaves the image null, and that null still passes
 * through BI_2.finishIt.
 */
package II;

import E.I_2;

import S.MZ;

import java.awt.Image;
import java.awt.Toolkit;
import java.nio.ByteBuffer;

public class EI
        implements
        MZ,
        G.D_2 {

    public EI(ByteBuffer buffer, G.S_2 format) {
        load(buffer, format);
    }

    /**
     * Returns null when no decoder exists for the id or decoding yields nothing.
     */
    private Image decode(short decoID, byte bytes[]) {
        Image eImage = null;
        I_2 dec = I_2.getBestDecoder(decoID);
        if (dec != null) {
            E.B_2 eimg = dec.decode(bytes, 0);
            if (eimg != null) {
                eImage = Toolkit.getDefaultToolkit().createImage(new HI(eimg));
            }
        }
        return eImage;
    }

    private void load(ByteBuffer buffer, G.S_2 format) {
        image = null;
        try {
            if (buffer != null) {
                if (format == G.D_2.eFormatDIB) {
                    image = decode((short) 7, buffer.array());
                } else {
                    image = Toolkit.getDefaultToolkit().createImage(buffer.array(), buffer.arrayOffset(), buffer.limit());
                }
            }
        } catch (Throwable th) {
            image = null;
        }

        BI_2 wrapper = new BI_2();
        image = wrapper.finishIt(image);
    }

    Image getImage() {
        return image;
    }

    boolean hasImage() {
        return image != null;
    }

    private Image image;
}
