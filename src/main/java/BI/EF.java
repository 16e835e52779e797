package BI;

/**
 * Unchecked wrapper that carries a checked exception through methods that declare none.
 */
public class EF extends RuntimeException
{
    public EF(Throwable cause)
    {
        // The checked exception stays reachable through getCause() for callers to unwrap.
        super(cause);
    }
}
