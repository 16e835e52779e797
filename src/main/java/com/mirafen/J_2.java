package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): a hyperlink was clicked.
 */
public class J_2 extends EventObject
{
    public final static long serialVersionUID = 1L;
    private final String link;
    private final int linkType;

    public J_2(View source, String link, int linkType)
    {
        // EventObject rejects a null source with IllegalArgumentException, so every event needs
        // its View.
        super(source);
        this.link = link;
        this.linkType = linkType;
    }

    public String getLink()
    {
        return link;
    }

    /** The kind of link: 0 a place in a book, other values a URL or file. */
    public int getLinkType()
    {
        return linkType;
    }
}
