/*
 * Checks printing to PDF and charts. rows() fills 120 rows, and pdf() exports a view to bytes,
 * checks the PDF header and parses the bytes with PdfReader. The tests can then assert on page
 * count, page size, extracted text and raw page content. The chart tests link a chart to a cell
 * range and read the series back through the chart and its data source. They also render the chart
 * to PNG and round-trip it through XLSX.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class PrintChartsTest {

    /** 120 rows of a number and a text. */
    private static View rows() throws Exception {
        View v = new View();
        for (int r = 0; r < 120; r++) {
            v.setNumber(r, 0, r);
            v.setText(r, 1, "row" + r);
        }
        return v;
    }

    private static PdfReader pdf(View v) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.exportPDF(out);
        // ISO-8859-1 maps each byte to one char, so the first five bytes compare directly with the
        // PDF header.
        assertEquals("%PDF-", new String(out.toByteArray(), 0, 5, "ISO-8859-1"));
        return new PdfReader(out.toByteArray());
    }

    @Test
    public void sheetPrintsToPdfAsItsPrintSettingsSay() throws Exception {
        View v = rows();
        v.setPrintArea("A1:B100");
        v.setPrintTitles("$1:$1");
        v.setPrintLandscape(true);
        v.setPrintPaperSize(9); // A4
        v.setPrintTopMargin(1);
        v.setPrintHeader("&CPage &P of &N");
        assertEquals("$1:$1", v.getPrintTitles());
        PdfReader r = pdf(v);
        assertEquals(3, r.getNumberOfPages()); // the area only, no blank page after it
        // A4 is 595 by 842 points, so a page 842 points wide shows that landscape took effect.
        assertEquals(842, r.getPageSize(1).getWidth(), 0.5);
        String last = new PdfTextExtractor(r).getTextFromPage(3);
        // Page 3 holds later rows, so finding row0 there shows that the $1:$1 title row repeats.
        assertTrue(last, last.matches("(?s).*\\brow0\\b.*")); // the title row repeats
        // Cell B100 (row index 99) holds "row99", the last row in A1:B100; "row100" lies outside
        // the area.
        assertTrue(last, last.contains("row99") && !last.contains("row100"));
        assertTrue(last, last.contains("Page 3 of 3"));
    }

    @Test
    public void shapesAndChartsOverThePrintAreaPrintOnItsPage() throws Exception {
        View v = rows();
        v.setPrintArea("A1:B20");
        // The byte length of page 1's content with no shapes is the baseline; a shape outside
        // A1:B20 must leave it unchanged.
        int plain = pdf(v).getPageContent(1).length;
        v.addObject((short) 1, 4, 30, 6, 40).getShapeImpl().setFillColor(0x00FF00); // off the area
        assertEquals(plain, pdf(v).getPageContent(1).length);
        v.addObject((short) 1, 0, 2, 1, 8).getShapeImpl().setFillColor(0xFF0000); // a red rectangle
        String page = new String(pdf(v).getPageContent(1), "ISO-8859-1");
        // "1 0 0 rg" is the PDF operator that sets the RGB fill colour to pure red, so the red
        // rectangle was drawn on page 1.
        assertTrue(page, page.contains("1 0 0 rg"));
        int shaped = page.length();
        v.setNumber(0, 3, 5);
        GRChart c = (GRChart) v.addChart(0, 10, 2, 18).I();
        c.initData(new RangeRef(new R.HK(0, 0, 4, 0)), false);
        // The chart over A1:A5 must add more than 200 bytes of drawing to page 1.
        assertTrue(pdf(v).getPageContent(1).length > shaped + 200);
    }

    @Test
    public void fitToPagesScalesTheSheetDown() throws Exception {
        View v = rows();
        v.setPrintScale(100, true, 2, 1); // two pages wide, one tall
        assertEquals(1, pdf(v).getNumberOfPages());
        // With fit-to-page off, the sheet prints at 100 percent and the 120 rows spill over
        // several pages.
        v.setPrintScaleFitToPage(false);
        assertTrue(pdf(v).getNumberOfPages() > 1);
    }

    @Test
    public void wholeRowsAndColumnsAreReferences() throws Exception {
        View v = new View();
        v.setNumber(0, 0, 1);
        v.setNumber(1, 0, 2);
        v.setNumber(0, 1, 5);
        v.setFormula(3, 3, "SUM(A:A)+SUM($1:$1)");
        v.setFormula(4, 3, "SUM(1:2)");
        v.recalc();
        assertEquals("SUM(A:A)+SUM($1:$1)", v.getFormula(3, 3));
        // Column A sums 1+2=3 and row 1 sums 1+5=6, giving 9; the formulas sit in rows 4 and 5,
        // outside the rows they sum, so there is no circular reference.
        assertEquals(9, v.getNumber(3, 3), 0);
        // SUM(1:2) adds all of rows 1 and 2: 1+5+2=8.
        assertEquals(8, v.getNumber(4, 3), 0);
    }

    @Test
    public void chartShowsTheSeriesOfItsRange() throws Exception {
        View v = new View();
        v.setText(0, 1, "North");
        v.setText(0, 2, "South");
        for (int r = 1; r <= 4; r++) {
            v.setText(r, 0, "Q" + r);
            v.setNumber(r, 1, r * 10);
            v.setNumber(r, 2, r * 5);
        }
        GRChart c = (GRChart) v.addChart(1, 1, 6, 12).I();
        c.initData(new RangeRef(new R.HK(0, 0, 4, 2)), false); // A1:C5, a series a column
        c.setChartType(GRChart.eChartLine);
        c.setTitle("Sales");
        assertEquals(1, v.getChartCount());
        GRChart again = (GRChart) v.getChart(0).I();
        assertEquals("Sales", again.getTitle());
        assertEquals(GRChart.eChartLine, again.getChartType());
        assertEquals("$A$1:$C$5", again.getLinkRange());
        // A1:C5 read as one series per column gives two series, North and South, with Q1 to Q4
        // from A2:A5 as categories.
        assertEquals(2, again.getSeriesCount());
        assertEquals("Sheet1!$A$2:$A$5", again.getCategoryFormula());
        B.UI data = c.getChartX().getDataSource();
        assertEquals("North", data.getSeriesNameValue(0).m_text.toString());
        // The first two arguments select series and point: series 0's fourth point is B5, 4*10=40;
        // series 1's first point is C2, 1*5=5.
        assertEquals(40, data.getDataPointValue(0, 3, 0).m_nNumber, 0);
        assertEquals(5, data.getDataPointValue(1, 0, 0).m_nNumber, 0);
        v.setNumber(4, 1, 99);
        v.recalc();
        // The same data source reports 99 after the cell change and recalc, so it is not a
        // snapshot taken at initData.
        assertEquals(99, data.getDataPointValue(0, 3, 0).m_nNumber, 0);

        ChartPanel panel = new ChartPanel(c.getChartX().getChart(), c.getChartX().getGroup());
        panel.setSize(300, 200);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        panel.encode("PNG", null, png, 96, 96);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        assertEquals(300, img.getWidth());
        // Any pixel that is not pure white counts as drawn; the outer loop stops after the first
        // column that has one.
        boolean drawn = false;
        for (int x = 0; x < 300 && !drawn; x++) {
            for (int y = 0; y < 200; y++) {
                drawn |= (img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
            }
        }
        assertTrue(drawn);
    }

    @Test
    public void chartKeepsItsTypeTitleAndSeriesThroughXlsx() throws Exception {
        View v = new View();
        v.setText(0, 1, "North");
        v.setText(0, 2, "South");
        for (int r = 1; r < 5; r++) {
            v.setText(r, 0, "Q" + r);
            v.setNumber(r, 1, r);
            v.setNumber(r, 2, 2 * r);
        }
        GRChart c = (GRChart) v.addChart(1, 4, 6, 12).I();
        c.initData(new RangeRef(new R.HK(0, 0, 4, 2)), false); // A1:C5
        c.setTitle("Sales");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.writeXLSX(out);
        View back = new View();
        back.readXLSX(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, back.getChartCount());
        GRChart again = (GRChart) back.getChart(0).I();
        // No chart type was set, so the column type read back is the chart's default, kept through
        // writing and reading XLSX.
        assertEquals(GRChart.eChartColumn, again.getChartType());
        assertEquals("Sales", again.getTitle());
        assertEquals(2, again.getSeriesCount());
        // Series 1 is South, values C2:C5, written with its sheet name.
        assertEquals("Sheet1!$C$2:$C$5", again.getSeriesYValueFormula(1));
        assertEquals("Sheet1!$A$2:$A$5", again.getCategoryFormula());
    }
}
