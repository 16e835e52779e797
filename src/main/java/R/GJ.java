package R;

import B.AI;

import S.DI_2;
import S.L_2;
import S.TB;

/**
 * Spreadsheet chart view.
 */
public class GJ extends HS implements B.RF {
    /**
     * Created lazily by `getDrawingView` and then told about scale changes.
     */
    S.WB drawingView;


    public GJ(OG view, M.Z_2 controller) {
        super(view, controller);
    }


    /**
     * Clears the chart and drawing selections.
     */
    public void clearPrivateState() {
        // Any failure is swallowed, so a partial clear leaves the rest of the selection as it was.
        try {
            B.OD sel = selectionInfo();
            sel.clearSelections(true);
            sel.clearDrawingSelections();
        } catch (Throwable t) {
        }
    }


    public boolean isPrivateState() {
        // True for a chart sheet or while the chart has a selection. `isPaintOnTop` follows this.
        return getFcChartImpl().isChartSheet() || selectionInfo().isSelection();
    }


    /**
     * This method returns the chart of the chart shape on this View.
     * @return B.II_2
     */
    public B.II_2 getChart() {
        return getFcChartImpl().chart;
    }


    /**
     * This method returns the chart model of the chart shape on this View,
     * with the chart view set on it.
     * @return BI_2
     */
    public B.BI_2 getChartModel() {
        // The current chart view, when there is one, is reattached to the model on every call.
        B.BI_2 model = getFcChartImpl().getChartModel();

        B.OF chartView = chartView();

        if (chartView != null) {
            model.setChartView(chartView);
        }

        return model;
    }


    /**
     * This method returns the ChartShape on this View
     * @return ChartShape
     */
    public ChartShape getFcChartImpl() {
        // The shape must be a `ChartShape`, or the cast throws.
        return (ChartShape) getShape();
    }


    public short hitSizers(int x, int y) {
        // A chart sheet has no sizers to hit.
        if (getFcChartImpl().isChartSheet()) {
            return 0;
        }

        if (chartView().isChartSelection()) {
            // Adjust the coordinates to be relative to the shape rectangle.
            return selectionInfo().hitSizers(x - getRC().left, y - getRC().top, true);
        }

        return super.hitSizers(x, y);
    }


    public boolean isPaintOnTop() {
        return isPrivateState();
    }


    public void init(S.JB shape, boolean selected, S.YZ outer, S.JZ controller) {
        super.init(shape, selected, outer, controller);

        // Add an application listener to the chart, if one exists.
        B.QF listener = getClientAdapter().getChartViewListener();

        // `uninit` removes the listener again, so the adapter must return the same listener both
        // times.
        if (listener != null)
            getChart().addViewListener(listener);
    }


    public void uninit() {
        // Remove an application listener from the chart, if one exists.
        B.QF listener = getClientAdapter().getChartViewListener();

        if (listener != null)
            getChart().removeViewListener(listener);

        // The listener is removed before the base class tears the view down.
        super.uninit();
    }


    public void viewScaleChanged() {
        // Force the view to use the scale calculated by the painter.
        int scale = getPainter().m_view.getViewScale();

        // The painter's scale goes to the chart view and to the drawing view, if one exists.
        chartView().setScale(scale);

        // Let the drawing viewlayer know too, if there is one
        if (drawingView != null) {
            drawingView.viewScaleChanged();
        }
    }


    M.Q_2 I(ES shape) {
        // The controller is bound to the chart view and installed on it.
        AI controller = new AI(chartView());
        chartView().setController(controller);
        return controller;
    }


    M.VI Z(ES shape) {
        B.II_2 model = (B.II_2) shape.getModel();
        B.OF view = new B.OF(model, m_adapter);

        view.setViewSource(this);
        view.setScale(getPainter().m_view.getViewScale());

        // Chart selection is turned on only when this shape is the one and only selected shape.
        if (checkAllowSelection()) {
            view.setChartSelection();
        }

        getChartModel().setChartView(view);

        return view;
    }


