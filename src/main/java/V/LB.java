package V;

/**
 * Settings of a pivot field as a value: the visibility of each of its items, read from a field
 * (I) and applied to a field (Z).
 */
public class LB implements KB
{
    private boolean[] visible = new boolean[0];

    /** Item visibility needs nothing of the group. */
    public LB(BI.CC group)
    {
    }

    /** Reads the settings of the field. */
    protected void I(PivotField field)
    {
        // The array is replaced, so its length always follows the field read last.
        visible = new boolean[field.getItemCount()];
        for (int i = 0; i < visible.length; i++) {
            visible[i] = field.getItem(i).isVisible();
        }
    }

    /** Applies the settings to the field; items beyond the read ones are left as they are. */
    protected void Z(PivotField field)
    {
        // This is bounded by both lengths. An LB that was never read has length 0 and changes
        // nothing.
        int count = Math.min(visible.length, field.getItemCount());
        for (int i = 0; i < count; i++) {
            field.getItem(i).setVisibility(visible[i]);
        }
    }

    public int getItemCount()
    {
        return visible.length;
    }

    public boolean isVisible(int index)
    {
        // An index outside 0 to getItemCount()-1 throws ArrayIndexOutOfBoundsException.
        return visible[index];
    }
}
