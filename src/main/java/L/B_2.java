package L;

/**
 * Right-angled triangle helpers: the legs of a hypotenuse at an angle given in degrees.
 */
public class B_2
{
    private B_2()
    {
    }

    /** The leg next to the angle: hypotenuse * cos(degrees). */
    public static double getAdjacent(int hypotenuse, double degrees)
    {
        return hypotenuse * Math.cos(Math.toRadians(degrees));
    }

    /** The leg opposite the angle: hypotenuse * sin(degrees). */
    public static double getOpposite(int hypotenuse, double degrees)
    {
        return hypotenuse * Math.sin(Math.toRadians(degrees));
    }
}
