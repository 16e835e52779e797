package B;

import BI.CC;
import BI.OC;
import M.Z_2;

import com.mirafen.CellException;

 /**
  * <i>XC controller</i> provides some useful extensions to the Chart model. 
  */

public class BI_2 implements SI {
  // Instance fields:
  private II_2 chart;
  private OF chartView;
/**
  * Construct a new instance of the controller
  * @param   ch chart to control; if null, a new chart is created
  */
  public BI_2 (II_2 ch, CC cs) {
    // A supplied chart is used as is: no model source is attached and init is not run, so the
    // caller must pass an already initialised chart.
    if ((chart = ch) != null) return;
    chart = new II_2();
    if (cs == null) cs = new CC();
    chart.setModelSource (new YC(chart, cs));
    chart.getLock();
      chart.init (true);
    chart.releaseLock();
  }
  
/**
  * Construct a controller together with a chart view and its view controller.
  */
  public BI_2 (II_2 ch, CC csource, 
               Z_2 ch1) 
  { this (ch, csource);
    chartView = new OF(chart, ch1);
    chartView.setViewSource (new TF());
    AI chartController = new AI(chartView);
    chartController.setControllerSource (new GI());
    chartView.setController (chartController);
    ch1.init (chartView, chartController);
  }
  
/**
  * Delete the object selected in the chart window.
  * @throws CellException 
  */
  public void delete ()
    throws CellException
  { getLock(); 
      // Throws before anything is deleted when nothing is selected.
      try { getPlotSelection().delete(); }
    finally { releaseLock(); } }
  
/**
  * Get fill, line and auto flags for a specified axis.
  * @throws CellException
  */
  
  public HZ getAxisFormat (short ax, int n)
    throws CellException
  { HZ fmt; 
    getLock(); try { fmt = checkAxis(ax, n).getFormat(); } finally { releaseLock(); }
   return fmt;
  }
  
/**
  * Set major unit type and interval.
  * @throws CellException
  */
  
  public void setAxisScaleMajorUnitAndInterval (short ax, int n, 
                                                short type, int interval)
    throws CellException
  {
    getLock(); try { 
      getScale(ax, n).setMajorUnitAndInterval (type, interval);
    } finally { releaseLock(); } 
  }
  
/**
  * Set display unit options for a value axis.
  * @throws CellException 
  */
  
  public void setValueScaleDisplayUnit (short ax, int n,
                                        short unit, 
                                        short showLabel)
    throws CellException
  { getLock(); try {
      LD s = getScale(ax, n);
      // Only NF scales take display unit settings; for any other scale type the call does nothing
      // and raises no error.
      if (s instanceof NF)
        ((NF)s).setValueScaleDisplayUnit (unit, showLabel);
    } finally { releaseLock(); } 
  }
  
/**
  * Set minor unit type and interval.
  * @throws CellException 
  */
  
  public void setAxisScaleMinorUnitAndInterval (short ax, int n, 
                                                short type, int interval)
    throws CellException
  {
    getLock(); try { 
      getScale(ax, n).setMinorUnitAndInterval (type, interval);
    } finally { releaseLock(); } 
  }
  
/**
  * Get axis length ratio of the selected axis.
  * If the selection is not an axis, this command results in an exception.
  * @throws CellException
  * @see #setAxisLengthRatio(int)
  */
  
  public int getAxisLengthRatio ()
    throws CellException
  { int lr; 
      getLock(); try {
        lr = checkAxisType().getLengthRatio();
      } finally { releaseLock(); }
    return lr;
  }
  
/**
  * Get axis length ratio.
  * @throws CellException
  * @see #setAxisLengthRatio(short, int, int)
  */
  
  public int getAxisLengthRatio (short ax, int n)
    throws CellException
  { int lr; 
      getLock(); try {
        lr = checkAxis(ax, n).getLengthRatio();
      } finally { releaseLock(); }
    return lr;
  }
  
/**
  * Get major unit on the axis scale.
  * @throws CellException
  */
  
  public double getAxisScaleMajorUnit (short ax, int n)
    throws CellException
  { double r; 
      getLock(); try {
        r = getScale(ax, n).getMajorUnit();
      } finally { releaseLock(); }
    return r;
  }
  
/**
  * Get minor unit on the axis scale.
  * @throws CellException 
  */
  
  public double getAxisScaleMinorUnit (short ax, int n)
    throws CellException
  { double u; 
      getLock(); try {
         u = getScale(ax, n).getMinorUnit();
      } finally { releaseLock(); }
    return u;
  }
  
/**
  * Get type of the scale on currently selected axis.
  * @throws CellException
  * @see #setAxisScaleType(short)
  */
  
  public short getAxisScaleType ()
    throws CellException
  { short t; 
      getLock(); try {
        t = checkScale().getType();
      } finally { releaseLock(); }
    return t;
  }
  
/**
  * Get the type of the scale on the specified axis.
  * @throws CellException
  */  
  public short getAxisScaleType (short ax, int n)
    throws CellException
  { short t; 
      getLock(); try {
        t = getScale(ax, n).getType();
      } finally { releaseLock(); }
    return t;
  }
  
/**
  * Get fill, line and auto flags for the title of a specified axis.
  * @throws CellException
  */
  
