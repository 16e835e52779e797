/*
 * Holds one shape's state and carries out edits to it by routing them to m_dg, m_dg's client and
 * the parent group shape. That state includes the type and auto-shape codes, flip flags, a client
 * or child anchor, client data and text box, and numbered properties read and written through
 * getBool, getInt, putInt and similar calls. Edits that change appearance call invalidate and
 * invalidateObjLayout, which reach every registered view that is still alive. Views sit in a
 * doubly linked list of weak references headed by viewRefHead, and entries whose views were
 * collected are unlinked through a reference queue looked up by group. The nested API class is the
 * public face: most of its methods take m_dg's lock, call the matching shape method and release
 * the lock.
 */
package S;

import BI.CC;
import BI.WD;

import O.MI;
import O.PZ;

import com.mirafen.CellException;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class JB extends MC implements ZB
{
	/**
	 * Its initialValue creates the ReferenceQueue that referenceQueues hands out for a group key,
	 * so getReferenceQueue can look up a queue by this shape's group.
	 */
	private static class ReferenceQueueFactory extends BI.JC
	{
		protected Object initialValue(CC group)
		{
			return new ReferenceQueue();
		}
	}

	/**
	 * Public wrapper: each call takes the drawing's lock, delegates to the shape and then releases
	 * the lock.
	 */
	public class API implements XC
	{
		public void bringForward() throws BI.D_2, CellException
		{
			getLock();
			try
			{
				JB.this.bringForward();
			}
			finally
			{
				releaseLock();
			}
		}

		public void bringToFront() throws BI.D_2, CellException
		{
			getLock();
			try
			{
				JB.this.bringToFront();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Delegates to isAllowChangeType, which is true only for type 1 with auto-shape code 0, 1
		 * or 3.
		 */
		public boolean canChangeType()
		{
			getLock();
			boolean res = getShapeImpl().isAllowChangeType();
			releaseLock();
			return res;
		}

		public boolean canFlip()
		{
			getLock();
			boolean res = getShapeImpl().isAllowTransform();
			releaseLock();
			return res;
		}

		/**
		 * The answer comes from m_dg as a whole, not from this shape.
		 */
		public boolean canRegroup()
		{
			getLock();
			boolean exists = m_dg.hasRegroupItems();
			releaseLock();
			return exists;
		}

		/**
		 * When getType throws, false is returned.
		 */
		public boolean canUngroup()
		{
			// The nested getType call takes and releases the lock a second time while it is
			// already held.
			getLock();
			try
			{
				return getType() == KB.eGroup;
			}
			catch (CellException e)
			{
				return false;
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Grouped shapes are rejected here, before the outer delete runs its change check.
		 */
		public void delete() throws BI.D_2, VB, CellException
		{
			getLock();
			try
			{
				if (!isTopLevel())
					throw new VB(VB.eNotSupportedByGroupedShape);

				JB.this.delete();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Transforms are refused when boolean property 119 is set, since isAllowTransform returns
		 * its negation.
		 */
		public void flipHorizontal() throws BI.D_2, VB
		{
			getLock();
			try
			{
				if (!isAllowTransform())
					throw new VB(VB.eNotSupportedByObject);

				JB.this.flipHorizontal();
			}
			finally
			{
				releaseLock();
			}
		}

		public void flipVertical() throws BI.D_2, VB
		{
			getLock();
			try
			{
				if (!isAllowTransform())
					throw new VB(VB.eNotSupportedByObject);

				JB.this.flipVertical();
			}
			finally
			{
				releaseLock();
			}
		}

		public JI_2 getAutoShapeType() throws CellException
		{
			getLock();
			// The stored short code is mapped to the public enum by GZ.getEAutoShape.
			JI_2 res = GZ.getEAutoShape(JB.this.getAutoShapeType());
			releaseLock();
			return res;
		}

		/**
		 * A format object is created through m_dg's client and filled from this shape by put; on a
		 * CellException the trace is printed and null is returned.
		 */
		public YI getFormat()
		{
			getLock();
			try
			{
				ZZ res = m_dg.getClient().createShapeFormat(m_dg.m_dgg);
				res.put(JB.this);

				releaseLock();
				return (YI) res;
			}
			catch (CellException e)
			{
				e.printStackTrace();
			}

			releaseLock();
			return null;
		}

		public int getID()
		{
			getLock();
			int ID = JB.this.getID();
			releaseLock();
			return ID;
		}

		public void getLock()
		{
			m_dg.getLock();
		}

		public String getName()
		{
			getLock();
			// Passing null lets getName obtain its own buffer; an empty stored name is replaced by
			// the text from I().
			String name = JB.this.getName(null).toString();
			releaseLock();
			return name;
		}

		public IB getShapeAnchor()
		{
			getLock();
			// Converts the internal client anchor into the public anchor form through the client.
			IB res = m_dg.getClient().getShapeAnchor(clientAnchor);
			releaseLock();
			return res;
		}

		public JB getShapeImpl()
		{
			return JB.this;
		}

		public String getText()
		{
			getLock();

			String res = JB.this.getText();

			releaseLock();
			return res;
		}

		public SI getType() throws CellException
		{
			getLock();
			try
			{
				return GZ.getEShape(JB.this.getType());
			}
			finally
			{
				releaseLock();
			}
		}

		public int getZOrderPosition() throws CellException
		{
			getLock();
			int position = JB.this.getZOrderPosition();
			releaseLock();
			return position;
		}

		public boolean hasText()
		{
			getLock();
			boolean res = JB.this.hasClientTextbox();
			releaseLock();
			return res;
		}

		public boolean isAllowChanges()
		{
			getLock();
			boolean res = JB.this.isAllowChanges();
			releaseLock();
			return res;
		}

		public boolean isAllowSelection()
		{
			getLock();
			boolean res = JB.this.isAllowSelection();
			releaseLock();
			return res;
		}

		public boolean isAllowText()
		{
			getLock();
			boolean res = JB.this.isAllowText();
			releaseLock();
			return res;
		}

		public boolean isHorizontalFlip()
		{
			getLock();
			boolean res = JB.this.isHorizontalFlip();
			releaseLock();
			return res;
		}

		public boolean isVerticalFlip()
		{
			getLock();
			boolean res = JB.this.isVerticalFlip();
			releaseLock();
			return res;
		}

		public void releaseLock()
		{
			m_dg.releaseLock();
		}

		public void sendBackward() throws BI.D_2, CellException
		{
			getLock();
			try
			{
				JB.this.sendBackward();
			}
			finally
			{
				releaseLock();
			}
		}

		public void sendToBack() throws BI.D_2, CellException
		{
			getLock();
			try
			{
				JB.this.sendToBack();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setAutoShapeType(JI_2 type)
		{
			getLock();
			JB.this.setAutoShapeType(type.getValue());
			releaseLock();
		}

		/**
		 * The format writes its settings into the shape through get, after which m_dg is marked
		 * modified.
		 */
		public void setFormat(YI format)
		{
			getLock();
			((ZZ) format).get(JB.this);
			m_dg.setModified();
			releaseLock();
		}

		public void setName(String name)
		{
			getLock();
			JB.this.setName(name);
			releaseLock();
		}

		/**
		 * The change check runs before the transform check, so a shape that fails both reports the
		 * client's exception.
		 */
		public void setRotation(double radians) throws BI.D_2, VB
		{
			getLock();
			try
			{
				m_dg.getClient().checkAllowChanges(JB.this);
				if (!isAllowTransform())
					throw new VB(VB.eNotSupportedByObject);

				JB.this.setRotation(radians);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setShapeAnchor(IB anchor) throws BI.D_2, VC
		{
			getLock();
			// The client builds an internal anchor from the public one and the current anchor, and
			// setClientAnchorDirect keeps that object itself rather than a clone.
			setClientAnchorDirect(m_dg.getClient().getClientAnchor(clientAnchor, anchor));
			releaseLock();
		}

		public void setText(String text)
		{
			getLock();
			JB.this.setText(text);
			releaseLock();
		}

		/**
		 * Returns the position after the move, as reported by the outer setZOrder.
		 */
		public short setZOrder(AI option) throws BI.D_2, CellException
		{
			getLock();
			try
			{
				return JB.this.setZOrder(option.getValue());
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/**
	 * List node that holds a view weakly; because it is an inner class, unlink always edits the
	 * list of the shape that created it.
	 */
	class WeakShapeViewRef extends WeakReference
	{
		private WeakShapeViewRef previous;
		private WeakShapeViewRef next;

		LB view()
		{
			return (LB) get();
		}

		WeakShapeViewRef getNext()
		{
			return next;
		}

		/**
		 * Handles head, middle and tail nodes and then clears its own links, so a second unlink on
		 * the same node changes nothing.
		 */
		void unlink()
		{
			if (viewRefHead == this)
				viewRefHead = next;

			if (previous != null)
				previous.next = next;

			if (next != null)
				next.previous = previous;

			next = null;
			previous = null;
		}

		/**
		 * Registering with the queue lets a collected view's node be found by purgeStaleViewRefs;
		 * insertion is at the head, so with list A, adding B gives B.next = A, A.previous = B and
		 * head = B.
		 */
		WeakShapeViewRef(LB view)
		{
			super(view, getReferenceQueue());

			if ((next = viewRefHead) != null)
				next.previous = this;

			viewRefHead = this;
		}
	}


	private static final ReferenceQueueFactory referenceQueues = new ReferenceQueueFactory();

	private API api;

	/**
	 * Null when no view is registered.
	 */
	private WeakShapeViewRef viewRefHead = null;

	/**
	 * Z() sets this flag, C() uses it to clear the deleted flag, and B() either consumes it or
	 * marks the shape deleted.
	 */
	boolean addShape = false;

	O.LI layoutInfo;
	boolean C = false;
	boolean transientShape;

	public final II_2 m_dg;

	public R.UC m_cd;
	public R.VC m_ct;

	public short m_eType;
	/**
	 * Stays -1 until setAutoShapeType or a copy through Z assigns a code.
	 */
	public short m_eShape = -1;
	public boolean m_bFlipH = false;
	public boolean m_bFlipV = false;
	/**
	 * Defaults to the rectangle 0,0 to 21600,21600; Z copies into this object rather than
	 * replacing it.
	 */
	PZ childBounds = new PZ(0, 0, 21600, 21600);

	/**
	 * setClientAnchor, setClientAnchorDirect and the setChildAnchor overloads each null out the
	 * other anchor, while hasAnchor is true if either one is set.
	 */
	private A_2 clientAnchor;
	private PZ childAnchor;
	final SZ D;
	private DZ parentGroupShape;
	public boolean m_visible;
	private byte[] linkedFormulaBuffer;
	private R.PZ linkedCalcFormula;
	private O.JZ fillColorInfo;

	// Creates a copy of the given shape.
	protected JB(final JB copy, final BI.EI copyInfo)
	{
		super(copy, copyInfo);

		transientShape = copy.transientShape;
		m_dg = (II_2) GZ.getDstCopy(copy.m_dg, copyInfo);
		m_cd = (R.UC) GZ.newInstance(copy.m_cd, copyInfo);
		m_ct = (R.VC) GZ.newInstance(copy.m_ct, copyInfo);
		D = (SZ) GZ.getDstCopy(copy.D, copyInfo);
		parentGroupShape = (DZ) GZ.getDstCopy(copy.parentGroupShape, copyInfo);
		m_visible = true;
	}

	JB(final II_2 dg, final short eShapeID)
	{
		this(dg, eShapeID, false);
	}

	JB(final II_2 dg, final short eShapeID, final boolean bTransient)
	{
		// Shapes built without a parent group are placed under m_dg's patriarch group.
		this(dg, dg.getPatriarchGroupShape(), eShapeID, bTransient);
	}

	/**
	 * Construct a top-level shape direct from a clientAnchor.
	 */
	JB(final II_2 dg, final A_2 clientAnchor, final short eShapeID)
	{
		this(dg, clientAnchor, eShapeID, false);
	}

	/**
	 * Construct a top-level shape direct from a clientAnchor.
	 */
	JB(final II_2 dg_, final A_2 clientAnchor_, final short eShapeID, final boolean bTransient)
	{
		this(dg_, eShapeID, bTransient);
		// The anchor is cloned so later changes to the caller's object do not reach this shape.
		initClientAnchor((A_2) clientAnchor_.clone(null));
	}

	// Uses a new shape record from the drawing's handle factory.
	JB(final II_2 dg, final DZ parentGroup, final short eShapeID)
	{
		this(dg, parentGroup, eShapeID, false);
	}

	/**
	 * This constructor uses an existing SHAPE_RECORD.
	 */
	JB(final II_2 dg, final SZ shapeRecord, final DZ parentGroup, final short eShapeID)
	{
		this(dg, shapeRecord, parentGroup, eShapeID, false);
	}

	/**
	 * This constructor uses an existing SHAPE_RECORD ID.
	 */
	JB(final II_2 dg_, final int shapeRecordID, final DZ parentGroup, final short eShapeID,
			final WD context) throws Exception
	{
		// The record is looked up by ID through dg_.I with the given context, and any failure
		// propagates as an Exception.
		this(dg_, dg_.I(shapeRecordID, context), parentGroup, eShapeID, false);
	}

	JB(final II_2 dg, final DZ parentGroup, final short eShapeID, final boolean bTransient)
	{
		// A new record is taken from m_dg's handle factory.
		this(dg, dg.getHandleFactory().I(), parentGroup, eShapeID, bTransient);
	}

	/**
	 * Every other constructor except the copy constructor ends here; clientAnchor stays null
	 * unless the anchor overload calls initClientAnchor afterwards.
	 */
	JB(final II_2 dg, final SZ sr, final DZ parentGroup, final short eShapeID,
			final boolean bTransient)
	{
		transientShape = bTransient;
		m_dg = dg;
		D = sr;
		m_eType = eShapeID;
		parentGroupShape = parentGroup;
		m_visible = true;
	}

	@Override
	protected BI.MB B(BI.EI copyInfo)
	{
		return new JB(this, copyInfo);
	}

	/**
	 * Own fields are cloned before super.Z runs. The parent group is mapped after it, so it
	 * refers to the destination copy.
	 */
	protected void Z(BI.II_2 srcObj, BI.EI copyInfo)
	{
		final JB src = (JB) srcObj;
		m_cd = (R.UC) GZ.makeClone(src.m_cd, copyInfo);
		m_ct = (R.VC) GZ.makeClone(src.m_ct, copyInfo);
		m_eType = src.m_eType;
		m_eShape = src.m_eShape;
		m_bFlipH = src.m_bFlipH;
		m_bFlipV = src.m_bFlipV;
		childBounds.copy(src.childBounds);

		clientAnchor = (A_2) GZ.clone(src.clientAnchor, copyInfo);
		childAnchor = (PZ) GZ.clone(src.childAnchor, copyInfo);

		super.Z(srcObj, copyInfo);

		parentGroupShape = (DZ) GZ.getDstCopy(src.parentGroupShape, copyInfo);
		this.m_visible = src.m_visible;
	}

	/**
	 * Public entry to Z for copying another shape's state into this one.
	 */
	public void sharedCopy(JB srcShape, BI.EI copyInfo)
	{	
		Z(srcShape, copyInfo);
	}

	
	/**
	 * Sets addShape on the JB returned by TI(), or on this shape when TI() returns null; the cast
	 * requires TI() to yield a JB.
	 */
	void Z()
	{
		if (TI() == null)
			addShape = true;
		else
			((JB) TI()).addShape = true;
	}

	/**
	 * When addShape is set, the deleted flag C is cleared, so isDeleted reports false again.
	 */
	void C()
	{
		if (addShape)
		{
			addShape = true;
			C = false;
		}
	}

	/**
	 * A pending addShape is consumed without side effects; otherwise the shape is invalidated and
	 * marked deleted, which isDeleted then reports.
	 */
	void B()
	{
		if (addShape)
			addShape = false;
		else
		{
			invalidate();
			C = true;
		}
	}

	public void bringForward() throws BI.D_2, CellException
	{
		parentGroupShape.bringForward(this);
	}

	public void bringToFront() throws BI.D_2, CellException
	{
		parentGroupShape.bringToFront(this);
	}

	protected API D()
	{
		return new API();
	}

	/**
	 * Unlike deleteNoCheck, this asks the client first, so a refused change throws before m_dg
	 * removes the shape.
	 */
	public void delete() throws BI.D_2, CellException
	{
		m_dg.getClient().checkAllowChanges(this);
		m_dg.deleteShape(this);
	}

	public void deleteNoCheck() throws CellException
	{
		m_dg.deleteShape(this);
	}

	/**
	 * invalidate runs while the old flip state is still in place, and invalidateObjLayout runs
	 * after the toggle.
	 */
	public void flipHorizontal() throws BI.D_2
	{
		m_dg.getClient().checkAllowChanges(this);
		invalidate();
		m_bFlipH = !m_bFlipH;
		invalidateObjLayout();
	}

	public void flipVertical() throws BI.D_2
	{
		m_dg.getClient().checkAllowChanges(this);
		invalidate();
		m_bFlipV = !m_bFlipV;
		invalidateObjLayout();
	}

	/**
	 * The argument must be this class's API object, or the cast throws ClassCastException.
	 */
	public static JB fromShape(XC shape)
	{
		return ((API) shape).getShapeImpl();
	}

	/**
	 * Created lazily through the overridable D(), so each shape hands out one API object.
	 */
	public XC getAPI()
	{
		if (api == null)
			api = D();

		return api;
	}

	public short getAutoShapeType()
	{
		return m_eShape;
	}

	public PZ getChildAnchorReadOnly()
	{
		return childAnchor;
	}

	public A_2 getClientAnchor()
	{
		return getClientAnchor(true);
	}

	/**
	 * With layout true the client's onPlacingShape is called first; releaseClientAnchor(true) is
	 * the matching onPlacedShape call.
	 */
	public A_2 getClientAnchor(boolean layout)
	{
		if (layout)
			m_dg.getClient().onPlacingShape(this);

		return clientAnchor;
	}

	public A_2 getClientAnchorReadOnly()
	{
		return clientAnchor;
	}

	public R.UC getClientData()
	{
		return m_cd;
	}

	public int getID()
	{
		return D.I();
	}

	/**
	 * The name is string property 896; when none is stored the buffer is empty and gets I()
	 * appended, which in JB is "".
	 */
	public BI.T_2 getName(BI.T_2 dst)
	{
		dst = getString((short) 896, dst);

		if (dst.getLength() == 0)
			dst.append(I());

		return dst;
	}

	protected String I()
	{
		return "";
	}

	/**
	 * Answers with m_dg.m_dgg.I(this).
	 */
	protected int E()
	{
		return m_dg.m_dgg.I(this);
	}

	protected CC getGroup()
	{
		return getDrawingGroup().getGroup();
	}

	protected X_2 getDrawingGroup()
	{
		return m_dg.m_dgg;
	}

	public void setName(final String wzName)
	{
		putString((short) 896, wzName);
	}

	public void getOriginalSizeEMUs(MI size)
	{
		m_dg.getClient().getSizeEMUs(clientAnchor, size);
	}

	public DZ getParentGroupShape()
	{
		return parentGroupShape;
	}

	public short getType()
	{
		return m_eType;
	}

	public int getZOrderPosition() throws CellException
	{
		return m_dg.getZOrderPosition(this);
	}

	public void initClientAnchor(A_2 anchor)
	{
		clientAnchor = anchor;
	}

	public void initChildAnchor(PZ rc)
	{
		childAnchor = rc;
	}

	/**
	 * Each view still alive is invalidated after the base invalidation, and collected views are
	 * skipped.
	 */
	public void invalidate()
	{
		super.invalidate();

		WeakShapeViewRef ref = firstViewRef();
		
		while (ref != null)
		{
			LB view = (LB) ref.get();
			if (view != null)
				view.invalidate();
			
			ref = ref.getNext();
		}		
	}

	/**
	 * Each live view gets invalidateView, and then m_dg's layout is invalidated as well.
	 */
	public void invalidateObjLayout()
	{
		WeakShapeViewRef ref = firstViewRef();
		
		while (ref != null)
		{
			LB view = (LB) ref.get();
			if (view != null)
				view.invalidateView();
			
			ref = ref.getNext();
		}		
		
		m_dg.invalidateObjLayout();
	}

	/**
	 * Any Throwable from the client's check becomes false rather than propagating.
	 */
	public boolean isAllowChanges()
	{
		try
		{
			m_dg.getClient().checkAllowChanges(this);
		}
		catch (Throwable e)
		{
			return false;
		}

		return true;
	}

	/**
	 * For example, m_eType 1 with m_eShape 3 gives true, while m_eType 4 gives false whatever the
	 * auto-shape code is.
	 */
	public boolean isAllowChangeType()
	{
		if (m_eType == 1)
		{
			switch (m_eShape)
			{
				case 0:
				case 1:
				case 3:
					return true;
			}
		}

		return false;
	}

	public boolean isAllowSelection()
	{
		try
		{
			m_dg.getClient().checkAllowSelection(this, (short) 0);
		}
		catch (Throwable e)
		{
			return false;
		}

		return true;
	}

	public boolean isAllowTransform()
	{
		return !getBool((short) 119);
	}

	public boolean isAllowText()
	{
		return false;
	}

	public boolean isGroup()
	{
		return m_eType == 4;
	}

	public boolean isPatriarchGroup()
	{
		return getParentGroupShape() == null;
	}

	/**
	 * True for the patriarch itself and its direct children, and false for a shape nested inside a
	 * group under the patriarch.
	 */
	public boolean isTopLevel()
	{
		return isPatriarchGroup() || parentGroupShape.isPatriarchGroup();
	}

	public boolean hasAnchor()
	{
		return clientAnchor != null || childAnchor != null;
	}

	public boolean hasClientTextbox()
	{
		return m_ct != null;
	}

	public String getText()
	{
		return hasClientTextbox() ? m_ct.getText() : null;
	}

	public void setParentGroupShape(DZ group)
	{
		parentGroupShape = group;
	}

	/**
	 * In JB isAllowText always returns false, so this method stores nothing unless isAllowText
	 * answers otherwise.
	 */
	public void setText(String text)
	{
		if (!isAllowText())
			return;

		createClientTextbox();

		m_ct.setText(text);

		invalidateObjLayout();
	}

	/**
	 * The text box is created only once, and int property 139 is set to 2 at the same time.
	 */
	public void createClientTextbox()
	{
		if (!hasClientTextbox())
		{
			m_ct = m_dg.getClient().createClientTextbox();
			putInt((short) 139, 2);
		}
	}

	public boolean isDeleted()
	{
		return C;
	}

	public boolean isHorizontalFlip()
	{
		return m_bFlipH;
	}

	public boolean isVerticalFlip()
	{
		return m_bFlipV;
	}

	public boolean isTransient()
	{
		return transientShape;
	}

	public void setTransient(boolean value)
	{
		transientShape = value;
	}

	/**
	 * A shape counts as filled for hit tests when it has a text box or boolean property 443 or 447
	 * is set.
	 */
	public boolean isHitTestAsFilled()
	{
		return (hasClientTextbox() || getBool((short) 443) || getBool((short) 447));
	}

	/**
	 * Only the pair top 0 and focus 1 changes the result (giving 1); for example, top 2 with focus
	 * 1 stays 2.
	 */
	public short pickSelectionType(short eFocusType, short eTopType, boolean bTopInside)
	{
		short eSel = eTopType;

		if (eTopType == 0 && eFocusType == 1)
			eSel = eFocusType;

		return eSel;
	}

	public void releaseClientAnchor()
	{
		releaseClientAnchor(true);
	}

	public void releaseClientAnchor(boolean layout)
	{
		if (layout)
			m_dg.getClient().onPlacedShape(this);
	}

	/**
	 * Every shape in m_dg whose regroup ID equals the item's m_fridNew is moved from the patriarch
	 * into a new group. The group is inserted at the index of the last moved shape, or at the old
	 * shape count if none moved, though that case throws first. The item is then removed, and its
	 * m_fridOld is restored on the group when positive.
	 */
	public DZ regroupShapes(BZ context) throws BI.D_2, OZ, CellException
	{
		int frid = getRegroupID();
		OC regroupItem = m_dg.getRegroupItem(frid);

		DZ group = new DZ(m_dg);

		int ii = 0;

		int ilim = m_dg.getShapeCount();
		for (ii = 0; ii < m_dg.getShapeCount(); ii++)
		{
			JB shape = m_dg.getShapeImpl(ii);
			if (regroupItem.m_fridNew == shape.getRegroupID())
			{
				ilim = ii;
				// ii-- makes the next pass read the same index again after the removal.
				m_dg.getPatriarchGroupShape().m_shapes.delete(ii--, 1);
				group.addShape(shape, context);
			}
		}

		if (group.getShapeCount() == 0)
		{
			throw new OZ(OZ.eRegroupUnavailable);
		}

		m_dg.addShape(group, ilim);
		m_dg.removeRegroupItem(regroupItem);

		if (regroupItem.m_fridOld > 0)
		{
			group.setRegroupID(regroupItem.m_fridOld);
		}
		// The recursive call repeats the process with this shape's regroup ID, and its group
		// becomes the result.
		if (frid > 0 && frid != regroupItem.m_fridNew)
		{
			// If there's an old group, we'll have to get rid of that one, too.
			group = regroupShapes(context);
		}

		return group;
	}

	public void sendBackward() throws BI.D_2, CellException
	{
		parentGroupShape.sendBackward(this);
	}

	public void sendToBack() throws BI.D_2, CellException
	{
		parentGroupShape.sendToBack(this);
	}

	/**
	 * Unlike the flips, no change check runs here; only the layout is refreshed.
	 */
	public void setAutoShapeType(final short eShapeID)
	{
		m_eShape = eShapeID;
		invalidateObjLayout();
	}

	public void setChildAnchor(PZ rc)
	{
		childAnchor = rc;
		clientAnchor = null;
	}

	/**
	 * An existing child anchor object is reused and overwritten in place.
	 */
	public void setChildAnchor(int left, int top, int right, int bottom)
	{
		if (childAnchor == null)
			childAnchor = new PZ();

		childAnchor.set(left, top, right, bottom);
		clientAnchor = null;
	}

	/**
	 * The caller's anchor is cloned or copied into the existing one, so it is never kept itself;
	 * onPlacingShape and onPlacedShape bracket the update.
	 */
	public void setClientAnchor(A_2 anchor) throws BI.D_2
	{
		m_dg.getClient().checkAllowChanges(this);
		invalidate();
		m_dg.getClient().onPlacingShape(this);

		if (clientAnchor == null)
			clientAnchor = (A_2) anchor.clone(m_dg.m_dgg.getNullCopyInfo());
		else
			clientAnchor.copy(anchor, m_dg.m_dgg.getNullCopyInfo());

		m_dg.getClient().onPlacedShape(this);
		childAnchor = null;

		invalidateObjLayout();
	}

	// This copies the clientAnchor pointer instead of the clone of the anchor.
	public void setClientAnchorDirect(A_2 anchor) throws BI.D_2
	{
		m_dg.getClient().checkAllowChanges(this);
		invalidate();
		m_dg.getClient().onPlacingShape(this);

		clientAnchor = anchor;

		m_dg.getClient().onPlacedShape(this);
		childAnchor = null;

		invalidateObjLayout();
	}

	// The rotation is stored in degrees and exposed in radians.
	public double getRotation()
	{
		return Math.PI * 2 * getDouble((short) 4) / 360;
	}

	/**
	 * No change or transform check runs here, since the API wrapper does those; π stores 180.
	 */
	public void setRotation(double radians)
	{
		invalidate();
		putDouble((short) 4, 360 * radians / (Math.PI * 2));
		invalidateObjLayout();
	}

	public int getRegroupID()
	{
		return getInt((short) 904);
	}

	public void setRegroupID(int groupID)
	{
		putInt((short) 904, groupID);
	}

	/**
	 * Codes 0 to 3 move the shape, while any other code leaves the order as is and just returns
	 * the current position, cast to short.
	 */
	public short setZOrder(short eZOrder) throws BI.D_2, CellException
	{
		switch (eZOrder)
		{
			case 0:
				bringForward();
				break;

			case 1:
				bringToFront();
				break;

			case 2:
				sendBackward();
				break;

			case 3:
				sendToBack();
				break;
		}

		return (short) getZOrderPosition();
	}

	public void ungroupShapes(BZ context) throws BI.D_2, CellException
	{
	}

	public boolean usesArrowFormat()
	{
		return getBool((short) 507);
	}

	public boolean usesFillFormat()
	{
		return getBool((short) 383);
	}

	public boolean usesLineFormat()
	{
		return getBool((short) 380);
	}

	boolean isLocked()
	{
		return false;
	}

	boolean isMovable()
	{
		return true;
	}

	/**
	 * The same view added twice gets two list nodes.
	 */
	public void addShapeView(LB view)
	{
		purgeStaleViewRefs();
		
		// The reference links itself in as the new list head.
		new WeakShapeViewRef(view);
	}

	/**
	 * The view must be registered, since unlink is called on the lookup result directly; when a
	 * view has two nodes, the newest one is removed.
	 */
	public void removeShapeView(LB view)
	{
		purgeStaleViewRefs();
		
		WeakShapeViewRef ref = findViewRef(view);
		
		ref.unlink();
	}
	
	/**
	 * Views can still be collected after the purge, so callers check get() for null while walking
	 * the list.
	 */
	WeakShapeViewRef firstViewRef()
	{
		purgeStaleViewRefs();
		return viewRefHead;
	}

	/**
	 * The first live view of this shape, or null when no view shows it.
	 */
	LB H()
	{
		WeakShapeViewRef ref = firstViewRef();
		return ref != null ? (LB) ref.get() : null;
	}

	/**
	 * Whether the shape is a picture.
	 */
	boolean F()
	{
		return this instanceof JC;
	}

	/**
	 * Gives a free-form (polygon) shape its geometry space, 0 to 21600 in both directions
	 * (properties 320 to 323: left, top, right, bottom).
	 */
	void A()
	{
		putInt((short) 322, 21600);
		putInt((short) 323, 21600);
	}

	public void setFontsAsUsed()
	{
		if (hasClientTextbox())
			m_ct.setFontsAsUsed();
	}

	/**
	 * Compares by identity and does not purge first.
	 */
	private WeakShapeViewRef findViewRef(LB view)
	{
		WeakShapeViewRef ref = viewRefHead;
		while(ref != null)
		{
			final Object obj = ref.get();
			
			if (view == obj)
				return ref;
			
			ref = ref.next;
		}
		
		return null;		
	}
	
	/**
	 * poll does not block, and when the group queue is shared, a node it returns may belong to
	 * another shape; unlink still edits that owner's list.
	 */
	private void purgeStaleViewRefs()
	{
		ReferenceQueue refQueue = getReferenceQueue();
		
		WeakShapeViewRef ref;
		while ((ref = (WeakShapeViewRef)refQueue.poll()) != null)
			ref.unlink();		
	}
	
	private ReferenceQueue getReferenceQueue()
	{
		return (ReferenceQueue)referenceQueues.get(getGroup());
	}
	
	public byte[] getLinkedFormulaBuffer()
	{
		return linkedFormulaBuffer;
	}

	public R.PZ getLinkedCalcformula()
	{
		return linkedCalcFormula;
	}

	/**
	 * The buffer and the formula are stored together, as given, without copying.
	 */
	public void setLinkedFormulaBuffer(byte[] buffer, R.PZ formula)
	{
		linkedFormulaBuffer = buffer;
		linkedCalcFormula = formula;
	}

	/**
	 * A cached RGB from setFillColor wins unless it is index-only; otherwise color property 385 is
	 * mapped through the client's palette.
	 */
	public int getFillColor()
	{
		if (fillColorInfo != null && !fillColorInfo.isIndexOnly())
			return fillColorInfo.getRGB();
		else
		{
			int color = getInt((short) 385);
			return GZ.getRGB(m_dg.m_dgg.m_client.getPalette(), color, color);
		}
	}

	/**
	 * Both the RGB and its palette code are kept in fillColorInfo, and the code is also written to
	 * property 385.
	 */
	public void setFillColor(int rgb)
	{
		int mico = GZ.getMsoColor(m_dg.m_dgg.m_client.getPalette(), rgb);
		fillColorInfo = new O.JZ(rgb, mico);
		putInt((short) 385, mico);
	}

	/**
	 * The line color is stored as a palette code in property 448 and converted back to RGB through
	 * the same palette.
	 */
	public int getLineColor()
	{
		int color = getInt((short) 448);
		return GZ.getRGB(m_dg.m_dgg.m_client.getPalette(), color, color);
	}

	public void setLineColor(int rgb)
	{
		putInt((short) 448, GZ.getMsoColor(m_dg.m_dgg.m_client.getPalette(), rgb));
	}

	public int getLineWidth()
	{
		return getInt((short) 459);
	}

	public void setLineWidth(int line)
	{
		putInt((short) 459, line);
	}
}
