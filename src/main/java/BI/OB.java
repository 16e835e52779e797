package BI;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;

/**
 * Writes XML text to a Writer. Callers put the markup together themselves; attributes are
 * written as name="value" followed by a space, so the next attribute or the closing ">" can
 * follow directly.
 */
public class OB
{
    private final Writer out;

    public OB(Writer out)
    {
        this.out = out;
    }

    public void write(String text) throws IOException
    {
        out.write(text);
    }

    /**
     * Writes a boolean attribute as "1" or "0", but only when it differs from the value the
     * schema assumes for a missing attribute.
     */
    public void writeAttribute(String name, boolean value, boolean defaultValue) throws IOException
    {
        // A missing attribute reads as the default, so writing it would change nothing.
        if (value != defaultValue)
        {
            out.write(name);
            out.write(value ? "=\"1\" " : "=\"0\" ");
        }
    }

    /**
     * Formats a date as an XML date-time without zone, e.g. 2000-03-01T00:00:00.
     */
    public static String CalendarToString(Calendar date)
    {
        // Nineteen characters fit a four-digit year; no zone and no fraction of a second is
        // written.
        StringBuilder s = new StringBuilder(19);
        append(s, date.get(Calendar.YEAR), 4);
        s.append('-');
        // Calendar months are 0-based
        append(s, date.get(Calendar.MONTH) + 1, 2);
        s.append('-');
        append(s, date.get(Calendar.DAY_OF_MONTH), 2);
        s.append('T');
        // HOUR_OF_DAY keeps the 24-hour clock, 0 to 23.
        append(s, date.get(Calendar.HOUR_OF_DAY), 2);
        s.append(':');
        append(s, date.get(Calendar.MINUTE), 2);
        s.append(':');
        append(s, date.get(Calendar.SECOND), 2);
        return s.toString();
    }

    // appends n with leading zeros up to the given number of digits
    private static void append(StringBuilder s, int n, int digits)
    {
        String text = Integer.toString(n);
        // This only pads: a wider number is written whole, e.g. 7 at two digits gives 07, 123
        // gives 123.
        for (int i = text.length(); i < digits; i++)
            s.append('0');
        s.append(text);
    }
}
