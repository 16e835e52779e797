/*
 * Mouse handler for dragging the fill handle at the bottom-right corner of a single selected
 * range. hit finds the handle and records the source range and anchor, down snapshots the
 * selection and picks step sizes, move extends the target along one axis in whole steps, and up
 * copies the source into the added cells and may auto-fill them. The fields carry state between
 * calls, so hit and down must run before move and up.
 */
package R;

import com.mirafen.CellException;

class BS extends M.X_2 implements XB
{
	/**
	 * Steps are 1, or the source area's row and column counts when it contains a merged cell; pane
	 * is the pane pressed in down.
	 */
	int		colStep, rowStep, pane;
	VG	autoFill;
	LK				anchor	= new LK();
	HK			r		= new HK();
	BS( DD doc )
	{
		super( doc, (short)28, true );
	}
	public boolean down()
	{
		OG view = (OG)this.A.getView();
		pane = view.getPane( getX(), getY() );
		view.C( pane );
		autoFill = view.getSelection().clone( view.getSheetViewInfo() );
		colStep = rowStep = 1;
		YH sheet = view.getSheet();
		final KK kArea = autoFill.getAreaConst( 0 );
		O.MZ.Iterator iter = sheet.getMergedCellsIterator( kArea.getRow1(), kArea.getCol1(), kArea.getRow2(), kArea.getCol2() );
		for( ; iter.next(); )
			if( kArea.contains( (R_2)iter.get() ) )
			{
				// A merged cell inside the area makes the target grow in whole copies of the area.
				rowStep = kArea.getNrRows();
				colStep = kArea.getNrCols();
				break;
			}
		iter.release();
		return true;
	}
	public boolean hit()
	{
		final DD doc = (DD)this.A;
		OG view = (OG)getView();
		VG sel = view.getSelection();
		boolean found = false;
		O.PZ theirZRect = new O.PZ();
		if( view.getSheetViewInfo().isAllowFillRange() 
				&& sel.isShowableSelection() 
				&& ! OG.A() 
				&& ! doc.isEditing() 
				&& sel.getAreaCount() == 1 )
		{
			r.copy( sel.getAreaConst( 0 ) );
			if( view.getPainter( view.getPane( getX(), getY() ), 0x7f ).Z
				( r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), theirZRect, true, true ) )
			{
				// Turns the range's rectangle into a 6 by 6 pixel handle box starting one pixel
				// inside its bottom-right corner.
				theirZRect.left = theirZRect.right - 1;
				theirZRect.right += 5;
				theirZRect.top = theirZRect.bottom - 1;
				theirZRect.bottom += 5;
				if( ( found = theirZRect.ptInRect( getX(), getY() ) ) )
				{
					anchor.set( r.getRow2(), r.getCol2() );
					sel.setSelection( r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2()
							, sel.getActiveRow(), sel.getActiveCol(), sel.getActiveAnchorRow(), sel.getActiveAnchorCol() );
				}
			}
		}
		return found;
	}
	public boolean move()
	{
		if( isClick() )
			return false;
		OG view = (OG)getView();
		LK cell = view.getSelection().B.cloneTCell();
		int x = this.getX();
		int y = this.getY();
		int pane = view.getSheetViewInfo().isFrozenPanes() ? view.getPane( x, y, true ) : this.pane;
		view.getPainter( pane, 127 ).I( getX(), getY(), cell, H, G );
		int row = cell.getRow(), col = cell.getCol();
		if( col < anchor.getCol() )
			col = anchor.getCol();
		if( row < anchor.getRow() )
			row = anchor.getRow();
		// Only one axis extends: a column distance at least as large as the row distance keeps the
		// anchor row, otherwise the anchor column is kept.
		if( (col - anchor.getCol()) >= (row - anchor.getRow()) )
			row = anchor.getRow();
		else
			col = anchor.getCol();
		final KK kArea = autoFill.getAreaConst( 0 );
		// Rounds to the end of a whole step: with row1 2, step 3 and pointer row 6, this gives 2 +
		// (7/3)*3 - 1 = 7; with step 1 the row is unchanged.
		row = kArea.getRow1() + (row - kArea.getRow1() + rowStep)/rowStep * rowStep - 1;
		col = kArea.getCol1() + (col - kArea.getCol1() + colStep)/colStep * colStep - 1;
		((DD)this.A).I( row, col, pane );
		return true;
	}
	public boolean up()
	{
		DD doc = (DD)this.A;
		OG view = doc.H;
		view.C();
		HK[] rs = view.getSelection().getAreaConst( 0 ).subtract( r );
		view.getSheet();
		if( rs.length == 0 )
			return false;
		try
		{
			S_2 editor = doc.getAction();
			editor.checkLocked( r, (short)47 );
			editor.checkLocked( rs[0],(short)47 );
			Object undoSheetEdit = null;
			// The undoable edit is fired before copyRange changes any cells.
			if( doc.wantsUndoableEdit() )
				doc.fireUndoableEdit( VK.getSheetEdit( view, 0x4000005F ) );
			editor.copyRange( r, rs[0], (short)0, false, (short)7 );
			if( view.getSheetViewInfo().isAllowAutoFill() )
				if( r.getRow1() == rs[0].getRow2() )
					editor.autoFill( rs[0].getRow1(), rs[0].getCol1() - 1, 0, rs[0].getNrCols(), 0, rs[0].getCol1() - 1, r.getNrCols() );
				else if( r.getCol1() == rs[0].getCol2() )
					editor.autoFill( rs[0].getRow1() - 1, rs[0].getCol1(), rs[0].getNrRows(), 0, rs[0].getRow1() - 1, 0, r.getNrRows() );
		}
		catch( CellException e )
		{
			// Error code 1 is dropped without a message; any other is shown, and up still returns
			// true.
			if( e.getError() != 1 )
				view.showError( e );
		}
		return true;
	}
}
