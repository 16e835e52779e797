package BI;

/**
 * A small cache of the locale objects of one class, keyed by their locales. When it is full, the
 * object added longest ago is dropped. Callers synchronize on the cache.
 */
public class SB
{
    private final JB[] m_objs;
    private int m_nCount;

    public SB(int size)
    {
        // There is at least one slot, so add always has room once the oldest entry is dropped.
        m_objs = new JB[Math.max(size, 1)];
    }

    /**
     * The object made for the two locales, or null.
     */
    public JB get(int lcidFormat, int lcidUI)
    {
        // A linear scan in which the first match wins.
        for (int i = 0; i < m_nCount; i++) {
            if (m_objs[i].isFor(lcidFormat, lcidUI)) {
                return m_objs[i];
            }
        }
        return null;
    }

    public void add(JB obj)
    {
        if (m_nCount == m_objs.length) {
            // drop the oldest entry
            System.arraycopy(m_objs, 1, m_objs, 0, m_nCount - 1);
            m_nCount--;
        }
        m_objs[m_nCount++] = obj;
    }
}
