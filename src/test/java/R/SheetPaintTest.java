/*
 * Paints a sheet view into an in-memory image and counts pixels of a given colour, or dark pixels,
 * inside single cells. PaintView lays out and paints the view on the Swing event thread, and count
 * turns a cell into its pixel rectangle through the view's sheet view. Each test builds cell
 * content, moves the selection onto a cell that is not counted, paints, and compares counts. The
 * counts only show whether a colour is present, or whether one painting has more ink than another.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirafen.ConditionFormat;
import com.mirafen.View;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * What the sheet view paints into an image: cells through their conditional formats, formulas
 * and zeros as the sheet view says, and the sheet's drawing over the cells.
 */
public class SheetPaintTest
{
    /**
     * A View whose painting can be captured and measured; it adds no state of its own.
     */
    static class PaintView extends View
    {
        PaintView() throws Exception
        {
        }

        OG view()
        {
            // Reaches the sheet view through the book model; count uses it to map a cell to pixel
            // bounds.
            return getBookModel().getSSView();
        }

        BufferedImage paint() throws Exception
        {
            // The image has the same 600 by 400 size the view is given, so every painted pixel of
            // the view lands in it.
            BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            // invokeAndWait runs sizing, layout and painting on the event thread and blocks until
            // they finish, so img is complete when returned; an exception inside comes out as an
            // InvocationTargetException.
            SwingUtilities.invokeAndWait(() -> {
                setSize(600, 400);
                // Layout after setSize lets the view place its parts at the new size before paint
                // draws them.
                doLayout();
                Graphics2D g = img.createGraphics();
                paint(g);
                g.dispose();
            });
            return img;
        }

        /** How many pixels of the cell have the colour (or, with rgb -1, are dark). */
        int count(BufferedImage img, int row, int col, int rgb)
        {
            // rangeToPixels fills r with the rectangle of a range, here a range of one cell.
            O.PZ r = new O.PZ();
            view().rangeToPixels(row, col, row, col, r);
            int n = 0;
            // Both loops stop one pixel short of bottom and right, so the last row and column of
            // the rectangle are not counted.
            for (int y = r.top; y < r.bottom - 1; y++)
                for (int x = r.left; x < r.right - 1; x++) {
                    // Masking drops the alpha byte, so p compares directly with plain 0xRRGGBB
                    // values.
                    int p = img.getRGB(x, y) & 0xffffff;
                    // Dark means the three channels sum under 200: black sums to 0 and 0x404040 to
                    // 192, both counted, while 0x808080 sums to 384 and is not.
                    if (rgb == -1 ? (p >> 16) + (p >> 8 & 0xff) + (p & 0xff) < 200 : p == rgb)
                        n++;
                }
            return n;
        }
    }

    @Test
    public void conditionalFormatColoursTheMatchingCells() throws Exception
    {
        PaintView v = new PaintView();
        // Only 15 (row 1) and 12 (row 4) lie between 10 and 20, so only those two cells should
        // show the format's colours.
        double[] values = { 5, 15, 25, 8, 12 };
        for (int i = 0; i < values.length; i++)
            v.setNumber(i, 0, values[i]);
        // The format is set while A1:A5 is selected; the selection then moves to D10, away from
        // the counted cells.
        v.setSelection(0, 0, 4, 0);
        // cell value between 10 and 20: red font on a yellow fill
        OB cf = new OB(v.view().getSheet());
        cf.setFormula1("10", 0, 0);
        cf.setFormula2("20", 0, 0);
        cf.setIsFontDefined(true);
        cf.setIsFontColorDefined(true);
        cf.setFontColor(10);
        cf.setIsPatternDefined(true);
        cf.setIsFillPatternDefined(true);
        cf.setFillPattern((byte) 1);
        cf.setIsPatternFGDefined(true);
        cf.setFGColor(new O.JZ((byte) 13));
        v.setConditionalFormats(new ConditionFormat[] { new ConditionFormat(cf) });
        v.setSelection(9, 3, 9, 3);
        BufferedImage img = v.paint();
        for (int i = 0; i < values.length; i++) {
            boolean match = values[i] >= 10 && values[i] <= 20;
            // A cell must have both yellow and red pixels exactly when its value matches; 5, 25
            // and 8 must have neither.
            assertEquals(match, v.count(img, i, 0, 0xffff00) > 0);
            assertEquals(match, v.count(img, i, 0, 0xff0000) > 0);
        }
    }

