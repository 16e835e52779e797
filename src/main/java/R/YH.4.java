package R;
import BI.JJ;
import BI.RD;
import BI.XJ;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

public class YH extends JJ implements XB
{
	private int arraycopy;

	int Z;

	int C;

	public final RI m_book;
	
	int E;

	/**
	 * Scratch formats that merge a column format with a row format
	 */
	KS[] I;

	/**
	 * The column format each scratch format was built from
	 */
	KS[] ROWS;

	/**
	 * The row format each scratch format was built from
	 */
	KS[] EYFN;

	public JE m_rowInfo;

	public JE m_colInfo;
	
	public GG.Array m_rows = new GG.Array();

	public final VB.Array m_conditionalFormatInfos = new VB.Array();

	/**
	 * The range being sorted
	 */
	HK abs;
	
	/**
	 * True when sorting across columns
	 */
	boolean access$1100;
	
	/**
	 * Sort keys: row or column numbers, depending on the sort direction
	 */
	int[] add;
	
	/**
	 * The current layout of the sorted cells
	 */
	int[] addAutoShape;
	
	/**
	 * Number of sort keys
	 */
	int addFormControl;

	short[] addHyperlink = new short[1];

	private HK addToFormat = new HK();

	US N = new US();

	US O_3 = new US();

	private RD calcRCFromLPosTwips;

	private BI.S_2 checkAnchors;

	private boolean checkEditCut;

	private final SheetViewInfoCollection checkForInterrupt;

	boolean checkLocked;

	public void getPrintRegion( JG printRegion, boolean ignoreDefinedNamePrintRegion )
	{
		if( !ignoreDefinedNamePrintRegion )
		{
			getPrintRegionFromName( printRegion );
		}

		getPrintRegionFromName( printRegion );

		// Take actual cells into account
		if( printRegion.getAreaCount() == 0 )
		{
			HK usedCellsRange = new HK();
			getActiveRange( usedCellsRange );

			// Take the drawings into account
			{
				HK usedShapesRange = new HK();

				if( hasDrawing() )
				{
					S.II_2 slideShow = getDrawingImpl();

					for( int i = 0; i < slideShow.getShapeCount(); i++ )
					{
						QC anchor = (QC) slideShow.getShapeImpl( i ).getClientAnchorReadOnly();
						if( anchor.getRow2() > usedShapesRange.getRow2() )
						{
							usedShapesRange.setRow2( anchor.getRow2() );
						}
						if( anchor.getCol2() > usedShapesRange.getCol2() )
						{
							usedShapesRange.setCol2( anchor.getCol2() );
						}
					}
				}

				if( ( !usedShapesRange.isInvalid() ) )
				{
					if( usedCellsRange.isInvalid() )
					{
						usedCellsRange.copy( usedShapesRange );
					}
					else
					{
						if( usedShapesRange.getRow2() > usedCellsRange.getRow2() )
						{
							usedCellsRange.setRow2( usedShapesRange.getRow2() );
						}
						if( usedShapesRange.getCol2() > usedCellsRange.getCol2() )
						{
							usedCellsRange.setCol2( usedShapesRange.getCol2() );
						}
					}
				}
			}

			// Print from the top-left corner of the sheet.
			if( !usedCellsRange.isInvalid() )
			{
				usedCellsRange.setCol1( 0 );
				usedCellsRange.setRow1( 0 );

				printRegion.add( usedCellsRange );
			}
		}
	}

	/**
	 * The region is cleared when no matching defined name exists, so callers see an empty region
	 * rather than stale areas.
	 */
	public void getPrintRegionFromName( JG printRegion )
	{
		TD name = m_book.findBestDefinedName( TD.I( 6 ), this );

		if( name != null )
		{
			name.I( this, printRegion );
		}
		else
		{
			printRegion.clear();
		}
	}

