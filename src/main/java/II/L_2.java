package II;

import com.mirafen.K_2;

import java.util.EventObject;

/**
 * Event of a chart (its source): its selection or view changed.
 */
public class L_2 extends EventObject
{
    public final static long serialVersionUID = 1L;

    public L_2(K_2 chart)
    {
        super(chart);
    }

    public K_2 getChart()
    {
        return (K_2) getSource();
    }
}
