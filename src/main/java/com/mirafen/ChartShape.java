package com.mirafen;

/**
 * The public wrapper of a chart of a sheet.
 */
public class ChartShape extends ShapeObj
{
    public ChartShape(R.ChartShape.API chart)
    {
        super(GRChart.getGRChart(chart), (short) 5);
    }

    /**
     * grObject is the GRChart the constructor made.
     */
    GRObject I()
    {
        return grObject;
    }
}
