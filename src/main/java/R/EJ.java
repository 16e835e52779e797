package R;

import java.util.ArrayList;

import com.mirafen.CellException;

/**
 * Data source of a chart taken from cell ranges: per series a name, x (category), y and size
 * formula. The values are read from the cells each time the chart validates its data, so the
 * chart follows the sheet.
 */
public class EJ extends CJ
{
    // Formula kinds of a series.
    private static final int NAME = 0, X = 1, Y = 2, SIZE = 3;

    /**
     * Each array has 4 slots indexed by NAME, X, Y and SIZE. A slot is null while its formula is
     * not set.
     */
    private ArrayList<PZ[]> m_series = new ArrayList<PZ[]>();
    private PZ m_link;
    private boolean m_bRows;
    private String m_title;
    private ArrayList<String> m_axisTitles = new ArrayList<String>();
    // values read by validateData
    private final ArrayList<ArrayList<BI.AS>> m_values = new ArrayList<ArrayList<BI.AS>>();
    private final ArrayList<BI.AS> m_names = new ArrayList<BI.AS>();
    private ArrayList<BI.AS> m_categories = new ArrayList<BI.AS>();
    /**
     * Cleared by S() on any change. check() then reads the cells again.
     */
    private boolean m_bValid;

    EJ(ChartShape chart)
    {
        super(chart);
    }

    protected EJ(EJ src, BI.EI ei)
    {
        super(src, ei);
    }

    public BI.MB B(BI.EI ei)
    {
        return new EJ(this, ei);
    }

    public void Z(BI.II_2 src, BI.EI ei)
    {
        // The formulas are cloned for the copy. The values are not copied and are read on first
        // use.
        super.Z(src, ei);
        EJ s = (EJ)src;
        for (PZ[] f : s.m_series)
        {
            PZ[] c = new PZ[4];
            for (int k = 0; k < 4; k++)
                c[k] = f[k] != null ? f[k].clone(ei) : null;
            m_series.add(c);
        }
        m_link = s.m_link != null ? s.m_link.clone(ei) : null;
        m_bRows = s.m_bRows;
        m_title = s.m_title;
        m_axisTitles = new ArrayList<String>(s.m_axisTitles);
    }

    //-- formulas --

    private YH sheet()
    {
        return m_chart.getSheet();
    }

    private BI.E_2 locale(boolean local)
    {
        // 0x20000000: the neutral separators
        return local ? F().getBasicLocaleInfo() : F().getBasicLocaleInfo(0x20000000);
    }

    private PZ parse(String f, boolean local) throws BA
    {
        // A null or empty formula gives null, which clears the slot.
        if (f == null || f.length() == 0)
            return null;
        RI book = sheet().getBook();
        return book.getCalcEngine().parse(f, book, sheet(), 0, 0, 12288, null, locale(local));
    }

    private String unparse(PZ f, boolean local)
    {
        if (f == null)
            return null;
        RI book = sheet().getBook();
        return book.getCalcEngine().unparse(f, book, null, 0, 0, locale(local)).toString();
    }

    private PZ[] series(int index) throws BA
    {
        // A bad index gives eIllegalRange, and every index is bad when there are no series.
        if (index < 0 || index >= m_series.size())
            throw new BA(BA.eIllegalRange);
        return m_series.get(index);
    }

    private String get(int index, int kind, boolean local) throws BA
    {
        return unparse(series(index)[kind], local);
    }

    private void set(int index, int kind, String f, boolean local) throws BA
    {
        series(index)[kind] = parse(f, local);
        S();
    }

    /**
     * The place {series, kind} of formula id: the formulas that are set, series by series, and
     * then the link range ({-1, 0}), so that the calc engine sees (and moves) only real ones.
     */
    private int[] place(int id)
    {
        // Only set slots take an id, since id-- runs only on non-null entries. Say series 0 has
        // NAME and Y set and series 1 has Y set. Then ids 0, 1 and 2 give {0,0}, {0,2} and {1,2},
        // and id 3 or more gives the link.
        for (int i = 0; i < m_series.size(); i++)
            for (int k = 0; k < 4; k++)
                if (m_series.get(i)[k] != null && id-- == 0)
                    return new int[] { i, k };
        return new int[] { -1, 0 };
    }

    public QZ C(final int id)
    {
        return new QZ()
        {
            public PZ getFormula()
            {
                return Z(id);
            }

            public YH getSheet()
            {
                return sheet();
            }

            public PZ swapFormula(PZ formula)
            {
                // The place is found before the swap. Swapping in null takes that slot out of the
                // numbering, and later ids shift down by one.
                int[] p = place(id);
                PZ old = Z(id);
                if (p[0] < 0)
                    m_link = formula;
                else
                    m_series.get(p[0])[p[1]] = formula;
                return old;
            }

            public boolean hasChangeCount()
            {
                return false;
            }

            public void setLastChangeCount(int count)
            {
            }
        };
    }

