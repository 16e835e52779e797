package V;

import BI.II_2;

import R.EC;
import R.KK;
import R.PZ;
import R.XE;
import R.YH;

import com.mirafen.CellException;

/**
 * The pivot hook of a cell range: the rules (ZS) of the pivot table parts the range covers.
 * The hook shares the range when it covers pivot cells; an entry into them is refused where the
 * pivot area locks its cells.
 */
public class VJ extends R.OE
{
    /**
     * Public handle of the pivot actions on the range.
     */
    private static class API implements RJ
    {
    }

    private final ZS.Array rules = new ZS.Array();
    private transient API api;

    public VJ(XE range)
    {
        super(range);
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        return new VJ((XE)BI.AC.getDstCopy(getSSRange(), ei));
    }

    @Override
    protected void Z(II_2 src, BI.EI ei)
    {
        rules.copy(((VJ)src).rules, ei);
        super.Z(src, ei);
    }

    public RJ getAPI()
    {
        return api == null ? (api = new API()) : api;
    }

    /** Adds the rule; rules it names all of are dropped. */
    public void addRule(ZS rule)
    {
        // Runs backwards so that deleting a rule does not skip the next; the new rule is added
        // even when an older one supersedes it.
        for (int i = rules.getSize(); i-- > 0; ) {
            if (rule.supersedes(rules.I(i))) {
                rules.delete(i, 1);
            }
        }
        rules.add(rule);
    }

    /** The areas of the pivot tables that the range's areas meet, or none. */
    private void forEachArea(AreaVisitor v) throws CellException
    {
        XE range = getSSRange();
        for (int s = range.getSheetCount(); --s >= 0; ) {
            YH sheet = range.getSheet(s);
            for (int p = sheet.getPivotRangeCount(); --p >= 0; ) {
                CJ pivot = sheet.getPivotRangeImpl(p);
                // Only area types 1 to 3 are visited; the null check skips a pivot lacking a type.
                for (short type = 1; type <= 3; type++) {
                    U_2 area = pivot.getArea(type);
                    // A pivot area met by several areas of the range is visited once for each.
                    for (int a = range.getAreaCount(); --a >= 0; ) {
                        if (area != null && range.getAreaConst(a).intersects(area.getSelectionArea())) {
                            v.visit(area, range.getAreaConst(a));
                        }
                    }
                }
            }
        }
    }

    private interface AreaVisitor
    {
        void visit(U_2 area, KK r) throws CellException;
    }

    /** Collects the rules of the covered pivot parts. */
    @Override
    protected void onValidate()
    {
        // Cleared first, so rules of parts the range no longer covers are dropped.
        rules.clear();
        try {
            forEachArea(new AreaVisitor() {
                public void visit(U_2 area, KK r)
                {
                    area.getRules(VJ.this, r);
                }
            });
        } catch (CellException e) {
            // collecting rules changes nothing, so no area throws here
        }
    }

    public short checkSSRange()
    {
        validate();
        // 1 when any rule was collected, else 0.
        return (short)(rules.getSize() > 0 ? 1 : 0);
    }

    public R.IG getSSRangeAPI()
    {
        // A new hook is made on each call.
        return new Hook(getSSRange());
    }

    /** Refuses an entry when a covered pivot area locks its cells. */
    private void checkEntry() throws CellException
    {
        forEachArea(new AreaVisitor() {
            public void visit(U_2 area, KK r) throws CellException
            {
                // Checks the whole range area, not just its part within the pivot area.
                if (area.checkLocked(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2())) {
                    // The first locked area refuses the entry; the rest are not checked.
                    throw new CD(CD.eInvalidPivotRange);
                }
            }
        });
    }

    /** Brings the rules up to date with the pivot tables. */
    public void checkLegal()
    {
        validate();
    }

    /** The covered parts may have changed with the range; the rules are collected again. */
    public void updateSSRange()
    {
        invalidate();
    }

    /**
     * The range operations while the hook shares the range: an entry is checked against the
     * pivot areas first, then the range's own entry follows; everything else is the range's own.
     */
    private class Hook extends XE.HookAPIImpl
    {
        Hook(XE owner)
        {
            super(owner);
        }

        @Override
        protected BI.MB B(BI.EI ei)
        {
            // The copied hook is bound to the copy of this VJ, since Hook is an inner class.
            return ((VJ)VJ.this.getDstCopy(ei)).new Hook((XE)BI.AC.getDstCopy(owner, ei));
        }

        public int setEntry(BI.T_2 entry) throws CellException
        {
            checkEntry();
            return 0;
        }

        public int setEntry(BI.T_2 entry, O.PI fonts) throws CellException
        {
            checkEntry();
            return 0;
        }

        public String getEntry() throws CellException
        {
            return owner.getDefaultImpl().getEntry();
        }

        public EC getCellFormat() throws CellException
        {
            return owner.getDefaultImpl().getCellFormat();
        }

        public EC getCellFormat(int row, int col) throws CellException
        {
            return owner.getDefaultImpl().getCellFormat(row, col);
        }

        public void setCellFormat(EC format) throws CellException
        {
            owner.getDefaultImpl().setCellFormat(format);
        }

        public T.I_2 autoFilter() throws CellException
        {
            return owner.getDefaultImpl().autoFilter();
        }

        public void advancedFilter(PZ criteria, boolean inPlace, boolean unique, PZ output)
                throws CellException
        {
            owner.getDefaultImpl().advancedFilter(criteria, inPlace, unique, output);
        }
    }
}
