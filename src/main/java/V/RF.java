package V;

import com.mirafen.CellException;

/**
 * Public API of a pivot range.
 */
public interface RF
{
    /**
     * An area of a pivot range: 0 none, 1 row, 2 column, 3 page, 4 data.
     */
    public static final class EArea
    {
        /**
         * Only these five instances ever exist, so areas can be compared with ==.
         */
        private static final EArea[] all = {
            new EArea(0), new EArea(1), new EArea(2), new EArea(3), new EArea(4)
        };

        private final int value;

        private EArea(int value)
        {
            this.value = value;
        }

        /** The area of the type code. */
        public static EArea I(short type)
        {
            // A code outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return all[type];
        }

        public int getValue()
        {
            return value;
        }
    }

    /** Throws CD when the pivot range can no longer be changed. */
    void checkIsValidPivotRange() throws CellException;

    R.RI getBook();

    String getName();
}
