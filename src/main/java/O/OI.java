package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Rich text of a shape or chart: its characters, their font runs and the text style, and how
 * the text wraps.
 */
public class OI extends AD
{
    private BI.T_2 chars = new BI.T_2();
    private QI style = new QI();
    private boolean wordWrap;
    private boolean characterWrap;
    private boolean topLineAdjustment;

    public OI()
    {
    }

    public MB newInstance(EI ei)
    {
        return new OI();
    }

    public void copy(II_2 src, EI ei)
    {
        OI s = (OI)src;
        chars = new BI.T_2(s.chars);
        style = new QI();
        style.copy(s.style, ei);
        wordWrap = s.wordWrap;
        characterWrap = s.characterWrap;
        topLineAdjustment = s.topLineAdjustment;
    }

    /** The character buffer of the text; changes to it change the text. */
    public BI.T_2 getCharBuffer()
    {
        return chars;
    }

    public String getText()
    {
        return new String(chars.m_chars, 0, chars.m_nLength);
    }

    /** Replaces the characters; the font runs are kept. */
    public void setText(String text)
    {
        chars.init(text);
    }

    public QI getStyle()
    {
        return style;
    }

    public PI getRuns()
    {
        return style.runs;
    }

    public void setRuns(PI runs)
    {
        style.runs = runs;
    }

    /** The font of the character at the position, or null for text without fonts. */
    public T_2 getFont(int pos)
    {
        PI runs = style.runs;
        return runs.getNumFonts() == 0 ? null : runs.getFont(runs.findFontForPos(pos));
    }

    /** Gives the whole text one font. */
    public void setFont(T_2 font)
    {
        style.runs.setFont(font);
    }

    public int getHorizontalAlignment()
    {
        return style.getHorizontalAlignment();
    }

    public void setHorizontalAlignment(int alignment)
    {
        style.setHorizontalAlignment(alignment);
    }

    public int getVerticalAlignment()
    {
        return style.getVerticalAlignment();
    }

    public void setVerticalAlignment(int alignment)
    {
        style.setVerticalAlignment(alignment);
    }

    public int getOrientationType()
    {
        return style.getOrientationType();
    }

    public int getReadingOrder()
    {
        return style.getReadingOrder();
    }

    public void setReadingOrder(int order)
    {
        style.setReadingOrder(order);
    }

    /** Lines break between words. */
    public void setWordWrap(boolean wrap)
    {
        wordWrap = wrap;
    }

    /** Lines may also break inside a word that does not fit. */
    public void setCharacterWrap(boolean wrap)
    {
        characterWrap = wrap;
    }

    /** The first line is moved down by the line spacing. */
    public void setTopLineAdjustment(boolean adjust)
    {
        topLineAdjustment = adjust;
    }
}
