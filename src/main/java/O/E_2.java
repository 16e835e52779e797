/*
 * Holds a border's four side styles, diagonal style, five colours and two diagonal flags in public
 * fields. set replaces all of them from plain ints, while copy takes them from another border.
 * equals and hashCode cover every field, so two borders with the same values match as map keys.
 */
package O;

/**
 * Border of a cell format: style and colour of the four sides and of the diagonal, and which
 * diagonals are drawn.
 */
public class E_2
{
    public int m_nTopStyle;
    public int m_nBottomStyle;
    public int m_nLeftStyle;
    public int m_nRightStyle;
    public int m_nDiagonalStyle;
    /**
     * Each colour starts as index-only palette index 0, so equals and hashCode work on a new
     * border before set is called.
     */
    public JZ m_nTopColor = new JZ(0);
    public JZ m_nBottomColor = new JZ(0);
    public JZ m_nLeftColor = new JZ(0);
    public JZ m_nRightColor = new JZ(0);
    public JZ m_nDiagonalColor = new JZ(0);
    public boolean m_bDiagonalUp;
    public boolean m_bDiagonalDown;

    public E_2()
    {
    }

    /**
     * Sets the styles and the colour indexes of the left, top, right and bottom sides and of the
     * diagonal, and which diagonals are drawn.
     */
    public void set(int leftStyle, int topStyle, int rightStyle, int bottomStyle,
                    int diagonalStyle, int leftColor, int topColor, int rightColor,
                    int bottomColor, int diagonalColor, boolean diagonalUp, boolean diagonalDown)
    {
        m_nLeftStyle = leftStyle;
        m_nTopStyle = topStyle;
        m_nRightStyle = rightStyle;
        m_nBottomStyle = bottomStyle;
        m_nDiagonalStyle = diagonalStyle;
        // Each colour becomes an index-only JZ, which keeps only the low byte of the index. For
        // example, 256 and 0 end up as the same colour.
        m_nLeftColor = new JZ(leftColor);
        m_nTopColor = new JZ(topColor);
        m_nRightColor = new JZ(rightColor);
        m_nBottomColor = new JZ(bottomColor);
        m_nDiagonalColor = new JZ(diagonalColor);
        m_bDiagonalUp = diagonalUp;
        m_bDiagonalDown = diagonalDown;
    }

    /** Takes every value of the source (the colours are immutable and shared). */
    public void copy(E_2 src)
    {
        m_nTopStyle = src.m_nTopStyle;
        m_nBottomStyle = src.m_nBottomStyle;
        m_nLeftStyle = src.m_nLeftStyle;
        m_nRightStyle = src.m_nRightStyle;
        m_nDiagonalStyle = src.m_nDiagonalStyle;
        // Sharing the JZ objects is enough because their fields are final and cannot change after
        // construction.
        m_nTopColor = src.m_nTopColor;
        m_nBottomColor = src.m_nBottomColor;
        m_nLeftColor = src.m_nLeftColor;
        m_nRightColor = src.m_nRightColor;
        m_nDiagonalColor = src.m_nDiagonalColor;
        m_bDiagonalUp = src.m_bDiagonalUp;
        m_bDiagonalDown = src.m_bDiagonalDown;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof E_2))
            return false;
        E_2 b = (E_2)o;
        // Styles and flags compare directly. Colours compare by JZ.Equal, which checks the index
        // and the index-only flag, and checks RGB only when the colour is not index-only.
        return m_nTopStyle == b.m_nTopStyle && m_nBottomStyle == b.m_nBottomStyle
            && m_nLeftStyle == b.m_nLeftStyle && m_nRightStyle == b.m_nRightStyle
            && m_nDiagonalStyle == b.m_nDiagonalStyle
            && m_nTopColor.Equal(b.m_nTopColor) && m_nBottomColor.Equal(b.m_nBottomColor)
            && m_nLeftColor.Equal(b.m_nLeftColor) && m_nRightColor.Equal(b.m_nRightColor)
            && m_nDiagonalColor.Equal(b.m_nDiagonalColor)
            && m_bDiagonalUp == b.m_bDiagonalUp && m_bDiagonalDown == b.m_bDiagonalDown;
    }

    public int hashCode()
    {
        int h = m_nTopStyle;
        h = h * 31 + m_nBottomStyle;
        h = h * 31 + m_nLeftStyle;
        h = h * 31 + m_nRightStyle;
        h = h * 31 + m_nDiagonalStyle;
        h = h * 31 + m_nTopColor.hashCode();
        h = h * 31 + m_nBottomColor.hashCode();
        h = h * 31 + m_nLeftColor.hashCode();
        h = h * 31 + m_nRightColor.hashCode();
        h = h * 31 + m_nDiagonalColor.hashCode();
        // Multiplying by 4 frees the two lowest bits for the diagonals: up adds 2, down adds 1 and
        // both add 3.
        return h * 4 + (m_bDiagonalUp ? 2 : 0) + (m_bDiagonalDown ? 1 : 0);
    }
}
