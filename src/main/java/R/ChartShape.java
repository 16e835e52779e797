package R;

import BI.MB;

import S.DZ;
import S.TB;

import com.mirafen.CellException;

/**
 * The <code>ChartShape</code> class represents an embedded chart in a worksheet or
 * a chart worksheet.
 */
public class ChartShape extends ES implements B.XC
{
	boolean sizeWithWindow;		// Only used for chart sheets.

	boolean plotVisibleValuesOnly;

	CJ dataSource;

	B.BI_2 chartModel;

	B.II_2 chart;

	// Highest id handed out to a shape of this chart.
	int lastShapeId = 0;

	public BI.S_2 m_shapes;

	/**
	 *  Copy constructor used by the clone operation.
	 *
	 *  @param source The chart from which to copy.
	 *  @param ib The <code>BI.EI</code> container in which to put the clone.
	 */
	protected ChartShape(ChartShape source, BI.EI ib)
	{
		// The superclass copy constructor runs first, so this object is already attached to the
		// target container before its own chart is created.
		super(source, ib);

		// The copy constructor builds a fresh chart and an empty shape list and leaves the data
		// source unset; the data source, chart contents and flags are filled in afterwards by Z
		// when the clone is populated.
		chart = new B.II_2(this);
		m_shapes = new BI.S_2(S.JB.class);
	}

	/**
	 * Creates a new instance of a ChartShape.
	 *
	 * @param sheet The sheet in which this shape will be added.
	 * @param dg The drawing group that will manage this shape.
	 */
	public ChartShape(YH sheet, S.A_2 dg)
	{
		// The short argument 5 is passed unchanged by all three public constructors, so every
		// ChartShape is registered with the same shape kind.
		super(sheet, dg, (short) 5);

		chart      = new B.II_2(this);
		m_shapes   = new BI.S_2(S.JB.class);

		// The chart and shape list must exist before copy(), because copy() calls chart.init and
		// the data source created there is handed this instance.
		copy();
	}

	/**
	 * Creates a new instance of a ChartShape.
	 *
	 * @param sheet The sheet in which this shape will be added.
	 * @param dg The drawing group that will manage this shape.
	 */
	public ChartShape(YH sheet, DZ dg)
	{
		super(sheet, dg, (short) 5);

		chart      = new B.II_2(this);
		m_shapes   = new BI.S_2(S.JB.class);

		copy();
	}

	/**
	 * Creates a new instance of a ChartShape from a stub.
	 *
	 * @param sheet The sheet in which this shape will be added.
	 * @param dg The stub from which to create this shape.
	 */
	public ChartShape(YH sheet, S.WI.Stub dg)
	{
		super(sheet, dg, (short) 5);

		chart      = new B.II_2(this);
		m_shapes   = new BI.S_2(S.JB.class);

		copy();
	}

	/**
	 * Creates a copy of this chart in the specified container.
	 */
	@Override
	protected MB B(BI.EI ib)
	{
		return new ChartShape(this, ib);
	}

	/**
	 * Returns a new API object for this shape.
	 */
	@Override
	protected S.JB.API D()
	{
		return new API();
	}

	/**
	 * Copies the data source, chart and flags of the specified chart.
	 */
	@Override
	protected void Z(BI.II_2 ibOther, BI.EI ib)
	{
		super.Z(ibOther, ib);

		ChartShape other = (ChartShape)ibOther;
		// The copy info is derived from the target container and the source drawing group, so
		// references in the cloned data source can be remapped from the source sheet to the
		// target.
		JD ci = JD.getCopyInfo(ib, other.m_dg);

		// The data source is cloned rather than shared, so later edits to series formulas on
		// either chart do not affect the other.
		dataSource          = (CJ)YS.clone(other.dataSource, ci);
		// The chart is copied into the existing chart object made by the copy constructor instead
		// of being replaced, so anything already holding that object keeps a valid reference.
		chart.copy(other.chart, ci);

		plotVisibleValuesOnly = other.plotVisibleValuesOnly;
		sizeWithWindow        = other.sizeWithWindow;
	}

