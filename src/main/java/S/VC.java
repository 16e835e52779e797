package S;

import com.mirafen.CellException;

/**
 * A shape anchor that cannot be applied to the shape.
 */
public class VC extends CellException
{
    /**
     * No types of its own; the caller passes the EType that gives the reason.
     */
    public VC(EType type)
    {
        super(type);
    }
}
