/*
 * Models one field that an owning CJ places into one of its areas, or leaves unplaced or parked at
 * the end. The field tracks its area, display name, hit bitmask, optional drawing shape and
 * deleted flag. The inner API class is the outside entry point: each call takes the owner's lock,
 * rejects a deleted field with BI.DZ, and for changes also rejects an owner whose PI() is true,
 * then wraps the delegated call in an SA undo object. Many protected methods here only throw MF or
 * JC, so subclasses must override them to support a capability. Array holds fields and finds them
 * by name.
 */
package V;

import BI.AC;
import BI.II_2;
import BI.MF;
import BI.T_2;
import BI.YF;

import R.JD;
import R.RI;
import R.TJ;
import R.YH;

import com.mirafen.CellException;

public abstract class BF extends YF implements A_2 {
	/**
	 * A do-nothing K_2 whose only state is a hit flag; every getter returns null, false or -1, and
	 * isNullItem returns true. Each field owns one instance through m_nullItem, handed out by
	 * getNullItem.
	 */
	private class NullItem extends YF implements K_2 {
		private boolean m_hit;
		public void checkName(T_2 nm) { }
		public T_2 getName() { return null; }
		public boolean isSummary() { return false; }
		public boolean isCalculated() { return false; }
		public void setFormula(String s, BI.E_2 li) { }
		public void setShowDetail(boolean f) { }
		public boolean isShowingDetail() { return false; }
		public BD getItemAPI() { return null; }
		public void setHit() { m_hit = true; }
		public void clearHit() { m_hit = false; }
		public boolean isHit() { return m_hit; }
		public void setName(T_2 name) { }
		public void setVisibility(boolean f) { }
		public boolean isVisible() { return false; }
		public BI.CC getGroup() { return null; }
		public BI.MB sharedNewInstance(BI.EI env) {
            return null;
        }
		public void setPosition(int position) { }
		public int getPosition() { return -1; }
		public String getFormula(BI.E_2 li) { return null; }
		public boolean isNullItem() { return true; }
		public T_2 getSourceName() { return null; }
	}

	// Constructor
	BF(CJ ws) {
		// A new field starts unplaced, not at end, with no name and no shape.
		m_owner = ws;
		m_uArea = null;
		m_bAtEnd = false;
		m_nmeName = null;
		m_pShape = null;
		// Allocated once and reused by API.getItem(String), so lookups share this one mutable name
		// under the owner lock.
		m_nmeLookup = new T_2();
	}
	
	/**
	 * Public facade bound to the enclosing field; getFieldAPI creates one per field and caches it.
	 */
	protected class API implements RC {
		public final BF getField() {
			return BF.this;
		}

		public String getSourceName() {
            getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
    		String result = getField().getSourceName().toString();
    		releaseLock();
            return result;
        }
        
		public void setPosition(int pos) throws CellException {
            getLock();
            try {
            if (getField().isDeleted()) throw new BI.DZ();
            // The PI() check runs before any undo object exists, so a refused change leaves
            // nothing to close.
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
    		// SA.I is created before the change, I() runs only after setPosition returns, and Z()
    		// sits in finally so it also runs when the move throws.
    		SA undo = SA.I(getOwner(), getOwner().getBook());
    		try {
			getField().setPosition(pos);
			undo.I();
    		} finally {
			undo.Z();
    		}
            } finally {
			releaseLock();
            }
		}
		
		public XJ getDataFieldSettings() {
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
		    XJ result = getField().getDataFieldSettings();
			releaseLock();
			return result;
		}

		public ZA getSummaryFieldSettings() {
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
		    ZA result = getField().getSummaryFieldSettings();
			releaseLock();
			return result;
		}
		
		public void setDataFieldSettings(XJ settings) throws CellException {
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
    		SA undo = SA.I(getOwner(), getOwner().getBook());
			getField().setDataFieldSettings(settings);
			undo.I();
			undo.Z();
            releaseLock();
		}
		
		public void setSummaryFieldSettings(ZA settings) throws CellException {
		    getLock();
		    try {
		    if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
		    // Settings are validated before the undo object is opened, so a rejected setting
		    // throws before any change or undo work starts.
		    validateSummarySettings(settings);
    		SA undo = SA.I(getOwner(), getOwner().getBook());
			getField().setSummaryFieldSettings(settings);
			undo.I();
			undo.Z();
		    } finally {
            releaseLock();
		    }
		}
		
