package R;

import BI.AD;
import BI.MB;

/** Holds a single text value. */
class TS extends AD
{
	String m_text;
	
	public MB newInstance(BI.EI ec)
	{
		// The new instance starts with null text until copy runs.
		return new TS();
	}

	public void copy(BI.II_2 o, BI.EI ec)
	{
		// Only the text reference is carried over, and o must be a TS.
		setText(((TS)o).m_text);
	}

	/** Set the text. */
	void setText(String text) { m_text = text; }
}
