/*
 * Holds a chart's parts (area, plot, legend, title, one x axis, a list of value axes and
 * per-series settings), its type and its size in twips, and answers the drawing layer for shapes
 * placed on the chart. The parts are null until init or copy runs, so those come first. syncSeries
 * keeps one RD per data-source series and runs from getSeriesAPI, setChartType and invalidateData.
 * Setters on the parts report through fireChanged, which sends each listener one call picked by
 * the changed item's class and then marks the host modified. Shape anchors are EMU rectangles, and
 * shape events go to the host.
 */
package B;

import java.util.ArrayList;

import com.mirafen.CellException;

/**
 * The chart model: chart type, plot, axes, series, legend and title, the host (model source)
 * with the data, the listeners of the chart and its views, and the drawing of shapes on it.
 */
public class II_2 implements S.W_2, M.W_2
{
    /** Series types, one per chart type (GRChart's constants). */
    static final short COLUMN = 0, LINE = 1, AREA = 2, STEP = 3, BAR = 4, COMBINATION = 5,
                       PIE = 6, DOUGHNUT = 7, SCATTER = 8, BUBBLE = 9;

    /**
     * getDataSource and fireChanged accept a null host, but the lock, drawing and shape methods
     * call it directly, so they need one set.
     */
    XC m_source;
    public UB m_plot;
    public PZ m_legend;
    JF m_title;
    P_2 m_area;
    D_2 m_xAxis;
    /**
     * init puts one value axis here, and getAxis only returns indices that fall inside this list.
     */
    final ArrayList<D_2> m_yAxes = new ArrayList<D_2>();
    /**
     * After removeSeries, each entry's m_index equals its position in this list.
     */
    final ArrayList<RD> m_series = new ArrayList<RD>();
    short m_chartType;
    private final O.QZ m_twips = new O.QZ();
    private boolean m_bAntialiasing = true;
    boolean m_bAllowFontScale = true;
    boolean m_bAllowSelections = true;
    /**
     * Set by invalidateFontScale; nothing in this class clears it.
     */
    boolean m_bFontScaleDirty;
    private final ArrayList<CI_2> m_chartListeners = new ArrayList<CI_2>();
    private final ArrayList<QF> m_viewListeners = new ArrayList<QF>();
    /**
     * Created on first use by getDrawing; hasDrawing and fixupDrawingScale treat null as no
     * shapes.
     */
    private S.II_2 m_drawing;

    public II_2()
    {
    }

    public II_2(XC source)
    {
        m_source = source;
    }

    /** A new chart: a column chart with one value axis, a legend and no title. */
    public void init(boolean initialize)
    {
        // The chart area is a bare P_2, and its format is the one getFormat and setFormat read and
        // write.
        m_area = new P_2(this) {};
        m_area.init(initialize);
        m_plot = new UB(this);
        m_legend = new PZ(this);
        m_title = new JF(this);
        m_title.init(initialize, true);
        // The x axis is type 0, index 0; the one value axis is type 1, index 0, which per D_2 gets
        // a value scale and visible major gridlines.
        m_xAxis = new D_2(this, (short)0, 0);
        m_yAxes.clear();
        m_yAxes.add(new D_2(this, (short)1, 0));
        m_series.clear();
        // The series list is emptied, so the next syncSeries builds every series with the column
        // type.
        m_chartType = COLUMN;
        setTwipsDimensionsDefault();
    }

    public void copy(II_2 src, BI.EI ci)
    {
        // This chart is registered as the copy of src in ci before any part is cloned through that
        // same ci.
        ci.setDstCopy(src, this);
        m_area = (P_2)LZ.clone(src.m_area, ci);
        m_plot = (UB)LZ.clone(src.m_plot, ci);
        m_legend = (PZ)LZ.clone(src.m_legend, ci);
        m_title = (JF)LZ.clone(src.m_title, ci);
        m_xAxis = (D_2)LZ.clone(src.m_xAxis, ci);
        m_yAxes.clear();
        for (D_2 axis : src.m_yAxes)
            m_yAxes.add((D_2)LZ.clone(axis, ci));
        m_series.clear();
        for (RD series : src.m_series)
            m_series.add((RD)LZ.clone(series, ci));
        // Listeners, the drawing, the host and the font-scale and selection flags are not taken
        // from src.
        m_chartType = src.m_chartType;
        m_twips.copy(src.m_twips);
        m_bAntialiasing = src.m_bAntialiasing;
        // The cloned series are matched to this chart's own data source, so entries may be added
        // or dropped if its series count differs from src's.
        invalidateData();
    }