  public HZ getAxisTitleFormat (short ax, int n)
    throws CellException {
      HZ fmt; 
      getLock(); try { fmt = checkTitle(ax, n).getFormat(); } finally { releaseLock(); }
    return fmt;
  }
  
/**
  * Get a gap ratio for grouped column and bar series types.
  * This ratio is specified as percentage of a bar.
  * @return integer
  * @see #setBarGapRatio
  */
  
  public int getBarGapRatio () {
      getLock(); int r = getPlotAPI().getBarGapRatio(); releaseLock();
    return r;
  }
  
/**
  * Return the chart's filling, line and auto flags.
  * @return HZ
  * @see #getChartTitleFormat()
  */
  
  public HZ getChartFormat () {
      getLock(); HZ fmt = chart.getFormat(); releaseLock();
    return fmt;
  }
  
/**
  * Return the filling, line and auto flags for the chart title.
  * @return HZ
  * @see #getChartFormat()
  */
  
  public HZ getChartTitleFormat () {
      getLock(); HZ fmt = getTitleAPI().getFormat(); releaseLock();
    return fmt;
  }
  
/**
  * Get the chart type.
  * @return        The chart type.
  * @see #setChartType
  */
   public short getChartType() {
      getLock(); short t = chart.getChartType(); releaseLock();
    return t;
  }
  
/**
  * Get active chart or embedded chart view associated with this controller.
  * @return OF
  */
  
  public OF getChartView () {
    // Creates a view with no view controller on first use, so selection-based calls work even
    // without the three-argument constructor; a view passed to setChartView later replaces it.
    if (chartView == null) chartView = new OF(chart, null);
    return  chartView;
  }
  
/**
  * Return an Attributes object for series data labels.
  * @return HZ
  * @throws CellException
  * @see #getDataLabelFormat(int, int)
  */
  
  public HZ getDataLabelFormat (int n)
    throws CellException {
    HZ fmt;
    getLock(); try { fmt = checkDataLabel(n).getFormat(); } finally { releaseLock(); }
    return fmt;
  }
  
/**
  * Get an Attributes object for a data point label.
  * @return HZ
  * @throws CellException
  * @see #setDataLabelFormat(int, HZ)
  */
  
  public HZ getDataLabelFormat (int series, int point)
    throws CellException {
    HZ fmt;
    getLock(); try { fmt = createDataLabel(series, point).getFormat(); } finally { releaseLock(); }
    return fmt;
  }
  
/**
  * Get the data label text of the specified data point.
  * @throws CellException
  */
  public String getDataLabelText (int series, int point)
    throws CellException { String t;
      getLock(); try {
        t = createDataLabel(series, point).getStyle().getText();
      } finally { releaseLock(); }
    return t;
  }
  
/**
  * Get the number of the data points in a series.
  * @throws CellException
  * @see #setSeriesFormat(int, HZ)
  */
  
  public int getDataPointCount (int n)
    throws CellException
  { int s;
      getLock(); try { s = getSeriesAPI(n).getDataPointCount(); } finally { releaseLock(); }
    return s;
  }
  
/**
  * Get the point explosion on a pie/donut chart.
  * @throws CellException
  */
  
  public int getDataPointExplosion (int series, int point)
    throws CellException { int e;
      getLock(); try { e = createDataPoint(series, point).getExplosion(); } finally { releaseLock(); }
    return e;
  }
  
/**
  * Return an HZ object for a particular data point.
  * @param   series Series number
  * @param   point Data point number
  * @return HZ
  * @throws CellException
  * @see #setDataPointFormat(int, int, HZ)
  */
  
  public HZ getDataPointFormat (int series, int point)
    throws CellException { HZ f;
      getLock(); try { f = createDataPoint(series, point).getFormat(); } finally { releaseLock(); }
    return f;
  }
  
/**
  * Return the model source of this chart.
  * @return XC
  */
  
  public XC getModelSource () {
      getLock();
        XC cms = chart.getModelSource();
      releaseLock();
    return cms;
  }
  
/**
  * Return an Attributes object for the drop lines of the first stock plot group,
  * or a new one if there is no stock plot group.
  * 
  * @return HZ
  */
  
  public HZ getDropLinesFormat () { HZ fmt;
      getLock();
        TB pgr = getPlotAPI().getFirstStockPlotGroup();
        // With no stock plot group, returns a new format from the chart instead of null; that
        // format is not attached to any drop lines.
        fmt = pgr == null? 
          chart.createFormat() :
          pgr.getStockDropLines().getFormat();
      releaseLock();
    return fmt;
  }
  
/**
  * This lock protects the chart against concurrent usage. 
  * All operations that reflect communication with the chart and change 
  * the chart state have to be synchronized. 
  */
  
  public void getLock ()
  { chart.getLock(); }
  
/**
  * Return an HZ object for legend text labels.
  * @return HZ
  * @see #setLegendFormat(HZ)
  */
  
  public HZ getLegendFormat () {
      getLock(); HZ fmt = getLegendAPI().getFormat(); releaseLock();
    return fmt;
  }
  
/**
  * Return the legend placement.
  * @return The legend placement.
  * @see #setLegendPlacement(short)
  */
  
  public short getLegendPlacement () {
      getLock(); short p = getLegendAPI().getPlacement(); releaseLock();
    return p;
  }
  
/**
  * Return the lines for major gridlines of the specified axis.
  * @throws CellException 
  */
  
  public HZ getMajorGridFormat (short ax, int n)
    throws CellException {HZ fmt;
      getLock(); try { fmt = checkAxis(ax, n).getMajorGrid().getFormat(); } finally { releaseLock(); }
    return fmt;
  }
  
/**
  * Return the lines for minor gridlines of the specified axis.
  * @throws CellException 
  */
  
