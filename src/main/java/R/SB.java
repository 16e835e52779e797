package R;

import JI.D_2;

import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * @brief Parses VML shape elements into form control shapes
 */
public class SB extends KL
{
    /**
     * Reads the ClientData children into the control; returns false only when the element is
     * absent. Every child is optional.
     */
    protected boolean C(Element externalLink, S.JB shape)
    {
        if (externalLink == null)
        {
            return false;
        }

        final TJ me = (TJ)shape;
        final TJ.Model model = (TJ.Model)me.getModel();

        final Element fmlaLink = JI.J_2.getChildNodeByTagName(externalLink, "x:FmlaLink");
        if (fmlaLink != null)
        {
            me.setCellLink(JI.J_2.getValue(fmlaLink));
        }
        final Element fmlaRange = JI.J_2.getChildNodeByTagName(externalLink, "x:FmlaRange");
        if (fmlaRange != null)
        {
            me.setRange(JI.J_2.getValue(fmlaRange));
        }
        final Element anchor = JI.J_2.getChildNodeByTagName(externalLink, "x:Anchor");
        if (anchor != null)
        {
            I(me, anchor);
        }
        final Element selection = JI.J_2.getChildNodeByTagName(externalLink, "x:Sel");
        if (selection != null)
        {
            // Sel is read as a double and cut down to an int index.
            final int selPosition = (int)JI.J_2.getValueAsDouble(selection);
            model.setSelection(selPosition, false);
        }
        return true;
    }

    /**
     * Builds a control shape, adds it to the drawing, keeps the shape's raw XML, then applies
     * style and client data.
     */
    public boolean ParseShape(Element shape, S.JB newSh, D_2 shapeParser, String shapeId) throws BI.D_2
    {
        final EF xlsSheet = I.getDrawingImpl();
        final QC clientAnchor = new QC();
        xlsSheet.getClient().checkAllowNewShapes();

        final TJ me = new TJ(I, clientAnchor);

        // Fixed control kind for every shape parsed here.
        me.m_eControl = 20;
        me.initProperties();

        xlsSheet.addShape(me);
        xlsSheet.invalidateObjLayout();

        //keep the element's raw xml, without the xml declaration
        final StringWriter sw = new StringWriter();
        try
        {
            final javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(shape), new StreamResult(sw));
            final String copyXML = sw.toString();
            // With no declaration, indexOf returns -1 and substring(1) drops the first character
            // of the XML.
            int pos = copyXML.indexOf("?>");
            me.setOpenXMLStringBuffer(copyXML.substring(pos + 2));
        }
        catch (Exception x)
        {
            // A failed serialization is only logged; parsing goes on with no stored XML.
            x.printStackTrace();
        }

        if (JI.J_2.hasAttribute(shape, "style"))
        {
            final String style = JI.J_2.getAttribute(shape, "style");
            applyStyle(style, me);
        }

        final Element data = JI.J_2.getChildNodeByTagName(shape, "x:ClientData");

        //Manage client data node
        return C(data, me);
    }

    /**
     * Remembers the sheet for the following shapes
     *
     * @param rootNode XML shapetype node
     * @param sheet sheet the shapes belong to
     * @return always null
     */
    public S.JB ParseShapeType(Element rootNode, YH sheet)
    {
        I = sheet;
        return null;
    }


    ///////////////PRIVATE STUFF/////////////////

    /**
     * @brief Read CSS element style settings of object
     *
     * @param style CSS style string
     * @param object shape the style belongs to
     */
    private void applyStyle(String style, S.JB object)
    {
        final QC clientAnchor = (QC)object.getClientAnchor();

        final HashMap styleValues = Z(style);

        final int x1 = (int)styleLength(styleValues, "margin-left");
        final int y1 = (int)styleLength(styleValues, "margin-top");
        final int w = (int)styleLength(styleValues, "width");
        final int h = (int)styleLength(styleValues, "height");
    }

    /**
     * @brief Calculate pixel length from CSS length
     * @param styleValues CSS style hash table
     * @param property Length property like "width"
     * @return pixel length
     */
    private double styleLength(HashMap styleValues, String property)
    {
        double result = 0;
        Object dim = styleValues.get(property);
        if (dim == null)
        {
            return result;
        }

        String sz = (String)dim;
        // Values shorter than two characters are taken whole as the postfix.
        String postfix = sz.length() < 2 ? sz : sz.substring(sz.length() - 2);
        String offset = postfix.substring(postfix.length() - 1);
        boolean isDirectNumber = false;
        try
        {
            Double.parseDouble(offset);
            isDirectNumber = true;
        }
        catch (Exception x)
        {//not a plain number
        }
        if(! isDirectNumber)
        {
            sz = sz.substring(0, sz.length() - 2);
        }
        String units = "Pixel"; //pixels by default
        if((postfix != null) && postfix.equals("mm"))
        {
            units = "Millimeter";
        }
        result = Double.parseDouble(sz);
        result = convertToPixels(result, units);
        return result;
    }

    /**
     * Unknown unit names fall back to index 0.
     */
    static int unitIndex(String dimUnit)
    {
        int ret = 0;
        if (dimUnit.equalsIgnoreCase("Display"))
        { //Conversion to display units
            ret = 0;
        }
        else
        if (dimUnit.equalsIgnoreCase("Document"))
        {//Conversion to document units
            ret = 1;
        }
        else
        if (dimUnit.equalsIgnoreCase("Inch"))
        {//Conversion to inches
            ret = 2;
        }
        else
        if (dimUnit.equalsIgnoreCase("Millimeter"))
        { //Conversion to mm
            ret = 3;
        }
        else
        if (dimUnit.equalsIgnoreCase("Centimeter"))
        {//Conversion to cm
            ret = 4;
        }
        else
        if (dimUnit.equalsIgnoreCase("Pixel"))
        { //Conversion to pixels
            ret = 5;
        }
        else
        if (dimUnit.equalsIgnoreCase("Point"))
        {//Conversion to 72nds of an inch
            ret = 6;
        }
        else
        if (dimUnit.equalsIgnoreCase("EMU"))
        {//Conversion to EMU units
            ret = 7;
        }
        return ret;
    }

    static double convertToPixels(double dim, String dimUnit)
    {
        // Each entry is pixels per unit at 96 dpi, indexed by unitIndex: 1 mm is 96/25.4, about
        // 3.78 px, and 1 pt is 96/72, about 1.33 px.
        final double dpi = 96.;
        final double vals[] =
        {
            dpi / 75.,
            dpi / 300.,
            (double)dpi,
            dpi / 25.4,
            dpi / 2.54,
            1,
            dpi / 72,
            dpi / 72 / 12700
        };
        final int index = unitIndex(dimUnit);
        final double ps = vals[index];
        return dim * ps;
    }
}
