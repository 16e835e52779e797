package O;

/**
 * Character buffer of a rich text: the characters and their font runs.
 */
public class NI extends BI.T_2
{
    public PI m_textRuns;

    public NI()
    {
    }

    /** Takes the characters of the text, with the given runs. */
    public NI(BI.T_2 text, PI runs)
    {
        super(text);
        m_textRuns = runs;
    }

    public PI getTextRuns()
    {
        return m_textRuns;
    }

    public void setTextRuns(PI runs)
    {
        m_textRuns = runs;
    }

    /** The runs of a text that has them (an NI), otherwise null. */
    public static PI getTextRuns(BI.T_2 text)
    {
        return text instanceof NI ? ((NI)text).m_textRuns : null;
    }
}
