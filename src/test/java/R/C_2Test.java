/*
 * Writes workbooks and drawings, reads them back and compares what was written with what was read.
 * One test builds a large compound file directly. Another writes a book with a hyperlink, a note
 * and a filter name through C_2.I, then reads it with HB from an in-memory seekable stream. The
 * rest round-trip View objects in binary or XLSX form and compare text renderings built by
 * objects, object and drawing.
 */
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
        // A fixed seed gives the same bytes on every run, so any failure can be repeated.
        new java.util.Random(1).nextBytes(data);
        byte[] file = C_2.compound(data);
        assertEquals(1, HI.i32(file, 0x48));
        // HB.stream takes the stream named Workbook back out of the compound bytes, and it must
        // equal the input byte for byte.
        assertArrayEquals(data, HB.stream(file, "Workbook"));
    }

    @Test
    public void linksCommentsAndFilterNameAreReadBack() throws Exception {
        RI book = new RI();
        book.init(true);
        book.setNumSheets(2);
        YH sheet = book.getSheet(0);
        // The arguments are row1, col1, row2, col2, the link string, type 3 and a tool tip, in the
        // order the check below reads them back.
        sheet.addHyperlink(1, 1, 2, 2, "C:\\d\\f.xls#Sheet1!A1", 3, "tip");
        // The same code 13 is passed to TD.builtinName below to find this name again.
        sheet.setDefinedNameForFilter(13, "Sheet1!$A$1:$C$5");
        S.C_2 note = (S.C_2) sheet.getDrawingImpl().addAutoShape((short) 4, new QC());
        note.setRow((short) 2);
        note.setCol((short) 1);
        note.m_ct.setText("note text");
        note.setAuthor("Ann");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The sink appends every written byte to out, and its flush and release do nothing.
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
        // The source reads from file through the cursor p: seek moves p, and read returns -1 once
        // p has reached or passed the end.
        new HB(back, new H.QI() {
            int p;

            public int read(byte[] b, int off, int len) {
                int n = Math.min(len, file.length - p);
                // After a seek past the end n is negative, so Math.max keeps both the copy length
                // and the cursor from going backwards.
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
        // The bounds, type, link and tool tip are joined into one string so a single assertion
        // shows every field.
        assertEquals("1,1,2,2 3 C:\\d\\f.xls#Sheet1!A1 tip", link.getBounds().getRow1() + "," + link.getBounds().getCol1() + ","
                + link.getBounds().getRow2() + "," + link.getBounds().getCol2() + " " + link.getType() + " " + link.getLinkString()
                + " " + link.getToolTipString());
        S.C_2 comment = null;
        // The last S.C_2 among the shapes is taken as the note. If none is found, comment stays
        // null and the assertion below throws.
        for (int i = 0; i < read.getDrawingImpl().getShapeCount(); i++) {
            if (read.getDrawingImpl().getShapeImpl(i) instanceof S.C_2) {
                comment = (S.C_2) read.getDrawingImpl().getShapeImpl(i);
            }
        }
        assertEquals("2,1 Ann note text", comment.getRow() + "," + comment.getCol() + " " + comment.getAuthor() + " " + comment.getText());
        TD name = back.findBestDefinedName(TD.builtinName(13), read);
        assertEquals("Sheet1!$A$1:$C$5", name.getFormula(back, 0, 0, back.getGroup().getBasicLocaleInfo(536870912)));
    }

    // the kind, anchor, fill colour and image bytes of each object of the active sheet
    private static String objects(com.mirafen.View v) {
        StringBuilder sb = new StringBuilder();
        for (com.mirafen.GRObject o = v.getFirstObject(); o != null; o = o.getNextObject()) {
            sb.append(object(o));
        }
        return sb.toString();
    }

    /**
     * Renders one object as its type, the cell anchor from getRow1 to getCol2, the raw m_nR1 to
     * m_nC2 fields and the value of property 385. For S.JC shapes it adds the image bytes, and it
     * ends with a semicolon so that entries can be joined.
     */
    private static String object(com.mirafen.GRObject o) {
        S.JB s = o.getShapeImpl();
        QC a = (QC) s.getClientAnchorReadOnly();
        return o.getType() + " " + a.getRow1() + "," + a.getCol1() + "," + a.getRow2() + "," + a.getCol2() + " " + a.m_nR1 + ","
                + a.m_nC1 + "," + a.m_nR2 + "," + a.m_nC2 + " " + s.getInt((short) 385)
                + (s instanceof S.JC ? java.util.Arrays.toString(((S.JC) s).getImage()) : "") + ";";
    }

    @Test
    public void shapesAndPicturesAreReadBack() throws Exception {
        com.mirafen.View v = new com.mirafen.View();
        v.addObject((short) 1, 1.5, 2, 3, 4.25).getShapeImpl().putInt((short) 385, 0x0000FF);
        java.io.File png = java.io.File.createTempFile("pic", ".png");
        png.deleteOnExit();
        // A blank 3 by 2 PNG is written to a temporary file for addPicture to load, and the file
        // is removed when the JVM exits.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        v.addPicture(4, 5, 6, 7, png.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.write(out);
        com.mirafen.View back = new com.mirafen.View();
        back.read(new java.io.ByteArrayInputStream(out.toByteArray()));
        // Kinds, anchors, property 385 and image bytes must all match between the written and the
        // read view.
        assertEquals(objects(v), objects(back));
    }

    // the kind and anchor (a child's in its group) of each shape, a group's children in brackets, a text box's text
    private static String drawing(S.JB s) {
        // A top-level shape uses its client anchor, a QC with cell bounds. A grouped shape uses
        // its child anchor, an O.PZ with left, top, right and bottom. A null anchor renders as an
        // empty string.
        Object a = s.isTopLevel() ? s.getClientAnchorReadOnly() : s.getChildAnchorReadOnly();
        String at = a instanceof QC ? ((QC) a).getRow1() + "," + ((QC) a).getCol1() + "," + ((QC) a).getRow2() + "," + ((QC) a).getCol2()
                : a == null ? "" : ((O.PZ) a).left + "," + ((O.PZ) a).top + "," + ((O.PZ) a).right + "," + ((O.PZ) a).bottom;
        StringBuilder sb = new StringBuilder(s.getAutoShapeType() + " " + at + (s instanceof S.C_2 ? " " + ((S.C_2) s).getText() : ""));
        // The loop runs only for an S.DZ group. Each child is rendered recursively, with " ["
        // before the first and "]" after the last, so nested groups nest their brackets.
        for (int i = 0; s instanceof S.DZ && i < ((S.DZ) s).getShapeCount(); i++) {
            sb.append(i == 0 ? " [" : "; ").append(drawing(((S.DZ) s).getShapeImpl(i))).append(i == ((S.DZ) s).getShapeCount() - 1 ? "]" : "");
        }
        return sb.toString();
    }

    @Test
    public void groupsAndTextBoxesAreReadBack() throws Exception {
        com.mirafen.View v = new com.mirafen.View();
        v.addSelection(v.addObject((short) 1, 1, 1, 2, 2));
        v.addSelection(v.addObject((short) 2, 3, 4, 2, 2));
        v.groupShapes();
        ((S.C_2) v.addObject((short) 5, 6, 6, 3, 2).getShapeImpl()).m_ct.setText("box text");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.write(out);
        com.mirafen.View back = new com.mirafen.View();
        back.read(new java.io.ByteArrayInputStream(out.toByteArray()));
        // The parent group of the first object is rendered, which takes in that object and its
        // siblings.
        S.JB root = v.getFirstObject().getShapeImpl().getParentGroupShape();
        String expected = drawing(root);
        // This guard keeps the round-trip comparison from passing on a rendering that has no group
        // or no box text.
        assertEquals(true, expected.contains("[") && expected.contains("box text"));
        assertEquals(expected, drawing(back.getFirstObject().getShapeImpl().getParentGroupShape()));
    }

    @Test
    public void aGroupInAGroupIsReadBackNested() throws Exception {
        com.mirafen.View v = new com.mirafen.View();
        v.addSelection(v.addObject((short) 1, 1, 1, 2, 2));
        v.addSelection(v.addObject((short) 1, 3, 4, 2, 2));
        v.groupShapes(); // the group stays selected
        v.addSelection(v.addObject((short) 1, 6, 6, 3, 2));
        // The first group is still selected, so the third shape joins it and grouping again puts
        // the first group inside a second one.
        v.groupShapes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.write(out);
        com.mirafen.View back = new com.mirafen.View();
        back.read(new java.io.ByteArrayInputStream(out.toByteArray()));
        String expected = drawing(v.getFirstObject().getShapeImpl().getParentGroupShape());
        // "[-1 " shows a group, kind -1, opening inside another. "]; 0 " shows that inner group
        // closing before a sibling shape rendered as kind 0.
        assertEquals(true, expected.contains("[-1 ") && expected.contains("]; 0 "));
        assertEquals(expected, drawing(back.getFirstObject().getShapeImpl().getParentGroupShape()));
    }

    @Test
    public void picturesOfAOneCellAnchorAndOfAGroupAreReadFromXLSX() throws Exception {
        com.mirafen.View v = new com.mirafen.View();
        v.setText(0, 0, "x");
        java.io.File png = java.io.File.createTempFile("pic", ".png");
        png.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        S.JB s = v.addPicture(4, 5, 6, 7, png.getPath()).getShapeImpl();
        O.LI r = new O.LI();
        // r receives the picture's rectangle in EMUs, and its width and height become the ext of
        // the oneCellAnchor below.
        s.m_dg.getClient().getRectEMUs(s.getClientAnchorReadOnly(), r);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        v.writeXLSX(out);
        // the picture again in a oneCellAnchor (its size), and in the right half of a group at its anchor
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(file);
        // Every zip entry is copied unchanged except the drawing part, which is rewritten before
        // being stored.
        for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
            byte[] data = in.readAllBytes();
            if (e.getName().equals("xl/drawings/drawing1.xml")) {
                String xml = new String(data, "UTF-8");
                // The written drawing holds a single anchor, so each pattern keeps its one from,
                // to or pic element.
                String from = xml.replaceAll("(?s).*(<xdr:from>.*</xdr:from>).*", "$1");
                String to = xml.replaceAll("(?s).*(<xdr:to>.*</xdr:to>).*", "$1");
                String pic = xml.replaceAll("(?s).*(<xdr:pic>.*</xdr:pic>).*", "$1");
                // The picture is placed in a oneCellAnchor sized by r, and again inside a group
                // whose child extent is 200 by 100. The child sits at x 100 with width 100, which
                // is the right half.
                xml = xml.replaceAll("(?s)<xdr:twoCellAnchor.*</xdr:twoCellAnchor>", "<xdr:oneCellAnchor>" + from + "<xdr:ext cx=\"" + r.getWidth()
                        + "\" cy=\"" + r.getHeight() + "\"/>" + pic + "<xdr:clientData/></xdr:oneCellAnchor><xdr:twoCellAnchor>" + from + to
                        + "<xdr:grpSp><xdr:grpSpPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"1\" cy=\"1\"/><a:chOff x=\"0\" y=\"0\"/>"
                        + "<a:chExt cx=\"200\" cy=\"100\"/></a:xfrm></xdr:grpSpPr>"
                        + pic.replace("<xdr:spPr>", "<xdr:spPr><a:xfrm><a:off x=\"100\" y=\"0\"/><a:ext cx=\"100\" cy=\"100\"/></a:xfrm>")
                        + "</xdr:grpSp><xdr:clientData/></xdr:twoCellAnchor>");
                data = xml.getBytes("UTF-8");
            }
            zip.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
            zip.write(data);
            zip.closeEntry();
        }
        zip.close();
        com.mirafen.View back = new com.mirafen.View();
        back.readXLSX(new java.io.ByteArrayInputStream(file.toByteArray()));
        com.mirafen.View expected = new com.mirafen.View();
        expected.addPicture(4, 5, 6, 7, png.getPath());
        // The second expected picture differs from the first only in its first coordinate, which
        // is where the group's right-half child is expected to read back.
        expected.addPicture(5, 5, 6, 7, png.getPath());
        // and the group (kind -1), last, around its picture
        com.mirafen.GRObject group = back.getFirstObject().getNextObject();
        assertEquals(-1, group.getType());
        // The top-level picture is joined with the group's first child, which is reached through
        // m_cd to its GRObject.
        assertEquals(objects(expected), object(back.getFirstObject()) + object(((S.DZ) group.getShapeImpl()).getShapeImpl(0).m_cd.getGRObject()));
    }
}
