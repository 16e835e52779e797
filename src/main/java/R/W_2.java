/*
 * Writes a drawing into spreadsheet drawing XML as a two-cell anchor marked to edit as one cell,
 * reusing the markup the drawing already keeps as a string. writeAnchor comes from XdrShapeWriter,
 * and writeNonVisualProps is overridden here to emit cNvPr.
 */
package R;

import java.io.StringWriter;

public class W_2 extends XdrShapeWriter {

   @Override
   public void Serialize(StringWriter writer, S.JB drawing, LL ctx) {
        // The drawing must be an S.C_2. With no kept markup nothing is written, not even an empty
        // anchor.
        String pos = ((S.C_2) drawing).getOpenXMLStringBuffer();
        if (pos == null)
            return;
        // Element order inside the anchor: the from/to cells, then the kept shape markup, then
        // clientData.
        writer.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
        writeAnchor(drawing, writer, ctx);
        writer.write(pos);
        writer.write("<xdr:clientData/>");
        writer.write("</xdr:twoCellAnchor>");
    }      
   
    @Override
    protected void writeNonVisualProps(StringWriter writer, S.JB drawing, LL ctx) {
        BI.T_2 buf = new BI.T_2();

        String id = String.valueOf(drawing.getClientData().getID());
        String name = escapeXmlAttr(drawing.getName(buf).toString());
        // The escaped name fills both the name and descr attributes.
        writer.write("<xdr:cNvPr id=\"" + id + "\" name=\"" + name + "\" descr=\"" + name + "\" />");
    }

    /**
     * Ampersand is replaced first so the entities added afterwards are not escaped twice; for
     * example a<"b becomes a&lt;&quot;b.
     */
    private static String escapeXmlAttr(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