    //-- host, group and lock --

    public XC getModelSource()
    {
        return m_source;
    }

    public void setModelSource(XC source)
    {
        m_source = source;
    }

    public UI getDataSource()
    {
        return m_source != null ? m_source.getDataSource() : null;
    }

    public BI.CC getGroup()
    {
        // Throws NullPointerException when no host is set.
        return m_source.getGroup();
    }

    public void getLock()
    {
        getGroup().getLock();
    }

    public void releaseLock()
    {
        getGroup().releaseLock();
    }

    public void rewindLock(int count)
    {
        getGroup().rewindLock(count);
    }

    public int unwindLock()
    {
        return getGroup().unwindLock();
    }

    //-- parts --

    public UB getPlotAPI()
    {
        return m_plot;
    }

    public PZ getLegendAPI()
    {
        return m_legend;
    }

    public JF getTitleAPI()
    {
        return m_title;
    }

    public JF getTitle()
    {
        return m_title;
    }

    /** The axis of a type (0 category or x, 1 value) and index (value axes 0 and 1). */
    public D_2 getAxisAPI(short type, int index) throws CellException
    {
        // Example: with the one value axis from init, getAxisAPI(1, 1) finds null and raises a
        // bad-argument error.
        D_2 axis = getAxis(type, index);
        if (axis == null)
            BI.GD.throwBadArgument();
        return axis;
    }

    D_2 getAxis(short type, int index)
    {
        // A category axis exists only at index 0; any other index, or a type other than 0 or 1,
        // gives null.
        if (type == 0)
            return index == 0 ? m_xAxis : null;
        if (type == 1)
            return index >= 0 && index < m_yAxes.size() ? m_yAxes.get(index) : null;
        return null;
    }

    public RD getSeriesAPI(int index) throws CellException
    {
        // Syncing first checks the index against the data source's current series count, not a
        // stale list.
        syncSeries();
        if (index < 0 || index >= m_series.size())
            BI.GD.throwBadArgument();
        return m_series.get(index);
    }

    public QI getDataPointAPI(int series, int point) throws CellException
    {
        RD s = getSeriesAPI(series);
        if (point < 0 || point >= s.getDataPointCount())
            BI.GD.throwBadArgument();
        return s.getDataPoint(point);
    }

    /** Keeps one series object per series of the data source. */
    void syncSeries()
    {
        UI ds = getDataSource();
        // With no data source the count is 0 and every entry is removed. Example: 5 entries
        // against 3 source series drops the last two; 3 against 4 adds one with index 3.
        int count = ds != null ? ds.getSeriesCount() : 0;
        while (m_series.size() > count)
            m_series.remove(m_series.size() - 1);
        while (m_series.size() < count)
        {
            RD s = new RD(this, m_series.size());
            // The type comes from the chart type at the moment the series is added.
            s.m_type = defaultSeriesType(m_series.size());
            m_series.add(s);
        }
    }

    /** Series index was deleted from the data source: its settings go and the later ones move up. */
    public void removeSeries(int index)
    {
        // An index outside the list is ignored.
        if (index < 0 || index >= m_series.size())
            return;
        m_series.remove(index);
        // Example: removing index 1 of four entries renumbers the old 2 and 3 to 1 and 2.
        for (int i = index; i < m_series.size(); i++)
            m_series.get(i).m_index = i;
    }

