package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class ChartSheetsObjectsTest {

    // the names of the objects in getFirstObject/getNextObject order, a group as "group"
    private static String walk(View v) {
        StringBuilder sb = new StringBuilder();
        for (GRObject o = v.getFirstObject(); o != null; o = o.getNextObject()) {
            sb.append(o.getShapeImpl().isGroup() ? "group" : o.getShapeImpl().getName(null).toString()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void walkGivesTheObjectsAddedThenTheGroupInPlaceOfItsMembers() throws Exception {
        View v = new View();
        GRObject a = v.addObject((short) 1, 1, 1, 2, 2);
        GRObject b = v.addObject((short) 1, 3, 3, 4, 4);
        v.addObject((short) 1, 5, 5, 6, 6).setName("C");
        a.setName("A");
        b.setName("B");
        assertEquals("A B C", walk(v));
        v.setSelection(a);
        v.addSelection(b);
        v.groupShapes();
        assertEquals("C group", walk(v));
        v.ungroupShapes();
        assertEquals("A B C", walk(v));
    }

    private static View sales() throws Exception {
        View v = new View();
        v.setNumSheets(2);
        v.setText(0, 1, "North");
        for (int r = 1; r <= 4; r++) {
            v.setText(r, 0, "Q" + r);
            v.setNumber(r, 1, r * 10);
        }
        return v;
    }

    @Test
    public void chartSheetExportsAndPrintsItsChartOnOnePage() throws Exception {
        View v = sales();
        ((GRChart) v.addChartSheet(1).I()).setLinkRange("Sheet1!$A$1:$B$5", false);
        assertEquals(1, v.getSheet());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.exportPDF(out);
        PdfReader r = new PdfReader(out.toByteArray());
        assertEquals(1, r.getNumberOfPages());
        String page = new PdfTextExtractor(r).getTextFromPage(1);
        assertTrue(page, page.contains("North") && page.contains("Q4"));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        v.filePrint(false, new PdfPrinterJob(printed, new O_2()));
        assertEquals(1, new PdfReader(printed.toByteArray()).getNumberOfPages());
    }

    @Test
    public void titleRowsPrintOnceOnTheFirstPageAndRepeatAfter() throws Exception {
        View v = new View();
        for (int r = 0; r < 80; r++) {
            v.setText(r, 0, "row" + r);
        }
        v.setPrintTitles("$1:$1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.exportPDF(out);
        PdfReader r = new PdfReader(out.toByteArray());
        assertEquals(2, r.getNumberOfPages());
        String first = new PdfTextExtractor(r).getTextFromPage(1), second = new PdfTextExtractor(r).getTextFromPage(2);
        assertEquals(first, 2, first.split("\\brow0\\b", -1).length); // once
        assertTrue(second, second.matches("(?s).*\\brow0\\b.*") && second.contains("row79"));
    }
}
