package O;

import BI.EI;
import BI.II_2;
import BI.NZ;

import java.util.BitSet;

/**
 * Border part of a cell format. Besides the defined flags of a property set it keeps a
 * "changed" flag per property: set by the setters of the subclass, cleared after loading, so
 * that a write touches only the borders set since.
 */
public abstract class ZI_2 extends BI.OZ
{
    private CI_2 owner;
    private final BitSet changed = new BitSet();

    protected ZI_2(CI_2 owner)
    {
        super(owner);
        this.owner = owner;
    }

    /**
     * Copy constructor: the copy belongs to the copy of the source's owner where the context
     * made one. The flags are taken over by copy.
     */
    protected ZI_2(ZI_2 src, EI ei)
    {
        super(src, ei);
        Object dstOwner = ei != null ? ei.getDstCopy(src.owner) : null;
        owner = dstOwner instanceof CI_2 ? (CI_2) dstOwner : src.owner;
        // Unlike the values of a font part, the changed flags already come over here.
        changed.or(src.changed);
    }

    /**
     * Called when the object is created: nothing defined, nothing changed.
     */
    public void init()
    {
        super.init();
        // A new part starts with nothing to write.
        changed.clear();
    }

    public UI getPalette()
    {
        return owner.getPalette();
    }

    /**
     * The RGB of a colour value (a palette index or a marked RGB value).
     */
    public int getRGB(int color)
    {
        return getPalette().getRGB(color);
    }

    public void setChangeProp(NZ.EProperty property, boolean value)
    {
        // The property's value is its bit position.
        changed.set(property.getValue(), value);
    }

    /** Whether any property was changed. */
    public boolean isChanged()
    {
        return !changed.isEmpty();
    }

    public boolean isChangedAndDefined(NZ.EProperty property)
    {
        // A border counts only when it was both changed since loading and is defined.
        return changed.get(property.getValue()) && isDefineProp(property);
    }

    /**
     * Marks every property changed, or none. A border part has only a few properties (one per
     * edge), so positions 0 to 63 cover them all.
     */
    public void setAllChanged(boolean value)
    {
        changed.clear();
        if (value)
            changed.set(0, 64);
    }

    public void copy(II_2 src, EI ei)
    {
        super.copy(src, ei);
        // Clearing first drops flags that only this part had, so the result matches the source
        // exactly.
        changed.clear();
        changed.or(((ZI_2) src).changed);
    }
}
