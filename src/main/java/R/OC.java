/*
 * Writes a checkbox shape as VML markup into a StringWriter. Serialize opens a v:shape that points
 * at shape type _x0000_t201, whose definition SerializeShapeType writes, then appends a text box
 * with the shape's text and an x:ClientData block of control settings. The shape's text container,
 * when present, supplies orientation, alignment, font and text. Without one, those parts are left
 * out or take their defaults.
 */
package R;

import java.io.StringWriter;

import O.T_2;
import S.JB;

public class OC extends JH {

    protected OC() {
    }

    /**
     * Orientation 1 and 2 set vertical layout flow with top-to-bottom or bottom-to-top direction,
     * and 3 sets vertical flow only. Any other value keeps the base style.
     */
    protected String getStyle(JB shape) {
        String ret = "mso-direction-alt:auto";

        VC ct = shape.m_ct;
        if (ct != null) {
            switch (ct.getMFText().getOrientationType()) {
                case 1:
                    ret += ";layout-flow:vertical";
                    ret += ";mso-layout-flow-alt:top-to-bottom";
                    break;
                case 2:
                    ret += ";layout-flow:vertical";
                    ret += ";mso-layout-flow-alt:bottom-to-top";
                    break;
                case 3:
                    ret += ";layout-flow:vertical";
            }
        }

        return ret;
    }

    public void Serialize(StringWriter writer, JB shape, LL ctxt) {
        String ostyle = getStyle(shape);

        writer.write("<v:shape id=\"_x0000_s"
                + shape.getID() + "\" type=\"#_x0000_t201\" style=\"" + ostyle +
                "\" filled=\"f\" stroked=\"f\" o:insetmode=\"auto\">");

        writeTextBox(writer, shape);
        writeClientData(writer, shape);

        writer.write("</v:shape>");
    }

    private void writeTextBox(StringWriter writer, JB shape) {
        writer.write("<v:textbox style=\"mso-direction-alt:auto\">");
        writer.write("<div style=\"text-align:left\">");

        VC ct = shape.m_ct;
        String txt = ct != null ? ct.getText() : null;

        if (txt != null && txt.length() > 0) {
            // The whole text is written with the font of the first run, and the text itself is
            // XML-encoded.
            T_2 font = ct.getMFText().getFont(0);
            writer.write("<font face=\"" + font.m_name + "\" size=\"" +
                    font.m_nHeight + "\" color=\"auto\">" + YL.encodeXML(txt) + "</font>");
        }

        writer.write("</div>");
        writer.write("</v:textbox>");
    }

    private void writeClientData(StringWriter writer, JB shape) {
        // The cast requires the shape to be a TJ, which supplies the cell link.
        TJ cbox = (TJ) shape;
        VC ct = shape.m_ct;

        writer.write("<x:ClientData ObjectType=\"Checkbox\">");

        writer.write("<x:MoveWithCells>true</x:MoveWithCells>");
        writer.write("<x:SizeWithCells>true</x:SizeWithCells>");

        String anchor = GetAnchorValue(shape);
        writer.write("<x:Anchor>" + anchor + "</x:Anchor>");

        // Alignment 1, or no text container, is left out of the output. Any other value is written
        // by name.
        if (ct != null && ct.getMFText().getHorizontalAlignment() != 1) {
            String alignment = alignmentName(ct.getMFText().getHorizontalAlignment());
            writer.write("<x:TextHAlign>" + alignment + "</x:TextHAlign>");
        }
        if (ct != null && ct.getMFText().getVerticalAlignment() != 1) {
            String alignment = verticalAlignmentName(ct.getMFText().getVerticalAlignment());
            writer.write("<x:TextVAlign>" + alignment + "</x:TextVAlign>");
        }

        writer.write("<x:AutoFill>False</x:AutoFill>");
        writer.write("<x:AutoLine>False</x:AutoLine>");

        // The checked state is written as 1 for every checkbox.
        writer.write("<x:Checked>1</x:Checked>");

        writer.write("<x:NoThreeD />");

        String link = cbox.getCellLink();
        // The link element is left out when no cell link is set.
        if (link != null)
            writer.write("<x:FmlaLink>" + YL.encodeXML(link) + "</x:FmlaLink>");

        writer.write("</x:ClientData>");
    }

    /**
     * Unlisted values, such as 5 or 6, map to "Center".
     */
    String alignmentName(int alignment) {
        switch (alignment) {
            case 1:
                return "left";
            case 2:
                return "Center";
            case 3:
                return "Right";
            case 4:
                return "Justify";
            case 7:
                return "Distributed";
        }
        return "Center";
    }

    /**
     * Only 3, 4 and 7 have names. Every other value, 2 included, gives "Center".
     */
    private String verticalAlignmentName(int alignment) {
        switch (alignment) {
            case 3:
                return "Bottom";
            case 4:
                return "Justify";
            case 7:
                return "Distributed";
        }
        return "Center";
    }

    public void SerializeShapeType(StringWriter wtr) {
        wtr.write("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" " +
                "o:spt=\"201\" path=\"m,l,21600r21600,l21600,xe\" />");
    }
}
