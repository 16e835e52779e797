package O;

import BI.CC;
import BI.DB;
import BI.EI;
import BI.II_2;
import BI.MB;
import BI.YF;

/**
 * A font: face name, height in twips, style flags, character set and colour. Fonts are shared
 * records of the book's font pool, so two equal fonts (compare gives 0) are one entry.
 * <p>
 * A chart font may carry a font basis (U_2): the height it was given for a chart of a known
 * size, from which it is scaled when the chart is resized.
 */
public class T_2 extends YF
{
    public String m_name;
    /** Height in twips (1/20 point). */
    public int m_nHeight;
    public boolean m_bBold;
    public boolean m_bItalic;
    public boolean m_bUnderline;
    public boolean m_bStrikeout;
    public int m_iCharSet;
    /** Set on the pool's placeholder entry, which must never be matched by another font. */
    public boolean m_bNeverEverUse;

    private boolean outline;
    private boolean shadow;
    private int family;
    private JZ color = new JZ(0);
    private U_2 basis;
    /** The group the font was made for; copies are made in the same group. */
    private CC group;

    public T_2()
    {
    }

    public T_2(CC group)
    {
        this.group = group;
    }

    public T_2(M.Z_2 app)
    {
        this(app.getGroup());
    }

    public T_2(T_2 src)
    {
        // Taking the source's group first keeps the copy in the same group.
        this(src.group);
        copy(src);
    }

    /** A font of the given face, height (twips) and style, in no group. */
    public T_2(String name, int height, boolean bold, boolean italic)
    {
        // The group stays null, so sharedNewInstance makes copies in no group as well.
        setFont(height, name, bold, italic);
    }

    public T_2(CC group, String name, int height, boolean bold, boolean italic)
    {
        this(group);
        setFont(height, name, bold, italic);
    }

    /**
     * The locale's sans-serif font of the application's group, at the height (twips) adjusted for
     * the locale.
     */
    public static T_2 getLocalSansSerif(M.Z_2 app, int height, boolean bold, boolean italic)
    {
        CC g = app.getGroup();
        T_2 font = new T_2(g);
        // The height is adjusted for the locale before it is stored, so callers pass the unscaled
        // twips.
        font.setFont(adjustHeight(height, g), DB.getDocFontSansSerif(g.getUILocale()), bold, italic);
        return font;
    }

    /** A font height (twips) scaled by the font scale of the group's UI locale. */
    public static int adjustHeight(int height, CC group)
    {
        // Adding .5 before the cast rounds non-negative results half up, e.g. height 210 at scale
        // 1.25 gives 262.5 + .5, stored as 263.
        return (int)(height * DB.getFontScale(group.getUILocale()) + .5);
    }

    protected MB sharedNewInstance(EI ei)
    {
        // Only the group is set here; the attributes follow through sharedCopy.
        return new T_2(group);
    }

    protected void sharedCopy(II_2 src, EI ei)
    {
        copy((T_2)src);
    }

    /** Takes every attribute of the source font, its font basis included. */
    public void copy(T_2 src)
    {
        m_name = src.m_name;
        m_nHeight = src.m_nHeight;
        m_bBold = src.m_bBold;
        m_bItalic = src.m_bItalic;
        m_bUnderline = src.m_bUnderline;
        m_bStrikeout = src.m_bStrikeout;
        m_iCharSet = src.m_iCharSet;
        m_bNeverEverUse = src.m_bNeverEverUse;
        outline = src.outline;
        shadow = src.shadow;
        family = src.family;
        // The colour object is shared with the source. The basis below is a fresh copy, so the two
        // fonts can scale apart.
        color = src.color;
        if (src.basis == null)
            basis = null;
        else
        {
            basis = new U_2();
            basis.copy(src.basis);
        }
    }

