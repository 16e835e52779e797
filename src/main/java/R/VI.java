/*
 * Extends the inherited cell walk across sheets m_nSheet1 through m_nSheet2 of a book. getNext
 * moves to the next column, then the next row, then the next sheet, and stops at the first missing
 * sheet.
 */
package R;

public class VI extends UI
{
	// member data
	public RI	m_book;
	public int			m_nSheet;
	public int			m_nSheet1;
	public int			m_nSheet2;

	// construction
	public VI(RI book)
	{
		m_book   = book;
		m_nSheet1  = 0;
		// The default range runs from sheet 0 to 32767.
		m_nSheet2  = 32767;
	}

	public void copy(VI other)
	{
		super.copy(other);
		m_book   = other.m_book;
		m_nSheet  = other.m_nSheet;
		m_nSheet1  = other.m_nSheet1;
		m_nSheet2  = other.m_nSheet2;
	}

	// iteration
	public boolean getFirst()
	{
		m_nSheet = m_nSheet1 - 1;
		return getNextSheet();
	}

	public final boolean getNext()
	{
		while (m_nCol < m_nCol2)
		{
			if ((m_cell = m_row.m_cells[++m_nCol]) != null)
				return true;
		}

		return getNextRow() || getNextSheet();
	}

	public boolean getNextSheet()
	{
		// Sheets whose first cell lookup fails are skipped, and the walk ends past m_nSheet2 or at
		// a null sheet.
		while (++m_nSheet <= m_nSheet2 && (m_sheet = m_book.getSheetImpl(m_nSheet)) != null)
		{
			if (super.getFirst())
				return true;
		}

		return false;
	}

}