    @Test
    public void coloursReadBackFromXlsxArePaintedAsWritten() throws Exception
    {
        PaintView v = new PaintView();
        v.setNumber(0, 0, 15);
        v.setSelection(0, 0, 0, 0);
        // value between 10 and 20: red font on a yellow fill
        OB cf = new OB(v.view().getSheet());
        cf.setFormula1("10", 0, 0);
        cf.setFormula2("20", 0, 0);
        cf.setIsFontDefined(true);
        cf.setIsFontColorDefined(true);
        cf.setFontColor(10);
        cf.setIsPatternDefined(true);
        cf.setIsFillPatternDefined(true);
        cf.setFillPattern((byte) 1);
        cf.setIsPatternFGDefined(true);
        cf.setFGColor(new O.JZ((byte) 13));
        v.setConditionalFormats(new ConditionFormat[] { new ConditionFormat(cf) });
        // A2, A3 and B5 get text and then a fill, a font colour and a bottom border, so each kind
        // of colour goes through the file.
        v.setText(1, 0, "blue");
        v.setText(2, 0, "green");
        v.setText(4, 1, "edged");
        // Each format is read from its cell, changed, and set back on that same one-cell range.
        EC fill = v.getCellFormat(1, 0, 1, 0).getFormat();
        fill.setPattern((short) 1, 12, 12);
        v.setCellFormat(new com.mirafen.CellFormat(fill), 1, 0, 1, 0);
        EC font = v.getCellFormat(2, 0, 2, 0).getFormat();
        font.getFontFormat().setColor(0x00FF00);
        v.setCellFormat(new com.mirafen.CellFormat(font), 2, 0, 2, 0);
        EC border = v.getCellFormat(4, 1, 4, 1).getFormat();
        border.setBottomBorder((short) 5);
        border.setBottomBorderColor(0xFF00FF);
        v.setCellFormat(new com.mirafen.CellFormat(border), 4, 1, 4, 1);
        // The book is written to memory and read into a new view, so the painted colours come only
        // from what the file holds.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        v.writeXLSX(out);
        PaintView back = new PaintView();
        back.readXLSX(new java.io.ByteArrayInputStream(out.toByteArray()));
        back.setSelection(9, 3, 9, 3);
        BufferedImage img = back.paint();
        // A1 keeps its conditional yellow and red, A2 paints blue from its fill, A3 green text and
        // B5 a magenta bottom border.
        assertTrue(back.count(img, 0, 0, 0xffff00) > 0);
        assertTrue(back.count(img, 0, 0, 0xff0000) > 0);
        assertTrue(back.count(img, 1, 0, 0x0000ff) > 0);
        assertTrue(back.count(img, 2, 0, 0x00ff00) > 0);
        assertTrue(back.count(img, 4, 1, 0xff00ff) > 0);
    }

    /** Excel 97 fonts in the automatic colour paint in the text colour. */
    @Test
    public void automaticFontColourOfAnExcel97FileIsTheTextColour() throws Exception
    {
        PaintView v = new PaintView();
        // The workbook comes from the test class path; A1 must contain dark pixels once painted.
        v.read(getClass().getResourceAsStream("/foreign.xls"));
        v.setSelection(9, 3, 9, 3);
        assertTrue(v.count(v.paint(), 0, 0, -1) > 0);
    }

    @Test
    public void formulasAndZerosFollowTheSheetView() throws Exception
    {
        PaintView v = new PaintView();
        v.setNumber(0, 0, 21);
        // A2 shows 42; its dark-pixel count becomes the baseline for the same cell once formulas
        // are shown.
        v.setFormula(1, 0, "A1*2");
        v.setNumber(2, 0, 0);
        v.setSelection(9, 3, 9, 3);
        BufferedImage img = v.paint();
        int value = v.count(img, 1, 0, -1);
        // Zero values are painted by default, so A3 has dark pixels here.
        assertTrue(v.count(img, 2, 0, -1) > 0);
        v.setShowFormulas(true);
        v.setShowZeroValues(false);
        img = v.paint();
        // "=A1*2" is longer than 42
        assertTrue(v.count(img, 1, 0, -1) > value);
        // With zeros hidden, A3 paints no dark pixels at all.
        assertEquals(0, v.count(img, 2, 0, -1));
    }

    @Test
    public void entryThroughTheControllerIsPaintedInTheFormulasThatReadIt() throws Exception
    {
        PaintView v = new PaintView(), plain = new PaintView();
        v.setNumber(0, 0, 10);
        v.setFormula(1, 0, "A1*2");
        v.setSelection(9, 3, 9, 3);
        // The first paint comes before the entry is made through the controller.
        v.paint();
        ((DD) v.view().getController()).getAction().setEntry(0, 0, "321");
        plain.setNumber(0, 0, 321);
        plain.setNumber(1, 0, 642);
        plain.setSelection(9, 3, 9, 3);
        // plain holds 321 and 642 as plain numbers, so equal dark-pixel counts in A2 show that v
        // painted the recalculated 642.
        assertEquals(plain.count(plain.paint(), 1, 0, -1), v.count(v.paint(), 1, 0, -1));
    }

    @Test
    public void drawingIsPaintedOverTheCellsAndScrollsWithThem() throws Exception
    {
        PaintView v = new PaintView();
        // A 4 by 4 PNG filled with 0x0000ff, in a temp file that is removed when the JVM exits.
        File png = File.createTempFile("blue", ".png");
        png.deleteOnExit();
        BufferedImage blue = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = blue.createGraphics();
        g.setColor(java.awt.Color.blue);
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        ImageIO.write(blue, "png", png);
        // a picture over C4:D6 (corners at columns 2 and 4, rows 3 and 6)
        v.addPicture(2, 3, 4, 6, png.getPath());
        // The selection at G10 is clear of the picture's cells.
        v.setSelection(9, 6, 9, 6);
        BufferedImage img = v.paint();
        // C4 and D6 are under the picture; D7, below its bottom corner at row 6, must have no
        // blue.
        assertTrue(v.count(img, 3, 2, 0x0000ff) > 0);
        assertTrue(v.count(img, 5, 3, 0x0000ff) > 0);
        assertEquals(0, v.count(img, 6, 3, 0x0000ff));
        // With row 3 scrolled to the top, C4 is still in view; the picture must move with the
        // rows, still covering C4 and not D7.
        v.setTopRow(2);
        img = v.paint();
        assertTrue(v.count(img, 3, 2, 0x0000ff) > 0);
        assertFalse(v.count(img, 6, 3, 0x0000ff) > 0);
    }
}
