package R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class C_2Test {

    @Test
    public void streamPastTheHeaderSectorTableIsReadBack() throws Exception {
        // 8 MB need more sectors of the sector table than the 109 the header lists
        byte[] data = new byte[8 << 20];
        new java.util.Random(1).nextBytes(data);
        byte[] file = C_2.compound(data);
        assertEquals(1, HI.i32(file, 0x48));
        assertArrayEquals(data, HB.stream(file, "Workbook"));
    }

    @Test
    public void linksCommentsAndFilterNameAreReadBack() throws Exception {
        RI book = new RI();
        book.init(true);
        book.setNumSheets(2);
        YH sheet = book.getSheet(0);
        sheet.addHyperlink(1, 1, 2, 2, "C:\\d\\f.xls#Sheet1!A1", 3, "tip");
        sheet.setDefinedNameForFilter(13, "Sheet1!$A$1:$C$5");
        S.C_2 note = (S.C_2) sheet.getDrawingImpl().addAutoShape((short) 4, new QC());
        note.setRow((short) 2);
        note.setCol((short) 1);
        note.m_ct.setText("note text");
        note.setAuthor("Ann");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        C_2.I(book, new H.UI() {
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
            }

            public void flush() {
            }

            public int release() {
                return 0;
            }
        }, new DF(0, null, null)).write();
        final byte[] file = out.toByteArray();
        RI back = new RI();
        new HB(back, new H.QI() {
            int p;

            public int read(byte[] b, int off, int len) {
                int n = Math.min(len, file.length - p);
                System.arraycopy(file, p, b, off, Math.max(n, 0));
                p += Math.max(n, 0);
                return n > 0 ? n : -1;
            }

            public boolean isSeekable() {
                return true;
            }

            public void seek(int pos) {
                p = pos;
            }

            public int addRef() {
                return 1;
            }

            public int release() {
                return 0;
            }
        }, new CF()).I();
        YH read = back.getSheet(0);
        U.E_2 link = read.getHyperlink(0);
        assertEquals("1,1,2,2 3 C:\\d\\f.xls#Sheet1!A1 tip", link.getBounds().getRow1() + "," + link.getBounds().getCol1() + ","
                + link.getBounds().getRow2() + "," + link.getBounds().getCol2() + " " + link.getType() + " " + link.getLinkString()
                + " " + link.getToolTipString());
        S.C_2 comment = null;
        for (int i = 0; i < read.getDrawingImpl().getShapeCount(); i++) {
            if (read.getDrawingImpl().getShapeImpl(i) instanceof S.C_2) {
                comment = (S.C_2) read.getDrawingImpl().getShapeImpl(i);
            }
        }
        assertEquals("2,1 Ann note text", comment.getRow() + "," + comment.getCol() + " " + comment.getAuthor() + " " + comment.getText());
        TD name = back.findBestDefinedName(TD.builtinName(13), read);
        assertEquals("Sheet1!$A$1:$C$5", name.getFormula(back, 0, 0, back.getGroup().getBasicLocaleInfo(536870912)));
    }
}
