package R;

/**
 * Shape anchor of the API, given in cells: a copy of a shape's client anchor (QC) that the
 * caller may change and set back on the shape.
 */
public class IH implements S.IB
{
    final QC m_anchor = new QC();

    public IH(QC src, YH sheet)
    {
        // The anchor is copied, so later changes do not reach the shape until the anchor is set
        // back on it.
        m_anchor.copy(src, null);
    }

    /**
     * eMoveAndSize, eMove or eFreeFloating: whether the shape follows the cells in place and
     * size.
     */
    public void setPlacementStyle(YG.EPlacement placement)
    {
        // eMoveAndSize clears both flags, eMove sets only m_bDontSize, and eFreeFloating sets
        // both.
        m_anchor.m_bDontMove = placement == YG.eFreeFloating;
        m_anchor.m_bDontSize = placement != YG.eMoveAndSize;
    }
}
