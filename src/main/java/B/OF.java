/*
 * OF is a chart viewer that, when given an owner, registers itself as a chart listener on its
 * source and unregisters in destroy under the group lock. It lazily builds one DB chart view and
 * one OD selection state, and sends layout, painting, printing and hit selection through them.
 * Chart-change callbacks pass the changed object to the chart view. refreshChart invalidates,
 * tells view listeners and marks the model modified. updateGUI runs the work that requestUpdate
 * has collected as bit flags, and pane queries always describe a single pane numbered 3 with no
 * splitting or scrolling.
 */
package B;

import S.UC;

/**
 * ChartView - Viewer for a chart.
 */


public class OF extends M.VI implements CI_2, S.L_2 {
	
	private II_2 source;
	private DB chartView;
	private OD selectionInfo;
	private PF selectionEvent;
	private S.DI_2 drawHelper;
	/**
	 * True only when the constructor got a non-null owner, so destroy removes the listener only if
	 * the constructor added it.
	 */
	private boolean hasListener;
	private RF viewSource;
	private HF uiHelper;
	/**
	 * Device context cached by ensureDC and kept until releaseDC hands it back.
	 */
	O.L_2 dc;

	public OF(II_2 source, M.Z_2 owner) {
		super(source, owner);
		
		hasListener = owner != null;
		this.source = source;
		if (hasListener) {
			this.source.addChartListener(this);
		}
	}

	protected BI.MB B(BI.EI d) {
		throw new UnsupportedOperationException();
	}
			
	protected void Z(BI.II_2 obj, BI.EI d) {
		throw new UnsupportedOperationException();
	}
	
	public void clientCopy(BI.II_2 obj, BI.EI d) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * The listener is removed while the group lock is held. The references are dropped before the
	 * superclass is destroyed.
	 */
	public void destroy() {
		if (source != null && hasListener) {
			getLock();
			source.removeChartListener(this);
			releaseLock();
		}
		source = null;
		chartView = null;
		selectionInfo = null;
		selectionEvent = null;
		viewSource = null;
		drawHelper = null;
		uiHelper = null;
		super.destroy();
	}

	//model
	II_2 getSource() {
		return source;
	}
	
	DB getChartView() {
		if (chartView == null) {
			chartView = new DB(source, this);
		}
		return chartView;
	}
	
	public O.UI getPalette() {
		return modelSource().getPalette();
	}
	
	public int getScale() {
		return getChartView().getScale();
	}
	
	/**
	 * The chart is refreshed only when the scale really changes, so setting the same value fires
	 * no view events and does not mark the model modified.
	 */
	public void setScale(int scale) {
		getLock();
		DB dt = getChartView();
		if (dt.getScale() != scale) {
			dt.setScale(scale);
			refreshChart(true);
		}
		releaseLock();
	}
	
	public void setLayoutResolution(int x, int y) {
		getChartView().setLayoutResolution(x, y);
	}
	
	//UI Helper
	public boolean hasUIHelper() {
		return uiHelper != null;
	}
	
	private void updateUIHelper() {
		if (hasUIHelper()) {
			uiHelper.invalidate();
		}
	}
	
	//ViewSource
	public RF getViewSource() {
		return viewSource;
	}
	
	public void setViewSource(RF viewSource) {
		this.viewSource = viewSource;
	}
	
	/**
	 * The inner size read before getClientRect is the old size. After a rectangle change it is
	 * read again, and the ratio rescales an active drawing. For example, 400x300 becoming 800x300
	 * passes factors 2.0 and 1.0. The rescale is skipped when the earlier rectangle was empty.
	 */
	public void layoutView() {
		//view first then adjust
		super.layoutView();
		drawLayout();
		DB cv = getChartView();
		O.IZ dim = cv.getGlobalPoint();
		cv.getInnerSize(dim);
		int width = dim.x;
		int height = dim.y;
		//resize
		O.QZ rect = cv.getGlobalRectangle(cv);
		getClientRect(cv);
		if (!rect.equals(cv)) {
        	cv.V();
        	invalidateOverlays();
	        if (hasActiveDrawing()) {
		        if (!rect.isEmpty()) {
		        	cv.getInnerSize(dim);
					int fwidth = dim.x;
					int fheight = dim.y;
	        		//fixup
	            	source.fixupDrawingScale((double) fwidth / width, (double) fheight / height);
				}
			}
		}
		// These calls pair with getGlobalPoint and getGlobalRectangle above and run on every path.
		cv.releaseGlobalPoint();
		cv.releaseGlobalRectangle();
	}
	
