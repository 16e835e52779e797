/*
 * Reads an XLSX package into a book in two phases. The constructor follows the package's
 * relationship files: the root rels name the workbook part, the workbook's rels give the styles,
 * theme, VBA project and shared strings, and each sheet's own rels give its comments, VML and
 * drawing parts plus the bytes of whatever the drawing refers to. Construct() then builds the book
 * through the context: cell formats first, then each sheet with its shapes, then pivot caches,
 * defined names, hidden states, protection and the active tab. The per-sheet lists are parallel
 * and indexed by the sheet's position in workbook.xml, and read() and pivotCaches() index them the
 * same way. Checked exceptions from Construct() come out wrapped in RuntimeException.
 */
package R;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.mirafen.CellException;

import JI.J_2;

/**
 * Reads an XLSX package into the book of the context: sheets, shared strings, cell values and
 * formulas, styles, column widths, rows, merged cells, data validations, protection, defined
 * names (of the book or of a sheet), print settings and pictures. The
 * constructor parses the parts; Construct() builds the book from them.
 */
public class UL extends QL {
    /** A cell reference inside formula text (quoted strings are matched first, to be skipped). */
    static final Pattern cellRef = Pattern.compile("(\"[^\"]*\")|(?<![A-Za-z0-9_.])(\\$?)([A-Z]{1,3})(\\$?)([0-9]+)(?![0-9A-Za-z_(])");
    /**
     * Matches an escaped character such as _x0041_ (four hex digits); text() replaces each match
     * with the single char of that code, so _x0041_ becomes "A".
     */
    static final Pattern escape = Pattern.compile("_x([0-9A-Fa-f]{4})_");

    /**
     * Root of workbook.xml. Besides the constructor, read() and pivotCaches() take the sheets,
     * definedNames, pivotCaches, bookViews and workbookProtection elements from it.
     */
    private Element workbook;
    /**
     * Stays null when the workbook has no styles relationship; formats() then returns an empty
     * array and cells skip their s attribute.
     */
    private Element styles;
    /**
     * Sheet names in workbook order; read() passes them to the context before any sheet is read.
     */
    private final List<String> sheetNames = new ArrayList<String>();
    /**
     * Root element of each worksheet part, at the same index as its name.
     */
    private final List<Element> sheets = new ArrayList<Element>();
    /** Per sheet, its comments, vmlDrawing and drawing parts by relationship kind. */
    private final List<HashMap<String, Element>> sheetParts = new ArrayList<HashMap<String, Element>>();
    /**
     * Relationship file of each sheet: hyperlinks resolve their r:id targets in it, and
     * pivotCaches() finds the pivotTable parts through it.
     */
    private final List<JI.D_2> sheetRels = new ArrayList<JI.D_2>();
    /** Per sheet, the parts its drawing refers to (its images and charts) by relationship id. */
    private final List<HashMap<String, byte[]>> sheetImages = new ArrayList<HashMap<String, byte[]>>();
    /**
     * Shared strings in the order of their si elements; a cell of type "s" holds an index into
     * this list.
     */
    private final List<String> strings = new ArrayList<String>();
    /**
     * Null without a theme relationship, in which case rgb() gives the default for theme colours.
     */
    private VL theme;
    /**
     * The VBA project part, kept whole and handed to the book in read().
     */
    private ZipArchiveItem macros;
    /**
     * Taken from the book at the start of read(); rgb() and the palette lookups in formats() and
     * dxf() need it, so neither can run before read() starts.
     */
    private O.UI palette;
    /** The neutral notation of formulas in the package. */
    private BI.E_2 info;

    /**
     * Only parses; nothing is written into the book until Construct().
     */
    public UL(JI.G_2 book, ZZ context) throws IOException, ParserConfigurationException, SAXException {
        super(book, context);
        // The workbook path defaults to workbookPath without its leading slash and is replaced by
        // the target of the root officeDocument relationship when there is one.
        String wbPath = workbookPath.substring(1);
        for (JI.B_2 rel : new JI.D_2(book, "_rels/.rels").rels.values()) {
            if (rel.type.endsWith("/officeDocument"))
                wbPath = part("", rel.target);
        }
        workbook = book.getDocument(wbPath).getDocumentElement();
        // Folder of the workbook part with its trailing slash; for "xl/workbook.xml" it is "xl/"
        // and the rels file is "xl/_rels/workbook.xml.rels".
        String dir = wbPath.substring(0, wbPath.lastIndexOf('/') + 1);
        JI.D_2 rels = new JI.D_2(book, dir + "_rels/" + wbPath.substring(dir.length()) + ".rels");
        for (JI.B_2 rel : rels.rels.values()) {
            // Relationships are told apart by the end of their type URI, so any namespace prefix
            // of the type is accepted.
            if (rel.type.endsWith("/styles"))
                styles = book.getDocument(part(dir, rel.target)).getDocumentElement();
            else if (rel.type.endsWith("/theme")) {
                theme = new VL();
                theme.parse(book.getDocument(part(dir, rel.target)).getDocumentElement());
            } else if (rel.type.endsWith("/vbaProject")) {
                macros = new ZipArchiveItem(part(dir, rel.target), book.getPart(part(dir, rel.target)));
            } else if (rel.type.endsWith("/sharedStrings")) {
                // Each si becomes one string, in document order, since cells refer to strings by
                // position.
                for (Element si : J_2.getChildren(book.getDocument(part(dir, rel.target)).getDocumentElement(), "si"))
                    strings.add(text(si));
            }
        }
        // The order of sheet elements here fixes the index s that every per-sheet list and read()
        // use.
        for (Element sh : J_2.getChildren(J_2.getChildNodeByTagName(workbook, "sheets"), "sheet")) {
            sheetNames.add(sh.getAttribute("name"));
            // The sheet's r:id names its relationship in the workbook's rels, whose target is
            // resolved against the workbook folder.
            String path = part(dir, rels.Get(sh.getAttribute("r:id")).target);
            sheets.add(book.getDocument(path).getDocumentElement());
            HashMap<String, Element> parts = new HashMap<String, Element>();
            String sheetDir = path.substring(0, path.lastIndexOf('/') + 1);
            // The sheet's own rels, e.g. "xl/worksheets/_rels/sheet1.xml.rels" for
            // "xl/worksheets/sheet1.xml".
            JI.D_2 sheetRel = new JI.D_2(book, sheetDir + "_rels/" + path.substring(sheetDir.length()) + ".rels");
            sheetRels.add(sheetRel);
            HashMap<String, byte[]> images = new HashMap<String, byte[]>();
            for (JI.B_2 rel : sheetRel.rels.values()) {
                // The kind is the last segment of the relationship type URI, such as "comments" or
                // "drawing".
                String kind = rel.type.substring(rel.type.lastIndexOf('/') + 1);
                if (kind.equals("comments") || kind.equals("vmlDrawing") || kind.equals("drawing"))
                    parts.put(kind, book.getDocument(part(sheetDir, rel.target)).getDocumentElement());
                if (kind.equals("drawing")) {
                    String d = part(sheetDir, rel.target), dDir = d.substring(0, d.lastIndexOf('/') + 1);
                    // The drawing's rels are read so that every part it refers to, pictures and
                    // charts alike, is loaded as bytes keyed by relationship id.
                    JI.D_2 dRels = new JI.D_2(book, dDir + "_rels/" + d.substring(dDir.length()) + ".rels");
                    for (String id : dRels.rels.keySet())
                        images.put(id, book.getPart(part(dDir, dRels.Get(id).target)));
                }
            }
            // Both maps are added for each sheet even when empty, which keeps the lists aligned
            // with sheet indexes.
            sheetParts.add(parts);
            sheetImages.add(images);
        }
    }

