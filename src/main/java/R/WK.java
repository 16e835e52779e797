package R;

/**
 * Formulas outside the sheets that depend on a book (RI.addDependent); the book lets them take
 * part when it visits all its formulas.
 */
public interface WK
{
    /**
     * It may throw InterruptedException, so the book's visit can stop inside these formulas.
     */
    void visitAllFormulas(boolean addReferences, boolean removeReferences,
        boolean suppressDynamicRangeUpdate, short postProcessingMode) throws InterruptedException;
}
