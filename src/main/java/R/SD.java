/*
 * Holds a cell format in which each attribute group (font, alignment, border, fill pattern, value
 * format, protection) carries its own "defined" flags, so that only the parts that were set are
 * passed on. The owning sheet determines which book's palette and lock are used. newInstance and
 * copy let the framework duplicate a format, switching to the destination sheet on cross-sheet
 * copies, and equals compares two formats. getCellFormat is the exit point: under the book's lock
 * it builds an EC and applies an attribute only when its group flag and its own flag are both set.
 */
package R;

import BI.AD;
import BI.EI;
import BI.GS;
import BI.II_2;
import BI.MB;

import O.E_2;
import O.JZ;
import O.UI;
import O.Y_2;

// Custom cell format with per-attribute "defined" flags, convertible to an EC cell format.

public class SD extends AD
{	private final transient YH align;
	/**
	 * Border styles and palette color indexes, read by getCellFormat through the m_n* fields; the
	 * field is final, so copies go through border.copy instead of reassigning it.
	 */
	private final E_2 border = new E_2();

	/**
	 * The sheet is kept in the field named align; getSheet, getBook and getCellFormat all read it,
	 * and getBook dereferences it, so it must be non-null by the time those are called.
	 */
	public SD(YH sheet)
	{	align = sheet;
	}
	/**
	 * Casts the context to JD, so a context of any other type throws ClassCastException. The new
	 * instance holds only default attribute values; they arrive through a later copy call.
	 */
	public MB newInstance(EI o)
	{	JD p = (JD) o;
		// On a copy between sheets the new format binds to the destination sheet, so its palette
		// and lock come from the destination book; otherwise it stays on this format's sheet.
		YH sheet = p.isCopyBetweenSheets() ? p.getDstSheet() : align;
		return new SD(sheet);
	}
	/**
	 * The context argument is not used here; other must be an SD or the cast throws
	 * ClassCastException.
	 */
	public void copy(II_2 other, EI o)
	{	SD cf = (SD) other;
		setCustomFormat(cf);
	}
	/**
	 * Assigns field by field from cf. Font size, protection, justify, indent, shrink-to-fit and
	 * the pivot button flag are not among the assigned fields and keep this object's current
	 * values. The JZ colors and the value format are shared by reference with cf rather than
	 * rebuilt.
	 */
	public void setCustomFormat(SD cf)
	{	//set custom cell format attr.  to the same as the given format.

		fontDefined = cf.fontDefined;
		fontStyleDefined = cf.fontStyleDefined;
		fontItalicDefined = cf.fontItalicDefined;
		fontItalic = cf.fontItalic;
		fontBoldDefined = cf.fontBoldDefined;
		fontBold = cf.fontBold;
		fontStrikeoutDefined = cf.fontStrikeoutDefined;
		fontStrikeout = cf.fontStrikeout;
		fontUnderlineDefined = cf.fontUnderlineDefined;
		fontUnderline = cf.fontUnderline;
		fontColorDefined = cf.fontColorDefined;
		fontColor = cf.fontColor;
		borderDefined = cf.borderDefined;
		topBorderDefined = cf.topBorderDefined;
		leftBorderDefined = cf.leftBorderDefined;
		bottomBorderDefined = cf.bottomBorderDefined;
		rightBorderDefined = cf.rightBorderDefined;
		border.copy(cf.border);
		patternDefined = cf.patternDefined;
		fillPatternDefined = cf.fillPatternDefined;
		patternFGDefined = cf.patternFGDefined;
		patternBGDefined = cf.patternBGDefined;
		fillPattern = cf.fillPattern;
		fgColor = cf.fgColor;
		bgColor = cf.bgColor;
		rotateDefined = cf.rotateDefined;
		rotation = cf.rotation;
		readingOrderDefined = cf.readingOrderDefined;
		readingOrder = cf.readingOrder;
		wrapDefined = cf.wrapDefined;
		wrap = cf.wrap;
		alignDefined = cf.alignDefined;
		hAlignDefined = cf.hAlignDefined;
		hAlignment = cf.hAlignment;
		vAlignDefined = cf.vAlignDefined;
		vAlignment = cf.vAlignment;
		valueFormatDefined = cf.valueFormatDefined;
		customValueFormat = cf.customValueFormat;
		valueFormat = cf.valueFormat;
	}
	/**
	 * This overloads equals with an II_2 parameter instead of overriding Object.equals, so code
	 * calling equals(Object) does not reach it. A null or non-SD argument fails the instanceof
	 * test and yields false.
	 */
	public boolean equals(II_2 other)
	{	if( !(other instanceof SD))
		{	return false;
		}
		SD cf = (SD) other;
		// Only the font, border and fill pattern fields take part, so two formats that differ only
		// in alignment, rotation, wrap, value format, font size or protection compare equal. The
		// JZ colors are compared by reference: formats filled by setCustomFormat from one another
		// match, while two separately created JZ objects never do.
		return (
			fontDefined == cf.fontDefined
			&& fontStyleDefined == cf.fontStyleDefined
			&& fontItalicDefined == cf.fontItalicDefined
			&& fontItalic == cf.fontItalic
			&& fontBoldDefined == cf.fontBoldDefined
			&& fontBold == cf.fontBold
			&& fontStrikeoutDefined == cf.fontStrikeoutDefined
			&& fontStrikeout == cf.fontStrikeout
			&& fontUnderlineDefined == cf.fontUnderlineDefined
			&& fontUnderline == cf.fontUnderline
			&& fontColorDefined == cf.fontColorDefined
			&& fontColor == cf.fontColor
			&& borderDefined == cf.borderDefined
			&& topBorderDefined == cf.topBorderDefined
			&& leftBorderDefined == cf.leftBorderDefined
			&& bottomBorderDefined == cf.bottomBorderDefined
			&& rightBorderDefined == cf.rightBorderDefined
			&& border.equals(cf.border)
			&& patternDefined == cf.patternDefined
			&& fillPatternDefined == cf.fillPatternDefined
			&& patternFGDefined == cf.patternFGDefined
			&& patternBGDefined == cf.patternBGDefined
			&& fillPattern == cf.fillPattern
			&& fgColor == cf.fgColor
			&& bgColor == cf.bgColor
			);
	}

