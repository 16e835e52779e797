package M;

/**
 * Controller of an overlay view. It shares the undo adapter of the controller it lies over,
 * which routes events and mouser picks to it first.
 */
public class II_2 extends Q_2 {

    private final MouserController parent;

    public II_2(MouserController parent, VI overlay) {
        super(parent, overlay);
        this.parent = parent;
    }

    /*
     * A drag that starts on an overlay's mouser is the drag of the controller below: that one
     * gets the pointer events and picks the drop targets (its overlays' ones first).
     */
    public void setDragSource(Object source) {
        // The overlay keeps no drag state. The controller below it holds the drag source and is
        // the one that ends the drag.
        parent.setDragSource(source);
    }

    public Object getDragSource() {
        return parent.getDragSource();
    }

    public void endDrag() {
        parent.endDrag();
    }
}
