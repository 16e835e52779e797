/*
 * Holds an ordered list of child JB objects and a PZ coordinate space for a group. List order is
 * the stacking order used by the move methods: sendToBack puts a child at index 0, bringToFront at
 * the last index, and z-order positions are index plus one. The Z, C and B overrides run on the
 * group first and then cascade to every child, last index first. Adding children sets their
 * parent, notifies the drawing client and grows the group's anchor and coordinate space.
 * Ungrouping moves every child into the patriarch group at this group's slot and deletes the
 * group.
 */
package S;

import BI.WD;

import O.PZ;

import com.mirafen.CellException;

public class DZ extends JB
{
    /**
     * Children in stacking order. Identity, not equality, is used when looking a child up.
     */
    public BI.S_2 m_shapes = new BI.S_2(JB.class);
    /**
     * Copied from the first child's child anchor, then unioned with each later child's;
     * setCoordinateSpace and the undo copy overwrite it.
     */
    private PZ coordinateSpace = new PZ();

    protected DZ(DZ group, BI.EI ir)
    {
        super(group, ir);
    }

    DZ(II_2 dg)
    {
        super(dg, (short) 4);
    }

    DZ(II_2 dg, DZ groupC)
    {
        super(dg, groupC, (short) 4);
    }

    DZ(II_2 dg, int version, DZ c, WD sr) throws Exception
    {
        super(dg, version, c, (short) 4, sr);
    }

    @Override
    protected BI.MB B(BI.EI ir)
    {
        return new DZ(this, ir);
    }

    @Override
    protected void Z(BI.II_2 source, BI.EI ir)
    {
        super.Z(source, ir);
        DZ src = (DZ) source;
        // Only for the patriarch group during an undo rollback: the source's children get Z() and
        // this group gets B() before the copy, and C() runs after it.
        boolean bIR = isPatriarchGroup() && ir.isUndoRollback();
        if (bIR)
        {
            src.Z();
            B();
        }
        m_shapes.copy(src.m_shapes, ir);
        coordinateSpace.copy(src.coordinateSpace, ir);
        if (bIR)
        {
            C();
        }
    }

    @Override
    void Z()
    {
        super.Z();
        int i = m_shapes.getSize();
        while (i-- > 0)
        {
            ((JB) m_shapes.getObject(i)).Z();
        }
    }

    @Override
    void C()
    {
        super.C();
        int i = m_shapes.getSize();
        while (i-- > 0)
        {
            ((JB) m_shapes.getObject(i)).C();
        }
    }

    @Override
    void B()
    {
        super.B();
        int i = m_shapes.getSize();
        while (i-- > 0)
        {
            ((JB) m_shapes.getObject(i)).B();
        }
    }

    public void addShape(JB shape)
    {
        addShape(shape, getShapeCount());
    }

    public void addShape(JB shape, int position)
    {
        shape.setParentGroupShape(this);
        insertShape(shape, position, true);
        m_dg.setModified();
    }

    /**
     * The first child, when the count is 0, sets the group's client anchor and coordinate space.
     * Each later child is unioned into both. Example: for children a then b, the anchor is a's,
     * then a ∪ b.
     */
    public void addShape(JB shape, BZ layout) throws BI.D_2
    {

        //first child as prototype
        boolean setAsProto = getShapeCount() == 0;
        addShape(shape);
        A_2 anchor = shape.getClientAnchorReadOnly();
        m_dg.getClient().onGroupShape(shape);
        layout.initChildAnchor(shape);
        if (setAsProto)
        {
            // a copy: the child's own anchor must not grow with the group
            setClientAnchor(anchor);
            coordinateSpace.copy(shape.getChildAnchorReadOnly());
            releaseClientAnchor();
        }
        else
        {
            getClientAnchor().union(anchor);
            releaseClientAnchor();
            coordinateSpace.union(shape.getChildAnchorReadOnly());
        }
    }

    void appendShape(JB shape, boolean bCreateTextbox)
    {
        insertShape(shape, m_shapes.getSize(), bCreateTextbox);
    }

    /**
     * Clears shape.C and, only when initTextbox is set, lets the client initialize the shape. The
     * drawing client is notified after the insert.
     */
    void insertShape(JB shape, int position, boolean initTextbox)
    {
        shape.C = false;
        if (initTextbox)
        {
            m_dg.getClient().initNewShape(shape);
        }
        m_shapes.insert(shape, position);
        m_dg.getClient().onAddShape(shape);
    }

    /**
     * Swaps the shape with the one at the next index. The last child (shapeNumber == count - 1)
     * stays put, and nothing is invalidated or marked modified.
     */
    public void bringForward(int shapeNumber)
    {
        JB shape = getShapeImpl(shapeNumber);
        if (shapeNumber < getShapeCount() - 1)
        {
            m_shapes.setObject(shapeNumber, m_shapes.getObject(shapeNumber + 1));
            m_shapes.setObject(shapeNumber + 1, shape);
            invalidateObjLayout();
            shape.invalidate();
            m_dg.setModified();
        }
    }

    public void bringForward(JB shape) throws BI.D_2, BI.OC
    {
        m_dg.getClient().checkAllowChanges(shape);
        bringForward(findShapeIndexWithException(shape));
    }

    /**
     * For children [a,b,c,d] and shapeNumber 1, move handles the 4 - 1 - 1 = 2 entries after b,
     * and b lands at index 3, giving [a,c,d,b].
     */
    public void bringToFront(int shapeNumber)
    {
        JB shape = getShapeImpl(shapeNumber);
        m_shapes.move(shapeNumber + 1, shapeNumber, getShapeCount() - shapeNumber - 1);
        m_shapes.setObject(getShapeCount() - 1, shape);
        invalidateObjLayout();
        shape.invalidate();
        m_dg.setModified();
    }

