package T;

import BI.T_2;

import R.AG;
import R.HK;
import R.TJ;
import R.YH;
import R.ZB;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The value list of an auto-filter drop-down. Entry 1 is (All), 2 (Top 10...) and 3
 * (Custom...); the column's distinct shown texts follow, from the rows that the other columns
 * leave shown, numbers first in ascending order and then texts; last come (Blanks) and
 * (NonBlanks) when the column has blank cells.
 */
public class A_2 extends ZB {

  // resource numbers of the fixed entries in R.AG
  private static final int ALL = 0x40000000 + 80, BLANKS = 0x40000000 + 83;

  N_2 filter;
  private int column;
  private final ArrayList<String> values = new ArrayList<String>();
  private boolean loaded, blanks, numbers;

  public A_2(TJ.Model model) {
    super(model);
  }

  protected A_2(A_2 src, BI.EI ei) {
    super(src, ei);
    column = src.column;
  }

  @Override
  protected BI.MB B(BI.EI ei) {
    return new A_2(this, ei);
  }

  /**
   * The sheet column of the list.
   */
  public int J() {
    return column;
  }

  public void I(int col) {
    // Only a change of column drops the list; the same column keeps it.
    if (col != column)
      loaded = false;
    column = col;
  }

  void clearValues() {
    // The list is built again on the next access, not now.
    loaded = false;
  }

  /**
   * Makes the list from the database column.
   */
  void load() {
    values.clear();
    blanks = numbers = false;
    // Set before the null check, so without a filter the list stays empty until clearValues.
    loaded = true;

    if (filter == null)
      return;

    DataFilter owner = filter.getParentFilter();
    HK db = new HK();
    filter.I(db);
    YH sheet = owner.getSheet();
    // Every column's conditions but this one's apply, so the list still offers values that this
    // column hides.
    Z_2 others = owner.buildFilterExcluding(filter.I());
    TreeMap<Double, String> nums = new TreeMap<Double, String>();
    TreeMap<String, String> texts = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    // Starts one row down to skip the header row.
    for (int row = db.getRow1() + 1; row <= db.getRow2(); row++) {
      if (!others.isShown(row))
        continue;

      R.CC cell = sheet.getCell(row, column);
      String shown = F_2.text(sheet, row, column);

      // A cell that shows empty text counts as blank even when it holds a value.
      if (cell == null || cell.isEmpty() || shown.length() == 0)
        blanks = true;
      else if (cell.isNumber()) {
        numbers = true;
        // Equal numbers share one key, and the last row's shown text wins.
        nums.put(cell.m_nNumber, shown);
      } else if (!texts.containsKey(shown))
        texts.put(shown, shown);
    }

    // Numbers that show the same text appear once, in ascending order of their first occurrence.
    values.addAll(new java.util.LinkedHashSet<String>(nums.values()));
    values.addAll(texts.values());
  }

  boolean hasBlanks() {
    if (!loaded)
      load();
    return blanks;
  }

  boolean hasNumbers() {
    if (!loaded)
      load();
    return numbers;
  }

  @Override
  public int B() {
    if (!loaded)
      load();
    // For example, 4 values and a blank cell give 3 + 4 + 2 = 9 entries.
    return 3 + values.size() + (blanks ? 2 : 0);
  }

  @Override
  public T_2 I(int i, boolean simple) {
    if (!loaded)
      load();

    int n = values.size();
    // Entries are numbered from 1, and the values take 4 to 3 + n.
    if (i > 3 && i <= 3 + n)
      return new T_2(values.get(i - 4));

    // fixed entries: 1 to 3 before the values, the two after them
    int res = i <= 3 ? ALL + i - 1 : BLANKS + i - 4 - n;
    // Without a filter the resources are asked with a null group.
    BI.CC group = filter != null ? filter.getParentFilter().getSheet().getGroup() : null;
    return new T_2(AG.getResources(group).getString(res));
  }
}
