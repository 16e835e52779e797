/*
 * Declares abstract lookups and parses that yield RZ tokens, either from a YJ token or over a
 * start-to-end row range, optionally scoped within a parent RZ.
 */
package R;

import BI.XJ;
import BI.YF;

/** 
 * Finds and parses tokens.
 */
public abstract class TZ extends YF
{
	public abstract RZ findToken(BI.YJ token);
	public abstract RZ parseToken(int startRow, int endRow, XJ pd);
	public abstract RZ findToken(RZ parent, BI.YJ token);
	public abstract RZ parseToken(int startRow, int endRow, RZ parent, XJ pd);
	public abstract RZ findParent(int startRow, int endRow, RZ token);
	
	/**
	 * "Copy" state.
	 */
	public void sharedCopy(BI.II_2 other, BI.EI ec)
	{
		// TZ adds no fields, so all shared copying is left to YF.
		super.sharedCopy(other, ec);
	}
}
