package S;

/**
 * Public API of a drawing model (DI_2): the editing operations of CI_2 and text editing of a
 * shape's text box.
 */
public interface FI_2 extends CI_2
{
    public boolean isEditText(XC shape);

    /**
     * startEditText and endEditText bracket the editing of one shape's text.
     */
    public void startEditText(XC shape) throws BI.D_2;

    public void endEditText(XC shape) throws BI.D_2;
}
