package BI;

import com.mirafen.CellException;

/**
 * Throwers of the common API errors.
 */
public final class GD
{
    /**
     * No instances, since the class only offers static throwers.
     */
    private GD() {}

    public static void throwBadArgument() throws OC
    {
        // The methods are declared void, so after calling one a caller still needs its own return
        // or throw.
        throw new OC();
    }

    /**
     * Error 14: the selection does not fit the operation.
     */
    public static void throwInvalidSelection() throws CellException
    {
        throw new CellException((short) 14);
    }
}
