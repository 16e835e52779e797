package R;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Changes the formats of a range of a sheet: every format met (of a cell, of the row or column
 * infos of whole rows or columns, of a header) is cloned, given to changeFormat and replaced by
 * the book's format equal to the result.
 */
abstract class MS
{
    /** The cell whose format is being changed, or null for a row, column or header format. */
    CC              J;
    /** Row and column of the format being changed. */
    int             D;
    int             F;
    /** The range being changed. */
    HK              C;
    /**
     * Set when the change depends on where the format is (borders of a range): then every
     * format is changed on its own, otherwise one result serves all users of a format.
     */
    boolean         m_bCheckEveryFormat;
    private YH      sheet;

    MS()
    {
    }

    MS( YH sheet, HK range )
    {
        this.sheet = sheet;
        C = range;
    }

    /** Applies the change to a clone of a format. */
    public abstract void changeFormat( KS format );

    /** Marks the parts of the change as used on a format whose values are kept. */
    public abstract void dontChangeFormat( KS format );

    /**
     * Changes the range given at construction.
     */
    void I( boolean formatUsed )
    {
        I( sheet, C.getRow1(), C.getCol1(), C.getRow2(), C.getCol2(), formatUsed );
    }

    /**
     * Changes the formats of the range. Whole rows (or columns) change the format of their row
     * (column) infos, keeping size and outline level, and of their cells; in other ranges a cell is made where the changed format differs
     * from the one the place inherits. formatUsed tells that the look of cell contents changes
     * (font, alignment, hidden), so the rows are measured again.
     */
    void I( YH sheet, int r1, int c1, int r2, int c2, boolean formatUsed )
    {
        C = new HK( r1, c1, r2, c2 );
        RI book = sheet.m_book;
        // Keyed by object identity, so a format met again (the same object) takes the same result.
        Map<KS, KS> done = new IdentityHashMap<KS, KS>();
        // 16383 and 1048575 are the last column and row indexes, so a range reaching them spans
        // whole rows or columns.
        boolean wholeRows = c1 == 0 && c2 >= 16383;
        boolean wholeCols = r1 == 0 && r2 >= 1048575;
        J = null;
        if( wholeRows )
            for( int r = r1; r <= r2; )
            {
                FE info = sheet.getRowInfo( r );
                // One row info covers rows up to getLastRC(); clamping to r2 changes that whole
                // block at once, and the loop goes on after it.
                int end = Math.min( info.getLastRC(), r2 );
                D = r;
                F = c1;
                KS format = change( book, info.getFormat(), done );
                // book.newFormat gives the book's equal format, so a change that leaves the format
                // as it was returns the same object and nothing is rewritten.
                if( format != info.getFormat() )
                    sheet.m_rowInfo.I( r, end, info.customWidth, false, info.size, format, info.getOutlineLevel(), false, false );
                r = end + 1;
            }
        if( wholeCols )
            for( int c = c1; c <= c2; )
            {
                FE info = sheet.getColInfo( c );
                int end = Math.min( info.getLastRC(), c2 );
                // Column infos are changed as if at the first row of the range.
                D = r1;
                F = c;
                KS format = change( book, info.getFormat(), done );
                if( format != info.getFormat() )
                    sheet.m_colInfo.I( c, end, info.customWidth, false, info.size, format, info.getOutlineLevel(), false, false );
                c = end + 1;
            }

        boolean partial = !wholeRows && !wholeCols;
        // For whole rows or columns only existing rows and cells are visited; places beyond them
        // inherit from the row or column infos changed above.
        int lastRow = partial ? r2 : Math.min( r2, sheet.getRow2() );
        for( int r = r1; r <= lastRow; r++ )
        {
            GG row = sheet.getRow( r );
            // With whole rows or columns, a missing row gives -1, so its inner loop does not run.
            int lastCol = partial ? c2 : row == null ? -1 : Math.min( c2, row.getSize() - 1 );
            for( int c = c1; c <= lastCol; c++ )
            {
                CC cell = row == null ? null : row.getCell( c );
                D = r;
                F = c;
                J = cell;
                if( cell != null )
                    cell.setFormat( change( book, cell.getFormat(), done ) );
                else
                {
                    // A place without a cell gets one only when its changed format differs from
                    // the one it inherits.
                    KS inherited = sheet.getCellFormat( r, c );
                    KS format = change( book, inherited, done );
                    if( format != inherited )
                        sheet.createNewValueCells( r, c, r, c, format );
                }
            }
        }
        // Cleared so a later header change or reuse check does not see the last cell.
        J = null;
        // Math.max keeps the end at r1 or later: r1 = 10 on a sheet whose getRow2() is 3 updates
        // row 10 alone.
        sheet.updateRows( r1, Math.min( r2, Math.max( r1, sheet.getRow2() ) ), true, formatUsed );
    }

    /**
     * Changes a header format (top left, row or column header): it counts as the only cell of
     * its range, so every outer border applies. formatUsed does not matter here, since no row is
     * measured with a header format.
     */
    KS I( YH sheet, KS format, boolean formatUsed )
    {
        C = new HK( 0, 0, 0, 0 );
        D = 0;
        F = 0;
        J = null;
        // No map, so a header format is never served from another result.
        return change( sheet.m_book, format, null );
    }

    private KS change( RI book, KS format, Map<KS, KS> done )
    {
        // A cell with text runs has its runs changed too (EC resolves their fonts), so it is never
        // served from a result made for another cell.
        boolean reuse = done != null && !m_bCheckEveryFormat && ( J == null || J.getTextRuns() == null );
        KS result = reuse ? done.get( format ) : null;
        if( result == null )
        {
            KS copy = (KS)format.clone( book.getNullCopyInfo() );
            changeFormat( copy );
            // The result is the book's shared format equal to the changed clone, never the clone
            // itself.
            result = book.newFormat( copy );
            if( reuse )
                done.put( format, result );
        }
        return result;
    }
}
