package R;

/**
 * Runs over the cells that an insert has just filled with the formats of the row (rows true) or
 * column before: the formats stay as copied; each is taken from the book's table and the rows are
 * measured and painted again.
 */
class JZ extends MS
{
    JZ(YH sheet, HK range, boolean rows)
    {
        super(sheet, range);
    }

    /**
     * Both hooks do nothing, so each visited format stays exactly as the insert copied it.
     */
    @Override
    public void changeFormat(KS format)
    {
    }

    @Override
    public void dontChangeFormat(KS format)
    {
    }
}
