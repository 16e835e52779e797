package S;

import com.mirafen.CellException;

import java.io.InputStream;

/**
 * Public API of one drawing: its shapes, new shapes and pictures, and the lock every call holds.
 */
public interface V_2
{
    public XC getShape(int index);

    public int getShapeCount();

    public XC addShape(JI_2 autoshapeType, IB anchor) throws BI.D_2, CellException;

    public XC addPicture(byte[] blip, IB anchor) throws BI.D_2, CellException;

    public XC addPicture(InputStream blip, IB anchor) throws BI.D_2, CellException;

    public XC findShape(int spid) throws BI.OC;

    public XC findShape(String name) throws BI.OC;

    public EB findShapes(int[] spids) throws BI.OC;

    public EB getAllShapes();

    /**
     * Pair each getLock with a releaseLock, in a finally block so that an exception does not keep
     * the lock.
     */
    public void getLock();

    public void releaseLock();
}
