package T;

import BI.AC;
import BI.EI;
import BI.FJ;
import BI.II_2;
import BI.MB;

import R.HI;
import R.HK;
import R.KI;
import R.QC;
import R.TJ;
import R.YH;

import com.mirafen.CellException;

/**
 * One column of an auto filter: its drop-down control and value list (A_2), and up to two
 * conditions on the column's cells. Changing a condition hides the database rows that fail the
 * conditions of any column.
 */
public class N_2 extends FJ implements S_2 {

  /**
   * A condition: an operator numbered as in F_2 (2 equals, 5 not equal, ...) and its value; a
   * null value stands for a blank cell. B tells whether the condition is set.
   */
  public static class Cond {
    public boolean B;
    public short op;
    public String value;

    void set(Cond c) {
      B = c.B;
      op = c.op;
      value = c.value;
    }
  }

  private DataFilter parent;
  private final Cond cond1 = new Cond();
  private final Cond cond2 = new Cond();
  private boolean and = true;
  private TJ combo;
  private A_2 handler;
  private QC anchor;
  private final int[] textLength = new int[2];  // of the conditions' texts, while a record is read

  public N_2(DataFilter parent) {
    this.parent = parent;
  }

  protected N_2(N_2 src, EI ei) {
    super(src, ei);
  }

  @Override
  protected MB B(EI ei) {
    return new N_2(this, ei);
  }

  @Override
  protected void Z(II_2 src, EI ei) {
    N_2 o = (N_2)src;
    parent = (DataFilter)AC.getDstCopy(o.parent, ei);
    cond1.set(o.cond1);
    cond2.set(o.cond2);
    and = o.and;
    combo = (TJ)AC.getDstCopy(o.combo, ei);
    anchor = (QC)AC.clone(o.anchor, ei);
    handler = combo == null ? null : (A_2)((TJ.Model)combo.getModel()).getHandler();
    if (handler != null)
      handler.filter = this;
    super.Z(src, ei);
  }

  public boolean isShowAll() {
    return !cond1.B && !cond2.B;
  }

  /**
   * Drops both conditions and shows again the rows that only this column hid.
   */
  public void showAll() throws CellException {
    H();
    apply();
  }

  /**
   * Drops both conditions; rows are left as they are.
   */
  public void H() {
    cond1.B = cond2.B = false;
    and = true;
    if (combo != null) {
      M().setSelectionWithoutUpdate(1, false);
      M().setUseSpecialColor(false);
    }
  }

  /**
   * The database range changed: the value list is made again when next needed.
   */
  public void Q() {
    if (handler != null)
      handler.clearValues();
  }

  /**
   * With keep, the value list is made again and the control marks an active column; without, the
   * filter is going away and its drop-down control is removed from the sheet.
   */
  public void I(boolean keep) throws CellException {
    if (combo == null)
      return;

    if (keep) {
      if (handler != null)
        handler.load();
      M().setUseSpecialColor(!isShowAll());
    } else {
      if (!combo.isDeleted())
        combo.deleteNoCheck();
      combo = null;
      handler = null;
      anchor = null;
    }
  }

  /**
   * Places the drop-down in the header cell; it is made on first use.
   */
  public void I(int row, int col) {
    if (combo == null) {
      YH sheet = parent.getSheet();
      anchor = new QC();
      anchor.set(row, col, row, col);
      TJ c = new TJ(sheet, anchor, false);
      c.m_eControl = 20;
      c.setUsedByFilter(true);
      // a button in the header cell, as the pivot table's field buttons are
      ((TJ.Model)c.getModel()).setType(2);
      A_2 h = new A_2((TJ.Model)c.getModel());
      ((TJ.Model)c.getModel()).setHandler(h);
      sheet.getDrawingImpl().addShape(c);
      I(c);
      I(h);
    } else
      anchor.set(row, col, row, col);

    handler.I(col);
  }

  /**
   * The database range as the filter shows it.
   */
  public void I(HK range) {
    HK db = parent.getDatabaseRange();
    if (db != null)
      range.copy(db);
    parent.formatRange(range);
  }

  public void I(A_2 h) {
    handler = h;
    h.filter = this;
  }

  public void I(TJ c) {
    combo = c;
  }

  /**
   * Sets one condition (the only one) and filters the rows again.
   */
  public void I(short op, String value) throws CellException {
    cond1.B = true;
    cond1.op = op;
    cond1.value = value;
    cond2.B = false;
    and = true;
    apply();
  }

  /**
   * Whether both conditions must hold (or either); rows are left as they are.
   */
  public void setAnd(boolean and) {
    this.and = and;
  }

  /**
   * Hides the database rows that fail some column's conditions and shows the others.
   */
  public void apply() throws CellException {
    HK db = parent.getDatabaseRange();
    if (db == null)
      return;

    YH sheet = parent.getSheet();
    Z_2 all = parent.buildFilterExcluding(-1);
    boolean hiding = false;
    int row = db.getRow1() + 1;

    while (row <= db.getRow2()) {
      boolean hide = !all.isShown(row);
      int end = row;
      while (end < db.getRow2() && all.isShown(end + 1) != hide)
        end++;
      sheet.setRowHiddenDirect(row, end, hide);
      hiding |= hide;
      row = end + 1;
    }

    parent.setHidingData(hiding);

    for (int i = 0, n = parent.getAutoFilterCount(); i < n; i++)
      parent.getAutoFilter(i).I(true);
  }

