package BI;

import com.mirafen.CellException;

/**
 * A drawing or polygon edit mode (or shape kind) that is not supported: error 45.
 */
public class SS extends CellException
{
    public SS()
    {
        // Every unsupported mode gives this same code; the mode itself is not kept.
        super((short) 45);
    }
}
