package V;

import BI.AS;
import BI.T_2;

/**
 * The blank (missing) value of a cache column.
 */
public class KI extends WZ
{
    /** All blanks share one key. */
    private static final Object KEY = new Object();

    @Override
    protected Object getKey()
    {
        // One shared key, so every blank value of a column falls into the same item.
        return KEY;
    }

    @Override
    protected T_2 getValueAsCharBuffer(BI.CC context)
    {
        // A fresh empty buffer on each call.
        return new T_2();
    }

    @Override
    protected void getValueInValue(AS target)
    {
        target.setEmpty();
    }

    @Override
    protected int getSortingPriority()
    {
        // Blanks sort after every other kind of value.
        return 6;
    }

    @Override
    protected int compare(BI.CC context, WZ item, boolean ascending, boolean caseSensitive)
    {
        // All blanks are equal to one another; their order against other kinds comes only from
        // getSortingPriority.
        return 0;
    }
}
