/*
 * Holds one cell's contents: a value, text runs, an optional formula, a format index, and prefix
 * and wrap flags. clear resets all of them, copy takes everything from another entry except the
 * format index, and setting a different formula first wipes the rest.
 */
package R;

import BI.AD;
import BI.AS;
import BI.EI;
import BI.II_2;
import BI.MB;

import O.PI;

public class VF extends AD
{
    // member data
	public AS m_value;
	public PI m_runs;
	public PZ m_formula;
	public short[] m_valueFormatIndex = new short[] {-1};
	public boolean m_b123Prefix;
	public boolean m_bWordWrap;

	// construction
	protected VF (VF other, EI ti)
	{
		// Only a fresh empty value is made here, and other fields keep their declaration defaults.
		super(other, ti);
		m_value = new AS();
	}

	public VF()
	{
		m_value = new AS();
		clear();
	}

	public void clear()
	{
		if (m_value == null)
			m_value = new AS();

		m_value.clear();
		m_runs = null;
		m_formula = null;
		// -1 is the same value the field starts with.
		m_valueFormatIndex[0] = -1;
		m_bWordWrap = false;
		m_b123Prefix = false;
	}

	// MB
	public MB newInstance(EI ti)
	{
		return new VF();
	}

	public void copy(II_2 other, EI ei)
	{
		VF cellcont = (VF)other;

		JD ti = JD.getCopyInfo(ei, null);

		m_value.copy(cellcont.m_value, ti);
		m_runs = (PI)YS.clone(cellcont.m_runs, ei);
		// The formula is cloned only when the source has one, otherwise it becomes null.
		m_formula = (cellcont.isFormula() ? cellcont.m_formula.clone(ti) : null);
		m_b123Prefix = cellcont.m_b123Prefix;
		m_bWordWrap = cellcont.m_bWordWrap;
	}

	public void moveValue(CC cc)
	{
		// Hands this entry to cc, then empties its value.
		cc.setEntry(this);
		m_value.clear();
	}

	// accessing data members
	public AS getValue()
	{
		return m_value;
	}

	public short getValueFormatIndex()
	{
		return m_valueFormatIndex[0];
	}

	public PZ getFormula()
	{
		return m_formula;
	}

	public void setFormula(PZ formula)
	{
		// A different formula, including null, first clears the value, runs, flags and format
		// index. Passing the current formula changes nothing.
		if (formula != m_formula)
		{
			clear();
			m_formula = formula;
		}
	}

	public boolean isFormula()
	{
		return m_formula != null;
	}

	public boolean is123Prefix()
	{
		return m_b123Prefix;
	}

	public boolean isWordWrap()
	{
		return m_bWordWrap;
	}

}
