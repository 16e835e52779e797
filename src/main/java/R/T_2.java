package R;

import BI.MB;

import com.mirafen.CellException;

/**
 * Shared superclass for row and column objects.
 */
public abstract class T_2 extends R_2 implements O_2
{
	public T_2(YH sheet, int rc1, int rc2, int position, final int anchorType, N_2.EAnchorType anchorMode, int stackPosition) {
		super(sheet, rc1, rc2, position, anchorType, anchorMode, stackPosition);
	}
	
	/**
	 * Default hooks: the checks never throw, and every handler returns false.
	 */
	public void checkLocked(int rc1, int rc2, int row1, int row2, boolean vertical) throws OD {}
	public void checkNewArrayFormula(int row1, int col1, int row2, int col2)  throws OD {}
	public void checkMultiSheetCellEdit(int row1, int col1, int row2, int col2) throws OD {}
	public boolean onEntry(int row1, int col1, VF data, boolean isFormula) throws CellException {return false;}
	public boolean onFormat(int row1, int col1, int row2, int col2, EC iw) {return false;}
	public boolean onEditPaste(int row1, int col1, int row2, int col2, boolean cut) {return false;}
	public boolean onEditPasteSpecial(int row1, int col1, int row2, int col2, short flags) {return false;}

	private boolean m_inUpdate = false;
	    
	// ---- Management Methods --------------------------------------------------------------------------------------
	/**
	 * Insert self into anchor chain
	 */
	public void insertAnchor(YH sheet, boolean back)
	{
		// Don't allow to recurse (we get called to update the anchor...)
		if (m_inUpdate) {
			m_inUpdate = false;
			return;
		}
		m_inUpdate = true;
		super.insertAnchor(sheet, back);
		m_inUpdate = false;
	}

	/**
	 * Delete self from sheet anchor chain
	 */
	public void deleteAnchor(YH sheet, boolean back)
	{
		// Don't allow to recurse (we get called when an object is deleted...)
		if (!isDead() && !m_inUpdate)
		{
			m_inUpdate = true;
			super.deleteAnchor(sheet, back);
			m_inUpdate = false;
		}
		else
		{
			m_inUpdate = false;
		}
	}

	/**
	 * Insert the anchor in both anchor chains.
	 */
	public void insertAnchorDirect(YH sheet)
	{
		// The superclass chain is updated first, then m_anchorsEx, so the object sits in both
		// chains.
		super.insertAnchorDirect(sheet);
		sheet.m_anchorsEx.insert(this);
	}

	/**
	 * Delete the anchor in both anchor chains.
	 */
	public void deleteAnchorDirect(YH sheet)
	{
		// The object is removed from both chains, the superclass chain first.
		super.deleteAnchorDirect(sheet);
		sheet.m_anchorsEx.delete(this);
	}

	// ---- Cloning Methods -----------------------------------------------------------------------------------------

	/**
	 * Get a clone of this anchor.
	 */
	public abstract N_2 getClonedAnchor(BI.EI ec);

	/**
	 * Create an empty context for this object.
	 */
	public MB newInstance(BI.EI ec) {
		return new R_2(this, ec);
	}

	/**
	 * Copy state from one of these object to another.
	 */
	public void copy(BI.II_2 o, BI.EI ec)
	{
		super.copy(o, ec);
	}
}
