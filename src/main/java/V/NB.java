/*
 * Keeps a pivot data range tied to a parent CJ, holding a ZS data reference, a copy flag, and the
 * style and color bytes for inside horizontal and vertical borders. getCellFormat takes the
 * superclass format and adds the inside borders to it while holding the book lock, turning each
 * stored color byte into RGB through the book palette. applyCellFormats then does one of two
 * things: when the copy flag is set it writes the incoming formats onto that cell format, and
 * otherwise it passes each area of the formats to the parent.
 */
package V;

import BI.II_2;

import O.UI;

import R.EZ;
import R.GZ;
import R.KK;
import R.RI;
import R.XE;

import com.mirafen.CellException;

public class NB extends R.SD implements ZS.Data
{
private ZS dataRef;

private boolean copy;
private boolean horizontalInsideBorderDefined;
private byte horizInsideStyle;
private byte horizInsideColor;
private boolean verticalInsideBorderDefined;
private byte vertInsideStyle;
private byte vertInsideColor;
private final CJ parent;

public NB(CJ parent)
{
	super(parent.getSheet());
	this.parent = parent;
	// The copy flag starts out true, so applyCellFormats writes to this range's own cell format
	// until setCopy(false) sends the formats to the parent instead.
	copy = true;
}

// MB methods
@Override
public BI.MB	newInstance(BI.EI context)							{ return new NB((CJ)parent.getDstCopy(context)); } 
@Override
public void	copy(II_2 copy, BI.EI context)
{
	NB dataRange = (NB) copy;
	// The data reference is mapped into the destination context through getDstCopy. The source
	// must therefore have a non-null dataRef.
	dataRef = (ZS)dataRange.dataRef.getDstCopy(context);
	this.copy = dataRange.copy;
	super.copy(copy, context);
}

// data reference
protected ZS		getDataRef()									{ return dataRef; }
protected void		setDataRef(ZS dataRef) throws QS { this.dataRef = dataRef; }

// own methods
protected boolean	isCopy()										{ return copy; }
protected void		setCopy(boolean copy)							{ this.copy = copy; }

protected void		setHorizontalInsideBorderDefined(boolean defined){ horizontalInsideBorderDefined = defined; }
public boolean		isHorizontalInsideBorderDefined()				{ return horizontalInsideBorderDefined; }
protected void		setHorizInsideStyle(byte style)					{ horizInsideStyle = style; }
protected byte		getHorizInsideStyle()							{ return horizInsideStyle; }
protected void		setHorizInsideColor(byte color)					{ horizInsideColor = color; }
protected byte		getHorizInsideColor()							{ return horizInsideColor; }

public void		setIsVerticalInsideBorderDefined(boolean defined)		{ verticalInsideBorderDefined = defined; }
public boolean		isVerticalInsideBorderDefined()					{ return verticalInsideBorderDefined; }
protected void		setVertInsideStyle(byte style)					{ vertInsideStyle = style; }
protected byte		getVertInsideStyle()							{ return vertInsideStyle; }
protected void		setVertInsideColor(byte color)					{ vertInsideColor = color; }
protected byte		getVertInsideColor()							{ return vertInsideColor; }

@Override
public R.EC getCellFormat()
{
	RI book = getBook();
	// The lock is held from the superclass format lookup until the inside borders are written, so
	// the palette lookups and border writes all happen under it.
	book.getLock();

	R.EC format = super.getCellFormat();
	format.useAllFormats();
	try 
	{
		if(isBorderDefined())
		{
			GZ border = format.getBorderFormat();
	
			UI palette = book.getPalette();
	
			// An inside border is written only when the outer border is defined and its own flag
			// is set. The style byte is passed as it is, and the color byte is treated as a
			// palette index and converted to RGB.
			if(isHorizontalInsideBorderDefined())
			{
				border.setStyle(EZ.eBorderInsideHoriz, getHorizInsideStyle());
				border.setColor(EZ.eBorderInsideHoriz, palette.getRGB(getHorizInsideColor()));
			}
			if(isVerticalInsideBorderDefined())			
			{
				border.setStyle(EZ.eBorderInsideVert, getVertInsideStyle());
				border.setColor(EZ.eBorderInsideVert, palette.getRGB(getVertInsideColor()));
			}
		}
	}
	catch(Throwable exc){}
	
	book.releaseLock();

	return format;
}

protected void markValueFormatUsed()
{
	// The value format is marked as used only when it is both defined and non-null.
	if(isValueFormatDefined())
	{
		BI.GS valueFormat = getValueFormat();
		if(valueFormat != null)
			valueFormat.setUsed();
	}
}


// apply data format from pivot table
protected void applyCellFormats(XE formats) throws CellException
{
	// In copy mode the whole formats object goes to this range's format. Otherwise areas 0 through
	// getAreaCount()-1 are handed to the parent in order, and nothing happens when there are no
	// areas.
	if(isCopy())
		getCellFormat().setCellFormats(formats);
	else
	{
		int areas = formats.getAreaCount();
		for(int i = 0; i < areas; i++)
		{
			KK area = formats.getAreaConst(i);
			parent.I(area);
		}
	}
}
}
