package R;
import BI.JJ;
import BI.RD;

import V.WJ;

import com.mirafen.CellException;

public class YH extends JJ implements XB {
	public static class CheckAnchorVisitor
	{
		protected boolean
		visit( N_2 anchor, N_2.Params p )
			throws OD
		{
			// Only anchors not fully inside the range get the partial-change check.
			if ( !anchor.isContainedBy( p.getRow1(), p.getCol1(),
										p.getRow2(), p.getCol2() ) )
				anchor.checkPartialChange( p );

			return true; // doesn't abort iteration
		}
	};

	public HK m_tmpArea = new HK();

	KS[] m_ksItems;

	short[] m_HyperlinkFlags = new short[1];
	
	private int m_PrepareFixupDepth;
	
	int				m_DisplayMode;
	public final RI			m_book;
	int				m_BaseWidth = 7;
	int				m_LogicalDPI = 96;
	int				m_ScreenDPI = 96;
	int				m_iSheet;
	public	JE		m_rowInfo;
	public	JE		m_colInfo;
	private BI.S_2 	m_PivotRangeShapeRefs;
	IE			m_ObjectInfo;
	private RD		m_rdData;
	private boolean	m_bFlag;
	private final SheetViewInfoCollection m_sheetViewInfos;
	EC			m_pChartSheetCellFormat;
	public final BI.S_2 	m_shapes;
	public final Q_2 		m_anchors;
	public final Q_2		m_anchorsEx;
	boolean m_Locked;
	
	public void
	addHyperlink( U.E_2 h )
	{
		checkEditCopy( h, false );
	}
	
	private void
	checkEditCut( int r1, int c1, int r2, int c2 )
	throws J_2, OD, BA, CellException
	{
		// Built once and reused. It uses the book's default font, underlined, in the palette color
		// nearest to entry 64's RGB.
		if (m_pChartSheetCellFormat == null)
		{
			O.T_2 font = new O.T_2(m_book.getGroup());
	
			font.copy( m_book.getDefaultFont() );
	
			O.UI pal = m_book.getPalette();
			font.setColor( new O.JZ( pal.getNearestPaletteIndex( pal.getRGB(64), 8 ) ) );
			font.m_bUnderline = true;
	
			m_pChartSheetCellFormat = new EC(m_book);
	
			m_pChartSheetCellFormat.setAllUsed( false );
			m_pChartSheetCellFormat.setFont( font );
		}
	
		m_pChartSheetCellFormat.setCellFormats( this, r1, c1, r2, c2 );
	}
	
	public void
	setSizingInfo( int mdw, int xDPI, int yDPI )
	{
		m_BaseWidth = mdw;
		m_LogicalDPI = xDPI;
		m_ScreenDPI = yDPI;
	}
	
	/**
	 * Calls nest. Only the outermost call (depth 0) prepares anchors, and every call raises the
	 * depth. Each call must be paired with one finishFixup, which undoes the depth.
	 */
	void
	prepareFixup( boolean b_rowsChanged, boolean b_colsChanged,
				   int r, int c )
	throws OD
	{
		// We need to clear and re-insert any floating anchors if they float over cells:
		if ( 0 == m_PrepareFixupDepth )
		{
			O.MZ.Iterator it = m_anchors.getIterator
				( null, r, c, 1048576, 16384 );

			while ( it.next() )
			{
				N_2 a = (N_2) it.get();
	
				if ( a.floatsOverCells() )
				{
					// Only anchors floating over cells that do not size with the changed dimension
					// need to be moved.
					if (   b_rowsChanged && !a.sizesWithCells( false )
						|| b_colsChanged && !a.sizesWithCells( true ) )
					{
						a.prepareForFixup( b_rowsChanged, b_colsChanged, r, c );
					}
				}
			}
			
			it.release();
		}

		++m_PrepareFixupDepth;
	}
	
