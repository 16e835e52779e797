package V;

/**
 * Public API of the pivot actions on a cell range.
 */
public interface RJ
{
    /**
     * Where an item or field is moved to.
     */
    public static final class EMoveType
    {
        public static final EMoveType eToBeginning = new EMoveType();
        public static final EMoveType eToPrevious = new EMoveType();
        public static final EMoveType eToNext = new EMoveType();
        public static final EMoveType eToEnd = new EMoveType();

        /**
         * The constructor is private, so the four constants are the only instances and compare by
         * identity.
         */
        private EMoveType()
        {
        }
    }
}
