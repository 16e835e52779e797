package BI;

/**
 * Access to the weight table of a group.
 */
public class LS
{
    private LS()
    {
    }

    /**
     * The weight table for the group's UI locale, made and kept by the group on first request.
     */
    public static WeightTable getWeightTable(CC group)
    {
        return WeightTable.getWeightTable(group);
    }
}
