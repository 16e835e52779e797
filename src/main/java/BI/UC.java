package BI;

import com.mirafen.CellException;

/**
 * A request that is invalid in the current state: an unknown mode, a rule or formula that cannot
 * be used, a source of the wrong type. Without a type it is error 2 (bad argument).
 */
public class UC extends CellException
{
    public UC()
    {
        // Code 2 applies only when no type is given.
        super((short) 2);
    }

    public UC(EType type)
    {
        super(type);
    }
}
