package com.mirafen;

import R.HK;
import R.KK;
import R.YH;

/**
 * A range of cells (row1, col1 to row2, col2), with the number of its sheet when it is known
 * (-1 otherwise).
 */
public class RangeRef extends HK
{
    /**
     * Read once at construction; the stored number does not follow later changes of the sheet.
     */
    private final int sheet;

    public RangeRef(KK area, YH sheet)
    {
        super(area);
        // A null sheet gives -1, which the constructors without a sheet rely on.
        this.sheet = sheet != null ? sheet.getSheetNumber() : -1;
    }

    public RangeRef(int row, int col, YH sheet)
    {
        super(row, col);
        this.sheet = sheet != null ? sheet.getSheetNumber() : -1;
    }

    public RangeRef(int row, int col)
    {
        this(row, col, null);
    }

    public RangeRef(KK area)
    {
        this(area, null);
    }

    /** The number of the range's sheet, or -1. */
    public int getSheet()
    {
        return sheet;
    }
}