    private B.OD selectionInfo() {
        return chartView().getSelectionInfo();
    }


    private B.OF chartView() {
        return (B.OF) m_view;
    }


    public Object getAPIObject(Object token) {
        // Only a caller passing this view's controller as the token gets the model.
        if (token != m_controller) {
            return null;
        }

        return getChartModel();
    }


    private M.RI createPropertiesEdit(int type) {
        // Returns null when the controller wants no undoable edit.
        if (m_controller.wantsUndoableEdit()) {
            return TB.getPropertiesEdit(getPainter().m_view, type);
        }

        return null;
    }


    private void addViewListener(M.RI obj) {
        m_controller.fireUndoableEdit(obj);
    }


    private boolean checkAllowSelection() {
        S.UC selHandler = getPainter().m_view.getSelection();

        return selHandler.getSelectionCount() == 1 && selHandler.getSelection(0) == getShape();
    }


    public void deleteAxisTitle(short type, int group) {
        try {
            // Create the undo edit before the change.
            M.RI edit = createPropertiesEdit(1073741828);

            getChart().getAxisAPI(type, group).getTitle().delete();
            getFcChartImpl().getDataSource().deleteAxisTitle(type, group);

            // Fired only after both the chart and its data source have changed. Any failure in
            // between is swallowed.
            addViewListener(edit);
        } catch (Throwable t) {
        }
    }


    /**
     * Unlike `deleteAxisTitle`, errors here propagate to the caller.
     */
    public void deleteTitle() {
        M.RI edit = createPropertiesEdit(1073741828);

        getChart().getTitle().delete();
        getFcChartImpl().getDataSource().deleteTitle();

        addViewListener(edit);
    }


    public void deleteChart() {
        try {
            ChartShape shape = getFcChartImpl();

            // A chart sheet is never deleted this way. Only an embedded chart is deleted, through
            // the sheet view's selection.
            if (!shape.isChartSheet()) {
                getPainter().m_view.deleteSelection();
            }
        } catch (Throwable t) {
        }
    }


    public void deleteSeries(int seriesIndex) {
        ChartShape shape = getFcChartImpl();
        B.UI ds = shape.getDataSource();

        // Delete the series only if there is more than one series in the
        // chart and this is not a pivot chart.
        if (ds.getSeriesCount() > 1 && !shape.isPivotGraph()) {
            M.RI edit = createPropertiesEdit(1073741828);

            ds.deleteSeries(seriesIndex);

            addViewListener(edit);
        }
    }


    public DI_2 createDrawingModelImpl(L_2 shapes) {
        return new KF(shapes);
    }


    public S.LB createShapeView(S.JB shape, M.Z_2 ctrl) {
        switch (((ES) shape).m_eControl) {
            case 0x7fff:
                return new IS(m_ssView, ctrl);

            default:
                return new HS(m_ssView, ctrl);
        }
    }


    public S.WB getDrawingView(S.X_2 model, L_2 shapes) {
        // Built once. Later calls return the same view whatever arguments they pass.
        if (this.drawingView == null) {
            this.drawingView = new S.WB(model, shapes);

            // hook up our drawing viewlayer to the controller
            // begin by getting the cliently implemented ClientController

            AI ctrl = (AI)shapes.getClientController();
            // The client controller must be an `AI`, or the cast throws.
            this.drawingView.setController(ctrl.createDrawingController(this.drawingView));
        }

        return this.drawingView;
    }


    public void getPreferredSize(O.L_2 rect, S.JB shape, O.UZ ppi) {
        ((YJ) shape).getPreferredSize(rect, ppi);
    }


    public boolean isAllowSelection() {
        try {
            // selection is allowed if the check does not throw
            m_ssView.getClientView().checkAllowSelection(getFcChartImpl(), (short) 0);

            return true;
        } catch (Throwable t) {
            return false;
        }
    }


    public boolean isDrawingClient() {
        return true;
    }
}
