/*
 * Writes the context's book as an XLSX package. Construct runs write, which walks the sheets by
 * making each one the context's current sheet in turn. For each sheet, sheet() builds the
 * worksheet XML, and shapes() writes that sheet's drawing, comments, VML and pivot table parts
 * along with its relationships. The string and style tables, the rule priority and the part
 * counters are shared across all sheets, so the workbook names every part and index uniquely.
 * Styles and shared strings can only be written after every sheet, because cell output is what
 * fills those tables.
 */
package R;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import com.mirafen.CellException;

/**
 * Writes the book of the context as an XLSX package: workbook with sheets and defined names,
 * shared strings, styles, protection, and per sheet the column widths, rows, cell values and
 * formulas (array formulas with their ranges), merged cells, data validations, protection,
 * print settings and pictures.
 */
public class YL extends QL {
    /**
     * xfIndex looks this up by the format's horizontal alignment code, so entry k must be the name
     * the model gives to code k.
     */
    static final String[] hAlign = { "general", "left", "center", "right", "fill", "justify", "centerContinuous", "distributed" };
    /**
     * Indexed by the format's vertical alignment code, in the same way hAlign is indexed by the
     * horizontal one.
     */
    static final String[] vAlign = { "top", "center", "bottom", "justify", "distributed" };
    /**
     * Entry 0 is empty. Conditional rules index this with the rule's operator as it stands, while
     * validations add one first, so a validation operator 0 writes "between".
     */
    static final String[] operators = { "", "between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
        "greaterThanOrEqual", "lessThanOrEqual" };
    /**
     * Indexed by the pattern code. Code 0 never reaches this table in xfIndex, which writes the
     * reserved "none" fill for it; dxf does index it directly, and treats code 1 (solid) as a
     * special case there.
     */
    static final String[] patterns = { "none", "solid", "mediumGray", "darkGray", "lightGray", "darkHorizontal",
        "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal", "lightVertical",
        "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };
    /**
     * Indexed by the border style code. line() writes an empty side element for style 0 instead of
     * using entry 0.
     */
    static final String[] lineStyles = { "none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair",
        "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot" };
    /** Operators of an auto filter's custom conditions by T/N_2's code less one. */
    static final String[] filterOps = { "lessThan", "equal", "lessThanOrEqual", "greaterThan", "notEqual", "greaterThanOrEqual" };
    /**
     * Indexed by the validation's type code, so entry k names type k.
     */
    static final String[] dvTypes = { "none", "whole", "decimal", "list", "date", "time", "textLength", "custom" };
    /**
     * Indexed by the validation's error style code: 0 stop, 1 warning, 2 information.
     */
    static final String[] dvStyles = { "stop", "warning", "information" };
    /** The sheet protection's actions; bit k of the sheet's flags allows locks[k]. */
    static final String[] locks = { "objects", "scenarios", "formatCells", "formatColumns", "formatRows", "insertColumns",
        "insertRows", "insertHyperlinks", "deleteColumns", "deleteRows", "selectLockedCells", "sort", "autoFilter",
        "pivotTables", "selectUnlockedCells" };
    /** Codes of the built-in number formats by id (null where an id has none). */
    static final String[] builtinFormats = { "General", "0", "0.00", "#,##0", "#,##0.00",
        "\"$\"#,##0_);(\"$\"#,##0)", "\"$\"#,##0_);[Red](\"$\"#,##0)", "\"$\"#,##0.00_);(\"$\"#,##0.00)",
        "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)",
        "0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yyyy", "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM",
        "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yyyy h:mm", null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, "#,##0 ;(#,##0)", "#,##0 ;[Red](#,##0)", "#,##0.00;(#,##0.00)",
        "#,##0.00;[Red](#,##0.00)", "_(* #,##0_);_(* \\(#,##0\\);_(* \"-\"_);_(@_)",
        "_(\"$\"* #,##0_);_(\"$\"* \\(#,##0\\);_(\"$\"* \"-\"_);_(@_)", "_(* #,##0.00_);_(* \\(#,##0.00\\);_(* \"-\"??_);_(@_)",
        "_(\"$\"* #,##0.00_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)", "mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@" };

    // Each table maps the element's XML to its index, so equal entries are written once.
    private final LinkedHashMap<String, Integer> strings = new LinkedHashMap<String, Integer>();
    /**
     * Holds custom number format codes only; a code's id is 164 plus its position here. Codes that
     * match builtinFormats are never added.
     */
    private final LinkedHashMap<String, Integer> numFmts = new LinkedHashMap<String, Integer>();
    /**
     * A font's position in this table is the fontId written into each xf.
     */
    private final LinkedHashMap<String, Integer> fonts = new LinkedHashMap<String, Integer>();
    /**
     * Starts with the two reserved fills put in by write, so a cell's own fills get ids from 2.
     */
    private final LinkedHashMap<String, Integer> fills = new LinkedHashMap<String, Integer>();
    /**
     * Border XML keyed to the borderId used by xf entries.
     */
    private final LinkedHashMap<String, Integer> borders = new LinkedHashMap<String, Integer>();
    /**
     * The cellXfs table; a cell's s attribute is its position here. sheet() looks up the blank
     * format before any other, so that format gets index 0 in the first sheet.
     */
    private final LinkedHashMap<String, Integer> xfs = new LinkedHashMap<String, Integer>();
    /**
     * Differential formats of conditional rules; the position is the rule's dxfId.
     */
    private final LinkedHashMap<String, Integer> dxfs = new LinkedHashMap<String, Integer>();
    /**
     * Incremented for each cfRule on any sheet, so every rule gets a distinct priority, rising in
     * the order the rules are written.
     */
    private int priority;
    /** Images written so far, for the names of the media parts. */
    private int images;
    /** Pivot tables written so far, for the names of their parts. */
    private int pivotTableParts;
    /**
     * Counts each cell that refers to a shared string, duplicates included; it becomes the sst
     * count. For example, "a" in three cells gives count 3 and uniqueCount 1.
     */
    private int stringRefs;
    /** Charts written so far, for the names of the chart parts. */
    private int charts;

    /**
     * Only passes the package and context to QL; nothing is written until Construct runs.
     */
    public YL(JI.G_2 book, ZZ context) {
        super(book, context);
    }

    /**
     * Turns the five XML special characters into entity references and writes other control
     * characters as _xHHHH_ escapes, so char 0x01 becomes "_x0001_". All other characters are
     * copied as they are, and s must not be null.
     */
    public static String encodeXML(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default:
                    // control characters other than tab and line breaks are not allowed in XML 1.0
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
                        sb.append(String.format("_x%04X_", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A range in A1 notation ("B2:C3"). */
    static String area(int r1, int c1, int r2, int c2) {
        // Always writes a two-cell range, even when both corners are the same cell: area(0, 0, 0,
        // 0) gives "A1:A1".
        return colName(c1) + (r1 + 1) + ":" + colName(c2) + (r2 + 1);
    }

    /** Column letters of a 0-based column: 0 is A, 26 is AA. */
    static String colName(int col) {
        // Bijective base 26. For example, col 27 becomes 28; (28-1)%26 = 1 gives 'B' and leaves
        // (27)/26 = 1; then (1-1)%26 = 0 gives 'A', so the result is "AB". A negative col gives an
        // empty string.
        String s = "";
        for (col++; col > 0; col = (col - 1) / 26)
            s = (char) ('A' + (col - 1) % 26) + s;
        return s;
    }

    /**
     * Returns the existing index, or appends the XML with the next index (the current size).
     * Because LinkedHashMap keeps insertion order, iterating keySet yields entries in index order,
     * which is what table() and the sst writer rely on.
     */
    private static int index(LinkedHashMap<String, Integer> table, String xml) {
        Integer i = table.get(xml);
        if (i == null)
            table.put(xml, i = table.size());
        return i;
    }

    /**
     * Adds the XML declaration, encodes the text as UTF-8 and writes it as a new part of the
     * package under the given name and content type.
     */
    private void part(String name, String contentType, CharSequence xml) {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        book.CreatePart(name, contentType).write(b, 0, b.length);
    }

    /**
     * Whole values below 1e15 in magnitude are written without a fraction, so 3.0 becomes "3".
     * Anything else goes through Double.toString: 2.5 gives "2.5" and 1e15 gives "1.0E15".
     */
    private static String number(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
    }

    /**
     * Both checked failures are rethrown as RuntimeException, so a failed write reaches callers of
     * Construct as an unchecked exception.
     */
    public void Construct() {
        try {
            write();
        } catch (CellException | java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Order matters: sheets are written first because they fill the string and style tables. Then
     * come the workbook part, styles, shared strings and the workbook relationships, and last the
     * package relationships.
     */
    private void write() throws CellException, java.io.IOException {
        RI rb = context.bookImpl();
        // The locale info is passed on to every formula and number format unparse, so their text
        // follows this locale.
        BI.E_2 info = rb.getGroup().getBasicLocaleInfo(536870912);
        // the first two fills are reserved as none and gray125 in every package
        fills.put("<fill><patternFill patternType=\"none\"/></fill>", 0);
        // Since index() numbers new entries by size, a cell format with no pattern later finds
        // fill 0 here and adds nothing.
        fills.put("<fill><patternFill patternType=\"gray125\"/></fill>", 1);

        // Collects the workbook's relationships while the workbook XML is built. They are saved
        // only after every part they point to has been written.
        JI.D_2 wbRels = new JI.D_2();
        StringBuilder wb = new StringBuilder("<workbook xmlns=\"" + spreadsheetMlNs + "\" xmlns:r=\"" + officeRelationshipsNs + "\">");
        // The loop below changes the context's current sheet, so the active sheet is kept here and
        // restored at the end.
        int active = context.getSheet(), count = context.getNumSheets();
        // the book's structure lock with the legacy 16-bit password hash (UF), in hex
        if (rb.isProtected()) {
            wb.append("<workbookProtection lockStructure=\"1\"");
            // A hash of 0 writes no password attribute. Otherwise the low 16 bits go out as four
            // hex digits, so 0x1A2B becomes "1A2B".
            if (rb.passwordHash != 0)
                wb.append(" workbookPassword=\"").append(String.format("%04X", rb.passwordHash & 0xffff)).append('"');
            // Adds the attributes of a modern hash under the "workbook" prefix; nothing is written
            // when the book has none.
            hash(wb, "workbook", rb.protectionHash);
            wb.append("/>");
        }
        // activeTab is the 0-based index of the sheet that was active before writing.
        wb.append("<bookViews><workbookView activeTab=\"").append(active).append("\"/></bookViews><sheets>");
        // Each sheet gets a relationship id, a sheet element whose sheetId is s + 1, and a
        // worksheet part named after that same number.
        for (int s = 0; s < count; s++) {
            String id = wbRels.GenerateRelationId();
            wbRels.Add(id, new JI.B_2("worksheets/sheet" + (s + 1) + ".xml", worksheetRelType));
            // Hidden state 0 writes no state attribute, 1 writes "hidden", and any other value
            // writes "veryHidden".
            wb.append("<sheet name=\"").append(encodeXML(context.getSheetName(s))).append("\" sheetId=\"")
              .append(s + 1).append("\" r:id=\"").append(id).append('"')
              .append(rb.getSheet(s).getHiddenState() == 0 ? "" : rb.getSheet(s).getHiddenState() == 1 ? " state=\"hidden\"" : " state=\"veryHidden\"").append("/>");
            // sheet() reads the sheet through the context's current sheet (sheetImpl, last row and
            // column, print settings), so sheet s must be made current first.
            context.setSheet(s);
            part("/xl/worksheets/sheet" + (s + 1) + ".xml", worksheetContentType, sheet(s, rb, info));
        }
        context.setSheet(active);
        wb.append("</sheets>");

        // defined names, with the print areas and titles among the built-in ones
        StringBuilder names = new StringBuilder();
        // Names scoped to a sheet have a sheet number of 0 or more and get localSheetId; the
        // others belong to the whole book.
        for (int i = 0; i < rb.getDefinedNameCount(); i++) {
            TD name = rb.getDefinedName(i);
            // The formula text is taken at row 0, column 0 using the locale info; its leading "="
            // is dropped further down, since the package stores formulas without it.
            String f = name.getFormula(rb, 0, 0, info);
            names.append("<definedName name=\"").append(encodeXML(name.getOOName())).append('"');
            if (name.getSheetNumber() >= 0)
                names.append(" localSheetId=\"").append(name.getSheetNumber()).append('"');
            if (name.isHidden())
                names.append(" hidden=\"1\"");
            names.append('>').append(encodeXML(f.startsWith("=") ? f.substring(1) : f)).append("</definedName>");
        }
        if (names.length() > 0)
            wb.append("<definedNames>").append(names).append("</definedNames>");
        // pivot caches, written by V/XD with their records
        if (rb.getPivotCacheCount() > 0) {
            wb.append("<pivotCaches>");
            // cacheId is the cache's index i. pivotTables names a table's cache part from
            // getCache().getIndex() + 1, which matches the file name i + 1 used here.
            for (int i = 0; i < rb.getPivotCacheCount(); i++) {
                StringWriter def = new StringWriter();
                String name = "pivotCache/pivotCacheDefinition" + (i + 1) + ".xml";
                // XD writes the cache definition into def and returns that definition's
                // relationships, which are saved at once into the rels part of the definition.
                new V.XD(rb).write(rb.getPivotCache(i), def, book).Save(book, "/xl/pivotCache/_rels/pivotCacheDefinition" + (i + 1) + ".xml.rels");
                byte[] b = def.toString().getBytes(StandardCharsets.UTF_8);
                book.CreatePart("/xl/" + name, openXmlPrefix + "officedocument.spreadsheetml.pivotCacheDefinition+xml").write(b, 0, b.length);
                String id = wbRels.GenerateRelationId();
                wbRels.Add(id, new JI.B_2(name, officeRelationshipsNs + "/pivotCacheDefinition"));
                wb.append("<pivotCache cacheId=\"").append(i).append("\" r:id=\"").append(id).append("\"/>");
            }
            wb.append("</pivotCaches>");
        }
        wb.append("</workbook>");
        // the macros kept from reading make the workbook a macro-enabled one
        ZipArchiveItem macros = rb.getMacroZipItem();
        if (macros != null) {
            book.CreatePart(macros.name, "application/vnd.ms-office.vbaProject").write(macros.data, 0, macros.data.length);
            wbRels.Add(wbRels.GenerateRelationId(), new JI.B_2("/" + macros.name, "http://schemas.microsoft.com/office/2006/relationships/vbaProject"));
        }
        // The workbook's content type depends on whether a macro part was written just before.
        part(workbookPath, macros != null ? "application/vnd.ms-excel.sheet.macroEnabled.main+xml" : workbookContentType, wb);

        // Styles can be written here because every xfIndex and dxf lookup happened while the
        // sheets were written.
        wbRels.Add(wbRels.GenerateRelationId(), new JI.B_2("styles.xml", officeRelationshipsNs + "/styles"));
        part(stylesPath, stylesContentType, styles());
        wbRels.Add(wbRels.GenerateRelationId(), new JI.B_2("sharedStrings.xml", officeRelationshipsNs + "/sharedStrings"));
        // For example, two cells holding "x" and one holding "y" give count 3 and uniqueCount 2.
        StringBuilder sst = new StringBuilder("<sst xmlns=\"" + spreadsheetMlNs + "\" count=\"" + stringRefs
                + "\" uniqueCount=\"" + strings.size() + "\">");
        // Strings go out in index order, so each cell's t="s" value points at the right si.
        // xml:space="preserve" keeps leading and trailing spaces.
        for (String s : strings.keySet())
            sst.append("<si><t xml:space=\"preserve\">").append(encodeXML(s)).append("</t></si>");
        part(sharedStringsPath, sharedStringsContentType, sst.append("</sst>"));
        wbRels.Save(book, workbookRelsPath);

        // The package's root relationships point only at the workbook part.
        JI.D_2 rels = new JI.D_2();
        rels.Add(rels.GenerateRelationId(), new JI.B_2("xl/workbook.xml", officeRelationshipsNs + "/officeDocument"));
        rels.Save(book, "/_rels/.rels");
    }

    /**
     * The worksheet part of sheet s (the view's active sheet while it runs).
     */
    private StringBuilder sheet(int s, RI rb, BI.E_2 info) throws CellException {
        // Reads model details from the current sheet's implementation and cell data through the
        // context, which write has set to sheet s.
        YH sh = context.sheetImpl();
        int lastRow = context.getLastRow(), lastCol = context.getLastCol();
        // Row heights are in twentieths of a point, as the divisions by 20 show; rows with this
        // height need no ht attribute.
        int defHeight = context.getDefaultRowHeight();
        // the format of a cell below the data stands for the sheet's unformatted cells (and is xf 0
        // for the first sheet)
        int blank = xfIndex(context.getCellFormat(s, lastRow + 1, 0, s, lastRow + 1, 0), rb, info);
        // Cells whose format index equals blank and that hold no value are left out of sheetData.
        StringBuilder x = new StringBuilder("<worksheet xmlns=\"" + spreadsheetMlNs + "\" xmlns:r=\"" + officeRelationshipsNs + "\">");
        // a tab colour of 0 is the model's "none"
        int tab = sh.getSheetTabColor();
        // sheetPr is written only when there is a tab colour or fit-to-page printing, with only
        // those of the two that apply.
        if (tab != 0 || context.isPrintScaleFitToPage())
            x.append("<sheetPr>").append(tab != 0 ? color("tabColor", tab) : "")
             .append(context.isPrintScaleFitToPage() ? "<pageSetUpPr fitToPage=\"1\"/>" : "").append("</sheetPr>");
        // For example, fixedRow 0, fixedRows 1, fixedCol 0 and fixedCols 2 give view topLeftCell
        // "A1" and a pane with xSplit 2, ySplit 1 and topLeftCell "C2".
        int fixedRow = context.getFixedRow(), fixedRows = context.getFixedRows();
        int fixedCol = context.getFixedCol(), fixedCols = context.getFixedCols();
        if (fixedRows > 0 || fixedCols > 0) {
            x.append("<sheetViews><sheetView workbookViewId=\"0\" topLeftCell=\"").append(colName(fixedCol)).append(fixedRow + 1)
             .append("\"><pane xSplit=\"").append(fixedCols).append("\" ySplit=\"").append(fixedRows).append("\" topLeftCell=\"")
             .append(colName(fixedCol + fixedCols)).append(fixedRow + fixedRows + 1).append("\" state=\"frozen\"/></sheetView></sheetViews>");
        }
        // The default width is in 1/256 of a character, so 2304 is written as 9.0. The default
        // height is divided by 20 to give points.
        x.append("<sheetFormatPr defaultColWidth=\"").append(sh.getDefaultColWidth() / 256.0)
         .append("\" defaultRowHeight=\"").append(defHeight / 20.0).append("\"/>");
        // columns and rows past the cells go out too where hidden or sized
        int colEnd = Math.min(Math.max(lastCol + 1, C_2.infoEnd(sh.m_colInfo)), 16384);
        // and those with a format of their own (runs without one hold the book's default)
        KS plain = sh.m_book.getDefaultFormat();
        // Walks the column info runs and extends colEnd to the last column of each run that has a
        // format of its own.
        for (FE e = sh.m_colInfo.I; e != null; e = e.next)
            if (e.format != null && e.format != plain)
                colEnd = Math.min(Math.max(colEnd, e.lastRC + 1), 16384);
        // A sheet with no data columns and no column info writes no cols element at all.
        if (colEnd > 0) {
            x.append("<cols>");
            // Every column gets its own col element with min equal to max, even when its
            // neighbours share its width and style.
            for (int c = 0; c < colEnd; c++) {
                // widths go out in characters, through the book's own character-width conversion
                x.append("<col min=\"").append(c + 1).append("\" max=\"").append(c + 1).append("\" width=\"")
                  .append(context.twipsToCharWidth(context.getColWidthTwips(c)) / 256.0).append("\" customWidth=\"1\"");
                if (context.isColHidden(c))
                    x.append(" hidden=\"1\"");
                if (sh.getColOutlineLevel(c) != 0)
                    x.append(" outlineLevel=\"").append(sh.getColOutlineLevel(c)).append('"');
                // The column's style is the format of a cell in the sheet's last row (getMaxRow),
                // which stands for the column's own format.
                if (sh.getColInfo(c).getFormat() != plain)
                    x.append(" style=\"").append(xfIndex(context.getCellFormat(s, context.getMaxRow(), c, s, context.getMaxRow(), c), rb, info)).append('"');
                x.append("/>");
            }
            x.append("</cols>");
        }
        x.append("<sheetData>");
        // Rows past the data are still visited while row info exists for them, so hidden or sized
        // empty rows are written.
        for (int r = 0, rowEnd = Math.max(lastRow + 1, C_2.infoEnd(sh.m_rowInfo)); r < rowEnd; r++) {
            StringBuilder row = new StringBuilder();
            // Cells are built in a buffer first, so a row with no cells and default attributes can
            // be skipped after the loop.
            for (int c = 0; c <= context.getLastColForRow(r); c++) {
                // The switch below reads the type as 0 empty, 1 number, 2 text, 3 logical, 4
                // error; a negative value is the same kind for a formula cell.
                int type = context.getType(s, r, c);
                int xf = xfIndex(context.getCellFormat(s, r, c, s, r, c), rb, info);
                // An empty cell is kept only when its format differs from the sheet's blank
                // format; it is then written as a styled cell with no value.
                if (type == 0 && xf == blank)
                    continue;
                row.append("<c r=\"").append(colName(c)).append(r + 1).append('"');
                // xf 0 is left implicit: a cell with no s attribute takes that first xf.
                if (xf != 0)
                    row.append(" s=\"").append(xf).append('"');
                String v = null;
                switch (Math.abs(type)) {
                    case 1: v = number(context.getNumber(s, r, c)); break;
                    case 2:
                        v = context.getText(s, r, c);
                        // Text constants go to shared strings. A formula's text result stays
                        // inline as t="str", since it is a cached result and not a stored string.
                        if (type > 0) {
                            stringRefs++;
                            v = Integer.toString(index(strings, v));
                            row.append(" t=\"s\"");
                        } else {
                            v = encodeXML(v);
                            row.append(" t=\"str\"");
                        }
                        break;
                    // Logical values are written as 1 or 0, with t="b".
                    case 3: v = context.isLogical(s, r, c) ? "1" : "0"; row.append(" t=\"b\""); break;
                    case 4: v = encodeXML(context.getText(s, r, c)); row.append(" t=\"e\""); break;
                }
                row.append('>');
                // a negative type marks a formula cell; its value is the cached result. An array
                // formula goes once, on its top left cell with its range; its other cells hold
                // only their results
                if (type < 0) {
                    String f = context.getFormula(s, r, c);
                    PZ pz = sh.getCell(r, c).getFormula();
                    // A cell with no formula object, or one that is not an array formula, gets a
                    // plain f element.
                    if (pz == null || !pz.isArrayFormula())
                        row.append("<f>");
                    else if (pz.getArrayRow1() == r && pz.getArrayCol1() == c)
                        row.append("<f t=\"array\" ref=\"").append(area(r, c, pz.getArrayRow2(), pz.getArrayCol2())).append("\">");
                    else
                        f = null;
                    if (f != null)
                        row.append(encodeXML(f.startsWith("=") ? f.substring(1) : f)).append("</f>");
                }
                // v stays null for an empty formatted cell, which is then written with only its
                // reference and style.
                if (v != null)
                    row.append("<v>").append(v).append("</v>");
                row.append("</c>");
            }
            int h = context.getRowHeight(r);
            boolean hidden = context.isRowHidden(r);
            int level = sh.getRowOutlineLevel(r);
            // A row is written only if it has cells, a non-default height, is hidden, or has an
            // outline level.
            if (row.length() == 0 && h == defHeight && !hidden && level == 0)
                continue;
            x.append("<row r=\"").append(r + 1).append('"');
            // Height in points: 300 twentieths give ht="15.0".
            if (h != defHeight)
                x.append(" ht=\"").append(h / 20.0).append("\" customHeight=\"1\"");
            if (hidden)
                x.append(" hidden=\"1\"");
            if (level != 0)
                x.append(" outlineLevel=\"").append(level).append('"');
            x.append('>').append(row).append("</row>");
        }
        x.append("</sheetData>");
        // sheet protection: the password hash and, per action, 1 where it is locked (a clear bit
        // of the sheet's flags, bit k for locks[k])
        if (sh.isProtected()) {
            x.append("<sheetProtection sheet=\"1\"");
            // sh.L holds the legacy 16-bit hash; 0 writes no password attribute, and otherwise
            // four hex digits are written as for the book.
            if (sh.L != 0)
                x.append(" password=\"").append(String.format("%04X", sh.L & 0xffff)).append('"');
            hash(x, "", sh.protectionHash);
            for (int k = 0; k < locks.length; k++)
                x.append(' ').append(locks[k]).append("=\"").append((sh.getProtectionFlags() & 1 << k) == 0 ? 1 : 0).append('"');
            x.append("/>");
        }
        // An auto filter element is written only when the filter has column conditions.
        if (sh.hasDataFilter() && sh.getDataFilter().getAutoFilterCount() > 0)
            autoFilter(x, sh.getDataFilter());

        StringBuilder merged = new StringBuilder();
        int merges = 0;
        // it.next() moves to the next merged area and returns false at the end; merges counts the
        // areas for the count attribute.
        for (O.MZ.Iterator it = sh.getMergedCellsIterator(); it.next(); merges++) {
            HK m = (HK) it.get();
            merged.append("<mergeCell ref=\"").append(colName(m.getCol1())).append(m.getRow1() + 1).append(':')
                  .append(colName(m.getCol2())).append(m.getRow2() + 1).append("\"/>");
        }
        if (merges > 0)
            x.append("<mergeCells count=\"").append(merges).append("\">").append(merged).append("</mergeCells>");

        // conditional formats decided by the cell value or by a formula (types 1 and 2)
        for (int i = 0; i < sh.getConditionalFormatInfoCount(); i++) {
            VB cfs = sh.getConditionalFormatInfo(i);
            StringBuilder sqref = new StringBuilder(), rules = new StringBuilder();
            for (int k = 0; k < cfs.getAreaCount(); k++) {
                KK a = cfs.getAreaConst(k);
                sqref.append(k > 0 ? " " : "").append(colName(a.getCol1())).append(a.getRow1() + 1).append(':')
                     .append(colName(a.getCol2())).append(a.getRow2() + 1);
            }
            // Rule formulas are taken relative to the top left cell of the first area, which the
            // block needs at least one of.
            KK first = cfs.getAreaConst(0);
            for (int j = 0; j < cfs.getConditionalFormatCount(); j++) {
                OB cf = cfs.getConditionalFormat(j);
                // Rules of other types are skipped. If none of a block's rules remain, the block
                // is not written at all.
                if (cf.getType() != 1 && cf.getType() != 2)
                    continue;
                rules.append("<cfRule type=\"").append(cf.getType() == 1 ? "cellIs" : "expression").append("\" dxfId=\"")
                     .append(index(dxfs, dxf(cf.getCellFormat(), rb.getPalette()))).append("\" priority=\"").append(++priority).append('"');
                if (cf.getType() == 1)
                    rules.append(" operator=\"").append(operators[cf.getOperator()]).append('"');
                rules.append('>');
                // getFormula2 gives null for one-operand rules, and null formulas are not written.
                for (String f : new String[] { cf.getFormula1(first.getRow1(), first.getCol1()), cf.getFormula2(first.getRow1(), first.getCol1()) }) {
                    if (f != null)
                        rules.append("<formula>").append(encodeXML(f.startsWith("=") ? f.substring(1) : f)).append("</formula>");
                }
                rules.append("</cfRule>");
            }
            if (rules.length() > 0)
                x.append("<conditionalFormatting sqref=\"").append(sqref).append("\">").append(rules).append("</conditionalFormatting>");
        }

        // data validations; their formulas are relative to A1, as the model keeps them
        StringBuilder dvs = new StringBuilder();
        for (int i = 0; i < sh.getValidationCount(); i++) {
            LD v = sh.getValidation(i);
            StringBuilder sqref = new StringBuilder();
            for (int k = 0; k < v.getAreaCount(); k++) {
                HK a = v.getArea(k);
                sqref.append(k > 0 ? " " : "").append(area(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()));
            }
            // the model keeps its blank, prompt and error flags to itself: these are its defaults
            dvs.append("<dataValidation type=\"").append(dvTypes[v.getType()]).append("\" errorStyle=\"")
               .append(dvStyles[v.getErrorStyle()]).append("\" operator=\"").append(operators[v.getOperator() + 1])
               .append("\" allowBlank=\"1\" showInputMessage=\"1\" showErrorMessage=\"1\"");
            // Each of the four texts is written only when it is non-null and not empty.
            String[] texts = { v.getPromtBoxTitle(), v.getPromtBoxText(), v.getErrorBoxTitle(), v.getErrorBoxText() };
            String[] tags = { "promptTitle", "prompt", "errorTitle", "error" };
            for (int k = 0; k < 4; k++) {
                if (texts[k] != null && texts[k].length() > 0)
                    dvs.append(' ').append(tags[k]).append("=\"").append(encodeXML(texts[k])).append('"');
            }
            dvs.append(" sqref=\"").append(sqref).append("\">");
            // Both formulas are unparsed at row 0, column 0 with the book's locale info; a null
            // second formula is left out.
            PZ[] f = { v.m_FirstFormula, v.m_SecondFormula };
            for (int k = 0; k < 2; k++) {
                if (f[k] != null)
                    dvs.append("<formula").append(k + 1).append('>')
                       .append(encodeXML(rb.getCalcEngine().unparse(f[k], rb, null, 0, 0, info).toString()))
                       .append("</formula").append(k + 1).append('>');
            }
            dvs.append("</dataValidation>");
        }
        if (dvs.length() > 0)
            x.append("<dataValidations count=\"").append(sh.getValidationCount()).append("\">").append(dvs).append("</dataValidations>");

        // hyperlinks: places in the book by location, other targets through the relationships
        JI.D_2 rels = new JI.D_2();
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < sh.getHyperlinkCount(); i++) {
            U.E_2 link = sh.getHyperlink(i);
            HK b = link.getBounds();
            links.append("<hyperlink ref=\"").append(colName(b.getCol1())).append(b.getRow1() + 1).append(':')
                 .append(colName(b.getCol2())).append(b.getRow2() + 1).append('"');
            // Type 2 links stay inside the book as a location. Every other type becomes a
            // relationship of the sheet whose target is the link string.
            if (link.getType() == 2) {
                links.append(" location=\"").append(encodeXML(link.getLinkString())).append('"');
            } else {
                String id = rels.GenerateRelationId();
                JI.B_2 rel = new JI.B_2(encodeXML(link.getLinkString()), officeRelationshipsNs + "/hyperlink");
                // Marked external, since the target lies outside the package.
                rel.external = true;
                rels.Add(id, rel);
                links.append(" r:id=\"").append(id).append('"');
            }
            if (link.getToolTipString() != null)
                links.append(" tooltip=\"").append(encodeXML(link.getToolTipString())).append('"');
            links.append("/>");
        }
        if (links.length() > 0)
            x.append("<hyperlinks>").append(links).append("</hyperlinks>");

        // Each print flag is written as 1 or 0.
        x.append("<printOptions headings=\"").append(context.isPrintRowHeading() ? 1 : 0)
         .append("\" gridLines=\"").append(context.isPrintGridLines() ? 1 : 0)
         .append("\" horizontalCentered=\"").append(context.isPrintHCenter() ? 1 : 0)
         .append("\" verticalCentered=\"").append(context.isPrintVCenter() ? 1 : 0).append("\"/>");
        // Margins are written in whatever unit the context returns them.
        x.append("<pageMargins left=\"").append(context.getPrintLeftMargin()).append("\" right=\"").append(context.getPrintRightMargin())
         .append("\" top=\"").append(context.getPrintTopMargin()).append("\" bottom=\"").append(context.getPrintBottomMargin())
         .append("\" header=\"").append(context.getPrintHeaderMargin()).append("\" footer=\"").append(context.getPrintFooterMargin()).append("\"/>");
        // Scale and fit counts are written as the context gives them; fitToPage in sheetPr decides
        // which of the two applies.
        x.append("<pageSetup paperSize=\"").append(context.getPrintPaperSize()).append("\" scale=\"").append(context.getPrintScale())
         .append("\" fitToWidth=\"").append(context.getPrintScaleFitHPages()).append("\" fitToHeight=\"").append(context.getPrintScaleFitVPages())
         .append("\" orientation=\"").append(context.isPrintLandscape() ? "landscape" : "portrait").append("\"/>");
        // headerFooter is written even when both texts are empty; each text is added only when
        // non-empty.
        String header = context.getPrintHeader(), footer = context.getPrintFooter();
        x.append("<headerFooter>");
        if (header != null && header.length() > 0)
            x.append("<oddHeader>").append(encodeXML(header)).append("</oddHeader>");
        if (footer != null && footer.length() > 0)
            x.append("<oddFooter>").append(encodeXML(footer)).append("</oddFooter>");
        x.append("</headerFooter>");
        // page breaks, each at the first row (column) after it
        StringBuilder breaks = new StringBuilder();
        int n = 0;
        // For example, breaks after rows 10 and 25: getNextRowPageBreak(0) gives 10, (11) gives 25
        // and (26) gives -1, so n ends at 2.
        for (int b = context.getNextRowPageBreak(0); b >= 0; b = context.getNextRowPageBreak(b + 1), n++)
            breaks.append("<brk id=\"").append(b).append("\" max=\"16383\" man=\"1\"/>");
        if (n > 0)
            x.append("<rowBreaks count=\"").append(n).append("\" manualBreakCount=\"").append(n).append("\">").append(breaks).append("</rowBreaks>");
        breaks.setLength(0);
        n = 0;
        for (int b = context.getNextColPageBreak(0); b >= 0; b = context.getNextColPageBreak(b + 1), n++)
            breaks.append("<brk id=\"").append(b).append("\" max=\"1048575\" man=\"1\"/>");
        if (n > 0)
            x.append("<colBreaks count=\"").append(n).append("\" manualBreakCount=\"").append(n).append("\">").append(breaks).append("</colBreaks>");
        // shapes() writes the sheet's other parts and returns the drawing elements that close the
        // worksheet. It receives rels already holding the hyperlinks, so all relationship ids stay
        // distinct.
        return x.append(shapes(s + 1, sh, rels)).append("</worksheet>");
    }

    /**
     * Writes the auto filter's range and the conditions of each column that is not showing all:
     * equals conditions joined by or as a list of values (blank for a blank cell), others as
     * custom conditions, where a blank cell is a space. The FilterDatabase name is among the
     * book's defined names.
     */
    /** The attributes of a modern password hash h as read (UL), none where h is null. */
    private static void hash(StringBuilder x, String prefix, String[] h) {
        // Value i of h goes under attribute name i from UF.hashAttrs(prefix). Nothing is written
        // when h is null.
        String[] n = UF.hashAttrs(prefix);
        for (int i = 0; h != null && i < n.length; i++)
            x.append(' ').append(n[i]).append("=\"").append(encodeXML(h[i])).append('"');
    }

    private static void autoFilter(StringBuilder x, T.DataFilter f) {
        // The filter's range is written in area form, even for a single cell.
        HK ref = f.getAutoFilterRef();
        x.append("<autoFilter ref=\"").append(area(ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2())).append("\">");
        // colId is the condition's index i, so columns skipped as showing all still take their
        // positions.
        for (int i = 0; i < f.getAutoFilterCount(); i++) {
            T.N_2 col = f.getAutoFilter(i);
            T.N_2.Cond[] c = { col.O(), col.P() };
            if (col.isShowAll())
                continue;
            // The list form is used only when every active condition is an equals condition and
            // the two are not joined by S() with both active; blank is set by any active condition
            // with no value.
            boolean list = !col.S() || !c[0].B || !c[1].B, blank = false;
            for (T.N_2.Cond d : c) {
                list &= !d.B || d.op == 2;  // equals
                blank |= d.B && d.value == null;
            }
            // For example, with S() false and active conditions equal "x" and equal null, this
            // writes filters blank="1" with one filter val="x".
            x.append("<filterColumn colId=\"").append(i).append("\">").append(list ? "<filters" + (blank ? " blank=\"1\">" : ">")
                : "<customFilters" + (col.S() && c[0].B && c[1].B ? " and=\"1\">" : ">"));
            for (T.N_2.Cond d : c) {
                // In list form a null value is covered by the blank attribute, so it writes no
                // filter element.
                if (d.B && list && d.value != null)
                    x.append("<filter val=\"").append(encodeXML(d.value)).append("\"/>");
                else if (d.B && !list)
                    x.append("<customFilter operator=\"").append(filterOps[d.op - 1]).append("\" val=\"")
                      .append(d.value == null ? " " : encodeXML(d.value)).append("\"/>");
            }
            x.append(list ? "</filters>" : "</customFilters>").append("</filterColumn>");
        }
        x.append("</autoFilter>");
    }

    /**
     * Writes the drawing part (DrawingML shapes kept from reading, pictures and charts), the comments
     * and the VML part (comment boxes and combo boxes) of a sheet, and the sheet's relationships
     * (rels holds those of the hyperlinks already); returns the worksheet elements that refer to
     * the parts.
     */
    private String shapes(int n, YH sh, JI.D_2 rels) throws CellException {
        // xdr collects DrawingML anchors for the drawing part, and vml collects legacy VML shapes
        // for comment boxes and combo boxes.
        StringWriter xdr = new StringWriter(), vml = new StringWriter();
        // Maps each encoded author name to its authorId; the keys are already encoded and are
        // written as they are.
        LinkedHashMap<String, Integer> authors = new LinkedHashMap<String, Integer>();
        StringBuilder comments = new StringBuilder();
        JI.D_2 drawingRels = new JI.D_2();
        // A sheet without a drawing writes no drawing, comments or VML parts, but its pivot tables
        // are still written.
        S.II_2 d = sh.hasDrawing() ? sh.getDrawingImpl() : null;
        for (int i = 0; d != null && i < d.getShapeCount(); i++) {
            S.JB shape = d.getShapeImpl(i);
            // the sheet's own validation combo box is not part of the file, nor are the drop-downs
            // that a pivot table or filter makes again
            if (shape.isTransient() || shape instanceof TJ && ((TJ) shape).isUsedByFilter())
                continue;
            // A comment is written twice: as a VML box and as an entry of the comments part. A
            // null author counts as an empty name.
            if (shape instanceof S.C_2 && ((S.C_2) shape).isComment()) {
                S.C_2 note = (S.C_2) shape;
                new GB().Serialize(vml, note, helper);
                comments.append("<comment ref=\"").append(colName(note.getCol())).append(note.getRow() + 1)
                        .append("\" authorId=\"").append(index(authors, encodeXML(note.getAuthor() == null ? "" : note.getAuthor())))
                        .append("\"><text><t xml:space=\"preserve\">").append(encodeXML(note.m_ct.getText())).append("</t></text></comment>");
            } else if (shape instanceof S.C_2 && ((S.C_2) shape).getOpenXMLStringBuffer() != null) {
                new W_2().Serialize(xdr, shape, helper);
            } else if (shape instanceof TJ && ((TJ) shape).m_eControl == 20) {
                // the combo boxes that SB reads
                new AB().Serialize(vml, shape, helper);
            } else if (shape instanceof S.C_2 && shape.getAutoShapeType() <= 3) {
                shape(xdr, sh, (S.C_2) shape);
            } else if (shape instanceof ChartShape) {
                chart(xdr, (ChartShape) shape, drawingRels);
            } else if (shape instanceof S.JC && ((S.JC) shape).hasImage()) {
                picture(xdr, (S.JC) shape, drawingRels, null);
            } else if (shape instanceof S.DZ) {
                group(xdr, sh, (S.DZ) shape, drawingRels);
            }
        }
        StringBuilder refs = new StringBuilder();
        // The drawing part and its relationship exist only if some shape wrote into xdr; the
        // drawing's rels part only if a chart or picture added one.
        if (xdr.getBuffer().length() > 0) {
            part("/xl/drawings/drawing" + n + ".xml", openXmlPrefix + "officedocument.drawing+xml",
                    "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\" "
                    + "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"" + officeRelationshipsNs + "\">"
                    + xdr + "</xdr:wsDr>");
            if (!drawingRels.rels.isEmpty())
                drawingRels.Save(book, "/xl/drawings/_rels/drawing" + n + ".xml.rels");
            String id = rels.GenerateRelationId();
            rels.Add(id, new JI.B_2("../drawings/drawing" + n + ".xml", officeRelationshipsNs + "/drawing"));
            refs.append("<drawing r:id=\"").append(id).append("\"/>");
        }
        // The comments part is linked only through the sheet's relationships, so no worksheet
        // element refers to it.
        if (comments.length() > 0) {
            StringBuilder c = new StringBuilder("<comments xmlns=\"" + spreadsheetMlNs + "\"><authors>");
            for (String a : authors.keySet())
                c.append("<author>").append(a).append("</author>");
            part("/xl/comments" + n + ".xml", openXmlPrefix + "officedocument.spreadsheetml.comments+xml",
                    c.append("</authors><commentList>").append(comments).append("</commentList></comments>"));
            rels.Add(rels.GenerateRelationId(), new JI.B_2("../comments" + n + ".xml", officeRelationshipsNs + "/comments"));
        }
        // Comment boxes and combo boxes share one VML part, referred to by the legacyDrawing
        // element.
        if (vml.getBuffer().length() > 0) {
            part("/xl/drawings/vmlDrawing" + n + ".vml", openXmlPrefix + "officedocument.vmlDrawing",
                    "<xml xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" "
                    + "xmlns:x=\"urn:schemas-microsoft-com:office:excel\">" + vml + "</xml>");
            String id = rels.GenerateRelationId();
            rels.Add(id, new JI.B_2("../drawings/vmlDrawing" + n + ".vml", officeRelationshipsNs + "/vmlDrawing"));
            refs.append("<legacyDrawing r:id=\"").append(id).append("\"/>");
        }
        // Pivot tables add their relationships to rels before it is saved, so they share its id
        // sequence.
        pivotTables(sh, rels);
        // A sheet with no links, drawings, comments or pivot tables gets no rels part.
        if (!rels.rels.isEmpty())
            rels.Save(book, "/xl/worksheets/_rels/sheet" + n + ".xml.rels");
        return refs.toString();
    }

    /**
     * Writes the pivot tables of a sheet (V/AJ writes each definition), related from the sheet,
     * each relating to the definition part of its cache, as write names it.
     */
    private void pivotTables(YH sh, JI.D_2 rels) {
        for (int i = 0; i < sh.getPivotRangeCount(); i++) {
            V.CJ p = sh.getPivotRangeImpl(i);
            // The counter runs across the whole book, so the table parts of different sheets never
            // share a name.
            String name = "pivotTables/pivotTable" + ++pivotTableParts + ".xml";
            part("/xl/" + name, openXmlPrefix + "officedocument.spreadsheetml.pivotTable+xml", new V.AJ().writeTable(p));
            JI.D_2 own = new JI.D_2();
            // The target is built from the cache's index + 1, matching the pivotCacheDefinition
            // name write gave the cache.
            own.Add(own.GenerateRelationId(), new JI.B_2("../pivotCache/pivotCacheDefinition" + (p.getCache().getIndex() + 1) + ".xml",
                    officeRelationshipsNs + "/pivotCacheDefinition"));
            own.Save(book, "/xl/pivotTables/_rels/pivotTable" + pivotTableParts + ".xml.rels");
            rels.Add(rels.GenerateRelationId(), new JI.B_2("../" + name, officeRelationshipsNs + "/pivotTable"));
        }
    }

    /**
     * Writes a chart's part (ChartPart) and the graphic frame of the drawing that refers to it
     * through the drawing's relationships (rels).
     */
    private void chart(StringWriter xdr, ChartShape chart, JI.D_2 rels) throws CellException {
        // The counter runs across the book, so every chart part has a distinct number.
        String name = "charts/chart" + (++charts) + ".xml";
        part("/xl/" + name, openXmlPrefix + "officedocument.drawingml.chart+xml", ChartPart.write(chart));
        String id = rels.GenerateRelationId();
        rels.Add(id, new JI.B_2("../" + name, officeRelationshipsNs + "/chart"));
        XdrShapeWriter w = new XdrShapeWriter();
        xdr.write("<xdr:twoCellAnchor>");
        w.writeAnchor(chart, xdr, helper);
        xdr.write("<xdr:graphicFrame macro=\"\"><xdr:nvGraphicFramePr>");
        w.writeNonVisualProps(xdr, chart, helper);
        // The frame's xfrm is all zeros; the chart's position comes from the anchor written before
        // it.
        xdr.write("<xdr:cNvGraphicFramePr/></xdr:nvGraphicFramePr><xdr:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></xdr:xfrm>"
            + "<a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\"><c:chart xmlns:c=\""
            + "http://schemas.openxmlformats.org/drawingml/2006/chart\" r:id=\"" + id + "\"/></a:graphicData></a:graphic>"
            + "</xdr:graphicFrame><xdr:clientData/></xdr:twoCellAnchor>");
    }

    /**
     * Writes a picture's anchor and markup; its image goes into a media part that the drawing's
     * relationships (rels) point to. The crop is in thousandths of a percent of each edge.
     */
    private void picture(StringWriter xdr, S.JC pic, JI.D_2 rels, String xfrm) {
        // The image must have at least one byte, since its kind is read from data[0].
        byte[] data = pic.getImage();
        // the image kind by the first byte of its file
        String ext = data[0] == (byte) 0x89 ? "png" : data[0] == (byte) 0xFF ? "jpeg" : data[0] == 'G' ? "gif"
            : data[0] == 'B' ? "bmp" : data[0] == (byte) 0xD7 ? "wmf" : "emf";
        String name = "media/image" + (++images) + "." + ext;
        // Metafile kinds get an "x-" content type, so wmf becomes "image/x-wmf", while png stays
        // "image/png".
        book.CreatePart("/xl/" + name, "image/" + (ext.endsWith("mf") ? "x-" : "") + ext).write(data, 0, data.length);
        String id = rels.GenerateRelationId();
        rels.Add(id, new JI.B_2("../" + name, officeRelationshipsNs + "/image"));
        XdrShapeWriter w = new XdrShapeWriter();
        // With xfrm null the picture has its own anchor. Inside a group, the caller gives the
        // picture's child xfrm and the group supplies the anchor.
        if (xfrm == null) {
            xdr.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
            w.writeAnchor(pic, xdr, helper);
        }
        xdr.write("<xdr:pic><xdr:nvPicPr>");
        w.writeNonVisualProps(xdr, pic, helper);
        // Crop fractions are scaled by 100000, so a crop of 0.25 writes 25000.
        xdr.write("<xdr:cNvPicPr><a:picLocks noChangeAspect=\"1\"/></xdr:cNvPicPr></xdr:nvPicPr><xdr:blipFill><a:blip r:embed=\""
            + id + "\"/><a:srcRect l=\"" + Math.round(pic.getCropLeft() * 100000) + "\" t=\"" + Math.round(pic.getCropTop() * 100000)
            + "\" r=\"" + Math.round(pic.getCropRight() * 100000) + "\" b=\"" + Math.round(pic.getCropBottom() * 100000)
            + "\"/><a:stretch><a:fillRect/></a:stretch></xdr:blipFill><xdr:spPr>" + (xfrm == null ? "" : xfrm)
            + "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></xdr:spPr></xdr:pic>"
            + (xfrm == null ? "<xdr:clientData/></xdr:twoCellAnchor>" : ""));
    }

    /**
     * Writes a group (of pictures) at its anchor: its position in EMUs with its coordinate space
     * as the child extent, then each picture with its child anchor in that space.
     */
    private void group(StringWriter xdr, YH sh, S.DZ g, JI.D_2 rels) throws CellException {
        XdrShapeWriter w = new XdrShapeWriter();
        O.LI r = new O.LI();
        // The group's rectangle in EMUs, from its client anchor, becomes the group's own offset
        // and extent.
        sh.getDrawingClient().getRectEMUs((QC) g.getClientAnchorReadOnly(), r);
        xdr.write("<xdr:twoCellAnchor>");
        w.writeAnchor(g, xdr, helper);
        xdr.write("<xdr:grpSp><xdr:nvGrpSpPr>");
        w.writeNonVisualProps(xdr, g, helper);
        O.PZ cs = g.getCoordinateSpaceReadOnly();
        // chOff and chExt carry the group's coordinate space, in which each child's anchor is
        // given.
        xdr.write("<xdr:cNvGrpSpPr/></xdr:nvGrpSpPr><xdr:grpSpPr><a:xfrm>" + xfrm("", r.left, r.top, r.right - r.left, r.bottom - r.top)
            + xfrm("ch", cs.left, cs.top, cs.right - cs.left, cs.bottom - cs.top) + "</a:xfrm></xdr:grpSpPr>");
        for (int i = 0; i < g.getShapeCount(); i++) {
            S.JB s = g.getShapeImpl(i);
            O.PZ c = s.getChildAnchorReadOnly();
            // Only children that are pictures with an image are written, each with its child
            // anchor as its xfrm.
            if (s instanceof S.JC && ((S.JC) s).hasImage())
                picture(xdr, (S.JC) s, rels, "<a:xfrm>" + xfrm("", c.left, c.top, c.right - c.left, c.bottom - c.top) + "</a:xfrm>");
        }
        xdr.write("</xdr:grpSp><xdr:clientData/></xdr:twoCellAnchor>");
    }

    /**
     * Writes a shape made in the program (kind 0 rectangle, 1 oval, 2 line, 3 text box) at its anchor:
     * its geometry, fill, line colour and width (in EMUs) and its text, a paragraph to a line.
     */
    private void shape(StringWriter xdr, YH sh, S.C_2 s) throws CellException {
        XdrShapeWriter w = new XdrShapeWriter();
        O.LI r = new O.LI();
        // The shape's rectangle in EMUs from its client anchor becomes the a:xfrm of its spPr.
        sh.getDrawingClient().getRectEMUs((QC) s.getClientAnchorReadOnly(), r);
        int k = s.getAutoShapeType();
        xdr.write("<xdr:twoCellAnchor>");
        w.writeAnchor(s, xdr, helper);
        xdr.write("<xdr:sp macro=\"\" textlink=\"\"><xdr:nvSpPr>");
        w.writeNonVisualProps(xdr, s, helper);
        // Kind 1 writes an ellipse, kind 2 a line, and kinds 0 and 3 a rect; kind 3 is also marked
        // as a text box.
        xdr.write("<xdr:cNvSpPr" + (k == 3 ? " txBox=\"1\"" : "") + "/></xdr:nvSpPr><xdr:spPr><a:xfrm>"
            + xfrm("", r.left, r.top, r.right - r.left, r.bottom - r.top) + "</a:xfrm><a:prstGeom prst=\""
            + (k == 1 ? "ellipse" : k == 2 ? "line" : "rect") + "\"><a:avLst/></a:prstGeom>"
            + (k == 2 ? "" : "<a:solidFill>" + srgb(s.getFillColor()) + "</a:solidFill>") + "<a:ln w=\"" + s.getLineWidth()
            + "\"><a:solidFill>" + srgb(s.getLineColor()) + "</a:solidFill></a:ln></xdr:spPr>");
        if (s.getText() != null)
            xdr.write("<xdr:txBody><a:bodyPr/><a:p><a:r><a:t>"
                + encodeXML(s.getText()).replace("\n", "</a:t></a:r></a:p><a:p><a:r><a:t>") + "</a:t></a:r></a:p></xdr:txBody>");
        xdr.write("</xdr:sp><xdr:clientData/></xdr:twoCellAnchor>");
    }

    private static String srgb(int rgb) {
        // Keeps the low 24 bits as six hex digits, so 0x12FF8000 writes val="FF8000".
        return String.format("<a:srgbClr val=\"%06X\"/>", rgb & 0xFFFFFF);
    }

    /** The offset and extent of an a:xfrm (ch "ch": its child offset and extent). */
    private static String xfrm(String ch, long x, long y, long cx, long cy) {
        // An empty ch writes off and ext; any other ch writes chOff and chExt.
        return "<a:" + (ch.isEmpty() ? "off" : "chOff") + " x=\"" + x + "\" y=\"" + y + "\"/><a:" + (ch.isEmpty() ? "ext" : "chExt")
            + " cx=\"" + cx + "\" cy=\"" + cy + "\"/>";
    }

    private static String color(String tag, int rgb) {
        StringWriter w = new StringWriter();
        // Sets the top byte to 0xFF before handing the colour to SerializeRgbColor, so only the
        // low 24 bits of rgb come from the caller.
        SerializeRgbColor(w, tag, 0xFF000000 | rgb);
        return w.toString();
    }

    /**
     * Index of the cell format among the xf entries, adding it (with its font, fill, border and
     * number format) when it is new.
     */
    private int xfIndex(EC f, RI rb, BI.E_2 info) throws CellException {
        O.UI pal = rb.getPalette();

        BI.T_2 code = new BI.T_2();
        // The format is unparsed to its code text with the book's locale info.
        f.getValueFormatObject().unparse(rb.getGroup(), info, code);
        // A code that matches a built-in entry exactly uses that entry's id, so "0.00" gives 2.
        // The null entries never match, because the code text is never null.
        int numFmt = java.util.Arrays.asList(builtinFormats).indexOf(code.toString());
        if (numFmt < 0)
            numFmt = 164 + index(numFmts, code.toString());

        // The cell's font is taken over a copy of the book's default font, so properties it leaves
        // out keep the default.
        O.T_2 font = f.getFont(new O.T_2(rb.getDefaultFont()));
        // Size is written in points (height / 20), and the colour comes from the palette. Fonts
        // that are equal in every written property share one id.
        int fontId = index(fonts, "<font>" + (font.getBold() ? "<b/>" : "") + (font.getItalic() ? "<i/>" : "")
                + (font.getStrikeout() ? "<strike/>" : "") + (font.getUnderline() ? "<u/>" : "")
                + "<sz val=\"" + font.getHeight() / 20.0 + "\"/>" + color("color", pal.getRGB(font.getColor()))
                + "<name val=\"" + encodeXML(font.getName()) + "\"/></font>");

        int p = f.getPattern();
        // Pattern 0 makes the reserved "none" fill XML and so finds index 0; any other pattern
        // writes its fg and bg colours from the palette.
        int fillId = index(fills, p == 0 ? "<fill><patternFill patternType=\"none\"/></fill>"
                : "<fill><patternFill patternType=\"" + patterns[p] + "\">" + color("fgColor", pal.getRGB(f.getPatternFGIndex()))
                + color("bgColor", pal.getRGB(f.getPatternBGIndex())) + "</patternFill></fill>");

        // Sides are always written in the order left, right, top, bottom, so equal borders build
        // equal keys and share one id.
        int borderId = index(borders, "<border>" + line("left", f.getLeftBorder(), f.getLeftBorderColor())
                + line("right", f.getRightBorder(), f.getRightBorderColor()) + line("top", f.getTopBorder(), f.getTopBorderColor())
                + line("bottom", f.getBottomBorder(), f.getBottomBorderColor()) + "<diagonal/></border>");

        // xfId 0 refers to the single cellStyleXfs entry that styles() writes.
        StringBuilder xf = new StringBuilder("<xf numFmtId=\"" + numFmt + "\" fontId=\"" + fontId + "\" fillId=\"" + fillId
                + "\" borderId=\"" + borderId + "\" xfId=\"0\" applyNumberFormat=\"1\" applyFont=\"1\" applyFill=\"1\""
                + " applyBorder=\"1\" applyAlignment=\"1\" applyProtection=\"1\"><alignment horizontal=\"");
        int rot = f.getOrientation();
        xf.append(hAlign[f.getHorizontalAlignment()]).append("\" vertical=\"").append(vAlign[f.getVerticalAlignment()]).append('"');
        if (f.isWordWrap())
            xf.append(" wrapText=\"1\"");
        // Rotation is written only for 1 to 180 or for 255; 0 and other values leave the attribute
        // out.
        if (rot > 0 && rot <= 180 || rot == 255)
            xf.append(" textRotation=\"").append(rot).append('"');
        xf.append("/><protection locked=\"").append(f.isLocked() ? 1 : 0).append("\" hidden=\"").append(f.isHidden() ? 1 : 0).append("\"/></xf>");
        // Formats that write the same XML share one xf index.
        return index(xfs, xf.toString());
    }

    /**
     * The differential format of a conditional format: only its defined font and fill properties
     * (for a solid fill the colour goes into bgColor, as readers of dxf expect).
     */
    private static String dxf(EC f, O.UI pal) {
        // Only properties the format marks as defined are written: codes 2 bold, 3 italic, 5
        // strike, 4 underline, 6 font colour, 13 fill. The font element is written even when it is
        // empty.
        StringBuilder x = new StringBuilder("<dxf><font>");
        if (f.isDefineProp((short) 2))
            x.append("<b val=\"").append(f.isFontBold() ? 1 : 0).append("\"/>");
        if (f.isDefineProp((short) 3))
            x.append("<i val=\"").append(f.isFontItalic() ? 1 : 0).append("\"/>");
        if (f.isDefineProp((short) 5))
            x.append("<strike val=\"").append(f.isFontStrikeout() ? 1 : 0).append("\"/>");
        if (f.isDefineProp((short) 4))
            x.append("<u val=\"").append(f.isFontUnderline() ? "single" : "none").append("\"/>");
        if (f.isDefineProp((short) 6))
            x.append(color("color", pal.getRGB(f.getFontColorIndex())));
        x.append("</font>");
        if (f.isDefineProp((short) 13)) {
            int fg = pal.getRGB(f.getPatternFGIndex());
            // For a pattern of 1, bgColor gets the fg colour; otherwise it gets the pattern's own
            // bg colour.
            x.append("<fill><patternFill patternType=\"").append(patterns[f.getPattern()]).append("\">").append(color("fgColor", fg))
             .append(color("bgColor", f.getPattern() == 1 ? fg : pal.getRGB(f.getPatternBGIndex()))).append("</patternFill></fill>");
        }
        return x.append("</dxf>").toString();
    }

    private static String line(String side, int style, int rgb) {
        // Style 0 writes an empty side such as "<left/>".
        return style == 0 ? "<" + side + "/>"
                : "<" + side + " style=\"" + lineStyles[style] + "\">" + color("color", rgb) + "</" + side + ">";
    }

    private StringBuilder styles() {
        // The child elements are appended in the order the styleSheet schema lists them.
        StringBuilder x = new StringBuilder("<styleSheet xmlns=\"" + spreadsheetMlNs + "\">");
        // numFmts is written only when some cell used a code that is not built in.
        if (!numFmts.isEmpty()) {
            x.append("<numFmts count=\"").append(numFmts.size()).append("\">");
            for (java.util.Map.Entry<String, Integer> e : numFmts.entrySet())
                x.append("<numFmt numFmtId=\"").append(164 + e.getValue()).append("\" formatCode=\"").append(encodeXML(e.getKey())).append("\"/>");
            x.append("</numFmts>");
        }
        table(x, "fonts", fonts);
        table(x, "fills", fills);
        table(x, "borders", borders);
        // A single cell style xf, which every cellXfs entry refers to through xfId 0.
        x.append("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
        table(x, "cellXfs", xfs);
        // One Normal cell style on that single style xf.
        x.append("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
        // dxfs is written even when no conditional rule was found, with count 0.
        table(x, "dxfs", dxfs);
        return x.append("</styleSheet>");
    }

    private static void table(StringBuilder x, String tag, LinkedHashMap<String, Integer> table) {
        // count is the table's size, which matches the entries written, since every entry in it is
        // written.
        x.append('<').append(tag).append(" count=\"").append(table.size()).append("\">");
        for (String s : table.keySet())
            x.append(s);
        x.append("</").append(tag).append('>');
    }
}
