package R;

import com.mirafen.CellException;

/**
 * Base of the data source of a chart shape (range data, EJ; pivot data, FJ): the chart it feeds,
 * its formulas as the calc engine sees them, titles, defaults and refreshing.
 */
public abstract class CJ extends BI.FJ implements B.UI
{
    /**
     * The copy constructor leaves this unset; Z sets it afterwards.
     */
    ChartShape m_chart;

    CJ(ChartShape chart)
    {
        m_chart = chart;
    }

    protected CJ(CJ src, BI.EI ei)
    {
        super(src, ei);
    }

    public void Z(BI.II_2 src, BI.EI ei)
    {
        // The copy feeds the copy of the source's chart that the context made.
        m_chart = (ChartShape)YS.getDstCopy(((CJ)src).m_chart, ei);
    }

    /** 0 range data, 1 pivot data. */
    public short getType()
    {
        return 0;
    }

    /** This source as the chart model sees it. */
    public B.UI C()
    {
        return this;
    }

    /** The holder of formula id; a source without formulas has none. */
    public QZ C(int id)
    {
        return null;
    }

    public PZ Z(int id)
    {
        return null;
    }

    /** The number of formulas. */
    public int D()
    {
        return 0;
    }

    /** Takes the data from a selection of cells; a pivot source takes it from its pivot table. */
    void I(VG selection)
    {
    }

    /** The data changed: the chart reads it again. */
    void S()
    {
        chart().invalidateData();
    }

    void recalc()
    {
        // Recalculation does no more here than a data change does.
        S();
    }

    public abstract void setDefaults() throws CellException;

    public abstract String getTitle();

    public abstract void setTitle(String title) throws BA;

    public abstract String getAxisTitle(short type, int index) throws BA;

    public abstract void setAxisTitle(short type, int index, String title) throws BA, BI.UC;

    /** Lock of the book's group. */
    void J()
    {
        // Pair with A, which releases the same group lock.
        F().getLock();
    }

    void A()
    {
        F().releaseLock();
    }

    BI.CC F()
    {
        return m_chart.getGroup();
    }

    B.II_2 chart()
    {
        return m_chart.chart;
    }

    B.UB plot()
    {
        return chart().getPlotAPI();
    }

    /** Sizes the array to size arrays of elements of the class, keeping those already there. */
    void setArrayOfArrays(BI.S_2 arrays, Class elementClass, int size)
    {
        int old = arrays.getSize();
        // Growing fills only the slots from the old size on; shrinking creates nothing.
        arrays.setSize(size, true);
        for (int i = old; i < size; i++)
            arrays.setObject(i, new BI.S_2(elementClass));
    }
}
