package R;

/**
 * Read-only cell position; a negative row or column is invalid.
 */
public abstract class MK
{
    public abstract int getRow();

    public abstract int getCol();

    public boolean isRowInvalid()
    {
        // Only a negative value is invalid; row 0 is a valid row.
        return getRow() < 0;
    }

    public boolean isColInvalid()
    {
        return getCol() < 0;
    }
}
