package BI;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of typed enum-like constants. Every constant of a subclass takes the next value of that
 * subclass when it is made, starting at 0, so the constants are numbered in the order they are
 * created.
 */
public abstract class AF
{
    // next value per subclass
    private static final Map<Class<?>, Short> nextValues = new HashMap<Class<?>, Short>();

    private final short value;

    protected AF()
    {
        // Locked so constants made on different threads never get the same value.
        synchronized (nextValues)
        {
            // Keyed by the runtime class, so each subclass counts on its own, e.g. the third
            // constant of a subclass gets 2.
            Short next = nextValues.get(getClass());
            value = (next != null) ? next.shortValue() : 0;
            // The counter is a short: after 32767 it wraps to -32768.
            nextValues.put(getClass(), Short.valueOf((short) (value + 1)));
        }
    }

    public short getValue()
    {
        return value;
    }
}
