package com.mirafen;

/**
 * Cursor over the number formats of the book of a view (View.getFirstNumberFormat and
 * getNextNumberFormat move it).
 */
public class L_2
{
    /** Index of the current format in the book's list; -1 before the first. */
    public int m_nIndex = -1;
    /** The kind of the current format (1 text, 2 general, 3 number, ... as BI.GS.getType). */
    public short m_eType;
    private final R.OG view;

    /**
     * A cursor before the first format; the view's book is the one its moves read.
     */
    public L_2(R.OG view)
    {
        this.view = view;
    }

    /**
     * The code of the current format, with the neutral separators ("#,##0.00"); read under the
     * view's lock, like the moves.
     */
    public String getFormat()
    {
        // The book is fetched on each call, so the cursor reads the view's current book.
        R.RI book = view.getBook();
        BI.T_2 code = new BI.T_2();
        book.getValueFormat(m_nIndex).unparse(book.getGroup(),
                book.getGroup().getBasicLocaleInfo(0x20000000), code);
        return code.toString();
    }
}
