/*
 * Base for writers that turn a JI.G_2 book into an OpenXML spreadsheet package. It holds the book,
 * a ZZ context and an LL helper that is given this object, along with the package part paths,
 * content types and namespaces. Subclasses supply Construct(). Static helpers write color elements
 * as XML text into a StringWriter and map names to numeric codes. The inner YF subclasses give
 * border and fill records a compare that returns 0 only when two records match and 1 otherwise.
 */
package R;

import BI.YF;

import O.K_2;

import java.io.StringWriter;
import java.util.HashMap;

public abstract class QL {
    JI.G_2 book;

    ZZ context;
    /**
     * LL receives this inside QL's constructor, before any subclass constructor body has run.
     */
    LL helper;
    /**
     * The content type constants below are built by appending to this prefix, so it must stay
     * above them because static initializers run in textual order.
     */
    static String openXmlPrefix = "application/vnd.openxmlformats-";
    //////////////////////////////////////////////////////////////////////////////////////////////
    // content type and relations related
    //////////////////////////////////////////////////////////////////////////////////////////////
    static String contentTypesPath = "/[Content_Types].xml";
    static String relationshipsContentType = openXmlPrefix + "package.relationships+xml";
    static String officeRelationshipsNs = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    static String openXmlNs = "http://schemas.openxmlformats.org";
    static String sharedStringsPath = "/xl/sharedStrings.xml";
    static String worksheetRelType = officeRelationshipsNs + "/worksheet";
    static String sharedStringsContentType = openXmlPrefix + "officedocument.spreadsheetml.sharedStrings+xml";
    static String stylesContentType = openXmlPrefix + "officedocument.spreadsheetml.styles+xml";
    static String stylesPath = "/xl/styles.xml";
    static String workbookContentType = openXmlPrefix + "officedocument.spreadsheetml.sheet.main+xml";
    static String workbookPath = "/xl/workbook.xml";
    static String workbookRelsPath = "/xl/_rels/workbook.xml.rels";
    static String worksheetContentType = openXmlPrefix + "officedocument.spreadsheetml.worksheet+xml";
    static String xmlContentType = "application/xml";

    static String contentTypesNs = "http://schemas.openxmlformats.org/package/2006/content-types";
    static String spreadsheetMlNs = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

    /**
     * The helper is created last, so book and context are already set when LL gets this object.
     */
    public QL(JI.G_2 book, ZZ context) {
        this.book = book;
        this.context = context;
        this.helper = new LL(this);
    }

    public abstract void Construct();

    /**
     * Values up to 0x3f, negatives included, pass through; 0x40 and 0x41 become 0 and 1 by
     * subtracting 0x40; anything above, such as 0x42, yields defaultColor.
     */
    public static int fixClr(int color, int defaultColor) {
        // turn from 0-64 system to 0-63:
        return color<=0x3f ? color : (color<=0x41 ? color-0x40 : defaultColor);
    }

    /**
     * The table is rebuilt on every call and the match is case-sensitive: "Vertical" gives 1 and
     * "From_Center" gives 5. A name not in the table makes get return null, and Integer.parseInt
     * then throws NumberFormatException.
     */
    public static int StringToExcelGradientStyle(String str) {
        HashMap<String, String> gDict = new HashMap<String, String>();
        gDict.put("Horizontal", "0");
        gDict.put("Vertical", "1");
        gDict.put("Diagonl_Up", "2");
        gDict.put("Diagonl_Down", "3");
        gDict.put("From_Corner", "4");
        gDict.put("From_Center", "5");
        return Integer.parseInt(gDict.get(str));
    }

    /**
     * Returns color unchanged, so SerializeColor writes the index stored in the JZ.
     */
    public static int unfixClr(int color, int defaultColor) {
        return color;
    }

    public static void SerializeColor(StringWriter XDoc, String tag, O.JZ color) {
        // An index-only color is rebuilt from its index passed through unfixClr, so the check
        // below still takes the indexed branch.
        if (color.isIndexOnly()) {
            color = new O.JZ(unfixClr(color.getIndex(), 64));
        }

        XDoc.write("<" + tag +" ");

        if (color.isIndexOnly()) {
            XDoc.write("indexed=\"" + color.getIndex());
        } else {
            int rgb = color.getRGB();

            // Any bit above the low 24 selects the eight-digit form: 0x80FF0000 goes through
            // toHexString8, while 0x00FF0000 goes through toHexString6.
            if ((rgb & ~0xFFFFFF) != 0) {
                XDoc.write("rgb=\"" + K_2.toHexString8(rgb));
            } else {
                XDoc.write("rgb=\"" + K_2.toHexString6(rgb));
            }
        }

        XDoc.write("\" />");
    }

