/*
 * Holds the sheet view info and selection settings and, at construction, builds a fixed set of
 * hotspot objects and cursors for the sheet view. The two hit-test methods each ask the superclass
 * first and probe their own hotspots only if it reports no hit. A probe stops at the first hotspot
 * whose hit() is true and writes it into paHit[0]. The copy methods B and Z always throw, so
 * instances of this class cannot be copied.
 */
package V;

import M.II_2;
import M.R_2;
import M.Z_2;

import R.AG;
import R.OG;

public class BC extends II_2
{
	private final R.DD sheetViewInfo;
	private final AA showSelections;
	private final transient short cursorBase, ssViewCursor;
	private transient R_2 selectionAdapter;
	
	/**
	 * Each hotspot is given this object. Hotspots of the same class differ only by the short
	 * number they are built with.
	 */
	private final transient M.X_2 hitDrag, hitActive, hitDragRow, hitSplitA, hitSplitB, hitSplitC,
		hitPivotRange, hitFill,  hitFilter1, hitFilter2, hitFilter3, hitFilter4, hitGroup1,
		hitGroup2, hitGroup3, hitGroup4;
	private final transient short cursor1, cursor4, cursor2, cursor3;
	private final transient R_2 hitView1, hitView2, hitView3, hitView4, hitMore;
	

	public BC(R.DD sheetViewInfo, AA showSelections)
	{
		super(sheetViewInfo, showSelections);
		this.sheetViewInfo = sheetViewInfo;
		this.showSelections = showSelections;
		
		Z_2 adapter = showSelections.getAdapter();
		AG resources = AG.getResources(showSelections.getGroup());
		
		hitDrag = new LD(this, (short)1);
		hitActive = new LD(this, (short)2);
		hitDragRow = new PivotRangeHit(this);
		hitSplitA =  new NS(this, (short)1);
		hitSplitB = new NS(this, (short)2);
		hitSplitC = new NS(this, (short)3);
		hitPivotRange = new DA(this);
		hitFill =  new EI(this);
		hitFilter1 = new NC(this, (short)1);
		hitFilter2 = new NC(this, (short)2);
		hitFilter3 = new NC(this, (short)3);
		hitFilter4 = new NC(this, (short)4);
		hitGroup1 = new OS(this, (short)1);
		hitGroup2 = new OS(this, (short)2);
		hitGroup3 = new OS(this, (short)3);
		hitGroup4 = new OS(this, (short)4);
		
		// Cursor handles come from the adapter of showSelections and the resources for its group;
		// they are fixed once the constructor ends.
		cursorBase = adapter.createCursor(resources, 1073741882);
		cursor1 = adapter.createCursor(resources, 1073741879);
		cursor2 = adapter.createCursor(resources, 1073741880);
		cursor3 = adapter.createCursor(resources, 1073741878);
		cursor4 = adapter.createCursor(resources, 1073741881);
		ssViewCursor = adapter.createCursor(resources, 1073741883);
		
		// Unlike the other hotspot fields, selectionAdapter is not final, but only the constructor
		// assigns it.
		selectionAdapter = new MC(this);
		hitView1 = new XB(this, (short)1);
		hitView2 = new XB(this, (short)2);
		hitView3 = new XB(this, (short)3);
		hitView4 = new XB(this, (short)4);
		hitMore = new KC(this);
	}

	/**
	 * Both copy methods are final and throw UnsupportedOperationException, so neither this class
	 * nor a subclass supports copying.
	 */
	protected final BI.MB B(BI.EI map)
	{
		throw new UnsupportedOperationException();
	}

	protected final void Z(BI.II_2 src, BI.EI map)
	{
		throw new UnsupportedOperationException();
	}
	
	protected final R.DD getSheetViewInfo()
	{
		return sheetViewInfo;
	}
	
	protected final AA getShowSelections()
	{
		return showSelections;
	}

	protected final short getCursorBase()
	{
		return cursorBase;
	}
	
	protected final short getSSViewCursor()
	{
		return ssViewCursor;
	}
	
	protected R_2 getSelectionAdapter()
	{
		return selectionAdapter;
	}
	
	protected boolean Z(M.X_2[] paHit)
	{			
		// The superclass has first claim; the local hotspots are tested only when it returns
		// false.
		boolean retval = super.Z(paHit);
		if (!retval)
		{
			retval = true;
			// The order of the checks sets priority where hotspots overlap. For example, if both
			// hitDrag and hitActive report a hit, hitDrag is chosen. When nothing hits, the method
			// returns false and leaves paHit[0] as it was. paHit must have at least one slot.
			if (this.hitDrag.hit())
				paHit[0] = this.hitDrag;
			else if (this.hitActive.hit())
				paHit[0] = this.hitActive;
			else if (this.hitDragRow.hit())
				paHit[0] = this.hitDragRow;
			else if (this.hitSplitA.hit())
				paHit[0] = this.hitSplitA;
			else if (this.hitSplitB.hit())
				paHit[0] = this.hitSplitB;
			else if (this.hitSplitC.hit())
				paHit[0] = this.hitSplitC;
			else if (this.hitPivotRange.hit())
				paHit[0] = this.hitPivotRange;
			else if (this.hitFill.hit())
				paHit[0] = this.hitFill;
			else if (this.hitFilter1.hit())
				paHit[0] = this.hitFilter1;
			else if (this.hitFilter2.hit())
				paHit[0] = this.hitFilter2;
			else if (this.hitFilter3.hit())
				paHit[0] = this.hitFilter3;
			else if (this.hitFilter4.hit())
				paHit[0] = this.hitFilter4;
			else if (this.hitGroup1.hit())
				paHit[0] = this.hitGroup1;
			else if (this.hitGroup2.hit())
				paHit[0] = this.hitGroup2;
			else if (this.hitGroup3.hit())
				paHit[0] = this.hitGroup3;
			else if (this.hitGroup4.hit())
				paHit[0] = this.hitGroup4;
			else
				retval = false;
		}
		return retval;
	}

     protected boolean I(M.X_2[] paHit)
     {
         boolean bIsMouseHit = super.I(paHit);
         OG ssView = sheetViewInfo.getSSView();
         // The view hotspots are probed only when the superclass missed and the sheet view is
         // active or its showSelections setting equals 1.
         if (!bIsMouseHit && (ssView.isActive() || (ssView.getSheetViewInfo().getShowSelections() == 1)))
         {
             bIsMouseHit = true;
             
             // hitView4 is tested before views 1 to 3, so it wins any overlap with them.
             if (this.hitView4.hit())
                 paHit[0] = this.hitView4;
             else if (this.hitView1.hit())
                 paHit[0] = this.hitView1;
             else if (this.hitView2.hit())
                 paHit[0] = this.hitView2;
             else if (this.hitView3.hit())
                 paHit[0] = this.hitView3;
             else if (this.hitMore.hit())
                 paHit[0] = this.hitMore;
             else
                 bIsMouseHit = false;
         }
         return bIsMouseHit;
     }	
	
	protected short getCursorFor(short cursorType)
	{
		// Cursor types 1 to 4 map to the matching cursor field. Any other value, such as 0 or 5,
		// returns 0. cursorBase and ssViewCursor are never returned here.
		short retval = 0;
		switch (cursorType)
		{
			case 1:
				retval = cursor1;
				break;
			case 2:
				retval = this.cursor2;
				break;
			case 3:
				retval = cursor3;
				break;
			case 4:
				retval = cursor4;
				break;
		}
		return retval;
	}
}
