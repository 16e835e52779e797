package BI;

/**
 * One value per group, made on first request by initialValue (like a ThreadLocal keyed by the
 * group instead of the thread). The values are kept by the groups, so they go with them.
 */
public abstract class JC
{
    /** The value used where there is no group. */
    private Object m_noGroupValue;
    private boolean m_bNoGroupValueMade;

    protected abstract Object initialValue(CC group);

    public Object get(CC group)
    {
        if (group == null) {
            // Locked so that initialValue runs once for the no-group value even with concurrent
            // callers. The flag lets a null value count as made.
            synchronized (this) {
                if (!m_bNoGroupValueMade) {
                    m_noGroupValue = initialValue(null);
                    m_bNoGroupValueMade = true;
                }
                return m_noGroupValue;
            }
        }
        return group.getGroupValue(this);
    }
}
