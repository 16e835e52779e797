package BI;

/**
 * A range edit that would break merged cells, array formulas or the sheet bounds. Without a type
 * it is error 2 (bad argument).
 */
public class ZZ extends UC
{
    public ZZ()
    {
        super();
    }

    public ZZ(EType type)
    {
        // The type chooses the error in place of error 2.
        super(type);
    }
}
