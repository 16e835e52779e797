package S;

/**
 * The object that undo records of a drawing group are kept for.
 */
public interface UB
{
}
