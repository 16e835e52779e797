package B;

/**
 * Data label of a series (point -1) or of one point. A series label always has a style (PI); a
 * point label has one only once it differs from its series' label.
 */
public class MI extends NZ
{
    RD m_series;
    int m_point;
    PI m_style;

    MI(RD series, int point)
    {
        super(series.I);
        m_series = series;
        m_point = point;
        init(true, true);
        // Only a series label gets its own style up front; point labels fall back to it.
        if (point < 0)
        {
            m_style = new PI(this);
            m_style.init();
        }
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        MI src = (MI)item;
        super.Z(item, context);
        m_series = (RD)LZ.getDstCopy(src.m_series, context);
        // Cloning null keeps a point label without a style of its own.
        m_style = (PI)LZ.clone(src.m_style, context);
    }

    NZ getParentLabel()
    {
        // A series label inherits from the plot's label, and a point label from its series' label.
        return m_point < 0 ? C().m_label : m_series.m_dataLabel;
    }

    void read(HZ item)
    {
        super.read(item);
        // A label type read from a format gives the label a style of its own, so from then on it
        // differs from its series.
        if ((item.m_defined & HZ.LABEL) != 0)
            createStyle().setType(item.m_labelType);
    }

    public RD getSeries()
    {
        return m_series;
    }

    public short getSeriesType()
    {
        return m_series.m_type;
    }

    II_2 B()
    {
        return I;
    }

    UB D()
    {
        return C();
    }

    /** The style in force: the label's own, or the series label's. */
    public PI getStyleImpl()
    {
        // For a point label this never yields null, because the series label always has a style.
        return m_style != null ? m_style : m_series.m_dataLabel.m_style;
    }

    /** The style in force, bound to this label. */
    public PI getStyle()
    {
        if (m_style != null)
            return m_style;
        // This style is made fresh on each call and not stored, so changes to it never reach the
        // label; use createStyle for that.
        PI style = new PI(this);
        style.init(getStyleImpl());
        return style;
    }

    /** The label's own style, made from the series label's when it has none. */
    public PI createStyle()
    {
        if (m_style == null)
        {
            m_style = new PI(this);
            m_style.init(getStyleImpl());
        }
        return m_style;
    }

    /** A point label goes back to the series label's style. */
    public void clearStyle()
    {
        // The series label keeps its style, since point labels fall back to it.
        if (m_point >= 0)
            m_style = null;
        F();
    }

    /** The style changed. */
    void F()
    {
        I.fireChanged(m_series);
    }

    /** Whether the label shows nothing. */
    boolean J()
    {
        PI style = getStyleImpl();
        return style.m_sType == 0 && style.m_strText == null;
    }

    /**
     * The text of the label: its own text, or the parts its type asks for, in the order series
     * name (0x40), category (8, or 4 with the percentage), value (1, 0x10), percentage (2, 4).
     */
    public BI.PZ valueToBuffer(BI.PZ buffer)
    {
        PI style = getStyleImpl();
        buffer.clear();
        // The label's own text replaces every other part.
        if (style.m_strText != null)
        {
            buffer.append(style.m_strText);
            return buffer;
        }
        // A series label, at point -1, reads the values of point 0.
        int point = Math.max(m_point, 0);
        int type = style.m_sType;
        String sep = style.m_separator != null ? style.m_separator : " ";
        UI ds = I.getDataSource();
        // Without a data source the text stays empty.
        if (ds == null)
            return buffer;
        BI.CC group = getGroup();
        if ((type & 0x40) != 0)
            appendPart(buffer, sep, ds.getSeriesNameValue(m_series.m_index), group);
        if ((type & 0x0C) != 0)
        {
            BI.S_2 levels = new BI.S_2(BI.S_2.class);
            ds.getAxisScaleCategoryValues(levels);
            // Only the first category level is used.
            BI.S_2 cats = levels.getSize() > 0 ? (BI.S_2)levels.getObject(0) : null;
            // With no categories at all the point number counting from 1 is shown, so point 0
            // shows 1; with too few categories nothing is shown.
            if (cats != null && point < cats.getSize())
                appendPart(buffer, sep, (BI.AS)cats.getObject(point), group);
            else if (cats == null || cats.getSize() == 0)
                separate(buffer, sep).append(point + 1);
        }
        BI.AS value = ds.getDataPointValue(m_series.m_index, point, 0);
        if ((type & 0x11) != 0 && value != null)
        {
            BI.PZ text = new BI.PZ();
            // A linked or missing format leaves the value to format itself.
            if (m_bValueFormatLinked || m_valueFormat == null)
                value.getFormattedText(text, group);
            else
                m_valueFormat.format(group, value, text);
            separate(buffer, sep).append(text);
        }
        if ((type & 0x06) != 0 && value != null && value.isNumber())
        {
            double sum = 0;
            int n = ds.getDataPointCount(m_series.m_index);
            for (int i = 0; i < n; i++)
            {
                BI.AS v = ds.getDataPointValue(m_series.m_index, i, 0);
                if (v != null && v.isNumber())
                    sum += Math.abs(v.m_nNumber);
            }
            // For 30, -10 and 60 the sum is 100, so -10 shows 10%; a sum of 0 shows 0%.
            long pct = sum > 0 ? Math.round(Math.abs(value.m_nNumber) * 100 / sum) : 0;
            separate(buffer, sep).append(Long.toString(pct) + "%");
        }
        return buffer;
    }

    private static BI.PZ separate(BI.PZ buffer, String sep)
    {
        // The separator goes only between parts, never before the first.
        if (!buffer.isEmpty())
            buffer.append(sep);
        return buffer;
    }

    private static void appendPart(BI.PZ buffer, String sep, BI.AS value, BI.CC group)
    {
        if (value == null || value.isEmpty())
            return;
        BI.T_2 text = new BI.T_2();
        value.getText(text, group);
        separate(buffer, sep).append(text);
    }
}
