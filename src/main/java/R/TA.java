/*
 * Holds a cell's value, format, text runs and hyperlink state while formulas and arrays are
 * handled; the framework's duplication hooks throw.
 */
package R;

import BI.AS;
import BI.EI;
import BI.II_2;
import BI.MB;
import BI.T_2;

import O.PI;

//temp cell object used for formulas and arrays
class TA extends AS
{	KS format;
	boolean formula;
	boolean matrix;
	boolean flag;
	boolean hyperlinkFollowed;
	HK hyperlink;
	PI textRuns;

	public MB newInstance(EI o)
	{	throw new UnsupportedOperationException();
	}
	public void copy(II_2 other, EI o)
	{	throw new UnsupportedOperationException();
	}
	public void copy(CC cc)
	{	super.copy(cc);
		format = cc.m_format;
		textRuns = cc.getTextRuns();
		hyperlinkFollowed = cc.isHyperlinkFollowed();
	}
	/**
	 * Unlike copy(CC), this takes the value from the argument and sets text runs to null.
	 */
	public void set(CC cc, T_2 value)
	{	setValue(value);
		format = cc.m_format;
		textRuns = null;
		hyperlinkFollowed = cc.isHyperlinkFollowed();
	}
	public final boolean isFormula()
	{	return formula;
	}
	public final boolean isMatrix()
	{	return matrix;
	}
	/**
	 * Also drops the format, hyperlink and text run references; the formula, matrix, flag and
	 * hyperlinkFollowed fields keep their values.
	 */
	public final void clear()
	{	super.clear();
		format = null;
		hyperlink = null;
		textRuns = null;
	}
}
