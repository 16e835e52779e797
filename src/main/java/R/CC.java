/*
 * Base spreadsheet cell holding the value inherited from AS, its sheet, a format and a 16-bit flag
 * word for formula, matrix, sharing, rich-text, hyperlink and calculation state. Undo copies keep
 * every flag and map the format through the copy info; other copies keep only the formula-kind
 * bits and either share the source's format object or, between books, map it. Rich text lives in
 * an NI wrapper whose runs carry fonts, while a single differing font is folded into the cell's
 * format. setFont and set123Prefix clone the format and register the changed copy instead of
 * editing it.
 */
package R;

import BI.AD;
import BI.AS;
import BI.EI;
import BI.GS;
import BI.II_2;
import BI.MB;
import BI.T_2;

import O.NI;
import O.PI;

public class CC extends AS
{
	/**
	 * create ignores row and column; accepts takes only cells with neither the formula nor the
	 * matrix bit.
	 */
	public static class Factory
	{
		protected CC create( YH sheet, KS fmt, int row, int col )
		{
			return new CC( sheet, fmt );
		}
		protected boolean accepts( CC cell )
		{
			return !cell.isExtendedCell();
		}
	}

	// Bits of m_nBits.
	private static final int	INFORMULALIST			= 0x3;
	private static final int	ISMATRIX				= 0x80;
	private static final int	ISSHARED_FORM			= 0x100;
	private static final int	NEEDSATTENTION			= 0x200;
	private static final int	IS_HYPERLINK_FOLLOWED	= 0x400;
	private static final int	HASRICHTEXT				= 0x800;
	private static final int	ISMACROFORMULA			= 0x1000;
	private static final int	ISFORMULA				= 0x2000;
	private static final int	CIRCULAR				= 0x4000;
	private static final int	BUSY					= 0x8000;

	public final transient YH	m_sheet;
	/**
	 * Change counts are stored as char, so the setters keep only the low 16 bits: 70000 is stored
	 * as 4464.
	 */
	public char					m_iLastChangeCount,
								m_iLastChangeCountChecked;
	public short				m_nBits;
	public KS			m_format;			// The format for this cell.
	public CC( YH sheet, KS fmt )
	{
		m_sheet = sheet;
		m_format = fmt;
		// 0xFFFF is the starting marker; the copy constructor carries it over only while it is
		// still set, otherwise the copy starts at 0.
		m_iLastChangeCountChecked = 0xFFFF;
	}
	protected CC( CC c, EI copyInfo )
	{
		super( c, copyInfo );
		m_sheet = (YH)YS.getDstCopy( c.m_sheet, copyInfo );
		if( c.m_iLastChangeCountChecked == 0xFFFF )
			this.m_iLastChangeCountChecked = c.m_iLastChangeCountChecked;
	}
	public void clearValue()
	{
		m_text = null;
		m_eType = 0;
		m_nNumber = 0;
		// Only the rich-text flag is cleared; the other bits are kept.
		m_nBits &= ~HASRICHTEXT;
	}
	public final int getFormulaCellList()
	{
		return m_nBits & INFORMULALIST;
	}
	public final void setFormulaCellList( int nList )
	{
		// nList must fit in the two low bits, 0 to 3, since it is ORed in as given after those
		// bits are cleared.
		m_nBits = (short)((m_nBits & ~INFORMULALIST) | nList);
	}
	public final int getLastChangeCount()
	{
		return m_iLastChangeCount;
	}
	public final void setLastChangeCount( int c )
	{
		m_iLastChangeCount = (char)c;
	}
	public final int getLastChangeCountChecked()
	{
		return m_iLastChangeCountChecked;
	}
	public final void setLastChangeCountChecked( int c )
	{
		m_iLastChangeCountChecked = (char)c;
	}
	public void setUsed()
	{
		m_format.setUsed();
		PI old = null;
		// With rich text, every font in the text runs is marked used as well, counting down from
		// the last.
		if( ( m_nBits & HASRICHTEXT ) != 0 && ( old = ((NI)m_text).getTextRuns() ) != null )
			for( int i = old.getNumFonts(); i-- > 0;)
				old.getFont( i ).setUsed();
	}
	protected final II_2 D( EI copyInfo )
	{
		// Undo copies go to the base class; other copies build a fresh cell through newInstance
		// and fill it through copyInto.
		if( copyInfo.isUndo() )
			return super.D( copyInfo );
		return copyInto( (CC)newInstance( copyInfo ), copyInfo );
	}
	protected CC copyInto( CC into, EI copyInfo )
	{
		into.copy( this, copyInfo );
		return into;
	}