    public void bringToFront(JB shape) throws BI.D_2, BI.OC
    {
        m_dg.getClient().checkAllowChanges(shape);
        bringToFront(findShapeIndexWithException(shape));
    }

    public PZ getCoordinateSpaceReadOnly()
    {
        return coordinateSpace;
    }

    @Override
    protected String I()
    {
        return A.Resources.getResources(getGroup()).formatString(1073741877, Integer.toString(E()));
    }

    public XC getShape(int shapeNumber)
    {
        return ((JB) m_shapes.getObject(shapeNumber)).getAPI();
    }

    public int getShapeCount()
    {
        return m_shapes.getSize();
    }

    /**
     * Positions are 1-based: index 0 gives position 1.
     */
    public int getZOrderPosition(JB shape) throws BI.OC
    {
        return findShapeIndexWithException(shape) + 1;
    }

    public int findShapeIndex(JB shape)
    {
        int i = getShapeCount();
        while (i-- > 0)
        {
            if (shape == m_shapes.getObject(i))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the end by identity like findShapeIndex, but throws BI.OC instead of returning
     * -1.
     */
    public int findShapeIndexWithException(JB shape) throws BI.OC
    {
        int i = getShapeCount();
        while (i-- > 0 && shape != m_shapes.getObject(i))
        {
        }
        if (i < 0)
        {
            throw new BI.OC();
        }
        return i;
    }

    public JB getShapeImpl(int shapeNumber)
    {
        return (JB) m_shapes.getObject(shapeNumber);
    }

    /**
     * Any child that refuses transforms makes the group refuse. Only when all children allow it
     * does the inherited check decide.
     */
    @Override
    public boolean isAllowTransform()
    {
        int i = getShapeCount();
        while (i-- > 0)
        {
            if (!getShapeImpl(i).isAllowTransform())
            {
                return false;
            }
        }
        return super.isAllowTransform();
    }

    /**
     * The child at index 0 stays put; otherwise it swaps with its lower neighbour.
     */
    public void sendBackward(int shapeNumber)
    {
        JB shape = getShapeImpl(shapeNumber);
        if (shapeNumber > 0)
        {
            m_shapes.setObject(shapeNumber, m_shapes.getObject(shapeNumber - 1));
            m_shapes.setObject(shapeNumber - 1, shape);
            invalidateObjLayout();
            shape.invalidate();
            m_dg.setModified();
        }
    }

    public void sendBackward(JB shape) throws BI.D_2, BI.OC
    {
        m_dg.getClient().checkAllowChanges(shape);
        sendBackward(findShapeIndexWithException(shape));
    }

    /**
     * For shapeNumber 2, move handles 2 entries and the shape is then written to index 0.
     */
    public void sendToBack(int shapeNumber)
    {
        JB shape = getShapeImpl(shapeNumber);
        m_shapes.move(0, 1, shapeNumber);
        m_shapes.setObject(0, shape);
        invalidateObjLayout();
        shape.invalidate();
        m_dg.setModified();
    }

    public void sendToBack(JB shape) throws BI.D_2, BI.OC
    {
        m_dg.getClient().checkAllowChanges(shape);
        sendToBack(findShapeIndexWithException(shape));
    }

    public void setCoordinateSpace(PZ cs)
    {
        coordinateSpace.copy(cs);
    }

    /**
     * Children are processed first, then the group itself.
     */
    @Override
    public void setRefCounts(X_2 dgg)
    {
        int i = getShapeCount();
        while (i-- > 0)
        {
            getShapeImpl(i).setRefCounts(dgg);
        }
        super.setRefCounts(dgg);
    }

    /**
     * Requires change permission and registers a regroup id. Children are taken from index 0 and
     * inserted at this group's index in the patriarch, so they keep their order in the group's
     * slot. Each child toggles its flips when the group is flipped and takes the group's parent
     * and the regroup id. The group then gets the same id, is deleted and has its layout
     * invalidated.
     */
    @Override
    public void ungroupShapes(BZ layout) throws BI.D_2, CellException
    {
        m_dg.getClient().checkAllowChanges(this);
        short shapeId = (short) getRegroupID();
        shapeId = m_dg.addRegroupItem(shapeId);
        DZ groupShape = m_dg.getPatriarchGroupShape();
        int insertPos = groupShape.findShapeIndex(this);
        while (getShapeCount() > 0)
        {
            JB shape = getShapeImpl(0);
            if (shape != null)
            {
                layout.updateClientAnchor(shape);
                groupShape.m_shapes.insert(shape, insertPos++);
                m_shapes.delete(0, 1);
                m_dg.getClient().onUngroupShape(shape);
				if (m_bFlipH)
				{
					shape.m_bFlipH = !shape.m_bFlipH;
				}
				if (m_bFlipV)
				{
					shape.m_bFlipV = !shape.m_bFlipV;
				}
				// Only a positive group rotation is added. For example, a group at 30 and a child
				// at 10 leave the child at 40.
				if (getRotation() > 0)
				{
					shape.setRotation(shape.getRotation() + getRotation());
				}
                shape.setParentGroupShape(getParentGroupShape());
                shape.setRegroupID(shapeId);
            }
        }
        setRegroupID(shapeId);
        delete();
        invalidateObjLayout();
    }

    /**
     * Marks the fonts of all child shapes as used.
     */
    @Override
    public void setFontsAsUsed()
    {
        for (int i = 0; i < getShapeCount(); i++)
        {
            getShapeImpl(i).setFontsAsUsed();
        }
    }
}
