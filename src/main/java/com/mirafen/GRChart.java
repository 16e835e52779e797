/*
 * A chart facade that wraps an R.ChartShape and forwards each call either to it or to its chart
 * model from getChartModel. Format getters wrap model values in a new ChartFormat, and setters
 * convert back with I(), so edits to a returned ChartFormat take effect only after they are passed
 * to a setter. Formulas come in plain and Local variants, each going to the matching R.ChartShape
 * method. initData formats a RangeRef through View.formatRCNr and passes it to setLinkRange. The
 * static getGRChart maps an R.ChartShape.API back to its wrapper.
 */
package com.mirafen;

import B.BI_2;
import B.CZ;
import B.II_2;
import B.SI;

import R.PZ;
import R.RI;
import R.YH;

/**
 * Public chart facade that delegates to a R.ChartShape. Most getters and setters print CellException and
 * return null, 0 or -1 instead of throwing; methods declared with throws CellException propagate
 * it.
 */
public class GRChart extends GRObject implements SI
{
	/**
	 * The same object is given to GRObject; getFcChartImpl and getChartX both return it.
	 */
	private R.ChartShape chartImpl;

	/**
	 * Chart type codes 0 to 9, passed to setChartType and setChart3DType and compared with
	 * getChartType.
	 */
	public static final short eChartColumn = 0;
	public static final short eChartLine = 1;
	public static final short eChartArea = 2;
	public static final short eChartStep = 3;
	public static final short eChartBar = 4;
	public static final short eChartCombination = 5;
	public static final short eChartPie = 6;
	public static final short eChartDoughnut = 7;
	public static final short eChartScatter = 8;
	public static final short eChartBubble = 9;

	/**
	 * Values for the axisType parameters of the axis, grid and scale methods.
	 */
	public static final short eXAxis = 0;
	public static final short eYAxis = 1;

	public GRChart(R.ChartShape _chart)
	{
		super(_chart);
		chartImpl = _chart;
	}

	public BI_2 getChartModel()
	{
		return chartImpl.getChartModel();
	}

	public R.ChartShape.API getFcChart()
	{
		// Casts whatever getAPI returns to R.ChartShape.API; any other type throws
		// ClassCastException.
		return (R.ChartShape.API)chartImpl.getAPI();
	}

	public K_2 getJChart()
	{
		// Builds a new K_2 on every call from the chart and its group.
		return new K_2(chartImpl.getChart(), chartImpl.getGroup());
	}

	public static GRChart getGRChart(R.ChartShape.API api)
	{
		R.ChartShape fcImpl = R.ChartShape.fromFcChart(api);
		// Finds the wrapper through the R.ChartShape's m_cd; the cast throws ClassCastException if
		// that object is not a GRChart.
		return (GRChart)fcImpl.m_cd.getGRObject();
	}

	public R.ChartShape getFcChartImpl()
	{
		return chartImpl;
	}

	public R.ChartShape getChartX()
	{
		return chartImpl;
	}

