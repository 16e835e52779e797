package BI;

import com.mirafen.CellException;

/**
 * A change of a pivot cache field that one of its pivot fields refuses.
 */
public class KF extends CellException
{
    /**
     * The type decides which error code and message report the refusal.
     */
    public KF(EType type)
    {
        super(type);
    }
}
