package V;

import java.util.ArrayList;

/**
 * Item filter of a rule (ZS): restricts one field to the listed items (include) or to the items
 * not listed.
 */
public class DD
{
    private final JB field;
    private final boolean include;
    /** Kind of the filter, as the rule's maker numbers it. */
    private int type;
    /** The items: SD of the field, or IC calculated items of its cache field. */
    private final ArrayList<Object> items = new ArrayList<Object>();

    /** The rule takes the filter with ZS.addFilter. */
    public DD(ZS rule, JB field, boolean include)
    {
        this.field = field;
        this.include = include;
    }

    protected void I(int type)
    {
        this.type = type;
    }

    public void addItem(SD item)
    {
        items.add(item);
    }

    public void addItem(IC item)
    {
        items.add(item);
    }

    protected JB getField()
    {
        return field;
    }

    /** Whether the filter lets the item through. */
    protected boolean contains(Object item)
    {
        // An include filter passes the listed items, an exclude filter the others: with include
        // false, a listed item gives true == false and is blocked.
        return items.contains(item) == include;
    }

    /** Whether every item this filter lets through also passes the other one. */
    protected boolean within(DD other)
    {
        // Filters on different fields never nest; fields are compared by identity.
        if (other.field != field) {
            return false;
        }
        if (include && other.include) {
            return other.items.containsAll(items);
        }
        // Two exclude filters: this one passes less when it excludes every item the other
        // excludes.
        if (!include && !other.include) {
            return items.containsAll(other.items);
        }
        // An include filter is within an exclude filter when it lists none of the excluded items;
        // an exclude filter is never within an include filter.
        return include && !containsAny(other.items);
    }

    private boolean containsAny(ArrayList<Object> list)
    {
        for (Object o : list) {
            if (items.contains(o)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the items that left the field. */
    protected void J()
    {
        // Runs from the end so that removing item i shifts no item still to visit; only SD items
        // are checked, calculated items stay.
        for (int i = items.size(); --i >= 0; ) {
            Object o = items.get(i);
            if (o instanceof SD && field.I((K_2)o) < 0) {
                items.remove(i);
            }
        }
    }

    /** A copy of the filter for the copy of its rule. */
    protected DD copyFor(ZS copy, BI.EI ei)
    {
        DD dd = new DD(copy, (JB)field.getDstCopy(ei), include);
        dd.type = type;
        for (Object o : items) {
            dd.items.add(BI.AC.getDstCopy(o, ei));
        }
        return dd;
    }
}