	void
	finishFixup( boolean b_rowsChanged, boolean b_colsChanged, int r, int c )
	{
		// Only the outermost finishFixup, at depth 1, applies fixups. A volatile iterator is used
		// because anchors are deleted and re-inserted while it runs.
		if ( 1 == m_PrepareFixupDepth )
		{
			O.MZ.VolatileIterator it =
				m_anchors.getVolatileIterator( null, c, r, 16383L, 1048575L );
			
			Object a = null;
			while( it.next() )
			{
				N_2 na = (N_2) it.get();
				
				if ( na.floatsOverCells() )
				{
					if (   b_rowsChanged && !na.sizesWithCells( false )
						|| b_colsChanged && !na.sizesWithCells( true ) )
					{
						// remove and re-insert the anchor around its fixup:
						m_anchors.delete( na );
						na.fixup( b_rowsChanged, b_colsChanged, r, c );
						m_anchors.insert( na );
					}
				}
			}
		}

		--m_PrepareFixupDepth;
	}
	
	public long
	convertColWidth( long v, boolean b_charsToPx )
	{
		long ret;

		if ( b_charsToPx )
			ret = (long)(  (double)m_BaseWidth / 256. / ((double)m_LogicalDPI/1440.)
			             * v + 0.5 );
		else ret = (long) (
				   (double)m_LogicalDPI/1440.
				 / ((double)m_BaseWidth / 256.)
				 * v + 0.5 );
		
		return ret;
	}
	
	public void
	pixelsToRange( YA r, long xl, long yt, long xr, long yb )
	{
		// Each calc call overwrites the shared result in m_rowInfo/m_colInfo, so it is read before
		// the next call.
		m_rowInfo.calcRCFromLPosPixels( yt );
		r.setRow1( m_rowInfo.A );
		r.m_nR1 = (short) m_rowInfo.E;
		m_rowInfo.calcRCFromLPosPixels( yb );
		r.setRow2( m_rowInfo.A );
		r.m_nR2 = (short) m_rowInfo.E;

		m_colInfo.calcRCFromLPosPixels( xl );
		r.setCol1( m_colInfo.A );
		r.m_nC1 = (short) m_colInfo.E;
		m_colInfo.calcRCFromLPosPixels( xr );
		r.setCol2( m_colInfo.A );
		r.m_nC2 = (short) m_colInfo.E;
	}
	
	public void
	emusToRange( YA r, long xl, long yt, long xr, long yb )
	{
		// Converts EMUs to twips at 635 EMUs per twip (914400 per inch / 1440). For example, 6350
		// becomes 10.
		xl = (long) (xl / 635L + .5);
		xr = (long) (xr / 635L + .5);
		yt = (long) (yt / 635L + .5);
		yb = (long) (yb / 635L + .5);
		
		m_rowInfo.calcRCFromLPosTwips( yt );
		r.setRow1( m_rowInfo.A );
		r.m_nR1 = (short) m_rowInfo.E;
		m_rowInfo.calcRCFromLPosTwips( yb );
		r.setRow2( m_rowInfo.A );
		r.m_nR2 = (short) m_rowInfo.E;

		m_colInfo.calcRCFromLPosTwips( xl );
		r.setCol1( m_colInfo.A );
		r.m_nC1 = (short) m_colInfo.E;
		m_colInfo.calcRCFromLPosTwips( xr );
		r.setCol2( m_colInfo.A );
		r.m_nC2 = (short) m_colInfo.E;
	}

	public S.JB
	getShape( int iShapeIndex )
	{
		return (S.JB) m_shapes.getObject( iShapeIndex );
	}
	
	public void
	rcVisibilityChanged()
	{
		if ( hasDrawing() ) {
			S.II_2 d = getDrawingImpl();
			for ( int i = 0; i < d.getShapeCount(); i++ ) {
				S.JB shape = d.getShapeImpl( i );
				if ( shape instanceof ES ) {
					((ES) shape).K();
				}
			}
		}
	}
	
	public EC
	getCellFormat( int row1, int col1, int row2, int col2 )
	throws CellException
	{
		return getCellFormat( new HK( row1, col1, row2, col2 ) );
	}
	
