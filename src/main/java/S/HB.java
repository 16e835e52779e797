package S;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * Range of shapes of one drawing: found shapes or the selection. It groups, regroups and
 * ungroups its shapes.
 */
public class HB
{
    /**
     * Public API of the range. Each call holds the drawing's lock.
     */
    public class API implements EB
    {
        HB getRange()
        {
            return HB.this;
        }

        /** The names of the shapes, separated by ", ". */
        public String getDescription()
        {
            m_dg.getLock();
            StringBuilder sb = new StringBuilder();
            for (JB shape : shapes) {
                if (sb.length() > 0)
                    sb.append(", ");
                // A shape with no name contributes its default name.
                sb.append(shape.getName(null).toString());
            }
            m_dg.releaseLock();
            return sb.toString();
        }

        public XC getShape(int shapeIndex)
        {
            m_dg.getLock();
            try {
                return shapes.get(shapeIndex).getAPI();
            } finally {
                m_dg.releaseLock();
            }
        }

        public int getShapeCount()
        {
            return shapes.size();
        }

        public boolean isTypeInRange(SI type)
        {
            for (JB shape : shapes) {
                if (GZ.getEShape(shape.getType()) == type)
                    return true;
            }
            return false;
        }

        /** The shapes keep their order among themselves in front of the others. */
        public void bringToFront() throws BI.D_2, CellException
        {
            m_dg.getLock();
            try {
                // Shapes go to the front from back to front. The frontmost ends up in front and
                // the relative order is kept.
                JB[] sorted = sorted();
                for (int i = 0; i < sorted.length; i++)
                    sorted[i].bringToFront();
            } finally {
                m_dg.releaseLock();
            }
        }

        public void sendToBack() throws BI.D_2, CellException
        {
            m_dg.getLock();
            try {
                JB[] sorted = sorted();
                // Shapes go to the back from front to back, so the backmost ends up at the back.
                for (int i = sorted.length; i-- > 0;)
                    sorted[i].sendToBack();
            } finally {
                m_dg.releaseLock();
            }
        }

        /** Every shape of the range was in a group that was ungrouped. */
        public boolean canRegroup()
        {
            m_dg.getLock();
            // An empty range cannot be regrouped, and every shape needs a nonzero regroup ID.
            boolean res = !shapes.isEmpty() && m_dg.hasRegroupItems();
            for (JB shape : shapes)
                res &= shape.getRegroupID() != 0;
            m_dg.releaseLock();
            return res;
        }

        /** The anchor of the first shape, null for an empty range. */
        public IB getShapeAnchor()
        {
            // The shape's own API call takes the drawing's lock.
            return shapes.isEmpty() ? null : shapes.get(0).getAPI().getShapeAnchor();
        }

        /** Places every shape of the range at the anchor. */
        public void setShapeAnchor(IB anchor) throws BI.D_2, VC
        {
            for (JB shape : shapes)
                shape.getAPI().setShapeAnchor(anchor);
        }

        public boolean canUngroup()
        {
            for (JB shape : shapes) {
                if (shape.isGroup())
                    return true;
            }
            return false;
        }
    }

    final II_2 m_dg;
    final ArrayList<JB> shapes = new ArrayList<JB>();
    private API api;

    public HB(II_2 dg)
    {
        m_dg = dg;
    }

    /** The selected shapes. */
    public HB(UC selection)
    {
        this(selection.drawing);
        for (int i = 0; i < selection.getSelectionCount(); i++)
            add(selection.getSelection(i));
    }

    public void add(JB shape)
    {
        shapes.add(shape);
    }

    public EB getAPI()
    {
        if (api == null)
            api = new API();
        return api;
    }

    public static HB fromShapeRange(EB range)
    {
        // The range must come from HB.getAPI, or the cast fails.
        return ((API) range).getRange();
    }

    /** The shapes in z-order, back to front. */
    JB[] sorted()
    {
        JB[] res = shapes.toArray(new JB[shapes.size()]);
        final DZ patriarch = m_dg.getPatriarchGroupShape();
        java.util.Arrays.sort(res, new java.util.Comparator<JB>() {
            public int compare(JB a, JB b)
            {
                // Shapes are ordered by their index in the patriarch, from back to front.
                return patriarch.findShapeIndex(a) - patriarch.findShapeIndex(b);
            }
        });
        return res;
    }

    /**
     * Puts the shapes into a new group at the place of the frontmost one.
     */
    public JB groupShapes(WB view) throws BI.D_2, CellException
    {
        if (shapes.size() < 2)
            throw new VB(VB.eNotSupportedByObject);
        DZ patriarch = m_dg.getPatriarchGroupShape();
        // Every shape is checked before any is moved, so a refusal leaves the drawing unchanged.
        for (JB shape : shapes) {
            m_dg.getClient().checkAllowChanges(shape);
            if (!shape.isTopLevel())
                throw new VB(VB.eNotSupportedByGroupedShape);
        }
        JB[] sorted = sorted();
        // The group takes the slot of the frontmost shape once the shapes are removed. With shapes
        // at 2, 5 and 7 this is 7 - 3 + 1 = 5, which after the three removals is the slot just
        // after the old index 6.
        int position = patriarch.findShapeIndex(sorted[sorted.length - 1]) - sorted.length + 1;
        DZ group = new DZ(m_dg);
        BZ layout = new BZ();
        // Sorted order keeps the children back to front inside the new group.
        for (JB shape : sorted) {
            // The index is looked up again for each shape because every delete shifts the shapes
            // behind it.
            patriarch.m_shapes.delete(patriarch.findShapeIndex(shape), 1);
            group.addShape(shape, layout);
        }
        m_dg.addShape(group, position);
        m_dg.invalidateObjLayout();
        view.getSelection().setNeedsUpdate();
        return group;
    }

    /**
     * Groups again the shapes of the group that the first shape of the range came from.
     */
    public JB regroupShapes(WB view) throws BI.D_2, CellException
    {
        if (shapes.isEmpty())
            throw new VB(VB.eNotSupportedByObject);
        // Only the first shape's regroup ID chooses what is regrouped.
        DZ group = shapes.get(0).regroupShapes(new BZ());
        view.getSelection().setNeedsUpdate();
        return group;
    }

    public void ungroupShapes(WB view) throws BI.D_2, CellException
    {
        BZ layout = new BZ();
        for (JB shape : shapes) {
            // Shapes that are not groups are left as they are.
            if (shape.isGroup())
                shape.ungroupShapes(layout);
        }
        view.getSelection().setNeedsUpdate();
    }
}
