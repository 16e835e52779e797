package V;

import R.KS;
import R.RI;

/**
 * The cell formats of a pivot table's cells (CJ.KI()): the book's default format, with the
 * value format of the shown item or summary where there is one.
 */
public class OB
{
    private final CJ pivot;

    OB(CJ pivot)
    {
        this.pivot = pivot;
    }

    /** The format of the cell of the field. */
    protected KS I(int row, int col, JB field)
    {
        return I(row, col, field, null);
    }

    /** The format of the cell of the field, showing values in valueFmt (null: the default). */
    protected KS I(int row, int col, JB field, BI.GS valueFmt)
    {
        RI book = pivot.getBook();
        KS format = book.getDefaultFormat();
        // Without a value format, the book's shared default is returned itself, not a copy.
        if (valueFmt == null) {
            return format;
        }
        // The default is cloned so that it stays unchanged. newFormat then gives the book's format
        // for the changed copy.
        KS clone = (KS)format.clone(book.getNullCopyInfo());
        clone.setValueFormat(valueFmt);
        return book.newFormat(clone);
    }
}
