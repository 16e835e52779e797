package BI;

/**
 * A locale object: data made for one locale (a string bundle, a weight table) that is shared
 * through the group (CC.getLocaleObj / CC.addLocaleObj) and the class caches (SB). It is found
 * again by its object type and the two locales it was made for.
 */
public abstract class JB
{
    /** Last object type handed out by newObjType. */
    private static int s_nLastObjType;

    /** Object type: one per kind of locale object (each bundle class, the weight table). */
    final int m_nObjType;
    /** Format locale the object was made for; 0 when it depends on the UI locale only. */
    int m_lcidFormat;
    /** UI locale the object was made for. */
    public int m_lcidUI;

    protected JB(int objType)
    {
        m_nObjType = objType;
    }

    /**
     * A new object type, for a kind of locale object.
     */
    static synchronized int newObjType()
    {
        // Synchronized so that two bundle classes never get the same type. The first type handed
        // out is 1.
        return ++s_nLastObjType;
    }

    /**
     * Whether the object was made for the two locales.
     */
    final boolean isFor(int lcidFormat, int lcidUI)
    {
        return m_lcidFormat == lcidFormat && m_lcidUI == lcidUI;
    }
}
