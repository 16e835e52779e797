package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import R.PZ;
import R.RI;
import R.XE;
import R.YH;
import T.DataFilter;

import org.junit.Test;

/**
 * The auto filter and the advanced filter of a sheet, over a small table with a header row.
 */
public class FilterTest {

  /**
   * Data rows 1 to 5 read "apple 1", "pear 2", "apple 3", "plum 4", "apple 1". Row 0 holds the
   * headers.
   */
  private static final String[] FRUIT = { "apple", "pear", "apple", "plum", "apple" };
  private static final int[] QTY = { 1, 2, 3, 4, 1 };

  private static View table() throws Exception {
    View v = new View();
    v.setText(0, 0, "Fruit");
    v.setText(0, 1, "Qty");
    for (int i = 0; i < FRUIT.length; i++) {
      v.setText(i + 1, 0, FRUIT[i]);
      v.setNumber(i + 1, 1, QTY[i]);
    }
    return v;
  }

  /**
   * One character per data row from row 1 to row 5, with 'h' for a hidden row. The header row is
   * left out, so "-h-h-" means rows 2 and 4 are hidden.
   */
  private static String hidden(View v) throws Exception {
    StringBuilder s = new StringBuilder();
    for (int r = 1; r <= FRUIT.length; r++)
      s.append(v.isRowHidden(r) ? 'h' : '-');
    return s.toString();
  }

  /**
   * Parses the text on the first sheet relative to cell 0,0.
   */
  private static PZ ref(View v, String text) throws Exception {
    RI book = v.getModelBook();
    YH sheet = book.getSheet(0);
    return book.getCalcEngine().parse(text, book, sheet, 0, 0, 1085440, null,
      sheet.getGroup().getBasicLocaleInfo(536870912));
  }

  @Test
  public void autoFilterHidesTheRowsThatDontMatch() throws Exception {
    View v = table();
    v.setSelection(1, 0, 1, 0);
    v.autoFilter();  // a single cell grows to the table around it
    YH sheet = v.getModelBook().getSheet(0);
    DataFilter filter = sheet.getDataFilter();
    // The single cell grew to both columns of the table, so there is one auto filter per column.
    assertEquals(2, filter.getAutoFilterCount());

    // choosing a value of a drop-down, as AutoFilterComboListener does
    filter.getAutoFilter(0).I((short) 2, "apple");
    // Only the apple rows 1, 3 and 5 stay shown.
    assertEquals("-h-h-", hidden(v));
    filter.getAutoFilter(1).I((short) 2, "1");
    // Both conditions must hold, so rows 1 and 5, "apple 1", are left.
    assertEquals("-hhh-", hidden(v));

    // the value list of the first column holds what the other column leaves shown
    T.A_2 list = filter.getAutoFilter(0).N();
    assertEquals(4, list.B());
    assertEquals("apple", list.I(4, false).toString());

    // Clearing Qty brings back the fruit condition's result alone. The order in which the columns
    // are cleared doesn't matter.
    filter.getAutoFilter(1).showAll();
    assertEquals("-h-h-", hidden(v));
    filter.getAutoFilter(0).showAll();
    assertEquals("-----", hidden(v));
    // Nothing is hidden only once both columns are cleared.
    assertFalse(filter.isHidingData());

    sheet.getAutoFilter().stop();
    assertFalse(sheet.hasAutoFilter());
  }

  @Test
  public void autoFilterSurvivesXlsx() throws Exception {
    View v = table();
    v.setSelection(1, 0, 1, 0);
    v.autoFilter();
    DataFilter filter = v.getModelBook().getSheet(0).getDataFilter();
    filter.getAutoFilter(0).I((short) 2, "apple");
    // Only row 3, "apple 3", meets both conditions, which gives "hh-hh" below.
    filter.getAutoFilter(1).I((short) 4, "2");  // Qty > 2
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    v.writeXLSX(out);

    // read back twice: showing all of one column leaves the rows the other one's condition hides
    String[] left = { "hh--h", "-h-h-" };
    // Each pass reads the same bytes into a new view, so clearing one column in one pass can't
    // affect the other pass.
    for (int col = 0; col < 2; col++) {
      View back = new View();
      back.readXLSX(new ByteArrayInputStream(out.toByteArray()));
      filter = back.getModelBook().getSheet(0).getDataFilter();
      // The header row plus five data rows, over two columns.
      assertEquals("A1:B6", filter.getAutoFilterRef().toString());
      assertEquals("hh-hh", hidden(back));
      filter.getAutoFilter(col).showAll();
      assertEquals(left[col], hidden(back));
    }
  }

  @Test
  public void advancedFilterInPlaceAndCopyingUniqueRecords() throws Exception {
    View v = table();
    // The criteria header must match the table's "Qty" header for ">1" in D2 to apply to that
    // column.
    v.setText(0, 3, "Qty");
    v.setText(1, 3, ">1");
    YH sheet = v.getModelBook().getSheet(0);

    XE db = new XE(sheet.getGroup());
    db.add(sheet);
    // The range includes header row 0, so it covers rows 0 to 5 over columns A and B.
    db.add(0, 0, FRUIT.length, 1);
    db.advancedFilter(ref(v, "D1:D2"), true, false, null);
    // Rows 1 and 5 have Qty 1, so they are hidden. This call hides rows and copies nothing.
    assertEquals("h---h", hidden(v));
    assertTrue(sheet.getDataFilter().isHidingData());

    // no condition: every record, copied without the repeated "apple 1"
    sheet.getDataFilter().showAll(false);
    // With D2 empty, the criteria hold only a header and every record matches.
    v.setText(1, 3, "");
    db.advancedFilter(ref(v, "D1:D2"), false, true, ref(v, "F1"));
    // Row 5 repeats row 1 in both columns, so it is dropped and F6 stays empty. "apple 3" stays
    // because its Qty differs.
    String[] copied = { "Fruit", "apple", "pear", "apple", "plum", "" };
    for (int r = 0; r < copied.length; r++)
      assertEquals(copied[r], v.getText(r, 5));
    // The second apple copied is the one with Qty 3.
    assertEquals("3", v.getText(3, 6));
    // Copying to F1 hides no rows.
    assertEquals("-----", hidden(v));
  }
}