		public int getSummaryCount() {
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
		    int count = getField().getSummaryCount();
			releaseLock();
			return count;
		}
		
		public RC getSummary(int index) throws JC, BI.RC {
		    getLock();
		    try {
    		if (getField().isDeleted()) throw new BI.DZ();
			// The bound is checked against the summary count.
			if (index < 0 || index >= getField().getSummaryCount())
				throw new BI.RC();
		    YS s = getField().getSummaryAt(index);
		    RC result = s.getFieldAPI();
			return result;
		    } finally {
			releaseLock();
		    }
		}
		
        public KB getFieldSettings() {
            getLock();
            if (getField().isDeleted()) throw new BI.DZ();
            LB s = getField().getFieldSettings();
            releaseLock();
            return s;
		}

        public void setFieldSettings(KB f) throws CellException {
            getLock();
            try {
                if (getField().isDeleted()) throw new BI.DZ();
                if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
                SA undo = SA.I(getOwner(), getOwner().getBook());
                // The KB handed in is cast to LB, so a KB of any other class fails with
                // ClassCastException before the field changes.
                getField().setFieldSettings((LB)f);
                undo.I();
                undo.Z();
            } finally {
                releaseLock();
            }
		}
		
		public String getName() {
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
		    String ret = getField().getName().toString();
			releaseLock();
		    return ret;
		}
		
		/**
		 * Shared by addCalculatedItem and addCalculatedItemLocal, which differ only in the locale
		 * info they pass. Callers already hold the lock and have checked for deletion. The undo
		 * object targets getOwner().J() rather than the owner itself.
		 */
		private BD createCalculatedItem(String itemName, String formula, BI.E_2 locale)
            throws CellException {
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            SA undo = SA.I(getOwner().J(), getOwner().getBook());
            try {
			SD s = getField().addCalculatedItem(itemName, formula, locale);
            undo.I();
            BD ret = s.getItemAPI();
            return ret;
            } finally {
            undo.Z();
            }
		}
		
        public BD addCalculatedItem(String itemName, String formula) throws CellException {
            getLock();
            try {
			if (getField().isDeleted()) throw new BI.DZ();
			// The non-Local variant passes a fixed argument to getBasicLocaleInfo, while the Local
			// variant uses the no-argument form. getFormula and setFormula split from their Local
			// twins in the same way.
			BD ret = createCalculatedItem(itemName, formula, getGroup()
                    .getBasicLocaleInfo(536870912));
            return ret;
            } finally {
            releaseLock();
            }
        }

        public BD addCalculatedItemLocal(String itemName, String formula)
            throws CellException {
            getLock();
            try {
			if (getField().isDeleted()) throw new BI.DZ();
            BD ret = createCalculatedItem(itemName, formula, getGroup()
                    .getBasicLocaleInfo());
            return ret;
            } finally {
            releaseLock();
            }
		}

        public void deleteCalculatedItem(String itemName) throws CellException {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
    		if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
    		SA undo = SA.I(getOwner().J(), getOwner().getBook());
            getField().deleteCalculatedItem(itemName);
            undo.I();
            undo.Z();
            releaseLock();
        }

        public boolean hasCalculatedItem() {
            getLock();
            if (getField().isDeleted()) throw new BI.DZ();
            try {
                // A JC thrown by the field is swallowed: the lock is released and the call reports
                // false.
                boolean ret = getField().hasCalculatedItem();
                releaseLock();
                return ret;
            } catch (JC e) { }
            releaseLock();
            return false;
		}
		
        public int getCalculatedItemCount() {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
    		try {
                // On JC the count is reported as 0 after the lock is released.
                int ret = getField().getCalculatedItemCount();
			    releaseLock();
			    return ret;
            } catch (JC e) { }
            releaseLock();
    		return 0;
		}
		
        public BD getCalculatedItem(int index) {
            getLock();
			if (getField().isDeleted())
                throw new BI.DZ();
			try {
			    // On JC, null is returned in place of an item handle.
			    SD s = getField().getCalculatedItemAt(index);
                BD ret = s.getItemAPI();
                releaseLock();
                return ret;
            } catch (JC e) { }
            releaseLock();
			return null;
		}
		
