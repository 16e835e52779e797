package L;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Numeric helpers.
 */
public class Z_2
{
    private Z_2()
    {
    }

    /**
     * Rounds to the nearest integer, halves away from zero (2.5 gives 3, -2.5 gives -3).
     */
    public static int round5(double value)
    {
        return (int) (value < 0 ? -Math.floor(-value + 0.5) : Math.floor(value + 0.5));
    }

    public static int min(int a, int b, int c)
    {
        return Math.min(a, Math.min(b, c));
    }

    /** -1, 0 or 1 as a is less than, equal to or greater than b. */
    public static int compare(double a, double b)
    {
        return a < b ? -1 : a > b ? 1 : 0;
    }

    /**
     * The value rounded to the given number of significant digits, which takes away the noise
     * of binary fractions: 2.9999999999999996 with 14 digits gives 3.0. It goes through a
     * decimal form, so it is slow.
     */
    public static double fudgeSlow(double value, int digits)
    {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return new BigDecimal(value).round(new MathContext(digits, RoundingMode.HALF_EVEN)).doubleValue();
    }
}
