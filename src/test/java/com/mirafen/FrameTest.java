package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The window's frame (sheet tabs, scroll bars and the edit bar) without a display. */
public class FrameTest {

    /** A view that hands out its tabbed view. */
    static class Framed extends View {
        R.OG frame() {
            // Gives the test access to the inherited field.
            return m_ssView;
        }
    }

    private static void paint(View v) throws Exception {
        BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> v.paint(img.getGraphics()));
        // Lets events queued during the paint run before the caller goes on, since invokeAndWait
        // runs after what is already queued.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The view's scroll bars and the text components it shows, the scroll bars first. */
    private static java.util.List<Component> shown(Container c, java.util.List<Component> found) {
        // Scroll bars count only as direct children of a View. They go to the front of the list,
        // and hidden components are skipped with everything inside them.
        for (Component child : c.getComponents())
            if (child.isVisible() && child instanceof JScrollBar && c instanceof View)
                found.add(0, child);
            else if (child.isVisible() && child instanceof JTextComponent)
                found.add(child);
            else if (child.isVisible() && child instanceof Container)
                shown((Container) child, found);
        return found;
    }

    private static void click(View v, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void settingsReachTheTabbedView() throws Exception {
        Framed v = new Framed();
        v.setNumSheets(2);
        for (int r = 0; r < 100; r++)
            v.setNumber(r, 0, r + 1);
        v.setSize(600, 400);
        v.doLayout();
        paint(v);
        assertEquals(2, shown(v, new java.util.ArrayList<Component>()).size());

        // the tabs lie at the bottom left: a click on the second shows its sheet
        int y = 392, x = 0;
        while (x < 300 && v.frame().getTab(x, y) != 1)
            x++;
        click(v, x, y);
        assertEquals(1, v.getSheet());

        // the vertical scroll bar scrolls the rows of the first sheet
        v.setSheet(0);
        paint(v);
        JScrollBar bar = (JScrollBar) shown(v, new java.util.ArrayList<Component>()).stream()
            .filter(c -> ((JScrollBar) c).getOrientation() == JScrollBar.VERTICAL).findFirst().get();
        // Here the scroll bar value equals the top row: 50 gives row 50.
        SwingUtilities.invokeAndWait(() -> bar.setValue(50));
        assertEquals(50, v.getTopRow());

        // without tabs and the vertical scroll bar, with the edit bar showing the active cell
        v.setShowTabs(View.TabsOff);
        v.setShowVScrollBar(View.ShowOff);
        v.setShowEditBar(true);
        v.setActiveCell(1, 0);
        paint(v);
        java.util.List<Component> frame = shown(v, new java.util.ArrayList<Component>());
        // One scroll bar remains, plus the edit bar's text component.
        assertEquals(2, frame.size());
        assertTrue(frame.get(0) instanceof JScrollBar);
        // A2 holds r + 1 = 2.
        assertEquals("2", ((JTextComponent) frame.get(1)).getText());
        // With tabs off, the point that found tab 1 now finds none.
        assertEquals(-1, v.frame().getTab(x, y));
    }
}
