package B;

/**
 * Host of a chart model (the chart shape of a sheet, or a standalone source): data, fonts,
 * formats, palette, group and the shapes drawn on the chart.
 */
public interface XC
{
    public BI.CC getGroup();
    public UI getDataSource();
    public O.UI getPalette();
    public O.T_2 getDefaultFont();
    /**
     * YC hands the font back unchanged, having no host fonts to match.
     */
    public O.T_2 makeFont(O.T_2 font);
    public BI.GS getDefaultValueFormat();
    public boolean isPlotVisibleValuesOnly();
    public void setPlotVisibleValuesOnly(boolean f);
    public void modified();
    public boolean isDrawingClient();
    /**
     * YC returns null here, together with isDrawingClient false.
     */
    public S.X_2 getDrawingGroupImpl();
    public void initNewShape(S.JB shape);
    public void onAddShape(S.JB shape);
    public void onDeleteShape(S.JB shape);
    public void onGroupShape(S.JB shape);
    public void onUngroupShape(S.JB shape);
    public void onPlacingShape(S.JB shape);
    public void onPlacedShape(S.JB shape);
    /**
     * YC returns null, so callers must allow for no text box.
     */
    public R.VC newClientTextbox();
}
