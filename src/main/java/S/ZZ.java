package S;

import com.mirafen.CellException;

/**
 * Whole format of shapes: its parts (fill, picture crop, and those a host's subclass adds) are
 * read from a shape (put), merged with further shapes so that only what they share stays
 * defined (add), and applied to shapes (get).
 */
public class ZZ extends BI.FJ implements YI, IZ
{
    private final X_2 m_dgg;
    TI fill = new TI(this);
    DC crop = new DC(this);

    public ZZ(X_2 dgg)
    {
        m_dgg = dgg;
    }

    protected ZZ(ZZ src, BI.EI ei)
    {
        super(src, ei);
        // Refers to the group's counterpart in ei, not to the source group.
        m_dgg = (X_2) src.m_dgg.getDstCopy(ei);
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        return new ZZ(this, ei);
    }

    @Override
    protected void Z(BI.II_2 srcObj, BI.EI ei)
    {
        ZZ src = (ZZ) srcObj;
        // The parts are copied here; the copy constructor only maps the group.
        fill.copy(src.fill, ei);
        crop.copy(src.crop, ei);
    }

    public X_2 getDrawingGroup()
    {
        return m_dgg;
    }

    public BI.CC getGroup()
    {
        return m_dgg.getGroup();
    }

    public O.UI getPalette()
    {
        return m_dgg.m_client.getPalette();
    }

    /** Applies the defined parts to the shape. */
    public void get(JB shape)
    {
        fill.get(shape);
        crop.get(shape);
        // Invalidated once, after both parts are applied.
        shape.invalidate();
    }

    /** Reads all parts from the shape. */
    public void put(JB shape) throws CellException
    {
        // Starts the format from one shape; add then narrows it for each further shape.
        fill.put(shape);
        crop.put(shape);
    }

    /** Keeps defined only what the parts have in common with the shape. */
    public void add(JB shape) throws CellException
    {
        // Fill and crop are narrowed independently of each other.
        fill.add(shape);
        crop.add(shape);
    }
}
