package BI;

/**
 * Static reflection helper.
 */
public final class BS
{
    private BS() {}

    /**
     * Like Class.forName, but a missing class is an error, not a checked exception, so the call
     * can stand in a super(...) argument.
     */
    public static Class<?> classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // An Error need not be declared, so callers can use this inside super(...); the cause
            // keeps the ClassNotFoundException.
            NoClassDefFoundError error = new NoClassDefFoundError(name);
            error.initCause(e);
            throw error;
        }
    }
}
