/*
 * Drawing model of a sheet view whose API makes cell anchors and adds charts to the view's active
 * drawing; the API object is made on first request and kept, and the sheet is found through the
 * client view.
 */
package R;

import com.mirafen.CellException;

/**
 * Drawing model of a sheet view: the drawing model of S with the sheet's anchors and charts.
 */
public class KF extends S.DI_2
{
    public class API extends S.DI_2.API implements GF
    {
        public S.IB createShapeAnchor(int col1, int row1, int col2, int row2)
        {
            QC anchor = new QC();
            // QC.set takes the row before the column, so the column-first parameters are reordered
            // here.
            anchor.set(row1, col1, row2, col2);
            return new IH(anchor, getSheet());
        }

        public ChartShape.API addChart(S.IB anchor) throws BI.D_2, CellException
        {
            getLock();
            ChartShape chart;
            try
            {
                // The new-shape check runs under the lock before the chart is built, so a refusal
                // throws before anything is added; the finally releases the lock on any exception.
                S.II_2 dg = m_clientView.getActiveDrawing();
                dg.getClient().checkAllowNewShapes();
                chart = new ChartShape(getSheet(), dg.getClient().getClientAnchor(null, anchor));
                chart.initProperties();
                dg.addShape(chart);
                dg.invalidateObjLayout();
            }
            finally
            {
                releaseLock();
            }
            return (ChartShape.API) chart.getAPI();
        }
    }

    private API api;

    public KF(S.L_2 clientView)
    {
        super(clientView);
    }

    public S.FI_2 getAPI()
    {
        if (api == null)
            api = new API();
        return api;
    }

    YH getSheet()
    {
        return OG.fromClientView(m_clientView).getSheet();
    }
}
