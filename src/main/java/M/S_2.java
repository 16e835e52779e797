package M;

import java.awt.datatransfer.DataFlavor;

/**
 * The clipboard flavours of text and images.
 */
public interface S_2 {

    /**
     * The toolkit's own flavours, so F_2 can match them with equals.
     */
    DataFlavor eImageFlavor = DataFlavor.imageFlavor;

    DataFlavor eStringFlavor = DataFlavor.stringFlavor;
}
