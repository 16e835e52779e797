package R;

import BI.D_2;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * This class parses ONLY VML. It is not a parser of a complete package or the like.
 */

public class VmlShapeParser {
    /**
     * Parse the VML type attribute defaults and store them for use by actual, placed
     * shapes.
     */
    public void ParseShapeType(Element oneType, YH oxSheet, LL defs) throws D_2 {
        String id = JI.J_2.getAttribute(oneType, "id");

        oxSheet.getDrawingImpl();
        // Every shape type id is stored with the same value, so all parsed types get the same
        // default.
        defs.G.put(id, "202");
    }

    /**
     * Parse the actual shapes by building their model members in the sheet.
     */
    // First rough cut: we only allow one or two property settings - the
    // rest are ignored/defaulted.
    public void ParseShape(Element shapeV, YH oxSheet) throws D_2 {
        // Each shape is added as auto shape kind 4 with a new client anchor, before any attribute
        // is parsed.
        S.C_2 oneShape = (S.C_2) oxSheet.getDrawingImpl().addAutoShape((short) 4, new QC());

        // Parse out the style portions by sending the actual attr value up
        parseStyle(oneShape, shapeV);
        parseShapeAttributes(oneShape, shapeV);
        parseClientData(oneShape, shapeV);

        // The textbox is parsed last, after the anchor has been set from the client data.
        parseTextbox(oneShape, shapeV);
    }

    /**
     * Handle the v:textbox: get the textbox's style and parse out anything that's
     * remotely interesting.
     */
    private void parseTextbox(S.C_2 oneShape, Element shapeV) {
        Element textbox = JI.J_2.getChildNodeByTagName(shapeV, "v:textbox");
        // If the textbox element is missing, what happens here depends on JI.J_2; toStyleMap
        // returns an empty map for a null style.
        String tboxStyle = JI.J_2.getAttribute(textbox, "style");
        Hashtable styleMap = toStyleMap(tboxStyle);
        parseLayoutFlow(oneShape, styleMap);
    }

    /**
     * Handle mso-layout-flow-alt and layout-flow.
     */
    private void parseLayoutFlow(S.C_2 oneShape, Hashtable styleMap) {
        String msoFlow = (String) styleMap.get("mso-layout-flow-alt");
        String flow = (String) styleMap.get("layout-flow");

        if (msoFlow == null) {
            if (flow != null && flow.equalsIgnoreCase("vertical")) {
            }
        }
    }

    /**
     * Parse the client data, notably the shape's anchor.
     */
    private void parseClientData(S.C_2 oneShape, Element shapeV) {
        Element clientData = JI.J_2.getChildNodeByTagName(shapeV, "x:ClientData");
        Element moveAndSize = JI.J_2.getChildNodeByTagName(clientData, "x:MoveWithCells");
        Element sizeWithCells = JI.J_2.getChildNodeByTagName(clientData, "x:SizeWithCells");
        Element anchor = JI.J_2.getChildNodeByTagName(clientData, "x:Anchor");

        // The anchor element sets the client anchor, while Row and Column below set the shape's
        // row and column separately.
        parseAnchor(oneShape, anchor);

        // Some attempt to preserve VML anchoring
        Element rowElement = JI.J_2.getChildNodeByTagName(clientData, "x:Row");
        int row = 0;
        if (rowElement != null) {
            String rowString = JI.J_2.getValue(rowElement);
            // A Row value that is not an integer throws NumberFormatException, which is not caught
            // here, so the whole shape parse fails.
            row = Integer.parseInt(rowString);
            // The cast to short truncates row numbers above 32767.
            oneShape.setRow((short) row);
        }

        Element columnElement = JI.J_2.getChildNodeByTagName(clientData, "x:Column");
        int column = 0;
        if (columnElement != null) {
            String columnString = JI.J_2.getValue(columnElement);
            column = Integer.parseInt(columnString);
            oneShape.setCol((short) column);
        }

        double xOffset1 = column + 1.5;
        double yOffset1 = row + 0.5;
        double xOffset2 = column + 4.0;
        double yOffset2 = row + 5.0;

        Element hAlign = JI.J_2.getChildNodeByTagName(clientData, "x:TextHAlign");
        Element vAlign = JI.J_2.getChildNodeByTagName(clientData, "x:TextVAlign");
    }