		public void applyFieldGroupDef(XC groupDef)
            throws CellException {
		    getLock();
            if (getField().isDeleted())
                throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            SA undo = SA.I(getOwner().J(), getOwner().getBook());
			// The XC must really be a YC, since it is cast before being applied.
			getField().applyGroupDef((YC)groupDef);
			undo.I();
			undo.Z();
			releaseLock();
		}
		
		public XC createFieldGroupDef() throws CD {
		    getLock();
            if (getField().isDeleted())
                throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            YC ret = getField().createFieldGroupDef();
			releaseLock();
            return ret;
		}
		
		public XC getFieldGroupDef() {
		    getLock();
            if (getField().isDeleted())
                throw new BI.DZ();
            YC ret = getField().getFieldGroupDef();
			releaseLock();
            return ret;
		}
		
		/**
		 * Takes no lock; getFormula and getFormulaLocal call it while holding the lock.
		 */
		private String formulaText(BI.E_2 locale) {
		    return getField().getFormula(locale);
		}
		
        public String getFormula() {
            getLock();
			if (getField().isDeleted())
				throw new BI.DZ();
            String ret = formulaText(getGroup().getBasicLocaleInfo(
                    536870912));
            releaseLock();
            return ret;
       }
		
        public String getFormulaLocal() {
            getLock();
            if (getField().isDeleted())
                throw new BI.DZ();
            String ret = formulaText(getGroup().getBasicLocaleInfo());
            releaseLock();
            return ret;
		}
		
		/**
		 * Shared by setFormula and setFormulaLocal, whose callers hold the lock. The undo object
		 * targets getOwner().J().
		 */
		private void applyFormula(String formula, BI.E_2 locale) throws CellException {
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            SA undo = SA.I(getOwner().J(), getOwner().getBook());
			getField().setFormula(formula, locale);
			undo.I();
			undo.Z();
		}
		
        public void setFormula(String formula) throws CellException {
            getLock();
            try {
                if (getField().isDeleted())
                    throw new BI.DZ();
                applyFormula(formula, getGroup().getBasicLocaleInfo(
                        536870912));
            } finally {
                releaseLock();
            }
        }
		
        public void setFormulaLocal(String formula) throws CellException {
            getLock();
            try {
                if (getField().isDeleted())
                    throw new BI.DZ();
                applyFormula(
                        formula,
                        getGroup().getBasicLocaleInfo());
            } finally {
                releaseLock();
            }
		}
		
        public boolean canAddToArea(P_2 api) {
            getLock();
            if (getField().isDeleted())
                throw new BI.DZ();
            // U_2.fromAPI turns the outside handle into an area, and BF.canAddToArea decides by
            // that area's type.
            boolean ret = getField().canAddToArea(U_2.fromAPI(api));
            releaseLock();
            return ret;
		}
		
        public void setPage(String value) throws CellException {
            getLock();
            if (getField().isDeleted())
                throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            SA undo = SA.I(getOwner(), getOwner().getBook());
            getField().setPage(value);
            undo.I();
            undo.Z();
            releaseLock();
        }

        public void setPage(BD value) throws CellException {
            getLock();
			if (getField().isDeleted())
                throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            SA undo = SA.I(getOwner(), getOwner().getBook());
            // SD.fromAPI converts the handle into the field's own item type before setPage(SD) is
            // called.
            getField().setPage(SD.fromAPI(value));
			undo.I();
			undo.Z();
            releaseLock();
        }

        public BD getPage() throws JC {
            getLock();
            try {
            if (getField().isDeleted())
                throw new BI.DZ();
            K_2 item = getField().getPage();
            // A field with no page item selected yields null rather than an exception.
            BD ret = item != null ? item.getItemAPI() : null;
            return ret;
            } finally {
            releaseLock();
            }
        }

        public BD[] getPageItems() throws JC {
            getLock();
            try {
            if (getField().isDeleted())
                throw new BI.DZ();
            K_2.Array arr = getField().getPageItems();
            BD[] ret = null;
            // Any exception from SD.getAPIs is swallowed, leaving the result null.
            try { ret = SD.getAPIs(arr); }
            catch (Exception e) { }
            return ret;
            } finally {
            releaseLock();
            }
        }

