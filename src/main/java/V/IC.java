/*
 * A calculated item built around one name: its key, shown value and value handed to AS all come
 * from that name, and it sorts by name text with group items (DZ).
 */
package V;

import BI.AS;
import BI.T_2;

/**
 * Calculated item of a cache field: an item named by the user whose values come from a formula.
 */
public class IC extends WZ
{
    private final T_2 name;

    IC(T_2 name)
    {
        this.name = name;
    }

    @Override
    protected BI.MB sharedNewInstance(BI.EI ei)
    {
        // The copy is built from a new T_2 of the name alone; nothing else is taken from the
        // context.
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

    @Override
    protected Object getKey()
    {
        // Keyed by the name's text, so items with the same name text get equal keys.
        return name.toString();
    }

    @Override
    protected T_2 getValueAsCharBuffer(BI.CC context)
    {
        return name;
    }

    @Override
    protected void getValueInValue(AS target)
    {
        target.setValue(name);
    }

    @Override
    protected int getSortingPriority()
    {
        return 2;
    }

    @Override
    protected int compare(BI.CC context, WZ item, boolean ascending, boolean caseSensitive)
    {
        T_2 other = item.getValueAsCharBuffer(context);
        // Order depends on the names alone, whatever ascending is; with caseSensitive false the
        // comparator is asked to ignore case.
        return BI.DB.getStringComparator(context).compare(name.m_chars, name.length(),
                other.m_chars, other.length(), !caseSensitive);
    }
}
