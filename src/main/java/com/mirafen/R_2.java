package com.mirafen;

import II.B_2;

import M.VI;

/**
 * AdapterPanel under the short names View uses: I is the adapter, Z the view shown.
 */
public class R_2 extends AdapterPanel
{
    public final static long serialVersionUID = 1L;

    /**
     * Transient: after deserialization both are null.
     */
    protected transient B_2 I;
    protected transient VI Z;

    public R_2(B_2 adapter)
    {
        super(adapter);
        I = adapter;
    }

    /**
     * Replaces the current adapter with a new one.
     */
    protected void I(B_2 adapter)
    {
        // the old adapter no longer takes the panel's events
        I.setContainer(null);
        init(adapter);
        I = adapter;
    }
}
