package B;

/**
 * Chart statics: copy helpers, sizer cursors and the argument checks of the chart API.
 */
public class LZ
{
    /** A copy of the object in the copy context (null stays null). */
    public static Object clone(Object obj, BI.EI context)
    {
        // A non-null object must be a BI.II_2, or the cast throws.
        return obj == null ? null : ((BI.II_2)obj).clone(context);
    }

    /** The copy of the object already made in the context, or the object itself. */
    public static Object getDstCopy(Object obj, BI.EI context)
    {
        return obj == null ? null : ((BI.II_2)obj).getDstCopy(context);
    }

    // Toolkit cursors of the eight sizer handles, in the order OD adds them: the corners
    // (top left, top right, bottom left, bottom right), top and bottom, left and right.
    private static final short[] SIZER_CURSORS = { 6, 7, 4, 5, 8, 9, 10, 11 };

    public static short getCursor(int handle)
    {
        // Handles past 7 wrap around, so 8 is top left again; a negative handle keeps its sign
        // under % and gives a negative index.
        return SIZER_CURSORS[handle % SIZER_CURSORS.length];
    }

    public static boolean checkBarGapRatio(int gap)
    {
        // From 0 to 500 inclusive.
        return gap >= 0 && gap <= 500;
    }

    public static boolean checkChartType(short type)
    {
        // COMBINATION falls in this range, but RD.checkType refuses it for a series.
        return type >= 0 && type <= 9;
    }

    public static boolean checkDataPointExplosion(int explosion)
    {
        // From 0 to 400 inclusive, the same range as checkExplosion.
        return explosion >= 0 && explosion <= 400;
    }

    public static boolean checkExplosion(int explosion)
    {
        return explosion >= 0 && explosion <= 400;
    }

    /** Bottom, corner, top, right, left. */
    public static boolean checkLegendPlacement(short placement)
    {
        return placement >= 0 && placement <= 4;
    }

    /** Not plotted, zero, interpolated. */
    public static boolean checkEmptyValuesType(short type)
    {
        return type >= 0 && type <= 2;
    }

    public static boolean checkYAxisCount(int count)
    {
        // A chart has one or two value axes.
        return count >= 1 && count <= 2;
    }
}
