/*
 * Builds a sheet view whose overlay uses the sheet's own adapter, with a pivot controller that
 * always offers one prepared drag source and one drop target. It then sends a mouse down and a
 * mouse up through the sheet's adapter. The test expects the drag to be recorded on the controller
 * below while the button is down. After the release, the target must hold the source and the
 * controller below must hold no drag source.
 */
package M;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class II_2Test
{
    /**
     * A model stub: it has no group, and its lock calls do nothing.
     */
    private static final W_2 MODEL = new W_2() {
        public BI.CC getGroup() { return null; }
        public void getLock() { }
        public void releaseLock() { }
        public void rewindLock(int count) { }
        public int unwindLock() { return 0; }
    };

    private static class View extends VI
    {
        View(Z_2 adapter)
        {
            super(MODEL, adapter);
        }

        public O.UI getPalette()
        {
            return null;
        }
    }

    /** An overlay works through the adapter of the view below, as the pivot overlay does. */
    private static class Overlay extends View
    {
        Overlay(Z_2 adapter)
        {
            super(adapter);
        }

        /**
         * Returning the adapter passed in, which here is the sheet's, makes the overlay use the
         * sheet's adapter rather than one of its own.
         */
        protected Z_2 initAdapter(Z_2 adapter)
        {
            return adapter;
        }
    }

    private static class Target extends R_2
    {
        Object dropped;

        Target(MouserController owner)
        {
            super(owner, (short)0);
        }

        public boolean hit()
        {
            return true;
        }

        public void drop()
        {
            // Keeps whatever A.getDragSource returns at the drop, so the test can compare it with
            // the source.
            dropped = A.getDragSource();
        }
    }

    /** A field drag that starts on an overlay's mouser ends on the overlay's drop target. */
    @Test
    public void dragFromAnOverlayMouserEndsOnItsDropTarget()
    {
        View sheet = new View(null);
        Q_2 below = new Q_2(sheet);
        sheet.setController(below);
        Overlay overlay = new Overlay(sheet.getAdapter());
        final X_2[] source = new X_2[1];
        final Target[] target = new Target[1];
        II_2 pivot = new II_2(below, overlay) {
            // Each override puts the prepared mouser into the first slot and returns true.
            protected boolean Z(X_2[] mousers)
            {
                mousers[0] = source[0];
                return true;
            }

            protected boolean I(X_2[] mousers)
            {
                mousers[0] = target[0];
                return true;
            }
        };
        overlay.setController(pivot);
        sheet.addOverlay(0, overlay);
        // The source begins a drag as soon as the button goes down.
        source[0] = new X_2(pivot, (short)0, false) {
            public boolean down()
            {
                beginDrag();
                return true;
            }
        };
        target[0] = new Target(pivot);

        Z_2 adapter = sheet.getAdapter();
        adapter.mouseDown(5, 5, 1, false, false);
        // The drag is recorded on the controller below, which also holds the drop target as its
        // current mouser.
        assertSame(source[0], below.getDragSource());
        assertSame(target[0], below.getMouser());
        adapter.mouseUp(40, 5, false);
        assertSame(source[0], target[0].dropped);
        // The drag source is cleared once the button has been released.
        assertNull(below.getDragSource());
    }
}