	public void getPrintTitles( JG printTitles )
	{
		TD name = m_book.findBestDefinedName( TD.I( 7 ), this );

		if( name != null )
		{
			name.I( this, printTitles );
		}
		else
		{
			printTitles.clear();
		}
	}

	public final GG getRow( int row )
	{
		return row >= m_rows.getSize() ? null : m_rows.get( row );
	}

	public final int getRow1()
	{
		return m_rows.getFirst();
	}

	/**
	 * Index of the last allocated row, -1 when the sheet has no rows.
	 */
	public final int getRow2()
	{
		return m_rows.getSize() - 1;
	}

	public JK getHeadlessSheetViewInfo()
	{
		return checkForInterrupt.I();
	}

	public void getText( int row, int col, boolean recalc,
		BI.T_2 text )
	{
		// Cleared first so a missing cell yields empty text. Recalculation is done only for
		// formula cells.
		text.clear();

		CC cell = getCell( row, col );
		if( cell == null )
		{
			return;
		}

		if( recalc && cell.isFormula() )
		{
			m_book.checkRecalc( true );
		}

		cell.getText( text, getGroup() );
	}

	/**
	 * Returns the format that a cell with no format of its own inherits. A non-default column
	 * format wins. When the row format is also non-default and differs, a merged copy is built in
	 * scratch slot `cell`, so `cell` must index I, ROWS and EYFN. The returned scratch object is
	 * shared, and a later call on the same slot with another row/column pair overwrites it.
	 */
	public KS getTmpFormat( int row, int col, int cell )
	{
		KS empty = null;
		KS row_format = m_rowInfo
			.getInfo( row ).getFormat();
		KS col_format = m_colInfo
			.getInfo( col ).getFormat();

		if( col_format != m_book.getDefaultFormat() )
		{
			empty = col_format;
			if( row_format != m_book.getDefaultFormat() )
			{
				// If the col and row do not match,
				// we must somehow merge them.
				if( row_format != col_format )
				{
					KS tmpFormat = I[cell];
					// The merge is rebuilt only when the source pair changed, so repeated lookups
					// for the same row and column reuse the copy. The column format is copied
					// first and the row format applied over it, so row settings take precedence.
					if( ROWS[cell] != col_format
						|| EYFN[cell] != row_format )
					{
						ROWS[cell] = col_format;
						tmpFormat.copy( col_format,
							m_book.getNullCopyInfo() );
						EYFN[cell] = row_format;
						tmpFormat.I(
							row_format );
						tmpFormat.Z = false;
						tmpFormat.I = false;
					}
					empty = tmpFormat;
				}
			}
		}
		else
		{
			// The column format is the default here, so the row format is returned as is, even
			// when it is the default too.
			empty = row_format;
		}

		return empty;
	}

	/**
	 * Applies the first matching conditional format at the given cell to a
	 * copy of the format.
	 */
	KS I( CC cell, int row, int col, KS format )
	{
		KS knew = format;

		nextInfo:
		for( int i = getConditionalFormatInfoCount(); i-- > 0; )
		{
			VB cfinfo = m_conditionalFormatInfos.I( i );
			if( !cfinfo.I( row, col ) )
			{
				continue;
			}
			int a_count = cfinfo.getAreaCount();
			// Areas are tested backwards. With two areas this tests area 1, then area 0, and at
			// a_count 0 it moves on to the next info.
			do
			{
				if( a_count-- <= 0 )
				{
					continue nextInfo;
				}
			}
			while( !cfinfo.I( a_count ).contains( row, col ) );
			int count = cfinfo.getConditionalFormatCount();
			for( int j = 0; j < count; j++ )
			{
				OB cf = cfinfo.getConditionalFormat( j );

				if( cf.I( cell, row, col ) )
				{
					// One clones only once
					try
					{
						// The clone is made only on a match, so cells without a matching condition
						// share the original. If cloning fails, the remaining conditions of this
						// info are skipped and the scan goes on with the next info.
						knew = (KS)format.clone( m_book.getNullCopyInfo() );
						cf.addToFormat( knew );
						return knew;
					}
					catch( Throwable e )
					{
						break;
					}
				}
			}
		}

		return knew;
	}

