package BI;

/**
 * The number format part of a cell format: the value format, with its defined and used flags.
 */
public class JD extends OZ implements FD
{
    private GS m_valueFormat;

    public JD(LZ owner)
    {
        super(owner);
    }

    protected JD(JD src, EI ei)
    {
        super(src, ei);
    }

    @Override
    public MB newInstance(EI ei)
    {
        return new JD(this, ei);
    }

    /**
     * Takes the flags and the value format of the source; the value format becomes its copy
     * where the context made one (a copy to another book).
     */
    @Override
    public void copy(II_2 src, EI ei)
    {
        super.copy(src, ei);
        // The value format is taken, not deep copied; without a copy in the context, source and
        // copy share it.
        m_valueFormat = (GS)AC.getDstCopy(((JD)src).m_valueFormat, ei);
    }

    /**
     * Called when the object is created: no value format, nothing defined.
     */
    @Override
    public void init()
    {
        super.init();
        m_valueFormat = null;
    }

    public GS getValueFormatObject()
    {
        return m_valueFormat;
    }

    /**
     * Sets the value format, which defines the format property.
     */
    public void setValueFormatObject(GS valueFormat)
    {
        m_valueFormat = valueFormat;
        // The format is marked defined even when the value format is null.
        setDefineProp(eFormat, true);
    }
}