  public HZ getMinorGridFormat (short ax, int n)
    throws CellException { HZ f;
      getLock(); try { f = checkAxis(ax, n).getMinorGrid().getFormat(); } finally { releaseLock(); }
    return f;
  }
  
/**
  * Get empty values type in plot.
  * @return Empty Values Treatment.
  * @see #setPlotEmptyValuesType(short)
  */
  
  public short getPlotEmptyValuesType () {
      getLock(); short t = getPlotAPI().getEmptyValuesType(); releaseLock();
    return t;
  }
  
/**
  * Return an HZ object for the plot area.
  * @return HZ
  * @see #setPlotFormat(HZ)
  */
  
  public HZ getPlotFormat () {
      getLock(); HZ fmt = getPlotAPI().getFormat(); releaseLock();
    return fmt;
  }
  
/**
  * Return the number of the series in the chart.
  * @see #setSeriesFormat(int, HZ)
  */
  
  public int getSeriesCount () {
     getLock(); int s = getPlotAPI().getSeriesCount(); releaseLock();
    return s;
  }
  
/**
  * Get explosion on the pie/donut chart.
  * @see #setExplosion
  */
  
  public int getExplosion () {
      getLock(); int e = getPlotAPI().getExplosion(); releaseLock();
    return e;
  }
  
/**
  * Return an Attributes object for a series.
  * @param   n Series number
  * @return HZ
  * @throws CellException
  * @see #setSeriesFormat(int, HZ)
  */
  
  public HZ getSeriesFormat (int n)
    throws CellException {
    HZ fmt;
    getLock(); try { fmt = getSeriesAPI(n).getFormat(); } finally { releaseLock(); }
    return fmt;
  }
  
/**
  * Return the type of the selected series; if a data point or a chart type
  * is selected instead, return its series type.
  * @throws CellException
  * @see #getSeriesType(int)
  */
  
  public short getSeriesType ()
    throws CellException { short t;
    getLock();
      // Tries the selection kinds in order: series, then data point, then chart type. Only when
      // all three checks fail does the last CellException escape.
      try {
        RD s = checkSeries();
        t = s.getType();
        return t;
      }
      catch (CellException e) {
        try {
          QI dp = checkDataPoint();
          t = dp.getSeriesType();
          return t;
        }
        catch (CellException e1) {
          MI ct = checkChartType();
          t = ct.getSeriesType();
          return t;
        }
      }
      finally { releaseLock(); }
  }
  
/**
  * Get the series type of a specified series number.
  * @param   n Series number
  * @return    Series type
  * @throws CellException 
  * @see #getSeriesType()
  */
  
  public short getSeriesType (int n)
    throws CellException
  { short t; 
      getLock(); try {
        t = getSeriesAPI(n).getType();
      } finally { releaseLock(); }
    return t;
  }
  
/**
  * Get label position on the specified axis.
  * @throws CellException 
  * @see #setTickLabelPosition(short, int, short)
  */
  
  public short getTickLabelPosition (short ax, int n)
    throws CellException
  { short p;
      getLock(); try {
        p = checkAxis(ax, n).getMajorTick().getLabelPosition();
      } finally { releaseLock(); }
    return p;
  }
  
/**
  * Return the number of y axes in the plot.
  * @see #setYAxisCount
  */
  public int getYAxisCount ()
  { int cnt;
    getLock();
      cnt = getPlotAPI().getYAxisCount();
    releaseLock();
    return cnt;
  }
  
/**
  * Return the plot's 3d drawing flag.
  * @see #is3Dimensional()
  */
  public boolean do3Dimensional() {
    getLock();
       boolean b = getPlotAPI().do3Dimensional();
    releaseLock();
    return b;
  }
  
/**
  * Return whether the plot is 3d.
  * @see #do3Dimensional()
  */
  public boolean is3Dimensional()
  { 
    getLock();
       boolean b = getPlotAPI().is3Dimensional();
    releaseLock();
    
    return b;
  }
  
/**
  * Return if chart allows antialiasing if possible.
  * @return boolean
  * @see #setAllowFontScale(boolean)
  */
  
  public boolean isAntialiasing () {
      getLock(); boolean f = chart.isAntialiasing(); releaseLock();
    return f;
  }
  
/**
  * Return whether the major unit is set automatically.
  * @throws CellException
  * @return boolean
  */
  
  public boolean isAxisScaleAutoMajorUnit (short ax, int n)
    throws CellException { boolean f;
    getLock(); try { f = getScale(ax, n).isAutoMajorUnit(); } finally { releaseLock(); }
    return f;
  }
  
/**
  * Return whether the minor unit is set automatically.
  * @throws CellException 
  */
  
  
  public boolean isAxisScaleAutoMinorUnit (short ax, int n)
    throws CellException { boolean f;
    getLock(); try { f = getScale(ax, n).isAutoMinorUnit(); } finally { releaseLock(); }
   return f;
  }
  
/**
  * Return the visibility property of the selected axis.
  * @throws CellException
  */
  public boolean isAxisVisible()
    throws CellException {boolean v;
    getLock(); try { v = checkAxisType().isVisible();} finally { releaseLock(); }
    return v;
  }
  
/**
  * Return the axis visibility property.
  * This flag determines the visibility of the axis. 
  * 
  * @throws CellException 
  * @see #setAxisVisible(short, int, boolean)
  */
  
