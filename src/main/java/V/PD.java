package V;

/**
 * One name that a calculated item's formula refers to, as the parser reports it: whether the
 * name is unknown, whether it names an item, and whether it names the item by its index.
 */
public class PD
{
    private final boolean nameError;
    private final boolean item;
    private final boolean byIndex;

    /**
     * The parser reports each name once, and the flags never change after construction.
     */
    PD(boolean nameError, boolean item, boolean byIndex)
    {
        this.nameError = nameError;
        this.item = item;
        this.byIndex = byIndex;
    }

    /**
     * A name error means the parser knew no such name; the checks of QD's caller read this.
     */
    public boolean isNameError()
    {
        return nameError;
    }

    /** Whether the name is an item of a field. */
    protected boolean Z()
    {
        return item;
    }

    /** Whether the item is named by its index. */
    protected boolean C()
    {
        return byIndex;
    }
}
