package B;

/**
 * A selectable item of a chart view (chart area, plot, axis, series, point, label ...).
 */
public interface MD
{
    public short getSelectedType();
    public Object getSelectedItem();
    public String getSelectedTip();
    /** Fills index and sub-index of the item (series and point, axis type and index). */
    public void getAPISelectionParams(int[] coords);
    public void getSelectionRgn(O.RZ rgn);
    public boolean isSelectionPaintable();
    public void delete();
}