    /**
     * Rebuilds the pivot caches that workbook.xml lists, each from its pivotCacheDefinition part
     * and that part's records part (V/AJ reads them), with a worksheetSource as its source area;
     * then the pivot tables that the sheets relate to, each on the cache of its cacheId.
     */
    private void pivotCaches(RI rb) {
        try {
            // The workbook path and its rels are derived again the same way as in the constructor,
            // since the constructor keeps neither.
            String wbPath = workbookPath.substring(1);
            for (JI.B_2 rel : new JI.D_2(book, "_rels/.rels").rels.values()) {
                if (rel.type.endsWith("/officeDocument"))
                    wbPath = part("", rel.target);
            }
            String dir = wbPath.substring(0, wbPath.lastIndexOf('/') + 1);
            JI.D_2 rels = new JI.D_2(book, dir + "_rels/" + wbPath.substring(dir.length()) + ".rels");
            // Caches keyed by the cacheId attribute string, the value a pivot table's own cacheId
            // refers to.
            HashMap<String, V.UZ> caches = new HashMap<String, V.UZ>();
            for (Element pc : J_2.getChildren(J_2.getChildNodeByTagName(workbook, "pivotCaches"), "pivotCache")) {
                String path = part(dir, rels.Get(pc.getAttribute("r:id")).target);
                String pDir = path.substring(0, path.lastIndexOf('/') + 1);
                Element def = book.getDocument(path).getDocumentElement();
                // The definition's r:id names its records part; without that relationship the
                // cache is read with null records.
                JI.B_2 rec = new JI.D_2(book, pDir + "_rels/" + path.substring(pDir.length()) + ".rels").Get(def.getAttribute("r:id"));
                Element ws = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(def, "cacheSource"), "worksheetSource");
                // A source area exists only for a worksheetSource whose sheet attribute names a
                // sheet of the book; the first area of its ref is turned into a formula and then a
                // consolidation range.
                YH sh = ws == null ? null : rb.findSheet(ws.getAttribute("sheet"));
                NZ source = sh == null ? null : rb.getCalcEngine().getConsolidationRange(sh,
                        rb.getCalcEngine().areaToFormula(sh, rb, (HK) areas(ws.getAttribute("ref"))[0]), false, true);
                // Reads each cache now, so every pivot table below can look its cache up.
                caches.put(pc.getAttribute("cacheId"), new V.AJ().read(rb, def, rec == null ? null : book.getDocument(part(pDir, rec.target)).getDocumentElement(), source));
            }
            // The sheet elements are walked again so that index s matches sheetRels and
            // rb.getSheet(s).
            List<Element> list = J_2.getChildren(J_2.getChildNodeByTagName(workbook, "sheets"), "sheet");
            for (int s = 0; s < list.size(); s++) {
                String path = part(dir, rels.Get(list.get(s).getAttribute("r:id")).target), sDir = path.substring(0, path.lastIndexOf('/') + 1);
                for (JI.B_2 rel : sheetRels.get(s).rels.values()) {
                    if (rel.type.endsWith("/pivotTable")) {
                        Element t = book.getDocument(part(sDir, rel.target)).getDocumentElement();
                        // A table whose cacheId has no cache gets null from the map; its location
                        // ref gives the table's first area.
                        new V.AJ().readTable(rb.getSheet(s), t, caches.get(t.getAttribute("cacheId")),
                                (HK) areas(J_2.getChildNodeByTagName(t, "location").getAttribute("ref"))[0]);
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException | CellException e) {
            // Wraps the checked exceptions, as Construct() does for read().
            throw new RuntimeException(e);
        }
    }

    /** Package part name of a relationship target, relative to the folder dir unless absolute. */
    private static String part(String dir, String target) {
        // A leading slash makes the target absolute from the package root. For dir
        // "xl/worksheets/" and target "../drawings/drawing1.xml" the path is
        // "xl/worksheets/../drawings/drawing1.xml", and the loop removes one "segment/../" per
        // pass, giving "xl/drawings/drawing1.xml".
        String p = target.startsWith("/") ? target.substring(1) : dir + target;
        while (p.contains("/../"))
            p = p.replaceFirst("[^/]+/\\.\\./", "");
        return p;
    }

    /** Text of a string item: its t element, or the t elements of its runs, with _xHHHH_ decoded. */
    private static String text(Element si) {
        // Collects the plain t first, then the t of each run, so a rich string becomes its runs'
        // text joined without separators.
        StringBuilder sb = new StringBuilder();
        Element t = J_2.getChildNodeByTagName(si, "t");
        if (t != null)
            sb.append(t.getTextContent());
        for (Element r : J_2.getChildren(si, "r"))
            sb.append(J_2.getChildNodeByTagName(r, "t").getTextContent());
        Matcher m = escape.matcher(sb);
        StringBuffer out = new StringBuffer();
        while (m.find())
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(out).toString();
    }

    /** 0-based column of column letters ("A" is 0). */
    static int colNr(String letters) {
        // Letters count in base 26 with A as 1 and no zero digit: "AB" gives 1 then 1*26+2 = 28,
        // returned as 27.
        int c = 0;
        for (int i = 0; i < letters.length(); i++)
            c = c * 26 + letters.charAt(i) - 'A' + 1;
        return c - 1;
    }

    /** {row, col} (0-based) of an A1 reference such as "B12" or "$B$12". */
    static int[] cell(String ref) {
        // "$B$12" becomes "B12"; the letters end at index 1, so the result is row 12-1 = 11 and
        // column colNr("B") = 1.
        ref = ref.replace("$", "");
        int i = 0;
        while (Character.isLetter(ref.charAt(i)))
            i++;
        return new int[] { Integer.parseInt(ref.substring(i)) - 1, colNr(ref.substring(0, i)) };
    }

    /**
     * The formula of a shared-formula master moved by dr rows and dc columns: relative
     * references move, absolute ones ($) stay.
     */
    static String shift(String f, int dr, int dc) {
        // In cellRef, group 1 is a quoted string, copied back unchanged so references inside text
        // literals do not move; groups 2 and 4 are the optional $ of column and row, 3 the letters
        // and 5 the digits. The look-behind and look-ahead reject matches inside names, so in
        // "LOG10(" neither LOG10 nor G10 is taken. For "A1+$B$2" with dr 2 and dc 1, A1 gets row 3
        // and the letters YL.colName gives for column 1, while $B$2 stays.
        Matcher m = cellRef.matcher(f);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String rep = m.group(1) != null ? m.group(1)
                : m.group(2) + (m.group(2).isEmpty() ? YL.colName(colNr(m.group(3)) + dc) : m.group(3))
                  + m.group(4) + (m.group(4).isEmpty() ? String.valueOf(Integer.parseInt(m.group(5)) + dr) : m.group(5));
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        return m.appendTail(sb).toString();
    }

    /** The areas of a list of ranges such as "A1:B2 D4". */
    private static KK[] areas(String sqref) {
        // Ranges are split on whitespace; a single cell such as "C3" has one part, so both corners
        // come from it.
        String[] refs = sqref.trim().split("\\s+");
        KK[] areas = new KK[refs.length];
        for (int k = 0; k < refs.length; k++) {
            String[] ref = refs[k].split(":");
            int[] a = cell(ref[0]), b = cell(ref[ref.length - 1]);
            areas[k] = new HK(a[0], a[1], b[0], b[1]);
        }
        return areas;
    }

    /** A data validation formula, parsed as LD parses its own, or null without one. */
    private Z.EI formula(RI rb, Element e) throws CellException {
        // A validation without this formula element keeps a null formula.
        if (e == null)
            return null;
        // Parsed at row 0 and column 0 in the neutral notation, matching the A1-relative way the
        // validation model keeps its formulas.
        Z.EI f = (Z.EI) rb.getCalcEngine().parse(e.getTextContent(), rb, null, 0, 0, -12288, null, info);
        if (f.m_firstToken instanceof Z.VC)
            f.m_firstToken.m_eToken = 37;
        return f;
    }

    /**
     * Each range is {row1, col1, row2, col2}, inclusive; a plain scan over every array formula
     * entered so far on the sheet.
     */
    private static boolean inside(List<int[]> ranges, int r, int c) {
        for (int[] a : ranges) {
            if (r >= a[0] && r <= a[2] && c >= a[1] && c <= a[3])
                return true;
        }
        return false;
    }

    /**
     * An attribute that J_2 reports as absent (null) gives dflt.
     */
    private static String attr(Element e, String name, String dflt) {
        String v = J_2.getAttribute(e, name);
        return v == null ? dflt : v;
    }

    /** The modern password hash of a protection element, null where it has no hash value. */
    private static String[] hash(Element e, String prefix) {
        // Index 0 is the algorithm, 1 the hash, 2 the salt and 3 the spin count, the order
        // UF.matches reads; without a hash value the whole result is null.
        String[] n = UF.hashAttrs(prefix), dflt = { "SHA-512", null, "", "0" };
        for (int i = 0; i < n.length; i++)
            n[i] = attr(e, n[i], dflt[i]);
        return n[1] == null ? null : n;
    }

    private static double num(Element e, String name, double dflt) {
        // The default is turned into a string and parsed back, so a present but non-numeric
        // attribute throws NumberFormatException.
        return Double.parseDouble(attr(e, name, String.valueOf(dflt)));
    }

    /** An on/off child such as <b/> or <b val="0"/>. */
    private static boolean flag(Element parent, String tag) {
        Element e = J_2.getChildNodeByTagName(parent, tag);
        String v = attr(e, "val", "1");
        // An absent element is off and a present one without val is on; val "0", "false" or "none"
        // turns it off, so <u val="none"/> is no underline.
        return e != null && !v.equals("0") && !v.equals("false") && !v.equals("none");
    }

    /** RGB of a colour element (rgb, indexed or theme), or dflt when it has none of them. */
    private int rgb(Element c, int dflt) {
        if (J_2.hasAttribute(c, "rgb"))
            return (int) Long.parseLong(c.getAttribute("rgb"), 16) & 0xFFFFFF;
        if (J_2.hasAttribute(c, "indexed"))
            return palette.getRGB(Integer.parseInt(c.getAttribute("indexed")));
        if (J_2.hasAttribute(c, "theme") && theme != null) {
            // a tint lightens (above 0) or darkens (below 0) the theme colour by that fraction
            int rgb = theme.getThemeColor(Integer.parseInt(c.getAttribute("theme"))).getRGB(), out = 0;
            double tint = num(c, "tint", 0);
            for (int shift = 16; shift >= 0; shift -= 8) {
                int v = rgb >> shift & 0xFF;
                // Each channel is shifted toward white or black: with v = 200, a tint of 0.5 gives
                // 200+55*0.5 = 227.5, rounded to 228, and a tint of -0.25 gives 150.
                out |= (int) Math.round(tint < 0 ? v * (1 + tint) : v + (255 - v) * tint) << shift;
            }
            return out;
        }
        return dflt;
    }

    public void Construct() {
        try {
            read();
        } catch (CellException | TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    private void read() throws CellException, TransformerException {
        // Palette and notation are set before anything else, since formats(), rgb() and the
        // formula parsing depend on them.
        RI rb = context.bookImpl();
        palette = rb.getPalette();
        info = rb.getGroup().getBasicLocaleInfo(536870912);
        if (macros != null)
            rb.setMacroZipItem(macros);
        // Formats are built once, before the sheets, because cells and columns refer to them by xf
        // index.
        EC[] xfs = formats(rb);
        // The sheet count and every name are set before any sheet is read.
        context.setNumSheets(sheets.size());
        for (int s = 0; s < sheets.size(); s++)
            context.setSheetName(s, sheetNames.get(s));
        for (int s = 0; s < sheets.size(); s++) {
            // Makes s the context's current sheet; sheet() and shapes() reach it through
            // context.sheetImpl().
            context.setSheet(s);
            sheet(s, sheets.get(s), xfs);
            shapes(context.sheetImpl(), sheetParts.get(s), sheetImages.get(s));
        }
        // Pivot caches come after all sheets, so their source sheets and cells already exist.
        pivotCaches(rb);
        for (Element n : J_2.getChildren(J_2.getChildNodeByTagName(workbook, "definedNames"), "definedName")) {
            String name = n.getAttribute("name"), f = n.getTextContent();
            if (name.startsWith("_xlnm.")) {
                // print areas and titles are set on their sheet; other built-in names are left out
                context.setSheet(Integer.parseInt(attr(n, "localSheetId", "0")));
                if (name.equals("_xlnm.Print_Area"))
                    context.setPrintArea(f);
                else if (name.equals("_xlnm.Print_Titles"))
                    context.setPrintTitles(f);
            } else if (J_2.hasAttribute(n, "localSheetId")) {
                // a name of one sheet is defined on that sheet
                YH local = rb.getSheet(Integer.parseInt(n.getAttribute("localSheetId")));
                // The local sheet is passed both as the sheet that owns the name and as the sheet
                // its formula is read on.
                rb.setDefinedName(local, local, 0, 0, name, f, info);
            } else {
                context.setDefinedName(name, f);
            }
        }
        // hidden sheets once all sheets exist (one has to stay visible)
        List<Element> sheetList = J_2.getChildren(J_2.getChildNodeByTagName(workbook, "sheets"), "sheet");
        for (int s = 0; s < sheetList.size(); s++) {
            // State index: visible 0, hidden 1, veryHidden 2; an unknown state gives -1 and, like
            // visible, changes nothing.
            int state = java.util.Arrays.asList("visible", "hidden", "veryHidden").indexOf(attr(sheetList.get(s), "state", "visible"));
            if (state > 0)
                rb.getSheet(s).setHiddenState((short) state);
        }
        // protection last, as it would refuse the changes; bit k of a sheet's flags allows
        // YL.locks[k], whose attribute is 1 where the action is locked
        for (int s = 0; s < sheets.size(); s++) {
            Element p = J_2.getChildNodeByTagName(sheets.get(s), "sheetProtection");
            // Only "1" or "true" turns protection on; an absent element or attribute gives "0".
            if (attr(p, "sheet", "0").matches("1|true")) {
                YH sh = rb.getSheet(s);
                int flags = 0;
                for (int k = 0; k < YL.locks.length; k++) {
                    // Character k of the default string is the value assumed for lock k when its
                    // attribute is absent; bit k is set when the value is neither 1 nor true.
                    if (!attr(p, YL.locks[k], "001111111101110".substring(k, k + 1)).matches("1|true"))
                        flags |= 1 << k;
                }
                sh.H_3 = flags;
                // The legacy 16-bit verifier is stored in hex; parsing to int and casting keeps
                // its low 16 bits.
                sh.L = (short) Integer.parseInt(attr(p, "password", "0"), 16);
                sh.protectionHash = hash(p, "");
                sh.G = true;
            }
        }
        Element bp = J_2.getChildNodeByTagName(workbook, "workbookProtection");
        // Book protection is read only when lockStructure is on; the legacy verifier and the
        // modern hash are both kept.
        if (attr(bp, "lockStructure", "0").matches("1|true")) {
            rb.passwordHash = (short) Integer.parseInt(attr(bp, "workbookPassword", "0"), 16);
            rb.protectionHash = hash(bp, "workbook");
            rb.protectedFlag = true;
        }
        Element view = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(workbook, "bookViews"), "workbookView");
        // Setting the active tab last leaves the book on that sheet, whatever the defined names
        // switched to.
        context.setSheet(Integer.parseInt(attr(view, "activeTab", "0")));
    }

    /** Cell formats of the styles part by xf index. */
    private EC[] formats(RI rb) throws CellException {
        // Without a styles part no format exists; sheet() then skips cell formats.
        if (styles == null)
            return new EC[0];
        BI.CC group = rb.getGroup();
        BI.E_2 info = group.getBasicLocaleInfo(536870912);
        // Custom number formats keyed by their id as a string, the form the lookup below uses.
        HashMap<String, String> numFmts = new HashMap<String, String>();
        for (Element e : J_2.getChildren(J_2.getChildNodeByTagName(styles, "numFmts"), "numFmt"))
            numFmts.put(e.getAttribute("numFmtId"), e.getAttribute("formatCode"));
        List<Element> fonts = J_2.getChildren(J_2.getChildNodeByTagName(styles, "fonts"), "font");
        List<Element> fills = J_2.getChildren(J_2.getChildNodeByTagName(styles, "fills"), "fill");
        List<Element> borders = J_2.getChildren(J_2.getChildNodeByTagName(styles, "borders"), "border");
        List<Element> xfs = J_2.getChildren(J_2.getChildNodeByTagName(styles, "cellXfs"), "xf");
        EC[] result = new EC[xfs.size()];
        for (int i = 0; i < result.length; i++) {
            Element xf = xfs.get(i);
            EC f = result[i] = new EC(rb);

            int id = Integer.parseInt(attr(xf, "numFmtId", "0"));
            // A custom code for the id wins, then YL.builtinFormats where the id is in range and
            // has an entry, else "General".
            String code = numFmts.containsKey("" + id) ? numFmts.get("" + id)
                : id < YL.builtinFormats.length && YL.builtinFormats[id] != null ? YL.builtinFormats[id] : "General";
            BI.GS gs = new BI.GS(id, false);
            gs.parse(group, new BI.T_2(code), null, info);
            f.setValueFormat(gs);

            Element fe = fonts.get(Integer.parseInt(attr(xf, "fontId", "0")));
            O.T_2 font = new O.T_2(rb.getDefaultFont());
            // sz is in points and the font takes twentieths of a point: 11 becomes 220. Without sz
            // the default font's height is kept.
            font.setFont((int) Math.round(num(J_2.getChildNodeByTagName(fe, "sz"), "val", font.getHeight() / 20.0) * 20),
                    flag(fe, "b"), flag(fe, "i"), flag(fe, "u"), flag(fe, "strike"), false, false, 0,
                    attr(J_2.getChildNodeByTagName(fe, "name"), "val", font.getName()), font.getCharSet());
            // Without a colour the font keeps its own palette colour; the RGB is then bound to the
            // nearest palette index.
            int color = rgb(J_2.getChildNodeByTagName(fe, "color"), palette.getRGB(font.getColor()));
            font.setColor(new O.JZ(color, palette.getNearestPaletteIndex(color, -1)));
            f.setFont(font);
            if (i == 0) // xf 0 is the format of the cells that name none: its font is the book's default
                rb.getDefaultFont().setFont(font.getHeight(), font.getName(), font.getBold(), font.getItalic());

            Element pf = J_2.getChildNodeByTagName(fills.get(Integer.parseInt(attr(xf, "fillId", "0"))), "patternFill");
            // The pattern is its index in YL.patterns; an unknown name gives -1, clamped to 0
            // below.
            int p = java.util.Arrays.asList(YL.patterns).indexOf(attr(pf, "patternType", "none"));
            // Without colours the foreground defaults to black and the background to white.
            int fg = rgb(J_2.getChildNodeByTagName(pf, "fgColor"), 0), bg = rgb(J_2.getChildNodeByTagName(pf, "bgColor"), 0xFFFFFF);
            f.setPattern((short) Math.max(p, 0), palette.getNearestPaletteIndex(fg, -1), palette.getNearestPaletteIndex(bg, -1));

            Element be = borders.get(Integer.parseInt(attr(xf, "borderId", "0")));
            int[] style = new int[4], rgbs = new int[4];
            String[] sides = { "left", "right", "top", "bottom" };
            // Sides are taken in the order left, right, top, bottom; an absent side or unknown
            // style gives style 0 and colour 0.
            for (int k = 0; k < 4; k++) {
                Element side = J_2.getChildNodeByTagName(be, sides[k]);
                style[k] = Math.max(0, java.util.Arrays.asList(YL.lineStyles).indexOf(attr(side, "style", "none")));
                rgbs[k] = rgb(J_2.getChildNodeByTagName(side, "color"), 0);
            }
            f.setLeftBorder((short) style[0]);
            f.setLeftBorderColor(rgbs[0]);
            f.setRightBorder((short) style[1]);
            f.setRightBorderColor(rgbs[1]);
            f.setTopBorder((short) style[2]);
            f.setTopBorderColor(rgbs[2]);
            f.setBottomBorder((short) style[3]);
            f.setBottomBorderColor(rgbs[3]);

            Element al = J_2.getChildNodeByTagName(xf, "alignment");
            f.setAlignment(Math.max(0, java.util.Arrays.asList(YL.hAlign).indexOf(attr(al, "horizontal", "general"))),
                    Math.max(0, java.util.Arrays.asList(YL.vAlign).indexOf(attr(al, "vertical", "bottom"))), 0, false, 0);
            // Wrapping is on only for "1" or "true".
            f.getAlignFormat().setWordWrap(attr(al, "wrapText", "0").equals("1") || attr(al, "wrapText", "").equals("true"));
            f.getAlignFormat().setOrientation((short) Integer.parseInt(attr(al, "textRotation", "0")));

            Element pr = J_2.getChildNodeByTagName(xf, "protection");
            // Cells are locked unless locked is "0" or "false", and not hidden unless hidden is
            // "1" or "true".
            f.setLocked(!attr(pr, "locked", "1").matches("0|false"));
            f.setHidden(attr(pr, "hidden", "0").matches("1|true"));
        }
        return result;
    }

    /**
     * The format of a differential format element: only the font and fill properties it has.
     */
    private EC dxf(RI rb, Element d) throws CellException {
        // Unlike formats(), only the properties the element has are set, so a conditional format
        // overrides nothing else.
        EC f = new EC(rb);
        Element font = J_2.getChildNodeByTagName(d, "font");
        if (J_2.getChildNodeByTagName(font, "b") != null)
            f.getFontFormat().setBold(flag(font, "b"));
        if (J_2.getChildNodeByTagName(font, "i") != null)
            f.getFontFormat().setItalic(flag(font, "i"));
        if (J_2.getChildNodeByTagName(font, "strike") != null)
            f.setFontStrikeout(flag(font, "strike"));
        if (J_2.getChildNodeByTagName(font, "u") != null)
            f.setFontUnderline(flag(font, "u"));
        if (J_2.getChildNodeByTagName(font, "color") != null)
            f.getFontFormat().setColor(rgb(J_2.getChildNodeByTagName(font, "color"), 0));
        // let the font part take part even when only bold, italic or the colour is given
        f.setUsed((short) 2, true);
        Element pf = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(d, "fill"), "patternFill");
        if (pf != null) {
            // a dxf fill without a type is solid, in the bgColor
            int p = Math.max(0, java.util.Arrays.asList(YL.patterns).indexOf(attr(pf, "patternType", "solid")));
            // The background falls back to the fgColor, then to black.
            int bg = rgb(J_2.getChildNodeByTagName(pf, "bgColor"), rgb(J_2.getChildNodeByTagName(pf, "fgColor"), 0));
            // For the pattern at index 1 of YL.patterns the foreground takes the background colour
            // as well.
            int fg = p == 1 ? bg : rgb(J_2.getChildNodeByTagName(pf, "fgColor"), 0);
            f.setPattern((short) p, palette.getNearestPaletteIndex(fg, -1), palette.getNearestPaletteIndex(bg, -1));
        }
        return f;
    }

    /**
     * Reads one worksheet into sheet s (the view's active sheet while it runs).
     */
    private void sheet(int s, Element ws, EC[] xfs) throws CellException {
        // Only the first sheetView and its pane are read.
        Element sv = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(ws, "sheetViews"), "sheetView");
        Element pane = J_2.getChildNodeByTagName(sv, "pane");
        // Covers both "frozen" and "frozenSplit"; topLeftCell gives the first row and column shown
        // after the split, and ySplit and xSplit the counts of fixed rows and columns.
        if (attr(pane, "state", "").startsWith("frozen")) {
            int[] topLeft = cell(attr(sv, "topLeftCell", "A1"));
            context.setFixedRows(topLeft[0], (int) num(pane, "ySplit", 0));
            context.setFixedCols(topLeft[1], (int) num(pane, "xSplit", 0));
        }
        Element fmt = J_2.getChildNodeByTagName(ws, "sheetFormatPr");
        if (J_2.hasAttribute(fmt, "defaultRowHeight"))
            context.setDefaultRowHeight((int) Math.round(num(fmt, "defaultRowHeight", 0) * 20));
        if (J_2.hasAttribute(fmt, "defaultColWidth"))
            context.sheetImpl().setDefaultColumnWidth((int) Math.round(num(fmt, "defaultColWidth", 0) * 256));
        else if (J_2.hasAttribute(fmt, "baseColWidth"))
            // the base width in digits (7 pixels each) and 5 pixels of margins and gridline, up to a multiple of 8 pixels
            context.sheetImpl().setDefaultColumnWidth((int) Math.round(Math.ceil((num(fmt, "baseColWidth", 8) * 7 + 5) / 8) * 8 / 7 * 256));
        Element tab = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(ws, "sheetPr"), "tabColor");
        if (J_2.hasAttribute(tab, "rgb"))
            context.sheetImpl().setSheetTabColor(rgb(tab, 0));
        for (Element col : J_2.getChildren(J_2.getChildNodeByTagName(ws, "cols"), "col")) {
            // min and max are 1-based and inclusive; both become 0-based.
            int c1 = Integer.parseInt(col.getAttribute("min")) - 1, c2 = Integer.parseInt(col.getAttribute("max")) - 1;
            if (J_2.hasAttribute(col, "width"))
                context.setColWidthTwips(c1, c2, context.charWidthToTwips((int) Math.round(num(col, "width", 0) * 256)), false);
            if (attr(col, "hidden", "0").matches("1|true"))
                context.setColHidden(c1, c2, true);
            if (J_2.hasAttribute(col, "outlineLevel"))
                context.sheetImpl().setColOutlineLevel(c1, c2, (int) num(col, "outlineLevel", 0), attr(col, "collapsed", "0").matches("1|true"));
            if (J_2.hasAttribute(col, "style"))
                context.setCellFormat(xfs[Integer.parseInt(col.getAttribute("style"))], s, 0, c1, s, context.getMaxRow(), c2);
        }

        // shared formulas by index: master formula, row and column
        HashMap<String, Object[]> shared = new HashMap<String, Object[]>();
        // ranges of the array formulas entered: their other cells hold only results
        List<int[]> arrays = new ArrayList<int[]>();
        // Starts at -1 so a first row without an r attribute is row 0 and each later one follows
        // the row before.
        int r = -1;
        for (Element row : J_2.getChildren(J_2.getChildNodeByTagName(ws, "sheetData"), "row")) {
            r = J_2.hasAttribute(row, "r") ? Integer.parseInt(row.getAttribute("r")) - 1 : r + 1;
            // ht is applied only with customHeight on; other heights are left to the sheet.
            if (J_2.hasAttribute(row, "ht") && attr(row, "customHeight", "0").matches("1|true"))
                context.setRowHeight(r, (int) Math.round(num(row, "ht", 0) * 20));
            if (attr(row, "hidden", "0").matches("1|true"))
                context.setRowHidden(r, true);
            if (J_2.hasAttribute(row, "outlineLevel"))
                context.sheetImpl().setRowOutlineLevel(r, r, (int) num(row, "outlineLevel", 0), attr(row, "collapsed", "0").matches("1|true"));
            int c = -1;
            for (Element ce : J_2.getChildren(row, "c")) {
                // The column counter restarts in each row; a cell without r follows the previous
                // cell.
                c = J_2.hasAttribute(ce, "r") ? cell(ce.getAttribute("r"))[1] : c + 1;
                // The s index is used only when formats exist.
                if (J_2.hasAttribute(ce, "s") && xfs.length > 0)
                    context.setCellFormat(xfs[Integer.parseInt(ce.getAttribute("s"))], s, r, c, s, r, c);
                Element fe = J_2.getChildNodeByTagName(ce, "f");
                Element ve = J_2.getChildNodeByTagName(ce, "v");
                String t = attr(ce, "t", "n");
                if (fe != null) {
                    String f = fe.getTextContent();
                    String type = attr(fe, "t", "normal");
                    if (type.equals("shared")) {
                        Object[] master = shared.get(fe.getAttribute("si"));
                        // The first cell of a shared index, or any cell that has formula text,
                        // becomes its master with its own row and column; a later cell with empty
                        // text gets the master moved by its distance, e.g. master at row 0, column
                        // 2 and cell at row 4, column 2 give dr 4, dc 0.
                        if (master == null || f.length() > 0)
                            shared.put(fe.getAttribute("si"), new Object[] { f, r, c });
                        else
                            f = shift((String) master[0], r - (Integer) master[1], c - (Integer) master[2]);
                    }
                    if (type.equals("array")) {
                        // The ref's last cell is the array's bottom-right corner; the formula is
                        // anchored at this cell.
                        String[] ref = fe.getAttribute("ref").split(":");
                        int[] end = cell(ref[ref.length - 1]);
                        // The string parser is taken from the group and released right after use.
                        BI.XJ parser = context.bookImpl().getGroup().getStringParser(f);
                        context.sheetImpl().setArrayFormula(r, c, end[0], end[1], parser, info);
                        context.bookImpl().getGroup().release(parser);
                        // Recorded so the range's other cells, which carry only cached results,
                        // are skipped below instead of being entered as constants.
                        arrays.add(new int[] { r, c, end[0], end[1] });
                    } else if (f.length() > 0) {
                        context.setFormula(s, r, c, f);
                    }
                } else if (inside(arrays, r, c)) {
                    continue;
                } else if (t.equals("inlineStr")) {
                    // Inline strings are read like shared string items, escapes included.
                    context.setText(s, r, c, text(J_2.getChildNodeByTagName(ce, "is")));
                } else if (ve != null) {
                    String v = ve.getTextContent();
                    // Type "s" indexes the shared strings, "str" is literal text, "b" true for "1"
                    // or "true", "e" an error entered as the user would type it, and any other
                    // type a number.
                    if (t.equals("s"))
                        context.setText(s, r, c, strings.get(Integer.parseInt(v.trim())));
                    else if (t.equals("str"))
                        context.setText(s, r, c, v);
                    else if (t.equals("b"))
                        context.setLogical(s, r, c, v.trim().equals("1") || v.trim().equals("true"));
                    else if (t.equals("e"))
                        context.setEntry(s, r, c, v);
                    else
                        context.setNumber(s, r, c, Double.parseDouble(v));
                }
            }
        }

        YH sh = context.sheetImpl();
        // Merges are set directly on the sheet after all cells are in place.
        for (Element m : J_2.getChildren(J_2.getChildNodeByTagName(ws, "mergeCells"), "mergeCell")) {
            String[] ref = m.getAttribute("ref").split(":");
            int[] a = cell(ref[0]), b = cell(ref[ref.length - 1]);
            sh.mergeCellsDirect(a[0], a[1], b[0], b[1], true);
        }
        Element filter = J_2.getChildNodeByTagName(ws, "autoFilter");
        if (filter != null)
            autoFilter(sh, filter);

        // conditional formats decided by the cell value or by a formula
        List<Element> dxfs = J_2.getChildren(J_2.getChildNodeByTagName(styles, "dxfs"), "dxf");
        for (Element cf : J_2.getChildren(ws, "conditionalFormatting")) {
            KK[] areas = areas(cf.getAttribute("sqref"));
            List<OB> formats = new ArrayList<OB>();
            for (Element rule : J_2.getChildren(cf, "cfRule")) {
                // Only types 1 and 2 (value and formula rules) are kept; every other rule type is
                // skipped.
                short type = getCFType(rule.getAttribute("type"));
                if (type != 1 && type != 2)
                    continue;
                OB ob = new OB(sh);
                ob.setType(type);
                // Only value rules have an operator; its default is "between".
                if (type == 1)
                    ob.setOperator(getCFOperator(attr(rule, "operator", "between")));
                List<Element> f = J_2.getChildren(rule, "formula");
                if (f.size() > 0)
                    ob.setFormula1(f.get(0).getTextContent(), areas[0].getRow1(), areas[0].getCol1());
                if (f.size() > 1)
                    ob.setFormula2(f.get(1).getTextContent(), areas[0].getRow1(), areas[0].getCol1());
                if (J_2.hasAttribute(rule, "dxfId"))
                    ob.setCellFormat(dxf(sh.getBook(), dxfs.get(Integer.parseInt(rule.getAttribute("dxfId")))));
                formats.add(ob);
            }
            if (!formats.isEmpty())
                sh.setConditionalFormats(formats.toArray(new OB[formats.size()]), areas);
        }

        // data validations, their formulas relative to A1 as the model keeps them
        for (Element d : J_2.getChildren(J_2.getChildNodeByTagName(ws, "dataValidations"), "dataValidation")) {
            LD v = new LD(sh);
            // Each enumeration is its index in the YL list; an unknown value clamps to 0.
            v.setType(Math.max(0, java.util.Arrays.asList(YL.dvTypes).indexOf(attr(d, "type", "none"))));
            // The operator index is shifted down by one and clamped at 0, so both the first entry
            // and an unknown name give 0.
            v.setOperator(Math.max(0, java.util.Arrays.asList(YL.operators).indexOf(attr(d, "operator", "between")) - 1));
            v.setErrorStyle(Math.max(0, java.util.Arrays.asList(YL.dvStyles).indexOf(attr(d, "errorStyle", "stop"))));
            v.setPromtBoxTitle(attr(d, "promptTitle", ""));
            v.setPromtBoxText(attr(d, "prompt", ""));
            v.setErrorBoxTitle(attr(d, "errorTitle", ""));
            v.setErrorBoxText(attr(d, "error", ""));
            v.m_FirstFormula = formula(sh.getBook(), J_2.getChildNodeByTagName(d, "formula1"));
            v.m_SecondFormula = formula(sh.getBook(), J_2.getChildNodeByTagName(d, "formula2"));
            sh.addValidation(v, areas(d.getAttribute("sqref")));
        }

        // hyperlinks: a location alone is a place in the book; a target tells its kind by its form
        for (Element h : J_2.getChildren(J_2.getChildNodeByTagName(ws, "hyperlinks"), "hyperlink")) {
            String[] ref = h.getAttribute("ref").split(":");
            int[] a = cell(ref[0]), b = cell(ref[ref.length - 1]);
            // A link with only a location is a place in the book, type 2.
            String link = attr(h, "location", null);
            int type = 2;
            if (J_2.hasAttribute(h, "r:id")) {
                String target = sheetRels.get(s).Get(h.getAttribute("r:id")).target;
                // With both, the target gets the location after "#".
                link = link == null ? target : target + "#" + link;
                // "mailto:" gives 5; a scheme of two or more characters such as "https:" gives 0;
                // a drive letter, "/" or backslash start, as in "C:\a.xls", gives 3; anything
                // else, like "b.xlsx", is relative, 4.
                type = target.startsWith("mailto:") ? 5 : target.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") ? 0
                    : target.matches("([A-Za-z]:|/|\\\\).*") ? 3 : 4;
            }
            sh.addHyperlink(a[0], a[1], b[0], b[1], link, type, attr(h, "tooltip", null));
        }

        Element po = J_2.getChildNodeByTagName(ws, "printOptions");
        // One headings flag sets both row and column headings.
        boolean headings = attr(po, "headings", "0").matches("1|true");
        context.setPrintRowHeading(headings);
        context.setPrintColHeading(headings);
        context.setPrintGridLines(attr(po, "gridLines", "0").matches("1|true"));
        context.setPrintHCenter(attr(po, "horizontalCentered", "0").matches("1|true"));
        context.setPrintVCenter(attr(po, "verticalCentered", "0").matches("1|true"));
        Element pm = J_2.getChildNodeByTagName(ws, "pageMargins");
        // Margins are in inches, defaulting to 0.75 at the sides, 1 at top and bottom and 0.5 for
        // header and footer.
        if (pm != null) {
            context.setPrintLeftMargin(num(pm, "left", 0.75));
            context.setPrintRightMargin(num(pm, "right", 0.75));
            context.setPrintTopMargin(num(pm, "top", 1));
            context.setPrintBottomMargin(num(pm, "bottom", 1));
            context.setPrintHeaderMargin(num(pm, "header", 0.5));
            context.setPrintFooterMargin(num(pm, "footer", 0.5));
        }
        Element ps = J_2.getChildNodeByTagName(ws, "pageSetup");
        if (ps != null) {
            context.setPrintPaperSize((short) num(ps, "paperSize", 1));
            context.setPrintScale((int) num(ps, "scale", 100));
            context.setPrintScaleFitHPages((int) num(ps, "fitToWidth", 1));
            context.setPrintScaleFitVPages((int) num(ps, "fitToHeight", 1));
            // Any orientation other than "landscape" is portrait.
            context.setPrintLandscape(attr(ps, "orientation", "").equals("landscape"));
        }
        Element setUp = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(ws, "sheetPr"), "pageSetUpPr");
        context.setPrintScaleFitToPage(attr(setUp, "fitToPage", "0").matches("1|true"));
        // Each brk id is passed as the row or column of the break.
        for (Element b : J_2.getChildren(J_2.getChildNodeByTagName(ws, "rowBreaks"), "brk"))
            context.addRowPageBreak(Integer.parseInt(b.getAttribute("id")));
        for (Element b : J_2.getChildren(J_2.getChildNodeByTagName(ws, "colBreaks"), "brk"))
            context.addColPageBreak(Integer.parseInt(b.getAttribute("id")));
        Element hf = J_2.getChildNodeByTagName(ws, "headerFooter");
        // Only the odd-page header and footer are read.
        Element header = J_2.getChildNodeByTagName(hf, "oddHeader"), footer = J_2.getChildNodeByTagName(hf, "oddFooter");
        if (header != null)
            context.setPrintHeader(header.getTextContent());
        if (footer != null)
            context.setPrintFooter(footer.getTextContent());
    }

    /**
     * Starts the sheet's auto filter over its ref and sets the conditions of its columns (at most
     * two each, as YL.autoFilter writes them); the rows are filtered once all are set.
     */
    private static void autoFilter(YH sh, Element e) throws CellException {
        T.DataFilter f = sh.getDataFilter();
        // The filter covers the first area of ref.
        f.startAutoFilter((HK) areas(e.getAttribute("ref"))[0]);
        T.N_2 col = null;
        for (Element fc : J_2.getChildren(e, "filterColumn")) {
            col = f.getAutoFilter(Integer.parseInt(fc.getAttribute("colId")));
            Element list = J_2.getChildNodeByTagName(fc, "filters"), custom = J_2.getChildNodeByTagName(fc, "customFilters");
            // A column has either a list of values or custom conditions; the blank flag adds a
            // null entry for empty cells.
            List<Element> conds = list != null ? J_2.getChildren(list, "filter") : J_2.getChildren(custom, "customFilter");
            if (list != null && attr(list, "blank", "0").matches("1|true"))
                conds.add(null);  // a blank cell
            // Two condition slots; any condition past the second is dropped.
            T.N_2.Cond[] c = { col.O(), col.P() };
            for (int n = 0; n < 2 && n < conds.size(); n++) {
                Element v = conds.get(n);
                String val = v == null ? "" : attr(v, "val", "");
                c[n].B = true;
                // Listed values and blanks use operator 2; a custom condition uses its index in
                // YL.filterOps plus 1, with "equal" as default.
                c[n].op = (short) (v == null || list != null ? 2 : java.util.Arrays.asList(YL.filterOps).indexOf(attr(v, "operator", "equal")) + 1);
                // An empty or whitespace value is stored as null.
                c[n].value = val.trim().isEmpty() ? null : val;
            }
            // Conditions are joined by AND only for customFilters with and set; otherwise OR.
            col.setAnd(custom != null && attr(custom, "and", "0").matches("1|true"));
        }
        if (col != null)
            col.apply();
    }

    /**
     * Builds the sheet's comments and combo boxes (VML) and its DrawingML shapes, each of which
     * keeps its markup for writing back, its pictures (with their images by relationship id) and
     * its charts (ChartPart). A group's pictures are read as a group of pictures.
     */
    private void shapes(YH sh, HashMap<String, Element> parts, HashMap<String, byte[]> images) throws CellException, TransformerException {
        // Comment text and author keyed by "row,col", so the VML note at that cell can find them.
        HashMap<String, String[]> notes = new HashMap<String, String[]>();
        Element comments = parts.get("comments");
        List<Element> authors = J_2.getChildren(J_2.getChildNodeByTagName(comments, "authors"), "author");
        for (Element c : J_2.getChildren(J_2.getChildNodeByTagName(comments, "commentList"), "comment")) {
            int[] rc = cell(c.getAttribute("ref"));
            // The author comes from authorId, defaulting to the first author.
            notes.put(rc[0] + "," + rc[1], new String[] { authors.get(Integer.parseInt(attr(c, "authorId", "0"))).getTextContent(),
                text(J_2.getChildNodeByTagName(c, "text")) });
        }
        Element vml = parts.get("vmlDrawing");
        VmlShapeParser noteParser = new VmlShapeParser();
        SB controls = new SB();
        // Notes and drop-down controls are read by different parsers; the control parser gets its
        // shape type without markup.
        controls.ParseShapeType(null, sh);
        for (Element t : J_2.getChildren(vml, "v:shapetype"))
            noteParser.ParseShapeType(t, sh, helper);
        for (Element v : J_2.getChildren(vml, "v:shape")) {
            String kind = attr(J_2.getChildNodeByTagName(v, "x:ClientData"), "ObjectType", "");
            if (kind.equals("Note")) {
                noteParser.ParseShape(v, sh);
                S.II_2 d = sh.getDrawingImpl();
                // The note just parsed is taken as the last shape of the drawing, so ParseShape
                // has to append it.
                S.C_2 note = (S.C_2) d.getShapeImpl(d.getShapeCount() - 1);
                String[] n = notes.get(note.getRow() + "," + note.getCol());
                if (n != null) {
                    note.m_ct.setText(n[1]);
                    note.setAuthor(n[0]);
                }
            } else if (kind.equals("Drop")) {
                controls.ParseShape(v, null, null, v.getAttribute("id"));
            }
        }
        // Copies an xdr:sp without an XML declaration, for shapes kept only as markup.
        Transformer copy = TransformerFactory.newInstance().newTransformer();
        copy.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        // Two-cell and one-cell anchors are read; other anchor kinds are not.
        List<Element> anchors = J_2.getChildren(parts.get("drawing"), "xdr:twoCellAnchor");
        anchors.addAll(J_2.getChildren(parts.get("drawing"), "xdr:oneCellAnchor"));
        // in the drawing's order
        anchors.sort((x, y) -> (x.compareDocumentPosition(y) & org.w3c.dom.Node.DOCUMENT_POSITION_FOLLOWING) != 0 ? -1 : 1);
        for (Element a : anchors) {
            Element sp = J_2.getChildNodeByTagName(a, "xdr:sp");
            Element fill = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(a, "xdr:pic"), "xdr:blipFill");
            // The picture's bytes by its blip's r:embed; no picture or an unknown id gives null.
            byte[] image = images.get(attr(J_2.getChildNodeByTagName(fill, "a:blip"), "r:embed", ""));
            // a chart's graphic frame refers to its chart part
            org.w3c.dom.NodeList frame = a.getElementsByTagName("c:chart");
            // Charts come from the same map as pictures, by the r:id of the c:chart element.
            byte[] chart = frame.getLength() == 0 ? null : images.get(((Element) frame.item(0)).getAttribute("r:id"));
            // An anchor with no shape, picture or chart is read as a group of pictures.
            if (sp == null && image == null && chart == null) {
                groupPictures(sh, a, J_2.getChildNodeByTagName(a, "xdr:grpSp"), images);
                continue;
            }
            // Pictures and charts take kind 0; a shape of another geometry (-1) is added as kind 0
            // and keeps its markup below.
            short kind = sp == null ? 0 : kind(sp);
            // Charts are added as form controls of kind 5 and then filled by ChartPart.
            S.JB shape = sp != null ? sh.getDrawingImpl().addAutoShape((short) Math.max(kind, 0), new QC())
                : chart != null ? sh.getDrawingImpl().addFormControl((short) 5, new QC())
                : sh.getDrawingImpl().addPicture(image, new QC());
            place(sh, shape, a);
            if (chart != null) {
                ChartPart.read(chart, (ChartShape) shape);
                continue;
            }
            if (sp == null) {
                // the crop of each edge, in thousandths of a percent
                Element crop = J_2.getChildNodeByTagName(fill, "a:srcRect");
                ((S.JC) shape).setCropLeft(num(crop, "l", 0) / 100000);
                ((S.JC) shape).setCropTop(num(crop, "t", 0) / 100000);
                ((S.JC) shape).setCropRight(num(crop, "r", 0) / 100000);
                ((S.JC) shape).setCropBottom(num(crop, "b", 0) / 100000);
                continue;
            }
            // Known kinds take their colours, line and text from the markup.
            if (kind >= 0) {
                shape((S.C_2) shape, sp);
                continue;
            }
            StringWriter xml = new StringWriter();
            // Other geometries keep the serialised xdr:sp.
            copy.transform(new DOMSource(sp), new StreamResult(xml));
            ((S.C_2) shape).setOpenXMLStringBuffer(xml.toString());
        }
    }

    /** The kind of an xdr:sp as YL writes it (0 rectangle, 1 oval, 2 line, 3 text box), or -1 for another geometry. */
    private static short kind(Element sp) {
        // A text box flag wins over the geometry.
        if (attr(J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(sp, "xdr:nvSpPr"), "xdr:cNvSpPr"), "txBox", "").equals("1"))
            return 3;
        // indexOf gives -1 for any other or missing preset.
        return (short) java.util.Arrays.asList("rect", "ellipse", "line").indexOf(
            attr(J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(sp, "xdr:spPr"), "a:prstGeom"), "prst", ""));
    }

    /** The fill and line colours, the line width and the text (its paragraphs as lines) of an xdr:sp. */
    private static void shape(S.C_2 s, Element sp) {
        // Only solid sRGB colours are read; "FF0000" gives 0xFF0000.
        Element pr = J_2.getChildNodeByTagName(sp, "xdr:spPr");
        Element ln = J_2.getChildNodeByTagName(pr, "a:ln");
        String fill = attr(J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(pr, "a:solidFill"), "a:srgbClr"), "val", null);
        String line = attr(J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(ln, "a:solidFill"), "a:srgbClr"), "val", null);
        if (fill != null)
            s.setFillColor(Integer.parseInt(fill, 16));
        if (line != null)
            s.setLineColor(Integer.parseInt(line, 16));
        // The width is passed as the attribute's integer, unconverted.
        if (J_2.hasAttribute(ln, "w"))
            s.setLineWidth(Integer.parseInt(ln.getAttribute("w")));
        Element body = J_2.getChildNodeByTagName(sp, "xdr:txBody");
        if (body == null)
            return;
        StringBuilder text = new StringBuilder();
        List<Element> ps = J_2.getChildren(body, "a:p");
        // Paragraphs are joined by newlines and their runs' text concatenated; nothing else in a
        // paragraph is read.
        for (int i = 0; i < ps.size(); i++) {
            if (i > 0)
                text.append('\n');
            for (Element r : J_2.getChildren(ps.get(i), "a:r"))
                text.append(J_2.getValue(J_2.getChildNodeByTagName(r, "a:t")));
        }
        s.setText(text.toString());
    }

    /** Places a shape at an anchor: its from and to cells, or (a oneCellAnchor) its from cell and its size. */
    private static void place(YH sh, S.JB shape, Element a) throws CellException {
        Element to = J_2.getChildNodeByTagName(a, "xdr:to");
        // v holds the from cell's column, column offset, row and row offset, then the same for the
        // to cell; a one-cell anchor fills both halves from its from cell.
        int[] v = new int[8];
        String[] tags = { "xdr:col", "xdr:colOff", "xdr:row", "xdr:rowOff" };
        for (int i = 0; i < 8; i++) {
            long n = Long.parseLong(J_2.getValue(J_2.getChildNodeByTagName(
                i < 4 || to == null ? J_2.getChildNodeByTagName(a, "xdr:from") : to, tags[i % 4])).trim());
            // offsets are in EMUs, 9525 to a pixel
            v[i] = (int) (i % 2 == 1 ? n / 9525 : n);
        }
        KL.place(shape, v);
        // A one-cell anchor takes its size from xdr:ext, in EMUs, added to the placed top-left
        // corner.
        if (to == null) {
            Element ext = J_2.getChildNodeByTagName(a, "xdr:ext");
            QC q = (QC) shape.getClientAnchor();
            O.LI r = new O.LI();
            sh.getDrawingClient().getRectEMUs(q, r);
            r.right = r.left + (long) num(ext, "cx", 0);
            r.bottom = r.top + (long) num(ext, "cy", 0);
            sh.getDrawingClient().setRectEMUs(q, r);
            shape.setClientAnchor(q);
        }
    }

    /**
     * The pictures of a group (xdr:grpSp), each at its offset and size in the group's child extent
     * mapped onto the group's anchor, then regrouped as R/HB.endGroup does.
     */
    private static void groupPictures(YH sh, Element a, Element group, HashMap<String, byte[]> images) throws CellException {
        // The group's transform, whose child offset and extent map member coordinates onto the
        // group's anchor.
        Element g = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(group, "xdr:grpSpPr"), "a:xfrm");
        List<S.JB> members = new ArrayList<S.JB>();
        for (Element p : J_2.getChildren(group, "xdr:pic")) {
            byte[] image = images.get(attr(J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(p, "xdr:blipFill"), "a:blip"), "r:embed", ""));
            // Members whose picture was not found are skipped.
            if (image == null)
                continue;
            S.JB shape = sh.getDrawingImpl().addPicture(image, new QC());
            // Each member is first placed over the whole anchor, so r starts as the group's
            // rectangle in EMUs.
            place(sh, shape, a);
            QC q = (QC) shape.getClientAnchor();
            O.LI r = new O.LI();
            sh.getDrawingClient().getRectEMUs(q, r);
            Element x = J_2.getChildNodeByTagName(J_2.getChildNodeByTagName(p, "xdr:spPr"), "a:xfrm");
            // For an anchor 1,000,000 EMUs wide and a child extent of 2,000,000, sx is 0.5; a
            // member at x 600,000 with child offset 0 starts 300,000 EMUs right of the anchor's
            // left.
            double sx = (r.right - r.left) / num(J_2.getChildNodeByTagName(g, "a:chExt"), "cx", 1);
            double sy = (r.bottom - r.top) / num(J_2.getChildNodeByTagName(g, "a:chExt"), "cy", 1);
            long left = r.left + Math.round((num(J_2.getChildNodeByTagName(x, "a:off"), "x", 0) - num(J_2.getChildNodeByTagName(g, "a:chOff"), "x", 0)) * sx);
            long top = r.top + Math.round((num(J_2.getChildNodeByTagName(x, "a:off"), "y", 0) - num(J_2.getChildNodeByTagName(g, "a:chOff"), "y", 0)) * sy);
            r.right = left + Math.round(num(J_2.getChildNodeByTagName(x, "a:ext"), "cx", 0) * sx);
            r.bottom = top + Math.round(num(J_2.getChildNodeByTagName(x, "a:ext"), "cy", 0) * sy);
            r.left = left;
            r.top = top;
            sh.getDrawingClient().setRectEMUs(q, r);
            shape.setClientAnchor(q);
            members.add(shape);
        }
        // the group spans its members, as View.groupShapes makes it
        if (members.isEmpty())
            return;
        // The members share one regroup id while the first one regroups them, and then go back to
        // id 0.
        short frid = sh.getDrawingImpl().addRegroupItem((short) 0);
        for (S.JB m : members)
            m.setRegroupID(frid);
        members.get(0).regroupShapes(new S.BZ());
        for (S.JB m : members)
            m.setRegroupID(0);
    }
}
