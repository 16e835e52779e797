/*
 * Error kinds for the pivot source and for calculated items: each is a static CellException.EType
 * tied to the WJ string bundle by a message number, and a YB exception carries one of them.
 */
package V;

import R.DA;

import com.mirafen.CellException;

/**
 * Errors of the pivot source and of the restrictions on calculated items.
 */
public class YB extends DA
{
    /**
     * Each number selects this error's message in WJ; the numbers run in sequence, one per error
     * kind.
     */
    public static final CellException.EType eGeneric = new CellException.EType(WJ.class, 1073741851);
    public static final CellException.EType eInvalidF1DataSource = new CellException.EType(WJ.class, 1073741852);
    public static final CellException.EType eInvalidSourceReference = new CellException.EType(WJ.class, 1073741853);
    public static final CellException.EType eNoComplexSummariesAndCalcItems = new CellException.EType(WJ.class, 1073741854);
    public static final CellException.EType eNoCustomTotalsAndCalcItems = new CellException.EType(WJ.class, 1073741855);
    public static final CellException.EType eTwiceEnteredFieldsAndCalcItems = new CellException.EType(WJ.class, 1073741856);

    /**
     * The type passed in is what tells the caller which error occurred.
     */
    public YB(CellException.EType type)
    {
        super(type);
    }
}
