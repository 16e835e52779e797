package R;

/**
 * Field button shown on a pivot chart: a drop-down (control type 0x7fff) in the chart's drawing,
 * whose client is the chart.
 */
public class YJ extends TJ
{
    /** The view of the button (made by the pivot chart's shape view IS). */
    public static class View extends TJ.View
    {
        public View(IS shapeView)
        {
            super(shapeView);
        }
    }

    public static class Controller extends TJ.Controller
    {
        public Controller(View view)
        {
            super(view);
        }
    }

    protected YJ(YJ src, BI.EI ei)
    {
        super(src, ei);
    }

    public YJ(YH sheet, S.II_2 chartDrawing, S.A_2 anchor)
    {
        super(sheet, chartDrawing, anchor, (short) 0x7fff, false);
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        return new YJ(this, ei);
    }

    /** The chart whose drawing holds the button. */
    public B.II_2 getChart()
    {
        // The drawing's client must be a B.II_2, as it is for the chart drawing given to the
        // constructor; any other client fails this cast.
        return (B.II_2) m_dg.getClient();
    }

    /**
     * The size the button needs to show its selected item, with margins and the drop-down
     * arrow (as wide as the text is high).
     */
    public void getPreferredSize(O.L_2 dc, O.UZ size)
    {
        TJ.Model model = (TJ.Model) getModel();
        dc.getTextExtent(model.getItemText(model.getSelection(), true), size);
        // The arrow is a square as wide as the text is high. Example: text 40 by 12 gives a width
        // of 40 + 4 × kMargin + 12 and a height of 12 + 2 × kMargin.
        size.cx += 4 * IJ.View.kMargin + size.cy;
        size.cy += 2 * IJ.View.kMargin;
    }
}
