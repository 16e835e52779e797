/*
 * OZ is a label that records a kind and picks its parent from it: kind 1 gives the chart's legend
 * and any other kind gives the plot's label. B makes copies, and Z copies the kind before the
 * superclass state.
 */
package B;

public class OZ extends NZ {

	private short labelKind;
	
	OZ(II_2 chart, short kind) {
		super(chart);
		labelKind = kind;
	}
	
	protected OZ(OZ copy, BI.EI d) {
		super(copy, d);
	}

	public BI.MB B(BI.EI d) {
		return new OZ(this, d);
	}
	
	public void Z(BI.II_2 obj, BI.EI d) {
		labelKind = ((OZ) obj).labelKind;
		super.Z(obj, d);
	}
	
	NZ getParentLabel() {
		switch (labelKind) {
		case 1:
			return I.m_legend;
		default:
			return I.m_plot.m_label;
		}
	}

}
