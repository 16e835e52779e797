/*
 * PB holds exactly four NB segments for a DB chart, all created in the constructor. It paints
 * them, or passes a selection state to each of them, and picks one as active from the cell table
 * type.
 */
package B;

public class PB {
	private DB chart;
	private BI.QD segments;
	
	PB(DB chart) {
		this.chart = chart;
		this.segments = new BI.S_2(NB.class);
		this.segments.setSize(4, true);
		for (int i = 0; i < 4; i++) {
			this.segments.setObject(i, new NB(chart));
		}
	}
	
	/**
	 * Draw
	 * @param dc
	 */
	void paint(O.L_2 dc) {
		int segments = size();
		for (int i = 0; i < segments; i++) {
			getItem(i).I(dc);
		}
	}
	
	/**
	 * The chart's F flag is cleared only after every segment has been refreshed, so later paints
	 * skip the refresh until F is set again.
	 */
	void refreshIfDirty(O.L_2 dc) {
		if (chart.F) {
			refreshAll(dc);
			chart.F = false;
		}
	}
			
	void paint(O.L_2 dc, OD state) {
		// With a null dc there is nothing to refresh on, so the segments get only the state.
		if (dc != null) {
			refreshIfDirty(dc);
		}
		int segments = size();
		for (int i = 0; i < segments; i++) {
			getItem(i).I(dc, state);
		}
	}
	
	BI.QD getSegments() {
		return segments;
	}
	
	int size() {
		return segments.getSize();
	}

	NB getItem(int i) {
		return (NB) segments.getObject(i);
	}
	
	/**
	 * The cell table is validated before its type is read. Type 1 selects segment 0, and any other
	 * type selects segment 3.
	 */
	NB getActive() {
		PZ cellTable = chart.Q();
		cellTable.validate();
		NB nb;
		switch (cellTable.getType())  {
		case 1:
			nb = getItem(0);
			break;
		default:
			nb = getItem(3);
			break;
		}
		return nb;
	}

	private void refreshAll(O.L_2 dc) {
		int size = size();
		for (int i = 0; i < size; i++) {
			getItem(i).Z(dc);
		}
	}
	
}
