package com.mirafen;

/**
 * The public wrapper of a drawing object of a known kind: a picture (PictureShape) or a chart
 * (ChartShape).
 */
public abstract class ShapeObj
{
    protected final GRObject grObject;

    /**
     * @param kind the kind of the object (3 a picture, 5 a chart), which the subclass stands for
     */
    ShapeObj(GRObject object, short kind)
    {
        // kind is not stored; the subclass alone stands for it.
        this.grObject = object;
    }

    abstract GRObject I();

    /**
     * The wrapper of the object, or of the next object after it that is a picture or a chart;
     * null when there is none.
     */
    static ShapeObj getNextShapeObj(GRObject object)
    {
        for (; object != null; object = object.getNextObject()) {
            // The chart test comes first, so a chart is never wrapped as a picture, whatever its
            // shape.
            if (object instanceof GRChart) {
                return new ChartShape(((GRChart) object).getFcChart());
            }
            // Objects of other kinds are skipped; the loop ends at null.
            if (object.getShapeImpl() instanceof S.JC) {
                return new PictureShape(object, (short) 3);
            }
        }
        return null;
    }
}
