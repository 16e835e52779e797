package V;

import java.util.ArrayList;

import BI.II_2;

import R.VG;

/**
 * The pivot selection of a sheet view's selection: a whole pivot table, some of its fields, or
 * some item buttons of a row or column area. Selecting replaces the selection; the Z forms
 * extend it.
 */
public class PS extends VJ
{
    private CJ pivot;
    private final ArrayList<BF> fields = new ArrayList<BF>();
    /** Selected item buttons: area, field position and button of each. */
    private final ArrayList<Object[]> buttons = new ArrayList<Object[]>();

    public PS(VG selection)
    {
        super(selection);
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        // Only the range is copied here. The pivot, fields and buttons are copied by Z.
        return new PS((VG)BI.AC.getDstCopy(getSSRange(), ei));
    }

    @Override
    protected void Z(II_2 src, BI.EI ei)
    {
        PS from = (PS)src;
        // Every reference is mapped through ei to its copy.
        pivot = (CJ)BI.AC.getDstCopy(from.pivot, ei);
        fields.clear();
        for (BF f : from.fields) {
            fields.add((BF)f.getDstCopy(ei));
        }
        buttons.clear();
        for (Object[] b : from.buttons) {
            // The field position and button index are ints and are kept as they are; only the area
            // is mapped.
            buttons.add(new Object[] { BI.AC.getDstCopy(b[0], ei), b[1], b[2] });
        }
        super.Z(src, ei);
    }

    private void clearParts(CJ p)
    {
        // Switching tables drops every field and button of the previous selection.
        pivot = p;
        fields.clear();
        buttons.clear();
    }

    /** Selects the whole pivot table. */
    protected void I(CJ p)
    {
        clearParts(p);
    }

    /** Whether the field is selected. */
    protected boolean I(BF field)
    {
        return fields.contains(field);
    }

    /** Selects the field alone. */
    protected void Z(BF field)
    {
        // Overloads are chosen by static type: a page field held as a BF is selected alone here
        // rather than added.
        clearParts(field.getOwner());
        fields.add(field);
    }

    /** Selects the page field alone. */
    protected void I(JB field)
    {
        clearParts(field.getOwner());
        fields.add(field);
    }

    /** Adds the page field to the selection of its table. */
    protected void Z(JB field)
    {
        // A field of another table starts a new selection; a field of the same table keeps what is
        // already there.
        if (pivot != field.getOwner()) {
            clearParts(field.getOwner());
        }
        // A field is listed once, however often it is added.
        if (!fields.contains(field)) {
            fields.add(field);
        }
    }

    /** Selects the item button alone. */
    protected void I(PJ area, int field, int button)
    {
        // Cleared first so that Z, finding the same table, keeps only this button.
        clearParts(area.Z());
        Z(area, field, button);
    }

    /** Adds the item button to the selection. */
    protected void Z(PJ area, int field, int button)
    {
        if (pivot != area.Z()) {
            clearParts(area.Z());
        }
        buttons.add(new Object[] { area, field, button });
    }

    /** Whether anything is selected. */
    protected boolean Z()
    {
        // A whole table with no fields or buttons still counts as a selection.
        return pivot != null;
    }
}
