package V;

import com.mirafen.CellException;

/**
 * The pivot range is not valid (or is locked) for the change.
 */
public class CD extends CellException
{
    /**
     * Thrown by checkIsValidPivotRange once the pivot range is dead.
     */
    public static final CellException.EType eInvalidPivotRange = new CellException.EType(WJ.class, 1073741826);

    public CD(CellException.EType type)
    {
        super(type);
    }
}
