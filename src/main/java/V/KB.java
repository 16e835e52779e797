package V;

/**
 * Public settings of a pivot field.
 */
public interface KB
{
    /**
     * Which subtotals a field shows.
     */
    public static final class ESubtotalType
    {
        /**
         * The constructor is private, so these three are the only values and are compared by
         * identity.
         */
        public static final ESubtotalType eNone = new ESubtotalType();
        public static final ESubtotalType eAutomatic = new ESubtotalType();
        public static final ESubtotalType eCustom = new ESubtotalType();

        private ESubtotalType()
        {
        }
    }
}