  public boolean isAxisVisible (short ax, int n)
    throws CellException { boolean v;
      getLock(); try { v = checkAxis(ax, n).isVisible(); } finally { releaseLock(); }
    return v;
  }
  
/**
  * Return the dropline visibility property.
  */
  
  public boolean isDropLinesVisible () {
      getLock();
        TB gr = getPlotAPI().getFirstStockPlotGroup();
        // Reports false when no stock plot group exists, rather than throwing.
        boolean f = gr == null? false : gr.getStockDropLines().isVisible();
      releaseLock();
     return f;
  }
  
/**
  * Return if the legend is visible.
  * @see #setLegendVisible(boolean)
  */
  
  public boolean isLegendVisible () {
      getLock(); boolean v = getLegendAPI().isVisible(); releaseLock();
    return v;
  }
  
/**
  * Return if the axis is logarithmic.
  * @throws CellException
  * @see #setAxisScaleLogarithmic(short, int, boolean)
  */
  
  public boolean isAxisScaleLogarithmic (short ax, int n)
    throws CellException { boolean f;
      getLock(); try { f = getScale(ax, n).isLogarithmic(); } finally { releaseLock(); }
    return f;
  }
  
/**
  * Return if the major gridline of the selected axis is visible.
  * @throws CellException
  */
  
  public boolean isMajorGridVisible () 
    throws CellException { boolean b;
      getLock(); try {
        b = checkAxisType().getMajorGrid().isVisible();
      } finally { releaseLock(); }
    return b;
  }
  
/**
  * Return if the major gridline is visible.
  * @throws CellException
  * @see #setMajorGridVisible(short, int, boolean)
  */
  
  public boolean isMajorGridVisible (short ax, int n) 
    throws CellException { boolean b;
      getLock(); try {
        b = checkAxis(ax, n).getMajorGrid().isVisible();
      } finally { releaseLock(); }
    return b;
  }
  
/**
  * Return if the minor gridline of the selected axis is visible.
  * @throws CellException
  */
  
  public boolean isMinorGridVisible () 
    throws CellException { boolean b;
      getLock(); try {
        b = checkAxisType().getMinorGrid().isVisible();
      } finally { releaseLock(); }
    return b;
  }
  
/**
  * Return if the minor gridline is visible.
  * @throws CellException
  * @see #setMinorGridVisible(short, int, boolean)
  */
  
  public boolean isMinorGridVisible (short ax, int n) 
    throws CellException { boolean b;
      getLock(); try {
        b = checkAxis(ax, n).getMinorGrid().isVisible();
      } finally { releaseLock(); }
    return b;
  }
  
/**
  * Return whether column charts are stacked.
  * @return boolean
  * @see #setPlotStacked(boolean)
  * @see #isPlotPercent()
  */
  
  public boolean isPlotStacked () {
      getLock(); boolean f = getPlotAPI().isStacked(); releaseLock();
    return f;
  }
  
/**
  * Return whether column charts are stacked with percent.
  * @see #setPlotPercent(boolean)
  * @see #isPlotStacked()
  */
  
  public boolean isPlotPercent () {
      getLock();  boolean f = getPlotAPI().isPercent(); releaseLock();
    return f;
  }
  
/**
  * Return if only values of visible table cells are plotted, or also
  * those of hidden ones.
  * @return boolean
  * @see #setPlotVisibleValuesOnly(boolean)
  */
  public boolean isPlotVisibleValuesOnly () {
    // Same nested locking as setPlotVisibleValuesOnly.
    getLock(); boolean f = getModelSource().isPlotVisibleValuesOnly(); releaseLock();
    return f;
  }
  
/**
  * Return true if series color varying is allowed.
  * If this flag is set, then the color of each data point is varied 
  * in a series in a chart where the series displays in a single color.
  * @see #setVarySeriesColors
  */
  
  public boolean isVarySeriesColors () {
      getLock(); boolean f = getPlotAPI().isVaryColors(); releaseLock();
    return f;
  }
  
/**
  * Release chart lock. 
  */
  
  public void releaseLock ()
  { chart.releaseLock(); }
  
/**
  * Set 3d mode for the entire chart
  * @param   is3D 
  */
  
  public void set3Dimensional (boolean is3D)
  { getLock();
      getPlotAPI().set3Dimensional (is3D, true);
    releaseLock(); }
  
/**
  * Set the chart's font scale mode.
  * If this flag is true, the chart scales fonts on resizing. 
  * @param   f boolean value.
  */
  
  public void setAllowFontScale (boolean f)
  { getLock(); chart.setAllowFontScale(f); releaseLock(); }
  
/**
  * Allow selections in the chart.
  */
  
  public void setAllowSelections (boolean f)
  { getLock(); chart.setAllowSelections (f); releaseLock(); }
  
/**
  * Set fill, line and auto flags for a specified axis.
  * @throws CellException
  */
  
  public void setAxisFormat (short ax, int n, HZ fmt)
    throws CellException { 
        getLock(); try { checkAxis(ax, n).setFormat(fmt); } finally { releaseLock(); }
      }
  
/**
  * Set new intersection point for the specified axis.
  * @throws CellException
  */
  
  public void setAxisScaleIntersection (short ax, int n, double v, boolean isValue)
    throws CellException {
        getLock(); try {
          getScale(ax, n).setIntersection(v, isValue);
        } finally { releaseLock(); }
      }
  
/**
  * Set axis length ratio of the selected axis.
  * If the selection is not an axis, this command results in an exception.
  * @param   ratio the length ratio
  * @throws CellException
  * @see #setAxisLengthRatio(short, int, int)
  */
  
