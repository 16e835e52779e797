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
}