    public PZ Z(int id)
    {
        int[] p = place(id);
        return p[0] < 0 ? m_link : m_series.get(p[0])[p[1]];
    }

    public int D()
    {
        // Counts the same formulas place() numbers: every set slot and the link.
        int n = m_link != null ? 1 : 0;
        for (PZ[] f : m_series)
            for (PZ k : f)
                if (k != null)
                    n++;
        return n;
    }

    public void addSeries()
    {
        m_series.add(new PZ[4]);
        S();
    }

    public void removeSeries(int index) throws BA
    {
        // Called only for its check, so a bad index throws here. deleteSeries ignores a bad index.
        series(index);
        deleteSeries(index);
    }

    public void deleteSeries(int index)
    {
        if (index >= 0 && index < m_series.size())
        {
            m_series.remove(index);
            // the chart drops the settings of this series, not those of the last one
            chart().removeSeries(index);
            S();
        }
    }

    public boolean isSeriesInRows()
    {
        return m_bRows;
    }

    public String getCategoryFormula()
    {
        // The categories are read from series 0 only.
        return m_series.isEmpty() ? null : unparse(m_series.get(0)[X], false);
    }

    public String getCategoryFormulaLocal()
    {
        return m_series.isEmpty() ? null : unparse(m_series.get(0)[X], true);
    }

    public void setCategoryFormula(String f) throws BA
    {
        setCategories(parse(f, false));
    }

    public void setCategoryFormulaLocal(String f) throws BA
    {
        setCategories(parse(f, true));
    }

    private void setCategories(PZ f)
    {
        // Every series gets the same parsed object. A later swap replaces only the one slot.
        for (PZ[] s : m_series)
            s[X] = f;
        S();
    }

    public String getSeriesName(int i) throws BA { return get(i, NAME, false); }
    public String getSeriesNameLocal(int i) throws BA { return get(i, NAME, true); }
    public void setSeriesName(int i, String f) throws BA { set(i, NAME, f, false); }
    public void setSeriesNameLocal(int i, String f) throws BA { set(i, NAME, f, true); }
    public String getSeriesXValueFormula(int i) throws BA { return get(i, X, false); }
    public String getSeriesXValueFormulaLocal(int i) throws BA { return get(i, X, true); }
    public void setSeriesXValueFormula(int i, String f) throws BA { set(i, X, f, false); }
    public void setSeriesXValueFormulaLocal(int i, String f) throws BA { set(i, X, f, true); }
    public String getSeriesYValueFormula(int i) throws BA { return get(i, Y, false); }
    public String getSeriesYValueFormulaLocal(int i) throws BA { return get(i, Y, true); }
    public void setSeriesYValueFormula(int i, String f) throws BA { set(i, Y, f, false); }
    public void setSeriesYValueFormulaLocal(int i, String f) throws BA { set(i, Y, f, true); }
    public String getSeriesSizeValueFormula(int i) throws BA { return get(i, SIZE, false); }
    public String getSeriesSizeValueFormulaLocal(int i) throws BA { return get(i, SIZE, true); }
    public void setSeriesSizeValueFormula(int i, String f) throws BA { set(i, SIZE, f, false); }
    public void setSeriesSizeValueFormulaLocal(int i, String f) throws BA { set(i, SIZE, f, true); }

    //-- link range --

    /** The range the series were made from, or null. */
    String I(boolean local)
    {
        return unparse(m_link, local);
    }

    public void setLinkRange(String f, boolean rows) throws BA
    {
        setLink(parse(f, false), rows);
    }

    public void setLinkRangeLocal(String f, boolean rows) throws BA
    {
        setLink(parse(f, true), rows);
    }

    /** Series from the first area of the selection, in rows when it is wider than high. */
    void I(VG selection)
    {
        if (selection.getAreaCount() == 0)
            return;
        HK area = new HK(selection.getArea());
        RI book = sheet().getBook();
        // Wider than high gives series in rows. Example: A1:E2 spans 4 columns against 1 row, so
        // it makes 2 series of 5 points.
        boolean rows = area.getCol2() - area.getCol1() > area.getRow2() - area.getRow1();
        try
        {
            // An area that gives no formula is left without series, and the old link stays.
            setLink(book.getCalcEngine().areaToFormula(sheet(), book, area), rows);
        }
        catch (BA e)
        {
            // an area that gives no formula leaves the chart without series
        }
    }

