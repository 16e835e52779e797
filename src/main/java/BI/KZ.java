package BI;

/**
 * Extended locale info: the default value formats of a locale, which a new book starts with.
 * The three arrays run in parallel.
 */
public class KZ
{
    public final int m_lcidFormat;
    public final int m_lcidUI;
    /** Format strings, written with the neutral separators. */
    public final String[] m_valueFormats;
    public final boolean[] m_valueFormatHidden;
    public final boolean[] m_valueFormatIsCurrency;

    KZ(int lcidFormat, int lcidUI, String[] valueFormats, boolean[] hidden, boolean[] isCurrency)
    {
        m_lcidFormat = lcidFormat;
        m_lcidUI = lcidUI;
        // The arrays are stored as given, not copied.
        m_valueFormats = valueFormats;
        m_valueFormatHidden = hidden;
        m_valueFormatIsCurrency = isCurrency;
    }

    /**
     * The default time format of the format locale: 18-19 where its clock shows AM/PM, else
     * 20-21; the second of each pair shows seconds.
     */
    public int getPreferredTimeFormatIndex(boolean seconds)
    {
        java.text.DateFormat format = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, DB.toLocale(m_lcidFormat));
        // Only a SimpleDateFormat shows its pattern; any other DateFormat counts as a 24-hour
        // clock.
        boolean ampm = format instanceof java.text.SimpleDateFormat
            && ((java.text.SimpleDateFormat)format).toPattern().indexOf('a') >= 0;
        // For example, an AM/PM locale with seconds gives 19; a 24-hour one without seconds gives
        // 20.
        return (ampm ? 18 : 20) + (seconds ? 1 : 0);
    }
}