	public EC
	getCellFormat( KK r )
	throws CellException
	{
		return m_book.getCellFormat( m_iSheet, r.getRow1(), r.getCol1(),
									 m_iSheet, r.getRow2(), r.getCol2() );
	}
	
	public DJ
	getChartSheetFcChartImpl()
	{
		if ( isChartSheet() && hasDrawing() )
		{
			try {
				// Shape 0 is expected to be the chart. Any failure, including a failed cast,
				// yields null.
				return (DJ) getDrawingImpl().getShapeImpl( 0 );
			} catch( Exception e ) {
				return null;
			}
		}

		return null;
	}
	
	public void
	addPivotRange( V.CJ p )
	{
		m_PivotRangeShapeRefs.add( p );
	}
	
	public void
	removePivotRange( V.CJ p )
	{
		m_PivotRangeShapeRefs.remove( p );
	}
	
	public V.CJ
	getPivotRangeImpl( int iIndex )
	{
		return (V.CJ) m_PivotRangeShapeRefs.getObject( iIndex );
	}
	
	public V.CJ
	getPivotRangeImpl( BI.T_2 name )
	{
		if (name == null)
			return null;
		
		for ( int i = m_PivotRangeShapeRefs.getSize(); --i >= 0; ) {
			V.CJ p = (V.CJ) m_PivotRangeShapeRefs.getObject( i );
			if ( p.getName().equalsIgnoreCase( name ) )
				return p;
		}
		
		return null;
	}
	
	public int
	getPivotRangeCount()
	{
		return m_PivotRangeShapeRefs.getSize();
	}
	
	public V.CJ
	getPivotRange( KK r )
	{
		// A pivot-range anchor on r wins. Otherwise the last-added range whose page area contains
		// r wins.
		V.CJ p = V.CJ.fromAnchor
			( (N_2)
			  m_anchors.findItem( r, N_2.ePivotRange ) );
		if ( null != p )
			return p;
		
		for ( int i = m_PivotRangeShapeRefs.getSize(); --i >= 0; ) {
			p = (V.CJ) m_PivotRangeShapeRefs.getObject( i );
			if ( p.pageAreaContains( r ) )
				return p;
		}
		
		return null;
	}
	
	public V.CJ
	getPivotRange( WB filter )
	{
		for ( int i = m_PivotRangeShapeRefs.getSize(); --i >= 0; ) {
			V.CJ p = (V.CJ) m_PivotRangeShapeRefs.getObject( i );
			if ( p.isUsing( filter ) )
				return p;
		}
		
		return null;
	}
	
	public void
	getPivotRanges( BI.S_2 r )
	{
		for ( int i = m_PivotRangeShapeRefs.getSize(); --i >= 0; )
			r.add( (V.CJ) m_PivotRangeShapeRefs.getObject( i ) );
	}
	
	public BI.T_2
	getPivotRangeDefaultName( BI.T_2 name )
	{
		if ( null == name || null != getPivotRangeImpl( name ) )
		{
			// When the name is null or taken, appends 1, 2, ... to the resource base name until no
			// pivot range has it. Names compare without case.
			BI.T_2 s = new BI.T_2( WJ.getResources(getBook().getGroup()).getString(1073741825) );
			BI.T_2 ns = new BI.T_2(s);
			for ( int a = 1;; ) {
				ns.copy( s );
				ns.append( a++ );
				if ( null == getPivotRangeImpl( ns ) )
					break;
			}
			name = ns;
		}
		
		return name;
	}
	
	public void
	editCopy( int row1, int col1, int row2, int col2 )
	throws OD
	{
		O.MZ.Iterator it = m_anchors.getIterator( null, row1, col1, row2, col2 );

		m_book.K();
		N_2.Params p =
			N_2.Params.getEditCopyParams
			(this, row1, col1, row2, col2);

		while ( it.next() ) {
			N_2 a = (N_2) it.get();
			// Anchors fully inside the range are copied when they copy with cells. Anchors only
			// partly inside are told of the partial change.
			if ( a.isContainedBy( row1, col1, row2, col2 ) ) {
				if ( a.copiesWithCells( (short) 7 ) )
					a.checkEditCopy( p );
			} else {
				a.checkPartialChange( p );
			}
		}
		
		m_book.m_cache.C.copy( this, row1, col1, row2, col2 );
		m_book.L();
		
		it.release();
	}

