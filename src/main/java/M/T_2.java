package M;

/**
 * Marks a model that is a workbook (R.RI).
 */
public interface T_2 {
}
