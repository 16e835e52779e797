package BI;

import com.mirafen.CellException;

/**
 * A name that cannot be used (of a sheet, of a code module).
 */
public class TC extends CellException
{
    public TC(EType type)
    {
        super(type);
    }
}