	public E_2 getBorder()
	{	return border;
	}
	public YH getSheet()
	{	return align;
	}
	/**
	 * Reads the book straight from the sheet's m_book field.
	 */
	public RI getBook()
	{	return getSheet().m_book;
	}

	//for pivot range field button
	private boolean pivotRangeButton;
	public boolean isPivotRangeButton()
	{	return pivotRangeButton;
	}
	public void setIsPivotRangeButton(boolean b)
	{	pivotRangeButton = b;
	}
	//need variables to indicate which attr are defined
	private boolean alignDefined;
	public void setIsAlignDefined(boolean b)
	{	alignDefined = b;
	}
	public boolean isAlignDefined()
	{	return alignDefined;
	}
	private boolean hAlignDefined;
	public void setIsHAlignDefined(boolean b)
	{	hAlignDefined = b;
	}
	public boolean isHAlignDefined()
	{	return hAlignDefined;
	}
	private boolean vAlignDefined;
	public void setIsVAlignDefined(boolean b)
	{	vAlignDefined = b;
	}
	public boolean isVAlignDefined()
	{	return vAlignDefined;
	}
	private boolean wrapDefined;
	public void setIsWrapDefined(boolean b)
	{	wrapDefined = b;
	}
	public boolean isWrapDefined()
	{	return wrapDefined;
	}
	private boolean rotateDefined;
	public void setIsRotateDefined(boolean b)
	{	rotateDefined = b;
	}
	public boolean isRotateDefined()
	{	return rotateDefined;
	}
	private boolean readingOrderDefined;
	public void setIsReadingOrderDefined(boolean b)
	{	readingOrderDefined = b;
	}
	private boolean justifyDefined;
	public void setIsJustifyDefined(boolean b)
	{	justifyDefined = b;
	}
	public boolean isJustifyDefined()
	{	return justifyDefined;
	}
	private boolean indentDefined;
	public void setIsIndentDefined(boolean b)
	{	indentDefined = b;
	}
	public boolean isIndentDefined()
	{	return indentDefined;
	}
	private boolean shrinkToFitDefined;
	public void setIsShrinkToFitDefined(boolean b)
	{	shrinkToFitDefined = b;
	}
	public boolean isShrinkToFitDefined()
	{	return shrinkToFitDefined;
	}

