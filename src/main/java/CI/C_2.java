package CI;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Toolkit-neutral range model of a scrollbar: a value and an extent within minimum..maximum
 * (minimum <= value <= value + extent <= maximum). The rules of javax.swing's
 * DefaultBoundedRangeModel apply; it keeps the numbers.
 */
public class C_2
{
    /**
     * The Swing model clamps to keep minimum <= value <= value + extent <= maximum. With 0..100
     * and extent 10, setValue(95) leaves value 90.
     */
    private final DefaultBoundedRangeModel model = new DefaultBoundedRangeModel();

    public int getValue()
    {
        return model.getValue();
    }

    public void setValue(int value)
    {
        model.setValue(value);
    }

    public int getExtent()
    {
        return model.getExtent();
    }

    public void setExtent(int extent)
    {
        model.setExtent(extent);
    }

    public int getMinimum()
    {
        return model.getMinimum();
    }

    public void setMinimum(int minimum)
    {
        model.setMinimum(minimum);
    }

    public int getMaximum()
    {
        return model.getMaximum();
    }

    public void setMaximum(int maximum)
    {
        model.setMaximum(maximum);
    }

    public boolean getValueIsAdjusting()
    {
        return model.getValueIsAdjusting();
    }

    public void setValueIsAdjusting(boolean adjusting)
    {
        model.setValueIsAdjusting(adjusting);
    }

    /**
     * Sets all five in one step. Instead of clamping the value, it lowers minimum or raises
     * maximum to fit it.
     */
    public void setRangeProperties(int value, int extent, int minimum, int maximum, boolean adjusting)
    {
        model.setRangeProperties(value, extent, minimum, maximum, adjusting);
    }
}