		public boolean isCalculated() {
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
		    boolean ret = getField().isCalculated();
            releaseLock();
            return ret;
		}
		
        public boolean isSummary() {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            boolean ret = getField().isSummary();
            releaseLock();
            return ret;
        }
        
        public boolean isDataField() {
            getLock();
            if (getField().isDeleted()) throw new BI.DZ();
            boolean ret = getField().isDataField();
            releaseLock();
            return ret;
        }
        
        public boolean isGrouped() {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            boolean ret = getField().isGrouped();
            releaseLock();
            return ret;
        }
        
        public boolean isInner() {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            boolean ret = getField().isInner();
            releaseLock();
            return ret;
        }
        
		public boolean isDeleted() {
		    getLock();
            if (getField().isDeleted()) throw new BI.DZ();
            boolean ret = getField().isDeleted();
            releaseLock();
            return ret;
		}
		
		public boolean isNumeric() {
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
		    boolean ret = getField().isNumeric();
            releaseLock();
            return ret;
		}
		
		public int getItemCount() {
		    getLock();
            try {
                if (getField().isDeleted()) throw new BI.DZ();
                int ret = getField().getItemCount();
                releaseLock();
                return ret;
            } catch (JC e) { }
            releaseLock();
            return 0;
		}
		
        public RF.EArea getOrientation() {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            // Defaults to EArea.I(0) for an unplaced field. A placed field reports its area's
            // type; for example, an area of type 2 gives EArea.I(2). An unplaced field parked at
            // the end reports 4.
            RF.EArea area = RF.EArea.I((short) 0);
			U_2 uArea = getArea();
			if (uArea != null)
                area = RF.EArea.I(
                        uArea.getType());
			else if (isAtEnd())
                area = RF.EArea.I(
                        (short) 4);

            releaseLock();
            return area;
		}
		
        public int getPosition() {
            getLock();
  			if (getField().isDeleted()) throw new BI.DZ();
            int ret = getField().getPosition();
            releaseLock();
            return ret;
		}
		
		public BD getItem(String value) { 
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
			// Overwrites the shared lookup name in place rather than allocating one, which relies
			// on the owner lock held above.
			m_nmeLookup.init(value);
			K_2 item = getField().getItem(m_nmeLookup);
			BD ret = item != null ? item.getItemAPI() : null;
			releaseLock();
			return ret;
		}
		
		public BD getItem(int index) throws BI.RC {
		    getLock();
		    try {
    		if (getField().isDeleted()) throw new BI.DZ();
    		// The bound uses the API's getItemCount, which reports 0 when the field throws JC, so
    		// every index is then rejected with BI.RC.
    		if (index < 0 || index >= getItemCount())
    			throw new BI.RC();
			BD ret = getField().getAbstractItem(index).getItemAPI();
            return ret;
		    } finally {
            releaseLock();
		    }
		}
		
		public void ungroup() throws CellException {
            getLock();
            if (getField().isDeleted()) throw new BI.DZ();
            // An ungrouped field returns at once, with no undo object and no change.
            if (!getField().isGrouped()) {
                releaseLock();
                return;
            }
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            SA undo = SA.I(getOwner(), getOwner().getBook());
			((JB)getField()).GI();
			undo.I();
			undo.Z();
            releaseLock();
        }

        /**
         * Performs only the deletion and PI() checks and changes nothing; a failure surfaces as
         * the thrown exception.
         */
        public void checkCanShowFieldSettings()
            throws CD {
            getLock();
            if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            releaseLock();
		}
		
        public void checkCanShowDateGroupDialog()
            throws CD {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            releaseLock();
		}
		
        public void checkCanShowNumericGroupDialog()
            throws CD {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            releaseLock();
		}
		
        public void checkCanAddCalculatedItem()
			throws JC, CD {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
			// Beyond the common checks, the field's calculated items are validated and may throw
			// JC.
			getField().validateCalculatedItems();
            releaseLock();
		}
		
		public void checkCanShowItemFilterDlg()
            throws CD {
            getLock();
			if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
            releaseLock();
		}
		