	/**
	 * Type 1 yields an FJ data source; any other value, including 0, yields an EJ range data
	 * source.
	 */
	private CJ createDataSource(short dataType)
	{
		CJ data = null;

		switch(dataType)
		{
		case 1:
			data = new FJ(this);
			break;

		default:
			data = new EJ(this);
			break;
		}

		return data;
	}

	/**
	 * Initializes the data source, the chart and the flags of a new shape.
	 */
	private void copy()
	{
		// A new shape always starts as range data (type 0), so isRangeData holds until
		// setDataSource replaces the source.
		dataSource    = createDataSource((short) 0);

		chart.init(true);

		// New shapes plot only visible values and do not size with the window; Z overwrites both
		// flags when a shape is cloned.
		plotVisibleValuesOnly   = true;
		sizeWithWindow          = false;
	}

	/**
	 * Creates a new series in this chart.
	 */
	public void addSeries() throws OD,
	                                    BI.UC
	{
		getRangeDataChecked().addSeries();
	}

	/**
	 * Gets the title of the specified axis.
	 *
	 * @param xl The type of axis for which to get the title.
	 * @param ixt The index of the axis.
	 *
	 */
	public String getAxisTitle(short xl, int ixt) throws BA
	{
		return dataSource.getAxisTitle(xl, ixt);
	}

	/**
	 * Gets the formula specifying a reference to the category labels for this chart.
	 * This method applies to standard charts only.
	 */
	public String getCategoryFormula() throws OD,
	                                    BI.UC
	{
		return getRangeDataChecked().getCategoryFormula();
	}

	/**
	 * Gets the formula specifying a reference to the category labels for this chart.
	 * This method applies to standard charts only.
	 */
	public String getCategoryFormulaLocal() throws OD,
	                                    BI.UC
	{
		return getRangeDataChecked().getCategoryFormulaLocal();
	}

	/**
	 * Gets the <code>II</code> that is used internally to represent this object.
	 *
	 * @return The <code>II</code> used internally to represent this object.
	 */
	public B.II_2 getChart()
	{
		return chart;
	}

	/**
	 * Gets the charting frame for this chart.
	 *
	 * @return The charting frame for this chart.
	 *   
	 */
	public B.BI_2 getChartModel()
	{
		// The chart model is created lazily on first request and then cached; Z does not reset it.
		if(chartModel == null)
			chartModel = new B.BI_2(chart, null);

		return chartModel;
	}

	/**
	 * Gets the type of this chart.
	 *
	 * @return One of the values of <code>FcChartType</code> indicating the type of this chart.
	 * 
	 */
	public short getChartType()
	{
		return getChartModel().getChartType();
	}

	/**
	 * Gets the data range of this chart. This method applies to standard charts only.
	 */
	public String getLinkRange()
	{
		EJ dataSource = getRangeData();
		// Returns null instead of throwing when the chart is a pivot graph; the formula getters
		// and setters use getRangeDataChecked and throw instead.
		return dataSource != null ? dataSource.I(false) : null;
	}

	/**
	 * Gets the data range of this chart. This method applies to standard charts only.
	 */
	public String getLinkRangeLocal()
	{
		EJ dataSource = getRangeData();
		return dataSource != null ? dataSource.I(true) : null;
	}

	/**
	 * Gets the formula that specifies the name of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the name formula.
	 */
	public String getSeriesName(int iss) throws OD,
	                                            BA
	{
		return getRangeDataChecked().getSeriesName(iss);
	}

	/**
	 * Gets the formula that specifies the name of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the name formula.
	 */
	public String getSeriesNameLocal(int iss) throws OD,
	                                            BA
	{
		return getRangeDataChecked().getSeriesNameLocal(iss);
	}

