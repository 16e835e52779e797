package S;

/**
 * One part of a shape format (fill, line, picture, placement, ...): moves its properties to and
 * from shapes.
 */
public interface LC
{
    /** Applies the part to the shape. */
    public void get(JB shape);

    /** Reads the part from the shape. */
    public void put(JB shape);

    /** Keeps as defined only what the part has in common with the shape. */
    public void add(JB shape);
}