		public void setName(String name) throws CellException {
		    getLock();
		    try {
            if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
			// A null name is refused with ZD. A non-null name is wrapped in a new T_2 and checked
			// for duplicates before it replaces the current name.
			if (name == null)
				throw new ZD(ZD.eInvalidFieldName);
			T_2 nameNew = new T_2(name);
			checkName(nameNew);
			getField().setName(nameNew);
		    } finally {
			releaseLock();
		    }
		}
		
		/**
		 * Takes no lock; getOrientation calls it while holding the lock.
		 */
		public U_2 getArea() {
			return getField().getArea();
		}
		
		public void hide() throws CellException { 
		    getLock();
    		if (getField().isDeleted()) throw new BI.DZ();
            if (getOwner().PI()) throw new CD(CD.eInvalidPivotRange);
    		SA undo = SA.I(getOwner(), getOwner().getBook());
    		getField().hide();
    		undo.I();
    		undo.Z();
            releaseLock();
		}

		/**
		 * Every API method brackets its work with this call and releaseLock; they map to the
		 * owner's S() and A().
		 */
		public void getLock() {
			getOwner().S();
		}
		
		public void releaseLock() {
			getOwner().A();
		}
	}

	/**
	 * Recovers the field behind a handle through RC.getField.
	 */
	public static BF fromAPI(RC api) {
		return api.getField();
	}

