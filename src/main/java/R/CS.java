package R;

import BI.EI;
import BI.II_2;
import BI.MB;
import BI.NZ;
import BI.OC;

/**
 * Fill part of a cell format: the pattern and colours of O.R_2 and the pivot range button flag.
 */
public class CS extends O.R_2 implements ZS
{
    private final O.CI_2    owner;
    private boolean         pivotRangeButton;

    public CS( O.CI_2 owner )
    {
        super( owner );
        this.owner = owner;
    }

    /**
     * The copy belongs to the copy of the owner where the context made one.
     */
    public MB newInstance( EI ei )
    {
        // With no context, or no CI_2 copy of the owner in it, the copy keeps this owner.
        Object dst = ei != null ? ei.getDstCopy( owner ) : null;
        return new CS( dst instanceof O.CI_2 ? (O.CI_2)dst : owner );
    }

    public void init()
    {
        super.init();
        // Cleared after the parent's init, so the flag starts false.
        pivotRangeButton = false;
    }

    public boolean isPivotRangeButton()
    {
        return pivotRangeButton;
    }

    public void setPivotRangeButton( boolean value )
    {
        pivotRangeButton = value;
        // The flag counts as defined even when set to false, so compare takes it into account.
        setDefineProp( ePivotRangeButton, true );
    }

    public void validateProperty( NZ.EProperty property ) throws OC
    {
        // Any boolean is valid, so the pivot flag needs no check.
        if( property != ePivotRangeButton )
            super.validateProperty( property );
    }

    public void copy( II_2 src, EI ei )
    {
        super.copy( src, ei );
        pivotRangeButton = ( (CS)src ).pivotRangeButton;
    }

    public int compare( II_2 other, EI ei )
    {
        int result = super.compare( other, ei );
        if( result != 0 )
            return result;
        // Only this side's defined flag matters. The result is 1 whichever way the flags differ,
        // so it gives no order.
        return isDefineProp( ePivotRangeButton ) && pivotRangeButton != ( (CS)other ).pivotRangeButton ? 1 : 0;
    }
}