	/**
	 * No bounds check. The row must be below the row array size, as guaranteed by initRow.
	 */
	public final GG getUncheckedRow( int row )
	{
		return m_rows.get( row );
	}

	public void getValue( int row, int col,
		BI.AS val )
	{
		GG cellRow;
		CC cell;
		if( row < m_rows.getSize() && ( cellRow = m_rows.get( row ) ) != null
			&& ( cell = cellRow.getCell( col ) ) != null )
		{
			val.copy( cell );
		}
		else
		{
			val.setEmpty();
		}
	}

	/**
	 * A non-default column format is used only when its m_bUseFormat flag is set; otherwise the
	 * row format decides.
	 */
	public short getValueFormatType( int r, int c )
	{
		KS format;
		CC cell;
		if( ( cell = getCell( r, c ) ) != null )
		{
			format = cell.m_format;
		}
		else if( ( format = m_colInfo
			.getInfo( c ).getFormat() ) != m_book.getDefaultFormat() )
		{
			if( !format.m_bUseFormat )
			{
				format = m_rowInfo
					.getInfo( r ).getFormat();
			}
		}
		else
		{
			format = m_rowInfo
				.getInfo( r ).getFormat();
		}
		return format.m_valueFormat.getType();
	}

	/**
	 * Grows the row array to row + 1 and creates the row on first use, so the result is never
	 * null.
	 */
	public final GG initRow( int row )
	{
		if( m_rows.getSize() <= row )
		{
			m_rows.setSize( row + 1, true );
		}
		GG cellRow = m_rows.get( row );
		if( cellRow == null )
		{
			cellRow = new GG( this );
			m_rows.setObject( row, cellRow );
		}
		return cellRow;
	}

	public boolean isColHidden( int col )
	{
		return m_colInfo.getInfo( col ).isHidden();
	}

	public boolean isDefaultRowHeightAutomatic()
	{
		return m_rowInfo.C;
	}

