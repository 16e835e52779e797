package BI;

/**
 * Context of a sort: the group whose string comparator orders the items.
 */
public class X_2
{
    private final CC group;

    public X_2(CC group)
    {
        // The group's string comparator orders the items of the sort.
        this.group = group;
    }

    public CC getGroup()
    {
        return group;
    }
}
