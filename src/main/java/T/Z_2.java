package T;

import R.HK;
import R.YH;

import java.util.BitSet;

/**
 * Scratch filter of DataFilter: each extract evaluates the conditions of one auto-filter column
 * over the database and marks the rows that fail them, so that after a series of extracts the
 * rows still shown are those that meet every column evaluated.
 */
public class Z_2 extends F_2 {

  private final BitSet failed = new BitSet();

  public Z_2() {
    super(false);
  }

  /**
   * Forgets every row marked so far.
   */
  public void I() {
    failed.clear();
  }

  /**
   * Info for the column at sheet column column, with which of its two conditions are set and
   * whether both must hold.
   */
  public O_2 getFilterInfo(boolean cond1, boolean cond2, int column, boolean and) {
    O_2 info = getFilterInfo(false, false);
    info.cond1 = cond1;
    info.cond2 = cond2;
    info.column = column;
    info.and = and;
    return info;
  }

  @Override
  protected boolean matches(O_2 info, YH sheet, HK db, int row) {
    DataFilter owner = sheet.getDataFilter();
    // Auto-filters are indexed from the database's first column. For example, sheet column 5 in a
    // database starting at column 3 is filter 2.
    N_2 f = owner.getAutoFilter(info.column - db.getCol1());
    return f.matches(sheet, row, info.cond1, info.cond2, info.and);
  }

  @Override
  public void done(int size, int[] result) {
    HK db = D().getArea(0);
    int next = 0;

    // Starts below the header row. result must list the matching rows in ascending order, or rows
    // that match are marked failed too.
    for (int row = db.getRow1() + 1; row <= db.getRow2(); row++)
      if (next < size && result[next] == row)
        next++;
      else
        failed.set(row);

    Z(size);
    // True when some data row failed. The header is not counted: with 10 rows, 9 matches mean none
    // failed.
    I(size < db.getNrRows() - 1);
  }

  boolean isShown(int row) {
    return !failed.get(row);
  }
}
