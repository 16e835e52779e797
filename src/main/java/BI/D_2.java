package BI;

import com.mirafen.CellException;

/**
 * An operation that the protection of the book, sheet or object does not allow.
 */
public class D_2 extends CellException
{
    /** Wrong password: error 64, with the message of that error. */
    public static final EType eInvalidPassword = new EType(CF.class, 0x40000000 + 64, (short) 64);

    /**
     * The type chooses the error code and message that are reported.
     */
    public D_2(EType type)
    {
        super(type);
    }
}
