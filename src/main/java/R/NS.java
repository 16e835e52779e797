package R;

import BI.KC;

/**
 * The book's table of cell formats (RI.m_formats). Equal formats are kept once; the first 21 are
 * the built-in formats that RI makes for a new book, format 15 being the default cell format.
 * Garbage collection and the index remapping before a write are those of the pool (KC).
 */
public class NS extends KC
{
    private final RI    book;

    public NS( RI book )
    {
        super( KS.class );
        this.book = book;
    }

    /** The default cell format. */
    public KS I()
    {
        // Can be null before a new book's built-in formats exist.
        return I( 15 );
    }

    /**
     * Null past the end: a new book's first sheet is made before its formats (RI.onNewBook).
     */
    public KS I( int index )
    {
        // Only the upper bound is checked; Z also rejects a negative index.
        return index < getSize() ? (KS)getObject( index ) : null;
    }

    /**
     * The format at the index, or the default format where there is none (an index read from a
     * file may be out of range).
     */
    public KS Z( int index )
    {
        KS format = index >= 0 && index < getSize() ? I( index ) : null;
        // The fallback is the default format, which is itself null while the table has no format
        // 15.
        return format != null ? format : I();
    }

    public void setFormat( int index, KS format )
    {
        setObject( index, format );
    }

    /**
     * The table's format equal to the given one but with the merge flag set as given.
     */
    public KS I( KS format, boolean mergeCells )
    {
        if( format.m_bMergeCells == mergeCells )
            return format;
        KS changed = (KS)format.clone( book.getNullCopyInfo() );
        changed.m_bMergeCells = mergeCells;
        // makeNew gives the table's format equal to the changed clone, so equal results share one
        // format.
        return (KS)makeNew( changed );
    }

    /**
     * The table's format equal to the given one but not locked: what cells take that are written
     * into a protected sheet, so that they stay editable.
     */
    public KS I( KS format )
    {
        if( !format.m_bLocked )
            return format;
        KS changed = (KS)format.clone( book.getNullCopyInfo() );
        changed.m_bLocked = false;
        changed.m_bUseLockedAndHidden = true;
        return (KS)makeNew( changed );
    }
}
