package S;

import com.mirafen.CellException;

/**
 * Regrouping is not possible: no shape carries the regroup ID any more.
 */
public class OZ extends CellException
{
    /**
     * Message resource 82 of A.Resources; VB uses 80 and 81.
     */
    public static final EType eRegroupUnavailable = new EType(A.Resources.class, 0x40000000 + 82, (short) 82);

    public OZ(EType type)
    {
        super(type);
    }
}
