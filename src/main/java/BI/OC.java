package BI;

import com.mirafen.CellException;

/**
 * An argument or object the operation cannot take.
 */
public class OC extends CellException
{
    /** Bad argument: error 2, with the message of that error. */
    public static final EType eGeneric = new EType(CF.class, 0x40000000 + 2, (short) 2);

    public OC()
    {
        // Reports error 2, the generic bad argument, when no narrower type is given.
        this(eGeneric);
    }

    public OC(EType type)
    {
        super(type);
    }
}
