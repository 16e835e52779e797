package V;

/**
 * Storage of the record values of one cache column. The column is filled record by record, then
 * makes the shared item list of its cache field and sets the field's type flags.
 */
public abstract class O_2 extends BI.FJ
{
    /** Adds an empty value. */
    protected abstract void add();

    /**
     * Adds an item to the field for each value; false when the values are too many for a list
     * that need not hold all of them.
     */
    protected abstract boolean makeItemList(BZ itemList, boolean allItems);

    /** The value of the record as an item, or null out of range. */
    protected abstract WZ getItemFromRecord(int record);

    /** The number of records. */
    protected abstract int getSize();

    /** Makes room for size records. */
    protected abstract void preAllocate(int size);

    /** Lets go of the item last handed out. */
    protected abstract void releaseItem();

    /** Sets the type flags of the field from the values. */
    protected abstract void setFlags(BZ itemList);
}
