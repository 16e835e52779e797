package II;

/**
 * The adapter of a ChartPanel: shows the chart view on the panel.
 */
public class K_2 extends B_2
{
    public K_2()
    {
    }
}
