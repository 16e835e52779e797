package M;

/**
 * Controller of an overlay view. It shares the undo adapter of the controller it lies over,
 * which routes events and mouser picks to it first.
 */
public class II_2 extends Q_2 {

    public II_2(MouserController parent, VI overlay) {
        super(parent, overlay);
    }
}
