package V;

import BI.II_2;

/**
 * Range grouping of a field in place: the field's shared items become range items (built by the
 * subclass in resetEntries2) and each record is mapped to the range item of its base value.
 * The start, end and step of the ranges are either given or taken from the values
 * (useDefaultInitialValue / useDefaultFinalValue).
 */
public abstract class ED extends PivotCollectionBase
{
    /**
     * The step defaults to 1, and start and end default to coming from the values.
     */
    private double increment = 1;
    private boolean autoStart = true;
    private boolean autoEnd = true;
    /** Range item of each record. */
    private WZ[] records;

    /** items and records: expected number of range items and of records, to size the storage. */
    protected ED(BZ shared, BZ own, int items, int records)
    {
        super(shared, own);
        // Sized to the expected record count; D resizes it when the count differs.
        this.records = new WZ[records];
        shared.A(items);
    }

    @Override
    public void Z(II_2 src, BI.EI ei)
    {
        ED from = (ED)src;
        increment = from.increment;
        autoStart = from.autoStart;
        autoEnd = from.autoEnd;
        // the range items of the copy are those of the copied field
        records = new WZ[from.records.length];
        for (int i = 0; i < records.length; i++) {
            // Records mapped to no range item stay unmapped in the copy.
            records[i] = from.records[i] != null ? (WZ)from.records[i].getDstCopy(ei) : null;
        }
        super.Z(src, ei);
    }

    public abstract double getInitialValue();

    public abstract void setInitialValue(double value);

    public abstract double getFinalValue();

    public abstract void setFinalValue(double value);

    public boolean useDefaultInitialValue()
    {
        return autoStart;
    }

    public boolean useDefaultFinalValue()
    {
        return autoEnd;
    }

    public double getIncrement()
    {
        return increment;
    }

    /** Sets the step of the ranges and whether start and end come from the values. */
    protected void I(double increment, boolean autoStart, boolean autoEnd)
    {
        this.increment = increment;
        this.autoStart = autoStart;
        this.autoEnd = autoEnd;
    }

    /** Whether the field is grouped in place (no separate base field). */
    protected boolean A()
    {
        return isOwnNull();
    }

    /** Maps the records again to the current range items. */
    protected void K()
    {
        finishRead();
    }

    /** Drops the range items, before they are built again from the start. */
    protected void L()
    {
        getSharedCopy().i();
    }

    /** Makes room for size range items. */
    protected void B(int size)
    {
        getSharedCopy().A(size);
    }

    /** Makes the record map hold count records. */
    protected void D(int count)
    {
        // An array of the right length is kept as it is, so its old entries stay until the caller
        // sets every slot, as finishRead does.
        if (records.length != count) {
            records = new WZ[count];
        }
    }

    /** Maps the record to the range item. */
    protected void I(int record, WZ item)
    {
        records[record] = item;
    }

    // The base of a grouping in place is the field's own (ungrouped) record values, as its
    // column holds them (BZ.getRecordValue); the derived items are its range items.

    @Override
    protected WZ getBaseItem(int index)
    {
        // Base items are looked up by record index, the same as base records; HC passes the same
        // count as its record count.
        return getSharedCopy().getRecordValue(index);
    }

    @Override
    protected WZ getBaseRecord(int index)
    {
        return getSharedCopy().getRecordValue(index);
    }

    @Override
    protected int getNumBaseItems()
    {
        return getSharedCopy().Q().L();
    }

    @Override
    protected WZ getDerivedItem(int index)
    {
        return getSharedCopy().C(index);
    }

    @Override
    protected WZ getDerivedRecord(int index)
    {
        // Null for a record whose value fell in no range item.
        return records[index];
    }

    @Override
    protected int getNumDerivedItems()
    {
        return getSharedCopy().z();
    }
}
