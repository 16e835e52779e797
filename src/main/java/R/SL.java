/*
 * Declares rule and text access with local and flag/depth variants, plus two property keys whose
 * positions come from one static counter shared by every EProperty.
 */
package R;

import com.mirafen.CellException;

public interface SL extends BI.NZ
{	public static final EProperty eRule = new EProperty();
	public static final EProperty eText = new EProperty();

	final static class EProperty extends BI.NZ.EProperty
	{	private static int position;
		public int getNextPosition()
		{	return position++;
		}
	}

	String getRuleLocal(int flags, int depth);
	void setRuleLocal(String text, int flags, int depth) throws CellException;
	String getRule(int flags, int depth);
	void setRule(String text, int flags, int depth) throws CellException;

	String getText();
	void setText(String text);
}