	/**
	 * Gets the title of this chart.
	 */
	public String getTitle()
	{
		return dataSource.getTitle();
	}

	/**
	 * Gets the formula that specifies the x values of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the x value formula.
	 */
	public String getSeriesXValueFormula(int iss) throws OD,
	                                            BA,
	                                            BI.UC
	{
		return getRangeDataChecked().getSeriesXValueFormula(iss);
	}

	/**
	 * Gets the formula that specifies the x values of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the x value formula.
	 */
	public String getSeriesXValueFormulaLocal(int iss) throws OD,
	                                            BA,
	                                            BI.UC
	{
		return getRangeDataChecked().getSeriesXValueFormulaLocal(iss);
	}

	/**
	 * Gets the formula that specifies the y values of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the y value formula.
	 */
	public String getSeriesYValueFormula(int iss) throws OD,
	                                            BA
	{
		return getRangeDataChecked().getSeriesYValueFormula(iss);
	}

	/**
	 * Gets the formula that specifies the y values of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the y value formula.
	 */
	public String getSeriesYValueFormulaLocal(int iss) throws OD,
	                                            BA
	{
		return getRangeDataChecked().getSeriesYValueFormulaLocal(iss);
	}

	/**
	 * Gets the formula that specifies the size values of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the size value formula.
	 */
	public String getSeriesSizeValueFormula(int iss) throws OD,
	                                            BA,
	                                            BI.UC
	{
		return getRangeDataChecked().getSeriesSizeValueFormula(iss);
	}

	/**
	 * Gets the formula that specifies the size values of the series of this chart.
	 *
	 * @param iss The index of the series for which to get the size value formula.
	 */
	public String getSeriesSizeValueFormulaLocal(int iss) throws OD,
	                                            BA,
	                                            BI.UC
	{
		return getRangeDataChecked().getSeriesSizeValueFormulaLocal(iss);
	}

	/**
	 * Gets the orientation of the source data ranges of a chart.
	 *
	 * @return <code>true</code> if the series in the source data are in rows;
	 *          <code>false</code> if the series are in columns.
	 */
	public boolean isSeriesInRows()
	{
		EJ dataSource = getRangeData();
		// A pivot graph reports columns, false, because it has no range data.
		return dataSource != null ? dataSource.isSeriesInRows() : false;
	}

	/**
	 * Removes the specified series of this chart. This method applies to standard charts
	 * only.
	 *
	 * @param iss The index of the series to remove.
	 */
	public void removeSeries(int iss) throws OD,
	                                            BA,
	                                            BI.UC
	{
		getRangeDataChecked().removeSeries(iss);
	}

	/**
	 * Sets the title of the specified axis.
	 *
	 * @param xl The type of axis for which to set the title.
	 * @param ixt The index of the axis.
	 * @param title The string which specifies the title for the axis.
	 */
	public void setAxisTitle(short xl, int ixt, String title) throws BA, BI.UC
	{
		dataSource.setAxisTitle(xl, ixt, title);
	}

	/**
	 * Sets the formula specifying a reference to the category labels for this chart.
	 * This method applies to standard charts only.
	 *
	 * @param f The formula referring to the category axis.
	 */
	public void setCategoryFormula(String f) throws OD,
	                                  BA,
	                                  BI.UC
	{
		getRangeDataChecked().setCategoryFormula(f);
	}

	/**
	 * Sets the formula specifying a reference to the category labels for this chart.
	 * This method applies to standard charts only.
	 *
	 * @param f The formula referring to the category axis.
	 */
	public void setCategoryFormulaLocal(String f) throws OD,
	                                  BA,
	                                  BI.UC
	{
		getRangeDataChecked().setCategoryFormulaLocal(f);
	}

	/**
	 * Sets the type of this chart.
	 *
	 * @param chartType One of the values of <code>FcChartType</code> indicating the type of this chart.
	 */
	public void setChartType(short chartType) throws BA, CellException
	{
		getChartModel().setChartType(chartType);
	}

