package V;

import java.util.ArrayList;

/**
 * What the formula parser is given for a calculated item or field: the field the formula
 * belongs to, and the names it finds in the formula (PD), which the caller checks afterwards.
 * A pivot table keeps one and lends it out (CJ.I(QD), CJ.releaseNameSource).
 */
public class QD
{
    private final ArrayList<PD> names = new ArrayList<PD>();
    private PivotField field;
    /** Whether the names are being collected (C(true)) rather than only resolved. */
    private boolean collecting;

    /** Sets whether the parser collects the names it finds. */
    protected void C(boolean collect)
    {
        collecting = collect;
    }

    /** Forgets the names of the last formula. */
    protected void C()
    {
        // Only the names are cleared. The field and the collecting flag stay, so a lent QD keeps
        // the last caller's settings until they are set again.
        names.clear();
    }

    /** The field whose items the names are looked up in. */
    protected void I(PivotField field)
    {
        this.field = field;
    }

    protected PivotField getField()
    {
        return field;
    }

    /** The parser reports a name it found. */
    protected void add(PD name)
    {
        // Reports made while not collecting are dropped, so D() and I(int) see only names from a
        // collecting parse.
        if (collecting) {
            names.add(name);
        }
    }

    /** The number of names found. */
    protected int D()
    {
        return names.size();
    }

    protected PD I(int index)
    {
        // The index must be below D().
        return names.get(index);
    }
}
