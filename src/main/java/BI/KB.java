package BI;

/**
 * A member of a group (CC): the group sets itself on its members when they join or quit it.
 */
public interface KB
{
    /**
     * The group the member is in, as last set by setGroup.
     */
    CC getGroup();

    void setGroup(CC group);
}
