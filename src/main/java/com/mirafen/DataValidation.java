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

    /**
     * The engine's rule: its public setters and getters say and read the type, operator,
     * formulas, error style and the error and prompt boxes.
     */
    public R.LD getValidation()
    {
        // The engine object itself, not a copy, so its setters change the rule in place.
        return impl;
    }
}
