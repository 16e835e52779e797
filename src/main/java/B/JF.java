package B;

/**
 * Title label of the chart; the base of the axis titles (N_2). Its text (Z) comes from the data
 * source; a deleted title is not shown until it is made visible again.
 */
public class JF extends NZ
{
    /** The value shown. */
    public BI.AS Z;
    boolean m_bVisible = true;

    JF(II_2 chart)
    {
        super(chart);
    }

    protected JF(JF label, BI.EI context)
    {
        super(label, context);
    }

    public BI.MB B(BI.EI context)
    {
        return new JF(this, context);
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        JF src = (JF)item;
        super.Z(item, context);
        Z = src.Z;
        m_bVisible = src.m_bVisible;
    }

    NZ getParentLabel()
    {
        return C().m_label;
    }

    /** Fonts of titles are larger than those of their parent label. */
    O.T_2 defaultFont()
    {
        // With no parent font there is nothing to scale from, so the title has no default font
        // either.
        O.T_2 parent = parentFont();
        if (parent == null)
            return null;
        O.T_2 font = copyFont(parent);
        // The title is a fifth taller than its parent, truncated to whole units: a parent height
        // of 200 gives 240, and 203 gives 243.
        font.setSize((short)(parent.getHeight() * 6 / 5));
        font.setFont(font.getHeight(), font.getName(), true, font.getItalic());
        return prepareFont(font);
    }

    void updateValue()
    {
        UI ds = getDataSource();
        Z = ds != null ? ds.getTitleValue() : null;
    }

    /** Whether the title is shown: not deleted and with text. */
    public boolean isVisible()
    {
        String text = getText();
        // A missing or empty text hides the title even when it was never deleted.
        return m_bVisible && text != null && text.length() > 0;
    }

    public void setVisible(boolean visible)
    {
        m_bVisible = visible;
        I.fireChanged(this);
    }

    public void delete()
    {
        // Deleting only hides the title and resets its format; setVisible(true) shows it again.
        m_bVisible = false;
        reset();
        I.fireChanged(this);
    }

    public String getText()
    {
        // The value is read from the data source on every call, so the text always follows the
        // data.
        updateValue();
        if (Z == null || Z.isEmpty())
            return null;
        BI.T_2 text = new BI.T_2();
        Z.getText(text, getGroup());
        return text.toString();
    }
}
