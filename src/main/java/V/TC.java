package V;

/**
 * The source of a pivot field drag, read by the drop targets.
 */
public interface TC
{
    RC getField();

    RF getPivotRange();

    /**
     * The area the field was dragged from; U_2.fromAPI turns it back into the area.
     */
    P_2 getArea();
}
