package V;

/**
 * Public group definition of a pivot field.
 */
public interface XC
{
    /**
     * The kind of grouping.
     */
    public static final class EType
    {
        public static final EType eNumeric = new EType();
        public static final EType eDate = new EType();

        /**
         * The constructor is private, so eNumeric and eDate stay the only kinds and can be
         * compared by identity.
         */
        private EType()
        {
        }
    }
}
