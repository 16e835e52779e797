/*
 * Defines the error types raised by operations on pivot fields and items. Each is a shared
 * CellException.EType built from WJ.class and its own number, and a JC carries one of these types
 * up to OD when it is thrown.
 */
package V;

import R.OD;

import com.mirafen.CellException;

/**
 * Errors of operations on pivot fields and items.
 */
public class JC extends OD
{
    /**
     * The numbers rise in declaration order, and no other error type in these files (NJ, QS)
     * repeats them, so a new type needs a number that no other type uses.
     */
    public static final CellException.EType eAllItemsHidden = new CellException.EType(WJ.class, 1073741827);
    public static final CellException.EType eCantMoveItemsWhenSorting = new CellException.EType(WJ.class, 1073741828);
    public static final CellException.EType eEndingLessThanStart = new CellException.EType(WJ.class, 1073741829);
    public static final CellException.EType eFieldNotCalcField = new CellException.EType(WJ.class, 1073741830);
    public static final CellException.EType eFieldNotCalcItem = new CellException.EType(WJ.class, 1073741831);
    public static final CellException.EType eFieldNotInPageArea = new CellException.EType(WJ.class, 1073741832);
    public static final CellException.EType eItemFormulaWithIndexName = new CellException.EType(WJ.class, 1073741833);
    public static final CellException.EType eNoFormulasAllowed = new CellException.EType(WJ.class, 1073741836);
    public static final CellException.EType eNoNullName = new CellException.EType(WJ.class, 1073741837);
    public static final CellException.EType eNotAnItem = new CellException.EType(WJ.class, 1073741838);
    public static final CellException.EType ePartialChange = new CellException.EType(WJ.class, 1073741839);
    public static final CellException.EType eTooManyItems = new CellException.EType(WJ.class, 1073741840);

    /**
     * Pass one of the constants above; its type decides which error is reported.
     */
    public JC(CellException.EType type)
    {
        super(type);
    }
}
