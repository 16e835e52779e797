package V;

import R.DA;

import com.mirafen.CellException;

/**
 * Errors of the structure of a pivot table or of its source.
 */
public class QS extends DA
{
    /**
     * Each type pairs WJ.class with its own code; WB declares another code under the same class.
     */
    public static final CellException.EType eCannotGroup = new CellException.EType(WJ.class, 1073741841);
    public static final CellException.EType eCannotReorder = new CellException.EType(WJ.class, 1073741842);
    /** A rule that names no single field. */
    public static final CellException.EType eNoSingleField = new CellException.EType(WJ.class, 1073741857);

    public QS(CellException.EType type)
    {
        super(type);
    }
}
