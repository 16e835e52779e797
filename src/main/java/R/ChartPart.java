/*
 * Converts a chart shape to and from the XML of a DrawingML chart part. write builds the whole
 * string in one pass: the title, the plot element that plots picks by chart type, one series per
 * model series with its formula references (through ref), an axis pair when the type has axes,
 * then the legend. read parses the bytes and takes the first plotArea child whose name is in plots
 * as the plot. It then recovers the type, the title text, the legend placement and each series'
 * formulas (through f). The positions in plots and legends are the type and placement numbers that
 * both directions share.
 */
package R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.mirafen.CellException;

import JI.G_2;
import JI.J_2;

/**
 * A chart as a DrawingML chart part (xl/charts/chartN.xml): the plot element of its type with
 * the series formulas, the title and the legend position.
 */
class ChartPart {
    /** Plot element by chart type: column, line, area, step, bar, combination, pie, doughnut, scatter, bubble. */
    static final String[] plots = { "barChart", "lineChart", "areaChart", "lineChart", "barChart", "barChart", "pieChart",
        "doughnutChart", "scatterChart", "scatterChart" };
    /** legendPos by the legend's placement: bottom, corner, top, right, left. */
    static final String[] legends = { "b", "tr", "t", "r", "l" };

    static String write(ChartShape chart) throws CellException {
        B.BI_2 model = chart.getChartModel();
        int type = chart.getChartType();
        // Types 8 and 9 are scatter plots; types 0 to 5 and the scatter types get axes, while 6
        // and 7 (pie, doughnut) have none.
        boolean scatter = type >= 8, axes = type < 6 || scatter;
        StringBuilder x = new StringBuilder("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" "
            + "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><c:chart>");
        String title = chart.getTitle();
        boolean titled = title != null && title.length() > 0;
        if (titled)
            x.append("<c:title><c:tx><c:rich><a:bodyPr/><a:p><a:r><a:t>").append(YL.encodeXML(title))
             .append("</a:t></a:r></a:p></c:rich></c:tx><c:overlay val=\"0\"/></c:title>");
        // autoTitleDeleted is 1 exactly when no title element was written.
        x.append("<c:autoTitleDeleted val=\"").append(titled ? 0 : 1).append("\"/><c:plotArea><c:layout/><c:").append(plots[type]).append('>');
        // the elements each plot requires before its series
        if (plots[type].equals("barChart"))
            x.append("<c:barDir val=\"").append(type == 4 ? "bar" : "col").append("\"/><c:grouping val=\"clustered\"/>");
        else if (type == 1 || type == 3 || type == 2)
            x.append("<c:grouping val=\"standard\"/>");
        else if (scatter)
            x.append("<c:scatterStyle val=\"lineMarker\"/>");
        String cat = chart.getCategoryFormula();
        for (int i = 0; i < model.getSeriesCount(); i++) {
            x.append("<c:ser><c:idx val=\"").append(i).append("\"/><c:order val=\"").append(i).append("\"/>");
            ref(x, "tx", "strRef", chart.getSeriesName(i));
            // A scatter series carries its own x values as numbers, while every other series
            // repeats the one category formula as strings.
            ref(x, scatter ? "xVal" : "cat", scatter ? "numRef" : "strRef", scatter ? chart.getSeriesXValueFormula(i) : cat);
            ref(x, scatter ? "yVal" : "val", "numRef", chart.getSeriesYValueFormula(i));
            x.append("</c:ser>");
        }
        // Axis ids 1 and 2 tie the plot to the axes written after it, and each axis's crossAx
        // names the other; a scatter chart gets two valAx elements.
        if (axes)
            x.append("<c:axId val=\"1\"/><c:axId val=\"2\"/>");
        x.append("</c:").append(plots[type]).append('>');
        if (axes)
            x.append(scatter ? "<c:valAx>" : "<c:catAx>").append("<c:axId val=\"1\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling>"
                + "<c:delete val=\"0\"/><c:axPos val=\"b\"/><c:crossAx val=\"2\"/>").append(scatter ? "</c:valAx>" : "</c:catAx>")
             .append("<c:valAx><c:axId val=\"2\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:delete val=\"0\"/>"
                + "<c:axPos val=\"l\"/><c:crossAx val=\"1\"/></c:valAx>");
        x.append("</c:plotArea>");
        if (model.isLegendVisible())
            x.append("<c:legend><c:legendPos val=\"").append(legends[model.getLegendPlacement()]).append("\"/><c:overlay val=\"0\"/></c:legend>");
        return x.append("<c:plotVisOnly val=\"1\"/></c:chart></c:chartSpace>").toString();
    }

