package B;

/**
 * Data source of a chart: series, their values and names, categories and titles.
 */
public interface UI
{
    /**
     * YC.getDataSource returns null, so a host may offer no data source at all.
     */
    public int getSeriesCount();
    public int getDataPointCount(int series);
    /** The value of a point; group is the plot group (0 for the first). */
    public BI.AS getDataPointValue(int series, int point, int group);
    public BI.AS getSeriesNameValue(int series);
    public BI.AS getTitleValue();
    /**
     * type and index name the axis in the same way as UB.getAxisImpl.
     */
    public BI.AS getAxisTitleValue(short type, int index);
    /** Fills one array of category values (BI.AS) per category level. */
    public void getAxisScaleCategoryValues(BI.S_2 levels);
    /** Brings the values up to date with their source. */
    public void validateData();
    public void deleteSeries(int series);
    public void deleteTitle();
    public void deleteAxisTitle(short type, int index);
}
