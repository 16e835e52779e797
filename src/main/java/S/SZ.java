package S;

/**
 * Shape record: holds the shape ID that the drawing group gave the shape.
 */
public class SZ
{
    /**
     * Final: a record keeps the ID it was given.
     */
    private final int id;

    SZ(int id)
    {
        this.id = id;
    }

    public int I()
    {
        return id;
    }
}
