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

    /**
     * The engine's condition: its public setters and getters say and read the type, operator,
     * formulas and the cell format it applies.
     */
    public R.OB getCondition()
    {
        // The engine object itself, not a copy, so its setters change the format in place.
        return impl;
    }
}
