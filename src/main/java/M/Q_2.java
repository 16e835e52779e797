package M;

import BI.CC;

/**
 * Controller of a view. Z and I are the pick hooks for the default mouser and for the drop
 * target of a drag: subclasses override them, call super first and put their own mouser into
 * mousers[0] when it is hit.
 */
public class Q_2 extends MouserController {

    public Q_2(VI view) {
        super(view);
    }

    protected Q_2(MouserController parent, VI view) {
        super(parent, view);
    }

    protected boolean pickDefaultMouser(X_2[] mousers) {
        // Routed through Z so that subclasses override Z and not this method.
        return Z(mousers);
    }

    protected boolean pickFocusMouser(X_2[] mousers) {
        return I(mousers);
    }

    protected boolean Z(X_2[] mousers) {
        // Calls MouserController's pick directly. Calling pickDefaultMouser here would go back
        // into Z without end.
        return super.pickDefaultMouser(mousers);
    }

    protected boolean I(X_2[] mousers) {
        return super.pickFocusMouser(mousers);
    }

    public CC getGroup() {
        return view.getGroup();
    }
}
