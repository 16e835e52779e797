package S;

import BI.EI;
import BI.FJ;
import BI.T_2;

import java.util.Map;
import java.util.TreeMap;

/**
 * Property set of a shape: drawing properties by number (4 rotation, 385 fill colour, 448 line
 * colour, 459 line width, 896 name, ...). Values are Boolean, Integer, Double or String; a
 * property that was never put reads as its default: true for 380, 383 and 443 (line and fill
 * used, filled), white fill and back colours, an opacity of 1, a line width of 9525 EMUs (0.75 pt), otherwise false, 0, 0.0 or
 * "". Properties come in sets of 64
 * (320..383 geometry, 384..447 fill, 448..511 line, ...), which getHashCode and equalsSet compare.
 */
public abstract class MC extends FJ
{
    /**
     * Read only by get, and only for a property that was never put; an explicit value always wins,
     * even false or 0.
     */
    private static final TreeMap<Short, Object> DEFAULTS = new TreeMap<Short, Object>();
    static {
        DEFAULTS.put((short) 380, Boolean.TRUE);
        DEFAULTS.put((short) 383, Boolean.TRUE);
        DEFAULTS.put((short) 443, Boolean.TRUE);
        DEFAULTS.put((short) 385, Integer.valueOf(0xffffff));
        DEFAULTS.put((short) 386, Double.valueOf(1));
        DEFAULTS.put((short) 387, Integer.valueOf(0xffffff));
        DEFAULTS.put((short) 459, Integer.valueOf(9525));
        DEFAULTS.put((short) 959, Boolean.TRUE); // printed
    }

    /**
     * Sorted by number, so subSet can take a set of 64 as one key range.
     */
    private TreeMap<Short, Object> props = new TreeMap<Short, Object>();
    /** Numbers of the properties that hold an image ID of the drawing group's image table. */
    private TreeMap<Short, Boolean> blipProps = new TreeMap<Short, Boolean>();
    /** Cached getHashCode results by set, dropped on change. */
    private TreeMap<Short, Integer> hashes = new TreeMap<Short, Integer>();
    /** The property set this one was copied from, null for an original. */
    private MC source;

    protected MC()
    {
    }

    protected MC(MC src, EI ei)
    {
        super(src, ei);
        source = src;
    }

    @Override
    protected void Z(BI.II_2 srcObj, EI ei)
    {
        MC src = (MC) srcObj;
        // The copy gets maps of its own, so a put on it leaves the source unchanged.
        props = new TreeMap<Short, Object>(src.props);
        blipProps = new TreeMap<Short, Boolean>(src.blipProps);
        // The cache starts empty and is filled again by getHashCode on demand.
        hashes = new TreeMap<Short, Integer>();
    }

    /**
     * The property set this one was copied from, or null.
     */
    MC TI()
    {
        return source;
    }

    public void invalidate()
    {
        hashes.clear();
    }

    private void put(short id, Object value)
    {
        props.put(id, value);
        // Drops only the cached hash of the set holding id; for example 459 & ~63 = 448, the line
        // set.
        hashes.remove((short) (id & ~63));
    }

    public void putBool(short id, boolean value)
    {
        put(id, Boolean.valueOf(value));
    }

    public void putInt(short id, int value)
    {
        put(id, Integer.valueOf(value));
    }

    public void putDouble(short id, double value)
    {
        put(id, Double.valueOf(value));
    }

    public void putString(short id, String value)
    {
        // A null value is stored as "", so getString never reads null.
        put(id, value == null ? "" : value);
    }

    /**
     * Stores an image ID (index in the image table plus one, 0 for none).
     */
    public void putBlipID(short id, int blipId)
    {
        put(id, Integer.valueOf(blipId));
        // Marks id for setRefCounts; a later putInt on the same id keeps the mark.
        blipProps.put(id, Boolean.TRUE);
    }

    private Object get(short id)
    {
        Object v = props.get(id);
        return v != null ? v : DEFAULTS.get(id);
    }

    public boolean getBool(short id)
    {
        Object v = get(id);
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        // A String or a missing value reads as false.
        return v instanceof Number && ((Number) v).doubleValue() != 0;
    }

    public int getInt(short id)
    {
        Object v = get(id);
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? 1 : 0;
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(short id)
    {
        Object v = get(id);
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? 1 : 0;
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /**
     * Puts the string property into dst (a new buffer when dst is null) and returns it.
     */
    public T_2 getString(short id, T_2 dst)
    {
        // Reads props directly, so defaults do not apply here; a property never put gives "".
        Object v = props.get(id);
        if (dst == null)
            dst = new T_2();
        dst.init(v instanceof String ? (String) v : "");
        return dst;
    }

    /**
     * Counts a reference in the drawing group's image table for each image this set uses.
     */
    public void setRefCounts(X_2 dgg)
    {
        for (Short id : blipProps.keySet()) {
            int blipId = getInt(id);
            // 0 means no image; the table index is the ID minus one.
            if (blipId > 0)
                dgg.m_imageTable.addRef(blipId - 1);
        }
    }

    /**
     * Hash of the properties of the set of 64 that starts at setId.
     */
    public int getHashCode(short setId)
    {
        Integer h = hashes.get(setId);
        if (h == null) {
            // Covers only properties that were put; defaults are not counted.
            h = Integer.valueOf(subSet(setId).hashCode());
            hashes.put(setId, h);
        }
        return h.intValue();
    }

    /**
     * Whether both sets hold the same properties in the set of 64 that starts at setId.
     */
    public boolean equalsSet(MC other, short setId)
    {
        // A property put to its default value and one never put compare as different.
        return subSet(setId).equals(other.subSet(setId));
    }

    private Map<Short, Object> subSet(short setId)
    {
        // The upper key is exclusive; setId should be a multiple of 64 to match the keys that put
        // drops.
        return props.subMap(setId, (short) (setId + 64));
    }
}
