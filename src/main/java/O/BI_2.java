package O;

import BI.EI;
import BI.FD;
import BI.GS;
import BI.II_2;
import BI.JD;
import BI.MB;
import BI.NZ;
import BI.OC;
import BI.OZ;

import com.mirafen.CellException;

/**
 * A cell format made of parts (font, alignment, fill, number format), each a property set with
 * defined and used flags. A property is also known by a code; I(code) gives the property and
 * Z(code) the part that holds it. Codes handled here:
 * <pre>
 *   0 font name   1 size   2 bold   3 italic   4 underline   5 strikeout   6 colour
 *   9 horizontal alignment   10 vertical alignment   11 word wrap   12 orientation
 *   13 fill pattern   14 pattern foreground   15 pattern background   16 number format
 * </pre>
 * Subclasses add parts and codes by overriding I(short) and Z(short).
 */
public abstract class BI_2 extends BI.FJ implements CI_2
{
    /** Whether a property may be made undefined through setUndefined. */
    private boolean undefinedAlwaysAllowed;
    /**
     * Whether the font, fill and number parts take part when the format is applied; a part
     * takes part only while it is also used itself (OZ.isUsed).
     */
    private boolean fontUse = true;
    private boolean brushUse = true;
    private boolean valueFormatUse = true;
    /** The cell whose value shows the number format, or null. */
    private Object valueFormatSample;

    protected BI_2()
    {
    }

    protected BI_2(BI_2 src, EI ei)
    {
        super(src, ei);
    }

    public abstract A_2 getAlignFormat();

    protected abstract R_2 getFillFormat();

    public abstract Y_2 getFontFormat();

    public abstract JD getNumberFormat();

    /**
     * Resets the format's own state; the subclass resets the parts before calling this.
     */
    public void init()
    {
        undefinedAlwaysAllowed = false;
        fontUse = brushUse = valueFormatUse = true;
        valueFormatSample = null;
    }

    /**
     * Takes over the format's own state; the subclass copies the parts.
     */
    protected void Z(II_2 src, EI ei)
    {
        super.Z(src, ei);
        BI_2 format = (BI_2) src;
        undefinedAlwaysAllowed = format.undefinedAlwaysAllowed;
        fontUse = format.fontUse;
        brushUse = format.brushUse;
        valueFormatUse = format.valueFormatUse;
        valueFormatSample = format.valueFormatSample;
    }

    /**
     * The first non-zero result of comparing the font, alignment, fill and number parts.
     */
    public int compare(II_2 other, EI ei)
    {
        BI_2 format = (BI_2) other;
        int result;
        if ((result = getFontFormat().compare(format.getFontFormat(), ei)) != 0)
            return result;
        if ((result = getAlignFormat().compare(format.getAlignFormat(), ei)) != 0)
            return result;
        if ((result = getFillFormat().compare(format.getFillFormat(), ei)) != 0)
            return result;
        if ((result = getNumberFormat().compare(format.getNumberFormat(), ei)) != 0)
            return result;
        return compareValueFormats(format);
    }

    /** The number part compares flags only, so the value formats are compared here. */
    private int compareValueFormats(BI_2 format)
    {
        if (!getNumberFormat().isDefineProp(FD.eFormat))
            return 0;
        return sameValueFormat(getNumberFormat().getValueFormatObject(),
            format.getNumberFormat().getValueFormatObject()) ? 0 : 1;
    }

    private static boolean sameValueFormat(GS a, GS b)
    {
        return a == b || (a != null && a.equals(b));
    }

    //-- codes --

    /**
     * The property of a code; an unknown code throws BI.OC.
     */
    protected NZ.EProperty I(short code) throws OC
    {
        switch (code)
        {
        case 0: return Y_2.eName;
        case 1: return Y_2.eSize;
        case 2: return Y_2.eBold;
        case 3: return Y_2.eItalic;
        case 4: return Y_2.eUnderline;
        case 5: return Y_2.eStrikeout;
        case 6: return Y_2.eColor;
        case 9: return A_2.eHorizontalAlignment;
        case 10: return A_2.eVerticalAlignment;
        case 11: return A_2.eWordWrap;
        case 12: return A_2.eOrientation;
        case 13: return Q_2.ePattern;
        case 14: return Q_2.eForeColor;
        case 15: return Q_2.eBackColor;
        case 16: return FD.eFormat;
        default: throw new OC();
        }
    }

    /**
     * The part that holds the property of a code (the same codes as I(short)), or null.
     */
    protected OZ Z(short code)
    {
        switch (code)
        {
        case 0: case 1: case 2: case 3: case 4: case 5: case 6:
            return getFontFormat();
        case 9: case 10: case 11: case 12:
            return getAlignFormat();
        case 13: case 14: case 15:
            return getFillFormat();
        case 16:
            return getNumberFormat();
        default:
            return null;
        }
    }