    /**
     * 0 when the other font has the same attributes (font basis included), otherwise 1. The
     * pool's placeholder font is equal to no other font.
     */
    public int compare(II_2 other)
    {
        if (other == this)
            return 0;
        if (!(other instanceof T_2))
            return 1;
        T_2 f = (T_2)other;
        // Comes after the identity check, so the placeholder font still equals itself.
        if (m_bNeverEverUse || f.m_bNeverEverUse)
            return 1;
        // Names are compared with case, unlike the cell font part, which ignores case.
        boolean same = (m_name == null ? f.m_name == null : m_name.equals(f.m_name))
            && m_nHeight == f.m_nHeight
            && m_bBold == f.m_bBold
            && m_bItalic == f.m_bItalic
            && m_bUnderline == f.m_bUnderline
            && m_bStrikeout == f.m_bStrikeout
            && m_iCharSet == f.m_iCharSet
            && outline == f.outline
            && shadow == f.shadow
            && family == f.family
            && color.Equal(f.color)
            && (basis == null ? f.basis == null : basis.equals(f.basis));
        return same ? 0 : 1;
    }

    public boolean equals(Object o)
    {
        return o instanceof T_2 && compare((T_2)o) == 0;
    }

    /**
     * Uses only fields that compare also checks, so equal fonts always hash alike. Colour, basis,
     * outline, shadow and family are left out and only cause collisions.
     */
    public int hashCode()
    {
        int h = m_name == null ? 0 : m_name.hashCode();
        h = h * 31 + m_nHeight;
        // The four style flags add up to a distinct value from 0 to 15.
        h = h * 31 + (m_bBold ? 1 : 0) + (m_bItalic ? 2 : 0) + (m_bUnderline ? 4 : 0)
            + (m_bStrikeout ? 8 : 0);
        return h * 31 + m_iCharSet;
    }

    /** Sets the height (twips), the face and the style; the other attributes are reset. */
    public void setFont(int height, String name, boolean bold, boolean italic)
    {
        // Underline, strikeout, outline, shadow, family and character set go back to false or 0.
        // Colour and font basis are kept.
        setFont(height, bold, italic, false, false, false, false, 0, name, 0);
    }

    /** Sets every attribute except the colour and the font basis. */
    public void setFont(int height, boolean bold, boolean italic, boolean underline,
                        boolean strikeout, boolean outline, boolean shadow, int family,
                        String name, int charSet)
    {
        m_nHeight = height;
        m_bBold = bold;
        m_bItalic = italic;
        m_bUnderline = underline;
        m_bStrikeout = strikeout;
        this.outline = outline;
        this.shadow = shadow;
        this.family = family;
        m_name = name;
        m_iCharSet = charSet;
    }

    public String getName()
    {
        return m_name;
    }

    public void setFontName(String name)
    {
        m_name = name;
    }

    /** Height in twips. */
    public int getHeight()
    {
        return m_nHeight;
    }

    /** Sets the height in twips. */
    public void setSize(short height)
    {
        m_nHeight = height;
    }

    public boolean getBold()
    {
        return m_bBold;
    }

    public boolean getItalic()
    {
        return m_bItalic;
    }

    public void setItalic(boolean italic)
    {
        m_bItalic = italic;
    }

    public boolean getUnderline()
    {
        return m_bUnderline;
    }

    public boolean getStrikeout()
    {
        return m_bStrikeout;
    }

    public int getCharSet()
    {
        return m_iCharSet;
    }

    public void setCharSet(int charSet)
    {
        m_iCharSet = charSet;
    }

    public JZ getColor()
    {
        return color;
    }

    public void setColor(JZ color)
    {
        this.color = color;
    }

    public boolean isFontBasis()
    {
        return basis != null;
    }

    public U_2 getFontBasis()
    {
        return basis;
    }

    /**
     * Gives the font a new basis at its current height. The chart size is not known yet, so the
     * basis is not established until the owner sets it.
     */
    public void initFontBasis()
    {
        basis = new U_2();
        // The basis holds the height as a short, so a height above 32767 twips does not survive
        // the cast. Width and height stay 0, so isSizeBasisEstablished is false.
        basis.m_sFontHeight = (short)m_nHeight;
    }

    public void clearFontBasis()
    {
        basis = null;
    }
}
