/*
 * Turns a chart model into laid-out items and then paints or hit-tests them. layout() runs only
 * while the flag F is set, and size, scale, resolution and chart-change calls set it. It rebuilds
 * the four layers from scratch: the chart area, the title, the legend, and then either pie or
 * doughnut rings or a plot with axes, gridlines and series. Each Item keeps a rectangle or
 * polygon, optional text, child parts, the chart object it stands for and an index pair (c0, c1),
 * which the selection interface reads back. draw() lays out on the real device before painting,
 * while the null-device path in I(dc, state) lays out with a small measuring context. From the
 * add() calls, layer 0 gets backgrounds, 1 series and gridlines, 2 axes and data labels, and 3 the
 * title and legend.
 */
package B;

import java.util.ArrayList;

/**
 * Layout and rendering of a chart in a view. The rectangle (this) is the view's client area in
 * pixels. Layout places the title, the legend, the plot with its axes, gridlines and tick labels,
 * the series (columns, bars, lines, steps, areas, pies, doughnuts, scatter and bubbles) with
 * their data labels and error bars, as items in four layers (PB); the same items are painted and
 * hit-tested.
 */
public class DB extends O.QZ implements S.G_2
{
    // Palette indexes: automatic fills and lines of the series, chart and plot area, text.
    private static final int FILLS = 24, LINES = 32, WHITE = 9, GRAY = 22, BLACK = 8;

    /**
     * The model read again on every layout; nothing from it is cached between layouts except the
     * items themselves.
     */
    private final II_2 m_chart;
    /**
     * Told to invalidate when the layout goes stale; may be null, and I(OF) can replace it after
     * construction.
     */
    private OF m_view;
    /**
     * Holds the laid-out items, grouped by the layer index that add() receives.
     */
    private final PB m_layers;
    /** The layout is out of date. */
    public boolean F = true;
    /**
     * Percent zoom applied to every pixel measure through px() and passed to setFont.
     */
    private int m_scale = 100;
    /**
     * Passed with the scale to every setFont call, so text is measured and drawn at the same
     * resolution.
     */
    private int m_resolution;
    /**
     * The plot rectangle from the last layout; it is cleared at the start of layout(), so an early
     * return leaves it empty and getInnerSize falls back to the view size.
     */
    private final O.QZ m_plot = new O.QZ();
    /**
     * One shared point and one shared rectangle handed out by the getGlobal methods; every caller
     * gets the same object, so the next call overwrites what an earlier caller holds.
     */
    private final O.IZ m_point = new O.IZ();
    private final O.QZ m_rect = new O.QZ();

    /** A laid-out, selectable part of the chart, with the shapes it is drawn with. */
    class Item implements MD
    {
        /**
         * Type code reported to the selection interface, such as 1 for the chart area, 9 for a
         * series and 11 for a point.
         */
        final short type;
        final Object obj;
        /**
         * For series and points, the series and point index; for axes, the axis type and index;
         * for legend entries, the entry index in c0. -1 means unset.
         */
        int c0 = -1, c1 = -1;
        String tip;
        O.QZ r;
        O.ZZ poly;
        /**
         * False makes paint draw a polyline, and setPens drops the fill, so lines and gridlines
         * are never filled.
         */
        boolean closed = true;
        /**
         * -2 draws no fill or no outline; automatic (-1) colours are already replaced by color()
         * before they get here.
         */
        int fill = -2, line = -2;
        BI.T_2 text;
        O.T_2 font;
        int textColor = BLACK;
        /**
         * Text flags passed unchanged to drawText; legend entries replace them with 0x21.
         */
        long textFlags = 0x22;
        /**
         * Child items painted after this one, hit-tested with it, and given their own handles when
         * it is selected.
         */
        final ArrayList<Item> parts = new ArrayList<Item>();

        Item(short type, Object obj)
        {
            this.type = type;
            this.obj = obj;
        }

        /**
         * A rectangle takes precedence over a polygon, and it is only drawn when it has a fill or
         * an outline. A text-only item therefore skips the shape, and its rectangle serves just as
         * the box the text is drawn in.
         */
        void paint(O.L_2 dc)
        {
            if (r != null && (fill != -2 || line != -2))
            {
                setPens(dc);
                dc.rectangle(r);
            }
            else if (poly != null && poly.npoints > 0)
            {
                setPens(dc);
                if (closed)
                    dc.polygon(poly.xpoints, poly.ypoints, poly.npoints);
                else
                    dc.polyLine(poly.xpoints, poly.ypoints, poly.npoints);
            }
            if (text != null && r != null)
            {
                dc.setFont(font, m_scale, m_resolution);
                dc.setTextColor(textColor);
                dc.drawText(text, r, textFlags);
            }
            // Parts are painted after their parent, so bars, markers and labels appear over the
            // series or axis item that holds them.
            for (int i = 0; i < parts.size(); i++)
                parts.get(i).paint(dc);
        }

        private void setPens(O.L_2 dc)
        {
            if (fill == -2 || !closed)
                dc.setNullFill();
            else
                dc.setFill(fill);
            if (line == -2)
                dc.setNullPen();
            else
                dc.setPen(line);
        }

        /**
         * Recursive, so a series item matches a click on any of its bars, markers, path or error
         * bars, and the legend box matches on any of its keys or entries.
         */
        boolean contains(int x, int y)
        {
            if (r != null && r.contains(x, y))
                return true;
            if (poly != null && poly.contains(x, y))
                return true;
            for (int i = 0; i < parts.size(); i++)
                if (parts.get(i).contains(x, y))
                    return true;
            return false;
        }

        public short getSelectedType()
        {
            return type;
        }

        public Object getSelectedItem()
        {
            return obj;
        }

        public String getSelectedTip()
        {
            return tip;
        }

        public void getAPISelectionParams(int[] coords)
        {
            coords[0] = c0;
            coords[1] = c1;
        }

        /**
         * The item's own shape gets the full handle set; each part then adds only a centre handle
         * for a rectangle or a quarter handle for a polygon, so a selected series shows one mark
         * per bar or point.
         */
        public void getSelectionRgn(O.RZ rgn)
        {
            if (r != null)
                OD.addRectHandles(rgn, r);
            else if (poly != null)
                OD.getSelRgn4Polygon(rgn, poly);
            for (int i = 0; i < parts.size(); i++)
            {
                Item p = parts.get(i);
                if (p.r != null)
                    OD.addRectCenterHandle(rgn, p.r);
                else if (p.poly != null && p.poly.npoints > 0)
                    OD.addQuarterHandle(rgn, p.poly);
            }
        }

        public boolean isSelectionPaintable()
        {
            return true;
        }

