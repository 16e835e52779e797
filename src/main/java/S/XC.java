package S;

import com.mirafen.CellException;

/**
 * Public API of one shape (implemented by JB.API) or of a range of shapes (EB). Each call holds
 * the drawing's lock.
 */
public interface XC
{
    public void bringToFront() throws BI.D_2, CellException;

    public void sendToBack() throws BI.D_2, CellException;

    public boolean canRegroup();

    public boolean canUngroup();

    public IB getShapeAnchor();

    /**
     * Besides BI.D_2, VC may be thrown.
     */
    public void setShapeAnchor(IB anchor) throws BI.D_2, VC;
}
