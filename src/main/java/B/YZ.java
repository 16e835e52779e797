package B;

/**
 * A line element of a chart view made of polyline segments (B_3), such as the leader lines of
 * data labels: painted with its own pen and selectable as a whole.
 */
public abstract class YZ implements MD
{
    protected final DB m_view;
    /** The segments. */
    protected final BI.S_2 B_3;
    private final short m_kind;
    private final short m_thickness;
    /** Selection handles only at the ends' middles (limited) ... */
    protected boolean Z;
    /** ... and at the ends of the path. */
    protected boolean C;

    protected YZ(DB view, Class segmentClass, int kind, short thickness, boolean highlight, boolean scaled)
    {
        m_view = view;
        B_3 = new BI.S_2(segmentClass);
        // kind is kept as a short and returned by getSelectedType.
        m_kind = (short)kind;
        m_thickness = thickness;
        Z = highlight;
        C = scaled;
    }

    public int getSegmentCount()
    {
        return B_3.getSize();
    }

    /** Whether there is anything to draw. */
    boolean Z()
    {
        // After delete() there are no segments, so nothing is drawn.
        return getSegmentCount() > 0;
    }

    /** The selectable item of the element. */
    MD C()
    {
        return this;
    }

    void selectPen(O.L_2 dc)
    {
        // thick lines are drawn dark grey, thin ones black
        dc.setPen(m_thickness > 1 ? 23 : 8);
    }

    /** Hit test in API mode: the element is pending when it is the wanted selection. */
    void I(OD state)
    {
        state.checkAPISelection(C());
    }

    public short getSelectedType()
    {
        return m_kind;
    }

    public Object getSelectedItem()
    {
        // The element itself is both the selection and its item.
        return this;
    }

    public String getSelectedTip()
    {
        // The element has no tooltip text.
        return null;
    }

    public void getAPISelectionParams(int[] coords)
    {
    }

    public boolean isSelectionPaintable()
    {
        return true;
    }

    public void delete()
    {
        // Only the segments are dropped; pen thickness, kind and the flags stay.
        B_3.setSize(0, false);
    }
}
