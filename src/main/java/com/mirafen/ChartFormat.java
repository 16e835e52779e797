package com.mirafen;

import B.HZ;

import BI.GS;

/**
 * The format of a chart element (chart area, plot, title, legend, axis, series, data labels):
 * the public handle of a B.HZ.
 */
public class ChartFormat
{
    private final HZ impl;

    public ChartFormat(HZ impl)
    {
        this.impl = impl;
    }

    HZ I()
    {
        return impl;
    }

    /** What the data labels show. */
    public void setDataLabelType(short type)
    {
        impl.setDataLabelType(type);
    }

    /** Whether the number format is the one of the source cells. */
    public void setLinkedToDataSource(boolean linked)
    {
        impl.D.setLinkedToDataSource(linked);
    }

    /**
     * Sets the number format from its code, written with the neutral separators ("0.00%");
     * a code that is not understood leaves the format unchanged.
     */
    public void setCustomFormat(String code)
    {
        // The parse fills a new format that is applied only on success, so a code that fails
        // leaves the old format in place.
        GS format = new GS(-1, false);
        // 0x20000000: the neutral separators
        if (format.parse(null, new BI.T_2(code), null, new BI.CC().getBasicLocaleInfo(0x20000000))) {
            impl.D.setValueFormat(format);
        }
    }
}