	//information on what is needed for each attr.
	private int hAlignment;
	public void setHAlignment(int align)
	{	hAlignment = align;
	}
	public int getHAlignment()
	{	return hAlignment;
	}
	private int vAlignment;
	public void setVAlignment(int align)
	{	vAlignment = align;
	}
	public int getVAlignment()
	{	return vAlignment;
	}
	private boolean wrap;
	public void setIsWrap(boolean b)
	{	wrap = b;
	}
	public boolean isWrap()
	{	return wrap;
	}
	private int rotation;
	public void setRotation(int rotation)
	{	this.rotation = rotation;
	}
	public int getRotation()
	{	return rotation;
	}
	private int readingOrder;
	public void setReadingOrder(int ro)
	{	readingOrder = ro;
	}
	public int getReadingOrder()
	{	return readingOrder;
	}
	private int indent;
	public void setIndent(int text)
	{	indent = text;
	}
	public int getIndent()
	{	return indent;
	}
	private boolean shrinkToFit;
	public void setIsShrinkToFit(boolean b)
	{	shrinkToFit = b;
	}
	public boolean isShrinkToFit()
	{	return shrinkToFit;
	}
	//value format settings
	private boolean valueFormatDefined;
	public void setIsValueFormatDefined(boolean bvf)
	{	valueFormatDefined = bvf;
	}
	public boolean isValueFormatDefined()
	{	return valueFormatDefined;
	}
	private boolean customValueFormat;
	public void setIsCustomValueFormat(boolean cvf)
	{	customValueFormat = cvf;
	}
	public boolean isCustomValueFormat()
	{	return customValueFormat;
	}
	private GS valueFormat;
	public void setValueFormat(GS vf)
	{	valueFormat = vf;
	}
	public GS getValueFormat()
	{	return valueFormat;
	}
	// font attributes
    private boolean fontDefined;
	public void setIsFontDefined(boolean b)
	{	fontDefined = b;
	}
	public boolean isFontDefined()
	{	return fontDefined;
	}
	private boolean fontStyleDefined;
	public void setIsFontStyleDefined(boolean b)
	{	fontStyleDefined = b;
	}
	public boolean isFontStyleDefined()
	{	return fontStyleDefined;
	}
	private boolean fontItalicDefined;
	public void setIsFontItalicDefined(boolean b)
	{	fontItalicDefined = b;
	}
	public boolean isFontItalicDefined()
	{	return fontItalicDefined;
	}

	private boolean fontItalic;
	/**
	 * Setting italic also marks italic as defined, but getCellFormat applies it only when
	 * fontDefined and fontStyleDefined are set as well.
	 */
	public void setIsFontItalic(boolean b)
	{	fontItalic = b;
		setIsFontItalicDefined(true);
	}
	public boolean isFontItalic()
	{	return fontItalic;
	}


	private boolean fontBoldDefined;
	public void setIsFontBoldDefined(boolean b)
	{	fontBoldDefined = b;
	}
	public boolean isFontBoldDefined()
	{	return fontBoldDefined;
	}
	private boolean fontBold;
	/**
	 * Like setIsFontItalic this marks bold as defined, and the font and font style flags are still
	 * needed for getCellFormat to use it.
	 */
	public void setIsFontBold(boolean b)
	{	fontBold = b;
		setIsFontBoldDefined(true);
	}
	public boolean isFontBold()
	{	return fontBold;
	}

	private boolean fontStrikeoutDefined;
	public void setIsFontStrikeoutDefined(boolean b)
	{	fontStrikeoutDefined = b;
	}
	public boolean isFontStrikeoutDefined()
	{	return fontStrikeoutDefined;
	}

	private boolean fontStrikeout;
	/**
	 * Unlike the italic and bold setters, this does not mark strikeout as defined;
	 * setIsFontStrikeoutDefined must be called separately.
	 */
	public void setIsFontStrikeout(boolean b)
	{	fontStrikeout = b;
	}
	public boolean isFontStrikeout()
	{	return fontStrikeout;
	}

