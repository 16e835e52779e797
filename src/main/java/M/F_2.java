package M;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Clipboard adapter of the views: puts contents on a toolkit clipboard and takes them off again.
 * Text comes back as an E_2 and images as an A_2; other contents (cell and shape clips) stay
 * objects of this JVM.
 */
public class F_2 {
    private Clipboard clipboard;

    public F_2(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    public void setClipboard(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        try {
            return clipboard.isDataFlavorAvailable(flavor);
        } catch (IllegalStateException e) {
            // the system clipboard is busy
            return false;
        }
    }

    /** The contents in the flavour, or null when the clipboard has none in it. */
    public Object getContents(DataFlavor flavor) {
        try {
            Object data = clipboard.getData(flavor);
            // Text comes back wrapped, also when it was put as a plain String by setContents.
            if (flavor.equals(S_2.eStringFlavor)) {
                return new E_2((String) data);
            }
            return flavor.equals(S_2.eImageFlavor) ? new A_2((Image) data) : data;
        } catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
            // A busy clipboard, a missing flavour and a failed read all count as no contents.
            return null;
        }
    }

    public void setContents(final Object contents) {
        Transferable t;
        if (contents instanceof Transferable) {
            // A Transferable is put as it is, with all its flavours.
            t = (Transferable) contents;
        } else if (contents instanceof String) {
            // Read back under the string flavour, so it returns as an E_2.
            t = new StringSelection((String) contents);
        } else {
            final DataFlavor local;
            try {
                // A JVM-local flavour named after the runtime class and loaded by its loader.
                // contents must not be null, since getClass() is called on it. Only this JVM can
                // take it back, and the Transferable hands back the object itself.
                local = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
                        + contents.getClass().getName(), null, contents.getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                // The class comes from the object's own loader, so this is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            t = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] {local};
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return local.equals(flavor);
                }

                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                    if (!local.equals(flavor)) {
                        throw new UnsupportedFlavorException(flavor);
                    }
                    return contents;
                }
            };
        }
        // No owner is given, so nobody hears when the contents are replaced.
        clipboard.setContents(t, null);
    }
}
