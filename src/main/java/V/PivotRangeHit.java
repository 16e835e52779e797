package V;

import R.JG;
import R.KK;
import R.TK;
import R.VG;
import R.YH;

/**
 * Detects a click on the item cell of a page field, and selects that field when the click is
 * pressed.
 */
class PivotRangeHit extends MD
{
    private CJ pivotRange;
	private PageFieldArea pf;
    private int field;
	private boolean eContextPivotRange;

	PivotRangeHit(BC worker)
    {
        super(worker, (short) 26, TK.eContextPivotRange);
    }

	/**
	 * Returns true if a page field item cell of a pivot range was hit.
	 */
	@Override
	public boolean hit()
	{
        if(super.hit()) {
    		eContextPivotRange = isControlDown() && bc.getShowSelections().getSelection().Z();
   			// Look to see if we hit any page field item cell
			YH sheet = bc.getSheetViewInfo().getSSView().getSheet();
			int row = helper.getRow();
			int col = helper.getCol();
			// Without the context mode, a hit needs Control up and a click within a quarter column
			// of the cell's left edge. For example, in column 3, 3.2 hits and 3.3 does not.
			if(eContextPivotRange || (helper.getColEx()-col>0.25 ? false : true) && !isControlDown()) {
				// Pivot ranges are searched from last to first, and the first match wins.
				for(int i=sheet.getPivotRangeCount(); --i>=0;) {
					pivotRange = sheet.getPivotRangeImpl(i);
					pf = pivotRange.l();
					JG aFlds = pf.L();
					// Check if the page field item cell was hit
					field = -1;
					int j = aFlds.getAreaCount();
					while(--j>=0) {
						KK r = aFlds.getAreaConst(j);
						// Only the item cell, right of the title on the same row, counts as a hit.
						if(row==r.getRow1() && col==r.getCol1()+1) {
							field = j;
							break;
						}
					}
					if(field>=0) {
						return true;
					}
				}
			}
		}
		// Cleared on a miss. down() relies on a preceding successful hit.
		pivotRange = null;
		pf = null;
		return false;
	}
	/**
	 * Selects the hit page field.
	 */
	@Override
	public boolean down()
	{
		VG otherSel = getSSView().getSelection();
		PS sheetSel = bc.getShowSelections().getSelection();
		JB f = (JB)pf.Z(field);
		// Just set the selection to this field, unless the user right clicked
		// inside the existing selection
		if(getButton()==1 || !otherSel.contains(helper.getRow(),helper.getCol())) {
			// If called as a result of ContextPivotRange method, then retain
			if(eContextPivotRange) {
				sheetSel.Z(f);
			} else {
				sheetSel.I(f);
			}
		}
		// The base handling runs after the selection is set.
		super.down();
		return true;
	}
}
