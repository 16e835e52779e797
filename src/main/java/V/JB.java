package V;

import BI.T_2;

import com.mirafen.CellException;

/**
 * A pivot field with an item list; PivotField is the one kind. BF names its hooks by what they
 * do, while the item-list field and the code around it use the short names: this class maps the
 * one onto the other, and gives the short names that the item list's users call.
 */
public abstract class JB extends BF
{
    JB(CJ owner)
    {
        super(owner);
    }

    JB(CJ owner, T_2 name)
    {
        super(owner, name);
    }

    // ---- BF's hooks under the short names the field implements ----

    /** Releases the field's links to summaries and cache field. */
    protected abstract void u();

    /** Marks all items hit. */
    abstract void H();

    /** Clears the items' hit marks. */
    abstract void K();

    /** Whether all items are marked hit. */
    abstract boolean L();

    protected abstract boolean N();

    /** Makes the field ready for use. */
    protected abstract void I();

    protected abstract BI.GS Q(boolean fromSource);

    protected abstract BI.GS h();

    protected abstract boolean JI();

    /** Can be a row field. */
    protected abstract boolean F();

    /** Can be a column field. */
    protected abstract boolean J();

    /** Can be a page field. */
    protected abstract boolean S();

    /** Can leave the table. */
    protected abstract boolean A();

    protected abstract boolean SI();

    protected abstract boolean AI();

    /**
     * Index of the item in the field; DD.J drops filter items for which it is negative.
     */
    protected abstract int I(K_2 item);

    protected abstract void EI() throws JC;

    protected abstract void I(CJ owner);

    protected abstract K_2 HI() throws JC;

    protected abstract void Z(String name) throws JC;

    protected abstract void C(SD item) throws JC;

    protected abstract K_2.Array KI() throws JC;

    protected abstract SD I(String itemName, String formula, BI.E_2 context) throws CellException;

    protected abstract void C(String itemName) throws CellException;

    protected abstract int LI() throws JC;

    protected abstract SD L(int index) throws JC;

    protected abstract void I(YC group) throws CellException;

    protected abstract YC NI();

    protected abstract YC OI();

    protected abstract LB PI();

    protected abstract void I(LB settings) throws CellException;

    protected abstract K_2 Z(T_2 name);

    /** The number of items without the subtotal items. */
    protected abstract int G() throws JC;

    /** Refreshes the field; the item list field adds to this. */
    protected void D()
    {
    }

    /** Whether the field may go into the area, by BF's rules. */
    protected boolean I(U_2 area)
    {
        return super.canAddToArea(area);
    }

    @Override
    protected boolean canAddToArea(U_2 area)
    {
        return I(area);
    }

    @Override
    protected int indexOf(K_2 item)
    {
        return I(item);
    }

    @Override
    protected void attach(CJ owner)
    {
        I(owner);
    }

    @Override
    protected boolean canBeRow()
    {
        return F();
    }

    @Override
    protected boolean canBeColumn()
    {
        return J();
    }

    /** BF asks this for area type 3, the page area. */
    @Override
    protected boolean canBeData()
    {
        return S();
    }

    @Override
    protected boolean canBeUnplaced()
    {
        return A();
    }

    @Override
    boolean isRemovable()
    {
        // Removable and unplaceable are one rule here: both ask A().
        return A();
    }

    @Override
    protected void initialize()
    {
        I();
    }

    @Override
    void refresh()
    {
        D();
    }

    /** A moved field's hit marks belong to its old place. */
    @Override
    void onMoved()
    {
        K();
    }

    @Override
    protected K_2 getPage() throws JC
    {
        return HI();
    }

    @Override
    protected void setPage(String itemName) throws JC
    {
        Z(itemName);
    }

    @Override
    protected void setPage(SD item) throws JC
    {
        C(item);
    }

    @Override
    protected K_2.Array getPageItems() throws JC
    {
        return KI();
    }

    @Override
    protected SD addCalculatedItem(String itemName, String formula, BI.E_2 context)
            throws CellException
    {
        return I(itemName, formula, context);
    }

    @Override
    protected void deleteCalculatedItem(String itemName) throws CellException
    {
        C(itemName);
    }

    @Override
    protected int getCalculatedItemCount() throws JC
    {
        return LI();
    }

    @Override
    protected SD getCalculatedItemAt(int index) throws JC
    {
        return L(index);
    }

    @Override
    protected boolean hasCalculatedItem() throws JC
    {
        // BF's singular name maps onto the item list's plural one.
        return hasCalculatedItems();
    }

    @Override
    protected void applyGroupDef(YC group) throws CellException
    {
        I(group);
    }

    @Override
    protected YC createFieldGroupDef()
    {
        return NI();
    }

    @Override
    protected YC getFieldGroupDef()
    {
        return OI();
    }

    @Override
    protected LB getFieldSettings()
    {
        return PI();
    }

    @Override
    protected void setFieldSettings(LB settings) throws CellException
    {
        I(settings);
    }

