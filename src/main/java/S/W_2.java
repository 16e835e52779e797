package S;

/**
 * Client (host) of a drawing, a sheet or a chart: permissions, conversion between client anchors
 * and the host's units, notices of shape changes, and the host's text boxes and formats.
 */
public interface W_2 extends BI.UF
{
    /**
     * Throws BI.D_2 when the host allows no new shapes.
     */
    public void checkAllowNewShapes() throws BI.D_2;

    public void checkAllowSelection(JB shape, short kind) throws BI.D_2;

    public void checkAllowChanges(JB shape) throws BI.D_2;

    /** The client anchor of a rectangle in EMUs. */
    public A_2 getClientAnchor(long left, long top, long right, long bottom);

    /** The client anchor of the public anchor, based on clientAnchor (or new when null). */
    public A_2 getClientAnchor(A_2 clientAnchor, IB shapeAnchor);

    public IB getShapeAnchor(A_2 clientAnchor);

    public void getRectPixels(A_2 clientAnchor, O.LI rect);

    /**
     * getRectEMUs fills rect from the anchor; setRectEMUs below goes the other way.
     */
    public void getRectEMUs(A_2 clientAnchor, O.LI rect);

    public void setRectEMUs(A_2 clientAnchor, O.LI rect);

    public void getSizeEMUs(A_2 clientAnchor, O.MI size);

    public void initNewShape(JB shape);

    public void onAddShape(JB shape);

    public void onDeleteShape(JB shape);

    public void onGroupShape(JB shape);

    public void onUngroupShape(JB shape);

    public void onPlacingShape(JB shape);

    public void onPlacedShape(JB shape);

    public void setModified();

    public R.VC createClientTextbox();

    public ZZ createShapeFormat(X_2 drawingGroup);
}