    /**
     * Makes one series per row (or column) of the range. A first column (row) with text holds the
     * series names, a first row (column) with text the categories; an empty top-left cell makes
     * both.
     */
    private void setLink(PZ link, boolean rows) throws BA
    {
        if (link == null)
            throw new BA(BA.eIllegalRange);
        YH sheet = sheet();
        WZ w = sheet.getBook().getCalcEngine().evaluate(link, sheet, 0, 0, false);
        // A formula that is not a range, such as a single value, cannot make series.
        if (w.m_area == null)
            throw new BA(BA.eIllegalRange);
        // A range on another sheet is read from that sheet.
        YH s = w.m_sheet != null ? w.m_sheet : sheet;
        HK a = w.m_area;
        // Example: A1:D3 in rows gives nS = 3 series of nP = 4 points.
        int nS = rows ? a.getRow2() - a.getRow1() + 1 : a.getCol2() - a.getCol1() + 1;
        int nP = rows ? a.getCol2() - a.getCol1() + 1 : a.getRow2() - a.getRow1() + 1;
        boolean cornerEmpty = type(s, a, rows, 0, 0) == 0;
        // Names need at least 2 points, and categories at least 2 series. Say A1:D3 in rows has an
        // empty A1. Then column A gives the names and row 1 the categories, leaving 2 series of 3
        // points.
        boolean names = nP > 1 && (cornerEmpty && nS > 1 || anyText(s, a, rows, true, nS));
        boolean cats = nS > 1 && (cornerEmpty && nP > 1 || anyText(s, a, rows, false, nP));
        RI book = s.getBook();
        OZ engine = book.getCalcEngine();
        // With names, the points start after the name cell.
        int p0 = names ? 1 : 0;
        m_series = new ArrayList<PZ[]>();
        // The first line holds the categories when they are made, so it is no series.
        for (int i = cats ? 1 : 0; i < nS; i++)
        {
            PZ[] f = new PZ[4];
            if (names)
                f[NAME] = engine.areaToFormula(s, book, line(a, rows, i, 0, 0));
            if (cats)
                f[X] = engine.areaToFormula(s, book, line(a, rows, 0, p0, nP - 1));
            f[Y] = engine.areaToFormula(s, book, line(a, rows, i, p0, nP - 1));
            m_series.add(f);
        }
        // The link and orientation are stored after the series are built.
        m_link = link;
        m_bRows = rows;
        S();
    }

    /** The cells of series line i from point j0 to j1. */
    private static HK line(HK a, boolean rows, int i, int j0, int j1)
    {
        // In rows, line i is row Row1 + i from column Col1 + j0 to Col1 + j1. In columns the same
        // holds with rows and columns swapped.
        return rows ? new HK(a.getRow1() + i, a.getCol1() + j0, a.getRow1() + i, a.getCol1() + j1)
                    : new HK(a.getRow1() + j0, a.getCol1() + i, a.getRow1() + j1, a.getCol1() + i);
    }

    private static int type(YH s, HK a, boolean rows, int i, int j)
    {
        // The sign of the type is dropped, as in values(). 0 is an empty cell and 2 is text.
        return Math.abs(rows ? s.getType(a.getRow1() + i, a.getCol1() + j) : s.getType(a.getRow1() + j, a.getCol1() + i));
    }

    /** Whether the first point of some series (names) or the first series at some point (categories) is text. */
    private static boolean anyText(YH s, HK a, boolean rows, boolean names, int n)
    {
        // Starts at 1, since the corner cell is judged on its own.
        for (int k = 1; k < n; k++)
            if ((names ? type(s, a, rows, k, 0) : type(s, a, rows, 0, k)) == 2)
                return true;
        return false;
    }

    //-- values --

    /** The values of a formula: the cells of its range, or its one value. */
    private ArrayList<BI.AS> values(PZ f)
    {
        ArrayList<BI.AS> list = new ArrayList<BI.AS>();
        if (f == null)
            return list;
        YH sheet = sheet();
        WZ w = sheet.getBook().getCalcEngine().evaluate(f, sheet, 0, 0, false);
        if (w.m_area == null)
        {
            // A formula that is no range gives its one value as a single point.
            BI.AS v = new BI.AS();
            v.copy(w);
            list.add(v);
            return list;
        }
        YH s = w.m_sheet != null ? w.m_sheet : sheet;
        HK a = w.m_area;
        boolean visibleOnly = m_chart.isPlotVisibleValuesOnly();
        // The range is read row by row: B1:C2 gives B1, C1, B2, C2.
        for (int r = a.getRow1(); r <= a.getRow2(); r++)
            for (int c = a.getCol1(); c <= a.getCol2(); c++)
            {
                // cells of hidden rows and columns are left out when only visible values plot
                if (visibleOnly && (s.isRowHidden(r) || s.isColHidden(c)))
                    continue;
                BI.AS v = new BI.AS();
                switch (Math.abs(s.getType(r, c)))
                {
                    case 1: v.setValue(s.getNumber(r, c)); break;
                    case 2: v.setText(s.getText(r, c)); break;
                    // A boolean cell is true when its number is nonzero.
                    case 3: v.setValue(s.getNumber(r, c) != 0); break;
                    default: v.setEmpty(); break;
                }
                list.add(v);
            }
        return list;
    }

