package V;

import com.mirafen.CellException;

/**
 * Group definition of a field: numeric ranges (ND) or date units (HC), with start, end, step
 * and whether start and end come from the values. Read from a field (Z) and applied to a field
 * (I).
 */
public class YC implements XC
{
    private final XC.EType type;
    private double start;
    private double end;
    private double interval = 1;
    private boolean autoStart = true;
    private boolean autoEnd = true;
    /** Date unit, as HC numbers them; months by default. */
    private int groupBy = 4;

    /**
     * The group is not kept. Only the kind lasts, and every other setting starts at its default.
     */
    public YC(BI.CC group, XC.EType type)
    {
        this.type = type;
    }

    /** A numeric group definition. */
    public static XC I(BI.CC group)
    {
        return new YC(group, XC.EType.eNumeric);
    }

    /** A date group definition. */
    public static XC Z(BI.CC group)
    {
        return new YC(group, XC.EType.eDate);
    }

    /** Groups the field's values by this definition. */
    protected void I(PivotField field) throws CellException
    {
        BZ definition = field.getDefinition();
        int records = definition.Q().L();
        // The kind fixed at construction picks the range class. groupBy counts only for dates and
        // is ignored for numbers.
        ED ranges = type == XC.EType.eDate
                ? new HC(definition, groupBy, 0, records)
                : new ND(definition, 0, records);
        // The ranges get their step, flags and bounds first, and they reach the definition before
        // their entries are reset.
        ranges.I(interval, autoStart, autoEnd);
        ranges.setInitialValue(start);
        ranges.setFinalValue(end);
        definition.I(ranges);
        ranges.resetEntries2(false);
    }

    /** Reads the grouping of the field; an ungrouped field gives the defaults. */
    protected void Z(PivotField field)
    {
        PivotCollectionBase calc = field.getDefinition().W();
        // A field without ED ranges leaves every member unchanged, so a fresh object reads as step
        // 1, automatic bounds and months.
        if (calc instanceof ED) {
            ED ranges = (ED)calc;
            start = ranges.getInitialValue();
            end = ranges.getFinalValue();
            interval = ranges.getIncrement();
            autoStart = ranges.useDefaultInitialValue();
            autoEnd = ranges.useDefaultFinalValue();
        }
        // Only date ranges carry a unit. Reading numeric ranges keeps groupBy as it was.
        if (calc instanceof HC) {
            groupBy = ((HC)calc).getGroupBy();
        }
    }
}
