package V;

/**
 * Public API of the data source of a pivot range.
 */
public interface EC
{
    /**
     * The kind of a data source.
     */
    public static final class EType
    {
        public static final EType eList = new EType();
        public static final EType ePivotRange = new EType();
        public static final EType eSXExternalData = new EType();

        /**
         * The private constructor keeps these three the only kinds; compare them by identity.
         */
        private EType()
        {
        }
    }
}
