package B;

import com.mirafen.CellException;

/**
 * Format of one chart element: fill, line, data-label type, font (C), number format (D) and
 * text style (I). Each part counts only where it is defined, so that a format read from one
 * element can be applied to another.
 */
public class HZ
{
    public final EZ C = new EZ();
    public final ZB D = new ZB();
    public final TextStyle I = new TextStyle();

    // Flags of the defined parts below.
    static final int FILL = 1, LINE = 2, LABEL = 4;
    int m_defined;
    int m_fill;
    int m_line;
    int m_weight;
    short m_labelType;

    /** The text-style part. */
    public static class TextStyle
    {
        private O.QI m_style;

        public void get(O.QI style)
        {
            // Leaves the given style unchanged when none was set.
            if (m_style != null)
                style.copy(m_style, null);
        }

        public void set(O.QI style) throws CellException
        {
            m_style = new O.QI();
            m_style.copy(style, null);
        }
    }

    /** Which values the data labels show (PI type flags). */
    public void setDataLabelType(short type)
    {
        m_labelType = type;
        // Marks the label part defined, so it counts when this format is applied.
        m_defined |= LABEL;
    }

    public void addFont(O.T_2 font)
    {
        C.set(font);
    }

    public int getFontColorIndex()
    {
        O.T_2 font = C.getFont();
        // Returns -1 when no font is defined.
        return font != null ? font.getColor().getIndex() : -1;
    }

    void setFill(int color)
    {
        m_fill = color;
        m_defined |= FILL;
    }

    void setLine(int color, int weight)
    {
        m_line = color;
        m_weight = weight;
        // Colour and weight form one part, so setting the line defines both.
        m_defined |= LINE;
    }
}
