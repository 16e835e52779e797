package BI;

import java.util.Arrays;

/**
 * Growable array of doubles.
 */
public class SZ extends AD
{
    private double[] m_values = new double[0];
    private int m_nSize;

    public SZ()
    {
    }

    @Override
    public MB newInstance(EI ei)
    {
        SZ dst = (SZ)super.newInstance(ei);
        // the field by field duplicate would share the value array
        dst.m_values = new double[0];
        // The size is reset too, so the new instance stays empty until copy fills it.
        dst.m_nSize = 0;
        return dst;
    }

    /**
     * Takes the values of the source array.
     */
    @Override
    public void copy(II_2 src, EI ei)
    {
        SZ from = (SZ)src;
        // Copying onto itself would change nothing, so it is skipped.
        if (from == this) {
            return;
        }
        // The copy is cut to the used size, so the source's spare capacity is not carried over.
        m_values = Arrays.copyOf(from.m_values, from.m_nSize);
        m_nSize = from.m_nSize;
    }

    /**
     * Makes room for size values in all, so that adding up to that many does not reallocate.
     */
    public void preAllocate(int size)
    {
        // This never shrinks the array; a smaller size is ignored.
        if (size > m_values.length) {
            m_values = Arrays.copyOf(m_values, size);
        }
    }

    public void add(double value)
    {
        if (m_nSize == m_values.length) {
            // Each step is twice the length plus 8: 0 gives 8, then 24, then 56.
            preAllocate(m_values.length * 2 + 8);
        }
        m_values[m_nSize++] = value;
    }

    public double getValue(int index)
    {
        if (index < 0 || index >= m_nSize) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return m_values[index];
    }

    public int getSize()
    {
        return m_nSize;
    }

    /**
     * Equal to another array with the same values in the same order (NaN equals NaN).
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof SZ)) {
            return false;
        }
        SZ other = (SZ)o;
        // Arrays.equals compares doubles by bit pattern, so NaN equals NaN but 0.0 differs from
        // -0.0.
        return m_nSize == other.m_nSize
            && Arrays.equals(m_values, 0, m_nSize, other.m_values, 0, other.m_nSize);
    }

    @Override
    public int hashCode()
    {
        int h = 1;
        for (int i = 0; i < m_nSize; i++) {
            // Hashing the bits matches equals and gives the same value as Arrays.hashCode over the
            // used part.
            long bits = Double.doubleToLongBits(m_values[i]);
            h = 31 * h + (int)(bits ^ (bits >>> 32));
        }
        return h;
    }
}
