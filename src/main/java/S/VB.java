package S;

/**
 * An operation that the shape does not support: on this kind of object, or on a shape inside a
 * group. Like other refused edits it is a BI.D_2.
 */
public class VB extends BI.D_2
{
    /**
     * Resource numbers 80 and 81; OZ uses 82.
     */
    public static final EType eNotSupportedByObject = new EType(A.Resources.class, 0x40000000 + 80, (short) 80);
    public static final EType eNotSupportedByGroupedShape = new EType(A.Resources.class, 0x40000000 + 81, (short) 81);

    public VB(EType type)
    {
        super(type);
    }
}
