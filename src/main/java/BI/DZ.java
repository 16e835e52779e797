package BI;

/**
 * Thrown by the getters and setters of a pivot field that was already deleted.
 */
public class DZ extends IllegalStateException
{
    /**
     * Carries no message; the type alone tells that the field is gone.
     */
    public DZ()
    {
    }
}
