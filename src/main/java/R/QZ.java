package R;

/**
 * Holder of one formula (defined name, validation rule, form control link), as the calc engine
 * sees it.
 */
public interface QZ
{
    /**
     * This is the formula held now; swapFormula replaces it.
     */
    PZ getFormula();

    YH getSheet();

    /** Puts in a new formula and returns the previous one. */
    PZ swapFormula(PZ formula);

    boolean hasChangeCount();

    void setLastChangeCount(int nChangeCount);
}
