package O;

/**
 * Sorts the legacy fill-pattern codes: 0 none, 1 solid, 2 to 49 patterns, 50 a named (user)
 * texture, 51 to 64 two-colour gradients and 65 to 88 the preset textures.
 */
public class H_2
{
    private H_2()
    {
    }

    /** Codes 65 to 88: the preset textures (newsprint ... medium wood). */
    public static boolean isStandardTexture(short pattern)
    {
        return pattern >= 65 && pattern <= 88;
    }

    /** Code 50: a texture given by its name. */
    public static boolean isNamedTexture(short pattern)
    {
        return pattern == 50;
    }

    /** Codes 51 to 64: the gradients (linear, from a corner, from the centre). */
    public static boolean isGradient(short pattern)
    {
        return pattern >= 51 && pattern <= 64;
    }
}
