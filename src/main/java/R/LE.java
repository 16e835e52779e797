package R;

/**
 * A range as the public API hands it out (areas of a region, filter criteria and output).
 */
public interface LE
{
}
