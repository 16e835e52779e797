/*
 * PI is a data-label style made of a position, type bit flags, a separator and optional custom
 * text; the label it belongs to supplies the series and chart context. It handles copying,
 * comparing styles, picking a default position by series type, setting auto or custom text, and
 * moving type bits the chart can't show to bit 4.
 */
package B;

public class PI extends BI.AD {
	public short m_sPosition;
	public short m_sType;
	public String m_separator;
	public String m_strText;
	MI label;

	PI(MI label) {
		this.label = label;
	}
	
	protected PI(PI copy, BI.EI d) {
		super(copy, d);
	}
		
	public BI.MB newInstance(BI.EI d) {
		return new PI(this, d);
	}
	
	public void copy(BI.II_2 obj, BI.EI d) {
		PI src = (PI) obj;
		m_sType = src.m_sType;
		m_sPosition = src.m_sPosition;
		m_separator = src.m_separator;
		m_strText = src.m_strText;
		super.copy(obj, d);
		label = (MI) LZ.getDstCopy(src.label, d);
	}
	
	/**
	 * This overloads Object.equals rather than overriding it, so it runs only when the argument is
	 * typed as PI.
	 */
	public boolean equals(PI obj) {
		return m_sPosition == obj.m_sPosition	&& 
			m_sType == obj.m_sType &&
			equalsSeparator(obj.m_separator) &&
			equalsText(obj.m_strText);
	}
	
	/**
	 * Null-tolerant: two nulls are equal, and exactly one null compares unequal.
	 */
	public boolean equalsSeparator(String sep) {
		return (m_separator != null && sep != null) ? 
			m_separator.equals(sep) :
				m_separator == sep;
	}
	
	public boolean equalsText(String text) {
		return (m_strText != null && text != null) ?
			m_strText.equals(text) :
				m_strText == text;
	}
	
	/**
	 * Series types 0 and 4 depend on stacking: 1 when not stacked and 3 when stacked. Type 13
	 * gives -1, and any type not listed gives 8.
	 */
	public short getDefaultPosition() {
		short position;
		switch (label.getSeriesType()) { 
		case 0:
		case 4:
			if (!label.D().doStack()) {
				position = 1;
			}
			else {
				position = 3;
			}
			break;
		case 2:
		case 3:
		case 7:
		case 11:
		case 12:
			position = 3;
			break;
		case 6:
		case 10:
			position = 9;
			break;
		case 13:
			position = -1;
			break;
		default:
			position = 8;
			break;
		}
		return position;
	}
	
	public void init() {
		//None
		m_sPosition = 0;
		m_sType = 0;
		m_separator = null;
		m_strText = null;
	}
	
	public void init(PI dl) {
		m_sType = dl.m_sType;
		m_sPosition = dl.m_sPosition;
		m_separator = dl.m_separator;
		m_strText = dl.m_strText;		
	}
	
	public short getPosition() {
		return m_sPosition;
	}
	
	/**
	 * Returns null when label.J() holds; otherwise the label value is formatted using the chart's
	 * C().
	 */
	public String getText() {
		String result = null;
		if (!label.J()) {
			result = label.valueToBuffer(getChart().C()).toString();
		}
		return result;
	}
	
	/**
	 * After storing the text, the label's own style is cleared if this style now matches the
	 * series' data label style; then the label's F() is always called.
	 */
	public void setText(String value, boolean auto) {
		setTextDirect(value, auto);
		if (equals(label.getSeries().m_dataLabel.getStyleImpl())) {
			label.clearStyle();
		}
		clearStyle();
	}
	
	/**
	 * A null m_strText means auto text. Custom text on a type of 0 turns the type into 4, while
	 * any other type is kept.
	 */
	public void setTextDirect(String value, boolean auto) {
		m_strText = (auto) ? null : value;
		if (m_strText != null && m_sType == 0) {
			m_sType = 4;
		}
	}
	
	public boolean isAutoText() {
		return m_strText == null;
	}

	public void setType(short flags) {
		m_sType = flags;
	}
	
	//=======================================================
	// internal 
	//=======================================================
	
	II_2 getChart() {
		return label.B();
	}
	
	void clearStyle() {
		label.F();
	}
	
	/**
	 * Bits the chart can't use are replaced by 4. For example, type 0x18 on a chart with axes and
	 * no size values becomes 0x0C and then 0x04.
	 */
	void adjustType(short style, short position, boolean dataMarkers) {
		if ((m_sType & 0x10) != 0) {
			if (!getChart().usesSizeValues()) {
				m_sType &= ~0x10;
				m_sType |= 4;
			}
		}
		if (hasAxisType()) {
			m_sType &= ~8;
			m_sType |= 4;
		}		
	}

	boolean hasAxisType() {
		return (m_sType & 8) != 0 &&
			getChart().usesAxes();
	}


}