    /** Whether the property of a code is defined; false for an unknown code. */
    public boolean isDefineProp(short code)
    {
        try {
            NZ.EProperty property = I(code);
            OZ part = Z(code);
            return part != null && part.isDefineProp(property);
        }
        catch (OC e) {
            return false;
        }
    }

    public boolean isUndefined(short code) throws CellException
    {
        NZ.EProperty property = I(code);
        OZ part = Z(code);
        if (part == null)
            throw new OC();
        return !part.isDefineProp(property);
    }

    /**
     * Makes the property of a code undefined (value true) or defined again with the value it
     * holds (false). Undefining needs setUndefinedAlwaysAllowed(true); otherwise it throws
     * BI.OC, so that a format meant to be applied keeps every value it was given.
     */
    public void setUndefined(short code, boolean value) throws CellException
    {
        NZ.EProperty property = I(code);
        OZ part = Z(code);
        if (part == null || (value && !undefinedAlwaysAllowed))
            throw new OC();
        part.setDefineProp(property, !value);
    }

    public void setUndefinedAlwaysAllowed(boolean allowed)
    {
        undefinedAlwaysAllowed = allowed;
    }

    /**
     * Marks the property of a code as taking part when the format is applied (its defined flag
     * stays as it is), or, with false, leaves its whole part (font, fill or number format) out.
     */
    public void setUsed(short code, boolean used) throws CellException
    {
        NZ.EProperty property = I(code);
        OZ part = Z(code);
        if (part == null)
            throw new OC();
        if (used)
        {
            // Defining a property also uses it; the defined flag is then put back.
            boolean defined = part.isDefineProp(property);
            part.setDefineProp(property, true);
            if (!defined)
                part.setDefineProp(property, false);
        }
        if (part == getFontFormat())
            fontUse = used;
        else if (part == getFillFormat())
            brushUse = used;
        else if (part == getNumberFormat())
            valueFormatUse = used;
    }

    /**
     * Lets all parts take part when the format is applied, or none of the font, fill and number
     * parts. (The alignment part is told by its own used flags, which a property set can only
     * turn on.)
     */
    public void setAllUsed(boolean used)
    {
        fontUse = brushUse = valueFormatUse = used;
        if (used)
        {
            getFontFormat().useAll();
            getAlignFormat().useAll();
            getFillFormat().useAll();
            getNumberFormat().useAll();
        }
    }

    public void setAllDefined(boolean defined)
    {
        getFontFormat().setAllDefined(defined);
        getAlignFormat().setAllDefined(defined);
        getFillFormat().setAllDefined(defined);
        getNumberFormat().setAllDefined(defined);
    }

    public boolean isAnythingDefined()
    {
        return getFontFormat().isDefined() || getAlignFormat().isDefined()
            || getFillFormat().isDefined() || getNumberFormat().isDefined();
    }

    public boolean isFontUsed()
    {
        return fontUse && getFontFormat().isUsed();
    }

    public boolean isBrushUsed()
    {
        return brushUse && getFillFormat().isUsed();
    }

    public boolean isValueFormatUsed()
    {
        return valueFormatUse && getNumberFormat().isUsed();
    }

    /**
     * Turns the colours given as RGB values into palette indexes of the owner's palette, as
     * the cell records store them.
     */
    public void values2Indexes()
    {
        Y_2 font = getFontFormat();
        if (font.isDefineProp(Y_2.eColor) && !UI.isPaletteColor(font.color))
            font.setColorValue(font.getColorIndex());
        R_2 fill = getFillFormat();
        if (fill.isDefineProp(Q_2.eForeColor))
            fill.setForeColorIndex(fill.getForeColorIndex());
        if (fill.isDefineProp(Q_2.eBackColor))
            fill.setBackColorIndex(fill.getBackColorIndex());
    }

    //-- font --

    /**
     * Defines every font property with the values of the font.
     */
    public void setFont(T_2 font)
    {
        getFontFormat().set(font);
        fontUse = true;
    }

    /**
     * The font of a cell: its format font, then only what every run font of its text agrees
     * with stays defined.
     */
    public void setFont(T_2 font, PI runs)
    {
        setFont(font);
        getFontFormat().add(null, runs);
    }

    /**
     * The font of the characters start to end (inclusive) of a cell (see Y_2.set).
     */
    public void setFont(T_2 font, PI runs, int start, int end)
    {
        getFontFormat().set(font, runs, start, end);
        fontUse = true;
    }

    /**
     * Keeps defined only the font properties in which the font (and each run font) agrees.
     */
    public void addFont(T_2 font, PI runs)
    {
        getFontFormat().add(font, runs);
    }