	public void
	editCut( int row1, int col1, int row2, int col2 )
	throws OD, CellException
	{
		O.MZ.Iterator it = m_anchors.getIterator( null, row1, col1, row2, col2 );
		
		m_book.K();
		// Locked cells are checked before any anchor or clipboard state changes.
		checkLocked( row1, col1, row2, col2, (short) 15 );
		N_2.Params p =
			N_2.Params.getEditCutParams
			(this, row1, col1, row2, col2);

		while ( it.next() ) {
			N_2 a = (N_2) it.get();
			if ( a.isContainedBy( row1, col1, row2, col2 ) ) {
				if ( a.movesWithCells() )
					a.checkEditCut( p );
			} else {
				a.checkPartialChange( p );
			}
		}
		
		m_book.m_cache.C.cut( this, row1, col1, row2, col2 );
		m_book.L();
		
		it.release();
	}
	
	public void
	editPaste( int row1, int col1, int row2, int col2, boolean b_moveNotAllowed )
	throws J_2, OD, BA, CellException
	{
		m_book.K();
		
		LZ.Clipboard c = m_book.m_cache.C;

		boolean b_handled = false;
		
		// Extended anchors over the clipboard source get the paste first. The first one that
		// handles it stops the loop and skips the default copy or move.
		O.MZ.Iterator it =
			m_anchorsEx.getIterator
			( null, c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2() );

		O_2 po;
		while ( !b_handled && it.next() ) {
			po = (O_2) it.get();
			b_handled = po.onEditPaste( row1, col1, row2, col2, b_moveNotAllowed );
		}
		
		it.release();
		
		switch( c.getMode() )
		{
		case 1:
			if ( !b_handled ) {
				if ( !b_moveNotAllowed && c.getSheet() == this ) {
					m_tmpArea.set( row1, col1, row2, col2 );
					// A same-sheet paste that overlaps the source without matching it sets
					// b_moveNotAllowed, which cancels the clipboard after the copy.
					if ( !m_tmpArea.equals( c.getRow1(), c.getCol1(),
											c.getRow2(), c.getCol2() ) )
						b_moveNotAllowed =
						  m_tmpArea.intersects
						  ( c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2() );
				}
				
				copyRange( row1, col1, row2, col2,
						   c.getSheet(),
						   c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
						   true, (short) 7, false, true );
			}
			if ( b_moveNotAllowed )
				c.cancel();
			break;

		case 2:
			if ( !b_handled ) {
				if ( c.getSheet() == this ) {
					// The lock check covers the target at the clipboard's size, not the selection
					// passed in.
					checkLocked( row1, col1, row1 + c.getNrRows() - 1, col1 + c.getNrCols() - 1,
								 (short) 15 );
					move( c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
						  row1 - c.getRow1(), col1 - c.getCol1(),
						  false,
						  false, true, true,
						  0 );
				}
				else {
					// For example, source rows 10–14 pasted at row 1048574 give nr2 = 1048578 >
					// 1048575, which throws before anything is copied.
					int nr2 = c.getRow2() - c.getRow1() + row1,
						nc2 = c.getCol2() - c.getCol1() + col1;
					
					if ( nr2 > 1048575 || nc2 > 16383 )
						throw new OD( OD.ePasteOverflowsSheet );

					copyRange( row1, col1, nr2, nc2,
							   c.getSheet(),
							   c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
							   false, (short) 7, true, true );
					// Clear the source range on the other sheet.
					c.getSheet().I( c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(), false,
											 (short)0, (short) 7, false, true, true, true );
				}
			}

			// Mode 2 always empties the clipboard, whether or not an anchor handled the paste.
			c.cancel();
			break;

		default:
			throw new BI.UC();
		}
		
		m_book.L();
	}
	
