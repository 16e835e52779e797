package BI;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of properties (of a cell format part, of a shape) where each property may be defined or
 * not. Sub-interfaces declare their properties as constants of their own EProperty subclass.
 */
public interface NZ
{
    /**
     * Identifies one property of a set. Each subclass numbers its properties from its own counter
     * (getNextPosition), so the position is an index into the flags of a set of that kind.
     */
    abstract class EProperty
    {
        /** Number of properties made so far, per EProperty subclass. */
        private static final Map<Class<?>, Integer> s_counts = new HashMap<Class<?>, Integer>();

        private final int m_nPosition;

        protected EProperty()
        {
            // This runs before the subclass constructor body, so getNextPosition may only use
            // static state.
            m_nPosition = getNextPosition();
            // One map serves every kind on every thread, so each access locks it.
            synchronized (s_counts) {
                Integer n = s_counts.get(getClass());
                // Positions may come out of order; the count only grows, to the highest position
                // plus one.
                if (n == null || n.intValue() <= m_nPosition) {
                    s_counts.put(getClass(), Integer.valueOf(m_nPosition + 1));
                }
            }
        }

        /**
         * Hands out the position of the next property of this kind.
         */
        public abstract int getNextPosition();

        /**
         * The position of this property among the properties of its kind.
         */
        public int getValue()
        {
            return m_nPosition;
        }

        /**
         * The number of properties of the given kind made so far.
         */
        static int countOf(Class<?> kind)
        {
            synchronized (s_counts) {
                Integer n = s_counts.get(kind);
                // A kind with no property made yet counts 0.
                return n == null ? 0 : n.intValue();
            }
        }
    }
}
