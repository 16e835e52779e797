/*
 * Checks a clipboard wrapper over an AWT Clipboard. Nothing is there at first. Text set on it
 * comes back in the string flavor only. Any other object comes back as the same instance through a
 * JVM-local object flavor named by its class.
 */
package M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import org.junit.Test;

public class F_2Test
{
    @Test
    public void textAndObjectsComeBackFromTheClipboard() throws Exception
    {
        F_2 clip = new F_2(new Clipboard("test"));
        assertNull(clip.getContents(S_2.eStringFlavor));

        clip.setContents("a\tb");
        assertTrue(clip.isDataFlavorSupported(S_2.eStringFlavor));
        assertFalse(clip.isDataFlavorSupported(S_2.eImageFlavor));
        assertEquals("a\tb", ((E_2) clip.getContents(S_2.eStringFlavor)).getText());

        StringBuilder cells = new StringBuilder("cells");
        clip.setContents(cells);
        // The local flavor names the object's class in its MIME type; the test expects this flavor
        // to give the stored builder itself.
        DataFlavor local = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
            + ";class=java.lang.StringBuilder");
        assertTrue(clip.isDataFlavorSupported(local));
        assertSame(cells, clip.getContents(local));
    }
}