	public void
	editPasteSpecial( int row1, int col1, int row2, int col2, short nFlags )
	throws J_2, OD, BA, CellException
	{
		// Only the low three flag bits are accepted.
		if ( 0 != ( nFlags & ~7 ) ) throw new BA( BA.eGeneric );
		
		m_book.K();

		LZ.Clipboard c = m_book.m_cache.C;

		boolean b_handled = false;
		
		O.MZ.Iterator it =
			m_anchorsEx.getIterator
			( null, c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2() );

		O_2 po;
		while ( !b_handled && it.next() ) {
			po = (O_2) it.get();
			b_handled = po.onEditPasteSpecial(row1, col1, row2, col2, nFlags);
		}
		
		it.release();
		
		// Only mode 1 can be pasted specially; any other mode throws.
		switch( c.getMode() )
		{
		case 1:
			if ( !b_handled ) {
				copyRange( row1, col1, row2, col2,
						   c.getSheet(),
						   c.getRow1(), c.getCol1(), c.getRow2(), c.getCol2(),
						   true, nFlags, false, true );
			}
			break;

		default:
			throw new BI.UC();
		}
		
		m_book.L();
	}
	
	public boolean
	adjustPasteRange( HK r )
	throws OD
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		if ( c.getMode() != 0 ) {
			
			int nr  = c.getRow2() - c.getRow1() + 1,
				nc  = c.getCol2() - c.getCol1() + 1;
			
			if ( r.getNrRows() != nr || r.getNrCols() != nc ) {
				int rr = nr, cr = nc;
				
				// A larger selection is cut down to whole copies of the source, and only in mode
				// 1. For example, a 3-row source over a 10-row selection gives 10 - 10 % 3 = 9
				// rows. Any other case uses the exact source size.
				if ( c.getMode() == 1 && nr < r.getNrRows() )
					rr = r.getNrRows() - r.getNrRows() % nr;
				else rr = nr;
				
				if ( c.getMode() == 1 && nc < r.getNrCols() )
					cr = r.getNrCols() - r.getNrCols() % nc;
				else cr = nc;
	
				// Throws rather than clipping when the adjusted range would run past the last row
				// or column. Returns true only when the range changed.
				if ( 1048576 >= r.getRow1() + rr && 16384 >= r.getCol1() + cr ) {
					r.setRow2( r.getRow1() + rr - 1 );
					r.setCol2( r.getCol1() + cr - 1 );
				}
				else throw new OD( OD.ePasteOverflowsSheet );
	
				return true;
			}
		}
		
