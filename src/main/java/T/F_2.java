package T;

import BI.T_2;

import R.BA;
import R.CC;
import R.HK;
import R.JG;
import R.PZ;
import R.RI;
import R.YH;

import com.mirafen.CellException;

import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * The advanced filter: the rows of a database range that meet a criteria range. The criteria's
 * first row names database columns; each later row is a set of conditions that must all hold,
 * and a database row matches when any criteria row holds for it. The matching rows go to done:
 * here they are copied to the extract range; RowFilter hides the others instead.
 */
public class F_2 {

  // comparison operators, numbered as in the filter records: <, =, <=, >, <>, >=
  static final short LT = 1, EQ = 2, LE = 3, GT = 4, NE = 5, GE = 6;

  private final boolean copyRows;
  private final JG database = new JG();
  private final JG criteria = new JG();
  private final JG extractRegion = new JG();
  private boolean extracted;
  private int matchCount;

  public F_2() {
    this(false);
  }

  public F_2(boolean copyRows) {
    this.copyRows = copyRows;
  }

  public void setDatabase(YH sheet, String ref) throws CellException {
    toRegion(sheet, ref, database);
  }

  /**
   * A reference that names no sheet (sheet null) is on the database's sheet; the same holds for
   * the extract range.
   */
  public void setCriteria(YH sheet, String ref) throws CellException {
    toRegion(sheet != null ? sheet : database.m_sheet, ref, criteria);
  }

  public void setExtract(YH sheet, String ref) throws CellException {
    toRegion(sheet != null ? sheet : database.m_sheet, ref, extractRegion);
  }

  /**
   * A null reference leaves the region empty.
   */
  private static void toRegion(YH sheet, String ref, JG region) throws CellException {
    region.clear();
    if (sheet != null && ref != null) {
      RI book = sheet.m_book;
      PZ f = book.getCalcEngine().parse(ref, book, sheet, 0, 0, 1085440, null,
        sheet.getGroup().getBasicLocaleInfo(536870912));
      book.getCalcEngine().evaluate(f, sheet, 0, 0, false).getRegion(region);
    }
  }

  public O_2 getFilterInfo(boolean extract, boolean unique) {
    O_2 info = S();
    info.I(this, database, criteria, extractRegion, extract, unique);
    return info;
  }

  protected O_2 S() {
    return new O_2();
  }

  protected JG D() {
    return database;
  }

  protected JG F() {
    return criteria;
  }

  protected void Z(int count) {
    matchCount = count;
  }

  protected void I(boolean wasExtracted) {
    extracted = wasExtracted;
  }

  public boolean dataWasExtracted() {
    return extracted;
  }

  /**
   * The database must be a range on a sheet.
   */
  protected void I(O_2 filterInfo) throws BA {
    if (filterInfo.getDBRegion().m_sheet == null || filterInfo.getDBRegion().getAreaCount() == 0)
      throw new BA(BA.eGeneric);
  }

  /**
   * Finds the matching data rows (below the header row) in ascending order and hands them to
   * done. With the unique option a row equal to an earlier match is left out.
   */
  public void extract(O_2 info) throws CellException {
    I(info);

    JG dbRegion = info.getDBRegion();
    YH sheet = dbRegion.m_sheet;
    HK db = dbRegion.getArea(0);
    int[] result = new int[Math.max(db.getNrRows(), 0)];
    int size = 0;
    HashSet<String> seen = new HashSet<String>();

    for (int row = db.getRow1() + 1; row <= db.getRow2(); row++)
      if (matches(info, sheet, db, row)) {
        if (info.unique) {
          StringBuilder key = new StringBuilder();
          for (int col = db.getCol1(); col <= db.getCol2(); col++)
            key.append(text(sheet, row, col)).append('\u0000');
          if (!seen.add(key.toString()))
            continue;
        }
        result[size++] = row;
      }

    done(size, result);
  }

  /**
   * True when some criteria row holds for the database row; with no criteria rows every row
   * matches.
   */
  protected boolean matches(O_2 info, YH sheet, HK db, int row) {
    JG critRegion = info.getCriteriaRegion();
    if (critRegion == null || critRegion.getAreaCount() == 0 || critRegion.m_sheet == null)
      return true;

    YH cs = critRegion.m_sheet;
    HK crit = critRegion.getArea(0);
    int header = crit.getRow1();

    if (crit.getRow2() <= header)
      return true;

    for (int cr = header + 1; cr <= crit.getRow2(); cr++) {
      boolean all = true;

      for (int cc = crit.getCol1(); all && cc <= crit.getCol2(); cc++) {
        String condition = text(cs, cr, cc);
        if (condition.length() == 0)
          continue;

        int col = findColumn(sheet, db, text(cs, header, cc));
        all = col >= 0 && test(sheet, row, col, condition);
      }

      if (all)
        return true;
    }

    return false;
  }