	/**
	 * Filled lazily by the Array constructor on first use and passed to the KC base class.
	 */
	static Class bfClass;
	//Static function creates a Class from a string
	static Class classForName(String fullName) {
		// Prints the stack trace and returns null when the class cannot be found.
		Class c = null;
		try {
			c = Class.forName(fullName);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	abstract void refresh();

	abstract void onMoved();

	abstract boolean isRemovable();

	/**
	 * Replaces the whole hit mask. The overloads below treat m_iHit as one bit per unit:
	 * setHit((short)3) ORs in 1<<3 = 8, and isHit((short)3) tests that same bit.
	 */
	public final void setHit(int mask) { m_iHit = mask; }

	public final void setHit(short unit) { m_iHit |= 1 << (int)unit; }

	/**
	 * Marks units 0 through 15 as hit; isHit() then returns true because the mask is nonzero.
	 */
	public final void setHit() { m_iHit = 0xffff; }

	public final void clearHit() { m_iHit = 0; }

	public final int getHit() { return m_iHit; }

	public final boolean isHit() { return m_iHit != 0; }

	public final boolean isHit(short unit) {
		return (m_iHit & (1 << (int)unit)) != 0;
	}

	public boolean setHitItems(int axis) { return false; }

	protected boolean isAllowed() { return true; }

	protected boolean isAtEnd() { return m_bAtEnd; }

	protected void setAtEnd(boolean atEnd) { m_bAtEnd = atEnd;; }

	protected U_2 getArea() { return m_uArea; }

	protected void setArea(U_2 uArea) { m_uArea = uArea; }

	/**
	 * A summary field parked at the end takes its index from the owner's q(). Otherwise the index
	 * comes from its area's C(this), and an unplaced field reports 0.
	 */
	public int getPosition() {
		if (isSummary() && isAtEnd())
			return getOwner().q().I((YS)this);
		return m_uArea != null ? m_uArea.C(this) : 0;
	}

	/**
	 * Decides by the current index within the area. With 3 items and the field at index 2, moving
	 * to the end or next returns false, and moving to the beginning or previous returns true. Any
	 * other move type, or an unplaced field, gives false.
	 */
	protected boolean canMove(RJ.EMoveType moveType) {
		U_2 uArea = getArea();
		if (uArea == null)
			return false;
		int numItems = uArea.G();
		int pos = getPosition();
		if (moveType == RJ.EMoveType.eToBeginning ||
				moveType == RJ.EMoveType.eToPrevious)
			return pos > 0;
		if (moveType == RJ.EMoveType.eToEnd ||
				moveType == RJ.EMoveType.eToNext)
			return pos < numItems - 1;
		return false;
	}

	// shape methods
	protected void createShape(YH ws, int top, int left, int bottom,
			int right, boolean bHeaderShape) throws CellException {
		// The range is marked m_bDontMove. The shape is flagged as used by a filter and given
		// fixed model and handler types, then added to the sheet's drawing and stored through
		// setShape.
		R.QC rng = new R.QC();
		rng.set(top, left, bottom, right);
		rng.m_bDontMove = true;
		TJ shape = new TJ(ws, rng, bHeaderShape);
		shape.setUsedByFilter(true);
		TJ.Model impl = (TJ.Model)shape.getModel();
		impl.setType(2);
		impl.getHandler().setType((short) 1);
		ws.getDrawingImpl().addShape(shape);
		setShape(shape);
	}

	protected void removeShape() throws CellException {
		// Deletes the shape only if it is not already deleted; the reference is cleared either
		// way.
		if (m_pShape != null && !m_pShape.isDeleted())
			m_pShape.deleteNoCheck();
		m_pShape = null;
	}

	protected void setShape(TJ shape) throws CellException {
		// A null shape means remove the current one; a non-null shape replaces the stored
		// reference.
		if (shape == null) {
			removeShape();
			return;
		}
		m_pShape = shape;
	}

	protected TJ getShape() {
		return m_pShape;
	}

	// field methods
	protected boolean isSummary() { return false; }

	protected boolean isDataField() { return false; }

	protected boolean isCalculated() { return false; }

	protected boolean isNumeric() { return true; }
	
	public T_2 getName() { return m_nmeName; }

	/**
	 * The first call copies src into a new T_2. Later calls reuse the same object through init, so
	 * anyone holding the returned name sees the new text.
	 */
	public void setName(T_2 src) {
		if (m_nmeName == null)
			m_nmeName = new T_2(src);
		else
			m_nmeName.init(src);
	}

	public void checkName(T_2 nm) throws OC {
		// The owner looks the name up through A(nm). Finding this same field is allowed, so a
		// field can be renamed to its own name; any other match throws OC eDuplicateFieldName.
		BF other = getOwner().A(nm);
		if (other != null && other != this)
			throw new OC(OC.eDuplicateFieldName);
	}

	protected void onDetach() throws CellException { }

	protected void onAttach() { }

	protected abstract void attach(CJ owner);

	protected boolean isLastInArea() { return false; }

	protected abstract boolean canBeRow();

	protected abstract boolean canBeColumn();

	protected abstract boolean canBeData();

	protected abstract boolean canBeUnplaced();

	protected boolean canAddToArea(U_2 uArea) {
		// Null means unplaced. Area types 1, 2 and 3 defer to canBeRow, canBeColumn and canBeData,
		// and any other type is accepted.
		if (uArea == null)
			return canBeUnplaced();
		switch (uArea.getType()) {
		case 1:
			return canBeRow();
		case 2:
			return canBeColumn();
		case 3:
			return canBeData();
		default:
			break;
		}
		return true;
	}

	protected abstract int indexOf(K_2 item);

	public void setPosition(int pos) throws CellException {
		// Asking for the current index does nothing. For example, with the field at 1 and pos 3 in
		// a 5-item area, pos becomes 4, which is below 5 and is kept. A request of 4 would become
		// 5 and fall back to the end, and any negative request also means the end.
		int curPos = getPosition();
		if (curPos == pos)
			return;
		if (curPos < pos)
			pos++; // for inserting after the position (we actually want to
					// insert before that position)
		
		U_2 uArea;
		// A summary field can be reordered only while parked at the end, and then it moves within
		// the owner's m() area instead of its own.
		if (isSummary()) {
			if (!isAtEnd())
				throw new QS(QS.eCannotReorder);
			uArea = getOwner().m();
		} else {
			uArea = getArea();
		}
		
		if (uArea == null)
			throw new QS(QS.eCannotReorder);
		
		int numItems = uArea.G();
		if (pos < 0 || pos >= numItems)
			pos = -1; // move to end
		uArea.I(uArea, this, pos);
		// The owner's Z() runs after every successful reinsertion.
		getOwner().Z();
	}

    protected void moveToBeginning() throws CellException {
		setPosition(0);
	}

    protected void moveToEnd() throws CellException {
        // Passing -1 always lands in the move-to-end branch of setPosition.
        setPosition(-1);
	}

    protected void moveToNext() throws CellException {
		int curPos = getPosition();
		// From index 2 this requests 3, which setPosition raises to 4, so the field is inserted
		// before the item now at index 4.
		setPosition(curPos + 1);
	}

    protected void moveToPrevious() throws CellException {
		// From index 3 this requests 2, which is below the current index and is passed through
		// unchanged.
		int curPos = getPosition();
		setPosition(curPos - 1);
	}

	// data fields functions
	protected XJ getDataFieldSettings() {
		// The base class throws MF for data-field, summary, calculated-item, group, formula, item
		// and source-name operations alike; subclasses override only those they support.
		// hasCalculatedItem is the exception and simply returns false.
		throw new MF();
	}

	protected void setDataFieldSettings(XJ settings) throws JC {
		throw new MF();
	}

	// summary field functions
	protected YS getSummaryAt(int position) {
		throw new MF();
	}

	protected int getSummaryCount() {
		throw new MF();
	}

	protected ZA getSummaryFieldSettings() {
		throw new MF();
	}

	protected void validateSummarySettings(ZA settings) throws JC {
		throw new MF();
	}

	protected void setSummaryFieldSettings(ZA settings) throws CellException {
		throw new MF();
	}

	// calculated field functions
	protected SD addCalculatedItem(String szItemName, String szFormula,
			BI.E_2 localeInfo) throws CellException {
		throw new MF();
	}

	protected void applyGroupDef(YC groupDef) throws CellException {
		throw new MF();
	}

	protected void validateCalculatedItems() throws JC {
		throw new MF();
	}

	protected YC createFieldGroupDef() {
		throw new MF();
	}

	protected YC getFieldGroupDef() { throw new MF(); }

	protected void deleteCalculatedItem(String szItemName)
			throws CellException {
		throw new MF();
	}

	protected int getCalculatedItemCount() throws JC {
		throw new MF();
	}

	protected SD getCalculatedItemAt(int index) throws JC {
		throw new MF();
	}

	protected String getFormula(BI.E_2 aLangInfo) {
		throw new MF();
	}

	protected boolean hasCalculatedItem() throws JC { return false; }

	protected void setFormula(String newFormula, BI.E_2 anOldLangInfo)
			throws CellException {
		throw new MF();
	}

	// group fields functions
	protected LB getFieldSettings() {
		throw new MF();
	}

	protected void setFieldSettings(LB options)
			throws CellException {
		throw new MF();
	}

	// Items functions
	public K_2 getAbstractItem(int index) {
		throw new MF();
	}

	protected K_2 getItem(T_2 itemName) {
		throw new MF();
	}

	protected int getItemCount() throws JC {
		throw new MF();
	}

	// misc functions
	protected void hide() throws CellException {
		// A summary field parked at the end with no area of its own is removed from the owner's
		// m() area. An unplaced field that is not parked does nothing, and the owner's Z() is then
		// skipped too.
		CJ ws = getOwner();
		U_2 uArea = getArea();
		if (isSummary() && uArea == null && isAtEnd())
			uArea = ws.m();
		if (uArea != null) {
			uArea.Z(this);
			ws.Z();
		}
	}

	protected boolean isGrouped() { return false; }

	// page functions
	protected K_2 getPage() throws JC {
		// Page operations are refused with JC eFieldNotInPageArea unless a subclass overrides
		// them.
		throw new JC(JC.eFieldNotInPageArea);
	}

	protected void setPage(String itemName) throws JC {
		throw new JC(JC.eFieldNotInPageArea);
	}

	protected void setPage(SD item) throws JC {
		throw new JC(JC.eFieldNotInPageArea);
	}

	protected K_2.Array getPageItems() throws JC {
		throw new JC(JC.eFieldNotInPageArea);
	}

	// utility methods
	protected boolean isInner() {
		// Only fields in areas of type 1 or 2 can be inner, and only when their index equals the
		// area's A().
		U_2 uArea = getArea();
		if (uArea == null)
			return false;
		if (uArea.getType() == 1 || uArea.getType() == 2)
			return getPosition() == uArea.A();
		return false;
	}

	// source stuff
	protected T_2 getSourceName() {
		throw new MF();
	}

	public final BI.CC getGroup() {
		// Supplies the locale info for formulas and the context that Array.indexOf uses when
		// comparing names.
		return getOwner().F();
	}

	protected BI.GS getSortOrder() {
		return null;
	}

	protected BI.GS getSortOrder(boolean create) {
		return null;
	}

	// Accessor functions
	protected K_2 getNullItem() { return m_nullItem; }

	protected final CJ getOwner() { return m_owner; }

	protected final RI getBook() { return getOwner().getBook(); }

    // Variables
	private int m_iHit; // a combination of hit unit to associate a shape with
						// the field
	private final NullItem m_nullItem = new NullItem();

	/**
	 * Set only by setDeleted in the code here; every API method checks it first.
	 */
	private boolean m_bDeleted = false;

	private T_2 m_nmeName; // display name

	private final CJ m_owner;

	private U_2 m_uArea; // area holding the field

	private boolean m_bAtEnd; // placed at the end (summary fields)

	private final T_2 m_nmeLookup; // reusable name for item lookup

	private TJ m_pShape; // for shapes associated with the field

	public boolean isDeleted() {
		return m_bDeleted;
	}

	public void setDeleted() {
		// The owner's B() runs after the flag is set.
		m_bDeleted = true;
		m_owner.B();
	}

	protected abstract void initialize();

	public RC getFieldAPI() {
		// Created lazily and reused. The field is transient, so after serialization a fresh API is
		// made on the next call.
		if (m_fieldApi == null)
			m_fieldApi = new API();
		return m_fieldApi;
	}

	private transient API m_fieldApi;

	public int getIndex() {
		return getLegacyNewIndex();
	}

	public String getName000() {
		// Returns null while no name has been set.
		T_2 nm = currentName();
		return nm != null ? nm.toString() : null;
	}

	private T_2 currentName() {
		return m_nmeName;
	}

	// 0 = none, 1..3 = owner areas, 4 = at end
	public void setAxis(int axis) {
		// Values 1 to 3 pick the owner's h(), k() or l() area. The value 4 sets the at-end flag
		// without touching the area, and 0 changes nothing.
		if (axis == 1)
			setArea(getOwner().h());
		else if (axis == 2)
			setArea(getOwner().k());
		else if (axis == 3)
			setArea(getOwner().l());
		else if (axis == 4)
			setAtEnd(true);
		else if (axis != 0)
			throw new AssertionError();
	}

	BF(CJ owner, T_2 nm) {
		this(owner);
		// Keeps the caller's T_2 itself, so a later setName mutates that same object through init.
		m_nmeName = nm;
	}

	/**
	 * A KC of fields. The I(Object[]) override keeps a BF[] view of the storage installed by the
	 * base class, and I(env) makes a new empty Array.
	 */
	public static class Array extends BI.KC {
		@Override
		protected BI.MB I(BI.EI env) {
            return new Array();
        }

		@Override
		protected void I(Object[] items) {
			super.I(items);
			m_items = (BF[])items;
		}

		protected BF itemAt(int index) { return m_items[index]; }

		protected int indexOf(T_2 nm) {
			// Scans from the last index down, so a duplicate name yields the highest matching
			// index. The name comparison runs in the field's group context, and the result is -1
			// when nothing matches.
			for (int i = getSize(); --i >= 0;) {
				BF item = itemAt(i);
				if (item.getName().compare(item
                        .getGroup(), nm, true) == 0)
					return i;
			}
			return -1;
		}

		public Array() {
			// Resolves V.BF by name on the first construction and stores it in bfClass for later
			// arrays.
			super(bfClass != null ? bfClass : (BF.bfClass = classForName("V.BF")));
		}
		private BF[] m_items;
	}

	@Override
	public void sharedCopy(II_2 srcObj, BI.EI env) {
		BF src = (BF) srcObj;
		JD ws = (JD) env;
		m_bAtEnd = src.m_bAtEnd;
		m_nmeName = src.m_nmeName != null ? new T_2(src.m_nmeName)
				: null;
		super.sharedCopy(srcObj, env);
		U_2 uArea2 = src.getArea();
		// The area is not shared: the copy takes the area of the same type from its own owner, or
		// null when the source is unplaced.
		m_uArea = uArea2 != null ? getOwner().getArea(uArea2.getType())
				: null;
		// The shape is copied only for an undo copy or a whole-book copy; otherwise m_pShape keeps
		// its current value.
		if (env.isUndo() || ws.isCopyEntireBook()) {
			m_pShape = (TJ)AC.getDstCopy(src.m_pShape,
					env);
		}
	}
}
