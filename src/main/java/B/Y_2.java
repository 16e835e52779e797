package B;

/**
 * A changed object of a chart, handed to the chart listeners.
 */
public class Y_2
{
    public final Object m_item;

    Y_2(Object item)
    {
        // The item is kept as given, not copied.
        m_item = item;
    }
}