  public void setAxisLengthRatio (int ratio)
    throws CellException { 
        getLock(); try {
          checkAxisType().setLengthRatio(ratio);
        } finally { releaseLock(); } 
      }
  
/**
  * Set axis length ratio of the specified axis.
  * @param   ax Axis type
  * @param   n Axis number
  * @param   ratio the length ratio
  * @throws CellException
  */
  
  public void setAxisLengthRatio (short ax, int n, int ratio)
    throws CellException { 
        getLock(); try {
          checkAxis(ax, n).setLengthRatio(ratio);
        } finally { releaseLock(); } 
      }
  
/**
  * Set major unit on the axis scale.
  * @throws CellException
  */
  
  public void setAxisScaleMajorUnit (short ax, int n, double r)
    throws CellException {
        getLock(); try {
          getScale(ax, n).setMajorUnit(r);
        } finally { releaseLock(); }
      }
  
/**
  * Set the minor unit value for the axis scale.
  * @throws CellException
  */
  
  public void setAxisScaleMinorUnit (short ax, int n, double u)
    throws CellException { 
        getLock(); try {
          getScale(ax, n).setMinorUnit(u);
        } finally { releaseLock(); } 
      }
  
/**
  * Set minimum and maximum value (range) on the value axis.
  * @param   ax Axis type
  * @param   n Axis number
  * @throws CellException
  */
  
  public void setAxisScaleValueRange (short ax, int n, double min, double max)
    throws CellException { 
        getLock(); try {
          getScale(ax, n).setMinAndMax(min, max); 
        } finally { releaseLock(); }
      }
  
/**
  * Set the automatic major unit flag.
  * @throws CellException
  */
  
  public void setAxisScaleAutoMajorUnit (short ax, int n, boolean f)
    throws CellException {
        getLock(); try {
          getScale(ax, n).setAutoMajorUnit(f);
        } finally { releaseLock(); } 
      }
  
/**
  * Set the automatic maximum flag.
  * @param   f boolean value.
  * @throws CellException
  */
  
  public void setAxisScaleAutoMaximum (short ax, int n, boolean f)
    throws CellException { 
        getLock(); try {
          getScale(ax, n).setAutoMaximum(f);
        } finally { releaseLock(); }
      }
  
/**
  * Set the automatic minimum flag.
  * @param   f boolean value.
  * @throws CellException
  */
  
  public void setAxisScaleAutoMinimum (short ax, int n, boolean f)
    throws CellException { 
        getLock(); try { 
          getScale(ax, n).setAutoMinimum(f); 
        } finally { releaseLock(); }
      }
  
/**
  * Set the automatic minor unit flag.
  * @throws CellException
  */
  
  public void setAxisScaleAutoMinorUnit (short ax, int n, boolean f)
    throws CellException { 
        getLock(); try {
          getScale(ax, n).setAutoMinorUnit(f);
        } finally { releaseLock(); }
      }
  
/**
  * Set fill, line and auto flags for the title of a specified axis.
  * @throws CellException 
  */
  
  public void setAxisTitleFormat (short ax, int n, HZ fmt)
    throws CellException { 
        getLock(); try { checkTitle(ax, n).setFormat(fmt); } finally { releaseLock(); } 
      }
  
/**
  * Set the visibility property of the selected axis.
  * @throws CellException
  */
  public void setAxisVisible (boolean f)
  throws CellException 
  { getLock(); try { checkAxisType().setVisible(f); } finally { releaseLock(); } }
  
/**
  * Set the axis visibility property.
  * This flag determines the visibility of the axis. 
  * @throws CellException 
  * @see #isAxisVisible
  */
  
  public void setAxisVisible (short ax, int n, boolean f)
    throws CellException 
  { getLock(); try { checkAxis(ax, n).setVisible(f); } finally { releaseLock(); } }
  
/**
  * Set a gap ratio for grouped column charts.
  * This ratio is specified as percentage of a bar.
  * @param   gap A value for the gap ratio.
  * @throws CellException
  * @see #getBarGapRatio
  */
  
  public void setBarGapRatio (int gap)
    throws CellException
  { if (!LZ.checkBarGapRatio(gap)) throwBadArgument ();
    getLock();
      getPlotAPI().setBarGapRatio(gap);
    releaseLock() ; }
  
/**
  * Set the chart's filling, line and auto flags.
  * @throws CellException
  * @see #getChartFormat()
  */
  
  public void setChartFormat (HZ fmt)
    throws CellException { 
      getLock(); try { chart.setFormat(fmt); } finally { releaseLock(); }
     }
  
/**
  * Set filling, line and auto flags for the chart title.
  * @throws CellException 
  */
  
  public void setChartTitleFormat (HZ fmt)
    throws CellException { 
        getLock(); try { getTitleAPI().setFormat(fmt); } finally { releaseLock(); }
      }
  
/**
  * Set a chart type.
  * @throws OC if the chart type is not valid.
  * @see #getChartType
  */
  public void setChartType (short ctype)
    throws OC 
  { if (!LZ.checkChartType(ctype)) throwBadArgument ();
    // Validation ran before the lock; both true flags are passed on to the chart unchanged.
    getLock(); chart.setChartType(ctype, true, true); releaseLock();
   }
  
/**
  * Associate an active chart view with this controller.
  */
  
