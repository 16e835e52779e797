package V;

import R.HK;
import R.JG;
import R.TK;
import R.YH;

/**
 * Selects a data field from the leading quarter of its title cell in the data area (4), as NS
 * does for the row, column and page areas; the rest of the title drags the field (NC).
 */
class EI extends MD
{
    private CJ pivotRange;
    private int field;

    EI(BC host)
    {
        super(host, (short)26, TK.eContextPivotRange);
    }

    @Override
    public boolean hit()
    {
        if (super.hit()) {
            YH sheet = bc.getSheetViewInfo().getSSView().getSheet();
            int row = helper.getRow();
            int col = helper.getCol();
            // The last pivot range wins where ranges overlap, as in the other hotspots.
            for (int i = sheet.getPivotRangeCount(); --i >= 0; ) {
                pivotRange = sheet.getPivotRangeImpl(i);
                JG titles = pivotRange.getArea((short)4).L();
                // pivotRange and field keep the hit for down() to use, so down() relies on hit()
                // having returned true.
                for (field = titles.getAreaCount(); --field >= 0; ) {
                    HK r = titles.getArea(field);
                    // Only the leading quarter column of the title selects: with the title from
                    // column 5, a pointer at 5.2 hits and one at 5.3 does not.
                    if (r.contains(row, col) && helper.getColEx() <= r.getCol1() + 0.25) {
                        return true;
                    }
                }
            }
        }
        pivotRange = null;
        return false;
    }

    @Override
    public boolean down()
    {
        PS selection = bc.getShowSelections().getSelection();
        BF f = pivotRange.getArea((short)4).Z(field);
        // As in NS: another button inside the sheet selection keeps a field already selected.
        if (getButton() == 1
            || !getSSView().getSelection().contains(helper.getRow(), helper.getCol()) && !selection.I(f)) {
            selection.Z(f);
        }
        super.down();
        return true;
    }
}
