package BI;

/**
 * Basic locale info used to parse and write formulas, numbers and lists: the separators and the
 * locales (format and UI) they come from.
 */
public class E_2
{
    public final int m_lcidFormat;
    public final int m_lcidUI;
    public final char m_ctDecimalSeparator;
    public final char m_ctThousandsSeparator;
    /** Separates the items of an autofill list (and of other lists written as text). */
    public final char m_ctAutoFillSeparator;

    /**
     * Package-private, so only classes in BI make these. Every field is final, so an instance
     * never changes after construction.
     */
    E_2(int lcidFormat, int lcidUI, char decimalSeparator, char thousandsSeparator,
        char autoFillSeparator)
    {
        m_lcidFormat = lcidFormat;
        m_lcidUI = lcidUI;
        m_ctDecimalSeparator = decimalSeparator;
        m_ctThousandsSeparator = thousandsSeparator;
        m_ctAutoFillSeparator = autoFillSeparator;
    }
}
