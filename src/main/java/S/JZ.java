package S;

/**
 * Text-box editing of the shape of a shape view (LB.I()).
 */
public interface JZ
{
    /**
     * In LB.I() this selects the shape with selection type 5; endEditTextbox() selects it with
     * type 0.
     */
    public void startEditTextbox() throws BI.D_2;

    public void endEditTextbox() throws BI.D_2;
}
