/*
 * Cell-error exception type with four predefined error types, each built from AG's class and a
 * code, two with an extra short value; the constructor hands the chosen type to OC.
 */
package R;

import BI.OC;

import com.mirafen.CellException;

public class BA extends OC
{
    public static final CellException.EType eIllegalRange = new CellException.EType( AG.class, 0x4000001D );
    public static final CellException.EType eBadFormula = new CellException.EType( AG.class, 0x40000018, (short)4 );
    public static final CellException.EType eBadRC = new CellException.EType( AG.class, 0x40000011, (short)7 );
    // the one unnamed error entry of AG not taken by another type
    public static final CellException.EType eStringTooLong = new CellException.EType( AG.class, 0x40000003 );
    public BA( CellException.EType errorID )
    {
        super( errorID );
    }
}
