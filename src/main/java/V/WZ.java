package V;

import java.util.Calendar;
import java.util.GregorianCalendar;

import BI.AS;
import BI.T_2;
import BI.YF;

/**
 * One value of a pivot cache field (a shared item): a number, date, text, boolean, error or
 * blank. Subclasses hold the value; the typed accessors read it through getValueInValue.
 */
public abstract class WZ extends YF
{
    /** Group whose locale the text accessors use; set before the item is written. */
    private BI.CC group;

    /** Key of the value in the field's item lookup. */
    protected abstract Object getKey();

    /** The value as text, or null when it has none of its own. */
    protected abstract T_2 getValueAsCharBuffer(BI.CC context);

    /** Puts the value into target. */
    protected abstract void getValueInValue(AS target);

    /** Rank of the kind of value when items of different kinds are sorted. */
    protected abstract int getSortingPriority();

    /** Compares with an item of the same kind. */
    protected abstract int compare(BI.CC context, WZ item, boolean ascending, boolean caseSensitive);

    /**
     * Sort order of two items: by kind of value first (getSortingPriority), then by value within
     * a kind, ascending and without case.
     */
    public int compare(WZ other, BI.X_2 context)
    {
        // Kinds are compared by priority alone; values are compared only within a kind.
        int p = getSortingPriority(), q = other.getSortingPriority();
        if (p != q) {
            return p < q ? -1 : 1;
        }
        // The order is fixed to ascending and case insensitive.
        return compare(context.getGroup(), other, true, false);
    }

    /** Whether the value has a number (numbers and dates). */
    protected boolean Z()
    {
        return false;
    }

    /** The number of the value; NaN when it has none. */
    protected double C()
    {
        return Double.NaN;
    }

    /**
     * Appends a number as text: whole values within int range without decimals, others in the
     * group's locale.
     */
    protected void I(BI.CC context, T_2 buffer, double value)
    {
        // NaN and infinities fail the remainder test, and the bounds keep the cast exact: 5.0
        // gives 5, while 3e9 takes the locale path.
        if (Math.IEEEremainder(value, 1) == 0
            && value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
            buffer.append(String.valueOf((int)value));
        } else {
            context.append(value, buffer, context.getBasicLocaleInfo().m_ctDecimalSeparator);
        }
    }

    /** Whether the item is marked used but has no index in its field yet (YF's USED slot). */
    public boolean isUninitializedIndexFlag()
    {
        return getAnyIndex() == Integer.MIN_VALUE + 1;
    }

    /** Whether the item is missing from the data: it has left its field's item list. */
    protected boolean D()
    {
        return isUnusedIndexFlag();
    }

    /** Whether the item is a calculated item of its field. */
    protected boolean isCalculated()
    {
        return false;
    }

    public void setGroup(BI.CC group)
    {
        this.group = group;
    }

    private AS value()
    {
        AS v = new AS();
        getValueInValue(v);
        return v;
    }

    public boolean isDate()
    {
        return this instanceof MI;
    }

    public boolean isNumber()
    {
        // Date items are excluded here, so isDate and isNumber never both hold.
        return !isDate() && value().isNumber();
    }

    public boolean isString()
    {
        return value().isText();
    }

    public boolean isBoolean()
    {
        return value().isLogical();
    }

    public boolean isError()
    {
        return value().isError();
    }

    public boolean isBlank()
    {
        return value().isEmpty();
    }

    public double getNumberValue()
    {
        return C();
    }

    public boolean getBooleanValue()
    {
        // Any nonzero number reads as true.
        return value().m_nNumber != 0;
    }

    public String getStringValue()
    {
        T_2 text = new T_2();
        // Uses the group from setGroup; set it before reading text.
        value().getText(text, group);
        return text.toString();
    }

    public String getErrorValue()
    {
        // Errors are read as their text.
        return getStringValue();
    }

    public Calendar getDateValue()
    {
        // MI packs year, month (1-12), day, hour, minute and second.
        long p = ((MI)this).getPacked();
        // Only for date items, since others fail the cast to MI. Bits 48-63 hold the year, 32-47
        // the month, 24-31 the day, then hour, minute and second take 8 bits each; month 3 becomes
        // Calendar.MARCH (2).
        return new GregorianCalendar((int)(p >> 48 & 0xFFFF), (int)(p >> 32 & 0xFFFF) - 1,
                (int)(p >> 24 & 0xFF), (int)(p >> 16 & 0xFF), (int)(p >> 8 & 0xFF), (int)(p & 0xFF));
    }
}
