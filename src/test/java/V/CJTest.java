/*
 * Builds pivot tables over small sheet ranges and checks the text they write, where field titles
 * sit, and what an XLSX round trip keeps. Each test writes a header row and records, makes a pivot
 * range on the sheet, and passes it a UZ built from the consolidation range of the source area. It
 * then reads cells back column by column. The first test also checks that rejected item changes
 * throw CellException and leave the book's group unlocked.
 */
package V;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import R.HK;
import R.RI;
import R.YH;

public class CJTest
{
    /** Sums of Qty by Region (rows) and Kind (columns), with the grand totals. */
    @Test
    public void summariesOfTheSourceRangeFillTheTable() throws Exception
    {
        RI book = new RI();
        book.initBook();
        YH sheet = book.getSheet(0);
        String[][] rows = {{"East", "A"}, {"West", "B"}, {"East", "B"}, {"North", "A"}, {"West", "A"}};
        double[] qty = {3, 4, 5, 7, 1};
        sheet.setText(0, 0, "Region");
        sheet.setText(0, 1, "Kind");
        sheet.setText(0, 2, "Qty");
        for (int i = 0; i < qty.length; i++) {
            sheet.setText(i + 1, 0, rows[i][0]);
            sheet.setText(i + 1, 1, rows[i][1]);
            sheet.setNumber(i + 1, 2, qty[i]);
        }
        CJ pivot = sheet.makePivotRange();
        pivot.Z(0, 5);
        // The source A1:C6 is the header plus five records in columns A to C, passed to the engine
        // as formula text.
        pivot.I(new UZ(book, book.getCalcEngine().getConsolidationRange(sheet,
                book.getCalcEngine().areaToFormula(sheet, book, new HK(0, 0, 5, 2)), false, true)));
        pivot.MI();
        pivot.h().I(pivot.S(0));
        pivot.k().I(pivot.S(1));
        pivot.m().I(null, pivot.S(2), -1, false);
        pivot.Z();

        HK b = pivot.getBounds();
        // The table ends at row 5 and column 8 (I), the column of the row totals.
        assertEquals(5, b.getRow2());
        assertEquals(8, b.getCol2());
        // Rows East, North, West and the total; columns A, B and the total.
        String[] expected = {"East|3|5|8", "North|7||7", "West|1|4|5", "|11|9|20"};
        for (int r = 0; r < expected.length; r++) {
            // Column 5 (F) holds the row labels and columns 6 to 8 the A, B and total values,
            // starting at the row pivot.s() returns.
            StringBuilder line = new StringBuilder(sheet.getText(pivot.s() + r, 5));
            for (int c = 6; c <= 8; c++) {
                line.append('|').append(sheet.getText(pivot.s() + r, c));
            }
            assertEquals(expected[r], line.toString());
        }
        assertEquals("East", pivot.getItemAt(pivot.S(0), pivot.s(), 5).getName().toString());

        // the column field's title has a cell of its own, where getField finds it
        HK title = pivot.k().L().getArea(0);
        assertEquals("Kind", sheet.getText(title.getRow1(), title.getCol1()));
        // The Region title sits one row above the first label row, in column F.
        assertEquals("Region", sheet.getText(pivot.s() - 1, 5));
        // getField at the title cell must return the very object pivot.S(1) returns.
        assertSame(pivot.S(1), pivot.k().getField(title.getRow1(), title.getCol1()));

        // a rejected item change leaves the book unlocked
        BD item = pivot.S(1).getAbstractItem(0).getItemAPI();
        try {
            // A formula is refused for the item, and so is a null name below; each must throw
            // CellException.
            item.setFormula("=1");
            fail();
        } catch (com.mirafen.CellException e) {
        }
        assertFalse(book.getGroup().hasLock());
        try {
            item.setName(null);
            fail();
        } catch (com.mirafen.CellException e) {
        }
        assertFalse(book.getGroup().hasLock());
    }

