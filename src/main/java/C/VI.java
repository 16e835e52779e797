package C;

/**
 * Text constant token of a formula.
 */
public class VI extends Z.TC
{
    public String m_text;

    public VI(String text)
    {
        super(0x17);
        // The text is kept as given; a null text is not refused.
        m_text = text;
    }
}