	/**
	 * Sets the data range for this chart. This method applies to standard charts only.
	 *
	 * @param f The string containing the data range.
	 * @param seriesInRows If <code>true</code>, interpret series of the data range as being in rows;
	 *             if <code>false</code>, interpret series of the data range as being in columns.
	 */
	public void setLinkRange(String f, boolean seriesInRows) throws OD, BA
	{
		getRangeDataChecked().setLinkRange(f, seriesInRows);
	}

	/**
	 * Sets the data range for this chart. This method applies to standard charts only.
	 *
	 * @param f The string containing the data range.
	 * @param seriesInRows If <code>true</code>, interpret series of the data range as being in rows;
	 *             if <code>false</code>, interpret series of the data range as being in columns.
	 */
	public void setLinkRangeLocal(String f, boolean seriesInRows) throws OD, BA
	{
		getRangeDataChecked().setLinkRangeLocal(f, seriesInRows);
	}

	/**
	 * Sets the formula that specifies the name of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the name formula.
	 * @param f The formula that specifies the name of the series.
	 */
	public void setSeriesName(int iss, String f) throws OD, BA
	{
		getRangeDataChecked().setSeriesName(iss, f);
	}

	/**
	 * Sets the formula that specifies the name of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the name formula.
	 * @param f The formula that specifies the name of the series.
	 */
	public void setSeriesNameLocal(int iss, String f) throws OD, BA
	{
		getRangeDataChecked().setSeriesNameLocal(iss, f);
	}

	/**
	 * Sets the title of this chart.
	 *
	 * @param title The title of the chart.
	 */
	public void setTitle(String title) throws BA
	{
		dataSource.setTitle(title);
	}

	/**
	 * Sets the formula that specifies the x values of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the x value formula.
	 * @param f The formula that specifies the x values of the series.
	 */
	public void setSeriesXValueFormula(int iss, String f) throws OD, BA, BI.UC
	{
		getRangeDataChecked().setSeriesXValueFormula(iss, f);
	}

	/**
	 * Sets the formula that specifies the x values of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the x value formula.
	 * @param f The formula that specifies the x values of the series.
	 */
	public void setSeriesXValueFormulaLocal(int iss, String f) throws OD, BA, BI.UC
	{
		getRangeDataChecked().setSeriesXValueFormulaLocal(iss, f);
	}

	/**
	 * Sets the formula that specifies the y values of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the y value formula.
	 * @param f The formula that specifies the y values of the series.
	 */
	public void setSeriesYValueFormula(int iss, String f) throws OD, BA
	{
		getRangeDataChecked().setSeriesYValueFormula(iss, f);
	}

	/**
	 * Sets the formula that specifies the y values of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the y value formula.
	 * @param f The formula that specifies the y values of the series.
	 */
	public void setSeriesYValueFormulaLocal(int iss, String f) throws OD, BA
	{
		getRangeDataChecked().setSeriesYValueFormulaLocal(iss, f);
	}

	/**
	 * Sets the formula that specifies the size values of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the size value formula.
	 * @param f The formula that specifies the size values of the series.
	 */
	public void setSeriesSizeValueFormula(int iss, String f) throws OD, BA, BI.UC
	{
		getRangeDataChecked().setSeriesSizeValueFormula(iss, f);
	}

	/**
	 * Sets the formula that specifies the size values of the series of this chart.
	 *
	 * @param iss The index of the series for which to set the size value formula.
	 * @param f The formula that specifies the size values of the series.
	 */
	public void setSeriesSizeValueFormulaLocal(int iss, String f) throws OD, BA, BI.UC
	{
		getRangeDataChecked().setSeriesSizeValueFormulaLocal(iss, f);
	}

	public static ChartShape fromFcChart(ChartShape.API chartApi)
	{
		return chartApi.getFcChartImpl();
	}

