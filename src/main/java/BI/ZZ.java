package BI;

import com.mirafen.CellException;

/**
 * A range edit that would break merged cells, array formulas or the sheet bounds. Without a type
 * it is error 2 (bad argument).
 */
public class ZZ extends CellException
{
    public ZZ()
    {
        super((short) 2);
    }

    public ZZ(EType type)
    {
        super(type);
    }
}