  /**
   * Whether the cell of this column in the row meets the conditions that are set.
   */
  boolean matches(YH sheet, int row, boolean use1, boolean use2, boolean both) {
    int col = K();
    boolean t1 = !use1 || F_2.test(sheet, row, col, cond1.op, cond1.value);
    boolean t2 = !use2 || F_2.test(sheet, row, col, cond2.op, cond2.value);

    if (use1 && use2)
      return both ? t1 && t2 : t1 || t2;
    return t1 && t2;
  }

  /**
   * Reads the rest of an AUTOFILTER record (after the column): the flags, two conditions of
   * ten bytes each and the text of those that hold text.
   */
  public void I(HI r) throws Exception {
    int flags = r.getShort();
    and = (flags & 3) == 0;
    readCondition(r, cond1);
    readCondition(r, cond2);
    readText(r, cond1);
    readText(r, cond2);
    if (handler != null)
      handler.clearValues();
  }

  private void readCondition(HI r, Cond c) throws Exception {
    int vt = r.getByte() & 0xff;
    c.op = (short)(r.getByte() & 0xff);
    c.B = vt != 0;
    c.value = null;
    int slot = c == cond1 ? 0 : 1;
    textLength[slot] = 0;

    switch (vt) {
      case 2:  // number as an RK value, then four reserved bytes
        c.value = numberText(R.HB.rk(r.getInt()));
        r.getInt();
        return;
      case 4:  // number
        c.value = numberText(r.getDouble());
        return;
      case 6:  // text: four reserved bytes, its length, a flag and two reserved bytes
        r.getInt();
        textLength[slot] = r.getByte() & 0xff;
        r.getByte();
        r.getShort();
        return;
      case 0x0C:  // blanks
        c.op = F_2.EQ;
        break;
      case 0x0E:  // non-blanks
        c.op = F_2.NE;
        break;
    }
    r.getInt();
    r.getInt();
  }

  private void readText(HI r, Cond c) throws Exception {
    int cch = textLength[c == cond1 ? 0 : 1];
    if (cch == 0)
      return;
    boolean wide = (r.getByte() & 1) != 0;
    StringBuilder sb = new StringBuilder(cch);
    for (int i = 0; i < cch; i++)
      sb.append(wide ? (char)r.getShort() : (char)(r.getByte() & 0xff));
    c.value = sb.toString();
  }

  /**
   * Writes this column as an AUTOFILTER record; a column showing all writes nothing.
   */
  public void I(KI w, int index) throws Exception {
    if (isShowAll())
      return;

    w.start(0x9e);
    w.putShort((short)index);
    w.putShort((short)(and ? 0 : 1));
    writeCondition(w, cond1);
    writeCondition(w, cond2);
    writeText(w, cond1);
    writeText(w, cond2);
    w.write();
  }

  private static boolean isText(Cond c) {
    return c.B && c.value != null && toNumber(c.value) == null;
  }

  private static void writeCondition(KI w, Cond c) throws Exception {
    if (!c.B) {
      w.putShort((short)0);
      w.putInt(0);
      w.putInt(0);
    } else if (c.value == null) {
      w.putByte((byte)(c.op == F_2.NE ? 0x0E : 0x0C));
      w.putByte((byte)c.op);
      w.putInt(0);
      w.putInt(0);
    } else if (!isText(c)) {
      w.putByte((byte)4);
      w.putByte((byte)c.op);
      w.putDouble(toNumber(c.value).doubleValue());
    } else {
      w.putByte((byte)6);
      w.putByte((byte)c.op);
      w.putInt(0);
      w.putByte((byte)c.value.length());
      w.putByte((byte)1);
      w.putShort((short)0);
    }
  }

  private static void writeText(KI w, Cond c) throws Exception {
    if (isText(c)) {
      w.putByte((byte)1);  // two bytes a character
      for (int i = 0; i < c.value.length(); i++)
        w.putShort((short)c.value.charAt(i));
    }
  }

  private static String numberText(double d) {
    return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long)d) : Double.toString(d);
  }

  private static Double toNumber(String s) {
    try {
      return Double.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Index of this column in its auto filter.
   */
  public int I() {
    return parent.indexOf(this);
  }

  /**
   * Before the drop-down opens: its value list is made again.
   */
  public boolean J() {
    if (handler != null)
      handler.load();
    return true;
  }

  /**
   * The sheet column, which follows the control when cells move.
   */
  public int K() {
    return anchor != null ? anchor.getCol1() : handler != null ? handler.J() : 0;
  }

  public TJ L() {
    return combo;
  }

  public TJ.Model M() {
    return (TJ.Model)combo.getModel();
  }

  public A_2 N() {
    return handler;
  }

  public Cond O() {
    return cond1;
  }

  public Cond P() {
    return cond2;
  }

  /**
   * Whether both conditions must hold (rather than either).
   */
  public boolean S() {
    return and;
  }

  /**
   * Whether the list ends with the (Blanks) and (NonBlanks) entries.
   */
  public boolean F() {
    return handler != null && handler.hasBlanks();
  }

  /**
   * Whether the column holds numbers, which the top-ten choice needs.
   */
  public boolean G() {
    return handler != null && handler.hasNumbers();
  }

  DataFilter getParentFilter() {
    return parent;
  }

  public S_2 getAPI() {
    return this;
  }

  /**
   * A list of columns, in the order of the database's columns.
   */
  public static class Array extends BI.S_2 {

    public Array() {
      super(N_2.class);
    }

    public N_2 I(int index) {
      return (N_2)getObject(index);
    }
  }
}
