package R;

import com.mirafen.CellException;

/**
 * An error of the source of a pivot cache or list.
 */
public class DA extends CellException
{
    public DA(CellException.EType type)
    {
        // The error type goes to CellException unchanged.
        super(type);
    }
}