    @Override
    protected K_2 getItem(T_2 name)
    {
        return Z(name);
    }

    // ---- the item list, as PivotField names it ----

    protected abstract SD getItem(int index);

    /**
     * Redeclared abstract, so the item list must give BF's getItemCount.
     */
    @Override
    protected abstract int getItemCount();

    protected abstract SD findCurrentItem();

    protected abstract int indexOfName(T_2 name);

    protected abstract T_2 formatNumber(double value, boolean resolveFixed);

    protected abstract void moveItem(int toIndex, int fromIndex);

    protected abstract void setFound(SD item) throws JC;

    protected abstract void setFoundByIndex(int index) throws JC;

    protected abstract YS getTwiceEnteredSource();

    protected abstract PivotField.AutoSort getAutoSort();

    protected abstract boolean isAutomatic();

    protected abstract boolean isAllItemsHidden();

    protected abstract boolean isCanDragToHide();

    protected abstract boolean isCanDragToPage();

    protected abstract void setAllItemsShown(boolean shown);

    protected abstract boolean hasCalculatedItems() throws JC;

    protected abstract void reload() throws JC;

    protected abstract void rebuild(boolean forceRebuild, boolean dBRefresh) throws JC;

    protected abstract BZ getDefinition();

    public abstract SD putCalculatedItem(T_2 name, T_2 formula, BI.E_2 context)
            throws CellException;

    // ---- the short names that the item list's users call ----

    /** The pivot table. */
    protected final CJ QI()
    {
        return getOwner();
    }

    protected final R.RI RI()
    {
        return getBook();
    }

    /** The item that stands for no item. */
    protected final K_2 TI()
    {
        return getNullItem();
    }

    /** The area of the field. */
    protected final U_2 VI()
    {
        return getArea();
    }

    protected final SD A(int index)
    {
        return getItem(index);
    }

    protected final int w()
    {
        return getItemCount();
    }

    /** The selected (page) item, or null. */
    protected final SD n()
    {
        return findCurrentItem();
    }

    protected final int I(T_2 name)
    {
        return indexOfName(name);
    }

    protected final T_2 I(double value, boolean resolveFixed)
    {
        return formatNumber(value, resolveFixed);
    }

    protected final void I(int toIndex, int fromIndex)
    {
        moveItem(toIndex, fromIndex);
    }

    protected final void I(SD item) throws JC
    {
        setFound(item);
    }

    protected final void S(int index) throws JC
    {
        setFoundByIndex(index);
    }

    /** The summary the items are sorted by, or null. */
    protected final YS V()
    {
        return getTwiceEnteredSource();
    }

    /** The sort values of the items. */
    protected final PivotField.AutoSort t()
    {
        return getAutoSort();
    }

    /** Whether the items are sorted automatically (and cannot be moved). */
    protected final boolean Y()
    {
        return isAutomatic();
    }

    /** Whether the items sort descending. */
    protected final boolean i()
    {
        return isAllItemsHidden();
    }

    protected final boolean f()
    {
        return isCanDragToHide();
    }

    protected final boolean j()
    {
        return isCanDragToPage();
    }

    /** The field whose items the item filters of rules name. */
    protected final JB v()
    {
        // The field itself; item filters of rules hold it and compare fields by identity.
        return this;
    }

    /** Whether some but not all items show: a page field then shows that several are chosen. */
    protected final boolean r()
    {
        // Of 5 items, 2 shown gives true, while 1 shown or all 5 shown give false, as does an
        // empty field.
        int shown = 0;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (!getItem(i).isHidden()) {
                shown++;
            }
        }
        return shown > 1 && shown < count;
    }

    /** An item was hidden or shown. */
    protected final void T(boolean hidden)
    {
        // Hiding an item means not all show, with no scan; showing one scans from the end and
        // stops at the first hidden item. An empty field counts as all shown.
        boolean all = !hidden;
        for (int i = getItemCount(); all && --i >= 0; ) {
            all = !getItem(i).isHidden();
        }
        setAllItemsShown(all);
    }

    /** An item's detail was hidden or shown: the table is laid out again. */
    protected final void R(boolean hideDetail)
    {
        QI().Z();
    }

    /** Reads the items from the cache field again; the field must not have too many items. */
    protected final void II()
    {
        try {
            reload();
        } catch (JC e) {
            // JC is checked; wrapping it spares callers from declaring it, and it arrives as the
            // cause of an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Builds the items of a field that had none, as an unplaced field keeps none. */
    protected final void CI() throws JC
    {
        rebuild(true, false);
    }

    /** Takes the grouping off the field and refreshes the cache. */
    protected final void GI() throws CellException
    {
        PivotCollectionBase calc = getDefinition().W();
        // Nothing happens for an ungrouped field; the cache is refreshed only after a grouping was
        // taken off.
        if (calc != null) {
            calc.ungroup();
            QI().getCache().z();
        }
    }
}
