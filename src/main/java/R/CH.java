/*
 * Cell format made of four parts, cell properties, protection, font and alignment, over the ZZ
 * base. get, add and put hand the same JB store to each part and finish with the base class; font
 * runs, reading order and alignment take part only when the store has a client textbox. Copying is
 * unsupported, as both copy hooks throw.
 */
package R;

import BI.EI;
import BI.II_2;
import BI.MB;

import O.PI;

import S.JB;
import S.X_2;
import S.ZZ;

import com.mirafen.CellException;

/**
 * Define the complete formatting of the cell.
 */
public class CH extends ZZ implements ZH {
    FH cellProperties = new FH( this );
    DE cellProtection = new DE( this, true );
    public FS m_font = new FS( this );
    H_2 alignment = new H_2( this );
    YH sheet;

    protected CH( YH sheet, X_2 parent ) {
        super( parent );
        this.sheet = sheet;
    }
    protected MB B( EI copyInfo ) {
        throw new UnsupportedOperationException();
    }
    protected void Z( II_2 from, EI copyInfo ) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the alignment format.
     * @return alignment format.
     */
    public G_2 align() {
        return alignment;
    }
    /**
     * Returns the font format.
     * @return font format.
     */
    public DS font() {
        return m_font;
    }
    /**
     * Returns the cell properties format.
     * @return properties format.
     */
    public DH properties() {
        return cellProperties;
    }
    /**
     * Returns the protection (cell access) format.
     * @return protection format.
     */
    public BE protection() {
        return cellProtection;
    }
    public void get( JB store ) {
        if( store.hasClientTextbox() ) {
            VC client = store.m_ct;
            // Each run's font is copied, passed through m_font.get and replaced by the font the
            // book returns from newFont; cleanup runs once all runs are replaced.
            if( m_font.isUsed() && m_font.isDefined() ) {
                PI old_tr = client.text.getRuns();
                for( int iRun = 0, tot = old_tr.getNumFonts(); iRun < tot; iRun++ ) {
                    O.T_2 new_font = new O.T_2( getGroup() );
                    new_font.copy( old_tr.getFont( iRun ) );
                    m_font.get( new_font );
                    old_tr.setFont( iRun, sheet.m_book.newFont( new_font ) );
                }
                old_tr.cleanup();
            }
            alignment.get( client.text.getStyle() );
            client.getReadingOrder( store );
        }
        cellProperties.get( store );
        cellProtection.get( store );
        super.get( store );
    }
    public void put( JB store ) throws CellException {
        // Offset and length of -1 apply the font to all runs.
        put( store, -1, -1 );
    }
    public void add( JB reference ) throws CellException {
        if( reference.hasClientTextbox() ) {
            VC client = reference.m_ct;
            m_font.add( null, client.text.getRuns() );
            client.setReadingOrder( reference );
            alignment.add( client.text.getStyle() );
        }
        cellProperties.add( reference );
        cellProtection.add( reference );
        super.add( reference );
    }
    public void put( JB store, int offset, int length ) throws CellException {
        if( store.hasClientTextbox() ) {
            VC client = store.m_ct;
            setFontRange( client.text.getRuns(), offset, length );
            client.setReadingOrder( store );
            alignment.set( client.text.getStyle() );
        }
        cellProperties.put( store );
        cellProtection.put( store );
        super.put( store );
    }
    private void setFontRange( PI runs, int offset, int length ) {
        // A range is used only when offset is at least 0 and length is not below it: (2, 5) sets a
        // range, while (-1, -1) or (4, 3) set all runs.
        if( offset > -1 && length >= offset )
            m_font.set( null, runs, offset, length );
        else
            m_font.set( null, runs );
    }
}
