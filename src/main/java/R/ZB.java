package R;

/**
 * Item handler of a combo or list box model: gives the items, their count and the selection.
 * Type 0 takes the items from the model's linked range; type 6 (a validation drop-down) writes
 * the chosen item's text, not its number, to the linked cell.
 */
public class ZB extends BI.FJ
{
    private TJ.Model model;
    private short type;

    public ZB(TJ.Model model)
    {
        this.model = model;
    }

    protected ZB(ZB src, BI.EI ei)
    {
        super(src, ei);
        // The model is the one the context copied, so a copied handler and its copied model belong
        // together.
        model = (TJ.Model) YS.getDstCopy(src.model, ei);
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        return new ZB(this, ei);
    }

    @Override
    protected void Z(BI.II_2 src, BI.EI ei)
    {
        // Only the type is taken over here; the model was already set by the copy constructor.
        type = ((ZB) src).type;
    }

    /** The text of item i (1-based). */
    public BI.T_2 I(int i, boolean simple)
    {
        return model.superGetItemText(i, simple);
    }

    /** The number of items. */
    public int B()
    {
        return model.superGetNumItems();
    }

    /** The selected item (1-based, 0 for none). */
    public int D()
    {
        return model.superGetSelection();
    }

    public void Z(int i, boolean post)
    {
        // Any type but 6 uses the model's own selection, and type 6 with a link already set
        // applies the pick through that link.
        if (type != 6)
            model.superSetSelection(i, post);
        else if (model.getAppendFormula() != null)
            model.applySelection(i, post);
        else {
            // the sheet's validation list: the cell it was given (TJ.setCell) counts from the
            // sheet's first cell, linked only while the pick is entered, as a link that stayed
            // would take the number of each selection (AA.setSelection)
            try {
                model.setAppendFormula(model.getFormControl().getSheet().getBook().getCalcEngine().areaToFormula(new HK(0, 0, 0, 0)), false);
                model.applySelection(i, post);
            } catch (com.mirafen.CellException e) {
                // setting a link without its value puts nothing, so it refuses nothing
            } finally {
                // This runs on failure too, so the temporary link never outlasts the call.
                model.clearAppendFormula();
            }
        }
    }

    /** The number of lines the drop-down shows. */
    public int Z()
    {
        return model.superGetMaxLines();
    }

    /** The least width of the drop-down. */
    public int C()
    {
        return model.superGetMinWidth();
    }

    public short F()
    {
        return type;
    }

    public void setType(short type)
    {
        this.type = type;
    }

    public void recalc()
    {
        model.superRecalc();
    }
}
