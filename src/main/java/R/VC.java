/*
 * Text box holding formatted text that defaults to word and character wrap, top-line adjustment
 * and inter-line spacing of 20. Copies go through Z, which takes the wrap flag and the text.
 * Reading order is translated both ways between the text's codes and attribute 139, and the run
 * fonts can be marked used or remapped through a book.
 */
package R;

import BI.EI;
import BI.FJ;
import BI.II_2;
import BI.MB;
import BI.RF;

import O.OI;
import O.PI;

import S.MC;

// text box
public class VC extends FJ implements RF
{
	//member data
	OI text       = new OI();
	boolean wordWrap;

	int index;

	// construction
	VC()
	{
		wordWrap = true;
		text.setText("");
		text.setWordWrap(true);
		text.setCharacterWrap(true);
		text.setTopLineAdjustment(true);
		text.getStyle().setInterLineSpacing(20);
	}

	// copy constructor
	protected VC(VC other, EI ti)
	{
		// Runs only the field initializer for text, not the defaults set in the no-argument
		// constructor.
		super(other, ti);
	}

	// MB
	protected MB B(EI ti)
	{
		return new VC(this, ti);
	}

	protected void Z(II_2 to, EI ti)
	{
		VC other = (VC)to;
		wordWrap = other.wordWrap;
		text.copy(other.text, ti);
		super.Z(to, ti);
	}

	public OI getMFText()
	{
		return text;
	}

	//accessing data members
	public String getText()
	{
		return text.getText();
	}

	public void setText(String value)
	{
		text.setText(value);
	}


	//accessing/mutating attributes
	public void getReadingOrder(MC attr)
	{
		int value;
		// Text code 1 becomes 0, 2 becomes 1, and any other code becomes 2.
		switch (text.getReadingOrder())
		{
			case 1 : value = 0; break;
			case 2 : value = 1; break;
			default : value = 2; break;
		}
		attr.putInt((short) 139, value);
	}

	public void setReadingOrder(MC attr)
	{
		int newSetting;
		// Inverse mapping: 0 becomes 1, 1 becomes 2, and anything else becomes 0, so text code 0
		// round-trips through attribute value 2.
		switch (attr.getInt((short) 139))
		{
			case 0 : newSetting = 1; break;
			case 1 : newSetting = 2; break;
			default : newSetting = 0; break;
		}
		text.setReadingOrder(newSetting);
	}

	//fonts
	public void setFontsAsUsed()
	{
		PI stringRuns = text.getRuns();
		int numFonts = stringRuns.getNumFonts();

		for(int i = 0; i < numFonts; i++)
			stringRuns.getFont(i).setUsed();
	}

	void updateFonts(RI book)
	{
		PI stringRuns = text.getRuns();
		// Each run font is replaced by the book's font for it, as returned by newFont.
		for(int i = 0; i < stringRuns.getNumFonts(); i++)
			stringRuns.setFont(i, mapFont(book, stringRuns.getFont(i)));
	}

	void setDefaultFont(RI book)
	{
		text.setFont(mapFont(book, book.getDefaultFont()));
	}

	private O.T_2 mapFont(RI book, O.T_2 font)
	{
		return book.newFont(font);
	}
}