  public void setChartView (OF chartView) { 
      this.chartView = chartView;
  }
  
/**
  * Set an Attributes object for series data labels.
  * @param   series Series number
  * @throws CellException
  */
  
  public void setDataLabelFormat (int series, HZ fmt)
    throws CellException
  { 
    getLock(); try {
      checkDataLabel(series).setFormat(fmt);
    } finally { releaseLock(); } 
  }
  
/**
  * Set an Attributes object for a data point label.
  * @param   series Series number
  * @param   point Data point number
  */
  
  public void setDataLabelFormat (int series, int point, HZ fmt)
    throws CellException
  { 
    
    getLock(); try {
      createDataLabel(series, point).setFormat(fmt);
    } finally { releaseLock(); } 
  }
  
/**
  * Set the text of the specified data label.
  * @throws CellException 
  */
  
  public void setDataLabelText (int series, int point, String text,
                                boolean changeProperty)
    throws CellException
  { 
    getLock(); try {
      // createStyle is used here rather than getStyle, as in getDataLabelText, so setting text can
      // make a style the getter only reads.
      createDataLabel(series, point).createStyle().setText (text, changeProperty);
    } finally { releaseLock(); } 
  }
  
/**
  * Set the point explosion on a pie/donut chart.
  * @param   series Series number
  * @param   point Data point number
  * @throws CellException
  */
  
  public void setDataPointExplosion (int series, int point, int explosion)
    throws CellException
  { if (!LZ.checkDataPointExplosion(explosion)) throwBadArgument ();
    // The explosion value is checked before the data point is looked up or created.
    getLock(); try { 
      createDataPoint(series, point).setExplosion(explosion);
    } finally { releaseLock(); }
  }
  
/**
  * Set a HZ object for a particular data point.
  * @param   series Series number
  * @param   point Data point number
  * @throws CellException
  * @see #getDataPointFormat(int, int)
  */
  
  public void setDataPointFormat (int series, int point, HZ fmt)
    throws CellException 
  { 
    getLock(); try {
      createDataPoint(series, point).setFormat(fmt);
    } finally { releaseLock(); } 
  }
  
/**
  * Set a HZ object for the drop lines of all stock plot groups.
  * @throws CellException 
  */
  
  public void setDropLinesFormat (HZ fmt)
    throws CellException
  { 
    getLock(); try {
      BI.S_2 drs = getPlotAPI().getStockPlotGroups();
      TB pgr;
      // Applies the format to every stock plot group; with none, the loop does nothing and no
      // error is raised.
      for (int i = 0; i < drs.getSize(); i++) {
        pgr = (TB)drs.getObject(i);
        pgr.getStockDropLines().setFormat(fmt);
      }
    } finally { releaseLock(); }
  }
  
/**
  * Set the dropline visibility property.
  */
  
  public void setDropLinesVisible (boolean f)
  { 
    getLock();
      BI.S_2 prs = getPlotAPI().getStockPlotGroups();
      TB pgr;
      // Sets visibility on all stock plot groups, while isDropLinesVisible reads only the first,
      // so the two agree only after this call.
      for (int i = 0; i < prs.getSize(); i++) {
        pgr = (TB)prs.getObject(i);
        pgr.getStockDropLines().setVisible(f);
      }
    releaseLock(); 
  }
  
/**
  * Set an HZ object for legend text labels.
  * @throws CellException
  * @see #getLegendFormat()
  */
  
  public void setLegendFormat (HZ fmt)
    throws CellException 
  { 
    getLock(); try { getLegendAPI().setFormat(fmt); } finally { releaseLock(); }
   }
  
/**
  * Set a legend placement.
  * @throws CellException
  * @see #setLegendVisible
  * @see #getLegendPlacement()
  */
  
  public void setLegendPlacement (short placement)
    throws CellException 
    { if (!LZ.checkLegendPlacement(placement)) throwBadArgument ();
      getLock(); getLegendAPI().setPlacement(placement); releaseLock();
    }
  
/**
  * Set legend visibility property.
  * @see #isLegendVisible()
  */
  
  public void setLegendVisible (boolean b)
  { 
    getLock(); getLegendAPI().setVisible(b); releaseLock();
  }
  
/**
  * Set the axis to be logarithmic.
  * @throws CellException
  */
  
  public void setAxisScaleLogarithmic (short ax, int n, boolean f)
    throws CellException {
        getLock(); try {
          getScale(ax, n).setLogarithmic(f);
        } finally { releaseLock(); }
     }
  
/**
  * Set an HZ object for major gridlines on a specified axis.
  * @throws CellException 
  * @see #setMinorGridFormat(short, int, HZ)
  * @see #getMajorGridFormat(short, int)
  */
  
  public void setMajorGridFormat (short ax, int n, HZ fmt)
    throws CellException { 
        getLock(); try { checkAxis(ax, n).getMajorGrid().setFormat(fmt); } finally { releaseLock(); }
      }
  
/**
  * Set major gridline visibility of the selected axis.
  * @throws CellException 
  */
  
  public void setMajorGridVisible (boolean f)
    throws CellException { 
        getLock(); try { 
          checkAxisType().getMajorGrid().setVisible(f); 
        } finally { releaseLock(); } 
      }
  
/**
  * Set major gridline visibility property.
  * @throws CellException 
  */
  
