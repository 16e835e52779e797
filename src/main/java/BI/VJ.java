package BI;

/**
 * Checks on strings that may be null.
 */
public class VJ
{
    /**
     * Never instantiated; every member is static.
     */
    private VJ()
    {
    }

    /**
     * Whether the string is null or empty; with trim, a string of blanks counts as empty too.
     */
    public static boolean isNullOrEmpty(String s, boolean trim)
    {
        return s == null || (trim ? s.trim().isEmpty() : s.isEmpty());
    }

    /**
     * True only for a non-null string that still has a character left after the optional trim.
     */
    public static boolean isNotNullOrEmpty(String s, boolean trim)
    {
        return !isNullOrEmpty(s, trim);
    }
}
