/*
 * Declares the four crop edges of a picture as double getters and range-checked setters, with one
 * property key per edge. Each call to getNextPosition returns the next integer, starting at 0,
 * from a counter shared by every EProperty.
 */
package S;

import BI.NZ;
import BI.OC;

public interface BC extends NZ
{
    public final static BC.EProperty eCropBottom = new BC.EProperty();
    public final static BC.EProperty eCropLeft = new BC.EProperty();
    public final static BC.EProperty eCropRight = new BC.EProperty();
    public final static BC.EProperty eCropTop = new BC.EProperty();

    public double getCropBottom();
    public double getCropLeft();
    public double getCropRight();
    public double getCropTop();

    public void setCropBottom(double cropBottom) throws OC;
    public void setCropLeft(double cropLeft) throws OC;
    public void setCropRight(double cropRight) throws OC;
    public void setCropTop(double cropTop) throws OC;

    public final static class EProperty extends NZ.EProperty
    {
        private static int nextPos=0;

        public int getNextPosition()
        {
            return nextPos++;
        }
    }
}
