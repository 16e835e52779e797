/*
 * Writes a package to memory with one XML part and a relationship part, then reads it back. The
 * relationships keep their ids, targets and external mode. The content types list an override for
 * the part. The XML helpers find children, text and attributes in the parsed part.
 */
package JI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Element;

public class G_2Test {

    /** A package written with parts and relationships reads back with the same parts, types and targets. */
    @Test
    public void writtenPackageReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        G_2 pkg = new G_2(out);
        byte[] xml = "<a><x:b n=\"1\">t &amp; u</x:b><b n=\"2\"/></a>".getBytes(StandardCharsets.UTF_8);
        pkg.CreatePart("/xl/workbook.xml", "application/wb+xml").write(xml, 0, xml.length);
        D_2 rels = new D_2();
        String id = rels.GenerateRelationId();
        rels.Add(id, new B_2("xl/workbook.xml", "http://t/officeDocument"));
        B_2 link = new B_2("http://x/?a=1&amp;b=2", "http://t/hyperlink");
        link.external = true;
        rels.Add("rId7", link);
        // rId2 is still what comes next, even after rId7 was added by hand.
        assertEquals("rId2", rels.GenerateRelationId());
        rels.Save(pkg, "_rels/.rels");
        // The bytes in out are read back only after Dispose.
        pkg.Dispose();

        G_2 in = new G_2(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("xl/workbook.xml", new D_2(in, "/_rels/.rels").Get(id).target);
        // The part name works both with and without its leading slash. The &amp; in the target
        // comes back as a plain &.
        assertEquals("http://x/?a=1&b=2", new D_2(in, "_rels/.rels").Get("rId7").target);
        assertEquals(true, new D_2(in, "_rels/.rels").Get("rId7").external);
        assertEquals(true, new String(in.getPart("_rels/.rels"), StandardCharsets.UTF_8).contains("TargetMode=\"External\""));
        String types = new String(in.getPart("[Content_Types].xml"), StandardCharsets.UTF_8);
        assertEquals(true, types.contains("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/wb+xml\"/>"));
        Element root = in.getDocument("xl/workbook.xml").getDocumentElement();
        // x:b counts as well as b, so both children match the name.
        assertEquals(2, J_2.getChildren(root, "b").size());
        assertEquals("t & u", J_2.getValue(J_2.getChildNodeByTagName(root, "b")));
        assertEquals("2", J_2.getAttribute(J_2.getChildren(root, "b").get(1), "n"));
        assertNull(J_2.getAttribute(root, "n"));
        // A part that is not in the package gives null.
        assertNull(in.getDocument("xl/missing.xml"));
    }
}
