package O;

import BI.EI;
import BI.II_2;

/**
 * Font part of a cell format: name (with its character set), size in twips, bold, italic,
 * underline, strikeout and colour. The colour is a colour value as in UI: a palette index, or
 * an RGB value with a non-zero top byte.
 */
public abstract class Y_2 extends BI.OZ
{
    /**
     * Property of a font part; all are numbered from this one counter.
     */
    public static final class EProperty extends BI.NZ.EProperty
    {
        /**
         * Static, so every EProperty of the font part takes its position from this one counter.
         */
        private static int nextPosition;

        public EProperty()
        {
        }

        public int getNextPosition()
        {
            return nextPosition++;
        }
    }

    public static final EProperty eName = new EProperty();
    public static final EProperty eSize = new EProperty();
    public static final EProperty eBold = new EProperty();
    public static final EProperty eItalic = new EProperty();
    public static final EProperty eUnderline = new EProperty();
    public static final EProperty eStrikeout = new EProperty();
    public static final EProperty eColor = new EProperty();

    /** The colour value that stands for "automatic" (the system text colour). */
    static final int AUTOMATIC_COLOR = 0x7FFF;

    private CI_2 owner;
    String name;
    int charSet;
    int sizeTwips;
    boolean bold;
    boolean italic;
    boolean underline;
    boolean strikeout;
    int color;

    protected Y_2(CI_2 owner)
    {
        super(owner);
        this.owner = owner;
        resetValues();
    }

    /**
     * Copy constructor: the copy belongs to the copy of the source's owner where the context
     * made one. The values are taken over by copy.
     */
    protected Y_2(Y_2 src, EI ei)
    {
        super(src, ei);
        // Without a copy context, or when the context gives no CI_2, the copy keeps the source's
        // owner.
        Object dstOwner = ei != null ? ei.getDstCopy(src.owner) : null;
        owner = dstOwner instanceof CI_2 ? (CI_2) dstOwner : src.owner;
        // The values start empty; copy fills them in afterwards.
        resetValues();
    }

    /**
     * Called when the object is created: no font values, nothing defined.
     */
    public void init()
    {
        super.init();
        resetValues();
    }

    private void resetValues()
    {
        name = null;
        charSet = 0;
        sizeTwips = 0;
        bold = italic = underline = strikeout = false;
        // Automatic is the default rather than 0, which would be palette index 0.
        color = AUTOMATIC_COLOR;
    }

    UI getPalette()
    {
        return owner.getPalette();
    }

    void setName(String name, int charSet)
    {
        this.name = name;
        this.charSet = charSet;
        setDefineProp(eName, true);
    }

    public void setSizeTwips(int twips)
    {
        sizeTwips = twips;
        setDefineProp(eSize, true);
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
        setDefineProp(eBold, true);
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
        setDefineProp(eItalic, true);
    }

    void setUnderline(boolean underline)
    {
        this.underline = underline;
        setDefineProp(eUnderline, true);
    }

    void setStrikeout(boolean strikeout)
    {
        this.strikeout = strikeout;
        setDefineProp(eStrikeout, true);
    }

    /**
     * Sets the colour as an RGB value.
     */
    public void setColor(int rgb)
    {
        // The OR overwrites whatever top byte rgb had, e.g. 0x3366FF is stored as 0xFF3366FF.
        setColorValue(0xFF000000 | rgb);
    }

    /** Sets the colour as a colour value (palette index or marked RGB). */
    void setColorValue(int value)
    {
        color = value;
        setDefineProp(eColor, true);
    }

    /** The palette index of the colour. */
    int getColorIndex()
    {
        // A stored index, the automatic 0x7FFF included, passes as it is. An RGB value maps to the
        // nearest entry from 8 to 63.
        return UI.isPaletteColor(color) ? color : getPalette().asPaletteIndex(color);
    }

    public void copy(II_2 src, EI ei)
    {
        super.copy(src, ei);
        Y_2 font = (Y_2) src;
        name = font.name;
        charSet = font.charSet;
        sizeTwips = font.sizeTwips;
        bold = font.bold;
        italic = font.italic;
        underline = font.underline;
        strikeout = font.strikeout;
        color = font.color;
    }

    /**
     * Defines every property with the values of the font.
     */
    public void set(T_2 font)
    {
        setName(font.getName(), font.getCharSet());
        setSizeTwips(font.getHeight());
        setBold(font.getBold());
        setItalic(font.getItalic());
        setUnderline(font.getUnderline());
        setStrikeout(font.getStrikeout());
        JZ c = font.getColor();
        if (c != null)
            setColorValue(c.isIndexOnly() ? c.getIndex() & 0xFF : 0xFF000000 | c.getRGB());
    }

