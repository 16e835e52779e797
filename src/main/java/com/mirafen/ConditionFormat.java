package com.mirafen;

/**
 * A conditional format: the public handle of an R.OB.
 */
public class ConditionFormat
{
    private final R.OB impl;

    public ConditionFormat(R.OB impl)
    {
        this.impl = impl;
    }

    R.OB I()
    {
        return impl;
    }
}