	/**
	 * Returns a copy of this cell for undo; otherwise a new cell on the
	 * destination sheet of the copy info.
	 */
	public MB newInstance( EI copyInfo )
	{
		// The new cell has no format yet; copy supplies it through copyFormat.
		if( copyInfo == null || !copyInfo.isUndo() )
			return new CC(((JD)copyInfo).getDstSheet(), null);
		else
			return new CC(this, copyInfo);
	}
	public void copy( II_2 c, EI copyInfo )
	{
		if( copyInfo != null && copyInfo.isUndo() )
		{
			CC cc = (CC)c;
			// Undo restores the whole flag word, including busy, circular and rich-text state.
			m_nBits = cc.m_nBits;
			super.copy( c, copyInfo );
			m_format = (KS)YS.getDstCopy( cc.m_format, copyInfo );
			// On an undo rollback the cell takes a fresh change count from the book's related
			// books.
			if(copyInfo != null && copyInfo.isUndoRollback())
				setLastChangeCount(m_sheet.m_book.m_relatedBooks.getNewChangeCount());
		}
		else
			copy( (CC)c, copyInfo );
	}
	private void copy( CC c, EI copyInfo )
	{
		JD cbs;
		// The two JD.I calls bracket copyFields, the first receiving target and source.
		if( (cbs = (JD)copyInfo) != null )
		{
			cbs.I( this, c );
			copyFields( c, cbs );
			cbs.I();
		}
		else copyFields( c, cbs );
	}
	protected void copyFields( CC c, JD copyInfo )
	{
		super.copy( c );
		// Only the macro-formula, formula and matrix bits survive: source bits 0x2100 (formula and
		// shared) become 0x2000. The rich-text bit is cleared here, so copyFormat's rich-text test
		// depends on the source's bit.
		m_nBits = (short)(c.m_nBits & (ISMACROFORMULA|ISFORMULA|ISMATRIX));
		if( copyInfo != null && copyInfo.isUndoRollback() )
			setLastChangeCount(m_sheet.m_book.m_relatedBooks.getNewChangeCount());
		copyFormat( c, copyInfo );
	}
	private void copyFormat( CC c, JD copyInfo )
	{
		// Between books or for undo, the format and text runs are mapped or cloned through the
		// copy info; otherwise both are shared with the source by reference.
		if( copyInfo != null && ( copyInfo.isCopyBetweenBooks() || copyInfo.isUndo() ) )
		{
			m_format = (KS)c.getFormat().getDstCopy( copyInfo );
			if( ( ( m_nBits | c.m_nBits )&HASRICHTEXT ) != 0 )
			{
				setTextRuns( null );
				PI old_tr = c.getTextRuns();
				if( old_tr != null )
					copyTextRuns( old_tr, copyInfo );
			}
		}
		else
		{
			m_format = c.m_format; // C format is shared now...
			if( ( ( m_nBits | c.m_nBits )&HASRICHTEXT ) != 0 )
				setTextRuns( c.getTextRuns() );
		}
		// The followed-hyperlink bit, dropped by copyFields, is restored from the source.
		setHyperlinkFollowed( ( c.m_nBits & IS_HYPERLINK_FOLLOWED ) != 0 );
	}
	public void copyTextRuns( PI old_tr, JD cbs )
	{
		setTextRuns((PI)old_tr.clone(cbs));
	}
	public void copyValue( AS c )
	{
		super.copy( c ); // just copy the value
		// Only the value is copied, so the rich-text flag is cleared to match.
		m_nBits &= ~HASRICHTEXT;
	}
	public int getCol()
	{
		return -1;
	}
	public void getExcelValue( byte[] exrec, int offset )
	{
		// Numbers write their double bytes; other values get eight bytes of six zeros and two
		// 0xFF, then byte 0 is 1 for a logical with byte 2 as 0 or 1, or 2 for an error with its
		// code in byte 2, while text leaves the zeros.
		if( isNumber() )
			getBytesFromDouble( exrec, offset );
		else
		{
			AD.memset( exrec, offset, 6, (byte)0 );
			exrec[6+offset] = exrec[7+offset] = (byte)0xFF;
			if( isText() ) ;
			else
				if( isLogical() )
				{
					exrec[0+offset] = 1;
					exrec[2+offset] = (byte)( (m_nNumber == 0) ? 0 : 1 );
				}
				else
					if( isError() )
					{
						exrec[0+offset] = 2;
						exrec[2+offset] = (byte)getExcelError();
					}
		}
	}
	public final KS getFormat()
	{
		return m_format;
	}
	public PZ getFormula()
	{
		return null;
	}
	public int getRow()
	{
		return -1;
	}
	public final GS getValueFormat()
	{
		return m_format.m_valueFormat;
	}
	public final boolean isLogicalShownAsNumeric()
	{
		return m_sheet.m_bLotusEvaluation;
	}
	public boolean hasSubtotal()
	{
		return false;
	}
	public boolean isAlwaysCalc()
	{
		return false;
	}
	public boolean isArrayFormula()
	{
		return false;
	}
	public final boolean isBusy()
	{
		return (this.m_nBits & BUSY) != 0;
	}
	public final boolean isBusyOrCircular()
	{
		return (this.m_nBits & (BUSY|CIRCULAR)) != 0;
	}
	public final boolean isCircular()
	{
		return (this.m_nBits & CIRCULAR) != 0;
	}
	public final boolean isFormula()
	{
		return (this.m_nBits & ISFORMULA) != 0;
	}
	public final boolean isHyperlinkFollowed()
	{
		return (this.m_nBits & IS_HYPERLINK_FOLLOWED) != 0;
	}
	public final boolean isMatrix()
	{
		return (this.m_nBits & ISMATRIX) != 0;
	}
	public final boolean isExtendedCell()
	{
		return (m_nBits & (ISMATRIX|ISFORMULA)) != 0;
	}
	public final boolean isNonMacroFormula()
	{
		// True only with the formula bit set and the macro bit clear: 0x2000 passes, 0x3000 does
		// not.
		return (this.m_nBits&(ISMACROFORMULA|ISFORMULA)) == ISFORMULA;
	}
	public final boolean isSharedFormula()
	{
		return (this.m_nBits & ISSHARED_FORM) != 0;
	}
	public final boolean isUnsharedFormula()
	{
		return (this.m_nBits&(ISFORMULA|ISSHARED_FORM)) == ISFORMULA;
	}
	public final boolean needsAttention()
	{
		return (this.m_nBits & NEEDSATTENTION) != 0;
	}
	public final void resetBusy()
	{
		m_nBits &= ~BUSY;
	}
	public final void resetBusyAndCircular()
	{
		m_nBits &= ~(BUSY|CIRCULAR);
	}
	public final void setBusy()
	{
		m_nBits |= BUSY;
	}
	public final void setCircular()
	{
		m_nBits |= CIRCULAR;
	}
	public void setFormula( PZ f )
	{
	}
	public final void setSharedFormula()
	{
		m_nBits |= ISSHARED_FORM;
	}
	public void visitFormula( boolean changing, boolean notVisited )
	{
		if(notVisited)
			m_nBits&=~ISSHARED_FORM;
	}
	public final void setHyperlinkFollowed( boolean yes )
	{
        if(yes) m_nBits |= IS_HYPERLINK_FOLLOWED;
        else    m_nBits &= ~IS_HYPERLINK_FOLLOWED;
	}
	public final void setNeedsAttention( boolean bl )
	{
        if(bl) m_nBits |= NEEDSATTENTION;
        else   m_nBits &= ~NEEDSATTENTION;
	}
	public void setRC( int row, int col )
	{
	}
	public void setMFCharBuffer( NI s )
	{
		m_text = s;
		m_eType = 2;
		m_nBits |= HASRICHTEXT;
	}
	public void setTextRuns( PI runs )
	{
		// Two or more fonts need rich text: an existing NI takes the runs, or a new NI is built
		// over the same char array and length.
		if( runs != null && runs.getNumFonts() > 1 )
		{
			if( ( this.m_nBits&HASRICHTEXT ) != 0 && m_text instanceof NI )
				((NI)m_text).setTextRuns( runs );
			else
			{
				NI buf = new NI();
				buf.m_chars = m_text.m_chars;
				buf.m_nLength = m_text.m_nLength;
				buf.m_textRuns = runs;
				m_text = buf;
				m_nBits |= HASRICHTEXT;
			}
		}
		else
		{
			// With one font or none, runs are removed from the NI while the NI and the rich-text
			// bit stay; a single font that differs from the format's becomes the cell font.
			if( m_text != null && ( this.m_nBits&HASRICHTEXT ) != 0 && m_text instanceof NI )
				((NI)m_text).setTextRuns( null );
			if( runs != null && runs.getNumFonts() == 1 )
			{
				O.T_2 fs = runs.getFont( 0 );
				if( !m_format.m_font.equals( fs ) )
					setFont( fs );
			}
		}
	}
	public void setFont( O.T_2 font )
	{
		try
		{
			// The format is cloned and registered through newFormat rather than edited, since
			// copyFormat lets cells share one format object; because the assignment comes last,
			// any throwable leaves m_format unchanged.
			KS fmt = (KS)m_format.clone( m_sheet.m_book.getNullCopyInfo() );
			fmt.m_font = font;
	        m_format = m_sheet.m_book.newFormat( fmt );
        } catch (Throwable t) {}
	}
	public PI getTextRuns()
	{
		return isText() && ( m_nBits&HASRICHTEXT ) != 0 ?
		       ((NI)m_text).getTextRuns() : null;
	}
	final boolean hasValidationFormula()
	{
		return m_format.getValidationRule().m_formula != null;
	}
	public final void setFormat( KS fmt )
	{
		m_format = fmt;
	}

