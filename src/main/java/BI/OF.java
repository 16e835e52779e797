package BI;

import com.mirafen.CellException;

/**
 * A copy, paste or sheet operation that cannot be done on the current selection.
 */
public class OF extends CellException
{
    /** Invalid selection: error 14, with the message of that error. */
    public static final EType eGeneric = new EType(CF.class, 0x40000000 + 14, (short) 14);

    public OF()
    {
        // Reports error 14, the generic invalid selection, when no narrower type is given.
        this(eGeneric);
    }

    public OF(EType type)
    {
        super(type);
    }
}
