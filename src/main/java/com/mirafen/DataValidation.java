package com.mirafen;

/**
 * A data validation rule: the public handle of an R.LD.
 */
public class DataValidation
{
    private final R.LD impl;

    public DataValidation(R.LD impl)
    {
        this.impl = impl;
    }

    R.LD I()
    {
        return impl;
    }
}
