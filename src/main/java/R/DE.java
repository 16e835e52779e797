package R;

import BI.EI;
import BI.II_2;
import BI.MB;
import BI.NZ;
import BI.OC;

import S.JB;

/**
 * Protection part of a cell or shape format: locked and hidden, and for a shape also lock text.
 * For a shape, get, put and add carry the flags to, from and against the shape's boolean
 * properties.
 */
public class DE extends BI.OZ implements BE
{
    // Shape boolean properties, numbered as the shape numbers them (the property of the group
    // less the bit): lock against select and lock text of the protection group (127), hidden
    // of the group shape booleans (959).
    private static final short  LOCKED      = 122;
    /**
     * The protection flags live in the protection group and hidden in the shape booleans group, so
     * these numbers are not contiguous.
     */
    private static final short  LOCK_TEXT   = 125;
    private static final short  HIDDEN      = 958;

    /** Whether this is the protection of a shape, where lock text applies. */
    private final boolean       shape;
    /**
     * A flag counts only while its property is defined. Otherwise it keeps the init() default.
     */
    private boolean             hidden;
    private boolean             locked;
    private boolean             lockText;

    public DE( O.CI_2 owner, boolean shape )
    {
        super( owner );
        this.shape = shape;
        init();
    }

    /**
     * The flag is final, so the copy constructor takes it here. copy() carries only the three
     * flags.
     */
    protected DE( DE src, EI ei )
    {
        super( src, ei );
        shape = src.shape;
    }

    public MB newInstance( EI ei )
    {
        return new DE( this, ei );
    }

    /** Nothing defined; locked and lock text, as a new cell or shape is. */
    public void init()
    {
        super.init();
        hidden = false;
        // Defined nowhere, yet locked and lock text start true, as in a new cell or shape.
        locked = true;
        lockText = true;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public boolean isLockText()
    {
        return lockText;
    }

    public void setHidden( boolean hidden ) throws OC
    {
        this.hidden = hidden;
        setDefineProp( eHidden, true );
    }

    public void setLocked( boolean locked )
    {
        this.locked = locked;
        setDefineProp( eLocked, true );
    }

    /** A cell has no lock text: OC. */
    public void setLockText( boolean lockText ) throws OC
    {
        validateProperty( eLockText );
        this.lockText = lockText;
        setDefineProp( eLockText, true );
    }

    public void validateProperty( NZ.EProperty property ) throws OC
    {
        // Rejects properties of other groups, and lock text when this is the protection of a cell.
        if( !( property instanceof BE.EProperty ) || property == eLockText && !shape )
            throw new OC();
    }

    public void copy( II_2 src, EI ei )
    {
        super.copy( src, ei );
        DE p = (DE)src;
        hidden = p.hidden;
        locked = p.locked;
        lockText = p.lockText;
    }

    public int compare( II_2 other, EI ei )
    {
        int result = super.compare( other, ei );
        if( result != 0 )
            return result;
        DE p = (DE)other;
        // Only defined flags count. Any difference gives 1, so this tells equal from unequal and
        // gives no order.
        if( isDefineProp( eHidden ) && hidden != p.hidden
            || isDefineProp( eLocked ) && locked != p.locked
            || isDefineProp( eLockText ) && lockText != p.lockText )
            return 1;
        return 0;
    }

    /** Writes the defined flags to the shape. */
    public void get( JB aObject )
    {
        // Undefined flags are not written, so the shape keeps its own values for them.
        if( isDefineProp( eLocked ) )
            aObject.putBool( LOCKED, locked );
        if( isDefineProp( eLockText ) )
            aObject.putBool( LOCK_TEXT, lockText );
        if( isDefineProp( eHidden ) )
            aObject.putBool( HIDDEN, hidden );
    }

    /** Reads all flags from the shape. */
    public void put( JB aObject )
    {
        // setLocked also marks locked defined. After put all three flags are defined, even where
        // the shape holds the default.
        setLocked( aObject.getBool( LOCKED ) );
        hidden = aObject.getBool( HIDDEN );
        setDefineProp( eHidden, true );
        lockText = aObject.getBool( LOCK_TEXT );
        setDefineProp( eLockText, true );
    }

    /** Keeps a flag defined only while the shape has the same value. */
    public void add( JB aObject )
    {
        // A defined flag stays defined only where this and the shape agree. An undefined flag is
        // never defined again here.
        if( isDefineProp( eLocked ) )
            setDefineProp( eLocked, locked == aObject.getBool( LOCKED ) );
        if( isDefineProp( eLockText ) )
            setDefineProp( eLockText, lockText == aObject.getBool( LOCK_TEXT ) );
        if( isDefineProp( eHidden ) )
            setDefineProp( eHidden, hidden == aObject.getBool( HIDDEN ) );
    }
}
