package BI;

import java.util.BitSet;

/**
 * A property set with two flags per property, keyed by the property's position
 * (NZ.EProperty.getValue()): "defined" (the set carries a value for the property) and "used"
 * (the property takes part when the set is applied). Defining a property also uses it.
 * <p>
 * Each flag set is kept as an "all" state plus the positions that differ from it, so that
 * setAllDefined and useAll cover every property of the kind without knowing how many there are.
 */
public abstract class OZ implements NZ, MB, II_2
{
    /**
     * A flag reads as the all state XOR its toggle bit, e.g. all defined with bit 3 set leaves
     * position 3 undefined.
     */
    private boolean m_bAllDefined;
    private final BitSet m_definedToggles = new BitSet();
    private boolean m_bAllUsed;
    private final BitSet m_usedToggles = new BitSet();
    /** The EProperty subclass of the properties seen so far, or null. */
    private Class<?> m_kind;

    /**
     * The owner (a cell format, a shape property set) is kept by the subclasses that need it.
     */
    protected OZ(Object owner)
    {
    }

    /**
     * Copy constructor: the new set starts with the flags of the source.
     */
    protected OZ(OZ src, EI ei)
    {
        copyFlags(src);
    }

    /**
     * Called when the object is created: nothing is defined or used.
     */
    public void init()
    {
        m_bAllDefined = false;
        m_definedToggles.clear();
        m_bAllUsed = false;
        m_usedToggles.clear();
    }

    /**
     * Checks that the property belongs to this set. The default accepts every property.
     */
    public void validateProperty(NZ.EProperty property) throws OC
    {
    }

    public void setDefineProp(NZ.EProperty property, boolean defined)
    {
        int pos = position(property);
        // The bit is set only where the flag differs from the all state.
        m_definedToggles.set(pos, defined != m_bAllDefined);
        if (defined) {
            // Defining also marks the property used; undefining leaves its used flag alone.
            m_usedToggles.set(pos, !m_bAllUsed);
        }
    }

    public boolean isDefineProp(NZ.EProperty property)
    {
        return m_bAllDefined != m_definedToggles.get(position(property));
    }

    public boolean isUseProp(NZ.EProperty property)
    {
        return m_bAllUsed != m_usedToggles.get(position(property));
    }

    /**
     * Like isDefineProp, for the public API: a property of another kind is never defined here.
     */
    public boolean isDefined(NZ.EProperty property)
    {
        try {
            validateProperty(property);
        } catch (OC e) {
            return false;
        }
        return isDefineProp(property);
    }

    /**
     * Like setDefineProp, for the public API: a property of another kind is ignored.
     */
    public void setDefined(NZ.EProperty property, boolean defined)
    {
        try {
            validateProperty(property);
        } catch (OC e) {
            return;
        }
        setDefineProp(property, defined);
    }

    /**
     * Whether any property is defined.
     */
    public boolean isDefined()
    {
        return any(m_bAllDefined, m_definedToggles);
    }

    public void setAllDefined(boolean defined)
    {
        m_bAllDefined = defined;
        m_definedToggles.clear();
    }

    /**
     * Whether any property is used.
     */
    public boolean isUsed()
    {
        return any(m_bAllUsed, m_usedToggles);
    }

    public void useAll()
    {
        m_bAllUsed = true;
        m_usedToggles.clear();
    }

    /**
     * Takes over the defined and used flags of the source set.
     */
    public void copy(II_2 src, EI ei)
    {
        // src must be an OZ; any other II_2 throws ClassCastException.
        copyFlags((OZ)src);
    }

    /**
     * 0 when the other set has the same properties defined, otherwise 1.
     */
    public int compare(II_2 other, EI ei)
    {
        OZ o = (OZ)other;
        // Same all state: the flags match only when the toggle sets match bit for bit.
        if (m_bAllDefined == o.m_bAllDefined) {
            return m_definedToggles.equals(o.m_definedToggles) ? 0 : 1;
        }
        // One side is "all defined": equal only when neither lists an exception.
        return m_definedToggles.isEmpty() && o.m_definedToggles.isEmpty() ? 1 : compareByKind(o);
    }

    private int compareByKind(OZ o)
    {
        Class<?> kind = m_kind != null ? m_kind : o.m_kind;
        int n = kind == null ? 0 : NZ.EProperty.countOf(kind);
        for (int i = 0; i < n; i++) {
            if ((m_bAllDefined != m_definedToggles.get(i)) != (o.m_bAllDefined != o.m_definedToggles.get(i))) {
                return 1;
            }
        }
        // Without a known kind there is no count to check positions against, so the sets count as
        // different.
        return n == 0 ? 1 : 0;
    }

    private void copyFlags(OZ src)
    {
        m_bAllDefined = src.m_bAllDefined;
        m_definedToggles.clear();
        // The fields are final, so the source bits are copied into this set's own BitSets.
        m_definedToggles.or(src.m_definedToggles);
        m_bAllUsed = src.m_bAllUsed;
        m_usedToggles.clear();
        m_usedToggles.or(src.m_usedToggles);
        // A kind already seen is kept; the source only fills an unknown one.
        if (m_kind == null) {
            m_kind = src.m_kind;
        }
    }

    private int position(NZ.EProperty property)
    {
        // The first property seen fixes the kind whose count any and compareByKind use.
        if (m_kind == null) {
            m_kind = property.getClass();
        }
        return property.getValue();
    }

    /**
     * Whether any flag is set, given the "all" state and the positions that differ from it.
     */
    private boolean any(boolean all, BitSet toggles)
    {
        if (!all) {
            return !toggles.isEmpty();
        }
        // All set except the listed positions: something is left unless every property of the
        // kind is listed.
        int n = m_kind == null ? 0 : NZ.EProperty.countOf(m_kind);
        // With no known kind an all-set state counts as set; e.g. a kind of 5 with 5 toggles
        // leaves none.
        return n == 0 || toggles.cardinality() < n;
    }
}
