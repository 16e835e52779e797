package V;

import BI.T_2;

/**
 * Calculated item of a cache field: an item named by the user whose values come from a formula.
 * It is named, shown and sorted like a group item (DZ), and has no member items.
 */
public class IC extends DZ
{
    IC(T_2 name)
    {
        super(name);
    }

    @Override
    protected BI.MB sharedNewInstance(BI.EI ei)
    {
        return new IC(new T_2(name));
    }

    /** The item name. */
    protected T_2 B()
    {
        return name;
    }

    @Override
    protected boolean isCalculated()
    {
        return true;
    }
}