    /** Reads the names, values and categories from the cells. */
    public void validateData()
    {
        m_values.clear();
        m_names.clear();
        for (PZ[] f : m_series)
        {
            m_values.add(values(f[Y]));
            ArrayList<BI.AS> name = values(f[NAME]);
            // The name is the first value. No name formula stores null, and getSeriesNameValue
            // then gives the default name.
            m_names.add(name.isEmpty() ? null : name.get(0));
        }
        m_categories = m_series.isEmpty() ? new ArrayList<BI.AS>() : values(m_series.get(0)[X]);
        m_bValid = true;
    }

    private void check()
    {
        // an edit leaves the book waiting for its automatic recalc, as the formula cells read it;
        // the recalc refreshes the shapes (S), so the values are read again
        sheet().getBook().checkRecalc(true);
        if (!m_bValid)
            validateData();
    }

    /** The formulas or the cells changed: the values are read again when next asked for. */
    void S()
    {
        m_bValid = false;
        super.S();
    }

    public int getSeriesCount()
    {
        return m_series.size();
    }

    public int getDataPointCount(int series)
    {
        check();
        // A series index out of range makes ArrayList throw IndexOutOfBoundsException.
        return m_values.get(series).size();
    }

    public BI.AS getDataPointValue(int series, int point, int group)
    {
        check();
        ArrayList<BI.AS> v = m_values.get(series);
        // A point past the values gives null.
        return point < v.size() ? v.get(point) : null;
    }

    public BI.AS getSeriesNameValue(int series)
    {
        check();
        BI.AS name = m_names.get(series);
        if (name == null || name.isEmpty())
        {
            name = new BI.AS();
            name.setCharBuffer(chart().getDefaultSeriesName(series));
        }
        return name;
    }

    public void getAxisScaleCategoryValues(BI.S_2 levels)
    {
        check();
        // Categories have one level only.
        setArrayOfArrays(levels, BI.AS.class, 1);
        BI.S_2 level = (BI.S_2)levels.getObject(0);
        level.setSize(m_categories.size(), true);
        for (int i = 0; i < m_categories.size(); i++)
            level.setObject(i, m_categories.get(i));
    }

    //-- titles --

    private static BI.AS text(String s)
    {
        if (s == null)
            return null;
        BI.AS v = new BI.AS();
        v.setText(s);
        return v;
    }

    public BI.AS getTitleValue()
    {
        return text(m_title);
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String title)
    {
        m_title = title;
        // Null hides the chart title, and any text shows it.
        chart().getTitle().setVisible(title != null);
        S();
    }

    public void deleteTitle()
    {
        m_title = null;
        S();
    }

    // axis titles: the category axis at 0, value axes from 1
    private static int slot(short type, int index)
    {
        // Example: type 0 gives slot 0 whatever the index. Any other type with index 0 gives 1,
        // and index 1 gives 2.
        return type == 0 ? 0 : 1 + index;
    }

    public BI.AS getAxisTitleValue(short type, int index)
    {
        int k = slot(type, index);
        return k < m_axisTitles.size() ? text(m_axisTitles.get(k)) : null;
    }

    public String getAxisTitle(short type, int index)
    {
        int k = slot(type, index);
        return k < m_axisTitles.size() ? m_axisTitles.get(k) : null;
    }

    public void setAxisTitle(short type, int index, String title) throws BA
    {
        try
        {
            // The axis is set first, so a failing axis leaves the titles unchanged. Its
            // CellException becomes eIllegalRange.
            chart().getAxisAPI(type, index).Z(title != null);
        }
        catch (CellException e)
        {
            throw new BA(BA.eIllegalRange);
        }
        int k = slot(type, index);
        // Missing slots up to k are filled with null.
        while (m_axisTitles.size() <= k)
            m_axisTitles.add(null);
        m_axisTitles.set(k, title);
        S();
    }

    public void deleteAxisTitle(short type, int index)
    {
        int k = slot(type, index);
        if (k < m_axisTitles.size())
            m_axisTitles.set(k, null);
        S();
    }

    /** A new range chart shows its legend. */
    public void setDefaults() throws CellException
    {
        chart().chartWizard(0x100);
    }
}