        /** Deletes or hides the selected part of the chart. */
        public void delete()
        {
            // The title is deleted outright, while the legend, axes and axis lines are only
            // hidden, so they can be shown again with their formatting.
            if (obj instanceof JF)
                ((JF)obj).delete();
            else if (obj instanceof PZ)
                ((PZ)obj).setVisible(false);
            else if (obj instanceof D_2)
                ((D_2)obj).setVisible(false);
            else if (obj instanceof D_2.Line)
                ((D_2.Line)obj).setVisible(false);
            else if (obj instanceof MI)
            {
                MI label = (MI)obj;
                // A data label is switched off by giving it a style of type 0, and F() is then
                // called on the label.
                label.createStyle().setType((short)0);
                label.F();
            }
            else if (obj instanceof RD)
            {
                RD s = (RD)obj;
                UI ds = s.I.getDataSource();
                // A series is removed from the data source only while more than one remains, so
                // deleting the last series does nothing.
                if (ds != null && ds.getSeriesCount() > 1)
                    ds.deleteSeries(s.m_index);
            }
        }
    }

    public DB(II_2 chart, OF view)
    {
        m_chart = chart;
        m_view = view;
        // The layers get this object, so items are painted through this layout's scale and state.
        m_layers = new PB(this);
    }

    //-- size, scale and state --

    public void setSize(int w, int h)
    {
        // Only a real change of size makes the layout stale; setBounds still runs every time.
        if (w != width || h != height)
            F = true;
        setBounds(0, 0, w, h);
    }

    public int getScale()
    {
        return m_scale;
    }

    public void setScale(int scale)
    {
        m_scale = scale;
        // Marks the layout stale even when the scale is unchanged.
        F = true;
    }

    /** Pixels per inch that fonts are laid out at (0: the device's). */
    public void setLayoutResolution(int x, int y)
    {
        m_resolution = x;
        F = true;
    }

    public void invalidateAll()
    {
        F = true;
    }

    /** The layout is out of date. */
    public void V()
    {
        F = true;
    }

    /** Lays out again later when something changed. */
    public void Z()
    {
        // Invalidates the view only when something has already marked the layout stale, so calling
        // it when nothing changed costs nothing.
        if (F && m_view != null)
            m_view.invalidate();
    }

    /** An object of the chart changed. */
    public void I(Y_2 obj)
    {
        // Any change of any chart object redoes the whole layout; there is no partial update.
        F = true;
        if (m_view != null)
            m_view.invalidate();
    }

    public void I(OF view)
    {
        m_view = view;
    }

    public ND U()
    {
        // A snapshot of scale and size that I(ND) restores.
        return new ND(m_scale, width, height);
    }

    public void I(ND state)
    {
        m_scale = state.m_scale;
        setSize(state.m_width, state.m_height);
        // setSize only marks the layout stale when the size differs, so F is set again here to
        // cover a restored scale at the same size.
        F = true;
    }

    public O.QZ C()
    {
        return this;
    }

    public PZ Q()
    {
        return m_chart.m_legend;
    }

    public O.IZ getGlobalPoint()
    {
        return m_point;
    }

    public void releaseGlobalPoint()
    {
        // Reset to 0,0 so the next caller of getGlobalPoint starts from zero.
        m_point.x = m_point.y = 0;
    }

    public O.QZ getGlobalRectangle(O.QZ rect)
    {
        // Copies into the shared rectangle rather than allocating a new one.
        m_rect.copy(rect);
        return m_rect;
    }

    public void releaseGlobalRectangle()
    {
        m_rect.clear();
    }

    /** The size of the plot as laid out last, or of the view before any layout. */
    public void getInnerSize(O.IZ size)
    {
        // Before any layout, or after a layout that stopped early, m_plot is empty and the whole
        // view size is reported.
        size.x = m_plot.isEmpty() ? width : m_plot.width;
        size.y = m_plot.isEmpty() ? height : m_plot.height;
    }

    //-- painting --

    public void draw(O.L_2 dc)
    {
        // Laying out lazily with the painting device context measures text with the same fonts
        // that are then drawn.
        if (F)
            layout(dc);
        m_layers.paint(dc);
    }

    /** Paints, or with a null device context hit-tests for the state's point or API selection. */
    public void I(O.L_2 dc, OD state)
    {
        // Only the hit-test path, which has no device, lays out here; a painting call with a
        // device paints the layers as they stand.
        if (dc == null && F)
            layout(null);
        m_layers.paint(dc, state);
    }

    /** Text boxes of shapes drawn on the chart. */
    public void paintTextbox(O.L_2 dc, R.VC box, O.PZ rect)
    {
        String text = box.getText();
        if (text != null)
        {
            // Shape text uses the plot's label font, black, and text flags 0.
            dc.setFont(m_chart.m_plot.m_label.getFont(), m_scale, m_resolution);
            dc.setTextColor(BLACK);
            dc.drawText(new BI.T_2(text), rect, 0x0L);
        }
    }

    //-- layout --

    private int px(int v)
    {
        // Truncating scale: at 150 %, px(8) is 12; at 50 %, px(5) is 2.
        return v * m_scale / 100;
    }