    /**
     * The font of a text: the font given (for none, the first run's), then only what every run
     * font agrees with stays defined.
     */
    public void set(T_2 font, PI runs)
    {
        if (font == null && runs != null && runs.getNumFonts() > 0)
            font = runs.getFont(0);
        if (font != null)
            set(font);
        // The null font makes add narrow against every run. Narrowing against the first run
        // changes nothing when that run set the values.
        add(null, runs);
    }

    /**
     * The font of the characters start to end (inclusive): the run font at start (the font given
     * where there are no runs), then only what the other runs over those characters agree with
     * stays defined.
     */
    public void set(T_2 font, PI runs, int start, int end)
    {
        if (runs == null || runs.getNumFonts() == 0)
        {
            // With no runs, the given font defines everything. With none given, the part stays as
            // it was.
            if (font != null)
                set(font);
            return;
        }
        int first = runs.findFontForPos(start);
        set(runs.getFont(first));
        // Runs are read in order; the loop stops at the first run that starts after end.
        for (int i = first + 1; i < runs.getNumFonts() && runs.getFontPos(i) <= end; i++)
            narrow(runs.getFont(i));
    }

    /**
     * Keeps defined only the properties in which the font (if any) and each run font agree.
     */
    public void add(T_2 font, PI runs)
    {
        if (font != null)
            narrow(font);
        if (runs != null)
            for (int i = 0; i < runs.getNumFonts(); i++)
                narrow(runs.getFont(i));
    }

    private void narrow(T_2 font)
    {
        // The name is compared ignoring case, and the character set is not compared at all, unlike
        // compare.
        if (isDefineProp(eName) && (name == null ? font.getName() != null : !name.equalsIgnoreCase(font.getName())))
            setDefineProp(eName, false);
        if (isDefineProp(eSize) && sizeTwips != font.getHeight())
            setDefineProp(eSize, false);
        if (isDefineProp(eBold) && bold != font.getBold())
            setDefineProp(eBold, false);
        if (isDefineProp(eItalic) && italic != font.getItalic())
            setDefineProp(eItalic, false);
        if (isDefineProp(eUnderline) && underline != font.getUnderline())
            setDefineProp(eUnderline, false);
        if (isDefineProp(eStrikeout) && strikeout != font.getStrikeout())
            setDefineProp(eStrikeout, false);
        if (isDefineProp(eColor))
        {
            JZ c = font.getColor();
            UI palette = getPalette();
            // Compared by RGB, so an index and a marked RGB of the same colour agree. With the
            // default palette, index 8 and 0xFF000000 are both black.
            if (c == null || palette.getRGB(color) != palette.getRGB(c))
                setDefineProp(eColor, false);
        }
    }

    /**
     * Puts the defined properties into the font and returns it.
     */
    public T_2 get(T_2 font)
    {
        // A defined but null name leaves the font's name and character set unchanged.
        if (isDefineProp(eName) && name != null)
        {
            font.setFontName(name);
            font.setCharSet(charSet);
        }
        if (isDefineProp(eSize))
            font.setSize((short) sizeTwips);
        if (isDefineProp(eBold))
            font.m_bBold = bold;
        if (isDefineProp(eItalic))
            font.setItalic(italic);
        if (isDefineProp(eUnderline))
            font.m_bUnderline = underline;
        if (isDefineProp(eStrikeout))
            font.m_bStrikeout = strikeout;
        if (isDefineProp(eColor))
            font.setColor(UI.isPaletteColor(color) ? new JZ(color)
                : new JZ(UI.stripAValue(color), getColorIndex()));
        return font;
    }

    /**
     * 0 when both parts define the same properties with the same values, otherwise 1.
     */
    public int compare(II_2 other, EI ei)
    {
        // When the base comparison already finds a difference, the values are not looked at.
        int result = super.compare(other, ei);
        if (result != 0)
            return result;
        Y_2 font = (Y_2) other;
        // Case is ignored in the name, but the character set must match exactly.
        if (isDefineProp(eName) && (name == null ? font.name != null
            : !name.equalsIgnoreCase(font.name) || charSet != font.charSet))
            return 1;
        if (isDefineProp(eSize) && sizeTwips != font.sizeTwips)
            return 1;
        if (isDefineProp(eBold) && bold != font.bold)
            return 1;
        if (isDefineProp(eItalic) && italic != font.italic)
            return 1;
        if (isDefineProp(eUnderline) && underline != font.underline)
            return 1;
        if (isDefineProp(eStrikeout) && strikeout != font.strikeout)
            return 1;
        // Compared as raw values, so unlike narrow, an index and the marked RGB of the same colour
        // differ here.
        if (isDefineProp(eColor) && color != font.color)
            return 1;
        return 0;
    }
}
