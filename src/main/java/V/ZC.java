package V;

import BI.T_2;

/**
 * A calculated cache field: its values come from a formula over the other fields.
 */
public class ZC extends BZ
{
    private TB.Item formula;

    ZC(UZ cache, T_2 name, TB.Item formula)
    {
        super(cache, name);
        this.formula = formula;
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        // The copy gets a new name object and shares this field's formula item.
        return new ZC((UZ)BI.AC.getDstCopy(Q(), ei), new T_2(getName()), formula);
    }

    /** The formula. */
    protected TB.Item t()
    {
        return formula;
    }

    void setFormula(TB.Item formula)
    {
        this.formula = formula;
    }

    @Override
    public boolean K()
    {
        return true;
    }

    @Override
    public String getFormula00()
    {
        // The formula text loses its first character before XML encoding. This needs a formula to
        // be set.
        return R.YL.encodeXML(formula.I(null, null).toString().substring(1));
    }
}
