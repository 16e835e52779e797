/*
 * Declares the border part of a format. Eight EProperty constants name the edges, the inside lines
 * and the diagonals, and fourteen EStyle constants carry style codes 0 to 13. Callers pass one of
 * each to the style and colour accessors below. Every EProperty draws its position from one
 * counter that all instances share, so a position depends on the order of getNextPosition calls,
 * not on which property makes the call.
 */
package R;

import BI.NZ;
import BI.OC;

/**
 * Border part of a cell format: a style and a colour for each edge, the inside edges of a range
 * and the two diagonals. GZ implements it.
 */
public interface EZ extends NZ
{
    public static final class EProperty extends NZ.EProperty
    {
        /**
         * Static, so all EProperty instances share it; it starts at 0.
         */
        private static int  nextPosition    = 0;

        public int getNextPosition()
        {
            // Returns the count, then raises it. The first call anywhere gives 0 and the second
            // gives 1, so calling it twice on one property gives it two different numbers.
            return nextPosition++;
        }
    }

    /**
     * A border line style; getValue() is its style code (0 none to 13 slanted dash-dot), the code
     * GZ.styleFor maps back to the style.
     */
    public static final class EStyle
    {
        private final int   value;

        /**
         * The constructor is package-private, so only code in package R can make a style.
         */
        EStyle( int value )
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * These are the keys passed as prop to every accessor below.
     */
    public static final EProperty   eBorderTop              = new EProperty();
    public static final EProperty   eBorderLeft             = new EProperty();
    public static final EProperty   eBorderBottom           = new EProperty();
    public static final EProperty   eBorderRight            = new EProperty();
    public static final EProperty   eBorderInsideHoriz      = new EProperty();
    public static final EProperty   eBorderInsideVert       = new EProperty();
    public static final EProperty   eBorderDiagUp           = new EProperty();
    public static final EProperty   eBorderDiagDown         = new EProperty();

    /**
     * The codes follow declaration order, one per constant, from 0 to 13.
     */
    public static final EStyle      eBorderNone             = new EStyle( 0 );
    public static final EStyle      eBorderThin             = new EStyle( 1 );
    public static final EStyle      eBorderMedium           = new EStyle( 2 );
    public static final EStyle      eBorderDashed           = new EStyle( 3 );
    public static final EStyle      eBorderDotted           = new EStyle( 4 );
    public static final EStyle      eBorderThick            = new EStyle( 5 );
    public static final EStyle      eBorderDouble           = new EStyle( 6 );
    public static final EStyle      eBorderHair             = new EStyle( 7 );
    public static final EStyle      eBorderMediumDashed     = new EStyle( 8 );
    public static final EStyle      eBorderDashDot          = new EStyle( 9 );
    public static final EStyle      eBorderMediumDashDot    = new EStyle( 10 );
    public static final EStyle      eBorderDashDotDot       = new EStyle( 11 );
    public static final EStyle      eBorderMediumDashDotDot = new EStyle( 12 );
    public static final EStyle      eBorderSlantedDashDot   = new EStyle( 13 );

    public EStyle getStyle( EProperty prop );
    public void setStyle( EProperty prop, EStyle style );
    /**
     * This overload takes the style as a raw short code and may throw OC, which the EStyle
     * overload does not declare.
     */
    public void setStyle( EProperty prop, short style ) throws OC;
    public int getColor( EProperty prop );
    public void setColor( EProperty prop, int color );
    public int getColorIndex( EProperty prop );
    public void setColorIndex( EProperty prop, int colorIndex );
    public void setStyleAndColor( EProperty prop, EStyle style, int color );
    public void setStyleAndColorIndex( EProperty prop, EStyle style, int colorIndex );
    /**
     * Like the overload above, this one takes a short code and declares OC.
     */
    public void setStyleAndColorIndex( EProperty prop, short style, int colorIndex ) throws OC;
}