  private static int findColumn(YH sheet, HK db, String name) {
    for (int col = db.getCol1(); col <= db.getCol2(); col++)
      if (text(sheet, db.getRow1(), col).equalsIgnoreCase(name))
        return col;
    return -1;
  }

  /**
   * A criteria cell: an optional operator (=, <>, <, <=, >, >=) and a value. Text with no
   * operator matches cells that begin with it.
   */
  static boolean test(YH sheet, int row, int col, String condition) {
    short op = EQ;
    String[] ops = { "<=", ">=", "<>", "<", ">", "=" };
    short[] codes = { LE, GE, NE, LT, GT, EQ };
    boolean explicit = false;

    for (int i = 0; i < ops.length; i++)
      if (condition.startsWith(ops[i])) {
        op = codes[i];
        condition = condition.substring(ops[i].length());
        explicit = true;
        break;
      }

    if (!explicit && toNumber(condition) == null)
      condition = condition + "*";

    return test(sheet, row, col, op, condition.length() == 0 ? null : condition);
  }

  /**
   * One comparison of a cell with a value; a null value stands for a blank cell, so that
   * (= null) finds blanks and (<> null) non-blanks. Equality on text takes the wildcards * and ?,
   * with ~ before a character that is meant as itself.
   */
  static boolean test(YH sheet, int row, int col, short op, String value) {
    CC cell = sheet.getCell(row, col);
    String shown = text(sheet, row, col);

    if (value == null) {
      boolean blank = cell == null || cell.isEmpty() || shown.length() == 0;
      return op == NE ? !blank : blank;
    }

    Double number = toNumber(value);
    int cmp;

    if (number != null && cell != null && cell.isNumber())
      cmp = Double.compare(cell.m_nNumber, number.doubleValue());
    else if (op == EQ || op == NE) {
      boolean eq = wildcard(value).matcher(shown).matches();
      return op == EQ ? eq : !eq;
    } else if (number != null || cell == null || cell.isEmpty())
      return false;
    else
      cmp = shown.compareToIgnoreCase(value);

    switch (op) {
      case LT: return cmp < 0;
      case LE: return cmp <= 0;
      case GT: return cmp > 0;
      case GE: return cmp >= 0;
      case NE: return cmp != 0;
      default: return cmp == 0;
    }
  }

  static Pattern wildcard(String value) {
    StringBuilder re = new StringBuilder();

    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '~' && i + 1 < value.length())
        re.append(Pattern.quote(String.valueOf(value.charAt(++i))));
      else if (c == '*')
        re.append(".*");
      else if (c == '?')
        re.append('.');
      else
        re.append(Pattern.quote(String.valueOf(c)));
    }

    return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
  }

  private static Double toNumber(String s) {
    try {
      return Double.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The cell's text as it is shown.
   */
  static String text(YH sheet, int row, int col) {
    T_2 t = new T_2();
    sheet.getCellText(row, col, false, t);
    return t.toString();
  }

  /**
   * Copies the header row and the matching rows to the extract range, one under the other. A
   * plain scratch filter keeps only the count.
   */
  public void done(int size, int[] result) throws CellException {
    Z(size);

    if (copyRows && extractRegion.getAreaCount() > 0) {
      YH src = database.m_sheet;
      YH dst = extractRegion.m_sheet;
      HK db = database.getArea(0);
      HK ext = extractRegion.getArea(0);
      int width = db.getCol2() - db.getCol1();

      copyRow(src, db, db.getRow1(), dst, ext.getRow1(), ext.getCol1(), width);
      for (int i = 0; i < size; i++)
        copyRow(src, db, result[i], dst, ext.getRow1() + 1 + i, ext.getCol1(), width);
    }

    I(size > 0);
  }

  private static void copyRow(YH src, HK db, int row, YH dst, int dstRow, int dstCol, int width)
    throws CellException {
    // the target sheet copies into its range from the source sheet's range, as R.ZZ copies a
    // range (6, and 7 for formulas, values and formats)
    dst.copyRange(new HK(dstRow, dstCol, dstRow, dstCol + width), src,
      new HK(row, db.getCol1(), row, db.getCol2()), null, (short) 6, false, (short) 7, false);
  }
}