	public boolean isFormulaHyperlink( int row, int col )
	{
		CC cell = getCell( row, col );
		if( cell != null && cell.isFormula() )
		{
			PZ formula = cell.getFormula();

			if( formula != null )
			{
				if( formula.isHyperlink() )
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isRowHeightAutomatic( int row )
	{
		return m_rowInfo.getInfo( row ).J;
	}

	public boolean isRowHidden( int row )
	{
		return m_rowInfo.getInfo( row ).isHidden();
	}

	public boolean isRCHidden( FC rc, int nIndex )
	{
		// Any value other than FC.ROWS is treated as a column.
		return rc == FC.ROWS ? isRowHidden( nIndex ) : isColHidden( nIndex );
	}

	public void markHyperlinkAsFollowed( int row, int col )
	{
		CC cell = getCell( row, col );
		cell.setHyperlinkFollowed( true );
	}

	/**
	 * Missing and empty cells read as zero. False is returned only for a cell that holds something
	 * other than a number.
	 */
	public boolean quickGetNumber( int row, int col,
		BI.AS val )
	{
		GG cellRow;
		CC cell;
		if( row < m_rows.getSize() && ( cellRow = m_rows.get( row ) ) != null
			&& ( cell = cellRow.getCell( col ) ) != null )
		{
			if( cell.isNumber() )
			{
				val.setValue( cell.m_nNumber );
				return true;
			}
			else if( cell.isEmpty() )
			{
				val.setZero();
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			val.setZero();
			return true;
		}
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}

	public void setArrayFormula( int row1, int col1, int row2, int col2,
		XJ parser, BI.E_2 locale ) throws CellException
	{
		checkLocked( row1, col1, row2, col2, (short) 16 );
		setFormula( row1, col1, true, parser, false, locale );
		{
			// Retrieve new formula
			CC master = getCell( row1, col1 );
			master.setRC( row1, col1 );
			PZ formula = master.getFormula();
			// Set attributes
			formula.setArrayRange( m_book.getCalcEngine(), row1, col1,
				row2, col2 );

			// The master cell is set first. copyRange then covers the rest of the first row, then
			// all columns of the remaining rows, so the whole range is covered by two calls.
			HK destRange = new HK( row1, col1 );
			HK srcRange = new HK();

			// Copy the cells across
			if( col2 > col1 )
			{
				srcRange.set( row1, col1 + 1, row1, col2 );
				copyRange( srcRange, this, destRange, null,
					(short) 0, false,
					(short) 1, false );
			}

			// Copy cells down
			if( row2 > row1 )
			{
				srcRange.set( row1 + 1, col1, row2, col2 );
				copyRange( srcRange, this, destRange, null, (short) 0,
					false,
					(short) 1, false );
			}
		}
	}

	public void setClipText( String text, RangeRef destination, boolean create,
		boolean calcChanged )
	{
		H.CZ clip = new H.CZ( text );
		try
		{
			I( destination, clip, create, calcChanged );
			clip.release();
		}
		catch( Exception e )
		{
		}
	}

	public void setFormula( int row, int col, String formula,
		BI.E_2 locale ) throws CellException
	{
		setFormula( row, col, false, formula, locale );
	}

	public void setFormula( int row, int col, boolean fromArray,
		String formula, BI.E_2 locale )
		throws CellException
	{
		BI.CC group = m_book.getGroup();
		XJ f = group.getStringParser( formula );
		setFormula( row, col, fromArray, f, false, locale );
		group.release( f );
	}

	/**
	 * Returns flags describing what was changed.
	 */
	private int addFormControl( int row, int col, PZ formula, int format )
		throws J_2, OD, BA, CellException
	{
		CC cell;
		int result = 64;

		// Reuse a cell that already contains a formula.
		if( ( cell = getCell( row, col ) ) != null && cell.isFormula() )
		{
			// An existing formula cell is kept and only stamped with a new change count.
			cell.setLastChangeCount( m_book.m_relatedBooks.getNewChangeCount() );
			m_book.F();
		}
		else
		{
			cell = newCalcCell( row, col,
				false, true, false );
		}

		BI.GS vf = cell.getValueFormat();
		// Apply the hinted number format unless the cell holds a text format
		if( format >= 0 )
		{
			BI.GS vf2 = m_book.getValueFormat( format );

			if( vf2 != vf
				&& vf2.getType() != vf.getType()
				&& vf.getType() != 1 )
			{
				setValFormat( new HK( row, col,
					row, col ), vf2 );
				result |= 0x20;
			}
		}
		if( formula.isHyperlink() )
		{
			// Check for cut after edit
			checkEditCut( row, col, row, col );
			result |= 0x10;
		}
		cell.setFormula( formula );
		m_book.modified( false );
		C();
		if( !m_book.M )
		{
			recalc( row, col );
		}
		return result;
	}

	public int setFormula( int row, int col, boolean fromArray,
		XJ formula, boolean hint,
		BI.E_2 locale ) throws CellException
	{
		checkLocked( row, col, row, col, (short) 8 );
		// The parser may write a format hint into this slot. The -1 reset means "no hint", and the
		// hint is used only when the caller asks for it.
		addHyperlink[0] = -1;
		PZ parsed = m_book.getCalcEngine().
			parse( formula, m_book, this, row, col,
				0x3000
					| ( fromArray ? 16384 : 0 ),
				addHyperlink, locale );
		// For a non-array formula, the call ends with 0 when _access$1100 accepts the formula, and
		// the cell itself is not written here.
		if( !fromArray && abs() )
		{
			VF cellForm = arraycopy();
			cellForm.setFormula( parsed );
			if( _access$1100( row, col, cellForm, true ) )
			{
				return 0;
			}
		}
		return addFormControl( row, col, parsed,
			hint ? addHyperlink[0] : -1 );
	}

	public final void setText( int row, int col, BI.T_2 value )
		throws CellException
	{
		// Text longer than 32767 characters is rejected; setTextWithoutException does not check
		// the length.
		if( value.getLength() > 32767 )
		{
			throwSXException( (short) 25 );
		}
		setTextWithoutException( row, col, value );
	}

	public void setTextWithoutException( int row, int col,
		BI.T_2 value )
	{
		newCell( row, col, false, true, true ).setValue( value );
	}

	public void setTextAndFormat( int row, int col, BI.T_2 value,
		KS format, boolean createAndNotify )
	{
		CC m_cell = newCell( row, col, false, false, createAndNotify );
		if( value != null )
		{
			m_cell.setValue( value );
		}
		m_cell.setFormat( format );
	}

	public void setNumberAndFormat( int row, int col, double value,
		KS format, boolean clear )
	{
		CC m_cell = newCell( row, col, false, false, clear );
		m_cell.setValue( value );
		m_cell.setFormat( format );
	}

	public void setErrorAndFormat( int row, int col, short error,
		KS format, boolean clear )
	{
		CC m_cell = newCell( row, col, false, false, clear );
		m_cell.setError( error );
		m_cell.setFormat( format );
	}

	public void setValFormat( HK hyperRegion,
		BI.GS format )
	{
		DL usr = new DL( this, hyperRegion, format );
		usr.I( false );
	}

	@Override
	public void shrink()
	{
		super.shrink();

		// Shrink the row objects
		m_rows.shrinkArrayOfArrays();

		N.shrink();
		O_3.shrink();
	}
	
	public void sort( int row1, int col1, int row2, int col2,
		boolean acrossCols, int[] sort_offsets )
		throws CellException
	{
		sort( row1, col1, row2, col2, acrossCols, sort_offsets,
			sort_offsets.length );
	}

	/**
	 * Sort keys are 1-based offsets inside the range, and only their magnitude is validated,
	 * between 1 and the number of columns (across) or rows. With no keys the sheet is left
	 * unchanged.
	 */
	public void sort( int row1, int col1, int row2, int col2,
		boolean acrossCols, int[] sort_offsets, int offset_count )
		throws CellException
	{
		addFormControl = offset_count;
		if( addFormControl <= 0 )
		{
			return;
		}

		checkAnchors( row1, col1, row2, col2 );

		add = sort_offsets;
		HK newRange = abs = new HK( row1, col1, row2, col2 );
		access$1100 = acrossCols;
		boolean wholeRows = newRange.isWholeRows();
		int max = acrossCols ? newRange.getNrCols() : newRange.getNrRows();
		int maxNrRows = 1;
		int row;
		for( int i = 0; i < offset_count; i++ )
		{
			row = sort_offsets[i];
			if( row < 0 )
			{
				row = -row;
			}
			if( row > maxNrRows )
			{
				maxNrRows = row;
			}

			if( row < 1 || row > max )
			{
				throwBadArgument();
			}
		}

		// Whole-row ranges are narrowed to the used columns, but are kept wide enough to hold the
		// largest key. A key of 5 keeps column index 4.
		if( wholeRows )
		{
			HK area = new HK();
			getActiveRange( area );
			if( acrossCols && maxNrRows - 1 > area.getCol2() )
			{
				area.setCol2( maxNrRows - 1 );
			}
			newRange.setCol2( area.getCol2() );
		}
		// Whole-column ranges are cut to the last allocated row, extended so the largest key row
		// is included.
		if( newRange.isWholeCols() )
		{
			row = getRow2();
			if( !acrossCols && maxNrRows - 1 > row )
			{
				row = maxNrRows - 1;
			}
			newRange.setRow2( row );
		}

		// Merged cells and array formulas cannot be sorted. Also find out
		// whether a sort key row or column holds formulas.
		boolean refreshDependent = false;
		// All cells are checked before anything moves, so a merged cell or an array formula aborts
		// the sort with the sheet untouched.
		UI masterCells = new UI( this, newRange );
		if( masterCells.getFirst() )
		{
			do
			{
				if( masterCells.m_cell.m_format.m_bMergeCells )
				{
					throw new CellException( (short) 62 );
				}
				else if( masterCells.m_cell.isFormula() )
				{
					if( masterCells.m_cell.isArrayFormula() )
					{
						throw new CellException( (short) 63 );
					}
					if( !refreshDependent )
					{
						// 1-based offset of the cell inside the range. A cell two rows below row1
						// gives 3, matching key 3 or -3.
						int offset = 1 + ( acrossCols
							? masterCells.m_nCol - col1
							: masterCells.m_nRow - row1 );
						for( int i = 0; i < offset_count; i++ )
						{
							if( Math.abs( sort_offsets[i] ) == offset )
							{
								refreshDependent = true;
								break;
							}
						}
					}
				}
			}
			while( masterCells.getNext() );
		}

		// Recalculate first when a sort key holds formulas.
		if( refreshDependent )
		{
			m_book.checkRecalc( true );
		}

		// count is the number of items being reordered: rows when sorting across, columns
		// otherwise.
		int count = newRange.getNrRows();
		int transposeCount = newRange.getNrCols();

		if( !acrossCols )
		{
			count = transposeCount;
		}
		try
		{
			// addAutoShape starts as the identity. After reordering, entry k names the source row
			// or column whose cells end up at targetStart + k.
			addAutoShape = new int[count];
			CC[] transpose = new CC[count];

			// Make sure all rows of the range exist
			I( newRange.getRow2() );

			// Every row of the range exists and holds cells up to col2, so the row lookups in the
			// loops below are never null.
			for( row = newRange.getRow1(); row <= newRange.getRow2(); row++ )
			{
				GG cellRow = initRow( row );
				cellRow.growCells( newRange.getCol2() );
			}
			int targetStart = acrossCols ? newRange.getRow1() : newRange
				.getCol1();
			for( row = 0; row < count; row++ )
			{
				addAutoShape[row] = targetStart + row;
			}

			if( count > 1 )
			{
				calcRCFromLPosTwips( (int[]) addAutoShape.clone(), addAutoShape, 0, count );
			}

			SG changeRelate = m_book.m_relatedBooks;
			U.G_2 relations = U.G_2.getSingleCellLinks( this, newRange );

			int goodChangeCount = changeRelate.getNewChangeCount();
			boolean updateRows = false;
			boolean clearStrategyWorks = false;
			boolean updateAll = changeRelate.m_iCellsClearedChangeCount <= 1;

			int col;
			CC cell;
			if( acrossCols )
			{
				for( col = newRange.getCol1(); col <= newRange.getCol2(); col++ )
				{
					// All sources of a column are read before any are written, because a write may
					// overwrite a source another position still needs.
					for( row = 0; row < count; row++ )
					{
						transpose[row] = getCell( addAutoShape[row], col );
					}

					if( col < newRange.getCol2() )
					{
						for( row = 0; row < count; row++ )
						{
							// Positions that keep their content are skipped. A null source is
							// still written so the target is cleared.
							if( targetStart + row != addAutoShape[row] )
							{
								cell = transpose[row];
								if( cell == null )
								{
									updateRows = true;
									clearStrategyWorks |= updateAll;
								}
								else
								{
									// A moved cell with change count of 1 or less, or an empty
									// cell moved when updateAll is set, switches the book to
									// checking stable cells after the sort.
									if( cell.getLastChangeCount() <= 1 )
									{
										clearStrategyWorks = true;
									}
									cell.setRC( targetStart + row, col );
									cell.setLastChangeCount( goodChangeCount );
								}

								// format has moved too.
								addToFormat( targetStart + row, col, cell );

								// Move links too
								if( relations != null )
								{
									relations.moveLinkWithCell( cell,
										targetStart + row, col );
								}
							}
						}
					}
					else
					{
						// On the last column, also shrink rows that lost cells.
						for( row = 0; row < count; row++ )
						{
							if( targetStart + row != addAutoShape[row] )
							{
								cell = transpose[row];
								if( cell == null )
								{
									updateRows = true;
									clearStrategyWorks |= updateAll;
								}
								else
								{
									if( cell.getLastChangeCount() <= 1 )
									{
										clearStrategyWorks = true;
									}
									cell.setRC( targetStart + row, col );
									cell.setLastChangeCount( goodChangeCount );
								}
								addToFormat( targetStart + row, col, cell );

								// Shrink cell
								if( cell == null )
								{
									// Rows are shrunk only on the last column, once every column
									// of that row has been written.
									getRow( targetStart + row ).shrink();
								}

								// Move links too
								if( relations != null )
								{
									relations.moveLinkWithCell( cell,
										targetStart + row, col );
								}
							}
						}
					}
				}
			}
			else
			{
				for( row = newRange.getRow1(); row <= newRange.getRow2(); row++ )
				{
					GG cellRow = getRow( row );
					// get the cells already
					for( col = 0; col < count; col++ )
					{
						transpose[col] = cellRow.getCell(
							addAutoShape[col] );
					}

					// now set the cells back
					for( col = 0; col < count; col++ )
					{
						if( targetStart + col != addAutoShape[col] )
						{
							cell = transpose[col];
							if( cell == null )
							{
								updateRows = true;
								clearStrategyWorks |= updateAll;
							}
							else
							{
								if( cell.getLastChangeCount() <= 1 )
								{
									clearStrategyWorks = true;
								}
								cell.setRC( row, targetStart + col );
								cell.setLastChangeCount( goodChangeCount );
							}
							cellRow.I( targetStart + col, cell );

							// Move links too
							if( relations != null )
							{
								relations.moveLinkWithCell( cell,
									row, targetStart + col );
							}
						}
					}
					// Each row is shrunk after all its cells were written.
					cellRow.shrink();// shrink the cells in that row
				}
			}
			super.shrink();

			updateRows( newRange.getRow1(), newRange.getRow2(),
				false, true );
			if( clearStrategyWorks )
			{
				changeRelate.setLookAtStableCells();
			}
			if( updateRows )
			{
				changeRelate.clearedCells();
			}
		}
		catch( OutOfMemoryError e )
		{
			// The book is notified before the error is passed on.
			m_book.J();
			throw e;
		}
		finally
		{
			// The sort state lives only for this call and is cleared on every exit path.
			abs = null;
			add = null;
			addAutoShape = null;
		}
	}
	
	public BI.T_2 unparse( CC cell, int row, int col, BI.E_2 locale )
	{
		return m_book.getCalcEngine().unparse( cell.getFormula()
			, m_book, this, row, col, locale );
	}

	public void updateRows( int row1, int row2, boolean style, boolean change )
	{
		updateRows( row1, row2, style, change, true );
	}

	public void updateRows( int row1, int row2, int hint, int mask, boolean style, boolean change )
	{
		updateRows( row1, row2, hint, mask, style, change
			, true );
	}

	public void updateRows( int row1, int row2, boolean style,
		boolean cell, boolean modified )
	{
		updateRows( row1, row2, 32, 3, style, cell, modified );
	}

	/**
	 * Listeners are notified only when E is 0 or more. The columns reported span 0 to 16383, the
	 * full row width, and style adds 0x10 to the mask.
	 */
	public void updateRows( int row1, int row2, int hint, int mask, boolean style,
		boolean cell, boolean modified )
	{
		if( cell )
		{
			Z( row1, row2 );
		}
		if( modified )
		{
			m_book.modified( false );
		}
		if( E >= 0 )
		{
			if( style )
			{
				mask |= 0x10;
			}
			m_book.notifyModified( hint, mask
				, E, row1, 0, E, row2, 16383 );
		}
	}
	
}
