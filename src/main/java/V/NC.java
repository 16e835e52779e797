package V;

import M.R_2;

import R.HA;
import R.HK;
import R.JG;
import R.TK;
import R.YH;

import com.mirafen.CellException;

import java.awt.event.MouseEvent;

/**
 * Drag tracker for one field of a pivot area, found by hit() and moved within its area on drop.
 */
class NC extends HA implements TC
{
//-------------------- Data members -----------------------------------------------------------
private BC host;						// host
private CJ pivotRange;				// pivot table containing dragged field
private short beginDrag;				// area type of dragged field
private int areaIndex;					// dragged field's index within its area
private int downX, downY;				// mouse down point
private boolean leftButtonDown;
//--------------------------------------------------------------------------------------------
NC(BC host, short beginDrag)
{
	super(host, host.getSheetViewInfo(), (short) 29, false);
	this.host = host;
	this.beginDrag = beginDrag;
}
//--------------------------------------------------------------------------------------------
// A spreader gets dragged only if the cursor is over it.
//--------------------------------------------------------------------------------------------
@Override
public boolean hit()
{
	// No drag is allowed when the sheet does not permit 8192.
	if(!host.getSheetViewInfo().getSSView().getSheet().isAllowed(8192))
		return false;
	YH sheet = host.getSheetViewInfo().getSSView().getSheet();
	int nPivots = sheet.getPivotRangeCount();
	// Pivot ranges are scanned from the last to the first, so the highest index wins where ranges
	// overlap; on a miss pivotRange is left at the last range examined.
	for(int i = nPivots - 1; i >= 0; i--)
	{
		pivotRange = sheet.getPivotRangeImpl(i);
		U_2 area = pivotRange.getArea(beginDrag);
		JG cellRanges = area.L();
		for(int j = cellRanges.getAreaCount(); j-- > 0; )
		{
			HK cellRange = cellRanges.getArea(j);
			if(cellRange.contains(helper.getRow(), helper.getCol()))
			{
				// The index of the cell range within the area also serves as the field index for
				// commitDrop and getField.
				areaIndex = j;
				return true;
			}
		}
	}
	return false;
}
//--------------------------------------------------------------------------------------------
// Tracks the mouse. Dragging starts once the mouse moved past the minimum radius.
//--------------------------------------------------------------------------------------------
@Override
public boolean move()
{
	if(leftButtonDown)		// left button pressed?
	{
		// Dragging starts only after a move of more than 4 pixels on either axis: a move of 5 in x
		// starts it, a move of 4 by 4 does not.
		if((Math.abs(this.getX() - downX) > 4) || (Math.abs(this.getY() - downY) > 4))
		{
			//start drag
			beginDrag();
			return true;
		}
	}

	return false;
}

//--------------------------------------------------------------------------------------------
// The default target for spreaders is the host.
//--------------------------------------------------------------------------------------------
@Override
public R_2 getDefaultDropTarget()
{
	return host.getSelectionAdapter();
}
//--------------------------------------------------------------------------------------------
// Moves the dragged field within its area.
//--------------------------------------------------------------------------------------------
protected void commitDrop() throws JC, CD, CellException 
{
	
	// The pivot range is checked before the area is changed, so an invalid range is left
	// untouched.
	if(pivotRange.PI())
	   throw new CD(CD.eInvalidPivotRange);
	
	U_2 area = pivotRange.getArea(beginDrag);
	area.Z( area.Z(areaIndex) );

	pivotRange.C();
}
//--------------------------------------------------------------------------------------------
@Override
public boolean down()
{
	// activate pane under the cursor
	getSSView().setActivePane(helper.getPane());

	// Sync up sel and active cell before drag starts.
	getSSView().getSheetViewInfo().getSelection().setActiveCell(helper.getRow(), helper.getCol());
		
	// This point is the origin for the drag threshold in move().
	downX = this.getX();
	downY = this.getY();

	// Only the left button arms the drag; other buttons still run the base handler, but move()
	// never starts a drag for them.
	leftButtonDown = this.getButton() == MouseEvent.BUTTON1;
	K = TK.eContextPivotRange;
	super.down();

	
	return true;
}

/**
 * Valid only after hit() returned true; before any hit pivotRange is null.
 */
public RC getField()
{
	return pivotRange.getArea(beginDrag).Z(areaIndex).getFieldAPI();
}

//--------------------------------------------------------------------------------------------
// get API accessible values
public RF getPivotRange()	{return pivotRange.getAPI();}
public P_2 getArea() {return pivotRange.getArea(beginDrag).getAPI();}	
}
