package B;

/**
 * Listener of the views of a chart: selection and view changes.
 */
public interface QF
{
    /**
     * Both get a PF that can hand out a controller bound to the view.
     */
    public void selectionChanged(PF ev);
    public void viewChanged(PF ev);
}
