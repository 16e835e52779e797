/*
 * PD stores a name and a table of AS values indexed first by series and then by point; each row of
 * dataPoints is its own S_2. Each setter reports the change to the owning VI through owner.I().
 */
package B;

import BI.AS;

class PD extends BI.AD {
	private VI owner;
	private AS name;
	private BI.S_2 dataPoints;
	
	PD(VI owner) {
		this.owner = owner;
		this.dataPoints = new BI.S_2(BI.S_2.class);
	}
	
	protected PD(PD copy, BI.EI d) {
		super(copy, d);
	}
		
	public BI.MB newInstance(BI.EI d) {
		return new PD(this, d);
	}
	
	/**
	 * The name and the rows are cloned through LZ with the copy context, and owner is mapped to
	 * its counterpart in that context after the superclass copy.
	 */
	public void copy(BI.II_2 obj, BI.EI d) {
		PD src = (PD) obj;
		dataPoints = (BI.S_2) LZ.clone(src.dataPoints, d);
		name = (AS) LZ.clone(src.name, d);
		super.copy(obj, d);
		owner = (VI) LZ.getDstCopy(src.owner, d);
	}
		
	public AS getDataPointValue(int series, int point) {
		return (AS) getPointValues(series).getObject(point); 
	}
	
	/**
	 * This counts rows, that is series, not the points inside a row.
	 */
	public int getDataPointCount() {
		return dataPoints.getSize();
	}
	
	public AS getName() {
		return name;
	}
	
	/**
	 * Nothing happens when the count is unchanged. When growing from 1 to 3, rows 1 and 2 are
	 * created with 3 slots each.
	 */
	public void setDataPointCount(int count) {
		int cnt = getDataPointCount();
		if (cnt != count) {
			dataPoints.setSize(count, true);
			for (int i = cnt; i < count; i++) {
				BI.S_2 p = new BI.S_2(AS.class);
				p.setSize(3, true);
				dataPoints.setObject(i, p);
			}
			changed();
		}
	}
	
	/**
	 * A series index past the end grows the table first; for example, series 4 with 2 rows grows
	 * to 5 rows. The owner may then be notified twice.
	 */
	public void setDataPointValue(int series, int point, AS value) {
		if (series >= getDataPointCount()) {
			setDataPointCount(series + 1);
		}
		getPointValues(series).setObject(point, value);
		changed();
	}
	
	public void setName(AS value) {
		name = value;
		changed();
	}
	
	//helper
	private BI.S_2 getPointValues(int series) {
		return (BI.S_2) dataPoints.getObject(series);
	}

	//events
	private void changed() {
		owner.I();
	}

}