    private O.L_2 measuringDC()
    {
        // A 1×1 image gives a Graphics to measure text on when no device is supplied; its colour
        // mapping returns black for any index because nothing is ever shown.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(1, 1,
            java.awt.image.BufferedImage.TYPE_INT_RGB);
        return new O.L_2(img.getGraphics(), n -> java.awt.Color.black, false);
    }

    private void add(int layer, Item item)
    {
        m_layers.getItem(layer).m_items.add(item);
    }

    private Item textItem(short type, Object obj, String s, NZ label, O.L_2 dc, int x, int y, int align)
    {
        Item t = new Item(type, obj);
        t.text = new BI.T_2(s);
        t.font = label.getFont();
        int color = label.getFontColorIndex();
        // Colour indexes below 0 or at 0x7FFF and above fall back to black.
        t.textColor = color >= 0 && color < 0x7FFF ? color : BLACK;
        dc.setFont(t.font, m_scale, m_resolution);
        int w = 0;
        // The -1 limit keeps trailing empty lines, so "a\n" counts as two lines of height.
        String[] lines = s.split("\n", -1);
        for (String line : lines)
            w = Math.max(w, dc.getTextExtentX(new BI.T_2(line))) + 2;
        int h = dc.getTextHeight() * lines.length;
        // align: 0 centre on x/y, 1 left edge at x, 2 right edge at x, 3 top centre at x/y
        int left = align == 1 ? x : align == 2 ? x - w : x - w / 2;
        // For example, a text 40 wide and 12 high at x=100, y=20: align 3 gives left 80 and top
        // 20; align 0 gives left 80 and top 14; align 1 gives left 100; align 2 gives left 60.
        int top = align == 3 ? y : y - h / 2;
        t.r = new O.QZ(left, top, w, h);
        return t;
    }

    /** Lays the chart out for the view's size and the device context (null: a measuring one). */
    void layout(O.L_2 dc)
    {
        // Cleared before syncSeries and validateData run, so a change fired during layout sets F
        // again and the next draw lays out once more.
        F = false;
        if (dc == null)
            dc = measuringDC();
        // Items are never updated in place; every layout rebuilds all layers.
        for (int i = 0; i < m_layers.size(); i++)
            m_layers.getItem(i).m_items.clear();
        m_plot.clear();
        II_2 chart = m_chart;
        chart.syncSeries();
        UI ds = chart.getDataSource();
        if (ds != null)
            ds.validateData();
        // Gap of 8 pixels at 100 %, scaled, between the chart's edge, the title, the legend and
        // the plot.
        int pad = px(8);
        // chart area
        Item area = new Item((short)1, chart);
        // One pixel smaller than the view so that the right and bottom outline stays inside the
        // drawing area.
        area.r = new O.QZ(x, y, width - 1, height - 1);
        area.fill = color(chart.m_area.m_fill, WHITE);
        area.line = color(chart.m_area.m_line, BLACK);
        add(0, area);
        // Shrinks as the title and legend take space; what remains becomes the plot.
        O.QZ inner = new O.QZ(x + pad, y + pad, width - 2 * pad, height - 2 * pad);
        // title
        JF title = chart.m_title;
        if (title.isVisible())
        {
            // Centred on the top edge (align 3), below the padding.
            Item t = textItem((short)6, title, title.getText(), title, dc, inner.midX(), inner.y, 3);
            placeManual(title, t.r);
            t.fill = color(title.m_fill, -2);
            t.line = color(title.m_line, -2);
            add(3, t);
            // Uses the rectangle after any manual move, so a moved title still decides where the
            // plot's top is.
            inner.setTop(t.r.bottom() + pad);
        }
        // legend
        boolean round = isRound(chart);
        PZ legend = chart.m_legend;
        if (legend.isVisible())
            layoutLegend(dc, ds, legend, round, inner, pad);
        // When the title and legend leave no room, nothing more is laid out and m_plot stays
        // empty.
        if (inner.width <= 0 || inner.height <= 0)
            return;
        // plot
        UB plot = chart.m_plot;
        // Pie charts keep the whole remaining area; layoutAxes later replaces it with the area
        // left after tick labels and titles.
        m_plot.copy(inner);
        if (round)
            layoutPie(dc, ds, inner);
        else
            layoutAxes(dc, ds, plot, inner, pad);
    }

    private static boolean isRound(II_2 chart)
    {
        return !chart.usesAxes();
    }

    private static int color(int c, int auto)
    {
        // Only -1 counts as automatic; any other value, -2 included, passes through unchanged.
        return c == -1 ? auto : c;
    }

    /** Puts a label at its manual location, if it has one, and keeps its laid-out rectangle. */
    private void placeManual(NZ label, O.QZ r)
    {
        // The location is tried against the view size in pixels; when it yields a rectangle the
        // label moves there but keeps its measured size.
        O.QZ twips = m_chart.getTwipsCoordinates();
        KC loc = label.getLocation();
        O.QZ manual = new O.QZ();
        if (loc.getRect(width, height, manual))
            r.setBounds(x + manual.x, y + manual.y, r.width, r.height);
        // The laid-out rectangle is stored in twips by scaling each pixel value by the
        // twips-per-pixel ratio; for example, x=100 in a 400-pixel view of an 8000-twip chart
        // gives 2000. The size check avoids dividing by zero.
        if (width > 0 && height > 0)
            loc.m_laidOut.setBounds(r.x * twips.width / width, r.y * twips.height / height,
                                    r.width * twips.width / width, r.height * twips.height / height);
    }

    /** The colour of a series (or of a point when colours vary). */
    private static int seriesFill(P_2 item, int index)
    {
        // Automatic colours cycle through eight palette entries: series index 10 gets fill 24 + 2
        // = 26.
        return color(item.m_fill, FILLS + index % 8);
    }

    private static int seriesLine(P_2 item, int index, boolean lineType)
    {
        // Automatic outlines are black except for line-type series, which cycle through the eight
        // line colours from index 32.
        return color(item.m_line, lineType ? LINES + index % 8 : BLACK);
    }

    private String valueText(BI.AS v)
    {
        if (v == null || v.isEmpty())
            return "";
        BI.T_2 t = new BI.T_2();
        v.getText(t, m_chart.getGroup());
        return t.toString();
    }

    private void layoutLegend(O.L_2 dc, UI ds, PZ legend, boolean round, O.QZ inner, int pad)
    {
        ArrayList<String> names = new ArrayList<String>();
        if (ds != null)
        {
            // One entry per category for pies and doughnuts, or for a single series whose points
            // vary in colour; otherwise one entry per series name.
            if (round || m_chart.m_plot.m_bVaryColors && ds.getSeriesCount() == 1)
            {
                BI.S_2 cats = categories(ds);
                // The category count is taken from the first series; categories with no text are
                // numbered from 1.
                int n = ds.getSeriesCount() > 0 ? ds.getDataPointCount(0) : 0;
                for (int i = 0; i < n; i++)
                    names.add(cats != null && i < cats.getSize() ? valueText((BI.AS)cats.getObject(i))
                                                                  : Integer.toString(i + 1));
            }
            else
                for (int i = 0; i < ds.getSeriesCount(); i++)
                    names.add(valueText(ds.getSeriesNameValue(i)));
        }
        if (names.isEmpty())
            return;
        // Placements 1, 3 and 4 stack entries in a column; 0 and 2 put them in a row. Any other
        // value is treated as vertical only if it is 1, 3 or 4, otherwise as a row.
        boolean vertical = legend.m_placement == 3 || legend.m_placement == 4 || legend.m_placement == 1;
        dc.setFont(legend.getFont(), m_scale, m_resolution);
        int lh = dc.getTextHeight();
        // The colour key is a square two thirds of the line height.
        int key = lh * 2 / 3;
        ArrayList<Item> entries = new ArrayList<Item>();
        int w = 0, h = 0;
        for (int i = 0; i < names.size(); i++)
        {
            Item e = textItem((short)22, legend, names.get(i), legend, dc, 0, 0, 1);
            e.textFlags = 0x21;
            // Entry width is text plus key plus a 6-pixel gap; in a row a further 8 pixels
            // separate entries, matching the 14 added when entries are placed.
            int ew = e.r.width + key + px(6);
            if (vertical)
            {
                w = Math.max(w, ew);
                h += lh;
            }
            else
            {
                w += ew + px(8);
                h = lh;
            }
            entries.add(e);
        }
        // 4 pixels of padding on each side of the box.
        w += 2 * px(4);
        h += 2 * px(4);
        int lx, ly;
        switch (legend.m_placement)
        {
            // 0 is bottom centre, 2 top centre, 4 left middle, 1 the top-right corner, and any
            // other value right middle. Each one takes its size plus the padding from the plot
            // area on that side.
            case 0: lx = inner.midX() - w / 2; ly = inner.bottom() - h; inner.height -= h + pad; break;
            case 2: lx = inner.midX() - w / 2; ly = inner.y; inner.setTop(inner.y + h + pad); break;
            case 4: lx = inner.x; ly = inner.midY() - h / 2; inner.setLeft(inner.x + w + pad); break;
            case 1: lx = inner.right() - w; ly = inner.y; inner.width -= w + pad; break;
            default: lx = inner.right() - w; ly = inner.midY() - h / 2; inner.width -= w + pad; break;
        }
        Item box = new Item((short)4, legend);
        box.r = new O.QZ(lx, ly, w, h);
        // A manual location moves only the box; the space it freed in the plot area stays
        // reserved.
        placeManual(legend, box.r);
        box.fill = color(legend.m_fill, -2);
        box.line = color(legend.m_line, BLACK);
        int ex = box.r.x + px(4), ey = box.r.y + px(4);
        for (int i = 0; i < entries.size(); i++)
        {
            Item e = entries.get(i);
            Item k = new Item((short)22, legend);
            k.r = new O.QZ(ex, ey + (lh - key) / 2, key, key);
            // Pie and doughnut entries are colours of categories, so no series is used, and the
            // key falls back to the automatic fill of the point index.
            RD s = !round && i < m_chart.m_series.size() ? m_chart.m_series.get(i) : null;
            boolean lineType = s != null && isLineType(s.m_type);
            // Line, step and scatter series show their line colour in the key, matching how they
            // are drawn.
            k.fill = s != null ? (lineType ? seriesLine(s, i, true) : seriesFill(s, i))
                               : FILLS + i % 8;
            k.line = BLACK;
            // The entry keeps its measured width but is moved right of the key and given one
            // line's height.
            e.r.setBounds(ex + key + px(6), ey, e.r.width, lh);
            e.c0 = i;
            box.parts.add(k);
            box.parts.add(e);
            if (vertical)
                ey += lh;
            else
                ex += e.r.width + key + px(14);
        }
        add(3, box);
    }

    private static boolean isLineType(short type)
    {
        return type == II_2.LINE || type == II_2.STEP || type == II_2.SCATTER;
    }

    private static BI.S_2 categories(UI ds)
    {
        // Only the first level of category values is used; null when the data source has none.
        BI.S_2 levels = new BI.S_2(BI.S_2.class);
        ds.getAxisScaleCategoryValues(levels);
        return levels.getSize() > 0 ? (BI.S_2)levels.getObject(0) : null;
    }

    private static double number(BI.AS v)
    {
        // Anything that is not a number becomes NaN, which callers treat as a gap.
        return v != null && v.isNumber() ? v.m_nNumber : Double.NaN;
    }

    /** Pies of the first series, doughnuts as rings of all series. */
    private void layoutPie(O.L_2 dc, UI ds, O.QZ inner)
    {
        // The plot item has no fill or outline, so it paints nothing but can still be hit and
        // selected.
        Item plotItem = new Item((short)3, m_chart.m_plot);
        plotItem.r = new O.QZ(inner.x, inner.y, inner.width, inner.height);
        add(0, plotItem);
        if (ds == null || m_chart.m_series.isEmpty())
            return;
        boolean doughnut = m_chart.m_chartType == II_2.DOUGHNUT;
        // A pie shows only the first series; a doughnut shows one ring per series.
        int rings = doughnut ? m_chart.m_series.size() : 1;
        int radius = Math.min(inner.width, inner.height) / 2 - px(4);
        int cx = inner.midX(), cy = inner.midY();
        for (int si = 0; si < rings; si++)
        {
            RD s = m_chart.m_series.get(si);
            int n = ds.getDataPointCount(si);
            double sum = 0;
            for (int p = 0; p < n; p++)
            {
                double v = number(ds.getDataPointValue(si, p, 0));
                if (!Double.isNaN(v))
                    sum += Math.abs(v);
            }
            Item series = new Item((short)9, s);
            series.c0 = si;
            series.tip = valueText(ds.getSeriesNameValue(si));
            // doughnut rings from the first series inside to the last outside, around a hole
            int outer = doughnut ? radius / 2 + (si + 1) * radius / (2 * rings) : radius;
            int hole = doughnut ? outer - radius / (2 * rings) : 0;
            // Starts at 90°, the top; angles decrease, so slices run clockwise.
            double angle = 90;
            // A series whose values sum to zero or are all non-numeric draws no slices.
            for (int p = 0; p < n && sum > 0; p++)
            {
                double v = Math.abs(number(ds.getDataPointValue(si, p, 0)));
                if (Double.isNaN(v))
                    continue;
                // Shares of the absolute sum: values 1 and 3 (sum 4) sweep 90° and 270°.
                double sweep = v * 360 / sum;
                QI point = s.findDataPoint(p);
                // The explosion percent of the point plus that of the plot moves the slice along
                // its mid-angle by half of that percent of the outer radius; for example, outer
                // 100 and explode 20 give 10 pixels.
                int explode = (point != null ? point.m_explosion : 0) + m_chart.m_plot.m_explosion;
                double mid = Math.toRadians(angle - sweep / 2);
                int ox = cx + (int)(Math.cos(mid) * outer * explode / 100 / 2);
                // Sine is subtracted because screen y grows downward.
                int oy = cy - (int)(Math.sin(mid) * outer * explode / 100 / 2);
                Item slice = new Item((short)11, point != null ? point : s);
                slice.c0 = si;
                slice.c1 = p;
                slice.poly = sector(ox, oy, outer, hole, angle, sweep);
                P_2 fmt = point != null ? point : s;
                slice.fill = color(fmt.m_fill, FILLS + p % 8);
                slice.line = color(fmt.m_line, BLACK);
                series.parts.add(slice);
                // Labels sit midway across the ring; pie labels are pushed out a further sixth of
                // the radius.
                int lr = (outer + hole) / 2 + (doughnut ? 0 : outer / 6);
                dataLabel(dc, s, p, ox + (int)(Math.cos(mid) * lr), oy - (int)(Math.sin(mid) * lr), 0);
                angle -= sweep;
            }
            add(1, series);
        }
    }

    /** A pie slice (hole 0) or a ring segment, counter-clockwise from start, in degrees. */
    private static O.ZZ sector(int cx, int cy, int outer, int hole, double start, double sweep)
    {
        O.ZZ poly = new O.ZZ();
        // About one vertex per 5° with at least two steps; a full 360° circle gets 72 steps.
        int steps = Math.max(2, (int)(sweep / 5));
        for (int i = 0; i <= steps; i++)
        {
            double a = Math.toRadians(start - sweep * i / steps);
            poly.addPoint(cx + (int)Math.round(Math.cos(a) * outer), cy - (int)Math.round(Math.sin(a) * outer));
        }
        // A pie slice closes at its centre; a ring segment returns along the inner arc in reverse,
        // so the polygon is a closed band.
        if (hole <= 0)
            poly.addPoint(cx, cy);
        else
            for (int i = steps; i >= 0; i--)
            {
                double a = Math.toRadians(start - sweep * i / steps);
                poly.addPoint(cx + (int)Math.round(Math.cos(a) * hole), cy - (int)Math.round(Math.sin(a) * hole));
            }
        return poly;
    }

    /** The data label of a point, if its style shows anything, centred at x/y. */
    private void dataLabel(O.L_2 dc, RD s, int p, int lx, int ly, int align)
    {
        QI point = s.findDataPoint(p);
        // A point's own label is used when the point exists; otherwise the series label is used.
        MI label = point != null ? point.m_dataLabel : s.m_dataLabel;
        // When that label has no style of its own, the series label decides whether anything is
        // shown.
        MI shown = label.m_style != null ? label : s.m_dataLabel;
        if (shown.J())
            return;
        // A point with no object gets a temporary label bound to its series and index, only so its
        // value can be formatted.
        MI bound = point != null ? point.m_dataLabel : new MI(s, p);
        bound.m_style = label.getStyleImpl();
        String text = bound.valueToBuffer(m_chart.C()).toString();
        if (text.length() == 0)
            return;
        // Type 12 for a point's own label and 10 for a series label; c0 takes the series' own
        // index.
        Item t = textItem(point != null ? (short)12 : (short)10, label, text, label, dc, lx, ly, align);
        t.c0 = s.m_index;
        t.c1 = p;
        add(2, t);
    }

    /** Column, bar, line, step, area, scatter and bubble series on their axes. */
    private void layoutAxes(O.L_2 dc, UI ds, UB plot, O.QZ inner, int pad)
    {
        II_2 chart = m_chart;
        ArrayList<RD> series = chart.m_series;
        if (ds == null)
            return;
        int ns = series.size();
        int n = 0;
        // The category count is the longest series; shorter series get NaN for the missing points.
        for (int i = 0; i < ns; i++)
            n = Math.max(n, ds.getDataPointCount(i));
        boolean xy = chart.isXValueScale();
        boolean stack = plot.doStack();
        boolean percent = stack && plot.m_bPercent;
        boolean horizontal = chart.m_chartType == II_2.BAR;
        // values, stacked per category where the plot stacks
        double[][] vals = new double[ns][n];
        double[][] base = new double[ns][n];
        double[] posSum = new double[n], negSum = new double[n], total = new double[n];
        for (int i = 0; i < ns; i++)
            for (int p = 0; p < n; p++)
            {
                double v = p < ds.getDataPointCount(i) ? number(ds.getDataPointValue(i, p, 0)) : Double.NaN;
                // Empty-value mode 1 plots empty cells as zero; any other mode leaves a gap.
                if (Double.isNaN(v) && plot.m_emptyValues == 1)
                    v = 0;
                vals[i][p] = v;
                if (!Double.isNaN(v))
                    total[p] += Math.abs(v);
            }
        double[] lo = { Double.MAX_VALUE, Double.MAX_VALUE }, hi = { -Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < ns; i++)
        {
            // Series pointing past the last value axis use the last one; lo and hi hold ranges for
            // two axes.
            int ax = Math.min(series.get(i).m_yAxis, chart.m_yAxes.size() - 1);
            for (int p = 0; p < n; p++)
            {
                double v = vals[i][p];
                if (Double.isNaN(v))
                    continue;
                // Values 30 and -10 in one category (total 40) become 75 and -25.
                if (percent)
                    v = total[p] > 0 ? v * 100 / total[p] : 0;
                if (stack)
                {
                    // Positives stack on the running positive sum and negatives under the running
                    // negative sum. For example, 3, -2 and 4 get bases 0, 0 and 3 and tops 3, -2
                    // and 7.
                    base[i][p] = v >= 0 ? posSum[p] : negSum[p];
                    if (v >= 0)
                        posSum[p] += v;
                    else
                        negSum[p] += v;
                    // The stored value becomes the possibly percent-converted height above its
                    // base; drawing later adds base and height again.
                    vals[i][p] = v;
                    v = base[i][p] + v;
                }
                // The base is part of the range, so bars that start at a stack's base stay on the
                // axis.
                lo[ax] = Math.min(lo[ax], Math.min(v, base[i][p]));
                hi[ax] = Math.max(hi[ax], v);
            }
        }
        for (int a = 0; a < chart.m_yAxes.size(); a++)
            chart.m_yAxes.get(a).m_scale.calc(lo[a], hi[a]);
        // x values of scatter charts: numeric categories, else 1, 2, 3 ...
        BI.S_2 cats = categories(ds);
        double[] xv = new double[n];
        double xlo = Double.MAX_VALUE, xhi = -Double.MAX_VALUE;
        for (int p = 0; p < n; p++)
        {
            // Non-numeric or missing categories fall back to their 1-based position.
            double v = cats != null && p < cats.getSize() ? number((BI.AS)cats.getObject(p)) : Double.NaN;
            xv[p] = Double.isNaN(v) ? p + 1 : v;
            xlo = Math.min(xlo, xv[p]);
            xhi = Math.max(xhi, xv[p]);
        }
        D_2 xAxis = chart.m_xAxis;
        if (xy)
        {
            // Scatter charts get a numeric x scale computed from these x values.
            xAxis.m_scale.m_type = 1;
            xAxis.m_scale.calc(xlo, xhi);
        }
        D_2 yAxis = chart.m_yAxes.get(0);
        D_2 y2 = chart.m_yAxes.size() > 1 ? chart.m_yAxes.get(1) : null;
        // room for tick labels and axis titles
        dc.setFont(plot.m_label.getFont(), m_scale, m_resolution);
        int th = dc.getTextHeight();
        int valueLabelW = 0;
        for (D_2 a : chart.m_yAxes)
            for (double v = a.m_scale.m_min, k = 0; v <= a.m_scale.m_max + a.m_scale.m_major / 2 && k < 1000; v = next(a.m_scale, v), k++)
                valueLabelW = Math.max(valueLabelW, dc.getTextExtentX(new BI.T_2(tickText(a, v))));
        // side labels: values, or categories when the bars lie
        int sideW = valueLabelW;
        // Horizontal bars put category names at the side, so the side margin must fit them too.
        if (horizontal && !xy)
            for (int p = 0; p < n; p++)
                sideW = Math.max(sideW, dc.getTextExtentX(new BI.T_2(catText(cats, p))));
        // For horizontal bars the value axis runs along the bottom and the category axis up the
        // side.
        D_2 side = horizontal ? xAxis : yAxis, bottom = horizontal ? yAxis : xAxis;
        O.QZ pr = new O.QZ(inner.x, inner.y, inner.width, inner.height);
        if (side.m_bVisible)
            pr.setLeft(pr.x + sideW + px(8) + titleWidth(dc, side));
        if (bottom.m_bVisible)
            pr.height -= th + px(6) + (bottom.m_title.isVisible() ? th * 6 / 5 + px(4) : 0);
        // A second value axis takes room on the right, but only for vertical charts.
        if (y2 != null && y2.m_bVisible && !horizontal)
            pr.width -= valueLabelW + px(8) + titleWidth(dc, y2);
        if (pr.width <= 0 || pr.height <= 0)
            return;
        // From here m_plot is the true plotting area, inside tick labels and axis titles.
        m_plot.copy(pr);
        Item plotItem = new Item((short)3, plot);
        plotItem.r = new O.QZ(pr.x, pr.y, pr.width, pr.height);
        plotItem.fill = color(plot.m_fill, GRAY);
        plotItem.line = color(plot.m_line, BLACK);
        add(0, plotItem);
        // gridlines and value axes
        for (int a = 0; a < chart.m_yAxes.size(); a++)
            valueAxis(dc, chart.m_yAxes.get(a), pr, horizontal, a == 1, th);
        if (xy)
            valueAxis(dc, xAxis, pr, !horizontal, false, th);
        else
            categoryAxis(dc, xAxis, cats, n, pr, horizontal, th);
        // series
        int clustered = 0;
        // Counted over all series, so each column or bar series gets its own slot within a
        // category.
        for (RD s : series)
            if (s.m_type == II_2.COLUMN || s.m_type == II_2.BAR)
                clustered++;
        int slot = 0;
        for (int i = 0; i < ns; i++)
        {
            RD s = series.get(i);
            D_2 ax = chart.m_yAxes.get(Math.min(s.m_yAxis, chart.m_yAxes.size() - 1));
            Item item = new Item((short)9, s);
            item.c0 = i;
            item.tip = valueText(ds.getSeriesNameValue(i));
            boolean bars = s.m_type == II_2.COLUMN || s.m_type == II_2.BAR;
            O.ZZ path = new O.ZZ();
            // Screen points per category, null for gaps, kept so an area can be closed back along
            // its base.
            int[][] pts = new int[n][];
            for (int p = 0; p < n; p++)
            {
                double v = vals[i][p];
                if (Double.isNaN(v))
                    continue;
                // Unstacked values grow from where the value axis crosses.
                double b = stack ? base[i][p] : ax.m_scale.crossValue();
                double top = stack ? b + v : v;
                int cPos, vPos, vBase, cw;
                int len = horizontal ? pr.width : pr.height;
                if (xy)
                {
                    cPos = (int)(xAxis.m_scale.fraction(xv[p]) * (horizontal ? pr.height : pr.width));
                    cw = px(6);
                }
                else
                {
                    // Equal category widths with points at centres: a 400-wide plot with 4
                    // categories gives width 100 and centres at 50, 150, 250 and 350.
                    cw = (horizontal ? pr.height : pr.width) / Math.max(n, 1);
                    cPos = cw * p + cw / 2;
                }
                vPos = (int)(ax.m_scale.fraction(top) * len);
                vBase = (int)(ax.m_scale.fraction(b) * len);
                // Value and category positions are measured from the plot's left and bottom edges.
                int[] pt = horizontal ? new int[] { pr.x + vPos, pr.bottom() - cPos }
                                      : new int[] { pr.x + cPos, pr.bottom() - vPos };
                pts[p] = pt;
                QI point = s.findDataPoint(p);
                P_2 fmt = point != null ? point : s;
                // Per-point automatic colours only when the plot varies colours and there is a
                // single series.
                int fill = plot.m_bVaryColors && ns == 1 ? color(fmt.m_fill, FILLS + p % 8) : seriesFill(fmt, i);
                if (bars)
                {
                    // The gap ratio shrinks the bar group: width 100 with gap 50 gives 66. Three
                    // clustered series give bars 22 wide, and slot 1 starts at -33 + 22 = -11 from
                    // the centre.
                    int group = cw * 100 / (100 + plot.m_gapRatio);
                    int bw = stack ? group : group / Math.max(clustered, 1);
                    int off = stack ? -group / 2 : -group / 2 + bw * slot;
                    Item bar = new Item((short)11, point != null ? point : s);
                    bar.c0 = i;
                    bar.c1 = p;
                    // Ordered so negative values, whose top lies below the base, still give a
                    // positive height.
                    int v0 = Math.min(vPos, vBase), v1 = Math.max(vPos, vBase);
                    bar.r = horizontal ? new O.QZ(pr.x + v0, pr.bottom() - cPos + off, v1 - v0, bw)
                                       : new O.QZ(pr.x + cPos + off, pr.bottom() - v1, bw, v1 - v0);
                    bar.fill = fill;
                    bar.line = color(fmt.m_line, BLACK);
                    item.parts.add(bar);
                    // Labels sit just above vertical bars and at the centre of horizontal ones.
                    dataLabel(dc, s, p, bar.r.midX(), horizontal ? bar.r.midY() : bar.r.y - th / 2 - px(2),
                              0);
                }
                else
                {
                    if (s.m_type == II_2.STEP && path.npoints > 0)
                        path.addPoint(pt[0], path.ypoints[path.npoints - 1]);
                    path.addPoint(pt[0], pt[1]);
                    if (s.m_type == II_2.SCATTER || s.m_type == II_2.LINE || s.m_type == II_2.BUBBLE)
                    {
                        Item m = new Item((short)11, point != null ? point : s);
                        m.c0 = i;
                        m.c1 = p;
                        int r = s.m_type == II_2.BUBBLE ? bubbleRadius(vals[i], v, pr) : px(3);
                        if (s.m_type == II_2.BUBBLE)
                        {
                            m.poly = sector(pt[0], pt[1], r, 0, 0, 360);
                            m.fill = fill;
                        }
                        else
                        {
                            m.r = new O.QZ(pt[0] - r, pt[1] - r, 2 * r, 2 * r);
                            m.fill = seriesLine(fmt, i, true);
                        }
                        m.line = color(fmt.m_line, BLACK);
                        item.parts.add(m);
                    }
                    // Point labels sit just above the point.
                    dataLabel(dc, s, p, pt[0], pt[1] - th / 2 - px(4), 0);
                }
                // Error bars start from the drawn top, so stacked series show them at the top of
                // their segment.
                errorBars(s, p, top, vals[i], ax, pr, pt, horizontal, item);
            }
            if (bars)
                slot++;
            else if (path.npoints > 0)
            {
                Item shape = new Item((short)9, s);
                // The area's polygon runs forward along the values and then back along the base,
                // skipping gaps.
                if (s.m_type == II_2.AREA)
                {
                    // close the area along its base (the values under it when stacked)
                    for (int p = n; p-- > 0; )
                    {
                        if (pts[p] == null)
                            continue;
                        double b = stack ? base[i][p] : ax.m_scale.crossValue();
                        int bp = (int)(ax.m_scale.fraction(b) * (horizontal ? pr.width : pr.height));
                        if (horizontal)
                            path.addPoint(pr.x + bp, pts[p][1]);
                        else
                            path.addPoint(pts[p][0], pr.bottom() - bp);
                    }
                    shape.fill = seriesFill(s, i);
                    shape.line = color(s.m_line, BLACK);
                    shape.poly = path;
                }
                else if (s.m_type != II_2.SCATTER && s.m_type != II_2.BUBBLE)
                {
                    shape.poly = s.m_bSmooth ? smooth(path) : path;
                    shape.closed = false;
                    shape.line = seriesLine(s, i, true);
                }
                if (shape.poly != null)
                    item.parts.add(0, shape);
            }
            add(1, item);
        }
    }

    private int bubbleRadius(double[] values, double v, O.QZ pr)
    {
        double max = 0;
        for (double x : values)
            if (!Double.isNaN(x))
                max = Math.max(max, Math.abs(x));
        int biggest = Math.min(pr.width, pr.height) / 8;
        // Radius grows with the square root of the value, so bubble area is proportional to it.
        // The largest bubble gets an eighth of the smaller plot side: with 50 for that, a value of
        // 25 out of a maximum of 100 gets radius 25; never less than px(2).
        return max > 0 ? Math.max(px(2), (int)(Math.sqrt(Math.abs(v) / max) * biggest)) : px(2);
    }

    /** A line through the points, rounded with quadratic midpoints. */
    private static O.ZZ smooth(O.ZZ path)
    {
        // With fewer than three points there is no interior corner to round.
        if (path.npoints < 3)
            return path;
        O.ZZ out = new O.ZZ();
        out.addPoint(path.xpoints[0], path.ypoints[0]);
        for (int i = 1; i < path.npoints - 1; i++)
        {
            // Each interior point becomes a quadratic curve from the middle of the segment before
            // it to the middle of the segment after it, with the point as control, sampled at 9
            // steps; the end points are kept.
            int mx0 = (path.xpoints[i - 1] + path.xpoints[i]) / 2, my0 = (path.ypoints[i - 1] + path.ypoints[i]) / 2;
            int mx1 = (path.xpoints[i] + path.xpoints[i + 1]) / 2, my1 = (path.ypoints[i] + path.ypoints[i + 1]) / 2;
            for (int k = 0; k <= 8; k++)
            {
                double t = k / 8.0, u = 1 - t;
                out.addPoint((int)(u * u * mx0 + 2 * u * t * path.xpoints[i] + t * t * mx1),
                             (int)(u * u * my0 + 2 * u * t * path.ypoints[i] + t * t * my1));
            }
        }
        out.addPoint(path.xpoints[path.npoints - 1], path.ypoints[path.npoints - 1]);
        return out;
    }

    private void errorBars(RD s, int p, double v, double[] values, D_2 ax, O.QZ pr, int[] pt,
                           boolean horizontal, Item item)
    {
        for (int t = 1; t <= 3; t += 2)
        {
            // Slot 1 draws the bar above the value and slot 3 the bar below it.
            CZ bars = s.m_errorBars[t];
            if (bars == null || !bars.m_bVisible)
                continue;
            // NaN gaps are dropped so the statistics only see real values; the point's own value
            // still goes in as v.
            double[] clean = java.util.Arrays.stream(values).filter(d -> !Double.isNaN(d)).toArray();
            double amount = bars.amount(p, values[p], clean);
            double end = t == 1 ? v + amount : v - amount;
            int len = horizontal ? pr.width : pr.height;
            // The end is clamped to the plot so long bars stop at its edge.
            int e = (int)(Math.max(0, Math.min(1, ax.m_scale.fraction(end))) * len);
            Item bar = new Item((short)9, s);
            bar.poly = new O.ZZ();
            if (horizontal)
                bar.poly.addPoint(pr.x + e, pt[1]);
            else
                bar.poly.addPoint(pt[0], pr.bottom() - e);
            // Drawn as an open line from the bar's end back to the point.
            bar.poly.addPoint(pt[0], pt[1]);
            bar.closed = false;
            bar.line = BLACK;
            item.parts.add(bar);
        }
    }

    private static double next(LD scale, double v)
    {
        // Log scales step by multiplying: minimum 1 with major 10 gives 1, 10, 100.
        return scale.m_bLog ? v * scale.m_major : v + scale.m_major;
    }

    private String tickText(D_2 axis, double v)
    {
        // An NF scale divides shown values by its display divisor before formatting.
        double shown = axis.m_scale instanceof NF ? v / ((NF)axis.m_scale).displayDivisor() : v;
        BI.AS value = new BI.AS();
        // Near-zero values from accumulated steps, such as 5.5e-17, are shown as 0.
        value.setValue(Math.abs(shown) < 1e-12 ? 0 : shown);
        BI.PZ text = new BI.PZ();
        value.getFormattedText(text, m_chart.getGroup());
        return text.toString();
    }

    /** A value axis with its gridlines and tick labels, along the plot's side. */
    private void valueAxis(O.L_2 dc, D_2 axis, O.QZ pr, boolean horizontal, boolean secondary, int th)
    {
        LD sc = axis.m_scale;
        int len = horizontal ? pr.width : pr.height;
        Item grid = new Item((short)8, axis.m_majorGrid);
        Item minor = new Item((short)8, axis.m_minorGrid);
        Item ai = new Item((short)5, axis);
        ai.c0 = axis.m_type;
        ai.c1 = axis.m_index;
        int steps = 0;
        // Stops half a step past the maximum so that rounding drift in accumulated steps still
        // includes the last tick; the step count is capped at 1000.
        for (double v = sc.m_min; v <= sc.m_max + sc.m_major / 2 && steps < 1000; v = next(sc, v), steps++)
        {
            int pos = (int)(sc.fraction(v) * len);
            if (axis.m_majorGrid.m_bVisible)
                grid.parts.add(line(horizontal, pr, pos, color(axis.m_majorGrid.m_line, BLACK)));
            // Label position 0 shows no tick labels.
            if (axis.m_bVisible && axis.m_majorTick.m_labelPosition != 0)
            {
                String s = tickText(axis, v);
                Item t = horizontal
                    ? textItem((short)5, axis, s, axis.m_title, dc, pr.x + pos, pr.bottom() + px(3), 3)
                    : textItem((short)5, axis, s, axis.m_title, dc,
                               secondary ? pr.right() + px(4) : pr.x - px(4), pr.bottom() - pos,
                               secondary ? 1 : 2);
                // Measured first with the title's settings, then switched to the parent font and
                // measured again by refit.
                t.font = axis.m_title.parentFont();
                refit(t, s, dc, horizontal ? 3 : secondary ? 1 : 2);
                ai.parts.add(t);
            }
        }
        // Minor gridlines are skipped on log scales; the counter continues from the major ticks,
        // capping both loops together at 5000.
        if (axis.m_minorGrid.m_bVisible && sc.m_minor > 0 && !sc.m_bLog)
            for (double v = sc.m_min; v <= sc.m_max && steps < 5000; v += sc.m_minor, steps++)
                minor.parts.add(line(horizontal, pr, (int)(sc.fraction(v) * len), color(axis.m_minorGrid.m_line, GRAY)));
        // Minor gridlines are added before major ones in the same layer.
        add(1, minor);
        add(1, grid);
        // A hidden axis still keeps its gridlines but gets no line, labels or title.
        if (!axis.m_bVisible)
            return;
        O.ZZ l = new O.ZZ();
        if (horizontal)
        {
            l.addPoint(pr.x, pr.bottom());
            l.addPoint(pr.right(), pr.bottom());
        }
        else
        {
            int ax = secondary ? pr.right() : pr.x;
            l.addPoint(ax, pr.y);
            l.addPoint(ax, pr.bottom());
        }
        Item li = new Item((short)5, axis);
        li.poly = l;
        li.closed = false;
        li.line = color(axis.m_line, BLACK);
        // Put first so the axis line paints under its labels.
        ai.parts.add(0, li);
        axisTitle(dc, axis, pr, horizontal, secondary, th, ai);
        add(2, ai);
    }

    /** Sizes a text item again for its font, keeping the point it is aligned at. */
    private void refit(Item t, String s, O.L_2 dc, int align)
    {
        // The anchor is recovered from the old rectangle: with align 2, x 50 and width 30 it is
        // 80, and a new width of 40 moves x to 40.
        int ax = align == 1 ? t.r.x : align == 2 ? t.r.x + t.r.width : t.r.x + t.r.width / 2;
        int ay = align == 3 ? t.r.y : t.r.y + t.r.height / 2;
        dc.setFont(t.font, m_scale, m_resolution);
        int w = 0;
        String[] lines = s.split("\n", -1);
        for (String line : lines)
            w = Math.max(w, dc.getTextExtentX(new BI.T_2(line))) + 2;
        int h = dc.getTextHeight() * lines.length;
        t.r = new O.QZ(align == 1 ? ax : align == 2 ? ax - w : ax - w / 2, align == 3 ? ay : ay - h / 2, w, h);
    }

    /** The width of an axis title standing at the side of the plot, with its gap. */
    private int titleWidth(O.L_2 dc, D_2 axis)
    {
        if (!axis.m_title.isVisible())
            return 0;
        dc.setFont(axis.m_title.getFont(), m_scale, m_resolution);
        // The text width of the title plus a 6-pixel gap.
        return dc.getTextExtentX(new BI.T_2(axis.m_title.getText())) + px(6);
    }

    /**
     * A gridline across the plot at pos from its left edge when horizontal, otherwise from its
     * bottom edge.
     */
    private Item line(boolean horizontal, O.QZ pr, int pos, int color)
    {
        Item g = new Item((short)8, null);
        g.poly = new O.ZZ();
        if (horizontal)
        {
            g.poly.addPoint(pr.x + pos, pr.y);
            g.poly.addPoint(pr.x + pos, pr.bottom());
        }
        else
        {
            g.poly.addPoint(pr.x, pr.bottom() - pos);
            g.poly.addPoint(pr.right(), pr.bottom() - pos);
        }
        g.closed = false;
        g.line = color;
        return g;
    }

    private void axisTitle(O.L_2 dc, D_2 axis, O.QZ pr, boolean horizontal, boolean secondary, int th, Item ai)
    {
        if (!axis.m_title.isVisible())
            return;
        // A bottom title sits one text line plus 6 pixels below the plot; a side title stands at
        // the chart's own left or right edge with an 8-pixel margin.
        Item t = horizontal
            ? textItem((short)7, axis.m_title, axis.m_title.getText(), axis.m_title, dc, pr.midX(),
                       pr.bottom() + th + px(6), 3)
            : textItem((short)7, axis.m_title, axis.m_title.getText(), axis.m_title, dc,
                       secondary ? this.right() - px(8) : x + px(8), pr.midY(), secondary ? 2 : 1);
        t.c0 = axis.m_type;
        t.c1 = axis.m_index;
        // A manual location may move the title; the margins computed earlier are not changed.
        placeManual(axis.m_title, t.r);
        ai.parts.add(t);
    }

    /** The category axis: one label per category, along the bottom (or the left for bars). */
    private void categoryAxis(O.L_2 dc, D_2 axis, BI.S_2 cats, int n, O.QZ pr, boolean vertical, int th)
    {
        // A hidden axis or one with no categories gets no item at all, not even an axis line.
        if (!axis.m_bVisible || n == 0)
            return;
        Item ai = new Item((short)5, axis);
        ai.c0 = axis.m_type;
        ai.c1 = axis.m_index;
        O.ZZ l = new O.ZZ();
        l.addPoint(pr.x, pr.bottom());
        // For horizontal bars the axis line runs up the left side.
        l.addPoint(vertical ? pr.x : pr.right(), vertical ? pr.y : pr.bottom());
        Item li = new Item((short)5, axis);
        li.poly = l;
        li.closed = false;
        li.line = color(axis.m_line, BLACK);
        ai.parts.add(li);
        // Integer division, as in layoutAxes, so labels stay centred on the same categories.
        int cw = (vertical ? pr.height : pr.width) / n;
        int every = 1;
        if (!vertical)
        {
            // skip labels that would overlap
            dc.setFont(axis.m_title.parentFont(), m_scale, m_resolution);
            int widest = 1;
            for (int p = 0; p < n; p++)
                widest = Math.max(widest, dc.getTextExtentX(new BI.T_2(catText(cats, p))) + px(4));
            // Shows only every k-th label, k being the widest label over the category width
            // rounded up: widest 130 with width 50 shows labels 0, 3, 6 and so on.
            every = Math.max(1, (widest + cw - 1) / Math.max(cw, 1));
        }
        for (int p = 0; p < n && axis.m_majorTick.m_labelPosition != 0; p += every)
        {
            Item t = vertical
                ? textItem((short)5, axis, catText(cats, p), axis.m_title, dc, pr.x - px(4), pr.bottom() - cw * p - cw / 2, 2)
                : textItem((short)5, axis, catText(cats, p), axis.m_title, dc, pr.x + cw * p + cw / 2, pr.bottom() + px(3), 3);
            t.font = axis.m_title.parentFont();
            refit(t, catText(cats, p), dc, vertical ? 2 : 3);
            ai.parts.add(t);
        }
        // The title is horizontal exactly when the category axis is along the bottom.
        axisTitle(dc, axis, pr, !vertical, false, th, ai);
        add(2, ai);
    }

    private String catText(BI.S_2 cats, int p)
    {
        // Falls back to 1-based numbers where there is no category text, as the legend does.
        return cats != null && p < cats.getSize() ? valueText((BI.AS)cats.getObject(p)) : Integer.toString(p + 1);
    }
}
