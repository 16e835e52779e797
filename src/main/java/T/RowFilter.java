package T;

import BI.CC;

import R.BA;
import R.HK;
import R.JG;
import R.YH;

import com.mirafen.CellException;

/**
 * Filters rows in place by hiding rows of the database region between matching rows.
 */
public class RowFilter extends F_2 {

  private boolean showMatches;

  protected void setShowMatches(boolean showMatches) {
    this.showMatches = showMatches;
  }

  public O_2 getFilterInfo(boolean extract, boolean unique) {
    O_2 info = S();
    info.I(this, D(), F(), D(), extract, unique);
    return info;
  }

  // database and criteria ranges must belong to the same workbook group

  @Override
protected void I(O_2 filterInfo) throws BA {
    I(true);

    JG range1 = filterInfo.getDBRegion();
    JG range2 = filterInfo.getCriteriaRegion();
    CC c = (range1.m_sheet == null) ? null : range1.m_sheet.m_book.getGroup();

    if ((range1.m_sheet == null) || (range2.m_sheet == null)
      || (c == null) || (c != range2.m_sheet.m_book.getGroup()))
      throw new BA(BA.eGeneric);
  }

  /**
   * result must hold matching row numbers in ascending order, all after the header row. For
   * example, with header 0, last row 10 and results {2,3,4,8}, rows 1, 5-7 and 9-10 are hidden.
   */
  @Override
public void done(int size, int result[]) throws CellException {
    YH s = D().m_sheet;
    HK extract = D().getArea(0);
    int a = extract.getRow1();
    int b, start;

    for (int i = 0; i < size; i++) {
      b = result[i];
      start = b;

      if (b != a + 1)
        s.setRowHidden(a + 1, b - 1, true);

      // b is the first row found (result[i])

      // this loop walks through the found rows while they are sequential
      // to find the last sequential row
      for (int j = i+1; j < size; j++)
        if (b + 1 == result[j]) { // found the next sequential row
          b++;
          i = j;  // continue the outer loop after this sequential row
        } else
          break; // didn't find a sequential row; result[j] is new low

      // Without showMatches, matching runs keep their current visibility.
      if (showMatches) {// inclusive
        s.setRowHidden(start, b, false);
      }

      a = b;  // to hide between b (the last sequential value) and next result[i]-1 row
    } // end for each result

    if (a != extract.getRow2())
      s.setRowHidden(a + 1, extract.getRow2(), true);

    Z(size);
    // Set when fewer rows matched than there are data rows below the header.
    I(size < extract.getNrRows() - 1);
  }
}
