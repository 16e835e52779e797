package V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import BI.AS;
import BI.CZ;
import BI.II_2;
import BI.T_2;

import R.PZ;

import com.mirafen.CellException;

/**
 * A field of a pivot cache: its shared items (one per distinct value), the item of each record,
 * the kinds of value it holds, its calculated items and its grouping (W(), a derivation: ND and
 * HC group it in place, BA groups it into another field).
 */
public class BZ extends BI.FJ
{
    /**
     * A pivot field that uses the cache field; asked before the cache field changes.
     */
    public interface Listener
    {
        void onAddCalcItemEvent() throws BI.KF;

        void onAlternateBifValueStorageEvent() throws BI.KF;
    }

    /**
     * The number values of a cache column.
     */
    public static class CacheDoubleArray extends BI.SZ
    {
    }

    private final UZ cache;
    private T_2 name;
    private final ArrayList<WZ> items = new ArrayList<WZ>();
    private final HashMap<Object, WZ> byKey = new HashMap<Object, WZ>();
    /** The item of each record, as read. */
    private final ArrayList<WZ> records = new ArrayList<WZ>();
    private PivotCollectionBase derivation;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();
    private final HashMap<IC, TB.Item> formulas = new HashMap<IC, TB.Item>();
    private BI.GS format;
    /** Grouped in place (ND, HC). */
    private boolean groupedInPlace;
    /** Another field is derived from this one. */
    private boolean hasExtra;
    /** The items must be built again from the records. */
    private boolean stale;
    private boolean hasString, hasBlank, hasDate, hasNonNumber, hasNumber, hasInteger;

    BZ(UZ cache, T_2 name)
    {
        this.cache = cache;
        this.name = name;
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        return new BZ((UZ)BI.AC.getDstCopy(cache, ei), new T_2(name));
    }

    @Override
    protected void Z(II_2 src, BI.EI ei)
    {
        // byKey is rebuilt from the copies, so lookups in the copy return the copied items.
        BZ from = (BZ)src;
        items.clear();
        byKey.clear();
        for (WZ item : from.items) {
            WZ copy = (WZ)item.getDstCopy(ei);
            items.add(copy);
            byKey.put(copy.getKey(), copy);
        }
        records.clear();
        for (WZ rec : from.records) {
            records.add(rec != null ? (WZ)rec.getDstCopy(ei) : null);
        }
        derivation = (PivotCollectionBase)BI.AC.getDstCopy(from.derivation, ei);
        for (java.util.Map.Entry<IC, TB.Item> e : from.formulas.entrySet()) {
            // Only the keys are copied. The formula objects are shared with the source field.
            formulas.put((IC)e.getKey().getDstCopy(ei), e.getValue());
        }
        format = from.format;
        groupedInPlace = from.groupedInPlace;
        hasExtra = from.hasExtra;
        hasString = from.hasString;
        hasBlank = from.hasBlank;
        hasDate = from.hasDate;
        hasNonNumber = from.hasNonNumber;
        hasNumber = from.hasNumber;
        hasInteger = from.hasInteger;
        super.Z(src, ei);
    }

    public void addListener(Listener l)
    {
        listeners.add(l);
    }

    public void removeListener(Listener l)
    {
        listeners.remove(l);
    }

    public T_2 getName()
    {
        return name;
    }

    void setName(T_2 name)
    {
        this.name = name;
    }

    public int getIndex()
    {
        return cache.indexOf(this);
    }

    /** The cache. */
    public UZ Q()
    {
        return cache;
    }

    /** The number format of the field's values, as the source cells had it. */
    public BI.GS R()
    {
        return format;
    }

    // ---- items ----

    public WZ C(int index)
    {
        return items.get(index);
    }

    public WZ J(int index)
    {
        return items.get(index);
    }

    public WZ J(short index)
    {
        return items.get(index);
    }

    /** The item in the order of the source. */
    public WZ D(int index)
    {
        return items.get(index);
    }

    public int z()
    {
        return items.size();
    }

    public int c()
    {
        return items.size();
    }

    public int b()
    {
        return items.size();
    }

    public int getItemCount()
    {
        return items.size();
    }

    public boolean hasSharedItems()
    {
        return !items.isEmpty();
    }

    /** The item of this field with the value of the given one, or null. */
    public WZ C(WZ value)
    {
        return value != null ? byKey.get(value.getKey()) : null;
    }

