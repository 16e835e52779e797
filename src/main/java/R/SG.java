/*
 * Tracks recalculation state for books, created here with a single one, using a change counter
 * that advances only when the state moves from not needing to needing recalculation. The
 * framework's copy hooks throw.
 */
package R;

import BI.EI;
import BI.FJ;
import BI.II_2;
import BI.MB;

public class SG extends FJ
{	public int m_iChangeCount;
	public int m_iCellsClearedChangeCount;
	public boolean m_bNeedsRecalc;
	public boolean m_bLookAtStableCells;
	public RI[] m_books;

	public SG(RI b)
	{	m_books = new RI[]{b};
		invalidateRecalc();
	}
	protected final MB B(EI o)
	{	//do not implement
		throw new UnsupportedOperationException();
	}
	protected final void Z(II_2 other, EI o)
	{	//do not implement
		throw new UnsupportedOperationException();
	}

	/**
	 * Compares by reference, scanning from the last entry.
	 */
	public boolean contains(RI b)
	{	for (int i = m_books.length; i-- > 0;)
		{	if (m_books[i] == b)
			{	return true;
			}
		}
		return false;
	}
	/**
	 * Calls made while recalculation is already pending leave the count alone: the constructor
	 * leaves it at 1, and calling again keeps it at 1.
	 */
	public final void invalidateRecalc()
	{	if (m_bNeedsRecalc == false)
		{	m_bNeedsRecalc = true;
			m_iChangeCount++;
		}
	}
	public final int getNewChangeCount()
	{	if (m_bNeedsRecalc == false)
		{	m_bNeedsRecalc = true;
			m_iChangeCount++;
		}
		return m_iChangeCount;
	}
	public final void clearedCells()
	{	m_iCellsClearedChangeCount = getNewChangeCount();
	}
	public final void setLookAtStableCells()
	{	m_bLookAtStableCells = true;
	}
}
