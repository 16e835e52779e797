package V;

import R.NF;

import com.mirafen.CellException;

/**
 * Special PivotRangeExceptions.
 */
public class OC extends NF
{
	/** List contains item of this name **/
	public static final CellException.EType eDuplicateItemName = new CellException.EType(WJ.class, 1073741835);
	/** List contains item of this name **/
	public static final CellException.EType eDuplicateFieldName = new CellException.EType(WJ.class, 1073741834);	
	/** Pivot range contains items with this name **/
	public static final CellException.EType eDuplicatePivotRangeName = new CellException.EType(WJ.class, 1073741843);	
	/** Calculated member contains problems with its name **/
	public static final CellException.EType eCalcName = new CellException.EType(WJ.class, 1073741846);
	
	/**
	 * Wraps one of the codes above; they are registered under WJ.class, not OC.
	 */
	public OC(CellException.EType exception)
	{
	super(exception);
	}
}
