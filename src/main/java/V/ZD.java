package V;

import com.mirafen.CellException;

/**
 * A field or item name that cannot be used.
 */
public class ZD extends CellException
{
    /**
     * These codes are numbered under WJ like YB's codes, so all codes there must differ from each
     * other.
     */
    public static final CellException.EType eInvalidFieldName = new CellException.EType(WJ.class, 1073741844);
    public static final CellException.EType eInvalidItemName = new CellException.EType(WJ.class, 1073741845);

    public ZD(CellException.EType type)
    {
        super(type);
    }
}
