package V;

/**
 * Public API of an area of a pivot range.
 */
public interface P_2
{
}
