package BI;

/**
 * Common type of records kept in a pool (KC), such as pivot items; its nested ArrayStrategy is the
 * default copy strategy of a pool.
 */
public interface CJ
{
    /**
     * How a pool (KC) copies its records. A copy of the pool gets a strategy object of its own
     * (getInstanceCopy).
     */
    public static class ArrayStrategy implements KC.Strategy
    {
        public ArrayStrategy()
        {
        }

        public QD.Strategy getInstanceCopy()
        {
            // Each pool copy gets a new strategy object, so a copy and its original never share
            // one.
            return new ArrayStrategy();
        }

        /**
         * Whether a copy into a pool copies each record into the record the destination holds at
         * its place when that one is of the same class (keeping the destination's records, which
         * others may refer to). When false, each record is given its own copy.
         */
        protected boolean I()
        {
            // A subclass returning false gives each copied record a fresh copy instead of reusing
            // the destination's records.
            return true;
        }
    }
}
