package R;

import BI.NZ;

/**
 * Alignment part of a cell or shape format. Its properties are numbered with the other alignment
 * properties of O.A_2, so one H_2 keeps the flags of all of them.
 */
public interface G_2 extends NZ
{
    /**
     * A text orientation value; getValue() is its rotation code.
     */
    public static final class EOrientation
    {
        private final int   value;

        EOrientation( int value )
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Typed as O.A_2.EProperty, so they are numbered with the other alignment properties rather
     * than in a sequence of their own.
     */
    public static final O.A_2.EProperty eIndent             = new O.A_2.EProperty();
    public static final O.A_2.EProperty eMergeCells         = new O.A_2.EProperty();

    /**
     * Rotation code 0.
     */
    public static final EOrientation    eOrientationNone    = new EOrientation( 0 );

    public int getIndent();
    public boolean isMergeCells();
}