	public void addSeries()
	{
		try {
			chartImpl.addSeries();
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public String getCategoryFormula()
	{
		String res = null;
		try {
			res = chartImpl.getCategoryFormula();
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getCategoryFormulaLocal()
	{
		String res = null;
		try {
			res = chartImpl.getCategoryFormulaLocal();
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public short getChartType() {
		return chartImpl.getChartType();
	}

	public int getDataPointCount(int seriesIndex)
	{
		int res = 0;
		try {
			// Returns 0 when the model throws CellException.
			res = chartImpl.getChartModel().getDataPointCount(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getLinkRange() {
		return chartImpl.getLinkRange();
	}

	public String getLinkRangeLocal() {
		return chartImpl.getLinkRangeLocal();
	}

	public int getSeriesCount() {
		// No try block here, so any exception from the model reaches the caller.
		return chartImpl.getChartModel().getSeriesCount();
	}

	public String getSeriesXValueFormula(int seriesIndex)
	{
		String res = null;
		try {
			res = chartImpl.getSeriesXValueFormula(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getSeriesXValueFormulaLocal(int seriesIndex)
	{
		String res = null;
		try {
			res = chartImpl.getSeriesXValueFormulaLocal(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getSeriesYValueFormula(int seriesIndex)
	{
		String res = null;
		try {
			res = chartImpl.getSeriesYValueFormula(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getSeriesYValueFormulaLocal(int seriesIndex)
	{
		String res = null;
		try {
			res = chartImpl.getSeriesYValueFormulaLocal(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getSeriesSizeValueFormula(int seriesIndex)
	{
		String res = null;
		try {
			res = chartImpl.getSeriesSizeValueFormula(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getSeriesSizeValueFormulaLocal(int seriesIndex)
	{
		String res = null;
		try {
			res = chartImpl.getSeriesSizeValueFormulaLocal(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public boolean isSeriesInRows()
	{
		return chartImpl.isSeriesInRows();
	}

	public void removeSeries(int seriesIndex)
	{
		try {
			chartImpl.removeSeries(seriesIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public void setCategoryFormula(String catFormula)
	throws CellException {
		chartImpl.setCategoryFormula(catFormula);
	}

	public void setCategoryFormulaLocal(String catFormulaLocal)
	throws CellException {
		chartImpl.setCategoryFormulaLocal(catFormulaLocal);
	}

	public void setChartType(short type)
	throws CellException {
		chartImpl.setChartType(type);
	}

	public void setChart3DType(short type)
	throws CellException {
		// If setChartType throws, the model is not marked three-dimensional.
		chartImpl.setChartType(type);
		chartImpl.getChartModel().set3Dimensional(true);
	}

	public void setLinkRange(String linkRange, boolean inRows)
	throws CellException {
		chartImpl.setLinkRange(linkRange, inRows);
	}

	public void setLinkRangeLocal(String linkRangeLocal, boolean inRows)
	throws CellException {
		chartImpl.setLinkRangeLocal(linkRangeLocal, inRows);
	}

	public String getTitle()
	{
		return chartImpl.getTitle();
	}

	public void setTitle(String title)
	throws CellException {
		chartImpl.setTitle(title);
	}

	public void setSeriesXValueFormula(int seriesIndex, String xValueFormula)
	throws CellException {
		chartImpl.setSeriesXValueFormula(seriesIndex, xValueFormula);
	}

	public void setSeriesXValueFormulaLocal(int seriesIndex, String xValueFormulaLocal)
	throws CellException {
		chartImpl.setSeriesXValueFormulaLocal(seriesIndex, xValueFormulaLocal);
	}

	public void setSeriesYValueFormula(int seriesIndex, String yValueFormula)
	throws CellException {
		chartImpl.setSeriesYValueFormula(seriesIndex, yValueFormula);
	}

	public void setSeriesYValueFormulaLocal(int seriesIndex, String yValueFormulaLocal)
	throws CellException {
		chartImpl.setSeriesYValueFormulaLocal(seriesIndex, yValueFormulaLocal);
	}

	public void setSeriesSizeValueFormula(int seriesIndex, String sizeValueFormula)
	throws CellException {
		chartImpl.setSeriesSizeValueFormula(seriesIndex, sizeValueFormula);
	}

	public void setSeriesSizeValueFormulaLocal(int seriesIndex, String sizeValueFormulaLocal)
	throws CellException {
		chartImpl.setSeriesSizeValueFormulaLocal(seriesIndex, sizeValueFormulaLocal);
	}

	public boolean usesXValues()
	{
		// Returns false for every chart type; usesZValues does the same.
		return false;
	}

	public boolean usesZValues()
	{
		return false;
	}

	public void initData(RangeRef range, boolean inRows)
	{
		try	{
			View v = new View();
			// Formats the rectangle from row1/col1 to row2/col2; a CellException from setLinkRange
			// is dropped here without printing.
			String linkRange = v.formatRCNr(range.getRow1(), range.getCol1(),
				range.getRow2(), range.getCol2(), true);
			setLinkRange(linkRange, inRows);
		}
		catch (CellException e) {
		}
	}

	protected void initData(String sheetName, RangeRef range, boolean inRows)
	{
		try {
			View v = new View();
			String linkRange = v.formatRCNr(range.getRow1(), range.getCol1(),
				range.getRow2(), range.getCol2(), true);
			// The sheet name is joined to the formatted range with "!", as in sheetName + "!" +
			// range.
			linkRange = sheetName + "!" + linkRange;
			setLinkRange(linkRange, inRows);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty body: calling it changes nothing.
	 */
	protected void initData(int index, RangeRef range, boolean inRows)
	{
	}

	public String getSeriesFormula(int index)
	throws CellException {
		// Returns chartImpl.getSeriesName, the same value as getSeriesName.
		return chartImpl.getSeriesName(index);
	}

	public String getSeriesFormulaLocal(int index)
	throws CellException {
		return chartImpl.getSeriesNameLocal(index);
	}

	public String getSeriesName(int index)
	throws CellException {
		return chartImpl.getSeriesName(index);
	}

	public void setSeriesName(int index, String name)
	throws CellException {
		chartImpl.setSeriesName(index, name);
	}

	public void setSeriesNameLocal(int index, String name)
	throws CellException {
		chartImpl.setSeriesNameLocal(index, name);
	}

	public String getCategoryName(int index)
	{
		String res = null;
		try {
			// The index is not used; the whole category formula is returned.
			res = chartImpl.getCategoryFormula();
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setStack(boolean _set) {
		chartImpl.getChartModel().setPlotStacked(_set);
	}

	public void setPercent(boolean _set) {
		chartImpl.getChartModel().setPlotPercent(_set);
	}

	public void setVaryColors(boolean _set) {
		chartImpl.getChartModel().setVarySeriesColors(_set);
	}

	public void setBarGapRatio(int _set) {
		// The ratio is passed through unchecked; the model decides which values are valid.
		try {
			chartImpl.getChartModel().setBarGapRatio(_set);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public void setDataLableType(int _set)
	{
		try	{
			// Types 2 and 4 count as percentages: type 4 unlinks the label from the data source
			// and sets format "0%", while type 1 keeps it linked with "General".
			boolean isPercentage = (_set == 2 || _set == 4);

			// Starts from the current plot format so that other plot settings survive the
			// write-back; any exception abandons the change.
			ChartFormat fmt = new ChartFormat(chartImpl.getChartModel().getPlotFormat());
			fmt.setDataLabelType((short)_set);
			fmt.setLinkedToDataSource(!isPercentage);
			fmt.setCustomFormat(isPercentage ? "0%" : "General");
			chartImpl.getChartModel().setPlotFormat(fmt.I());
		} catch (Exception e) {}
	}

	public ChartFormat getChartFormat() {
		return new ChartFormat(chartImpl.getChartModel().getChartFormat());
	}

	public void setChartFormat(ChartFormat _set)
	{
		try	{
			chartImpl.getChartModel().setChartFormat(_set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public ChartFormat getTitleFormat() {
		return new ChartFormat(chartImpl.getChartModel().getChartTitleFormat());
	}

	public void setTitleFormat(ChartFormat _set)
	{
		try {
			chartImpl.getChartModel().setChartTitleFormat(_set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public ChartFormat getPlotFormat() {
		return new ChartFormat(chartImpl.getChartModel().getPlotFormat());
	}

	public void setPlotFormat(ChartFormat _set)
	{
		try {
			chartImpl.getChartModel().setPlotFormat(_set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public ChartFormat getLegendFormat() {
		return new ChartFormat(chartImpl.getChartModel().getLegendFormat());
	}

	public void setLegendFormat(ChartFormat _set)
	{
		try	{
			chartImpl.getChartModel().setLegendFormat(_set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public boolean isLegendVisible() {
		return chartImpl.getChartModel().isLegendVisible();
	}

	public void setLegendVisible(boolean _set) {
		chartImpl.getChartModel().setLegendVisible(_set);
	}

	public int getLegendPos() {
		// The short placement is widened to int; setLegendPos narrows it back to short.
		return chartImpl.getChartModel().getLegendPlacement();
	}

	public void setLegendPos(int _set) {
		try {
			chartImpl.getChartModel().setLegendPlacement((short)_set);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	/** @param axisType Must be eXAxis or eYAxis
	 */
	public String getAxisTitle(short axisType, int axisNo)
	{
		String res = null;
		try {
			res = chartImpl.getAxisTitle(axisType, axisNo);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	/** @param axisType Must be eXAxis or eYAxis */
	public void setAxisTitle(short axisType, int axisNo, String _set)
	{
		try {
			chartImpl.setAxisTitle(axisType, axisNo, _set);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	/** @param axisType Must be eXAxis or eYAxis */
	public ChartFormat getAxisFormat(short axisType, int axisNo)
	{
		ChartFormat res = null;
		try {
			res = new ChartFormat(chartImpl.getChartModel().getAxisFormat(axisType, axisNo));
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	/** @param axisType Must be eXAxis or eYAxis */
	public void setAxisFormat(short axisType, int axisNo, ChartFormat _set)
	{
		try {
			chartImpl.getChartModel().setAxisFormat(axisType, axisNo, _set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public ChartFormat getSeriesFormat(int seriesIndex)
	{
		ChartFormat res = null;
		try {
			res = new ChartFormat(chartImpl.getChartModel().getSeriesFormat(seriesIndex));
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setSeriesFormat(int seriesIndex, ChartFormat _set)
	{
		try {
			chartImpl.getChartModel().setSeriesFormat(seriesIndex, _set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	/** @param axisType Must be eXAxis or eYAxis */
	public ChartFormat getMajorGridFormat(short axisType, int axisNo)
	{
		ChartFormat res = null;
		try {
			res = new ChartFormat(chartImpl.getChartModel().getMajorGridFormat(axisType, axisNo));
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	/** @param axisType Must be eXAxis or eYAxis */
	public void setMajorGridFormat(short axisType, int axisNo, ChartFormat _set)
	{
		try {
			chartImpl.getChartModel().setMajorGridFormat(axisType, axisNo, _set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public short getSeriesType(int index)
	throws CellException {
		return chartImpl.getChartModel().getSeriesType(index);
	}

	public void setSeriesType(int index, int type)
	throws CellException {
		// The int type is narrowed to short, so values outside the short range wrap.
		chartImpl.getChartModel().setSeriesType(index, (short)type);
	}

	public void setYAxisCount(int count)
	throws CellException {
		chartImpl.getChartModel().setYAxisCount(count);
	}

	public void setSeriesYAxisIndex(int index, int axisIndex)
	throws CellException {
		chartImpl.getChartModel().setSeriesYAxisIndex(index, axisIndex);
	}

    public void setSeriesSmoothedLine(int index)
	throws CellException {
		// Uses the chart's series API, not the model, and only ever sets smoothing on.
		chartImpl.getChart().getSeriesAPI(index).setSmoothedLine(true);
	}

	public void setAutoMaximumScale(short axisType, int axisIndex, boolean _set)
	throws CellException {
		chartImpl.getChartModel().setAxisScaleAutoMaximum(axisType, axisIndex, _set);
	}

	public void setAutoMinimumScale(short axisType, int axisIndex, boolean _set)
	throws CellException {
		chartImpl.getChartModel().setAxisScaleAutoMinimum(axisType, axisIndex, _set);
	}

	public void setScaleValueRange(short axisType, int axisIndex, double low, double hi)
	throws CellException {
		// low and hi are passed as given, with no ordering check here.
		chartImpl.getChartModel().setAxisScaleValueRange(axisType, axisIndex, low, hi);
	}

	public ChartFormat getDataLabelFormat(int seriesIndex)
	{
		ChartFormat res = null;
		try {
			res = new ChartFormat(chartImpl.getChartModel().getDataLabelFormat(seriesIndex));
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setDataLabelFormat(int seriesIndex, ChartFormat _set)
	{
		try {
			chartImpl.getChartModel().setDataLabelFormat(seriesIndex, _set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public ChartFormat getDataLabelFormat(int seriesIndex, int pointIndex)
	{
		ChartFormat res = null;
		try {
			// Per-point variant of the series label format above.
			res = new ChartFormat(chartImpl.getChartModel().getDataLabelFormat(seriesIndex,
				pointIndex));
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setDataLabelFormat(int seriesIndex, int pointIndex, ChartFormat _set)
	{
		try {
			chartImpl.getChartModel().setDataLabelFormat(seriesIndex, pointIndex, _set.I());
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public int getPieExplosion(int dataPointIndex)
	{
		int res = -1;
		try {
			// Reads series 0 only, since a pie has one series; returns -1 on CellException.
			res = chartImpl.getChartModel().getDataPointExplosion(0, dataPointIndex);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setPieExplosion(int dataPointIndex, int _set)
	{
		try {
			chartImpl.getChartModel().setDataPointExplosion(0, dataPointIndex, _set);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	public boolean isLogScale()
	{
		boolean res = false;
		try {
			// Only the first Y axis, index 0, is consulted; setLogScale writes the same axis.
			res = chartImpl.getChartModel().isAxisScaleLogarithmic((short)eYAxis, 0);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setLogScale(boolean _set)
	{
		try {
			chartImpl.getChartModel().setAxisScaleLogarithmic((short)eYAxis, 0, _set);
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	/** Sets formula-based error bars for a series.
	 *
	 * @param seriesIndex	Indicates the index of the series for which the error-
	 *						bars should be set.
	 * @param isPlusErrorStyle	True - Plus-Style
	 *							False - Minus-Style
	 * @param errorDirection Bit flags (1 and 2) selecting which error bars are set.
	 * @param visible	Show or hide the error-bars.
	 * @param errorRangeFormula The formula that supplies the error values.
	 */
	public void setErrorBars(int seriesIndex, boolean isPlusErrorStyle, int errorDirection,
		boolean visible, String errorRangeFormula)
		throws Exception
	{
		R.ChartShape chartAPI = chartImpl;
		B.II_2 jChart = chartAPI.getChart();

		YH sheet = chartAPI.m_sheet;
		RI book = sheet.getBook();
		// The formula is parsed once against the chart's sheet and book, at position 0,0, with the
		// group's basic locale info, and the result is shared by both branches below.
		PZ t = book.getCalcEngine().parse(errorRangeFormula, book, sheet, 0, 0,
			3211264, null, book.getGroup().getBasicLocaleInfo());

		if ((errorDirection & 1) != 0) {
			// The style is the direction bit plus 0 for plus or 2 for minus: with direction 3 and
			// minus style, bit 1 gives 3 and bit 2 gives 4.
			int styleType = ((errorDirection & 1) + (isPlusErrorStyle ? 0 : 2));
			B.CZ errSupport = jChart.getSeriesAPI(seriesIndex).getErrorBarsFromType((short)styleType);
			errSupport.calcformula = t;
			// The parsed formula is stored before source 4 and visibility are set.
			errSupport.setSource((short)4);
			errSupport.setVisible(visible);
		}
		if ((errorDirection & 2) != 0) {
			int styleType = ((errorDirection & 2) + (isPlusErrorStyle ? 0 : 2));
			B.CZ errSupport = jChart.getSeriesAPI(seriesIndex).getErrorBarsFromType((short)styleType);
			errSupport.calcformula = t;
			errSupport.setSource((short)4);
			errSupport.setVisible(visible);
		}
	}

	public void setErrorBars(int seriesIndex, boolean isPlusErrorStyle, int errorDirection,
		boolean visible, int errorType, int value)
	{
		// Same bit and style arithmetic as the formula overload, but source and value come from
		// errorType and value, and only CellException is caught.
		try	{
			R.ChartShape chartAPI = chartImpl;
			B.II_2 jChart = chartAPI.getChart();

			if ((errorDirection & 1) != 0) {
				int styleType_ = ((errorDirection & 1) + (isPlusErrorStyle ? 0 : 2));
				CZ errSupport = jChart.getSeriesAPI(seriesIndex).getErrorBarsFromType((short)styleType_);
				setupErrors(errSupport, visible, errorType, value);
			}

			if ((errorDirection & 2) != 0) {
				int styleType_ = ((errorDirection & 2) + (isPlusErrorStyle ? 0 : 2));
				CZ errSupport = jChart.getSeriesAPI(seriesIndex).getErrorBarsFromType((short)styleType_);
				setupErrors(errSupport, visible, errorType, value);
			}
		}
		catch (CellException e) {
			e.printStackTrace();
		}
	}

	private void setupErrors(B.CZ errSupport, boolean visible, int errorType, int value)
	throws CellException {
		// Visibility, then source, then value; a CellException at any step skips the remaining
		// ones.
		errSupport.setVisible(visible);
		errSupport.setSource((short)errorType);
		errSupport.setValue(value);
	}

	public void recalc()
	{
		// Delegates directly and catches nothing.
		chartImpl.recalc();
	}
}
