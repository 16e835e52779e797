package S;

import O.LI;
import O.PZ;

/**
 * Layout context of grouping: maps shapes between client anchors and the child coordinate space
 * of groups. A group's children are placed in host EMUs when they join it.
 */
public class BZ
{
    /**
     * This scratch rectangle is reused by every call and only holds until the next one.
     */
    private final LI rect = new LI();

    /**
     * Gives the shape, which joins a group, a child anchor of its place in EMUs.
     */
    public void initChildAnchor(JB shape)
    {
        shape.initChildAnchor(getRectEMUs(shape, new PZ(), false));
    }

    /**
     * Gives the shape, which leaves its group, a client anchor of the place its child anchor
     * has in the group.
     */
    public void updateClientAnchor(JB shape) throws BI.D_2
    {
        PZ rc = getRectEMUs(shape, new PZ(), true);
        // The new anchor is a copy of the group's client anchor, so it has the host's kind of
        // anchor before it gets the new place.
        A_2 anchor = (A_2) shape.getParentGroupShape().getClientAnchorReadOnly().clone(null);
        rect.left = rc.left;
        rect.top = rc.top;
        rect.right = rc.right;
        rect.bottom = rc.bottom;
        shape.m_dg.getClient().setRectEMUs(anchor, rect);
        shape.setClientAnchorDirect(anchor);
    }

    /**
     * The place of a shape in host EMUs: from its client anchor, or from its child anchor
     * through the places of its groups (first when child is true: a grouped shape's client
     * anchor is out of date once the group moved).
     */
    PZ getRectEMUs(JB shape, PZ rc, boolean child)
    {
        A_2 anchor = shape.getClientAnchorReadOnly();
        // The client anchor is used unless child is set and a child anchor exists.
        if (anchor != null && !(child && shape.getChildAnchorReadOnly() != null)) {
            shape.m_dg.getClient().getRectEMUs(anchor, rect);
            rc.copy(rect);
            return rc;
        }
        DZ group = shape.getParentGroupShape();
        // This recurses up through the groups, so the top group must have a client anchor.
        PZ g = getRectEMUs(group, new PZ(), true);
        PZ cs = group.getCoordinateSpaceReadOnly();
        PZ ca = shape.getChildAnchorReadOnly();
        // An empty coordinate space uses scale 1, which avoids dividing by zero.
        double sx = cs.getWidth() == 0 ? 1 : (double) g.getWidth() / cs.getWidth();
        double sy = cs.getHeight() == 0 ? 1 : (double) g.getHeight() / cs.getHeight();
        // For example, a group at 1000 to 3000 EMUs with space 0 to 100 scales by 20, so child
        // left 25 lands at 1000 + 25 * 20 = 1500.
        rc.set(g.left + (int) Math.round((ca.left - cs.left) * sx),
            g.top + (int) Math.round((ca.top - cs.top) * sy),
            g.left + (int) Math.round((ca.right - cs.left) * sx),
            g.top + (int) Math.round((ca.bottom - cs.top) * sy));
        return rc;
    }
}
