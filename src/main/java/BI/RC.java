package BI;

import com.mirafen.CellException;

/**
 * An index out of range (of a sheet, shape, filter, item): error 38.
 */
public class RC extends CellException
{
    public RC()
    {
        // Every instance carries this same code; the index that was out of range is not kept.
        super((short) 38);
    }
}
