package V;

import java.util.ArrayList;
import java.util.Iterator;

import BI.II_2;

/**
 * A rule naming part of a pivot table: the title of a field, or the data items that pass the
 * rule's item filters (DD). Rules carry data (formats, calculated item formulas) for the part.
 */
public class ZS extends BI.FJ
{
    /**
     * What a rule carries for its part.
     */
    public interface Data
    {
    }

    /**
     * A list of rules.
     */
    public static class Array extends BI.S_2
    {
        public Array()
        {
            super(ZS.class);
        }

        public ZS I(int index)
        {
            return (ZS)getObject(index);
        }

        public Iterator<Object> iterator()
        {
            // The iterator walks a snapshot, so changing the list meanwhile neither fails nor
            // shows up in the iteration.
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < getSize(); i++) {
                list.add(getObject(i));
            }
            return list.iterator();
        }
    }

    /**
     * Title rules match by field only; data item rules match by their filters.
     */
    private static final int FIELD_TITLE = 1;
    private static final int DATA_ITEMS = 2;

    private int kind;
    private CJ pivot;
    private UZ cache;
    private BF field;
    /** The options the rule was made with; rules with other options name other parts. */
    private boolean[] options;
    private ArrayList<DD> filters = new ArrayList<DD>();
    private Data data;

    private ZS(int kind, CJ pivot, UZ cache, BF field, boolean[] options)
    {
        this.kind = kind;
        this.pivot = pivot;
        this.cache = cache;
        this.field = field;
        this.options = options;
    }

    public static ZS createFieldTitleRule(CJ pivot, BF field)
    {
        // A title rule has no options. Cell and item matching then look at its field alone, never
        // at its filters.
        return new ZS(FIELD_TITLE, pivot, null, field, new boolean[0]);
    }

    public static ZS createDataItemsRule(CJ pivot, boolean a, boolean b, boolean c)
    {
        return new ZS(DATA_ITEMS, pivot, null, null, new boolean[] { a, b, c });
    }

    /** A rule over the items of a cache, for all pivot tables that use it. */
    public static ZS createDataItemsRule(UZ cache, boolean a, boolean b)
    {
        // Without a pivot, cell matching compares each table's cache with this one instead.
        return new ZS(DATA_ITEMS, null, cache, null, new boolean[] { a, b });
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        // This is an empty shell for copying; Z then fills every member from the source.
        return new ZS(kind, null, null, null, null);
    }

    @Override
    protected void Z(II_2 src, BI.EI ei)
    {
        ZS from = (ZS)src;
        pivot = (CJ)BI.AC.getDstCopy(from.pivot, ei);
        cache = (UZ)BI.AC.getDstCopy(from.cache, ei);
        field = (BF)BI.AC.getDstCopy(from.field, ei);
        // Options and filters are copied so that the copy never shares them, and each filter is
        // copied for this rule.
        options = from.options.clone();
        filters = new ArrayList<DD>();
        for (DD f : from.filters) {
            filters.add(f.copyFor(this, ei));
        }
        data = (Data)BI.AC.getDstCopy(from.data, ei);
        super.Z(src, ei);
    }

    public void addFilter(DD filter)
    {
        filters.add(filter);
    }

    /** The data of the rule. */
    protected Data F()
    {
        return data;
    }

    /** Sets the data of the rule. */
    protected void I(Data data)
    {
        this.data = data;
    }

    private boolean sameKind(ZS other)
    {
        // Tables, caches and fields compare by identity and options by value, so rules from
        // different factory methods never match.
        return kind == other.kind && pivot == other.pivot && cache == other.cache
                && field == other.field && java.util.Arrays.equals(options, other.options);
    }

    /**
     * Whether this rule names all of the other's part: for each filter of this rule the other
     * has one on the same field that lets through no more items.
     */
    public boolean supersedes(ZS other)
    {
        if (!sameKind(other)) {
            return false;
        }
        // A rule without filters supersedes every rule of its kind. Filters that only the other
        // rule has just narrow its part further.
        for (DD mine : filters) {
            boolean narrower = false;
            for (DD theirs : other.filters) {
                if (theirs.within(mine)) {
                    narrower = true;
                    break;
                }
            }
            if (!narrower) {
                return false;
            }
        }
        return true;
    }

    /** Whether the two rules name the same part. */
    protected boolean I(ZS other)
    {
        // Two rules are equal when each supersedes the other, whatever the order of their filters.
        return supersedes(other) && other.supersedes(this);
    }

    /** Whether the rule names the item of the field (item null: the field's title). */
    protected boolean I(A_2 f, K_2 item)
    {
        if (kind == FIELD_TITLE) {
            return field == f && item == null;
        }
        for (DD filter : filters) {
            // Here one filter containing the item is enough, unlike cell matching, where every
            // filter must pass. A null item only matches a title rule.
            if (filter.getField() == f && item != null && filter.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the cell of the pivot table belongs to the rule's part. */
    protected boolean I(CJ p, int row, int col)
    {
        // A table's rule matches only that table; a cache's rule matches every table built on the
        // cache.
        if (pivot != null ? p != pivot : p.getCache() != cache) {
            return false;
        }
        if (kind == FIELD_TITLE) {
            U_2 area = field.getArea();
            // A field outside any area has no title cell.
            return area != null && area.getField(row, col) == field;
        }
        for (DD filter : filters) {
            K_2 item = p.getItemAt(filter.getField(), row, col);
            // A cell with no item on a filter's field fails the rule.
            if (item == null || !filter.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the record of a row or column area, up to position k, passes the filters on the
     * area's fields.
     */
    protected boolean I(PJ area, KD.Record record, int k)
    {
        // Title rules never match records.
        if (kind != DATA_ITEMS) {
            return false;
        }
        for (DD filter : filters) {
            int pos = area.C(filter.getField());
            // Filters on fields outside the area, or placed after k, are skipped. With k 1, only
            // positions 0 and 1 are checked.
            if (pos >= 0 && pos <= k && !filter.contains(record.I(pos))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the rule names fields that are gone. */
    protected boolean I()
    {
        if (field != null && field.isDeleted()) {
            return true;
        }
        for (DD filter : filters) {
            if (filter.getField().isDeleted()) {
                return true;
            }
        }
        return false;
    }

    /** The one field that the rule names. */
    public BF getField() throws QS
    {
        if (field != null) {
            return field;
        }
        // Without a field of its own, the rule must have exactly one filter; none or several throw
        // QS.
        if (filters.size() == 1) {
            return filters.get(0).getField();
        }
        throw new QS(QS.eNoSingleField);
    }

    /** After a layout: the filters drop the items that left their fields. */
    protected void J()
    {
        for (DD filter : filters) {
            filter.J();
        }
    }
}