    public static void SerializeRgbColor(StringWriter XDoc, String tag, int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) {
            XDoc.write("<" + tag + " rgb=\"" + K_2.toHexString8(rgb) + "\" />");
        } else {
            XDoc.write("<" + tag + " rgb=\"" + K_2.toHexString6(rgb) + "\" />");
        }
    }

    /**
     * Tests each name in turn, ignoring case: "GreaterThan" gives 5 and "notContains" gives 12.
     * The codes do not follow the test order, an unrecognised name gives 0, and a null argument
     * throws NullPointerException.
     */
    public short getCFOperator(String cFOperatorStr) {
        if (cFOperatorStr.equalsIgnoreCase("between"))
            return 1;
        else if (cFOperatorStr.equalsIgnoreCase("equal"))
            return 3;
        else if (cFOperatorStr.equalsIgnoreCase("greaterThan"))
            return 5;
        else if (cFOperatorStr.equalsIgnoreCase("greaterThanOrEqual"))
            return 7;
        else if (cFOperatorStr.equalsIgnoreCase("lessThan"))
            return 6;
        else if (cFOperatorStr.equalsIgnoreCase("lessThanOrEqual"))
            return 8;
        else if (cFOperatorStr.equalsIgnoreCase("notBetween"))
            return 2;
        else if (cFOperatorStr.equalsIgnoreCase("notEqual"))
            return 4;
        else if (cFOperatorStr.equalsIgnoreCase("notContains"))
            return 12;
        else if (cFOperatorStr.equalsIgnoreCase("beginsWith"))
            return 9;
        else if (cFOperatorStr.equalsIgnoreCase("containsText"))
            return 10;
        else if (cFOperatorStr.equalsIgnoreCase("endsWith"))
            return 11;
        else
            return 0;
    }

    /**
     * Codes run 1 to 17 in test order, with 0 for anything else. This numbering is separate from
     * getCFOperator's: "containsText" is 7 here but 10 there.
     */
    public short getCFType(String cFTypeStr) {
        if (cFTypeStr.equalsIgnoreCase("cellIs"))
            return 1;
        else if (cFTypeStr.equalsIgnoreCase("expression"))
            return 2;
        else if (cFTypeStr.equalsIgnoreCase("aboveAverage"))
            return 3;
        else if (cFTypeStr.equalsIgnoreCase("colorScale"))
            return 4;
        else if (cFTypeStr.equalsIgnoreCase("containsBlanks"))
            return 5;
        else if (cFTypeStr.equalsIgnoreCase("containsErrors"))
            return 6;
        else if (cFTypeStr.equalsIgnoreCase("containsText"))
            return 7;
        else if (cFTypeStr.equalsIgnoreCase("dataBar"))
            return 8;
        else if (cFTypeStr.equalsIgnoreCase("duplicateValues"))
            return 9;
        else if (cFTypeStr.equalsIgnoreCase("endsWith"))
            return 10;
        else if (cFTypeStr.equalsIgnoreCase("iconSet"))
            return 11;
        else if (cFTypeStr.equalsIgnoreCase("notContainsBlanks"))
            return 12;
        else if (cFTypeStr.equalsIgnoreCase("notContainsErrors"))
            return 13;
        else if (cFTypeStr.equalsIgnoreCase("notContainsText"))
            return 14;
        else if (cFTypeStr.equalsIgnoreCase("timePeriod"))
            return 15;
        else if (cFTypeStr.equalsIgnoreCase("top10"))
            return 16;
        else if (cFTypeStr.equalsIgnoreCase("uniqueValues"))
            return 17;
        else
            return 0;
    }

    class ZipArchiveItem {
        String name;
        byte[] data;

        ZipArchiveItem(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    class BordersData extends YF {
        public int[] BorderStyle = new int[5];
        public O.JZ[] BorderColorIndex = new O.JZ[5];

        /**
         * The argument is cast, so anything but a BordersData throws ClassCastException. The
         * result expresses equality only, not an ordering: 0 when all five style and color pairs
         * match, 1 otherwise.
         */
        @Override
        public int compare(BI.II_2 t) {
            BordersData tb = (BordersData) t;
            return (BorderStyle[0] == tb.BorderStyle[0] && BorderColorIndex[0].Equal(tb.BorderColorIndex[0])
                    && BorderStyle[1] == tb.BorderStyle[1] && BorderColorIndex[1].Equal(tb.BorderColorIndex[1])
                    && BorderStyle[2] == tb.BorderStyle[2] && BorderColorIndex[2].Equal(tb.BorderColorIndex[2])
                    && BorderStyle[3] == tb.BorderStyle[3] && BorderColorIndex[3].Equal(tb.BorderColorIndex[3])
                    && BorderStyle[4] == tb.BorderStyle[4] && BorderColorIndex[4].Equal(tb.BorderColorIndex[4]))
                    ? 0 : 1;
        }

        /**
         * Every color slot starts as JZ(0), so compare can call Equal on each slot without a null
         * check; styles start at 0.
         */
        BordersData() {
            BorderColorIndex[0] = new O.JZ(0);
            BorderColorIndex[1] = new O.JZ(0);
            BorderColorIndex[2] = new O.JZ(0);
            BorderColorIndex[3] = new O.JZ(0);
            BorderColorIndex[4] = new O.JZ(0);
        }
    }

    class FillPatternData extends YF {
        int pattern;
        O.JZ fgColor = new O.JZ(0);
        O.JZ bgColor = new O.JZ(0);
        public int GradientVariant;
        public int GradientStyle;

        @Override
        public int compare(BI.II_2 t) {
            // Two records with pattern 0 are equal whatever their colors and gradient values.
            // Otherwise the pattern, both colors (via equals) and both gradient fields must all
            // match.
            FillPatternData fillPatternData = (FillPatternData) t;
            // if neither has a pattern - its ok
            if (fillPatternData.pattern == 0
                    && pattern == 0) return 0;

            return pattern == fillPatternData.pattern
                    && fgColor.equals(fillPatternData.fgColor)
                    && bgColor.equals(fillPatternData.bgColor)
                    && GradientVariant == fillPatternData.GradientVariant
                    && GradientStyle == fillPatternData.GradientStyle
                    ? 0 : 1;
        }

        FillPatternData() {
        }

        /**
         * Stores the given JZ references themselves in place of the JZ(0) defaults; the gradient
         * fields stay 0.
         */
        FillPatternData(int patt, O.JZ fore, O.JZ back) {
            pattern = patt;
            fgColor = fore;
            bgColor = back;
        }
    }
}