    private short defaultSeriesType(int index)
    {
        // a combination chart shows its first series as columns and the others as lines
        if (m_chartType == COMBINATION)
            return index == 0 ? COLUMN : LINE;
        // Every other chart type gives its series the chart type itself. Example: a combination
        // chart's series 0 is COLUMN and series 2 is LINE.
        return m_chartType;
    }

    //-- chart type --

    public short getChartType()
    {
        return m_chartType;
    }

    public void setChartType(short type, boolean series, boolean notify)
    {
        m_chartType = type;
        // With series false, existing series keep their old types.
        if (series)
        {
            syncSeries();
            for (int i = 0; i < m_series.size(); i++)
                m_series.get(i).m_type = defaultSeriesType(i);
        }
        // pies and doughnuts colour each slice
        m_plot.m_bVaryColors = (type == PIE || type == DOUGHNUT);
        // The change is sent as a whole-chart change (null item).
        if (notify)
            fireChanged(null);
    }

    public boolean isXValueScale()
    {
        return m_chartType == SCATTER || m_chartType == BUBBLE;
    }

    public boolean usesSizeValues()
    {
        return m_chartType == BUBBLE;
    }

    public boolean usesAxes()
    {
        return m_chartType != PIE && m_chartType != DOUGHNUT;
    }

    /** Applies a set of default settings; bit 8 of the flags shows the legend. */
    public void chartWizard(int flags)
    {
        // 0x100 is bit 8; no other bit is read here.
        m_legend.setVisible((flags & 0x100) != 0);
        fireChanged(null);
    }

    public BI.T_2 getDefaultSeriesName(int index)
    {
        // Names are one-based: series index 0 is named "1".
        return new BI.T_2(Integer.toString(index + 1));
    }

    //-- formats --

    public HZ createFormat()
    {
        return new HZ();
    }

    public HZ getFormat()
    {
        return m_area.getFormat();
    }

    public void setFormat(HZ fmt)
    {
        m_area.setFormat(fmt);
    }

    public void setFontsAsUsed()
    {
        // Covers the title, the legend and the plot's label fonts.
        m_title.markFontUsed();
        m_legend.markFontUsed();
        m_plot.m_label.markFontUsed();
    }

    public boolean isAntialiasing()
    {
        return m_bAntialiasing;
    }

    public void setAllowFontScale(boolean f)
    {
        m_bAllowFontScale = f;
    }

    public void setAllowSelections(boolean f)
    {
        m_bAllowSelections = f;
    }

    /** Label fonts are scaled again at the next layout. */
    public void invalidateFontScale()
    {
        m_bFontScaleDirty = true;
    }

    //-- size --

    public O.QZ getTwipsCoordinates()
    {
        return m_twips;
    }

    /** Five by three inches. */
    public void setTwipsDimensionsDefault()
    {
        // At 1440 twips to the inch, 7200 by 4320 gives 5 by 3 inches.
        m_twips.setBounds(0, 0, 7200, 4320);
    }

    public O.IZ S()
    {
        return new O.IZ();
    }

    /** The size of the chart in twips. */
    public void I(O.IZ size)
    {
        size.x = m_twips.width;
        size.y = m_twips.height;
    }

    /** The rectangle (twips) of a label at its location, as laid out last. */
    public void modelCoordinatesToTwips(KC location, O.QZ rect)
    {
        // When the location cannot compute a rectangle for this size, the rectangle stored at the
        // last layout is used.
        if (!location.getRect(m_twips.width, m_twips.height, rect))
            rect.copy(location.m_laidOut);
    }

    /** A buffer for label text. */
    public BI.PZ C()
    {
        return new BI.PZ();
    }

    //-- data and notification --

    /** The data of the source changed: the series are matched to it and the views told. */
    public void invalidateData()
    {
        // Before init or copy, the plot is null and the call does nothing.
        if (m_plot == null)
            return;
        syncSeries();
        Y_2 ev = new Y_2(this);
        for (int i = 0; i < m_chartListeners.size(); i++)
            m_chartListeners.get(i).dataChanged(ev);
    }

