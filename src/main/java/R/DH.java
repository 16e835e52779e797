package R;

import BI.NZ;

/**
 * Object properties of a shape format: how the object follows the cells under it, and whether it
 * is printed. FH implements it.
 */
public interface DH extends NZ
{
    public static final class EProperty extends NZ.EProperty
    {
        /**
         * Static, so the count runs across every property of this group. Each call hands out the
         * next position, 0, 1, and so on.
         */
        private static int  nextPosition    = 0;

        public int getNextPosition()
        {
            return nextPosition++;
        }
    }

    public static final EProperty   ePlacement      = new EProperty();
    public static final EProperty   ePrintObject    = new EProperty();

    public YG.EPlacement getPlacementStyle();
    public void setPlacementStyle( YG.EPlacement placement );
    public boolean isPrintObject();
    public void setPrintObject( boolean printObject );
}
