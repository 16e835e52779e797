package R;

import BI.AD;
import BI.MB;

/**
 * All the pagebreaks of a sheet.
 */
public class PA extends AD {
  IE owner;

  int[] breaks;
  int breakCount;

  /**
   * Adds a pagebreak before the specified row.
   * 
   * @param row
   *          the row before which to add the pagebreak
   */
  public void add(int row) {
    // Duplicates are ignored, so breaks stay unique and sorted ascending.
    if (!isPageBreak(row)) {
      // add element to breaks, keeping the array sorted in ascending order.
      int i;
      // Finds the first break at or above row; since row is absent, this is the insertion point.
      // For breaks {3,8} and row 5, i becomes 1 and the result is {3,5,8}.
      for (i = 0; i < breakCount; i++) {
        if (breaks[i] >= row) {
          break;
        }
      }
      // A fresh array is allocated on each add, so breaks.length always equals breakCount after an
      // add.
      int[] temp = new int[breakCount + 1];
      temp[i] = row;
      if (i > 0) {
        System.arraycopy(breaks, 0, temp, 0, i);
      }
      if (breakCount > i) {
        System.arraycopy(breaks, i, temp, i + 1, breakCount - i);
      }
      breaks = temp;
      breakCount++;

      owner.I(true);
    }
  }

  // Copies the specified PA.
  @Override
  public void copy(BI.II_2 source, BI.EI selection) {
    copy((PA) source);
  }

  // Copies the specified PA.
  public void copy(PA source) {
    // The array is cloned so the copy and the source do not share storage. The owner is neither
    // copied nor notified.
    breaks = (source.breaks == null ? null : (int[]) source.breaks.clone());
    breakCount = source.breakCount;
  }

  @Override
  public MB newInstance(BI.EI selection) {
    return new PA(owner);
  }

  /**
   * Clears all the pagebreaks.
   */
  @Override
  public void clear() {
    breaks = null;
    breakCount = 0;

    owner.I(true);
  }

  /**
   * Returns the first break at or after row, relying on ascending order, or -1 if none remains.
   */
  public int getNextBreak(int row) {
    for (int i = 0; i < breakCount; i++) {
      int r = breaks[i];

      if (r >= row) {
        return r;
      }
    }

    return -1;
  }

  /**
   * Returns the number of pagebreaks.
   */
  public int getBreakCount() {
    return breakCount;
  }

  /**
   * Returns the index of the specified row, if a pagebreak exists here.
   * 
   * @return the index, or -1 if there is none
   */
  private int indexOf(int row) {
    for (int i = 0; i < breakCount; i++) {
      if (breaks[i] == row) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Checks if a pagebreak is specified before the specified row.
   */
  public boolean isPageBreak(int row) {
    return indexOf(row) >= 0;
  }

  /**
   * Removes the pagebreak set for the specified row.
   * 
   * @param row
   *          the row from which to remove the pagebreak
   */
  public void remove(int row) {
    int i = indexOf(row);

    if (i >= 0) {
      // Removing the last break goes through clear, which sets breaks to null and notifies the
      // owner; the owner is then notified a second time below.
      if (breakCount == 1) {
        clear();
      }
      else {
        // Shifts the tail left in place; the last slot keeps a stale value beyond breakCount.
        System.arraycopy(breaks, i + 1, breaks, i, breakCount - (i + 1));
        breakCount--;
      }

      owner.I(true);
    }
  }

  PA(IE owner) {
    super();

    this.owner = owner;
  }

  /**
   * The input is copied but not sorted or deduplicated, while add, getNextBreak and indexOf assume
   * both.
   */
  public void setBreaks(int[] breakList) {
    breaks = new int[breakList.length];
    System.arraycopy(breakList, 0, breaks, 0, breakList.length);
    breakCount = breaks.length;

    owner.I(true);
  }

  /**
   * Returns the internal array, which can be null or longer than breakCount after a remove.
   */
  public int[] getBreaks() {
    return breaks;
  }
}