    /** A pivot cache written to XLSX reads back with its source area, fields and records. */
    @Test
    public void pivotCacheSurvivesXlsx() throws Exception
    {
        RI book = new RI();
        book.initBook();
        YH sheet = book.getSheet(0);
        // The header holds '&', which XML must escape when it is written; it has to read back as
        // R&D.
        sheet.setText(0, 0, "R&D");
        sheet.setText(0, 1, "Qty");
        String[] who = {"Ann", "Bob", "Ann"};
        for (int i = 0; i < who.length; i++) {
            sheet.setText(i + 1, 0, who[i]);
            // The Qty values 0.5, 1.5 and 2.5 are compared exactly after the round trip.
            sheet.setNumber(i + 1, 1, i + 0.5);
        }
        CJ pivot = sheet.makePivotRange();
        pivot.Z(0, 4);
        pivot.I(new UZ(book, book.getCalcEngine().getConsolidationRange(sheet,
                book.getCalcEngine().areaToFormula(sheet, book, new HK(0, 0, 3, 1)), false, true)));
        // The cache is added to the book's pivot group before writing, and one cache is expected
        // back.
        book.getPivotGroupImpl().addCache(pivot.getCache());
        pivot.MI();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new R.ZZ(book).writeXLSX(out);
        R.ZZ back = new R.ZZ();
        back.readXLSX(new java.io.ByteArrayInputStream(out.toByteArray()));

        assertEquals(1, back.bookImpl().getPivotCacheCount());
        UZ cache = back.bookImpl().getPivotCache(0);
        assertEquals("Sheet1!A1:B4", cache.getSheet() + "!" + cache.getRef());
        assertEquals(2, cache.M());
        assertEquals("R&D", cache.J(0).getName().toString());
        assertEquals(3, cache.L());
        for (int r = 0; r < who.length; r++) {
            // Index r must give who[r] in column 0 and r + 0.5 in column 1, so record order
            // survives the round trip.
            assertEquals(who[r], cache.J(0).B(r).getStringValue());
            assertEquals(r + 0.5, cache.J(1).B(r).getNumberValue(), 0);
        }
        // Three records give two items, because Ann appears twice and is counted once.
        assertEquals(2, cache.J(0).getItemCount());
    }

    /**
     * A pivot table with a page field, written to XLSX, reads back on its cache with its fields
     * in their areas and the same summaries.
     */
    @Test
    public void pivotTableSurvivesXlsx() throws Exception
    {
        RI book = new RI();
        book.initBook();
        YH sheet = book.getSheet(0);
        String[][] rows = {{"East", "A"}, {"West", "B"}, {"East", "B"}};
        sheet.setText(0, 0, "Region");
        sheet.setText(0, 1, "Kind");
        sheet.setText(0, 2, "Qty");
        // The Page column holds the same text "all" in every record.
        sheet.setText(0, 3, "Page");
        for (int i = 0; i < rows.length; i++) {
            sheet.setText(i + 1, 3, "all");
            sheet.setText(i + 1, 0, rows[i][0]);
            sheet.setText(i + 1, 1, rows[i][1]);
            // Qty values 2, 3 and 4 give East A 2, West B 3 and East B 4.
            sheet.setNumber(i + 1, 2, i + 2);
        }
        CJ pivot = sheet.makePivotRange();
        pivot.Z(0, 5);
        pivot.I(new UZ(book, book.getCalcEngine().getConsolidationRange(sheet,
                book.getCalcEngine().areaToFormula(sheet, book, new HK(0, 0, 3, 3)), false, true)));
        book.getPivotGroupImpl().addCache(pivot.getCache());
        pivot.MI();
        pivot.h().I(pivot.S(0));
        pivot.k().I(pivot.S(1));
        pivot.l().I(pivot.S(3));
        pivot.m().I(null, pivot.S(2), -1, false);
        pivot.Z();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new R.ZZ(book).writeXLSX(out);
        R.ZZ back = new R.ZZ();
        back.readXLSX(new java.io.ByteArrayInputStream(out.toByteArray()));

        YH sheet2 = back.bookImpl().getSheet(0);
        assertEquals(1, sheet2.getPivotRangeCount());
        CJ read = sheet2.getPivotRangeImpl(0);
        assertEquals(pivot.getName().toString(), read.getName().toString());
        // The table read back must point at the single cache the read book holds.
        assertEquals(back.bookImpl().getPivotCache(0), read.getCache());
        assertEquals(read.S(0), read.h().Z(0));
        assertEquals(read.S(1), read.k().Z(0));
        // the page field's drop-down is made again, not read as a combo box
        assertEquals(read.S(3), read.l().Z(0));
        assertEquals(read.S(2), read.m().C(0).T());
        assertEquals(0, read.m().C(0).M());
        // Bounds are compared as text, so the start and end cells must both match.
        assertEquals(pivot.getBounds().toString(), read.getBounds().toString());
        // Rows East, West and the total; columns A, B and the total.
        String[] expected = {"East|2|4|6", "West||3|3", "|2|7|9"};
        for (int r = 0; r < expected.length; r++) {
            // Reads sheet2 of the read book, starting at the row the read table's own s() returns.
            StringBuilder line = new StringBuilder(sheet2.getText(read.s() + r, 5));
            for (int c = 6; c <= 8; c++) {
                line.append('|').append(sheet2.getText(read.s() + r, c));
            }
            assertEquals(expected[r], line.toString());
        }
    }
}