    /**
     * A cell size of zero gives an offset of 0 instead of a division by zero. Columns are scaled
     * to 1024 units and rows to 256: the size in twips is converted to pixels (twips / 1440 * 96),
     * and the offset is scaled by that. For example, a 960-twip column is 64 pixels, so an offset
     * of 32 gives 32 * 1024 / 64 = 512.
     */
    public void convertShapeOffsetsFromEmus(QC clientAnchor, O.LI gcs, O.PZ offsets) {
        if (gcs.left == 0)
            clientAnchor.m_nC1 = 0;
        else
            clientAnchor.m_nC1 = (short) (int) (offsets.left * 1024.0 / (((int) (gcs.left / 1440.0 * 96.0))));
        if (gcs.right == 0)
            clientAnchor.m_nC2 = 0;
        else
            clientAnchor.m_nC2 = (short) (int) (offsets.right * 1024.0 / (((int) (gcs.right / 1440.0 * 96.0))));
        if (gcs.top == 0)
            clientAnchor.m_nR1 = 0;
        else
            clientAnchor.m_nR1 = (short) (int) (offsets.top * 256.0 / (gcs.top / 1440.0 * 96.0));
        if (gcs.bottom == 0)
            clientAnchor.m_nR2 = 0;
        else
            clientAnchor.m_nR2 = (short) (int) ((long) (offsets.bottom * 256.0) / (gcs.bottom / 1440.0 * 96.0));
    }

    /**
     * Parse the anchor position of the shape: the anchor lists column, offset, row and
     * offset for the first and then for the second corner.
     */
    private void parseAnchor(S.C_2 oneShape, Element anchor) {
        // Any parse or indexing error, such as fewer than eight values, is printed and ignored, so
        // the shape keeps its default anchor.
        try {
            String anchorString = JI.J_2.getValue(anchor);
            anchorString = anchorString.trim();
            // The anchor is eight comma-separated integers: column, column offset, row, row offset
            // for the first corner, then the same four for the second corner.
            String[] anchors = anchorString.split(",");
            QC qca = (QC) oneShape.getClientAnchor();
            int row1 = Integer.parseInt(anchors[2].trim());
            int col1 = Integer.parseInt(anchors[0].trim());
            int row2 = Integer.parseInt(anchors[6].trim());
            int col2 = Integer.parseInt(anchors[4].trim());
            qca.setRow1(row1);
            qca.setCol1(col1);
            qca.setRow2(row2);
            qca.setCol2(col2);

            O.PZ offsets = new O.PZ();
            offsets.set((short) Integer.parseInt(anchors[1].trim()), // left
                (short) Integer.parseInt(anchors[3].trim()), // top
                (short) Integer.parseInt(anchors[5].trim()), // right
                (short) Integer.parseInt(anchors[7].trim()));
            // bottom
            O.LI gcs = new O.LI();
            ((EF) oneShape.m_dg).getRCSize(qca, gcs);
            convertShapeOffsetsFromEmus(qca, gcs, offsets);

            // The anchor is stored back only after the offsets have been converted, so the shape
            // never holds unconverted offsets.
            oneShape.setClientAnchor(qca);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseShapeAttributes(S.C_2 oneShape, Element shapeV) {
    }

    private void parseStyle(S.C_2 oneShape, Element shapeV) {
        String style = JI.J_2.getAttribute(shapeV, "style");
        Hashtable styleMap = toStyleMap(style);
        parseVisibility(oneShape, styleMap);
    }

    private void parseVisibility(S.C_2 oneShape, Hashtable styleMap) {
        String visibility = (String) styleMap.get("visibility");
    }

    /**
     * Declarations are split on ';' and each is split at its first ':'; parts without a colon are
     * skipped, and a repeated key keeps its last value.
     */
    private Hashtable toStyleMap(String style) {
        Hashtable styleMap = new Hashtable();
        if (style != null) {
            String[] styleAttribs = style.split(";");
            String key;
            String value;
            int index;
            for (int i = 0; i < styleAttribs.length; i++) {
                index = styleAttribs[i].indexOf(':');
                if (index < 0)
                    continue;
                key = styleAttribs[i].substring(0, index).trim();
                value = styleAttribs[i].substring(index + 1).trim();
                styleMap.put(key, value);
            }
        }

        return styleMap;
    }

}