	private boolean fontUnderlineDefined;
	public void setIsFontUnderlineDefined(boolean b)
	{	fontUnderlineDefined = b;
	}
	public boolean isFontUnderlineDefined()
	{	return fontUnderlineDefined;
	}
	private boolean fontSizeDefined;
	public void setIsFontSizeDefined(boolean b)
	{	fontSizeDefined = b;
	}
	public boolean isFontSizeDefined()
	{	return fontSizeDefined;
	}
	private int fontSizeTwips;
	public void setFontSizeTwips(int pos)
	{	fontSizeTwips = pos;
	}
	public int getFontSizeTwips()
	{	return fontSizeTwips;
	}
	/**
	 * Converts points to twips at 20 per point, adding 0.5 before the int cast so positive values
	 * round to nearest: 10.5 points gives 210.5, stored as 210; 8.33 gives 167.1, stored as 167.
	 * fontSizeDefined is left unchanged.
	 */
	public void setFontSizePoints(double pos)
	{	setFontSizeTwips((int)(pos*20 +.5));
	}
	/**
	 * getCellFormat turns any nonzero value into underline on and zero into off; the exact value
	 * is not passed on.
	 */
	private short fontUnderline;
	public void setFontUnderline(short s)
	{	fontUnderline = s;
	}
	public short getFontUnderline()
	{	return fontUnderline;
	}
	private boolean fontColorDefined;
	public void setIsFontColorDefined(boolean b)
	{	fontColorDefined = b;
	}
	public boolean isFontColorDefined()
	{	return fontColorDefined;
	}
	/**
	 * A palette index, not an RGB value: getCellFormat converts it with the book palette's getRGB.
	 */
	private int fontColor;
	public void setFontColor(int pos)
	{	fontColor = pos;
	}
	public int getFontColor()
	{	return fontColor;
	}
	private boolean borderDefined;
	public void setIsBorderDefined(boolean b)
	{	borderDefined = b;
	}
	public boolean isBorderDefined()
	{	return borderDefined;
	}
	private boolean topBorderDefined;
	public void setIsTopBorderDefined(boolean b)
	{	topBorderDefined = b;
	}
	public boolean isTopBorderDefined()
	{	return topBorderDefined;
	}
	private boolean leftBorderDefined;
	public void setIsLeftBorderDefined(boolean b)
	{	leftBorderDefined = b;
	}
	public boolean isLeftBorderDefined()
	{	return leftBorderDefined;
	}
	private boolean bottomBorderDefined;
	public void setIsBottomBorderDefined(boolean b)
	{	bottomBorderDefined = b;
	}
	public boolean isBottomBorderDefined()
	{	return bottomBorderDefined;
	}
	private boolean rightBorderDefined;
	public void setIsRightBorderDefined(boolean b)
	{	rightBorderDefined = b;
	}
	public boolean isRightBorderDefined()
	{	return rightBorderDefined;
	}
	private boolean patternDefined;
	public void setIsPatternDefined(boolean b)
	{	patternDefined = b;
	}
	public boolean isPatternDefined()
	{	return patternDefined;
	}
	private boolean fillPatternDefined;
	public void setIsFillPatternDefined(boolean b)
	{	fillPatternDefined = b;
	}
	public boolean isFillPatternDefined()
	{	return fillPatternDefined;
	}
	private boolean patternFGDefined;
	public void setIsPatternFGDefined(boolean b)
	{	patternFGDefined = b;
	}
	public boolean isPatternFGDefined()
	{	return patternFGDefined;
	}
	private boolean patternBGDefined;
	public void setIsPatternBGDefined(boolean b)
	{	patternBGDefined = b;
	}
	public boolean isPatternBGDefined()
	{	return patternBGDefined;
	}
	private byte fillPattern;
	public void setFillPattern(byte b)
	{	fillPattern = b;
	}
	public byte getFillPattern()
	{	return fillPattern;
	}
	/**
	 * Starts as a JZ built from 0, so getFGColor returns an object until a caller sets something
	 * else; getCellFormat passes on both its index and the object.
	 */
	private JZ fgColor = new JZ(0);
	public void setFGColor(JZ c)
	{	fgColor = c;
	}
	public JZ getFGColor()
	{	return fgColor;
	}
	private JZ bgColor = new JZ(0);
	public void setBGColor(JZ c)
	{	bgColor = c;
	}
	public JZ getBGColor()
	{	return bgColor;
	}
	//protection attr.
	private boolean protectDefined;
	public void setIsProtectDefined(boolean b)
	{	protectDefined = b;
	}
	public boolean isProtectDefined()
	{	return protectDefined;
	}
	private boolean locked;
	public void setIsLocked(boolean b)
	{	locked = b;
	}
	public boolean isLocked()
	{	return locked;
	}
	private boolean hidden;
	public void setIsHidden(boolean b)
	{	hidden = b;
	}
	public boolean isHidden()
	{	return hidden;
	}
	private boolean lockedDefined;
	public void setIsLockedDefined(boolean b)
	{	lockedDefined = b;
	}
	public boolean isLockedDefined()
	{	return lockedDefined;
	}
	private boolean hiddenDefined;
	public void setIsHiddenDefined(boolean b)
	{	hiddenDefined = b;
	}
	public boolean isHiddenDefined()
	{	return hiddenDefined;
	}
	/**
	 * Takes the book lock before building and releases it after the try block. Because the catch
	 * takes every Throwable, the release is still reached after a failure, and the method returns
	 * the EC with whatever was applied before that point.
	 */
	public EC getCellFormat()
	{	RI book = getBook();
		book.getLock();
		EC x = new EC(book);
		try
		{	x.setUndefinedAlwaysAllowed(true);
			UI p = book.getPalette();
			if( isValueFormatDefined())
			{	x.setValueFormat(getValueFormat());
			}
			// Groups are nested: an inner flag such as font size counts only when fontDefined is
			// also true, so setting setIsFontSizeDefined alone has no effect here.
			if( isFontDefined())
			{	Y_2 f = x.getFontFormat();
				if( isFontSizeDefined())
				{	f.setSizeTwips(getFontSizeTwips());
				}
				// Italic and bold sit under fontStyleDefined, and each also needs its own flag, so
				// bold can be applied without touching italic.
				if( isFontStyleDefined())
				{	//need to handle bold and italic separately
					if( isFontItalicDefined())
					{	f.setItalic(isFontItalic());
					}
					if( isFontBoldDefined())
					{	f.setBold(isFontBold());
					}
				}
				// Strikeout and underline are set on the EC itself, not on the font object f.
				if( isFontStrikeoutDefined())
				{	x.setFontStrikeout(isFontStrikeout());
				}
				if( isFontUnderlineDefined())
				{	x.setFontUnderline(getFontUnderline()!=0);
				}
				// The palette lookup turns the stored index into RGB for the font; border side
				// colors below are converted the same way.
				if( isFontColorDefined())
				{	f.setColor(p.getRGB(getFontColor()));
				}
			}
			// The alignment object is cast to H_2, and the int alignment and rotation values are
			// narrowed to short before being set.
			if( isAlignDefined())
			{	H_2 align = (H_2) x.align();
				if( isHAlignDefined())
				{	align.setHorizontalAlignment((short)getHAlignment());
				}
				if( isVAlignDefined())
				{	align.setVerticalAlignment((short)getVAlignment());
				}
				if( isWrapDefined())
				{	align.setWordWrap(isWrap());
				}
				if( isRotateDefined())
				{	align.setRotation((short)getRotation());
				}
			}
		 	// Each defined side gets both its style and its color, the color taken from that
		 	// side's palette index in the border object.
		 	if( isBorderDefined())
			{	E_2 b = getBorder();
				if( isTopBorderDefined())
				{	x.getBorderFormat().setStyle(EZ.eBorderTop,(short)b.m_nTopStyle);
					x.getBorderFormat().setColor(EZ.eBorderTop,p.getRGB(b.m_nTopColor));
				}
				if( isLeftBorderDefined())
				{	x.getBorderFormat().setStyle(EZ.eBorderLeft,(short)b.m_nLeftStyle);
					x.getBorderFormat().setColor(EZ.eBorderLeft,p.getRGB(b.m_nLeftColor));
				}
				if( isBottomBorderDefined())
				{	x.getBorderFormat().setStyle(EZ.eBorderBottom,(short)b.m_nBottomStyle);
					x.getBorderFormat().setColor(EZ.eBorderBottom,p.getRGB(b.m_nBottomColor));
				}
				if( isRightBorderDefined())
				{	x.getBorderFormat().setStyle(EZ.eBorderRight,(short)b.m_nRightStyle);
					x.getBorderFormat().setColor(EZ.eBorderRight,p.getRGB(b.m_nRightColor));
				}
			}
			// Pattern settings need patternDefined plus their own flag, the same two-level rule as
			// the groups above, written as one condition.
			if( isPatternDefined() && isFillPatternDefined())
			{	x.setPattern((short)getFillPattern());
			}
			// The foreground color is passed twice, as its index and as the JZ object; the
			// background below follows the same scheme.
			if( isPatternDefined() && isPatternFGDefined())
			{	x.setPatternFGIndex(getFGColor().getIndex());
				x.setFG(getFGColor());
			}
			if( isPatternDefined() && isPatternBGDefined())
			{	x.setPatternBGIndex(getBGColor().getIndex());
				x.setBG(getBGColor());
			}

			//protection
			if( isProtectDefined())
			{	BE p2 = x.protection();
				if( isLockedDefined())
				{	p2.setLocked(isLocked());
				}
				if( isHiddenDefined())
				{	p2.setHidden(isHidden());
				}
	    	}
			// The pivot button has no defined flag; here it can only be switched on, never off.
			if( isPivotRangeButton())
			{	x.setPivotRangeButton(true);
			}
		}
		catch (Throwable e)
		{	//any failure leaves the partially built format
		}
		book.releaseLock();
		return x;
	}
	/**
	 * Marks alignment and rotation as defined and stores the no-orientation value, so the next
	 * getCellFormat writes that rotation onto the EC.
	 */
	public void clearOrientation()
	{	setIsAlignDefined(true);
		setIsRotateDefined(true);
		setRotation(G_2.eOrientationNone.getValue());
	}
	public String toString()
	{	return super.toString();
	}
}
