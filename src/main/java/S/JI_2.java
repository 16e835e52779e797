package S;

/**
 * Auto-shape type of the public API (JB.m_eShape: 0 rectangle, 1 oval, 2 line, 3 text box,
 * 4 comment, ...). There is one instance per code, so instances compare by identity.
 */
public final class JI_2
{
    private static final JI_2[] s_values = new JI_2[256];

    private final short value;

    private JI_2(short value)
    {
        this.value = value;
    }

    /**
     * Synchronized so that two threads never make two instances for one code, which would break
     * comparison by identity.
     */
    static synchronized JI_2 valueOf(short code)
    {
        // Only the low 8 bits pick the instance, so codes 256 apart share one; 257 gives the
        // instance of 1.
        int i = code & 0xff;
        if (s_values[i] == null)
            s_values[i] = new JI_2((short) i);
        return s_values[i];
    }

    public short getValue()
    {
        return value;
    }
}
