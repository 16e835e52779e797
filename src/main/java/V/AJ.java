package V;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import BI.T_2;

import JI.J_2;

import R.HK;
import R.RI;
import R.YH;
import R.YL;

import com.mirafen.CellException;

/**
 * Writes the pivotCacheRecords part of a cache: one r element per record, with the index of the
 * shared item (x) or the value itself for each database field; reads a cache back from its
 * definition and records parts. Writes and reads the pivotTableDefinition part of a pivot table.
 */
public class AJ
{
    /** The subtotal names of the summary functions, by YS function code. */
    private static final String[] FUNCTIONS = {"sum", "count", "average", "max", "min", "product",
        "countNums", "stdDev", "stdDevp", "var", "varp"};

    public AJ()
    {
    }

    public void I(UZ cache, StringWriter out) throws IOException
    {
        BI.OB xml = new BI.OB(out);
        int records = cache.L();
        int fields = cache.M();
        xml.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // count is the number of r elements that follow.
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
                    // read turns this v back into the item through field.C.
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
        // Added only after every field and record has been read.
        book.getPivotGroupImpl().addCache(cache);
        return cache;
    }

    /**
     * The pivotTableDefinition part of a pivot table: its location (without the page fields),
     * each pivot field with its axis and items (h marks a hidden one), the fields of the row,
     * column and page areas (with the selected page item), and the summaries with their
     * functions. Several summaries stand on the column axis as field -2.
     */
    public String writeTable(CJ p)
    {
        HK b = p.getBounds();
        FC data = p.m();
        StringBuilder x = new StringBuilder("<pivotTableDefinition xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" name=\"")
            .append(YL.encodeXML(p.getName().toString())).append("\" cacheId=\"").append(p.getCache().getIndex())
            .append("\" dataCaption=\"").append(YL.encodeXML(data.getName().toString()))
            .append("\"><location ref=\"").append(b).append("\" firstHeaderRow=\"1\" firstDataRow=\"")
            .append(p.s() - b.getRow1()).append("\" firstDataCol=\"").append(p.a() - b.getCol1());
        if (p.l().G() > 0) {
            // All page fields stand in one column, one per row.
            x.append("\" rowPageCount=\"").append(p.l().G()).append("\" colPageCount=\"1");
        }
        x.append("\"/><pivotFields count=\"").append(p.II()).append("\">");
        // Each area's index matches its axis name. A field only in the data area gets no axis.
        U_2[] areas = {p.h(), p.k(), p.l()};
        String[] axes = {"axisRow", "axisCol", "axisPage"};
        // Indexed by pivot field but read below by cache field index, so the two indexings must
        // agree.
        int[] page = new int[p.II()];
        for (int i = 0; i < p.II(); i++) {
            PivotField f = p.S(i);
            x.append("<pivotField showAll=\"0\"");
            for (int a = 0; a < areas.length; a++) {
                if (f.VI() == areas[a]) {
                    x.append(" axis=\"").append(axes[a]).append('"');
                }
            }
            for (int d = 0; d < data.O(); d++) {
                if (data.C(d).T() == f) {
                    x.append(" dataField=\"1\"");
                    // Written once, however many summaries use the field.
                    break;
                }
            }
            x.append('>');
            // the items of the cache field, by their index there; the position of the
            // selected one is the page field's item
            StringBuilder items = new StringBuilder();
            int n = 0;
            page[i] = -1;
            for (int j = 0; j < f.w(); j++) {
                SD item = f.A(j);
                // Items without a cache item are skipped and not counted, so page positions and
                // readTable's item positions count only written items.
                if (item.getField() != null) {
                    if (item == f.n()) {
                        page[i] = n;
                    }
                    items.append("<item x=\"").append(item.getField().getLegacyNewIndex())
                        .append(item.isHidden() ? "\" h=\"1\"/>" : "\"/>");
                    n++;
                }
            }
            if (n > 0) {
                // count includes the trailing default item.
                x.append("<items count=\"").append(n + 1).append("\">").append(items).append("<item t=\"default\"/></items>");
            }
            x.append("</pivotField>");
        }
        x.append("</pivotFields>");
        fields(x, "rowFields", p.h(), p, false);
        // The -2 field comes only with more than one summary.
        fields(x, "colFields", p.k(), p, data.O() > 1);
        if (p.l().G() > 0) {
            x.append("<pageFields count=\"").append(p.l().G()).append("\">");
            for (int i = 0; i < p.l().G(); i++) {
                int f = p.getCache().indexOf(((JB)p.l().Z(i)).getDefinition());
                // Without a selected page item, the item attribute is left out.
                x.append("<pageField fld=\"").append(f).append(page[f] >= 0 ? "\" item=\"" + page[f] : "").append("\" hier=\"-1\"/>");
            }
            x.append("</pageFields>");
        }
        if (data.O() > 0) {
            x.append("<dataFields count=\"").append(data.O()).append("\">");
            for (int d = 0; d < data.O(); d++) {
                YS s = data.C(d);
                x.append("<dataField");
                if (s.getName() != null) {
                    x.append(" name=\"").append(YL.encodeXML(s.getName().toString())).append('"');
                }
                x.append(" fld=\"").append(p.getCache().indexOf(s.T().getDefinition()))
                    .append("\" subtotal=\"").append(FUNCTIONS[s.M()]).append("\"/>");
            }
            x.append("</dataFields>");
        }
        return x.append("</pivotTableDefinition>").toString();
    }

