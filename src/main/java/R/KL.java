package R;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Base of the VML parsers that build form-control shapes of a sheet.
 */
public abstract class KL {
    /** The sheet the parsed shapes go to. */
    YH I;

    public abstract boolean ParseShape(Element shape, S.JB newSh, JI.D_2 rels, String shapeId) throws BI.D_2;

    public abstract S.JB ParseShapeType(Element rootNode, YH sheet);

    /**
     * Places the control from an x:Anchor value: column, column offset, row, row offset of the
     * first corner and then of the second corner, offsets in pixels.
     */
    protected void I(TJ shape, Element anchor) {
        // Only a failure of place is caught: fewer than eight values, or one that is not a number,
        // throws out of this method.
        String[] a = JI.J_2.getValue(anchor).trim().split("\\s*,\\s*");
        int[] v = new int[8];
        for (int i = 0; i < 8; i++)
            v[i] = Integer.parseInt(a[i]);
        try {
            place(shape, v);
        } catch (BI.D_2 e) {
            // as in VmlShapeParser.parseAnchor, the shape keeps the anchor it had
            e.printStackTrace();
        }
    }

    /**
     * Sets the shape's cell anchor from column, column offset, row, row offset of the first and
     * then of the second corner (offsets in pixels).
     */
    static void place(S.JB shape, int[] v) throws BI.D_2 {
        QC qca = (QC) shape.getClientAnchor();
        // The corners are set before the cell sizes are read, since the sizes must be those of the
        // new cells.
        qca.setCol1(v[0]);
        qca.setRow1(v[2]);
        qca.setCol2(v[4]);
        qca.setRow2(v[6]);
        O.PZ offsets = new O.PZ();
        offsets.set((short) v[1], (short) v[3], (short) v[5], (short) v[7]);
        O.LI gcs = new O.LI();
        ((EF) shape.m_dg).getRCSize(qca, gcs);
        new VmlShapeParser().convertShapeOffsetsFromEmus(qca, gcs, offsets);
        shape.setClientAnchor(qca);
    }

    /**
     * Splits a CSS style ("a:b;c:d") into property names and values.
     */
    protected HashMap<String, String> Z(String style) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String decl : style.split(";")) {
            int i = decl.indexOf(':');
            // A part without a colon, or with nothing before it, is skipped; the value keeps any
            // later colons, and a repeated name keeps its last value.
            if (i > 0)
                map.put(decl.substring(0, i).trim(), decl.substring(i + 1).trim());
        }
        return map;
    }
}