    /** Tells the listeners that an item (null: the whole chart) changed. */
    void fireChanged(Object item)
    {
        Y_2 ev = new Y_2(item);
        for (int i = 0; i < m_chartListeners.size(); i++)
        {
            CI_2 l = m_chartListeners.get(i);
            // The class tests run in this order, and each listener gets exactly one specific call.
            // A null item, or any class not listed, goes to chartChanged.
            if (item instanceof D_2 || item instanceof LD)
                l.axisChanged(ev);
            else if (item instanceof RD)
                l.seriesChanged(ev);
            else if (item instanceof QI)
                l.dataPointChanged(ev);
            else if (item instanceof PZ)
                l.legendChanged(ev);
            else if (item instanceof UB || item instanceof TB)
                l.plotChanged(ev);
            else if (item instanceof JF)
                l.titleChanged(ev);
            else
                l.chartChanged(ev);
            // modified follows the specific call for each listener, and the host is marked
            // modified once after all of them.
            l.modified();
        }
        if (m_source != null)
            m_source.modified();
    }

    public void addChartListener(CI_2 l)
    {
        m_chartListeners.add(l);
    }

    public void removeChartListener(CI_2 l)
    {
        m_chartListeners.remove(l);
    }

    public int getChartListenerCount()
    {
        return m_chartListeners.size();
    }

    public CI_2 getChartListener(int i)
    {
        return m_chartListeners.get(i);
    }

    public void addViewListener(QF l)
    {
        m_viewListeners.add(l);
    }

    public void removeViewListener(QF l)
    {
        m_viewListeners.remove(l);
    }

    public int getViewListenerCount()
    {
        return m_viewListeners.size();
    }

    public QF getViewListener(int i)
    {
        return m_viewListeners.get(i);
    }

    //-- drawing of shapes on the chart --

    public boolean hasDrawing()
    {
        return m_drawing != null;
    }

    public S.II_2 getDrawing()
    {
        // Built on first request from the host's drawing group.
        if (m_drawing == null)
            m_drawing = new S.II_2(this, m_source.getDrawingGroupImpl());
        return m_drawing;
    }

    /** The chart was resized by the factors: the shapes on it follow. */
    public void fixupDrawingScale(double fx, double fy)
    {
        if (m_drawing == null)
            return;
        // Only anchors of this class are scaled, and the cast to long truncates. Example: left
        // 1000 with fx 1.5 becomes 1500; right 999 with fx 0.5 becomes 499.
        for (int i = m_drawing.getShapeCount(); i-- > 0; )
        {
            S.A_2 a = m_drawing.getShapeImpl(i).getClientAnchorReadOnly();
            if (a instanceof Anchor)
            {
                Anchor r = (Anchor)a;
                r.left = (long)(r.left * fx);
                r.right = (long)(r.right * fx);
                r.top = (long)(r.top * fy);
                r.bottom = (long)(r.bottom * fy);
            }
        }
        // Layout is invalidated after scaling so the shapes are placed again.
        m_drawing.invalidateObjLayout();
    }

    /** Client anchor of a shape on a chart: a rectangle in EMUs from the chart's corner. */
    public static class Anchor extends BI.AD implements S.A_2, S.IB
    {
        /**
         * EMU coordinates relative to the chart's top-left corner; nothing checks that right ≥
         * left.
         */
        long left, top, right, bottom;

        public void copy(BI.II_2 src, BI.EI ei)
        {
            Anchor a = (Anchor)src;
            left = a.left;
            top = a.top;
            right = a.right;
            bottom = a.bottom;
        }

        public void union(S.A_2 other)
        {
            Anchor a = (Anchor)other;
            // Grows this rectangle into the bounding box of both. Example: (0,0,10,10) with
            // (5,5,20,8) gives (0,0,20,10).
            left = Math.min(left, a.left);
            top = Math.min(top, a.top);
            right = Math.max(right, a.right);
            bottom = Math.max(bottom, a.bottom);
        }
    }

    // 635 EMUs to a twip, 15 twips to a pixel at 96 dpi
    private static final long EMU_PER_PIXEL = 635 * 15;

