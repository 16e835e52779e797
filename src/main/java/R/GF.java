package R;

import com.mirafen.CellException;

/**
 * Public API of a sheet's drawing model: the drawing operations of S.FI_2, anchors in cells and
 * embedded charts.
 */
public interface GF extends S.FI_2
{
    /** An anchor over the cells from (col1, row1) to (col2, row2). */
    public S.IB createShapeAnchor(int col1, int row1, int col2, int row2);

    /** Adds an embedded chart at the anchor. */
    public ChartShape.API addChart(S.IB anchor) throws BI.D_2, CellException;
}
