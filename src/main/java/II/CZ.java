/*
 * Key object pairing a shape, a size and an index, which is -1 when none is given, with
 * value-based equals and hashCode.
 */
package II;

import O.PZ;

import S.MC;

public class CZ {

    short index;
    MC shape;
    PZ size;

    public CZ() {
    }

    public CZ(MC _shape, PZ _size) {
        this((short) -1, _shape, _size);
    }

    public CZ(short _index, MC _shape, PZ _size) {
        set(_index, _shape, _size);
    }

    public void clear() {
        index = -1;
        shape = null;
        size = null;
    }

    public void set(MC _shape, PZ _size) {
        set((short) -1, _shape, _size);
    }

    public void set(short _index, MC _shape, PZ _size) {
        index = _index;
        shape = _shape;
        size = _size;
    }

    /**
     * Folds the shape hash with the index and with width and height shifted left by two and four
     * bits; shifts bind tighter than XOR.
     */
    public int hashCode() {
        return shape.getHashCode((short) 320) ^ index ^ size.getWidth() << 2 ^ size.getHeight() << 4;
    }

    public boolean equals(Object obj) {
        // For a non-CZ argument the answer is left to that object's own equals, called with this.
        if (!(obj instanceof CZ))
            return obj == this || obj != null && obj.equals(this);
        CZ glyph = (CZ) obj;
        return index == glyph.index && size.getWidth() == glyph.size.getWidth()
                && size.getHeight() == glyph.size.getHeight()
                && shape.equalsSet(glyph.shape, (short) 320);
    }
}
