package O;

import java.awt.geom.AffineTransform;

/**
 * 2-D affine transform of a drawing context (shape rotation, flipping and scaling).
 */
public class XZ extends AffineTransform
{
    public XZ()
    {
    }

    /** Makes this transform the same as the source. */
    public void copy(XZ src)
    {
        // setTransform copies the source's matrix, so later changes to either stay apart.
        setTransform(src);
    }
}
