/*
 * Defines the error types for events on a cache field. Each is a CellException.EType keyed by
 * WJ.class and its own number, which NJ hands up to KF.
 */
package V;

import BI.KF;

import com.mirafen.CellException;

/**
 * Errors raised by the events of a cache field.
 */
public class NJ extends KF
{
    public static final CellException.EType eFieldUsedMultipleTimes = new CellException.EType(WJ.class, 1073741847);
    public static final CellException.EType eCannotUseCustomSubtotals = new CellException.EType(WJ.class, 1073741848);
    public static final CellException.EType eCannotUseAlternateBifStorage = new CellException.EType(WJ.class, 1073741849);

    public NJ(CellException.EType type)
    {
        super(type);
    }
}