	//paint
	public void draw(O.L_2 dc, int width, int height) {
		DB cv = getChartView();
		cv.setSize(width, height);
		cv.invalidateAll();
		cv.draw(dc);
	}
		
	/**
	 * When printing a chart view that is still 0 by 0, the client rectangle is applied first so
	 * there is a size to print. The order is chart, then superclass work, then selection
	 * inversion, so the selection is drawn last.
	 */
	public void paint(O.L_2 dc, int width, int height, int rop2, int paneMask) {		
		//super work
		OD selectionInfo = getSelectionInfo();
		if (dc.isPrinting()) {
			if (getChartView().width ==0) {
				if (getChartView().height ==0) {
					//resize
					getClientRect(getChartView());
				}
			}
		}
		//paint 
		getChartView().I(dc, selectionInfo);
		//super work
		super.paint(dc, width, height, rop2, paneMask);
		//draw it
		selectionInfo.invertSelection(dc);
	}
	
	//print
	public void print(boolean showDialog, Object context) throws com.mirafen.CellException {
		// The lock is held for the whole print job and released in finally, even if CellException
		// is thrown. The chart view is then invalidated so the next paint redraws all of it.
		getLock();
		try {
		BD printer = new BD(source, getAdapter(), this, context);
		printer.filePrint(showDialog, true);
		getChartView().invalidateAll();
		} finally {
			releaseLock();
		}
	}
	
	//selection
	public boolean isChartSelection() {
		return getSelectionInfo().isChartSelection();
	}
	
	public void setChartSelection() {
		getSelectionInfo().setChartSelection();
	}
	
	public OD getSelectionInfo() {
		if (selectionInfo == null) {
			selectionInfo = new OD(this);
		}
		return selectionInfo;
	}
		
	/**
	 * Every OF listening to the same source is refreshed. Only the others are invalidated; this
	 * view just sends view events and marks the model modified.
	 */
	void notifyOtherCharts() {
		int count = source.getChartListenerCount();
		for (int i = 0; i < count; i++) {
			CI_2 cl = source.getChartListener(i);
			if (cl instanceof OF) {
				OF cv = (OF) cl;
				cv.refreshChart(cl != this);
			}
		}
	}
	
	
	void notifySelectionChanged() {
		if (hasViewListeners()) {
			int count = source.getViewListenerCount();
			for (int i = 0; i < count; i++) {
				source.getViewListener(i).selectionChanged(selectionEvent);
			}
		}
		updateUIHelper();
	}
	
	void notifyViewChanged() {
		if (hasViewListeners()) {
			int count = source.getViewListenerCount();
			for (int i = 0; i < count; i++) {
				source.getViewListener(i).viewChanged(selectionEvent);
			}
		}
	}

	/**
	 * The single PF event is created on the first call that finds view listeners, and both notify
	 * methods reuse it afterwards.
	 */
	private boolean hasViewListeners() {
		boolean doit = source.getViewListenerCount() > 0;
		if (doit) {
			if (selectionEvent == null) {
				selectionEvent = new PF(this);
			}
		}
		return doit;
	}
	
	private void drawLayout() {
	}
		
	//utility methods
	private XC modelSource() {
		return source.getModelSource();
	}
	
	/**
	 * inval=false skips repainting but still notifies view listeners and marks the model modified.
	 */
	private void refreshChart(boolean inval) {
		if (inval) {
			getChartView().V();
			invalidate();
		}
		notifyViewChanged();
		modelSource().modified();
	}

	void releaseDC() {
		if (dc != null) {
			release(dc);
			dc = null;
		}
	}

	/**
	 * Returns false when getDC yields nothing. A newly obtained context is given the current
	 * scale.
	 */
	boolean ensureDC() {
		if (dc == null) {
			dc = getDC();
			if (dc != null) {
				dc.setScale(getScale());
			}
		}
		return dc != null;
	}
	
	/**
	 * These are distinct bits, so several requests can be OR-ed into pendingUpdates and tested on
	 * their own.
	 */
	static final int REFRESH_SELECTION = 1;
	static final int LAYOUT_ALL = 2;
	static final int LAYOUT_DIRTY = 4;
	private int pendingUpdates;
	private boolean updating;
	
	/**
	 * The updating flag blocks re-entry. The call that did the work clears the flag and the
	 * pending flags; a re-entered call leaves both to it.
	 */
	public void updateGUI() {
		if (!updating) {
			updating = true;
			super.updateGUI();
			// The pending bits are handled after the superclass update, in a fixed order. For
			// example, mask 5 sets delete mode and calls Z on the chart view but does not invert
			// the selection region.
			if ((pendingUpdates & REFRESH_SELECTION) != 0) {
				getSelectionInfo().setDeleteMode(true);
			}
			if ((pendingUpdates & LAYOUT_ALL) != 0) {
				getSelectionInfo().invertSelectionRegion();
			}
			if ((pendingUpdates & LAYOUT_DIRTY) != 0) {
				getChartView().Z();
			}
			updating = false;
			pendingUpdates = 0;
		}
	}