	/**
	 * Sets or clears the 123 prefix.
	 * @return 32 if the prefix state changed, otherwise 0.
	 */
	public int set123Prefix( boolean bl )
	{
		// Only a change of state clones and registers a new format; setting the current state
		// returns 0 and keeps the format.
		if( is123Prefix() != bl )
		{
			KS format = (KS)m_format.clone( m_sheet.m_book.getNullCopyInfo() );
			format.I( bl );
			m_format = m_sheet.m_book.newFormat( format );
			return 32;
		}
		return 0;
	}
	public boolean is123Prefix()
	{
		return m_format.E();
	}
	public void setEntry( VF entry )
	{
		AS value = entry.m_value;
		PI runs = entry.m_runs;
		T_2 s = value.m_text;
		// Starts plain, so an entry without runs or with one run drops earlier rich text.
		m_nBits &= ~HASRICHTEXT;
		if( runs != null )
		{
			int count = runs.getNumFonts();
			if( count > 1 )
			{
				// More than one font needs text runs.
				m_nBits |= HASRICHTEXT;
				s = new NI( value.m_text, runs );
			}
			else if( count == 1 )
			{
				O.T_2 font = runs.getFont( 0 );
				if( !m_format.m_font.equals( font ) )
					// A single run differing from the format's font becomes the cell font.
					setFont( font );
			}
		}
		super.setValueDirect( value.m_eType, s, value.m_nNumber );
	}
}