	@Override
	public PZ getFormula(int id)
	{
		return dataSource.Z(id);
	}

	@Override
	public QZ getFormulaContainer(int id)
	{
		return dataSource.C(id);
	}

	@Override
	public int getFormulaCount()
	{
		return dataSource.D();
	}

	@Override
	public M.W_2 getModel()
	{
		return chart;
	}

	/**
	 * Gets the PivotGraphSource interface implemented by the <code>ChartShape</code>
	 * object, or <code>null</code> if the object is not a pivot graph.
	 *
	 * @return The <code>PivotGraphSource</code> interface implemented by the
	 * <code>ChartShape</code> object.
	 */
	public FJ getPivotData()
	{
		// isPivotGraph is defined as not being range data, so any data source whose type is not 0
		// is cast to FJ here.
		if(isPivotGraph())
			return(FJ)dataSource;

		return null;
	}

	/**
	 * Gets the RangeDataSource interface implemented by the <code>ChartShape</code> object,
	 * or <code>null</code> if the object is not a source range.
	 *
	 * @return The <code>RangeDataSource</code> interface implemented by the <code>ChartShape</code> object.
	 */
	public EJ getRangeData()
	{
		if(isRangeData())
			return(EJ)dataSource;

		return null;
	}

	/**
	 * Throws OD with eInvalidObject when the data source is not range data, so callers never
	 * receive null from this method.
	 */
	public EJ getRangeDataChecked() throws OD
	{
		if(!isRangeData())
			throw new OD(OD.eInvalidObject);

		return getRangeData();
	}

	public O.QZ getTwipsCoordinates()
	{
		return chart.getTwipsCoordinates();
	}

	/**
	 * Initialize to standard defaults for a newly created chart sheet
	 */
	public void initChartSheet()
	{
		getChart().setTwipsDimensionsDefault();
		sizeWithWindow = false;
	}

	/**
	 * Gets a Boolean indicating whether this object can be resized or moved. Always true
	 * for a worksheet object. For a chart sheet, false if sizeWithWindow flag is not set.
	 *
	 * @return A Boolean indicating whether this object can be resized or moved.
	 */
	public boolean isResizable()
	{
		// Worksheet charts are always resizable; a chart sheet is resizable only while
		// sizeWithWindow is set.
		return !isChartSheet() || isSizeWithWindow();
	}

	/**
	 * Gets a Boolean indicating whether this Chart is a range data graph.
	 *
	 * @return A Boolean indicating whether this Chart is a range data graph.
	 * @see FJ
	 */
	public boolean isRangeData()
	{
		// Type 0 is the only value treated as range data; every other type counts as a pivot
		// graph.
		return dataSource.getType() == 0;
	}

	/**
	 * Gets a Boolean indicating whether the chart is resized to fill the display area.
	 * Only valid for chart sheets
	 *         
	 * @return A Boolean indicating whether the chart is resized to fill the display area.
	 */
	public boolean isSizeWith()
	{
		return sizeWithWindow;
	}

	/**
	 * Gets a Boolean indicating whether this is on a Cartesian coordinate system.
	 *
	 * @return A Boolean indicating whether this is on a Cartesian coordinate system.
	 */
	public boolean isXValueScale()
	{
		return chart.isXValueScale();
	}

	/**
	 * Specifies whether the linked data used by this graph requires the use of size values.
	 *
	 * @return <code>true</code> if the linked data used by this graph requires the
	 * use of size values.
	 */
	public boolean usesSizeValues()
	{
		return chart.usesSizeValues();
	}

	/**
	 * Parse a selection for the information to create a chart.
	 * 
	 * @param sel
	 *            Selection user selected.
	 */
	public void parseSelection(VG sel)
	{
		dataSource.I(sel);
	}

	/**
	 * Recalculates a chart.
	 */
	@Override
	public void recalc()
	{
		dataSource.recalc();
	}

