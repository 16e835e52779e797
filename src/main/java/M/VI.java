package M;

import O.L_2;
import O.PZ;

/**
 * Base of every view: AbstractView over a W_2 model and a Z_2 adapter. A view may also be an
 * overlay of another view; its controller is then an II_2.
 */
public abstract class VI extends AbstractView {

    public VI(W_2 model, Z_2 adapter) {
        super(model, adapter);
    }

    protected VI(VI src, BI.EI ei) {
        super(src, ei);
    }

    /**
     * Draws this overlay over the dirty rectangle of the view it lies on.
     */
    public void draw(L_2 g, S.G_2 painter, PZ dirtyRect) {
        // Only the dirty rectangle is repainted, passed as its origin and size.
        paint(g, dirtyRect.left, dirtyRect.top, dirtyRect.getWidth(), dirtyRect.getHeight());
    }
}