    /** A series element holding a formula reference; none without a formula. */
    private static void ref(StringBuilder x, String tag, String kind, String f) {
        // A null or empty formula writes no element, so f finds none when the part is read back.
        if (f != null && f.length() > 0)
            x.append("<c:").append(tag).append("><c:").append(kind).append("><c:f>").append(YL.encodeXML(f))
             .append("</c:f></c:").append(kind).append("></c:").append(tag).append('>');
    }

    /** Sets a new chart's type, title, legend and series from the bytes of its chart part. */
    static void read(byte[] part, ChartShape chart) throws CellException {
        Element c;
        try {
            c = J_2.getChildNodeByTagName(G_2.parserFactory().newDocumentBuilder()
                .parse(new ByteArrayInputStream(part)).getDocumentElement(), "c:chart");
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new RuntimeException(e);
        }
        Element plot = null;
        int type = -1;
        // The loop stops at the first child whose name is in plots. If none matches, type is left
        // at -1 and the chart type is not set.
        for (Node n = J_2.getChildNodeByTagName(c, "c:plotArea").getFirstChild(); n != null && plot == null; n = n.getNextSibling()) {
            // indexOf returns the first match, so lineChart reads as 1, barChart as 0 and
            // scatterChart as 8. Types 3, 5 and 9 never come back from a part.
            type = Arrays.asList(plots).indexOf(n.getNodeName().replaceFirst("^c:", ""));
            plot = type >= 0 ? (Element) n : null;
        }
        // A barChart with barDir "bar", as write produces for type 4, becomes type 4; with "col"
        // it stays 0.
        if (type == 0 && "bar".equals(J_2.getAttribute(J_2.getChildNodeByTagName(plot, "c:barDir"), "val")))
            type = 4;
        if (type >= 0)
            chart.setChartType((short) type);
        Element title = J_2.getChildNodeByTagName(c, "c:title");
        if (title != null) {
            StringBuilder t = new StringBuilder();
            // All a:t runs are joined in document order, so a title split over several runs reads
            // back whole.
            NodeList runs = title.getElementsByTagName("a:t");
            for (int i = 0; i < runs.getLength(); i++)
                t.append(runs.item(i).getTextContent());
            chart.setTitle(t.toString());
        }
        Element legend = J_2.getChildNodeByTagName(c, "c:legend");
        String pos = J_2.getAttribute(J_2.getChildNodeByTagName(legend, "c:legendPos"), "val");
        chart.getChartModel().setLegendVisible(legend != null);
        if (legend != null) // at the right unless the legend says otherwise
            chart.getChartModel().setLegendPlacement((short) Math.max(0, Arrays.asList(legends).indexOf(pos == null ? "r" : pos)));
        int i = 0;
        for (Element ser : J_2.getChildren(plot, "c:ser")) {
            chart.addSeries();
            String name = f(ser, "c:tx"), cat = f(ser, "c:cat"), x = f(ser, "c:xVal"), y = f(ser, "c:val");
            if (name != null)
                chart.setSeriesName(i, name);
            // Non-scatter series keep y values in c:val; c:yVal is looked up only when c:val has
            // no formula.
            if (y != null || (y = f(ser, "c:yVal")) != null)
                chart.setSeriesYValueFormula(i, y);
            if (x != null)
                chart.setSeriesXValueFormula(i, x);
            // Only the first series' category formula is kept, since write gives every series the
            // same one.
            if (cat != null && i == 0)
                chart.setCategoryFormula(cat);
            i++;
        }
    }

    /** The formula (c:f) inside a series' child element, or null. */
    private static String f(Element ser, String tag) {
        Element e = J_2.getChildNodeByTagName(ser, tag);
        // getElementsByTagName searches all descendants, so the first c:f at any depth is taken,
        // whether under strRef or numRef.
        NodeList f = e == null ? null : e.getElementsByTagName("c:f");
        return f != null && f.getLength() > 0 ? f.item(0).getTextContent() : null;
    }
}
