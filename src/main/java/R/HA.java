/*
 * Base hit handler for the spreadsheet view: each constructor stores the DD owner and then calls
 * the overridable createHelper to build a KA helper. hit() succeeds only when the pointer lies in
 * a pane and inside the bounds that pane's painter holds in its column and row lists.
 */
package R;

import CI.K_2;

// Base handler for hits in the spreadsheet view.
public class HA extends M.X_2 {
    //-- data --
    protected DD owner;
    protected KA helper;


    //-- methods --
    protected HA(DD dd, short type, boolean ownerDraw) {
        // The one DD serves both as the controller owner passed up and as the stored view owner.
        this(dd, dd, type, ownerDraw);
    }


    protected HA(M.Q_2 owner, DD dd, short type,
                 boolean ownerDraw, K_2.EContext context) {
        super(owner, type, ownerDraw, context);
        this.owner = dd;
        createHelper();
    }


    protected HA(M.Q_2 owner, DD dd, short type, boolean ownerDraw) {
        super(owner, type, ownerDraw);
        this.owner = dd;
        createHelper();
    }


    protected void createHelper() {
        helper = new KA(this, owner);
    }


    public OG getSSView() {
        return (OG) owner.getView();
    }


    public boolean hit() {
        OG ssView = getSSView();
        int x = getX();
        int y = getY();
        boolean ret = false;

        int pane = ssView.getPane(x, y);

        // A negative pane means the pointer is over no pane, so hit() stays false.
        if (pane >= 0) {
            XA painter = ssView.getPainter(pane, 127);
            ret = x >= painter.m_colList.M &&
                    x <= painter.m_colList.A &&
                    y >= painter.m_rowList.M &&
                    y <= painter.m_rowList.A;
        }

        return ret;
    }
}
