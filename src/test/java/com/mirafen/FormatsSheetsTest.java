package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FormatsSheetsTest {

    @Test
    public void cellFormatIsStoredAndTheTextFollowsTheNumberFormat() throws Exception {
        View view = new View();
        view.setNumber(0, 0, 1234.567);
        view.setSelection(0, 0, 0, 0);
        CellFormat fmt = view.getCellFormat();
        R.EC ec = fmt.getFormat();
        // Read back below as "#,##0.00", so 1234.567 rounds to "1,234.57".
        ec.setValueFormat(ec.getBook().getValueFormat(4));
        ec.setFont(new O.T_2("Courier", 240, true, false));
        // Only the pattern and its first colour index, 3, are checked after reading back.
        ec.setPattern((short) 1, 3, 4);
        ec.setAlignment(3, 1, 0, true, 0);
        ec.setTopBorder((short) 1);
        // Applied to the selection A1 only, so B1 keeps the default format.
        view.setCellFormat(fmt);

        assertEquals("#,##0.00", view.getValueFormatStr(4));
        assertEquals("1,234.57", view.getFormattedText(0, 0));
        R.EC read = view.getCellFormat(0, 0, 0, 0).getFormat();
        O.T_2 font = read.getFont(new O.T_2());
        assertEquals("Courier", font.getName());
        assertEquals(240, font.getHeight());
        assertTrue(read.isFontBold());
        assertEquals(1, read.getPattern());
        assertEquals(3, read.getPatternFGIndex());
        assertEquals(3, read.getHorizontalAlignment());
        assertTrue(read.isWordWrap());
        assertEquals(1, read.getTopBorder());
        // the neighbour keeps the default format
        assertFalse(view.getCellFormat(0, 1, 0, 1).getFormat().isFontBold());

        // a date format on the same value
        ec.setValueFormat(ec.getBook().getValueFormat(14));
        // The same CellFormat is reused and applied to A1 explicitly. The date format leaves the
        // fraction of the day out of the text.
        view.setCellFormat(fmt, 0, 0, 0, 0);
        assertEquals("5/18/03", view.getFormattedText(0, 0));
    }

    @Test
    public void insertedAndDeletedRowsAndColumnsMoveValuesAndFormulas() throws Exception {
        View view = new View();
        view.setNumber(0, 0, 1);
        view.setNumber(1, 0, 2);
        view.setNumber(2, 0, 3);
        view.setFormula(0, 1, "SUM(A1:A3)");
        view.setFormula(1, 1, "A2*10");

        // Inserts one whole row at row 1. The old 2 and 3 move to A3 and A4, so the sum becomes 1
        // + 100 + 2 + 3 = 106.
        view.insertRange(1, 0, 1, view.getMaxCol(), View.ShiftRows);
        view.setNumber(1, 0, 100);
        assertEquals("SUM(A1:A4)", view.getFormula(0, 1));
        assertEquals(106, view.getNumber(0, 1), 0);
        // The formula moved with its row from B2 to B3, and its reference followed: A3 * 10 = 20.
        assertEquals("A3*10", view.getFormula(2, 1));
        assertEquals(20, view.getNumber(2, 1), 0);

        // Deletes the row holding 2, and the A3 * 10 formula with it. The sum is now 1 + 100 + 3 =
        // 104.
        view.deleteRange(2, 0, 2, view.getMaxCol(), View.ShiftRows);
        assertEquals("SUM(A1:A3)", view.getFormula(0, 1));
        assertEquals(104, view.getNumber(0, 1), 0);

        // Inserts a whole column at A, so the values move to B and the SUM moves to C1.
        view.insertRange(0, 0, view.getMaxRow(), 0, View.ShiftColumns);
        assertEquals(3, view.getNumber(2, 1), 0);
        assertEquals("SUM(B1:B3)", view.getFormula(0, 2));
        // F6 refers to the value 3 in B3.
        view.setFormula(5, 5, "B3");
        // Deleting columns A and B removes every cell the SUM and F6 referred to. Both formulas
        // move two columns left, to A1 and D6.
        view.deleteRange(0, 0, view.getMaxRow(), 1, View.ShiftColumns);
        assertEquals("SUM(#REF!)", view.getFormula(0, 0));
        assertEquals("#REF!", view.getFormattedText(5, 3));
    }

    @Test
    public void columnWidthsRowHeightsAndHiding() throws Exception {
        View view = new View();
        int standard = view.getColWidth(4);
        // Sets columns 1 to 3, which leaves column 4 at the width taken above.
        view.setColWidth(1, 3, 4096, false);
        view.setRowHeight(2, 600);
        assertEquals(4096, view.getColWidth(1));
        assertEquals(4096, view.getColWidth(3));
        assertEquals(standard, view.getColWidth(4));
        assertEquals(600, view.getRowHeight(2));

        view.setRowHidden(2, 5, true);
        view.setColHidden(1, 2, true);
        assertTrue(view.isRowHidden(2) && view.isRowHidden(5) && view.isColHidden(1) && view.isColHidden(2));
        assertFalse(view.isRowHidden(6) || view.isColHidden(3));

        // sizes and hidden flags move with inserted and deleted rows and columns
        view.insertRange(0, 0, 0, view.getMaxCol(), View.ShiftRows);
        view.deleteRange(0, 0, view.getMaxRow(), 0, View.ShiftColumns);
        assertTrue(view.isRowHidden(6) && view.isColHidden(0) && view.isColHidden(1));
        assertFalse(view.isRowHidden(2) || view.isColHidden(2));
        assertEquals(4096, view.getColWidth(2));
        assertEquals(standard, view.getColWidth(3));
        // The row height survives unhiding.
        view.setRowHidden(3, 6, false);
        view.setColHidden(0, 1, false);
        assertFalse(view.isRowHidden(3) || view.isColHidden(0));
        assertEquals(600, view.getRowHeight(3));
    }

    @Test
    public void sheetsAreAddedRenamedMovedAndDeleted() throws Exception {
        View view = new View();
        view.setNumSheets(3);
        assertEquals(3, view.getNumSheets());
        // The third argument is the sheet index. Index 1 is the sheet named Sheet2 in the formula
        // below.
        view.setNumber(0, 0, 1, 42);
        view.setFormula(0, 0, 2, "Sheet2!A1+1");
        assertEquals(43, view.getNumber(0, 0, 2), 0);

        view.setSheetName(1, "Data");
        // Renaming a sheet rewrites the formulas that refer to it.
        assertEquals("Data!A1+1", view.getFormula(0, 0, 2));
        try {
            view.setSheetName(0, "Data");
            fail("a second sheet named Data");
        } catch (CellException expected) {
        }

        // One new sheet at the front moves Data to index 2, and its value goes with it.
        view.insertSheets(0, 1);
        assertEquals(4, view.getNumSheets());
        assertEquals("Data", view.getSheetName(2));
        assertEquals(42, view.getNumber(0, 0, 2), 0);
        view.deleteSheets(0, 1);
        view.setSheet(1);
        // Moves the active sheet, Data, to the front. The formula's sheet ends up back at index 2.
        view.moveSheet(0);
        assertEquals("Data", view.getSheetName(0));
        assertEquals("Sheet1", view.getSheetName(1));
        assertEquals(43, view.getNumber(0, 0, 2), 0);

        // deleting the sheet a formula refers to leaves #REF!
        view.deleteSheets(0, 1);
        assertEquals("#REF!", view.getFormattedText(0, 0, 1));
    }

    @Test
    public void aProtectedSheetRefusesEditsOfLockedCells() throws Exception {
        View view = new View();
        view.setNumber(0, 0, 1);
        // Only A2 is unlocked. A1 keeps the default locked format.
        CellFormat unlocked = view.getCellFormat(1, 0, 1, 0);
        unlocked.getFormat().setLocked(false);
        view.setCellFormat(unlocked, 1, 0, 1, 0);
        view.setSheetProtected(0, true, "secret");
        assertTrue(view.isSheetProtected(0));

        try {
            view.setTextAsValue(0, 0, "2");
            fail("a locked cell took an edit");
        } catch (CellException expected) {
        }
        view.setSelection(0, 0, 0, view.getMaxCol());
        try {
            // Deleting a whole row is refused even though the row is not all locked, since A2 in
            // it is unlocked.
            view.editDelete(View.ShiftRows);
            fail("a row of a protected sheet was deleted");
        } catch (CellException expected) {
        }
        view.setTextAsValue(1, 0, "5");
        assertEquals(1, view.getNumber(0, 0), 0);
        assertEquals(5, view.getNumber(1, 0), 0);

        try {
            view.setSheetProtected(0, false, "wrong");
            fail("unprotected with a wrong password");
        } catch (CellException expected) {
        }
        // A refused unprotect leaves the sheet protected.
        assertTrue(view.isSheetProtected(0));
        view.setSheetProtected(0, false, "secret");
        assertFalse(view.isSheetProtected(0));
        view.setTextAsValue(0, 0, "2");
        assertEquals(2, view.getNumber(0, 0), 0);
    }

    @Test
    public void aSha512ProtectedSheetOfAnXlsxFileKeepsItsPassword() throws Exception {
        // SHA-512 of salt + UTF-16LE "secret", then of the hash + the iteration, 100 times
        byte[] salt = "0123456789abcdef".getBytes("US-ASCII");
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-512");
        md.update(salt);
        byte[] hash = md.digest("secret".getBytes("UTF-16LE"));
        // The counter goes in as 4 little-endian bytes. (byte) i holds it whole because i stays
        // below 100.
        for (int i = 0; i < 100; i++) {
            // digest() resets the MessageDigest, so each round hashes only the previous hash and
            // the counter.
            md.update(hash);
            hash = md.digest(new byte[] { (byte) i, 0, 0, 0 });
        }
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        // The leading space lets the attributes be spliced straight after sheet="1".
        String attrs = " algorithmName=\"SHA-512\" hashValue=\"" + b64.encodeToString(hash) + "\" saltValue=\""
                + b64.encodeToString(salt) + "\" spinCount=\"100\"";

        // a file protected without a legacy password, then given the hash in place of it
        View view = new View();
        view.setSheetProtected(0, true, null);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        view.writeXLSX(out);
        java.io.ByteArrayOutputStream edited = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
             java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(edited)) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] part = in.readAllBytes();
                if (e.getName().endsWith("sheet1.xml"))
                    part = new String(part, "UTF-8").replace("<sheetProtection sheet=\"1\"", "<sheetProtection sheet=\"1\"" + attrs).getBytes("UTF-8");
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
                zip.write(part);
            }
        }
        byte[] file = edited.toByteArray();
        // Two rounds: the hash must survive the view's own write and a second read, not only the
        // hand-edited file.
        for (int round = 0; round < 2; round++) {
            view = new View();
            view.readXLSX(new java.io.ByteArrayInputStream(file));
            // Null, empty and wrong passwords must all be refused while a hash is present.
            for (String wrong : new String[] { null, "", "wrong" }) {
                try {
                    view.setSheetProtected(0, false, wrong);
                    fail("unprotected with " + wrong);
                } catch (CellException expected) {
                }
            }
            assertTrue(view.isSheetProtected(0));
            out = new java.io.ByteArrayOutputStream();
            view.writeXLSX(out);
            file = out.toByteArray();
        }
        view.setSheetProtected(0, false, "secret");
        assertFalse(view.isSheetProtected(0));
    }

    @Test
    public void pastingValuesOverRichTextKeepsTheSourceRuns() throws Exception {
        View v = new View();
        R.YH sh = v.getBookModel().sheetImpl();
        v.setNumber(1, 0, 5);
        for (int[] rc : new int[][] { { 0, 0 }, { 0, 1 }, { 1, 1 } }) {
            v.setText(rc[0], rc[1], "hello");
            // The bold font starts as a copy of the cell's plain font.
            O.T_2 plain = sh.getCell(rc[0], rc[1]).getFormat().m_font, bold = new O.T_2(plain);
            bold.setFont(400, "Arial", true, false);
            O.PI runs = new O.PI();
            runs.setFont(plain);
            runs.setFont(bold, 0, 2, 5);
            sh.getCell(rc[0], rc[1]).setTextRuns(runs);
        }
        // values only: A1 (rich) onto B1 (rich), and A2 (a number) onto B2 (rich)
        v.copyRange(0, 0, 1, 0, v, 0, 1, 1, 1, View.CopyValues);
        // The source keeps its runs after the copy.
        assertTrue(sh.getCell(0, 0).getTextRuns() != null);
        assertEquals("hello", v.getText(0, 1));
        // The number replaces the rich text in B2.
        assertEquals(5, v.getNumber(1, 1), 0);
    }

    /**
     * The timeout turns a paint that never returns into a failure instead of a stuck run.
     */
    @Test(timeout = 20000)
    public void scrollingTabsToAHiddenLastSheetInANarrowViewPaints() throws Exception {
        View view = new View();
        view.insertSheets(1, 3);
        for (int i = 0; i < 4; i++)
            view.setSheetName(i, "A rather long sheet name " + i);
        view.setSheet(3);
        // Hides sheet 3, the last of the four.
        view.setSheetHidden(View.SheetStateHidden);
        view.setSheet(0);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(220, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            view.setSize(220, 200);
            view.doLayout();
            // Scrolls to the hidden last tab, in a view only 220 pixels wide where the long names
            // can't all fit.
            view.getBookModel().getSSView().scrollTabs(3);
            java.awt.Graphics2D g = img.createGraphics();
            view.paint(g);
            g.dispose();
        });
    }
}