	/**
	 * Requests made before the deferred update runs are merged. For example, requestUpdate(1) and
	 * then requestUpdate(4) leaves 5 for a single pass.
	 */
	void requestUpdate(int mask) {
		pendingUpdates |= mask;
		super.updateGUILater();
	}

	/**
	 * The same OD is reset to the node and part, given to the chart view with no device context,
	 * and then has its pending state applied before it is returned.
	 */
	OD initSelection(int node, int part, OD sel) {
		sel.reset(node, part, (short) 1);
		getChartView().I(null, sel);
		sel.applyPending(false);
		return sel;
	}
		
	//=========================================================
	//ClientSource
	//=========================================================
	public boolean canEditPasteShapes() {
		return false;
	}
	
	public void checkAllowSelection(S.JB drawing,short m20) 
		throws BI.D_2 {}
	
	public S.II_2 getActiveDrawing() {
		return (S.II_2) source.getDrawing();
	}
	
	public S.W_2 getActiveDrawingClient() {
		return source;
	}
	
	public int getActivePane() {
		return 3;
	}
	
	/**
	 * The pane argument is ignored. The chart view is bound to this viewer before it is returned
	 * as the painter.
	 */
	public S.G_2 getClientPainter(int pane) {
		DB dt = getChartView();
		dt.I(this);
		return dt; 
	}
	
	public S.E_2 getClientController() {
		return (AI) getController();
	}
	
	public UC getDrawingSelection() {
		return getSelectionInfo().getSelectionParams();
	}	
	
	public S.WB getDrawingView() {
		// viewSource must be set through setViewSource before this is called; hasActiveDrawing and
		// newShapeView have the same need.
		return viewSource.getDrawingView(((S.II_2) source.getDrawing()).m_dgg, this);
	}
	
	public void getLock() {
		getGroup().getLock();
	}
		
	public int getPane(int x, int y) {
		return getPane(x, y, false);
	}
	
	public int getPane(int x, int y, boolean edge) {
		return 3;
	}						

	/**
	 * The bounds always start at the origin and take the chart view's current size, whatever pane
	 * is asked for.
	 */
	public void getPaneBounds(int pane, O.PZ rect) {
		DB dt = getChartView();
		rect.set(0, 0, dt.width, dt.height);	}
	
	public S.UB getUndoableObject() {
		return null;
	}
	
	public int getViewScale() {
		return getScale();
	}
	
	public boolean hasActiveDrawing() {
		return viewSource.isDrawingClient() && source.hasDrawing();
	}		
	
	public boolean isHSplit() {
		return false;
	}
	
	public boolean isVSplit() {
		return false;
	}
	
	public boolean isScrollable() {
		return false;
	}
	
	public boolean isVisiblePane(int pane) {
		return pane == 3;
	}
	
	public S.LB newShapeView(S.JB drawing, M.Z_2 owner) {
		return viewSource.createShapeView(drawing, owner);
	}
	
	public void release(S.LB shapeView) {}
	
	public void releaseLock() {
		getGroup().releaseLock();
	}
	
	public void setActivePane(int pane) {}

	public Object saveViewState() {
		return getChartView().U();
	}
	
	/**
	 * Expects an ND, such as the one saved by saveViewState; any other object causes a
	 * ClassCastException.
	 */
	public void restoreViewState(Object obj) {
		getChartView().I((ND) obj);
	}
	
	//invalidate charts
	public void axisChanged(Y_2 obj) {
		getChartView().I(obj);
	}

	public void chartChanged(Y_2 obj) {
		getChartView().I(obj);
	}

	public void dataChanged(Y_2 obj) {
		getChartView().I(obj);
	}

	public void dataPointChanged(Y_2 obj) {
		getChartView().I(obj);
	}

	public void legendChanged(Y_2 obj) {
		getChartView().I(obj);
	}
	
	/**
	 * Unlike the other callbacks, this one only invalidates the UI helper, if there is one, and
	 * leaves the chart view alone.
	 */
	public void modified() {
		updateUIHelper();
	}

	public void plotChanged(Y_2 obj) {
		getChartView().I(obj);
	}

	public void seriesChanged(Y_2 obj) {
		getChartView().I(obj);
	}

	public void titleChanged(Y_2 obj) {
		getChartView().I(obj);
	}
}
