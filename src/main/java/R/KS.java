package R;

import BI.EI;
import BI.GS;
import BI.II_2;
import BI.YF;

import O.E_2;
import O.JZ;
import O.T_2;

/**
 * One cell format: font, value format, validation rule, alignment, border, fill and protection,
 * with a use flag for each group of parts. Formats are shared records of the book's format table
 * (RI.m_formats, an NS), so a change is made on a clone that is then registered (RI.newFormat).
 */
public class KS extends YF
{
    public T_2      m_font;
    public GS       m_valueFormat;
    /** The validation rule. */
    public EL       D;
    public E_2      m_border            = new E_2();
    public byte     m_nFillPattern;
    public JZ       m_nFGColor          = new JZ( 0 );
    public JZ       m_nBGColor          = new JZ( 0 );
    public short    m_eVAlignment;
    public short    m_eOrientation;
    public short    m_eReadingOrder;
    public boolean  m_bWrap;
    public boolean  m_bShrinkToFit;
    public boolean  m_bMergeCells;
    public boolean  m_bLocked;
    public boolean  m_bHidden;
    public boolean  m_isPivotRangeButton;
    private short   horizontalAlignment;
    private int     indent;
    /** Text entered with a leading apostrophe (the 123 prefix). */
    private boolean prefix123;

    // Which groups of parts this format sets, rather than taking them from its style.
    public boolean  m_bUseFont;
    public boolean  m_bUseFormat;
    public boolean  m_bUseAlignmentAndWrap;
    public boolean  m_bUseBorder;
    public boolean  m_bUsePattern;
    public boolean  m_bUseLockedAndHidden;

    /** A style format, as the built-in formats except 15 are. */
    public boolean  B;
    /** The style this format is based on, or null. */
    public KS       F;
    /**
     * Marks set while a range's formats are read (EC): Z once the format was compared as a cell
     * format, I once the rows of a row format were taken. B() clears both.
     */
    public boolean  Z;
    public boolean  I;

    public KS()
    {
    }

    /**
     * Sets every part. The border is copied (null leaves no border); parentIndex, the index of
     * the style in a file, is kept as the style object F by the caller.
     */
    public void I( T_2 font, GS valueFormat, EL rule, boolean locked, boolean hidden,
        boolean style, boolean prefix, int parentIndex, E_2 border, short hAlign, int indent,
        boolean wrap, short vAlign, short orientation, boolean shrinkToFit, short readingOrder,
        boolean useFont, boolean useFormat, boolean useAlignment, boolean useBorder,
        boolean usePattern, boolean useProtection, int fillPattern, int fgColor, int bgColor,
        boolean mergeCells )
    {
        // Font, value format and rule are kept as given, shared with the caller.
        m_font = font;
        m_valueFormat = valueFormat;
        D = rule;
        m_bLocked = locked;
        m_bHidden = hidden;
        B = style;
        prefix123 = prefix;
        // A fresh border each time, so this format never shares the caller's border object.
        m_border = new E_2();
        if( border != null )
            m_border.copy( border );
        horizontalAlignment = hAlign;
        this.indent = indent;
        m_bWrap = wrap;
        m_eVAlignment = vAlign;
        m_eOrientation = orientation;
        m_bShrinkToFit = shrinkToFit;
        m_eReadingOrder = readingOrder;
        m_bUseFont = useFont;
        m_bUseFormat = useFormat;
        m_bUseAlignmentAndWrap = useAlignment;
        m_bUseBorder = useBorder;
        m_bUsePattern = usePattern;
        m_bUseLockedAndHidden = useProtection;
        // Narrowed to a byte; both colours get new JZ objects.
        m_nFillPattern = (byte)fillPattern;
        m_nFGColor = new JZ( fgColor );
        m_nBGColor = new JZ( bgColor );
        m_bMergeCells = mergeCells;
    }

    /**
     * Lays the parts that the other format uses over this one (a row format over a column
     * format).
     */
    public void I( KS other )
    {
        // Only groups flagged in other are taken, and each one sets its own flag, so the result
        // says that it sets them. The merge flag, 123 prefix, style flag and parent belong to no
        // group and stay as they are.
        if( other.m_bUseFont )
        {
            m_font = other.m_font;
            m_bUseFont = true;
        }
        if( other.m_bUseFormat )
        {
            m_valueFormat = other.m_valueFormat;
            m_bUseFormat = true;
        }
        if( other.m_bUseAlignmentAndWrap )
        {
            horizontalAlignment = other.horizontalAlignment;
            indent = other.indent;
            m_eVAlignment = other.m_eVAlignment;
            m_eOrientation = other.m_eOrientation;
            m_eReadingOrder = other.m_eReadingOrder;
            m_bWrap = other.m_bWrap;
            m_bShrinkToFit = other.m_bShrinkToFit;
            m_bUseAlignmentAndWrap = true;
        }
        if( other.m_bUseBorder )
        {
            // The border is copied into this format's own object, while the font and value format
            // records are shared.
            m_border.copy( other.m_border );
            m_bUseBorder = true;
        }
        if( other.m_bUsePattern )
        {
            m_nFillPattern = other.m_nFillPattern;
            // The colour objects are shared by reference; the pivot button flag travels with the
            // pattern group.
            m_nFGColor = other.m_nFGColor;
            m_nBGColor = other.m_nBGColor;
            m_isPivotRangeButton = other.m_isPivotRangeButton;
            m_bUsePattern = true;
        }
        if( other.m_bUseLockedAndHidden )
        {
            m_bLocked = other.m_bLocked;
            m_bHidden = other.m_bHidden;
            m_bUseLockedAndHidden = true;
        }
    }

