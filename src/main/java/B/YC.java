package B;

/**
 * Model source of a standalone chart: its own group, palette, font and value format, and no data
 * source or shapes of a host.
 */
public class YC implements XC
{
    private final II_2 m_chart;
    private final BI.CC m_group;
    private final O.UI m_palette = new O.UI();
    private final O.T_2 m_font;
    /**
     * Starts true; each change makes the chart invalidate its data.
     */
    private boolean m_bVisibleOnly = true;

    public YC(II_2 chart, BI.CC group)
    {
        m_chart = chart;
        m_group = group;
        // The palette is final, so these default colours stay unless it is edited in place.
        m_palette.setDefaultRGBs();
        // Made once and returned by every getDefaultFont call.
        m_font = new O.T_2(group, "Arial", 200, false, false);
    }

    public BI.CC getGroup()
    {
        return m_group;
    }

    public UI getDataSource()
    {
        // No data source: callers of getDataSource must handle null.
        return null;
    }

    public O.UI getPalette()
    {
        return m_palette;
    }

    public O.T_2 getDefaultFont()
    {
        return m_font;
    }

    public O.T_2 makeFont(O.T_2 font)
    {
        // No host fonts to match, so the font passed in is returned as it is.
        return font;
    }

    public BI.GS getDefaultValueFormat()
    {
        // A new format object on every call.
        return new BI.GS(0, false);
    }

    public boolean isPlotVisibleValuesOnly()
    {
        return m_bVisibleOnly;
    }

    public void setPlotVisibleValuesOnly(boolean f)
    {
        m_bVisibleOnly = f;
        // invalidateData runs even when f does not change the flag.
        m_chart.invalidateData();
    }

    /** Nothing outside the chart keeps a modified state. */
    public void modified()
    {
    }

    public boolean isDrawingClient()
    {
        return false;
    }

    public S.X_2 getDrawingGroupImpl()
    {
        return null;
    }

    // A standalone chart has no drawing: its view source (TF) is no drawing client, so its view
    // never opens one (OF.hasActiveDrawing) and no shape or text box is made on it.
    public void initNewShape(S.JB shape)
    {
    }

    public void onAddShape(S.JB shape)
    {
    }

    public void onDeleteShape(S.JB shape)
    {
    }

    public void onGroupShape(S.JB shape)
    {
    }

    public void onUngroupShape(S.JB shape)
    {
    }

    public void onPlacingShape(S.JB shape)
    {
    }

    public void onPlacedShape(S.JB shape)
    {
    }

    public R.VC newClientTextbox()
    {
        return null;
    }
}