    /** Adds the item unless one with its value is there. */
    public void I(WZ item)
    {
        // An item whose key is already there is ignored. A new one gets its place at the end as
        // its legacy index.
        if (!byKey.containsKey(item.getKey())) {
            item.setLegacyNewIndex(items.size());
            items.add(item);
            byKey.put(item.getKey(), item);
        }
    }

    /** Makes room for size items. */
    public void A(int size)
    {
        items.ensureCapacity(size);
    }

    /** Drops all items. */
    public void i()
    {
        items.clear();
        byKey.clear();
    }

    /** Adds the blank item. */
    public void O(boolean used)
    {
        add(new KI(), used);
    }

    /** Adds the item of a number. */
    public void I(double value, boolean used)
    {
        add(new NI(value), used);
    }

    private void add(WZ item, boolean used)
    {
        // The used mark goes on the item in the list, whether that item is the new one or an equal
        // one already there.
        WZ known = C(item);
        if (known == null) {
            I(item);
            known = item;
        }
        if (used) {
            known.setUsed();
        }
    }

    /**
     * Puts a group item with the label at the index (-1: at the end); used marks an item that
     * records will map to.
     */
    public void I(T_2 label, int index, boolean used)
    {
        DZ item = new DZ(new T_2(label));
        // An index out of range appends. Replacing an item drops the old item's key from byKey.
        if (index < 0 || index >= items.size()) {
            items.add(item);
        } else {
            byKey.remove(items.get(index).getKey());
            items.set(index, item);
        }
        byKey.put(item.getKey(), item);
        if (used) {
            item.setUsed();
        }
    }

