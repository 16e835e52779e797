package V;

import BI.T_2;

import R.HK;
import R.KK;
import R.YH;

import com.mirafen.CellException;

/**
 * The data area of a pivot table (type 4): its summary fields (YS) and the cells of their
 * summaries. With several summaries the area stands in the table as one more field, the data
 * field (CJ.q()), whose name is the area's.
 */
public class FC extends U_2
{
    /** The summaries of the last layout, by line and column; NaN for none. */
    private double[][] values = new double[0][0];
    private LayoutInfo layoutInfo;
    private T_2 name;

    FC(CJ owner)
    {
        super(owner, 4);
    }

    @Override
    protected short getType()
    {
        return 4;
    }

    @Override
    protected void I(BF f) throws CellException
    {
        I(null, f, -1, false);
    }

    /**
     * A pivot field put into the area stays in its own area and is summarised: by sum when its
     * values are numbers, otherwise by count.
     */
    @Override
    protected void I(U_2 from, BF f, int to, boolean suppressListeners) throws CellException
    {
        if (f instanceof PivotField) {
            PivotField source = (PivotField)f;
            // Clearing from keeps super.I from taking the source field out of its own area; what
            // this area gets is the new summary.
            f = new YS(Z(), source, (short)(source.getDefinition().containsString() ? 1 : 0));
            from = null;
        }
        super.I(from, f, to, suppressListeners);
        f.attach(Z());
    }

    /** The number of summaries. */
    protected int O()
    {
        return G();
    }

    protected YS C(int index)
    {
        return (YS)Z(index);
    }

    /** The position of the summary. */
    protected int I(YS summary)
    {
        return C(summary);
    }

    protected int B(YS summary)
    {
        return C(summary);
    }

    /** The name of the data field. */
    public T_2 getName()
    {
        if (name == null) {
            // Read from the resources on first use and kept afterwards.
            name = new T_2(WJ.getResources(Z().F()).getString(1073741883));
        }
        return name;
    }

    /** Takes the summaries of a new layout, the first at row, col. */
    void I(double[][] values, int row, int col)
    {
        this.values = values;
        // Empty values still give a one-cell area, and the width comes from the first row. Values
        // of 3 rows by 2 at row 10, column 4 cover rows 10 to 12, columns 4 to 5.
        int rows = Math.max(values.length, 1), cols = values.length > 0 ? values[0].length : 1;
        Z(row, col, row + rows - 1, col + Math.max(cols, 1) - 1);
        I(row, col, row + rows - 1, col + Math.max(cols, 1) - 1);
        layoutInfo = I(getSelectionArea(), false, cols, 1, 1, true);
    }

    @Override
    protected LayoutInfo getLayoutInfo(int i)
    {
        return layoutInfo;
    }

    @Override
    protected int getLayoutInfoCount()
    {
        // No layout info before the first layout.
        return layoutInfo != null ? 1 : 0;
    }

    /** The summary whose title is in the cell, or null. */
    @Override
    protected BF getField(int row, int col)
    {
        // Title area i belongs to summary i.
        for (int i = 0; i < L().getAreaCount(); i++) {
            if (L().getArea(i).contains(row, col)) {
                return Z(i);
            }
        }
        return null;
    }

    /** Writes the summaries and the titles of the summaries. */
    @Override
    protected void populateCells()
    {
        YH sheet = B();
        OB formats = Z().KI();
        // Stops at the shorter of titles and summaries.
        for (int i = 0; i < L().getAreaCount() && i < G(); i++) {
            HK title = L().getArea(i);
            YS summary = C(i);
            sheet.setTextAndFormat(title.getRow1(), title.getCol1(),
                    summary.getName() != null ? summary.getName() : summary.getSourceName(),
                    formats.I(title.getRow1(), title.getCol1(), null), false);
        }
        HK at = getSelectionArea();
        for (int r = 0; r < values.length; r++) {
            for (int c = 0; c < values[r].length; c++) {
                // NaN cells are left unwritten. Summaries repeat across the columns: with 2
                // summaries, column 3 takes the format of summary 1.
                if (!Double.isNaN(values[r][c])) {
                    // The summaries show in the number format of their source field.
                    sheet.setNumberAndFormat(at.getRow1() + r, at.getCol1() + c, values[r][c],
                            formats.I(at.getRow1() + r, at.getCol1() + c, null,
                                    C(c % G()).T().h()), false);
                }
            }
        }
    }

    /** Adds the title rule of each summary whose title the range covers. */
    @Override
    protected void getRules(VJ cachedFormats, KK r)
    {
        for (int i = 0; i < L().getAreaCount() && i < G(); i++) {
            // Only title areas the range covers add a rule.
            if (r.contains(L().getArea(i))) {
                cachedFormats.addRule(ZS.createFieldTitleRule(Z(), Z(i)));
            }
        }
    }
}
