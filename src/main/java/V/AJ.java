package V;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import BI.T_2;

import JI.J_2;

import R.RI;
import R.YL;

/**
 * Writes the pivotCacheRecords part of a cache: one r element per record, with the index of the
 * shared item (x) or the value itself for each database field; reads a cache back from its
 * definition and records parts.
 */
public class AJ
{
    public AJ()
    {
    }

    public void I(UZ cache, StringWriter out) throws IOException
    {
        BI.OB xml = new BI.OB(out);
        int records = cache.L();
        int fields = cache.M();
        xml.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.write("<pivotCacheRecords xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
                + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" "
                + "count=\"" + records + "\">");
        for (int r = 0; r < records; r++) {
            xml.write("<r>");
            for (int f = 0; f < fields; f++) {
                BZ field = cache.J(f);
                // Calculated fields and grouping fields without items of their own are no
                // database fields, as in the cache definition.
                if (field.K() || (field.X() && !field.T())) {
                    continue;
                }
                WZ item = field.B(r);
                if (field.hasSharedItems()) {
                    xml.write("<x v=\"" + item.getLegacyNewIndex() + "\"/>");
                } else {
                    writeValue(item, xml);
                }
            }
            xml.write("</r>");
        }
        xml.write("</pivotCacheRecords>");
    }

    /**
     * Rebuilds a cache from its pivotCacheDefinition element and its pivotCacheRecords element
     * (null without a records part), as XD and I write them, and adds it to the book's pivot
     * group.
     *
     * @param source the area of the worksheetSource, or null for another kind of source.
     */
    public UZ read(RI book, Element def, Element records, R.NZ source)
    {
        UZ cache = new UZ(book, source);
        if (source != null) {
            // evaluates the area into the region that getRef and getSheet read
            source.finishRead();
        }
        for (Element f : J_2.getChildren(J_2.getChildNodeByTagName(def, "cacheFields"), "cacheField")) {
            // Calculated and grouping fields (no database fields) are not read back.
            if (f.getAttribute("databaseField").equals("0")) {
                continue;
            }
            BZ field = new BZ(cache, new T_2(f.getAttribute("name")));
            cache.fields.add(field);
            Element si = J_2.getChildNodeByTagName(f, "sharedItems");
            if (si != null) {
                // the defaults are those that XD.writeSharedItems leaves out
                field.G(flag(si, "containsString", true));
                field.S(flag(si, "containsBlank", false));
                field.H(flag(si, "containsDate", false));
                field.F(flag(si, "containsNumber", false));
                field.J(flag(si, "containsInteger", false));
                for (Node n = si.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        field.I(item((Element)n));
                    }
                }
            }
        }
        for (Element r : J_2.getChildren(records, "r")) {
            int f = 0;
            for (Node n = r.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element v = (Element)n;
                    BZ field = cache.J(f++);
                    // x gives the index of a shared item, other elements the value itself
                    field.Z(v.getTagName().endsWith("x") ? field.C(Integer.parseInt(v.getAttribute("v"))) : item(v));
                }
            }
            cache.records++;
        }
        // A field whose values stand only in the records gets its items from them.
        for (int f = 0; f < cache.M(); f++) {
            if (!cache.J(f).hasSharedItems()) {
                cache.J(f).P();
            }
        }
        book.getPivotGroupImpl().addCache(cache);
        return cache;
    }

    private static boolean flag(Element e, String name, boolean dflt)
    {
        String v = e.getAttribute(name);
        return v.isEmpty() ? dflt : v.equals("1") || v.equals("true");
    }

    /**
     * The item of a value element (n, s, d, b, m or e); an error keeps its text, as BZ.add keeps
     * the text of an error cell.
     */
    private static WZ item(Element e)
    {
        String v = e.getAttribute("v"), tag = e.getTagName();
        switch (tag.substring(tag.indexOf(':') + 1)) {
            case "n":
                return new NI(Double.parseDouble(v));
            case "b":
                return new LI(v.equals("1") || v.equals("true"));
            case "m":
                return new KI();
            case "d":
                // yyyy-mm-ddThh:mm:ss
                String[] p = v.split("\\D");
                return new MI(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                        Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
        }
        return new DZ(new T_2(v));
    }

    private void writeValue(WZ item, BI.OB xml) throws IOException
    {
        if (item.isBlank()) {
            xml.write("<m/>");
        } else if (item.isNumber()) {
            xml.write("<n v=\"" + item.getNumberValue() + "\"/>");
        } else if (item.isDate()) {
            xml.write("<d v=\"" + YL.encodeXML(BI.OB.CalendarToString(item.getDateValue())) + "\"/>");
        } else if (item.isBoolean()) {
            xml.write("<b v=\"" + (item.getBooleanValue() ? "1" : "0") + "\"/>");
        } else if (item.isError()) {
            xml.write("<e v=\"" + YL.encodeXML(item.getErrorValue()) + "\"/>");
        } else {
            xml.write("<s v=\"" + YL.encodeXML(item.getStringValue()) + "\"/>");
        }
    }
}