    /** The rowFields or colFields element of an area; values adds the summaries' field -2. */
    private static void fields(StringBuilder x, String tag, U_2 area, CJ p, boolean values)
    {
        // With neither fields nor -2, no element is written.
        int n = area.G() + (values ? 1 : 0);
        if (n == 0) {
            return;
        }
        x.append('<').append(tag).append(" count=\"").append(n).append("\">");
        for (int i = 0; i < area.G(); i++) {
            x.append("<field x=\"").append(p.getCache().indexOf(((JB)area.Z(i)).getDefinition())).append("\"/>");
        }
        if (values) {
            x.append("<field x=\"-2\"/>");
        }
        x.append("</").append(tag).append('>');
    }

    /**
     * Lays out on the sheet the pivot table of a pivotTableDefinition element as writeTable
     * writes it, bound to the cache; location is the area of its location element.
     */
    public void readTable(YH sheet, Element def, UZ cache, HK location) throws CellException
    {
        CJ p = sheet.makePivotRange();
        p.setName(new T_2(def.getAttribute("name")));
        List<Element> pages = J_2.getChildren(J_2.getChildNodeByTagName(def, "pageFields"), "pageField");
        // the page fields stand above the table, with an empty row between
        p.Z(location.getRow1() - (pages.isEmpty() ? 0 : pages.size() + 1), location.getCol1());
        p.I(cache);
        p.MI();
        U_2[] areas = {p.h(), p.k()};
        String[] tags = {"rowFields", "colFields"};
        for (int a = 0; a < areas.length; a++) {
            for (Element f : J_2.getChildren(J_2.getChildNodeByTagName(def, tags[a]), "field")) {
                int i = Integer.parseInt(f.getAttribute("x"));
                // -2, the summaries, is placed by the layout itself
                if (i >= 0) {
                    areas[a].I(p.S(i));
                }
            }
        }
        for (Element f : pages) {
            p.l().I(p.S(Integer.parseInt(f.getAttribute("fld"))));
        }
        for (Element f : J_2.getChildren(J_2.getChildNodeByTagName(def, "dataFields"), "dataField")) {
            // no subtotal is sum (index -1 gives 0)
            YS s = new YS(p, p.S(Integer.parseInt(f.getAttribute("fld"))),
                    (short)Math.max(0, Arrays.asList(FUNCTIONS).indexOf(f.getAttribute("subtotal"))));
            p.m().I(null, s, -1, false);
            if (f.hasAttribute("name")) {
                s.setName(new T_2(f.getAttribute("name")));
            }
        }
        List<Element> fields = J_2.getChildren(J_2.getChildNodeByTagName(def, "pivotFields"), "pivotField");
        for (int i = 0; i < fields.size(); i++) {
            List<Element> items = J_2.getChildren(J_2.getChildNodeByTagName(fields.get(i), "items"), "item");
            for (Element item : items) {
                // Only h="1" hides an item. The default item carries no h.
                if (item.getAttribute("h").equals("1")) {
                    item(p.S(i), item).setHidden(true);
                }
            }
            for (Element f : pages) {
                if (Integer.parseInt(f.getAttribute("fld")) == i && f.hasAttribute("item")) {
                    // item is a position among the written items, as writeTable counted them, so
                    // it indexes items directly.
                    p.S(i).setPage(item(p.S(i), items.get(Integer.parseInt(f.getAttribute("item")))));
                }
            }
        }
        p.Z();
    }

    /** The item of the pivot field whose cache item the item element's x gives. */
    private static SD item(PivotField f, Element item) throws CellException
    {
        if (f.w() == 0) {
            f.CI();
        }
        int x = Integer.parseInt(item.getAttribute("x"));
        // Ends only when some item has cache index x.
        for (int j = 0; ; j++) {
            if (f.A(j).getField() != null && f.A(j).getField().getLegacyNewIndex() == x) {
                return f.A(j);
            }
        }
    }

    private static boolean flag(Element e, String name, boolean dflt)
    {
        String v = e.getAttribute(name);
        // getAttribute gives "" for an absent attribute, which means the default. Only "1" or
        // "true" is true.
        return v.isEmpty() ? dflt : v.equals("1") || v.equals("true");
    }

    /**
     * The item of a value element (n, s, d, b, m or e); an error keeps its text, as BZ.add keeps
     * the text of an error cell.
     */
    private static WZ item(Element e)
    {
        String v = e.getAttribute("v"), tag = e.getTagName();
        // The local name after any prefix. Without ':' indexOf gives -1, so the whole tag is used.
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
        // s, e and any unknown tag become a string item holding v's text.
        return new DZ(new T_2(v));
    }

    private void writeValue(WZ item, BI.OB xml) throws IOException
    {
        if (item.isBlank()) {
            xml.write("<m/>");
        } else if (item.isNumber()) {
            // Java's double text, such as 1.0 or 1.0E10, which Double.parseDouble reads back in
            // read.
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
