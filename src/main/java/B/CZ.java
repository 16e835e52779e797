package B;

/**
 * Error bars of a series: source (1 fixed value, 2 percentage, 3 standard deviations, 4 values
 * of a formula, 5 standard error), the value, and visibility.
 */
public class CZ extends BI.FJ
{
    RD m_series;
    /** The formula of source 4. */
    public R.PZ calcformula;
    short m_source = 1;
    int m_value = 1;
    boolean m_bVisible;

    CZ(RD series)
    {
        m_series = series;
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        // A copy takes its series from the copy context instead of keeping the series of the item
        // it was copied from.
        m_series = (RD)LZ.getDstCopy(((CZ)item).m_series, context);
    }

    public void setSource(short source)
    {
        m_source = source;
        // Every setter fires a change on the owning series, so the chart is redrawn with the new
        // bars.
        m_series.I.fireChanged(m_series);
    }

    public void setValue(int value)
    {
        m_value = value;
        m_series.I.fireChanged(m_series);
    }

    public void setVisible(boolean visible)
    {
        m_bVisible = visible;
        m_series.I.fireChanged(m_series);
    }

    /** The length of the bar at a point of value v, among the series' values. */
    double amount(int point, double v, double[] values)
    {
        switch (m_source)
        {
            case 4:
            {
                // the formula's cell range gives one value per point, down a column or along a row
                R.HK r = new R.HK();
                // Without a formula, a range or a sheet, the bar has zero length.
                R.YH sheet = calcformula != null && calcformula.getRange(r) ? calcformula.get3dSheet() : null;
                if (sheet == null)
                    return 0;
                // A one-column range runs down its rows, and any other range runs along its first
                // row. For rows 3..7 in one column, point 2 reads row 5, and point 5 is past row 7
                // and gives 0.
                boolean column = r.getCol1() == r.getCol2();
                int row = r.getRow1() + (column ? point : 0);
                int col = r.getCol1() + (column ? 0 : point);
                return row <= r.getRow2() && col <= r.getCol2() ? sheet.getNumber(row, col) : 0;
            }
            case 1:
                return m_value;
            case 2:
                // This is a percentage of the value's magnitude. For v = -40 and a value of 5, the
                // bar is 2.
                return Math.abs(v) * m_value / 100.0;
            case 3:
            case 5:
            {
                int n = values.length;
                // A sample deviation needs at least two values. The values are expected to be free
                // of NaN.
                if (n < 2)
                    return 0;
                double mean = 0, sq = 0;
                for (double x : values)
                    mean += x;
                mean /= n;
                for (double x : values)
                    sq += (x - mean) * (x - mean);
                // Dividing by n - 1 gives the sample deviation. For 2, 4 and 6: mean 4, sum of
                // squares 8, sd 2. Source 3 with value 1 gives 2, and source 5 gives 2/sqrt(3),
                // about 1.15.
                double sd = Math.sqrt(sq / (n - 1));
                return m_source == 3 ? sd * m_value : sd / Math.sqrt(n);
            }
            default:
                return 0;
        }
    }
}
