package com.mirafen;

import B.BI_2;

/**
 * The public handle of a chart: its model.
 */
public class K_2
{
    private final BI_2 model;

    public K_2(BI_2 model)
    {
        this.model = model;
    }

    /** A handle over a new model of the chart. */
    public K_2(B.II_2 chart, BI.CC group)
    {
        // Each call builds a fresh model, so handles made here never share one.
        this(new BI_2(chart, group));
    }

    public BI_2 getChartModel()
    {
        return model;
    }
}
