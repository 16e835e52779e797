package V;

import java.text.DateFormatSymbols;

import BI.AS;
import BI.CZ;
import BI.II_2;
import BI.T_2;

/**
 * Date grouping of a field in place. The dates (serial numbers) are grouped by one unit:
 * 0 seconds, 1 minutes, 2 hours, 3 days (in steps of getIncrement days from the start),
 * 4 months, 5 quarters or 6 years. Item 0 takes the dates before the start, the last item
 * those after the end.
 */
public class HC extends ED
{
    private double initialValue;
    private double finalValue;
    private final int groupBy;
    /** Key of the first unit item. */
    private int first;

    public HC(BZ base, int groupBy, int items, int records)
    {
        super(base, null, items, records);
        this.groupBy = groupBy;
        // the same grouped flag as ND sets, tested by resetEntries2 and cleared by ungroup
        getSharedCopy().D(true);
    }

    @Override
    public BI.MB B(BI.EI ei)
    {
        // The copy is sized with the current item and record counts.
        return new HC((BZ)getSharedCopy().getDstCopy(ei), groupBy, getNumDerivedItems(),
                getSharedCopy().Q().L());
    }

    @Override
    public void Z(II_2 copy, BI.EI ei)
    {
        HC from = (HC)copy;
        initialValue = from.initialValue;
        finalValue = from.finalValue;
        first = from.first;
        super.Z(copy, ei);
    }

    @Override
    public double getInitialValue()
    {
        return initialValue;
    }

    @Override
    public void setInitialValue(double value)
    {
        initialValue = value;
    }

    @Override
    public double getFinalValue()
    {
        return finalValue;
    }

    @Override
    public void setFinalValue(double value)
    {
        finalValue = value;
    }

    /** The date unit. */
    protected int getGroupBy()
    {
        return groupBy;
    }

    private CZ date(double serial)
    {
        CZ tm = new CZ(serial);
        tm.numberToDateTime(getSharedCopy().Q().K().getBasicLocaleInfo(), serial, 3);
        return tm;
    }

    /** The key of the unit that the date falls in. */
    private int key(double serial)
    {
        CZ tm = date(serial);
        switch (groupBy) {
        case 0:
            return tm.m_nSecond;
        case 1:
            return tm.m_nMinute;
        case 2:
            return tm.m_nHour;
        case 3:
            // Days count whole steps from the start: start 100, step 7 and serial 115 give
            // floor(15 / 7) = 2.
            return (int)Math.floor((serial - initialValue) / getIncrement());
        case 4:
            return tm.m_nMonth;
        case 5:
            // Months 1 to 3 give quarter 1; month 8 gives 7 / 3 + 1 = 3.
            return (tm.m_nMonth - 1) / 3 + 1;
        default:
            return tm.m_nYear;
        }
    }

    private void appendDate(T_2 buffer, double serial)
    {
        CZ tm = date(serial);
        // m_nMonth runs from 1, hence the - 1 into the month names.
        buffer.append(tm.m_nDay + "-" + DateFormatSymbols.getInstance().getShortMonths()[tm.m_nMonth - 1]);
        if (groupBy != 3) {
            buffer.append("-" + tm.m_nYear);
        }
    }

    /** Nothing to do here; the items are built in resetEntries2. */
    @Override
    protected void resetEntries(boolean includeExtra)
    {
    }

    @Override
    protected void resetEntries2(boolean reverse) throws JC
    {
        BZ field = getSharedCopy();
        // the same states as in ND drop the grouping
        if (!field.D() || field.G() || field.J()) {
            ungroup();
            return;
        }
        if (useDefaultInitialValue() || useDefaultFinalValue()) {
            // Only records for which Z() holds count. With none and both ends automatic, the start
            // stays above the end and the grouping is dropped with eEndingLessThanStart.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int i = getNumBaseItems(); --i >= 0; ) {
                WZ rec = getBaseRecord(i);
                if (rec != null && rec.Z()) {
                    min = Math.min(min, rec.C());
                    max = Math.max(max, rec.C());
                }
            }
            if (useDefaultInitialValue()) {
                initialValue = min;
            }
            if (useDefaultFinalValue()) {
                finalValue = max;
            }
        }
        if (initialValue > finalValue) {
            // Ungrouped before throwing, so the field is left ungrouped when the error reaches the
            // caller.
            ungroup();
            throw new JC(JC.eEndingLessThanStart);
        }
        int last;
        switch (groupBy) {
        case 0:
        case 1:
            first = 0;
            last = 59;
            break;
        case 2:
            first = 0;
            last = 23;
            break;
        case 4:
            first = 1;
            last = 12;
            break;
        case 5:
            first = 1;
            last = 4;
            break;
        // Days and years span the keys of start and end; for days the start's key is 0.
        default:
            first = key(initialValue);
            last = key(finalValue);
            break;
        }
        // One more for the inclusive count and one each for the '<' and '>' items: months give 12
        // - 1 + 3 = 14; days from 100 to 130 in steps of 7 give 4 - 0 + 3 = 7.
        int size = last - first + 3;
        if (size > 32500) {
            ungroup();
            throw new JC(JC.eTooManyItems);
        }
        // This order makes '<' item 0, the unit items 1 onward and '>' the last item, the indices
        // findItem uses.
        L();
        B(size);
        T_2 buffer = new T_2();
        buffer.append('<');
        appendDate(buffer, initialValue);
        field.I(buffer, -1, false);
        String[] months = DateFormatSymbols.getInstance().getShortMonths();
        for (int k = first; k <= last; k++) {
            buffer.clear();
            if (groupBy == 3) {
                appendDate(buffer, initialValue + k * getIncrement());
            } else if (groupBy == 4) {
                buffer.append(months[k - 1]);
            } else {
                buffer.append((groupBy == 5 ? "Q" : "") + k);
            }
            field.I(buffer, -1, false);
        }
        buffer.clear();
        buffer.append('>');
        appendDate(buffer, finalValue);
        field.I(buffer, -1, true);
        // Records are mapped again only once all items exist.
        K();
        field.l();
    }

    /** The item of the date. */
    protected WZ findItem(double serial)
    {
        if (serial < initialValue) {
            return getDerivedItem(0);
        } else if (serial > finalValue) {
            return getDerivedItem(getNumDerivedItems() - 1);
        }
        // Item 0 is the '<' item, hence the 1: by month, March gives 1 + 3 - 1 = 3.
        return getDerivedItem(1 + key(serial) - first);
    }

    @Override
    protected WZ findDerivedItem(AS item, BI.CC context)
    {
        // Values that are not numbers find no item.
        return item.isNumber() ? findItem(item.m_nNumber) : null;
    }

    /** Back to the ungrouped field, as in ND. */
    @Override
    protected void ungroup()
    {
        (A() ? getSharedCopy() : getOwn()).P();
        // Clears the grouped flag the constructor set.
        getSharedCopy().D(false);
        getSharedCopy().I((PivotCollectionBase)null);
    }

    /** Maps every record to the item of its date; values that are no dates get none. */
    @Override
    protected void finishRead()
    {
        int count = getNumBaseItems();
        // One slot per base item, as the base items are the records.
        D(count);
        for (int i = 0; i < count; i++) {
            WZ rec = getBaseRecord(i);
            I(i, rec != null && rec.Z() ? findItem(rec.C()) : null);
        }
    }
}
