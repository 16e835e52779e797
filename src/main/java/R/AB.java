/*
 * Writes a drop-down list shape as VML markup. Serialize emits the v:shape element, sized in
 * pixels from the shape's client anchor, and then its x:ClientData block. SerializeShapeType emits
 * the shared shape type that the shape's type attribute points to.
 */
package R;

import java.io.StringWriter;

public class AB extends JH
{

    @Override
    public void Serialize(StringWriter writer, S.JB shape, LL properties)
    {
        final TJ buttonShape = (TJ)shape;
        final QC anchor = (QC)buttonShape.getClientAnchor();
        O.LI rcShape = new O.LI();

        // Fills rcShape with the anchor's pixel rectangle, which gives the left, top, width and
        // height written below.
        buttonShape.m_dg.getClient().getRectPixels(anchor, rcShape);

        writer.write("<v:shape id=\"_x0000_s"+buttonShape.getID()+"\" type=\"#_x0000_t201\" style=\"" +
                "margin-left:"+rcShape.left+
                ";margin-top:"+rcShape.top+
                ";width:"+rcShape.getWidth()+
                ";height:"+rcShape.getHeight()+"\">");

        writeClientData(writer, buttonShape);

        writer.write("</v:shape>");
    }

    private void writeClientData(StringWriter writer, TJ buttonShape)
    {
        final AA drawList = (AA)buttonShape.getModel();
        writer.write("<x:ClientData ObjectType=\"Drop\">");
        writer.write("<x:SizeWithCells>False</x:SizeWithCells>");
        final String anchor = GetAnchorValue(buttonShape);
        writer.write("<x:Anchor>"+anchor+"</x:Anchor>");
        writer.write("<x:AutoLine>False</x:AutoLine>");
        final String CellLink = buttonShape.getCellLink();
        // The cell link and the list range are written only when present.
        if(CellLink != null)
            writer.write("<x:FmlaLink>"+CellLink+"</x:FmlaLink>");
        // These values are constants and are not read from the model.
        writer.write("<x:Val>2</x:Val>"+
                "<x:Min>0</x:Min>"+
                "<x:Max>2</x:Max>"+
                "<x:Inc>1</x:Inc>"+
                "<x:Page>8</x:Page>"+
                "<x:Dx>15</x:Dx>");

        final String range = buttonShape.getRange();
        if(range != null)
            writer.write("<x:FmlaRange>"+range+"</x:FmlaRange>");
        // getSelection may reload the value from the linked cell and cap it at the item count
        // before it is written.
        final int selection = drawList.getSelection();
        writer.write("<x:Sel>"+selection+"</x:Sel>");

        writer.write("<x:SelType>Single</x:SelType>");

        writer.write("<x:DropStyle>Combo</x:DropStyle>");
        writer.write("<x:DropLines>8</x:DropLines>");
        writer.write("</x:ClientData>");
    }

    @Override
    public void SerializeShapeType(StringWriter Xml)
    {
        Xml.write("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" o:spt=\"201\" " +
            "path=\"m,l,21600r21600,l21600,xe\" />");
    }
}
