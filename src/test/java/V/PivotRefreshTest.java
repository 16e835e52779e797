/*
 * Builds a pivot table over eight records, changes one source amount, and checks the new sums on
 * the live sheet and on a copy read back from XLSX.
 */
package V;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import R.HK;
import R.RI;
import R.YH;

public class PivotRefreshTest
{
    /** After a source value changes and the cache is refreshed, the table shows the new sums. */
    @Test
    public void refreshedCacheGivesTheNewTotals() throws Exception
    {
        RI book = new RI();
        book.initBook();
        YH sheet = book.getSheet(0);
        String[] region = {"East", "West", "East", "North", "West", "East", "North", "West"};
        String[] product = {"A", "B", "B", "A", "A", "A", "B", "B"};
        sheet.setText(0, 0, "region");
        sheet.setText(0, 1, "product");
        sheet.setText(0, 2, "amount");
        for (int i = 0; i < region.length; i++) {
            sheet.setText(i + 1, 0, region[i]);
            sheet.setText(i + 1, 1, product[i]);
            // Amounts run from 1 to 8 down the records.
            sheet.setNumber(i + 1, 2, i + 1);
        }
        CJ pivot = sheet.makePivotRange();
        pivot.Z(0, 5);
        pivot.I(new UZ(book, book.getCalcEngine().getConsolidationRange(sheet,
                book.getCalcEngine().areaToFormula(sheet, book, new HK(0, 0, 8, 2)), false, true)));
        book.getPivotGroupImpl().addCache(pivot.getCache());
        pivot.MI();
        pivot.h().I(pivot.S(0));
        pivot.k().I(pivot.S(1));
        pivot.m().I(null, pivot.S(2), -1, false);
        pivot.Z();
        // Record 1's amount goes from 1 to 100, so East A becomes 100 + 6 = 106 instead of 7.
        sheet.setNumber(1, 2, 100);
        pivot.getCache().z();

        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new R.ZZ(book).writeXLSX(out);
        R.ZZ back = new R.ZZ();
        back.readXLSX(new java.io.ByteArrayInputStream(out.toByteArray()));
        // Rows East, North, West and the total; columns A, B and the total.
        String[] expected = {"East|106|3|109", "North|4|7|11", "West|5|10|15", "|115|20|135"};
        // Both sheets are read at the original table's rows and columns, so the table must sit in
        // the same place after the round trip.
        for (YH s : new YH[] {sheet, back.bookImpl().getSheet(0)}) {
            for (int r = 0; r < expected.length; r++) {
                StringBuilder line = new StringBuilder(s.getText(pivot.s() + r, 5));
                for (int c = 6; c <= 8; c++) {
                    line.append('|').append(s.getText(pivot.s() + r, c));
                }
                assertEquals(expected[r], line.toString());
            }
        }
    }
}
