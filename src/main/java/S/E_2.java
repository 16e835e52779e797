package S;

/**
 * Controller of a drawing's host view: text-box editing of shapes.
 */
public interface E_2
{
    /**
     * Whether box is the text box being edited.
     */
    public boolean isEditTextbox(R.VC box);

    /** The area being edited, which cuts, copies and pastes text. */
    public CI.A_2 getEditTextboxArea();
}
