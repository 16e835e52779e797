package V;

import java.util.ArrayList;

import BI.T_2;

/**
 * Summary (data) field: a source field summarised by one function. The function codes are
 * 0 sum, 1 count, 2 average, 3 max, 4 min, 5 product, 6 count numbers, 7 standard deviation,
 * 8 standard deviation of the population, 9 variance, 10 variance of the population.
 */
public class YS extends BF
{
    /**
     * Told when the summary is removed from its table.
     */
    public interface Listener
    {
        void onSummaryRemoved(YS summary);
    }

    private final PivotField source;
    private short function;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    YS(CJ owner, PivotField source, short function)
    {
        super(owner);
        this.source = source;
        this.function = function;
    }

    @Override
    public BI.MB sharedNewInstance(BI.EI env)
    {
        // The copy keeps the function but starts with no listeners. The owner and the source are
        // the destination's copies.
        return new YS((CJ)getOwner().getDstCopy(env), (PivotField)source.getDstCopy(env), function);
    }

    public void addListener(Listener l)
    {
        listeners.add(l);
    }

    public void removeListener(Listener l)
    {
        listeners.remove(l);
    }

    /** The summary function. */
    protected short M()
    {
        return function;
    }

    /** The summarised field. */
    protected PivotField T()
    {
        return source;
    }

    /**
     * The summary by the function of the first count values; NaN where there is none (no values,
     * or fewer than two for the sample deviation and variance). For count (1) the caller passes
     * the number of non-empty values, for count numbers (6) the number of numbers.
     */
    static double I(short function, double[] values, int count)
    {
        // Both counts return the count as given and never read values, so values may be null for
        // them.
        if (function == 1 || function == 6) {
            return count;
        }
        // With no values a sum is 0, while every other function, product included, gives NaN.
        if (count == 0) {
            return function == 0 ? 0 : Double.NaN;
        }
        // max starts at -MAX_VALUE because Double.MIN_VALUE is the smallest positive double, not
        // the most negative one.
        double sum = 0, product = 1, max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            double v = values[i];
            sum += v;
            // A product of many large values can overflow to infinity, and a single 0 makes it 0.
            product *= v;
            max = Math.max(max, v);
            min = Math.min(min, v);
        }
        switch (function) {
        case 0:
            return sum;
        case 2:
            return sum / count;
        case 3:
            return max;
        case 4:
            return min;
        case 5:
            return product;
        default:
            break;
        }
        // 7 to 10: deviation and variance, of a sample or of the population
        boolean population = function == 8 || function == 10;
        // The sample forms divide by count - 1, which is 0 for a single value.
        if (!population && count < 2) {
            return Double.NaN;
        }
        double mean = sum / count, squares = 0;
        for (int i = 0; i < count; i++) {
            squares += (values[i] - mean) * (values[i] - mean);
        }
        // For the values 2 and 4: the mean is 3 and the squares sum to 2. The sample variance is 2
        // / 1 = 2 and the population variance is 2 / 2 = 1; the deviations are their roots.
        double variance = squares / (population ? count : count - 1);
        // 7 and 8 are the square roots of 9 and 10.
        return function <= 8 ? Math.sqrt(variance) : variance;
    }

    @Override
    protected boolean isSummary()
    {
        return true;
    }

    @Override
    protected boolean isDataField()
    {
        return true;
    }

    @Override
    protected T_2 getSourceName()
    {
        return source.getName();
    }

    /** The listeners are told once the summary left its area. */
    @Override
    protected void onDetach()
    {
        // Listeners run on a copy of the list, so one may remove itself or others while being
        // told.
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onSummaryRemoved(this);
        }
    }

    @Override
    void refresh()
    {
        // The name follows the source field while no name of its own was given.
        if (getName() == null) {
            setName(source.getName());
        }
    }

    @Override
    void onMoved()
    {
        refresh();
    }

    @Override
    boolean isRemovable()
    {
        return true;
    }

    @Override
    protected void attach(CJ owner)
    {
        // The owner is not stored here; attaching only renews the name.
        refresh();
    }

    @Override
    protected boolean canBeRow()
    {
        // A summary can only be a data field or unplaced, never a row or a column.
        return false;
    }

    @Override
    protected boolean canBeColumn()
    {
        return false;
    }

    @Override
    protected boolean canBeData()
    {
        return true;
    }

    @Override
    protected boolean canBeUnplaced()
    {
        return true;
    }

    /** A summary has no items. */
    @Override
    protected int indexOf(K_2 item)
    {
        return -1;
    }

    @Override
    protected void initialize()
    {
        refresh();
    }
}
