/*
 * Extends XC with a description, indexed XC access, a count and an SI type test.
 */
package S;

import com.mirafen.CellException;

public interface EB extends XC
{
	public java.lang.String getDescription() ;
	public S.XC getShape(int shapeIndex) throws BI.RC,CellException ;
	public int getShapeCount();
	public boolean isTypeInRange(S.SI st);
}