    /** Numbers the items by their place. */
    public void l()
    {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setLegacyNewIndex(i);
        }
    }

    /** Fails when the field has more items than a pivot field can show. */
    public void m() throws JC
    {
        // More than 32500 items fails.
        if (items.size() > 32500) {
            throw new JC(JC.eTooManyItems);
        }
    }

    // ---- records ----

    /** Drops the records. */
    public void Y()
    {
        records.clear();
    }

    /** Adds a record with the item. */
    public void Z(WZ item)
    {
        records.add(item);
    }

    /** Adds a record with the value (the value of a source cell). */
    void add(AS value)
    {
        // Only the first number sets the format. Logical values are tested before empty ones, and
        // everything else is read as text.
        WZ item;
        if (value.isNumber()) {
            item = new NI(value.m_nNumber);
            if (format == null) {
                format = value.getValueFormat();
            }
        } else if (value.isLogical()) {
            item = new LI(value.m_nNumber != 0);
        } else if (value.isEmpty()) {
            item = new KI();
        } else {
            T_2 text = new T_2();
            value.getText(text, cache.K());
            item = new DZ(text);
        }
        records.add(item);
        stale = true;
    }

    /** The item of the record: its range item when the field is grouped in place. */
    public WZ B(int record)
    {
        return derivation instanceof ED ? derivation.getDerivedRecord(record) : records.get(record);
    }

    /** The value of the record as read. */
    public WZ getRecordValue(int record)
    {
        return records.get(record);
    }

    /** Marks that the items must be built again from the records. */
    public void P(boolean stale)
    {
        this.stale = stale;
    }

    /** Builds the items again from the records (a grouping is gone). */
    public void P()
    {
        stale = true;
        d();
    }

    /**
     * Brings the items up to date with the records and sets the kinds of value; each record
     * then refers to the field's item of its value.
     */
    public void d()
    {
        // A field grouped in place keeps its items and kinds of value as they are. P() cannot
        // rebuild it either.
        if (!stale || groupedInPlace) {
            return;
        }
        stale = false;
        // The items of values still found are kept, so the pivot fields' items go on naming
        // them; an item that no record has any more is marked unused and leaves them.
        HashMap<Object, WZ> old = new HashMap<Object, WZ>(byKey);
        for (WZ item : items) {
            item.setUnusedIndexFlag();
        }
        i();
        hasString = hasBlank = hasDate = hasNonNumber = hasNumber = false;
        // hasInteger starts true and is cleared by any number that is not whole. Example: 2 and -3
        // keep it, and 3.5 clears it because IEEEremainder(3.5, 1) is -0.5.
        hasInteger = true;
        for (int r = 0; r < records.size(); r++) {
            WZ value = records.get(r);
            if (value == null) {
                continue;
            }
            WZ item = C(value);
            if (item == null) {
                // A value seen before gets its old item back. A new value becomes an item itself.
                item = old.getOrDefault(value.getKey(), value);
                I(item);
            }
            // Each record now holds the field's own item, so records of one value share one
            // object. CJ looks records up by identity.
            records.set(r, item);
            if (value instanceof KI) {
                hasBlank = true;
            } else if (value.isNumber()) {
                hasNumber = true;
                hasInteger &= Math.IEEEremainder(value.C(), 1) == 0;
            } else {
                hasNonNumber = true;
                hasString |= value.isString();
                hasDate |= value.isDate();
            }
        }
        // With no numbers at all, hasInteger ends false.
        hasInteger &= hasNumber;
        // Calculated items come after the items of the records.
        for (IC item : formulas.keySet()) {
            I(item);
        }
    }

    // ---- kinds of value ----

    public void G(boolean on)
    {
        hasString = on;
    }

    public void S(boolean on)
    {
        hasBlank = on;
    }

    public void H(boolean on)
    {
        hasDate = on;
    }

    public void A(boolean on)
    {
        hasNonNumber = on;
    }

    public void F(boolean on)
    {
        hasNumber = on;
    }

    public void J(boolean on)
    {
        hasInteger = on;
    }

    /** Whether all numbers are whole. */
    public boolean F()
    {
        return hasInteger;
    }

    /** Whether the values can be grouped by number ranges. */
    public boolean E()
    {
        // Blanks do not prevent range grouping.
        return hasNumber && !hasString && !hasDate;
    }

    /** Whether the values can be grouped by dates. */
    public boolean M()
    {
        return hasDate && !hasString && !hasNumber;
    }

    public boolean containsString()
    {
        return hasString;
    }

    public boolean containsBlank()
    {
        return hasBlank;
    }

    public boolean containsDate()
    {
        return hasDate;
    }

    public boolean containsNumber()
    {
        return hasNumber;
    }

    public boolean containsInteger()
    {
        return hasInteger;
    }

    public boolean containsNonDate()
    {
        return hasNumber || hasString || hasBlank;
    }

    public boolean containsSemiMixedTypes()
    {
        return hasString || hasBlank;
    }

    public boolean containsMixedTypes()
    {
        // Blanks are not a kind here. Example: numbers with blanks give 1 kind, so false.
        int kinds = (hasString ? 1 : 0) + (hasNumber ? 1 : 0) + (hasDate ? 1 : 0);
        return kinds > 1;
    }

    private double[] numberRange()
    {
        // With no record taken, min stays Double.MAX_VALUE and max -Double.MAX_VALUE, so min is
        // above max.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (WZ rec : records) {
            if (rec != null && rec.Z()) {
                min = Math.min(min, rec.C());
                max = Math.max(max, rec.C());
            }
        }
        return new double[] { min, max };
    }

    public double getMinValue()
    {
        return numberRange()[0];
    }

    public double getMaxValue()
    {
        return numberRange()[1];
    }

    public String getMinDate()
    {
        return BI.OB.CalendarToString(calendar(numberRange()[0]));
    }

    public String getMaxDate()
    {
        return BI.OB.CalendarToString(calendar(numberRange()[1]));
    }

    private Calendar calendar(double serial)
    {
        CZ tm = new CZ(serial);
        tm.numberToDateTime(cache.K().getBasicLocaleInfo(), serial, 3);
        // GregorianCalendar counts months from 0, CZ from 1.
        return new GregorianCalendar(tm.m_nYear, tm.m_nMonth - 1, tm.m_nDay, tm.m_nHour,
                tm.m_nMinute, tm.m_nSecond);
    }

    // ---- grouping ----

    /** The derivation of the field, or null. */
    public PivotCollectionBase W()
    {
        return derivation;
    }

    public void I(PivotCollectionBase derivation)
    {
        this.derivation = derivation;
    }

    /** Whether the field is grouped in place. */
    public boolean D()
    {
        return groupedInPlace;
    }

    public void D(boolean on)
    {
        groupedInPlace = on;
    }

    /** Whether another field is derived from this one. */
    public boolean G()
    {
        return hasExtra;
    }

    public void B(boolean on)
    {
        hasExtra = on;
    }

    /** Whether the field is derived from another field. */
    public boolean J()
    {
        return derivation != null && derivation.getOwn() != null;
    }

    /** Whether the field is grouped (the old kind of grouping is kept in the item order). */
    public boolean B()
    {
        return derivation != null;
    }

    /** Whether the field has a group definition. */
    public boolean X()
    {
        return derivation != null;
    }

    /** Whether the grouped field keeps items of its own (grouping in place). */
    public boolean T()
    {
        return derivation instanceof ED;
    }

    public boolean isTextGroup()
    {
        return derivation instanceof BA;
    }

    public boolean isDateGroup()
    {
        return derivation instanceof HC;
    }

    /** The date unit (HC numbers them), 7 for number ranges. */
    public int getGroupBy()
    {
        return derivation instanceof HC ? ((HC)derivation).getGroupBy() : 7;
    }

    private ED ranges()
    {
        // Fails unless the derivation is an ED. getStartNum to wantAutoEnd therefore require T().
        return (ED)derivation;
    }

    public double getStartNum()
    {
        return ranges().getInitialValue();
    }

    public double getEndNum()
    {
        return ranges().getFinalValue();
    }

    public Calendar getStartDate()
    {
        return calendar(ranges().getInitialValue());
    }

    public Calendar getEndDate()
    {
        return calendar(ranges().getFinalValue());
    }

    public double getGroupInterval()
    {
        return ranges().getIncrement();
    }

    public boolean wantAutoStart()
    {
        return ranges().useDefaultInitialValue();
    }

    public boolean wantAutoEnd()
    {
        return ranges().useDefaultFinalValue();
    }

    public int getGroupLabelCount()
    {
        return items.size();
    }

    public WZ getGroupLabel(int index)
    {
        return items.get(index);
    }

    /** The field this one groups (the base of a discrete grouping). */
    public int getBase00()
    {
        return cache.indexOf(derivation.getOwn());
    }

    /** The grouping field made from this one, if any. */
    public boolean hasParent()
    {
        return derivation != null && derivation.getExtra() != null;
    }

    public int getParent()
    {
        return cache.indexOf(derivation.getExtra());
    }

    /** The items of the base field, each with the group item that it belongs to. */
    public int getDiscreteItemCount()
    {
        // Requires a derivation. This holds for getBase00, getParent and getDiscreteItem too.
        return derivation.getOwn().z();
    }

    public int getDiscreteItem(int index)
    {
        WZ base = derivation.getOwn().C(index);
        // Items are compared by identity. The result is the index of the base item itself, or of
        // the DZ group holding it, and -1 when neither is found.
        for (int g = 0; g < items.size(); g++) {
            WZ group = items.get(g);
            if (group == base) {
                return g;
            }
            if (group instanceof DZ) {
                DZ dz = (DZ)group;
                for (int m = dz.I(); --m >= 0; ) {
                    if (dz.I(m) == base) {
                        return g;
                    }
                }
            }
        }
        return -1;
    }

    // ---- calculated items and fields ----

    /** Whether the field is a calculated field (ZC). */
    public boolean K()
    {
        return false;
    }

    /** Calculated fields go to the data area only. */
    public boolean Z()
    {
        return K();
    }

    /** The formula of a calculated field; a field of the source has none. */
    public String getFormula00()
    {
        return "";
    }

    /** Whether the field has calculated items. */
    public boolean q()
    {
        return !formulas.isEmpty();
    }

    /** The number of calculated items. */
    public int L()
    {
        return formulas.size();
    }

    public int getCalculatedItemCount()
    {
        return formulas.size();
    }

    /** Adds a calculated item with its formula; the pivot fields may refuse it. */
    public void putCalculatedItem(T_2 itemName, PZ formula, QD names, BI.E_2 context)
            throws CellException
    {
        // Listeners are asked over a copy of the list, so a listener may remove itself. One that
        // throws stops the item from being added.
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onAddCalcItemEvent();
        }
        IC item = new IC(new T_2(itemName));
        formulas.put(item, new TB.Item(formula, cache.getBook()));
        I(item);
    }

    /** Removes the calculated item. */
    public void I(WZ item, QD names)
    {
        if (formulas.remove(item) != null) {
            items.remove(item);
            byKey.remove(item.getKey());
            // Renumbering keeps each legacy index equal to the item's place after the removal.
            l();
        }
    }
}