  public void setMajorGridVisible (short ax, int n, boolean f)
    throws CellException { 
        getLock(); try { 
          checkAxis(ax, n).getMajorGrid().setVisible(f);
         } finally { releaseLock(); }
       }
  
/**
  * Set an Attributes object for minor gridlines on a specified axis.
  * @throws CellException 
  * @see #setMajorGridFormat(short, int, HZ)
  * @see #getMinorGridFormat(short, int)
  */
  
  public void setMinorGridFormat (short ax, int n, HZ fmt)
    throws CellException { 
      getLock(); try { checkAxis(ax, n).getMinorGrid().setFormat(fmt); } finally { releaseLock(); }
    }
  
/**
  * Set minor gridline visibility of the selected axis.
  * @throws CellException 
  */
  
  public void setMinorGridVisible (boolean b)
    throws CellException { 
        getLock(); try { 
          checkAxisType().getMinorGrid().setVisible(b); 
        } finally { releaseLock(); } 
      }
  
/**
  * Set a minor gridline visibility property.
  * @throws CellException 
  */
  
  public void setMinorGridVisible (short ax, int n, boolean b)
    throws CellException { 
        getLock(); try { 
          checkAxis(ax, n).getMinorGrid().setVisible(b); 
        } finally { releaseLock(); } 
      }
  
/**
  * Set plot stacked with percent.
  * @see #setPlotStacked(boolean)
  * @see #isPlotPercent()
  */
  
  public void setPlotPercent (boolean f)
  { 
    getLock(); getPlotAPI().setPercent(f); releaseLock();
  }
  
/**
  * Set empty values type in plot area.
  * @param   t A appropriate constant for the empty values type.
  */
  
  public void setPlotEmptyValuesType (short t)
    throws CellException
  { if (!LZ.checkEmptyValuesType(t)) throwBadArgument ();
    getLock(); getPlotAPI().setEmptyValuesType(t); releaseLock();
   }
  
/**
  * Set an Attributes object for the plot area.
  * @throws CellException
  */
  
  public void setPlotFormat (HZ fmt)
    throws CellException { 
        getLock(); try { getPlotAPI().setFormat(fmt); } finally { releaseLock(); }
      }
  
/**
  * Set plot stacked.
  * Set the series in column chart to be stacked depending on the specified
  * flag.
  * @see #isPlotStacked()
  * @see #setPlotPercent(boolean)
  */
  
  public void setPlotStacked (boolean f)
  { 
    getLock(); getPlotAPI().setStacked(f); releaseLock(); 
  }
  
/**
  * This flag indicates whether only values of visible table cells will
  * be plotted.
  */  
  public void setPlotVisibleValuesOnly (boolean f)
  { 
    // getModelSource locks again while this method already holds the lock, so the chart lock has
    // to allow re-entry by the same thread; otherwise this call would deadlock.
    getLock(); getModelSource().setPlotVisibleValuesOnly(f); releaseLock();
  }
  
/**
  * Set explosion on the pie/donut chart.
  * @throws CellException
  */
  
  public void setExplosion (int explosion)
    throws CellException
  { if (!LZ.checkExplosion(explosion)) throwBadArgument ();
    getLock(); getPlotAPI().setExplosion(explosion); releaseLock();
  }
  
/**
  * Set an Attributes object for a series.
  * @param   n Series number
  * @throws CellException
  * @see #getSeriesFormat
  */
  
  public void setSeriesFormat (int n, HZ fmt)
    throws CellException
  { 
    getLock(); try { getSeriesAPI(n).setFormat(fmt); } finally { releaseLock(); } 
  }
  
/**
  * Set the series type of the current selected series.
  * @throws CellException
  */
  
  public void setSeriesType (short type)
    throws CellException
  { 
    RD s;
    getLock(); try { 
      s = checkSeries();
      // The type check needs the series object, so it runs under the lock; a rejected type throws
      // with the series unchanged.
      if (!s.checkType(type)) throwBadArgument();
      s.setType(type);
    } finally { releaseLock(); }
  }
  
/**
  * Set the type of the specified series.
  * @param   n Series number
  * @throws CellException
  * @see #getSeriesType(int)
  */
  
  public void setSeriesType (int n, short st)
    throws CellException
  { 
    RD s;
    getLock(); try { 
      s = getSeriesAPI(n);
      // Same rule as the selected-series variant: the check must pass before setType.
      if (!s.checkType(st)) throwBadArgument(); 
      s.setType(st);
    } finally { releaseLock(); } 
  }
  
/**
  * Assign the specified series to the specified y axis.
  * @param   series Series number
  * @param   ynum Index of the y axis
  * @throws CellException
  */
  
  public void setSeriesYAxisIndex (int series, int ynum)
    throws CellException { 
        getLock(); try { 
          getSeriesAPI(series).setYAxisIndex(ynum); 
        } finally { releaseLock(); } 
      }
  
/**
  * Set the type of the scale on currently selected axis.
  * @throws CellException
  * @see #getAxisScaleType
  */
  
  public void setAxisScaleType (short t)
    throws CellException
  { 
    getLock(); try { checkAxisType().setScaleType(t); } finally { releaseLock(); }
  }
  
/**
  * Set the scale type of the specified axis.
  * @param   ax Axis type
  * @param   n Axis number
  * @throws CellException
  */
  
  public void setAxisScaleType (short ax, int n, short t)
    throws CellException
  { 
    getLock(); try {checkAxis(ax, n).setScaleType(t);} finally { releaseLock(); } 
  }
  
/**
  * Set label position on the specified axis.
  * @throws CellException 
  * @see #getTickLabelPosition
  */
  
