package S;

import BI.AF;

/**
 * Shape type of the public API. The constants are made in the order of the model's type codes
 * (JB.m_eType), so getValue() is the code.
 */
public final class SI extends AF
{
    /**
     * The declaration order is the type code, from eNone 0 to eGroup 4; a constant added between
     * them shifts the later codes.
     */
    public static final SI eNone = new SI();
    public static final SI eAutoShape = new SI();
    public static final SI eEmbeddedObject = new SI();
    public static final SI ePicture = new SI();
    public static final SI eGroup = new SI();

    /**
     * Indexed by type code, in the same order as above.
     */
    static final SI[] s_values = { eNone, eAutoShape, eEmbeddedObject, ePicture, eGroup };

    private SI()
    {
    }
}
