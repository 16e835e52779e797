package R;

import java.io.StringWriter;

/**
 * Base of the writers that serialize a shape as VML or DrawingML text.
 */
public abstract class JH
{
    protected JH()
    {
    }

    /** Writes the shape. */
    public abstract void Serialize(StringWriter writer, S.JB shape, LL context);

    /**
     * Writes the VML shape type that the shapes of this writer refer to. DrawingML has no shape
     * types, so by default nothing is written.
     */
    public void SerializeShapeType(StringWriter writer)
    {
    }

    /**
     * The x:Anchor value of the shape: column, offset, row, offset of the first corner and then
     * of the second, offsets in pixels (read back by VmlShapeParser.parseAnchor).
     */
    protected String GetAnchorValue(S.JB shape)
    {
        QC a = (QC) shape.getClientAnchor();
        O.LI cells = new O.LI();
        ((EF) shape.m_dg).getRCSize(a, cells);
        // Columns count offsets in 1024ths of the cell width and rows in 256ths of its height;
        // pixels turns both into whole pixels.
        return a.getCol1() + ", " + pixels(a.m_nC1, cells.left, 1024) + ", "
            + a.getRow1() + ", " + pixels(a.m_nR1, cells.top, 256) + ", "
            + a.getCol2() + ", " + pixels(a.m_nC2, cells.right, 1024) + ", "
            + a.getRow2() + ", " + pixels(a.m_nR2, cells.bottom, 256);
    }

    /** An offset in 1/unit of a cell of the given size in twips, in pixels. */
    private static int pixels(int offset, long twips, int unit)
    {
        // The cell size is cut to whole pixels first: a 1440-twip column is 96 px, so an offset of
        // 512 gives 48.
        return (int) Math.round(offset * (double) (int) (twips / 1440.0 * 96.0) / unit);
    }
}
