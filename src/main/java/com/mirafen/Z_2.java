package com.mirafen;

/**
 * The adapter of a View: the cell adapter whose container is the View itself.
 */
public class Z_2 extends CellAdapter
{
    /**
     * No state of its own; everything comes from CellAdapter.
     */
    public Z_2() {}
}
