package II;

import com.mirafen.ChartPanel;

/**
 * The UI listener of a ChartPanel, installed for the panel's life.
 */
public class SZ implements CI.L_2
{
    protected ChartPanel panel;

    public SZ(ChartPanel panel)
    {
        this.panel = panel;
    }

    public void destroy()
    {
        panel = null;
    }
}
