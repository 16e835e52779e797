package V;

import R.TK;
import R.YH;

/**
* Hotspot on the top row of a pivot range.
*/
			
class DA extends MD
{
	/** The pivot range found by the last hit */
	private CJ pivotRange;
	private short cursor;
	DA (BC seAdapter)
	{
		super(seAdapter, (short)27, TK.eContextPivotRange);
		
		this.cursor = 27;
	}
	
	public short getCursor()
	{
		return cursor;
	}
	
	public boolean hit()
	{
		if (super.hit())
		{
			YH pivotTarget = bc.getSheetViewInfo().getSSView().getSheet();
			int number =pivotTarget.getPivotRangeCount();

			// Scans the ranges from the last down to the first, so a later range wins on overlap;
			// pivotRange keeps the last one tested even when nothing hits.
			while (number-- > 0)
			{
				pivotRange = pivotTarget.getPivotRangeImpl(number);
				
				int depth = pivotRange.s() - pivotRange.getBounds().getRow1();
				// A nonzero G() takes one row off the depth, so a range of header rows only is
				// never hit.
				if (pivotRange.h().G() != 0)
					depth--;
				
				if (depth > 0)
				{
					// On the first row, left of area 2's selection: the upper 0.4 of the cell
					// gives cursor 27, and the leftmost 0.25 of the first column gives cursor 26.
					if (helper.getRow() == pivotRange.getBounds().getRow1()
						&& helper.getCol() >= pivotRange.getBounds().getCol1() && helper.getCol() < pivotRange.getArea((short)2).getSelectionArea().getCol1()
						&& helper.getRowEx() <= pivotRange.getBounds().getRow1() + 0.4)
					{
						this.cursor = (short)27;
						return true;
					}
					else if (helper.getRow() == pivotRange.getBounds().getRow1()
						&& helper.getCol() >= pivotRange.getBounds().getCol1() && helper.getCol() < pivotRange.getArea((short)2).getSelectionArea().getCol1()
						&& !(helper.getColEx() > pivotRange.getBounds().getCol1() + 0.25))
					{
						this.cursor = (short)26;
						return true;
					}
				}
			}
		}
		return false;	
	}
	
	/**
	 * Select the hit pivot range, unless the hit lies in the current
	 * selection and the button is not 1.
	 * @return -
	 */
	public boolean down()
	{
		bc.getShowSelections().getSelection();
		// Button 1 always selects the range; other buttons select it only when the hit cell lies
		// outside the current selection.
		if (getButton() == 1 || !getSSView().getSelection().contains(helper.getRow(), helper.getCol()))
			bc.getShowSelections().getSelection().I(pivotRange);
		super.down();
		return true;
	}
}
