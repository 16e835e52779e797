/*
 * Pairs two public ints and fits them into the AD copy and newInstance scheme. equals and hashCode
 * use both values.
 */
package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Pair of ints: a point, a size or a (column, row) split.
 */
public class IZ extends AD
{
    public int x;
    public int y;

    public IZ()
    {
    }

    public IZ(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public MB newInstance(EI ei)
    {
        return new IZ();
    }

    public void copy(II_2 src, EI ei)
    {
        copy((IZ)src);
    }

    public void copy(IZ src)
    {
        x = src.x;
        y = src.y;
    }

    public void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Object clone()
    {
        return new IZ(x, y);
    }

    public boolean equals(Object o)
    {
        return o instanceof IZ && ((IZ)o).x == x && ((IZ)o).y == y;
    }

    /**
     * For example, (1, 2) gives 1 * 31 + 2 = 33.
     */
    public int hashCode()
    {
        return x * 31 + y;
    }
}
