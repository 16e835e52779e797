package R;

import BI.WD;

import S.A_2;
import S.W_2;
import S.X_2;

/**
 * Drawing of a worksheet: its shapes with helpers that work in cells.
 */
public class EF extends S.II_2
{
    public EF(W_2 client, X_2 dgg)
    {
        super(client, dgg);
    }

    public EF(W_2 client, X_2 dgg, int drawingId, WD context)
    {
        super(client, dgg, drawingId, context);
    }

    protected EF(EF src, BI.EI ei)
    {
        super(src, ei);
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        return new EF(this, ei);
    }

    /**
     * Adds a form control of the type (5 chart, 20 drop-down) at the anchor.
     */
    public S.JB addFormControl(short eControl, A_2 anchor) throws BI.D_2
    {
        // Checked first, so no control is made on a sheet that allows no new shapes.
        getClient().checkAllowNewShapes();
        S.WI fc = AS.createFormControl(YH.fromDrawingClient(getClient()), eControl, anchor);
        fc.initProperties();
        addShape(fc);
        // The new shape changes the layout of the objects, so the layout is worked out again.
        invalidateObjLayout();
        return fc;
    }

    /**
     * The sizes, in twips, of the anchor's corner cells: left and right the widths of its first
     * and last columns, top and bottom the heights of its first and last rows.
     */
    public void getRCSize(QC anchor, O.LI size)
    {
        YH sheet = YH.fromDrawingClient(getClient());
        // An anchor in one column gives equal left and right. One row gives equal top and bottom.
        size.left = sheet.getColWidth(anchor.getCol1());
        size.right = sheet.getColWidth(anchor.getCol2());
        size.top = sheet.getRowHeight(anchor.getRow1());
        size.bottom = sheet.getRowHeight(anchor.getRow2());
    }
}