    /**
     * These checks never throw, so new shapes, selection and changes are all allowed.
     */
    public void checkAllowNewShapes() throws BI.D_2
    {
    }

    public void checkAllowSelection(S.JB shape, short kind) throws BI.D_2
    {
    }

    public void checkAllowChanges(S.JB shape) throws BI.D_2
    {
    }

    /** An anchor of the rectangle, in EMUs. */
    public S.A_2 getClientAnchor(long left, long top, long right, long bottom)
    {
        Anchor a = new Anchor();
        a.left = left;
        a.top = top;
        a.right = right;
        a.bottom = bottom;
        return a;
    }

    public S.A_2 getClientAnchor(S.A_2 clientAnchor, S.IB shapeAnchor)
    {
        // The given client anchor is reused rather than replaced, with the shape anchor's edges
        // copied into it.
        Anchor a = clientAnchor != null ? (Anchor)clientAnchor : new Anchor();
        if (shapeAnchor != null)
            a.copy((Anchor)shapeAnchor, null);
        return a;
    }

    public S.IB getShapeAnchor(S.A_2 clientAnchor)
    {
        Anchor a = new Anchor();
        a.copy((Anchor)clientAnchor, null);
        return a;
    }

    public void getRectPixels(S.A_2 clientAnchor, O.LI rect)
    {
        getRectEMUs(clientAnchor, rect);
        // Integer division truncates. Example: 952500 EMUs is 100 pixels, and 9524 EMUs is 0.
        rect.left /= EMU_PER_PIXEL;
        rect.top /= EMU_PER_PIXEL;
        rect.right /= EMU_PER_PIXEL;
        rect.bottom /= EMU_PER_PIXEL;
    }

    public void getRectEMUs(S.A_2 clientAnchor, O.LI rect)
    {
        Anchor a = (Anchor)clientAnchor;
        rect.left = a.left;
        rect.top = a.top;
        rect.right = a.right;
        rect.bottom = a.bottom;
    }

    public void setRectEMUs(S.A_2 clientAnchor, O.LI rect)
    {
        Anchor a = (Anchor)clientAnchor;
        a.left = rect.left;
        a.top = rect.top;
        a.right = rect.right;
        a.bottom = rect.bottom;
    }

    public void getSizeEMUs(S.A_2 clientAnchor, O.MI size)
    {
        Anchor a = (Anchor)clientAnchor;
        // Width and height are right minus left and bottom minus top, so they are negative for a
        // reversed rectangle.
        size.cx = a.right - a.left;
        size.cy = a.bottom - a.top;
    }

    public void initNewShape(S.JB shape)
    {
        m_source.initNewShape(shape);
    }

    public void onAddShape(S.JB shape)
    {
        m_source.onAddShape(shape);
    }

    public void onDeleteShape(S.JB shape)
    {
        m_source.onDeleteShape(shape);
    }

    public void onGroupShape(S.JB shape)
    {
        m_source.onGroupShape(shape);
    }

    public void onUngroupShape(S.JB shape)
    {
        m_source.onUngroupShape(shape);
    }

    public void onPlacingShape(S.JB shape)
    {
        m_source.onPlacingShape(shape);
    }

    public void onPlacedShape(S.JB shape)
    {
        m_source.onPlacedShape(shape);
    }

    public void setModified()
    {
        m_source.modified();
    }

    /** Text box of a shape on the chart, made by the host. */
    public R.VC createClientTextbox()
    {
        return m_source.newClientTextbox();
    }

    public S.ZZ createShapeFormat(S.X_2 drawingGroup)
    {
        return new S.ZZ(drawingGroup);
    }

    public boolean hasDstCopy(BI.EI ei)
    {
        // The copy bookkeeping is kept in ei, keyed by this chart.
        return ei.hasDstCopy(this);
    }

    public BI.UF getDstCopy(BI.EI ei)
    {
        return (BI.UF)ei.getDstCopy(this);
    }

    public void setDstCopy(BI.UF copy, BI.EI ei)
    {
        ei.setDstCopy(this, copy);
    }
}
