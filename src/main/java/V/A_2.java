package V;

/**
 * A field of a pivot table as named by rules and criteria.
 */
public interface A_2
{
}