    /**
     * Puts the defined font properties into the font and returns it.
     */
    public T_2 getFont(T_2 font)
    {
        return getFontFormat().get(font);
    }

    public boolean isFontBold()
    {
        return getFontFormat().bold;
    }

    public boolean isFontItalic()
    {
        return getFontFormat().italic;
    }

    public boolean isFontUnderline()
    {
        return getFontFormat().underline;
    }

    public boolean isFontStrikeout()
    {
        return getFontFormat().strikeout;
    }

    public void setFontUnderline(boolean underline)
    {
        getFontFormat().setUnderline(underline);
        fontUse = true;
    }

    public void setFontStrikeout(boolean strikeout)
    {
        getFontFormat().setStrikeout(strikeout);
        fontUse = true;
    }

    public int getFontColorIndex()
    {
        return getFontFormat().getColorIndex();
    }

    //-- alignment --

    public short getHorizontalAlignment()
    {
        return getAlignFormat().getHorizontalAlignment();
    }

    public short getVerticalAlignment()
    {
        return getAlignFormat().getVerticalAlignment();
    }

    public boolean isWordWrap()
    {
        return getAlignFormat().isWordWrap();
    }

    public short getOrientation()
    {
        return getAlignFormat().getOrientation();
    }

    public short getReadingOrder()
    {
        return getAlignFormat().getReadingOrder();
    }

    public void setAlignment(int horizontal, int vertical, int orientation, boolean wrap, int readingOrder)
    {
        A_2 part = getAlignFormat();
        part.setHorizontalAlignment((short) horizontal);
        part.setVerticalAlignment((short) vertical);
        part.setOrientation((short) orientation);
        part.setWordWrap(wrap);
        part.setReadingOrder((short) readingOrder);
    }

    /**
     * Keeps defined only the alignment properties that equal the given ones.
     */
    public void addAlignment(int horizontal, int vertical, int orientation, boolean wrap, int readingOrder)
    {
        A_2 part = getAlignFormat();
        if (part.isDefineProp(A_2.eHorizontalAlignment) && part.getHorizontalAlignment() != horizontal)
            part.setDefineProp(A_2.eHorizontalAlignment, false);
        if (part.isDefineProp(A_2.eVerticalAlignment) && part.getVerticalAlignment() != vertical)
            part.setDefineProp(A_2.eVerticalAlignment, false);
        if (part.isDefineProp(A_2.eOrientation) && part.getOrientation() != orientation)
            part.setDefineProp(A_2.eOrientation, false);
        if (part.isDefineProp(A_2.eWordWrap) && part.isWordWrap() != wrap)
            part.setDefineProp(A_2.eWordWrap, false);
        if (part.isDefineProp(A_2.eReadingOrder) && part.getReadingOrder() != readingOrder)
            part.setDefineProp(A_2.eReadingOrder, false);
    }

    //-- fill --

    /** The legacy cell pattern code of the fill (see R_2). */
    public short getPattern()
    {
        return getFillFormat().getPatternCode();
    }

    public int getPatternFGIndex()
    {
        return getFillFormat().getForeColorIndex();
    }

    public int getPatternBGIndex()
    {
        return getFillFormat().getBackColorIndex();
    }

    public void setPatternFGIndex(int index)
    {
        getFillFormat().setForeColorIndex(index);
        brushUse = true;
    }

    public void setPatternBGIndex(int index)
    {
        getFillFormat().setBackColorIndex(index);
        brushUse = true;
    }

    public void setPattern(short pattern, int foreIndex, int backIndex) throws OC
    {
        getFillFormat().setPattern(pattern, foreIndex, backIndex);
        brushUse = true;
    }

    public void addPattern(short pattern, int foreIndex, int backIndex) throws OC
    {
        getFillFormat().addPattern(pattern, foreIndex, backIndex);
    }

    //-- number format --

    public GS getValueFormatObject()
    {
        return getNumberFormat().getValueFormatObject();
    }

    public void setValueFormat(GS valueFormat)
    {
        getNumberFormat().setValueFormatObject(valueFormat);
        valueFormatUse = true;
    }

    /**
     * Keeps the number format defined only while it equals the given one.
     */
    public void addValueFormat(GS valueFormat)
    {
        JD part = getNumberFormat();
        if (part.isDefineProp(FD.eFormat) && !sameValueFormat(part.getValueFormatObject(), valueFormat))
            part.setDefineProp(FD.eFormat, false);
    }

    /**
     * Keeps the cell whose value shows what the number format does.
     */
    public void setValueFormatSampleValue(Object cell)
    {
        valueFormatSample = cell;
    }
}
