package R;

import B.D_2;

import BI.MB;

import O.QI;

import com.mirafen.CellException;

/**
 * Chart plot wrapper holding the chart, axis, series and category title values.
 */
public class FJ extends CJ {

  String         name;
  private        BI.S_2 axisTitles;
  private        BI.AS axisTitle, chartTitle, xAxisTitle;
  private        BI.S_2 seriesNames, seriesValues;
  private        BI.S_2 categoryValues;
  public         boolean m_bHideFieldButtons;

protected FJ( FJ src, BI.EI dstSS){
  super(src, dstSS);
}

  FJ( ChartShape pi){
    super(pi);

    axisTitles = new BI.S_2(BI.AS.class);
    categoryValues = new BI.S_2(BI.S_2.class);
    seriesNames = new BI.S_2(BI.S_2.class);
    seriesValues = new BI.S_2(BI.S_2.class);
    chartTitle = new BI.AS();
    axisTitle = new BI.AS();
    xAxisTitle = new BI.AS();
    name = null;
  }

public     MB B(BI.EI dstIWB){
  return new  FJ( this, dstIWB);
}

public     void Z(BI.II_2 src, BI.EI dstIWB){
  FJ aPlot = ( FJ)src;

  super.Z( src, dstIWB);
  axisTitles = ( BI.S_2)YS.clone( aPlot.axisTitles, dstIWB);
  categoryValues = ( BI.S_2)YS.clone( aPlot.categoryValues, dstIWB);
  seriesNames = ( BI.S_2)YS.clone( aPlot.seriesNames, dstIWB);
  seriesValues = ( BI.S_2)YS.clone( aPlot.seriesValues, dstIWB);
  chartTitle = ( BI.AS)YS.clone( aPlot.chartTitle, dstIWB);
  axisTitle = ( BI.AS)YS.clone( aPlot.axisTitle, dstIWB);
  xAxisTitle = ( BI.AS)YS.clone( aPlot.xAxisTitle, dstIWB);
  name = aPlot.name;
  m_bHideFieldButtons = aPlot.m_bHideFieldButtons;
}


public   String getAxisTitle(short code, int gid) throws BA
{
BI.T_2 title;

  // The J() and A() pair brackets each access; the *Local variants nest a second pair around the
  // plain call.
  J();
  title =  new BI.T_2();
  // Throws BA when the code and gid pair has no axis, from findAxis.
  findAxis( code, gid).getText( title, F());
  String text = title.toString();
  A();
  return text;
}


public   String getAxisTitleLocal(short code, int gid) throws BA {
  J();
  String text = getAxisTitle( code, gid);
  A();
  return text;
}


public   String getTitle()
{
BI.T_2 title;

  J();
  title =  new BI.T_2();
  chartTitle.getText( title, F());
  String text = title.toString();
  A();
  return text;
}


public   String getTitleLocal(){
  J();
  String text = this.getTitle();
  A();
  return text;
}

public    short  getType(){ return 1; }

/**
 * Sets an axis title (text) for the chart
 *
 * @param code axis code
 * @param gid group id
 * @param text text
 */
public   void setAxisTitle(short code, int gid, String text) throws BA {
  J();
  final BI.AS title = findAxis(code, gid);
  // The orientation is adjusted before the text is set, and S() runs after the change.
  adjustAxisTextOrientation(code, gid);
  title.setText(text);
  S();
  A();
}


public   void setAxisTitleLocal(short code, int gid, String text) throws BA {
  J();
  setAxisTitle(code, gid, text);
  A();
}


public    void setDefaults() throws CellException {
    // Passes a fixed wizard code to the chart.
    chart().chartWizard(393472);
}


public   void setTitle(String name){
  J();
  chartTitle.setText( name);
  S();
  A();
}


public   void setTitleLocal(String name){
  this.J();
  setTitle( name);
  this.A();
}


void recalc(){
}


/**
 * Does nothing.
 *
 * @param code axis code
 * @param gid group id
 */

public   void deleteAxisTitle(short code, int gid){
}


/**
 * Does nothing.
 *
 * @param index series index
 */

public   void deleteSeries(int index){
}


/**
 * Does nothing.
 */

public   void deleteTitle(){
}


/**
 * Copies the category values into the given array of arrays.
 */

public   void getAxisScaleCategoryValues( BI.S_2 series){

  int size = categoryValues.getSize();

  // Resizes series to one inner array per category row, then copies the references one by one, so
  // the element objects are shared and not cloned.
  setArrayOfArrays( series, BI.AS.class, size);
    for (int ii = 0; ii < size; ii++) 
        {
        BI.S_2 dst = ( BI.S_2)series.getObject(ii);
        BI.S_2 src = ( BI.S_2)categoryValues.getObject(ii);
        int nr = src.getSize();

        dst.setSize( nr, true);
        for (int jj = 0; jj < nr; jj++) 
            {
            dst.setObject(jj, src.getObject(jj));
            }
        }
}


public   BI.AS getAxisTitleValue(short code, int index){

  // Code 2 always gives null here, while findAxis maps code 2 to axisTitle.
  switch (code) {
    case 2:
      return null;

    case 0:
      return axisTitle;

    default:
      return getValueAxisTitle(index);    
  }
}


/**
 * Returns the data point label text.
 *
 * @param series index
 * @param point index
 * @param gid group id
 */

public   BI.AS getDataPointValue(int series, int point, int gid){
  return ( BI.AS)getSeriesValues(series).getObject(point);
}


/**
 * Returns the data point count for the series at index, zero based
 *
 * @param index series index
 */

public   int getDataPointCount(int index){
  return  getSeriesValues(index).getSize();
}


/**
 * Returns the serie count.
 */

public   int getSeriesCount(){

  // return number of series groups
  return seriesValues.getSize();
}


public   BI.AS getSeriesNameValue(int index){

BI.AS title;

  // Names are always read from group 0. An empty slot gets a new title built from the chart's
  // default name and is not stored back.
  title = ( BI.AS)getSeriesNames(0).getObject(index);
  if (title == null)
      {
      title = new BI.AS();
      title.setCharBuffer( chart().getDefaultSeriesName( index));
      }

  return title;
}


public   BI.AS getTitleValue(){
  return chartTitle;
}

public   void validateData()
{
}

public boolean isHideFieldButtons() { return m_bHideFieldButtons; }

// Falls through to the next axis code when the group id does not match.
BI.AS findAxis(short axisType, int gid) throws BA {
   switch (axisType) {
   case 0:
	   if (gid == 0) {
		   return xAxisTitle;
	   }
   case 2:
	   if (gid == 0) {
		   return axisTitle;
	   }
   case 1:
	   if (gid >= 0 && gid < plot().getYAxisCount()) {
		   return getValueAxisTitle(gid);
	   }
   }
   throw new BA(BA.eGeneric);
}

// Fixes the text orientation of a vertical axis whose title is not visible.
void adjustAxisTextOrientation(final short code, final int gid) {
    D_2 axis = plot().getAxisImpl(code, gid);
    // Only vertical axes with a hidden title are changed: automatic orientation is turned off and
    // type 2 is set.
    if (axis != null && axis.isVertical() && !axis.m_title.isVisible()) {
      QI style = axis.m_title.m_textStyle;
      style.setOrientationAuto(false);
      style.setOrientationType(2);
    }
}

BI.S_2 getSeriesValues(int group) {
    return (BI.S_2)seriesValues.getObject(group);
}

BI.S_2 getSeriesNames(int group) {
    return (BI.S_2)seriesNames.getObject(group);
}

BI.AS getValueAxisTitle(int group) {
    // Grows the list when needed, so any non-negative group returns a title and never null.
    if (group >= axisTitles.getSize()) setAxisTitleCount(group + 1);
    return (BI.AS) axisTitles.getObject(group);
}

void setAxisTitleCount(int size) {
    int currentSize = axisTitles.getSize();
    // New slots get fresh titles. Shrinking drops the entries from the end.
    if (currentSize != size) {
        axisTitles.setSize(size, true);
        for (int ii = currentSize; ii < size; ++ii) {
            axisTitles.setObject(ii, new BI.AS());
        }
    }
}

} // class FJ
