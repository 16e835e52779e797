package R;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import org.junit.Test;

import com.mirafen.ChartPanel;
import com.mirafen.GRChart;

public class EJTest {

    private static ZZ book() throws Exception {
        RI book = new RI();
        book.getLock();
        book.init();
        book.onNewBook();
        book.releaseLock();
        return new ZZ(book);
    }

    /** A chart made from A1:C3: series "a" (1, 2) in row 2 and "b" (3, =B3+1) in row 3. */
    private static GRChart chart(ZZ m) throws Exception {
        m.setText(0, 1, "x");
        m.setText(0, 2, "y");
        m.setText(1, 0, "a");
        m.setNumber(1, 1, 1);
        m.setNumber(1, 2, 2);
        m.setText(2, 0, "b");
        m.setNumber(2, 1, 3);
        m.setFormula(2, 2, "B3+1");
        GRChart c = (GRChart) m.addObject((short) 4, 0, 0, 100, 100);
        c.setLinkRange("$A$1:$C$3", true);
        return c;
    }

    private static double value(GRChart c, int series, int point) {
        ChartShape shape = c.getFcChartImpl();
        return shape.getDataSource().getDataPointValue(series, point, 0).getNumber(shape.getGroup());
    }

    @Test
    public void seriesFollowChangedAndInsertedRows() throws Exception {
        ZZ m = book();
        GRChart c = chart(m);
        assertEquals(2, c.getSeriesCount());
        assertEquals(4, value(c, 1, 1), 0);
        // a value that a formula of the range computes from a changed cell
        m.setNumber(2, 1, 39);
        m.recalc();
        assertEquals(40, value(c, 1, 1), 0);
        // a row inserted above the range moves the series formulas with their cells
        m.insertRange(0, 0, 0, 0, (short) 3);
        m.recalc();
        assertEquals(1, value(c, 0, 0), 0);
        assertEquals(40, value(c, 1, 1), 0);
    }

    @Test
    public void seriesFollowEditsWithAutomaticRecalc() throws Exception {
        ZZ m = book();
        GRChart c = chart(m);
        assertEquals(1, value(c, 0, 0), 0);
        m.setNumber(1, 1, 7);
        assertEquals(7, value(c, 0, 0), 0);
        // a formula of the range follows its changed cell too
        m.setNumber(2, 1, 9);
        assertEquals(10, value(c, 1, 1), 0);
        m.setText(1, 2, "q");
        ChartShape shape = c.getFcChartImpl();
        assertEquals("q", shape.getDataSource().getDataPointValue(0, 1, 0).m_text.toString());
    }

    @Test
    public void panelOnAChartModelEncodesTheChart() throws Exception {
        ChartPanel panel = new ChartPanel(chart(book()).getFcChartImpl().getChartModel());
        panel.setSize(120, 80);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        panel.encode("PNG", null, png, 96, 96);
        assertEquals(120, ImageIO.read(new ByteArrayInputStream(png.toByteArray())).getWidth());
    }

    @Test
    public void deletedSeriesTakesItsOwnSettings() throws Exception {
        ZZ m = book();
        GRChart c = chart(m);
        B.II_2 chart = c.getFcChartImpl().getChart();
        chart.getSeriesAPI(1).setType((short) 1);
        c.removeSeries(0);
        assertEquals(1, c.getSeriesCount());
        // the line series that was second is left, not the column series that was first
        assertEquals(1, chart.getSeriesAPI(0).getType());
        assertEquals(3, value(c, 0, 0), 0);
    }

    /** A copied pivot data source has its own title and lists. */
    @Test
    public void copiedPivotDataSourceKeepsItsTitleAndLists() throws Exception {
        FJ data = new FJ(chart(book()).getFcChartImpl());
        data.setTitle("Sales");
        FJ copy = (FJ) YS.clone(data, new BI.EI());
        assertEquals("Sales", copy.getTitle());
        assertEquals(0, copy.getSeriesCount());
    }
}