	@Override
	void K()
	{
		dataSource.S();
	}

	public void setDefaults()
	{
		// A CellException from the data source is swallowed, so a failure to apply defaults leaves
		// the chart as it was without telling the caller.
		try
		{
			dataSource.setDefaults();
		}
		catch(CellException ce)
		{
		}
	}

	/**
	 * Formats the default name of this chart.
	 */
	@Override
	protected String I()
	{
		// The default name is built from a resource string with the number returned by E()
		// inserted as text.
		return Y.I_2.getResources(this.getGroup()).formatString(1073741827 ,Integer.toString(E()));
	}

    public Object getChartModelLink()
    {
        return getAPI();
    }

	public B.UI getDataSource()
	{
		return dataSource.C();
	}

	public O.T_2 getDefaultFont()
	{
		return m_sheet.m_book.getDefaultFont();
	}

	public BI.GS getDefaultValueFormat()
	{
		return m_sheet.m_book.getDefaultValueFormat();
	}

	public S.X_2 getDrawingGroupImpl()
	{
		return m_sheet.m_book.getDrawingGroupImpl();
	}

	@Override
	public BI.CC getGroup()
	{
		return m_sheet.m_book.getGroup();
	}

	public O.UI getPalette()
	{
		return m_sheet.m_book.getPalette();
	}

	public FJ getPivotGraphSource()
	{
		return getPivotData();
	}

	public UK getUndoClient(TB dg)
	{
		return m_sheet.m_book.getUndoClient(dg);
	}

	public int getValueFormatCount()
	{
		return m_sheet.m_book.getValueFormatCount();
	}

	public String[] getValueFormats(int style, BI.E_2 ft)
	{
		return m_sheet.m_book.getValueFormats(style, ft);
	}

	public void initNewShape(S.JB shapeOle)
	{
		UC chartData = new UC(shapeOle);
		// Ids start at 1 because the counter is pre-incremented from 0, and each new shape takes
		// the next id after the highest seen so far.
		chartData.id = ++lastShapeId;
		shapeOle.m_cd = chartData;
	}

	public boolean isChartSheet()
	{
		return m_sheet.isChartSheet();
	}

	public boolean isDrawingClient()
	{
		return true;
	}

	public boolean isPlotVisibleValuesOnly()
	{
		return plotVisibleValuesOnly;
	}

	public boolean isPivotGraph()
	{
		return !isRangeData();
	}

	public boolean isSizeWithWindow()
	{
		return sizeWithWindow;
	}

	public O.T_2 makeFont(O.T_2 font)
	{
		return m_sheet.m_book.newFont(font);
	}

	public BI.GS makeValueFormat(BI.GS format)
	{
		return m_sheet.m_book.newValueFormat(format);
	}

	public void modified()
	{
		m_dg.setModified();
	}

	public void onAddShape(S.JB shape)
	{
		UC chartData = shape.m_cd;
		// The list is grown to id + 1 so the shape can be stored at the index equal to its id; for
		// example, id 7 needs a size of 8.
		m_shapes.growSize(chartData.id + 1);
		m_shapes.setObject(chartData.id, shape);

		// Raising lastShapeId to the largest added id keeps later ids from initNewShape from
		// colliding with shapes added with their own ids, such as during loading.
		if(chartData.id > lastShapeId)
			lastShapeId = chartData.id;
	}

	public void onDeleteShape(S.JB shape)
	{
		UC chartData = shape.m_cd;
		// The slot is cleared rather than removed, so the ids of the remaining shapes still match
		// their indexes and freed ids are not reused.
		m_shapes.setObject(chartData.id, null);
	}

	public void onGroupShape(S.JB shape)
	{
	}

	public void onPlacingShape(S.JB shape)
	{
	}

	public void onPlacedShape(S.JB shape)
	{
	}

	public void onUngroupShape(S.JB shape)
	{
	}

