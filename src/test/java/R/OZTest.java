/*
 * Checks the formula engine through View. The cases are circular references without iteration,
 * reference shifting on moveRange and references to a deleted sheet. Union and intersection
 * references, INDEX over several areas and array formulas are covered too. Print titles are
 * checked in the binary file and in PDF output, and the print region with and without the print
 * area.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.mirafen.View;

public class OZTest {

    @Test
    public void circularCellDoesNotCountUpWithoutIteration() throws Exception {
        View v = new View();
        final int[] recalcs = new int[1];
        // The listener counts recalc starts, and setting B1's formula makes exactly one.
        v.addStartRecalcListener(e -> recalcs[0]++);
        v.setFormula(0, 1, "B1+1");
        assertEquals(1, recalcs[0]);
        // A1 is computed first and reaches the cycle, but is not part of it
        v.setFormula(0, 0, "B1+5");
        v.recalc();
        v.recalc();
        // B1 refers to itself and iteration is off, so B1 stays 0 over both recalcs and A1 is 0 +
        // 5.
        assertEquals(0, v.getNumber(0, 1), 0);
        assertEquals(5, v.getNumber(0, 0), 0);
    }

    @Test
    public void moveShiftsExactlyTheReferencesIntoTheBlock() throws Exception {
        View v = new View();
        v.setNumber(0, 0, 1);
        v.setNumber(1, 0, 2);
        v.setFormula(0, 2, "A1+A2+B10");
        // down and across: both parts of the reference follow; B10 is not in the block
        v.moveRange(0, 0, 1, 0, 3, 1);
        assertEquals("B4+B5+B10", v.getFormula(0, 2));
        // a block reaching the last used row takes no other reference along
        v.moveRange(3, 1, 4, 1, 2, 0);
        assertEquals("B6+B7+B10", v.getFormula(0, 2));
        assertEquals(3, v.getNumber(0, 2), 0);
    }

    @Test
    public void referenceToADeletedSheetLosesItsName() throws Exception {
        View v = new View();
        v.setNumSheets(2);
        v.setFormula(0, 0, 0, "Sheet2!A1*2");
        v.deleteSheets(1, 1);
        assertEquals("#REF!*2", v.getFormula(0, 0, 0));
    }

    @Test
    public void unionOfReferencesCountsEveryArea() throws Exception {
        View v = new View();
        v.setNumber(0, 0, 1);
        v.setNumber(1, 0, 2);
        v.setNumber(0, 2, 10);
        v.setNumber(1, 2, 20);
        v.setFormula(4, 4, "SUM((A1:A2,C1:C2))+COUNT((A1,C1:C2),A2)");
        v.setFormula(5, 4, "A1+(A1,C1)"); // a union is no single value
        v.recalc();
        assertEquals("SUM((A1:A2,C1:C2))+COUNT((A1,C1:C2),A2)", v.getFormula(4, 4));
        // SUM over A1:A2 and C1:C2 gives 33. COUNT counts three cells in (A1,C1:C2) plus A2, so 4,
        // and the total is 37.
        assertEquals(37, v.getNumber(4, 4), 0);
        assertEquals("#VALUE!", v.getText(5, 4));
        // the Excel 97 file keeps the union and whole rows and columns
        v.setPrintTitles("$A:$A,$1:$1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.write(out);
        View back = new View();
        back.read(new ByteArrayInputStream(out.toByteArray()));
        back.recalc();
        assertEquals(37, back.getNumber(4, 4), 0);
        assertEquals("$A:$A,$1:$1", back.getPrintTitles());
    }

    @Test
    public void intersectionKeepsTheSharedCellsAndIndexPicksAnArea() throws Exception {
        View v = new View();
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                v.setNumber(r, c, 1 + r * 4 + c);
            }
        }
        v.setFormula(5, 0, "SUM(A1:C3 B2:D4,A1:B1 B1:C1)+INDEX((A1:B2,C3:D4),2,1,2)");
        v.setFormula(6, 0, "SUM(A1 B2)");
        v.recalc();
        assertEquals("SUM(A1:C3 B2:D4,A1:B1 B1:C1)+INDEX((A1:B2,C3:D4),2,1,2)", v.getFormula(5, 0));
        // A1:C3 B2:D4 shares B2:C3, holding 6, 7, 10 and 11, and A1:B1 B1:C1 shares B1, holding 2.
        // INDEX takes row 2, column 1 of the second area C3:D4, which is C4, holding 15.
        assertEquals(6 + 7 + 10 + 11 + 2 + 15, v.getNumber(5, 0), 0);
        // A1 and B2 share no cell, so their intersection gives #NULL!.
        assertEquals("#NULL!", v.getText(6, 0));
    }

    @Test
    public void titleRowsAndColumnsPrintTogether() throws Exception {
        View v = new View();
        for (int r = 0; r < 100; r++) {
            for (int c = 0; c < 20; c++) {
                v.setText(r, c, "r" + r + "c" + c);
            }
        }
        v.setSelection("A:A,1:1");
        v.setPrintTitles();
        assertEquals("$A:$A,$1:$1", v.getPrintTitles());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.exportPDF(out);
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(out.toByteArray());
        // The text of the PDF's last page is extracted to look for the last cell and its titles.
        String last = new com.lowagie.text.pdf.parser.PdfTextExtractor(pdf).getTextFromPage(pdf.getNumberOfPages());
        // the last page holds the last cell, with its row's title column and its column's title row
        assertTrue(last, last.contains("r99c19") && last.contains("r99c0") && last.contains("r0c19"));
    }

    @Test
    public void everyCellOfAnArrayFormulaShowsItsFormula() throws Exception {
        View v = new View();
        v.setNumber(2, 0, 1);
        v.setNumber(3, 0, 2);
        v.setArrayFormula(2, 1, 3, 1, "=A3:A4*10");
        // The lower cell of the B3:B4 array shows the shared formula without its "=" and holds 2 *
        // 10.
        assertEquals("A3:A4*10", v.getFormula(3, 1));
        assertEquals(20, v.getNumber(3, 1), 0);
    }

    @Test
    public void printRegionCanIgnoreThePrintArea() throws Exception {
        RI book = new RI();
        book.init(true);
        YH sheet = book.getSheet(0);
        sheet.setNumber(4, 3, 1);
        book.setPrintArea(sheet, "A1:B2", book.getGroup().getBasicLocaleInfo());
        JG region = new JG();
        // With true the region runs from A1 to row 4, where D5 is used, ignoring the print area.
        // With false it is the print area A1:B2, ending at row 1.
        sheet.getPrintRegion(region, true);
        assertEquals("the used cells from A1", 4, region.getAreaConst(0).getRow2());
        sheet.getPrintRegion(region, false);
        assertEquals(1, region.getAreaConst(0).getRow2());
    }
}
