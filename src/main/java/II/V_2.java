package II;

import java.awt.datatransfer.Transferable;
import java.util.EventObject;

/**
 * A drag and drop over a panel (its source): where the pointer is and what is dragged. A
 * listener that accepts it answers with the cursor to show.
 */
public class V_2 extends EventObject
{
    public final static long serialVersionUID = 1L;
    private final int x, y;
    private final transient Transferable data;
    private final boolean drop;

    public V_2(Object source, int x, int y, Transferable data, boolean drop)
    {
        super(source);
        this.x = x;
        this.y = y;
        this.data = data;
        this.drop = drop;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public Transferable getData()
    {
        return data;
    }

    /** True when the data is dropped, false while it is dragged over the panel. */
    public boolean isDrop()
    {
        return drop;
    }
}
