package B;

/**
 * Font part of a chart format: a font and whether it and its colour are defined.
 */
public class EZ
{
    /** Property flags of isDefineProp. */
    public static final int eFont = 1;
    public static final int eColor = 2;

    private int m_defined;
    private O.T_2 m_font;

    public boolean isDefined()
    {
        // True when either the font or the colour flag is set.
        return m_defined != 0;
    }

    public boolean isDefineProp(int prop)
    {
        return (m_defined & prop) != 0;
    }

    /** Copies the defined font into the given font. */
    public void get(O.T_2 font)
    {
        // Leaves the given font unchanged when no font was set.
        if (m_font != null)
            font.copy(m_font);
    }

    /** Takes the font, with its colour, as this part's font. */
    public void set(O.T_2 font)
    {
        m_font = new O.T_2(font);
        // Both flags are set together, so the colour counts as defined whenever the font does.
        m_defined = eFont | eColor;
    }

    O.T_2 getFont()
    {
        return m_font;
    }
}
