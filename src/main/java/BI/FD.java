package BI;

/**
 * The number format part of a cell format: its one property is the value format.
 */
public interface FD extends NZ
{
    /**
     * Properties of a number format part, numbered from their own counter.
     */
    final static class EProperty extends NZ.EProperty
    {
        private static int nextPosition;

        public int getNextPosition()
        {
            // Each call hands out a new position from a counter that all FD properties share.
            return nextPosition++;
        }
    }

    public static final EProperty eFormat = new EProperty();
}
