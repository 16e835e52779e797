package com.mirafen;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * One page format and one printable as a Pageable: every page has that format and printable, and
 * the printable ends the document by answering NO_SUCH_PAGE.
 */
class M_2 implements Pageable
{
    private final PageFormat format;
    private final Printable painter;

    M_2(PageFormat format, Printable painter)
    {
        this.format = format;
        this.painter = painter;
    }

    public int getNumberOfPages()
    {
        // the number is not known beforehand
        return Integer.MAX_VALUE;
    }

    /**
     * pageIndex is ignored and the same PageFormat object serves every page, so changing it
     * changes all pages.
     */
    public PageFormat getPageFormat(int pageIndex)
    {
        return format;
    }

    public Printable getPrintable(int pageIndex)
    {
        return painter;
    }
}