	/**
	 * Text box of a shape drawn on the chart, made by the drawing client of the sheet.
	 */
	public VC newClientTextbox()
	{
		return m_sheet.getDrawingClient().createClientTextbox();
	}

	public void setDataSource(B.UI dataSource)
	{
		// The chart is invalidated only when the source object actually changes; passing the
		// current source again does nothing.
		if(this.dataSource != dataSource)
		{
			// The cast means the argument must be a CJ, or a ClassCastException is thrown.
			this.dataSource = (CJ)dataSource;
			chart.invalidateData();
		}
	}

	public void setPlotVisibleValuesOnly(boolean plotVisibleValuesOnly)
	{
		if(this.plotVisibleValuesOnly != plotVisibleValuesOnly)
		{
			this.plotVisibleValuesOnly = plotVisibleValuesOnly;
			// The data source is refreshed only on a real change, because the flag decides which
			// values are plotted.
			dataSource.S();
		}
	}

	public void setSizeWithWindow(boolean sizeWithWindow)
	{
		// Only chart sheets accept this flag; on a worksheet chart the call does nothing.
		if(isChartSheet() && this.sizeWithWindow != sizeWithWindow)
		{
			this.sizeWithWindow = sizeWithWindow;

			// Turning window sizing off restores the default twips dimensions, since the chart no
			// longer follows the window size.
			if(!this.sizeWithWindow)
				chart.setTwipsDimensionsDefault();
			
			// The sheet is reinitialized before the book is notified, so listeners see the new
			// layout.
			m_sheet.initChartSheet();

			m_sheet.m_book.notifyModified(8, 128,
				m_sheet.getSheetNumber(), 1048576,
				16384, m_sheet.getSheetNumber(), 
				-2, -2);
		}
	}

	@Override
	public void setFontsAsUsed()
	{
		chart.setFontsAsUsed();
	}


	/*
	 * Public API.
	 */						
	public class API extends S.JB.API
	{

		public void addSeries() throws BI.UC
		{
			// Only some wrappers release the lock in a finally block; in the others an exception
			// from the call leaves the lock held.
			getLock();

			try
			{
				ChartShape.this.addSeries();
			}
			finally
			{
				releaseLock();
			}
		}

		public String getAxisTitle(short xl, int ixt) throws BA
		{
			getLock();

			try
			{
				return ChartShape.this.getAxisTitle(xl, ixt);
			}
			finally
			{
				releaseLock();
			}
		}

		public String getCategoryFormula() throws OD,
		                                    BI.UC
		{
			getLock();

			try
			{
				return ChartShape.this.getCategoryFormula();
			}
			finally
			{
				releaseLock();
			}
		}

		public B.BI_2 getChartModel()
		{
			getLock();

			B.BI_2 result = ChartShape.this.getChartModel();

			releaseLock();

			return result;
		}

		public short getChartType()
		{
			getLock();

			short result = ChartShape.this.getChartType();

			releaseLock();

			return result;
		}

        /*
         *  Get a reference to the ChartShape instance of this Chart
         */
        public ChartShape getFcChartImpl()
        {
        	return ChartShape.this;
        }
        
    	public String getLinkRange()
    	{
    		getLock();

    		String result = ChartShape.this.getLinkRange();

    		releaseLock();

    		return result;
    	}

		public String getSeriesName(int iss) throws OD,
		                                            BA
		{
			getLock();

			try
			{
				return ChartShape.this.getSeriesName(iss);
			}
			finally
			{
				releaseLock();
			}
		}

		public String getTitle()
		{
			getLock();

			String result = ChartShape.this.getTitle();

			releaseLock();

			return result;
		}

		public String getSeriesXValueFormula(int iss) throws OD,
		                                            BA,
		                                            BI.UC
		{
			getLock();

			try
			{
				return ChartShape.this.getSeriesXValueFormula(iss);
			}
			finally
			{
				releaseLock();
			}
		}

