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

    /**
     * A cursor before the first format; the view's book is the one its moves read.
     */
    public L_2(R.OG view)
    {
    }
}
