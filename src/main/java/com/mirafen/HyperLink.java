package com.mirafen;

/**
 * A hyperlink of a sheet: the public handle of an R.IA.
 */
public class HyperLink
{
    private final R.IA impl;

    public HyperLink(R.IA impl)
    {
        this.impl = impl;
    }

    /**
     * Package-private: the engine object behind this handle, for code of this package.
     */
    R.IA I()
    {
        return impl;
    }

    /** The engine's link: its type, link string, tool tip and range (getBounds). */
    public U.E_2 getLink()
    {
        return U.E_2.fromAPI(impl);
    }
}
