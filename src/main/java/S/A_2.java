package S;

/**
 * Client anchor: places a top-level shape in the terms of the drawing's host (a cell range on a
 * sheet, R.QC). Copied with clone(EI) and copy(II_2, EI).
 */
public interface A_2 extends BI.II_2
{
    /** Widens this anchor to also cover other. */
    public void union(A_2 other);
}
