package BI;

/**
 * An object of which each group has one (settings shared by the books and views of the group).
 * Its API facade takes the group lock around each call.
 */
public class EB
{
    /**
     * The group whose lock API takes; it is set once and never changes.
     */
    private final CC m_group;

    public EB(CC group)
    {
        m_group = group;
    }

    /**
     * The public face of an EB: subclasses wrap each call in getLock / releaseLock.
     */
    public class API
    {
        public void getLock()
        {
            m_group.getLock();
        }

        public void releaseLock()
        {
            m_group.releaseLock();
        }
    }
}
