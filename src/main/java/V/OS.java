package V;

import R.JG;
import R.TK;
import R.YH;

/**
 * A field title of one area (kind 1 row, 2 column, 3 page, 4 data) on a sheet that allows no
 * pivot drags, where NC takes no press: a press anywhere on the title selects the field.
 */
class OS extends MD
{
    private final short kind;
    private BF field;

    OS(BC host, short kind)
    {
        super(host, kind == 3 ? (short)26 : (short)27, TK.eContextPivotRange);
        this.kind = kind;
    }

    @Override
    public boolean hit()
    {
        // Cleared first so that a miss never keeps the field of an earlier hit.
        field = null;
        YH sheet = bc.getSheetViewInfo().getSSView().getSheet();
        // This target applies only where the base hit succeeds and the sheet does not allow 8192.
        if (super.hit() && !sheet.isAllowed(8192)) {
            int row = helper.getRow();
            int col = helper.getCol();
            // Ranges are searched from the last one down, and the search stops at the first title
            // found.
            for (int i = sheet.getPivotRangeCount(); --i >= 0 && field == null; ) {
                U_2 area = sheet.getPivotRangeImpl(i).getArea(kind);
                JG titles = area.L();
                for (int j = titles.getAreaCount(); --j >= 0; ) {
                    if (titles.getArea(j).contains(row, col)) {
                        field = area.Z(j);
                        break;
                    }
                }
            }
        }
        return field != null;
    }

    @Override
    public boolean down()
    {
        PS selection = bc.getShowSelections().getSelection();
        // A press with button 1, or one outside both the sheet selection and the selected fields,
        // selects this field alone. Otherwise the current selection is kept.
        if (getButton() == 1
            || !getSSView().getSelection().contains(helper.getRow(), helper.getCol()) && !selection.I(field)) {
            selection.Z(field);
        }
        super.down();
        // The press always counts as handled.
        return true;
    }
}
