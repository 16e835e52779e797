package CI;

/**
 * Toolkit-neutral range model of a scrollbar: value and extent within minimum..maximum.
 */
public interface C_2
{
    int getValue();

    void setValue(int value);

    int getExtent();

    void setExtent(int extent);

    int getMinimum();

    void setMinimum(int minimum);

    int getMaximum();

    void setMaximum(int maximum);

    boolean getValueIsAdjusting();

    void setValueIsAdjusting(boolean adjusting);

    void setRangeProperties(int value, int extent, int minimum, int maximum, boolean adjusting);
}
