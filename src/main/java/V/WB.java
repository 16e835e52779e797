package V;

import com.mirafen.CellException;

/**
 * A data field cannot be moved to the page area.
 */
public class WB extends CellException
{
    /**
     * Keyed by WJ.class like the QS types, with a code of its own.
     */
    public static final CellException.EType eCannotMoveDataToPage = new CellException.EType(WJ.class, 1073741850);

    public WB(CellException.EType type)
    {
        super(type);
    }
}