		return false;
	}
	
	public boolean
	canEditPaste()
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		return c.getMode() != 0;
	}
	
	public boolean
	canEditPasteSpecial()
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		return c.getMode() == 1;
	}
	
	public void
	cancelClipboard()
	{
		LZ.Clipboard c = m_book.m_cache.C;
		
		c.cancel();
	}

	private boolean
	checkForInterrupt( KK r, LK ignore )
	{
		// Returns true only when every cell except the ignored one is null or empty.
		int r2 = r.getRow2(), c1 = r.getCol1(), c2 = r.getCol2();
		for ( int rr = r.getRow1(); rr <= r2; ++rr )
			for ( int rc = c1; rc <= c2; ++rc )
				if ( !(null != ignore && rr == ignore.I && rc == ignore.Z) ) {
					CC cell = getCell( rr, rc );
					if ( null != cell && !cell.isEmpty() )
						return false;
				}

		return true;
	}
	
	public boolean
	allCellsInRangeAreEmpty( KK r )
	{
		return checkForInterrupt( r, null );
	}
	
	public void
	growRange( HK r, int iUpToRowMin )
	{
		// The end is first pulled in to the last used row/column, but only when that still lies
		// inside the range.
		int k,
			iLastRow = getLastRow(),
			iLastCol = getLastCol(),
			c1 = r.getCol1(),
			r1 = r.getRow1(),
			c2 = r.getCol2() > iLastCol
				 &&  iLastCol >= c1 ? iLastCol : r.getCol2(),
			r2 = r.getRow2() > iLastRow
				 &&  iLastRow >= r1 ? iLastRow : r.getRow2();
		
		// Scans the one-cell border around the range and grows the range to take in non-empty
		// cells. It repeats until a pass adds nothing. Rows never go above iUpToRowMin, and the
		// sheet bounds stop growth.
		while(true) {
			k = 0;
			int rr1 = r1, rc1 = c1, rr2 = r2, rc2 = c2;
			for ( int rr = rr1 > iUpToRowMin ? rr1-1 : iUpToRowMin; rr <= (rr2 < 1048575 ? rr2+1 : rr2); ++rr )
				for ( int rc = rc1 > 0 ? rc1-1 : 0; rc <= (rc2 < 16383 ? rc2+1 : rc2); ++rc )
					if (   rr < r1 || rr > r2
						|| rc < c1 || rc > c2 )
					{
						CC cell = getCell( rr, rc );
						if ( null != cell && !cell.isEmpty() ) {
							if ( rr < r1 ) { r1 = rr; k = 1; }
							else if ( rr > r2 ) { r2 = rr; k = 1; }
							if ( rc < c1 ) { c1 = rc; k = 1; }
							else if ( rc > c2 ) { c2 = rc; k = 1; }
						}
					}
			
			if ( 0 == k )
				break;
		}
		
		r.setRow1( r1 ); r.setCol1( c1 );
		r.setRow2( r2 ); r.setCol2( c2 );
	}
	
	public T.I_2
	getAutoFilter()
	{
		if ( hasDataFilter() ) {
			T.I_2 f = getDataFilter().getAPI();
			// A data filter with no filters counts as no AutoFilter.
			return f.getNumFilters() != 0 ? f : null;
		}
		
		
		return null;
	}
	
	public boolean
	hasAutoFilter()
	{
		return null != getAutoFilter();
	}
	
	public JC
	getCellDecoration( int r, int c )
	{
		JC ret;
		
		O.MZ.Iterator it = m_anchors.getIterator( null, r, c, r, c );
		
		while ( it.next() ) {
			N_2 anchor = (N_2) it.get();
			if ( null != (ret = anchor.getCellDecoration()) )
				if ( ret.hit( r, c ) ) {
					// The iterator is released before the early return as well.
					it.release();
					return ret;
				}
		}
		
		it.release();
		
		return null;
	}

	public void
	setAttentionFlag( XE cols, boolean b_set )
	{
		for ( int i = cols.getAreaCount(); --i >= 0; )
		{
			KK col = cols.getAreaConst( i );
			
			// Bounds are clamped to the last used row and each row's last used column.
			int r1 = col.getRow1(),
				r2 = Math.min( getLastRow(), col.getRow2() ),
				c1 = col.getCol1();
			
			for ( int r = r1; r <= r2; ++r )
			{
				int c2 = Math.min( getLastColForRow( r ), col.getCol2() );
				
				for ( int c = c1; c <= c2; ++c )
				{
					CC cell = getCell( r, c );
					if ( null != cell ) cell.setNeedsAttention( b_set );
				}
			}
		}
	}
	
	public void
	checkAnchors( int r1, int c1, int r2, int c2 )
	throws OD
	{
		checkAnchors( new CheckAnchorVisitor(), r1, c1, r2, c2 );
	}
	
	public void
	checkAnchors
	( CheckAnchorVisitor v, int r1, int c1, int r2, int c2 )
	throws OD
	{
		checkAnchors
		( v,
		  N_2.Params.getClearParams
		  ( (short) 6, this, r1, c1, r2, c2 ) );
	}

	public void
	checkAnchors( CheckAnchorVisitor v, N_2.Params p )
	throws OD
	{
		O.MZ.Iterator it = m_anchors.getIterator
			( null, p.getRow1(), p.getCol1(), p.getRow2(), p.getCol2() );

		while ( it.next() && v.visit( (N_2)it.get(), p ) ) ;

		it.release();
	}
}
