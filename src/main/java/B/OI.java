/*
 * OI keeps a list of O.CZ polylines in B_3 and, depending on whether a device context is given,
 * either draws them all with the selected pen or hit-tests a point against them. The list can be
 * resized or rebuilt from the point labels of a VB grid.
 */
package B;

public class OI extends YZ {
	public OI(DB cv,int kind, short thickness, boolean highlight, boolean scaled) {
		super(cv, O.CZ.class, kind, thickness, highlight, scaled);
	}
	
	public O.CZ getPolyline(int index) {
		return (O.CZ) B_3.getObject(index);
	}
	
	/**
	 * A null dc means hit testing. In API mode the work goes to I(state); otherwise the first
	 * polyline that contains the point makes C() the new selectable and the search stops.
	 */
	void I(O.L_2 dc, OD state) {
		if (dc == null) {
			if (state.isAPIMode()) {
				I(state);
			}
			else {
				if (Z()) {
					int count = getSegmentCount();
					for (int i = 0; i < count; i++) {
						if (getPolyline(i).contains(state.m_x, state.m_y)) {
							state.setNewSelectable(C());
							return;
						}
					}					
				}
			}
		}
		else {
			if (Z()) {
				selectPen(dc);
				int count = getSegmentCount();
				for (int i = 0; i < count; i++) {
					O.CZ pl = getPolyline(i);
					dc.polyLine(pl.xpoints, pl.ypoints,pl.npoints);
				}
			}
		}
	}
		
	/**
	 * Existing polylines are kept. Only indexes from the old count upward get new empty polylines;
	 * for example, going from 2 to 5 fills indexes 2, 3 and 4.
	 */
	void I(int count) {
		int oldCount = getSegmentCount();
		if (oldCount != count) {
			B_3.setSize(count, true);
			for (int i = oldCount; i < count; i++) {
				B_3.setObject(i, new O.CZ());
			}
		}
	}
	
	/**
	 * The size is set from grid.G() first, then filled row by row and point by point, skipping
	 * labels with no polyline.
	 */
	void loadSegments(VB grid) {
		int count = grid.G();
		B_3.setSize(count, true);
		if (count > 0) {
			int loc = 0;
			int rows = grid.getSize();
			for (int r = 0; r < rows; r++) {
				TD row = grid.C(r);
				int points = row.getPointCount();
				for (int p = 0; p < points; p++) {
					O.CZ pl = row.getPointLabelInfo(p).C();
					if (pl != null) {
						B_3.setObject(loc++, pl);
					}
				}					
			}
		}
	}
	
	/**
	 * Adds path handles for every polyline, from the last index back to the first.
	 */
	public void getSelectionRgn(O.RZ rgn) {
		int count = getSegmentCount();
		while (count-- > 0) {
			OD.addPathHandles(rgn, getPolyline(count), Z, C);
		}
	}

}
