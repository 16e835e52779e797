package com.mirafen;

/**
 * A cell format: the public handle of an R.EC.
 */
public class CellFormat
{
    private final R.EC impl;

    public CellFormat(R.EC impl)
    {
        // Holds the engine object itself, so changes made through getFormat act on it.
        this.impl = impl;
    }

    public R.EC getFormat()
    {
        return impl;
    }
}
