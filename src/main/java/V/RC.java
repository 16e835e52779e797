package V;

/**
 * Public API of a pivot field.
 */
public interface RC
{
    BF getField();

    int getPosition();

    /**
     * The area the field is in; RF.EArea lists the codes.
     */
    RF.EArea getOrientation();
}
