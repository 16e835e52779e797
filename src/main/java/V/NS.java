/*
 * Hit-tests the field headers in one area type of the sheet's pivot ranges. On mouse down it
 * selects the field that was hit and then passes the press on to the superclass. hit must succeed
 * before down runs, because down reads the pivotRange and areaIndex that hit stores.
 */
package V;

import R.HK;
import R.JG;
import R.TK;
import R.VG;
import R.YH;

import java.awt.event.MouseEvent;

class NS extends MD
{
private CJ pivotRange;
private short areaType;
private int areaIndex;

NS(BC host, short areaType)
{
	// Area type 3 chooses superclass code 26, and every other area type chooses 27.
	super(host, areaType == 3 ? (short)26 : (short)27, TK.eContextPivotRange);
	this.areaType = areaType;
}

@Override
public boolean hit()
{
	boolean hit = super.hit();
	if(!hit)
	{
		pivotRange = null;
		return false;
	}

	YH sheet = bc.getSheetViewInfo().getSSView().getSheet();
	int nPivots = sheet.getPivotRangeCount();
	// Pivot ranges are searched from the last index back to the first, so on overlap the
	// highest-indexed range wins.
	for(int i = nPivots - 1; i >= 0; i--)
	{
		pivotRange = sheet.getPivotRangeImpl(i);
		JG cellRanges = pivotRange.getArea(areaType).L();
		// For example, with a range starting at row 5 and an area type other than 3, a pointer at
		// row position 5.3 hits and 5.5 does not.
		for(int j = cellRanges.getAreaCount(); j-- > 0; )
		{
			HK cellRange = cellRanges.getArea(j);
			// only the leading part of the range counts: rows within 0.4, cols within 0.25
			if(cellRange.contains(helper.getRow(), helper.getCol())
				&& !(areaType != 3 ? (helper.getRowEx() > cellRange.getRow1() + 0.4) : (helper.getColEx() > cellRange.getCol1() + 0.25)))
			{
				areaIndex = j;
				return true;
			}
		}
	}
	pivotRange = null;
	return false;
}

@Override
public boolean down()
{
	VG	selection = getSSView().getSelection();
	PS	pivotSelection = bc.getShowSelections().getSelection();
	BF	field = pivotRange.getArea(areaType).Z(areaIndex);

	// A left click always selects the field. Any other button selects it only if the cell is
	// outside the sheet selection and the field is not already selected, so otherwise the existing
	// selection is kept.
	if(	this.getButton() == MouseEvent.BUTTON1 ||
		!selection.contains(helper.getRow(), helper.getCol()) && !pivotSelection.I(field))
		pivotSelection.Z(field);

	super.down();
	return true;
}
}