    protected void sharedCopy( II_2 src, EI ei )
    {
        KS s = (KS)src;
        // Shared records (font, value format, rule, style) map to their copies in the context,
        // if any; the border is the format's own and is duplicated.
        m_font = (T_2)dst( s.m_font, ei );
        m_valueFormat = (GS)dst( s.m_valueFormat, ei );
        D = (EL)dst( s.D, ei );
        F = (KS)dst( s.F, ei );
        m_border = new E_2();
        // The copy gets its own border, as I(...) does.
        m_border.copy( s.m_border );
        m_nFillPattern = s.m_nFillPattern;
        m_nFGColor = s.m_nFGColor;
        m_nBGColor = s.m_nBGColor;
        m_eVAlignment = s.m_eVAlignment;
        m_eOrientation = s.m_eOrientation;
        m_eReadingOrder = s.m_eReadingOrder;
        m_bWrap = s.m_bWrap;
        m_bShrinkToFit = s.m_bShrinkToFit;
        m_bMergeCells = s.m_bMergeCells;
        m_bLocked = s.m_bLocked;
        m_bHidden = s.m_bHidden;
        m_isPivotRangeButton = s.m_isPivotRangeButton;
        horizontalAlignment = s.horizontalAlignment;
        indent = s.indent;
        prefix123 = s.prefix123;
        m_bUseFont = s.m_bUseFont;
        m_bUseFormat = s.m_bUseFormat;
        m_bUseAlignmentAndWrap = s.m_bUseAlignmentAndWrap;
        m_bUseBorder = s.m_bUseBorder;
        m_bUsePattern = s.m_bUsePattern;
        m_bUseLockedAndHidden = s.m_bUseLockedAndHidden;
        B = s.B;
        // The read marks are copied too, although compare ignores them.
        Z = s.Z;
        I = s.I;
    }

    private static Object dst( II_2 record, EI ei )
    {
        // A null record stays null.
        return record == null ? null : record.getDstCopy( ei );
    }

    /**
     * 0 when the other format has equal parts, use flags and style, otherwise 1; the read marks
     * do not count.
     */
    public int compare( II_2 other )
    {
        // Only 0 or 1 comes back, so this gives equality, not an order.
        if( other == this )
            return 0;
        // Anything that is not a KS always differs.
        if( !( other instanceof KS ) )
            return 1;
        KS f = (KS)other;
        // The parent F must be the very same object, while font, value format and rule only need
        // to compare equal; a null matches only null.
        boolean same = same( m_font, f.m_font ) && same( m_valueFormat, f.m_valueFormat )
            && same( D, f.D ) && F == f.F && B == f.B
            && m_border.equals( f.m_border )
            && m_nFillPattern == f.m_nFillPattern
            && m_nFGColor.Equal( f.m_nFGColor ) && m_nBGColor.Equal( f.m_nBGColor )
            && m_eVAlignment == f.m_eVAlignment && m_eOrientation == f.m_eOrientation
            && m_eReadingOrder == f.m_eReadingOrder && m_bWrap == f.m_bWrap
            && m_bShrinkToFit == f.m_bShrinkToFit && m_bMergeCells == f.m_bMergeCells
            && m_bLocked == f.m_bLocked && m_bHidden == f.m_bHidden
            && m_isPivotRangeButton == f.m_isPivotRangeButton
            && horizontalAlignment == f.horizontalAlignment && indent == f.indent
            && prefix123 == f.prefix123
            && m_bUseFont == f.m_bUseFont && m_bUseFormat == f.m_bUseFormat
            && m_bUseAlignmentAndWrap == f.m_bUseAlignmentAndWrap
            && m_bUseBorder == f.m_bUseBorder && m_bUsePattern == f.m_bUsePattern
            && m_bUseLockedAndHidden == f.m_bUseLockedAndHidden;
        return same ? 0 : 1;
    }

    private static boolean same( YF a, YF b )
    {
        return a == b || a != null && b != null && a.compare( b ) == 0;
    }

    /** Whether text of this format was entered with the 123 prefix. */
    public boolean E()
    {
        return prefix123;
    }

    public void I( boolean prefix )
    {
        prefix123 = prefix;
    }

    public boolean D()
    {
        return Z;
    }

    /**
     * F() sets the mark Z that D() reads; A() and S() do the same for I.
     */
    public void F()
    {
        Z = true;
    }

    public boolean S()
    {
        return I;
    }

    public void A()
    {
        I = true;
    }

    /** Clears the read marks. */
    public void B()
    {
        Z = false;
        I = false;
    }

    /** Releases the format: it counts as unused until something marks it used again. */
    public void J()
    {
        setUnusedIndexFlag();
    }

    public T_2 getFont()
    {
        return m_font;
    }

    public void setFont( T_2 font )
    {
        m_font = font;
    }

    public GS getValueFormat()
    {
        return m_valueFormat;
    }

    public void setValueFormat( GS valueFormat )
    {
        m_valueFormat = valueFormat;
    }

    public EL getValidationRule()
    {
        return D;
    }

    public short getHorizontalAlignment()
    {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment( short alignment )
    {
        horizontalAlignment = alignment;
    }

    public int getIndent()
    {
        return indent;
    }

    public void setIndent( int indent )
    {
        this.indent = indent;
    }

    public boolean isLocked()
    {
        return m_bLocked;
    }

    public boolean isUseLockedAndHidden()
    {
        return m_bUseLockedAndHidden;
    }
}