		public String getSeriesYValueFormula(int iss) throws OD,
		                                            BA
		{
			getLock();

			try
			{
				return ChartShape.this.getSeriesYValueFormula(iss);
			}
			finally
			{
				releaseLock();
			}
		}

		public String getSeriesSizeValueFormula(int iss) throws OD,
		                                            BA,
		                                            BI.UC
		{
			getLock();

			try
			{
				return ChartShape.this.getSeriesSizeValueFormula(iss);
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isSeriesInRows()
		{
			getLock();

			boolean result = ChartShape.this.isSeriesInRows();

			releaseLock();

			return result;
		}

		public void removeSeries(int iss) throws BA, 
		                                            BI.UC
		{
			getLock();

			try
			{
				ChartShape.this.removeSeries(iss);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setAxisTitle(short xl, int ixt, String text) throws BA, 
		                                                                BI.UC
		{
			getLock();

			try
			{
				ChartShape.this.setAxisTitle(xl, ixt, text);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setCategoryFormula(String fCategory) throws BA, 
		                                                            BI.UC
		{
			getLock();

			try
			{
				ChartShape.this.setCategoryFormula(fCategory);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setChartType(short chartType) throws CellException
		{
			getLock();

			try
			{
				ChartShape.this.setChartType(chartType);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setLinkRange(String fAXES, boolean rws) throws OD,
		                                                                BA
		{
			getLock();

			try
			{
				ChartShape.this.setLinkRange(fAXES, rws);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesName(int iss, String fSeriesName) throws OD,
		                                                                BA
		{
			getLock();

			try
			{
				ChartShape.this.setSeriesName(iss, fSeriesName);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setTitle(String title) throws BA
		{
			getLock();

			try
			{
				ChartShape.this.setTitle(title);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesXValueFormula(int iss, String fXValue) throws BA, 
		                                                                    BI.UC
		{
			getLock();

			try
			{
				ChartShape.this.setSeriesXValueFormula(iss, fXValue);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesYValueFormula(int iss, String fYValue) throws OD,
		                                                                    BA
		{
			getLock();

			try
			{
				ChartShape.this.setSeriesYValueFormula(iss, fYValue);
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSeriesSizeValueFormula(int iss, String fYValue) throws BA, 
		                                                                    BI.UC
		{
			getLock();

			try
			{
				ChartShape.this.setSeriesSizeValueFormula(iss, fYValue);
			}
			finally
			{
				releaseLock();
			}
		}

		public YH getSheet()
		{
			getLock();
			YH result = ChartShape.this.getSheet();
			releaseLock();

			return result;
		}

		/**
		 * Copies the specified ChartShape object over this ChartShape.
		 *
		 * @param chartToCopy The ChartShape to copy.
		 *
		 * @exception CellException Thrown if the copy fails.
		 */
		public void copy(ChartShape.API chartToCopy) throws CellException
		{
			// Both locks are held while copying, so neither chart can change during the copy.
			getLock();
			chartToCopy.getLock();

			try
			{
				YH toCopyFcSheet = chartToCopy.getSheet();
				S.JB fcDrawObjToCopy = chartToCopy.getFcChartImpl();
				ChartShape fcChart = this.getFcChartImpl();

				// The copy info is built from the target and source sheets and then given both drawing
				// groups, so references can be remapped between them.
				JD ci = new JD(ChartShape.this.m_sheet, toCopyFcSheet);
				S.GZ.initCopyInfo(ci, fcDrawObjToCopy.m_dg, fcChart.m_dg);

				fcChart.copy(fcDrawObjToCopy, ci);
			}
			finally
			{
				// Both locks are released once the copy ends, whether or not it throws.
				chartToCopy.releaseLock();
				releaseLock();
			}
		}
		
		public API()
		{
			super();
		}
		
	}

    private int style = 0;

    public void setStyle( int style )
    {
        this.style = style;
    }

    public int getStyle()
    {
        return style;
    }

}