  public void setTickLabelPosition (short ax, int n, short labelPos)
    throws CellException 
  { 
    getLock(); try { checkAxis(ax, n).getMajorTick().setLabelPosition(labelPos); 
    } finally { releaseLock(); } 
  }
  
/**
  * Set the number of YAxes in the plot.
  * @param   nyax number of the YAxes.
  * @throws CellException 
  * @see #getYAxisCount
  */
  
  public void setYAxisCount (int nyax)
    throws CellException
  { if (!LZ.checkYAxisCount(nyax)) throwBadArgument ();
    getLock();
      // The count is checked by LZ before locking; the true flag is passed through to the plot.
      getPlotAPI().setAxesCountExtended(nyax, true);
    releaseLock(); 
   }
  
/**
  * If this property is set, then each data point in a series in a chart
  * where the series displays in a single color is set to a unique color.
  * @see #isVarySeriesColors
  */
  
  public void setVarySeriesColors (boolean vary)
  { 
    getLock(); getPlotAPI().setVaryColors(vary); releaseLock(); 
  }
  
  //------   PRIVATE METHODS ( NON API )
  
  // Returns OD if an object is selected (selection type not 0),
  // otherwise it throws an InvalidSelection.
  private OD getPlotSelection ()
    throws CellException
  { 
    OD sinf = getSelectionInfo();
    // Selection type 0 means nothing is selected; any other type is accepted here.
    if (sinf.getCurSelectedType() == 0) throwInvalidSelection();
    return  sinf;
  }
  
  // Check if active selection is chart type (selection type 12 or 10).
  private MI checkChartType ()
    throws CellException
  {
    OD sinfo = getSelectionInfo();
    short stype = sinfo.getCurSelectedType();
    // Accepts only selection types 12 and 10; the selected object is then cast to MI.
    if (stype != 12 && stype != 10)
      throwInvalidSelection();
    return  (MI)sinfo.getSelectedItem();
  }
  
  // Check if active selection is axis type (selection type 5).
  private D_2 checkAxisType ()
    throws CellException
  { OD sinfo = getSelectionInfo();
      // Only selection type 5 is an axis; the cast below relies on this check.
      if (sinfo.getCurSelectedType() != 5)
        throwInvalidSelection();
  return (D_2)sinfo.getSelectedItem();
  }
  
  // Return the axis API for the specified axis.
  private D_2 checkAxis (short ax, int n)
    throws CellException
  {return chart.getAxisAPI(ax, n);}
  
  // Return the title of the specified axis.
  private JF checkTitle (short ax, int n)
    throws CellException  {return checkAxis(ax, n).getTitle();}
  
  // Check if active selection is series type (selection type 9).
  private RD checkSeries ()
    throws CellException
    { OD sinfo = getSelectionInfo();
        // Only selection type 9 is a series; anything else throws before the cast to RD.
        if (sinfo.getCurSelectedType() != 9)
          throwInvalidSelection();
    return  (RD)sinfo.getSelectedItem();
    }
  
  // Check if active selection is data point type (selection type 11).
  private QI checkDataPoint ()
    throws CellException
    { OD sinfo = getSelectionInfo();
        // Only selection type 11 is a data point; anything else throws before the cast to QI.
        if (sinfo.getCurSelectedType() != 11)
          throwInvalidSelection();
    return  (QI)sinfo.getSelectedItem();
    }
  
  // Get the scale of the selected axis.
  private LD checkScale ()
    throws CellException
  {return checkAxisType().getScale(); }
  
  // Return the data label of the specified series.
  private MI checkDataLabel (int n)
    throws CellException { 
    // Reached through getSeriesAPI, so an invalid series number fails inside the chart lookup.
    return getSeriesAPI(n).getDataLabel(); 
    }
  
  
  // Return the data label of the specified data point.
  private MI createDataLabel(int series, int point)
    throws CellException
  { return createDataPoint(series, point).getDataLabel(); }
  
  // Return the data point API for the specified series point.
  private QI createDataPoint(int series, int point)
    throws CellException
  { return chart.getDataPointAPI(series, point); }
  
  
  // ---- Returns an instance of API interface objects.
  private PZ getLegendAPI () { return  chart.getLegendAPI(); }
  /**
   * API objects are fetched from the chart on each call and never cached, so they always reflect
   * the chart's current state.
   */
  private UB getPlotAPI () { return  chart.getPlotAPI(); }
  
  // Helps to get the scale object for specified axis.
  private LD getScale (short ax, int n)
    throws CellException { return checkAxis(ax, n).getScale(); }
  
  // Returns the selection info of the chart view.
  private OD getSelectionInfo()
    { return  getChartView().getSelectionInfo(); }
  
  // Return the series API object for the specified series.
  private RD getSeriesAPI(int n)
    throws CellException
  { return chart.getSeriesAPI(n); }
  
  // Return an instance of JF.
  private JF getTitleAPI ()
  { return  chart.getTitleAPI(); }
  
  // Throw a bad arguments exception
  private static void throwBadArgument()
    throws OC
  { BI.GD.throwBadArgument(); }
  
  // Throw an InvalidSelection
  private static void throwInvalidSelection() throws CellException {
    // Delegates to GD, so the exception type comes from there.
    BI.GD.throwInvalidSelection();
  }
}
