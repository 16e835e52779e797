package S;

/**
 * Regroup record of a drawing: the ID given to the shapes of an ungrouped group, and the regroup
 * ID the group itself had before.
 */
public class OC
{
    /**
     * Final: a regroup record is not changed after it is made.
     */
    public final short m_fridNew;
    public final short m_fridOld;

    public OC(short fridNew, short fridOld)
    {
        m_fridNew = fridNew;
        m_fridOld = fridOld;
    }
}
