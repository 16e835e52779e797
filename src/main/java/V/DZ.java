package V;

import java.util.ArrayList;

import BI.AS;
import BI.T_2;

/**
 * Group item of a field grouped by hand: a named item standing for a set of base items.
 */
public class DZ extends WZ
{
    private final T_2 name;
    private final ArrayList<WZ> members = new ArrayList<WZ>();

    DZ(T_2 name)
    {
        this.name = name;
    }

    @Override
    protected BI.MB sharedNewInstance(BI.EI ei)
    {
        DZ copy = new DZ(new T_2(name));
        // Members copied in the same context are the copy's members; others stay shared.
        for (WZ member : members)
            copy.members.add((WZ)member.getDstCopy(ei));
        return copy;
    }

    /** Number of member items. */
    protected int I()
    {
        return members.size();
    }

    protected WZ I(int index)
    {
        return members.get(index);
    }

    /** Adds a member item. */
    protected void I(WZ item)
    {
        members.add(item);
    }

    @Override
    protected Object getKey()
    {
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
        return BI.DB.getStringComparator(context).compare(name.m_chars, name.length(),
                other.m_chars, other.length(), !caseSensitive);
    }
}
