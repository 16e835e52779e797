package V;

import BI.AS;
import BI.II_2;

import R.RI;

/**
 * Base of a pivot collection with a shared part and an own part, fixed at construction, and
 * optional left, right and extra parts. Subclasses supply the base and derived items.
 */
public abstract class PivotCollectionBase extends BI.FJ
{
    /**
     * Stays 0 until setDefaultValueFormat is called. The copy in Z does not carry it over.
     */
    private int defaultValueFormat;
    private final BZ sharedCopy;
    private final BZ own;
    private BZ left;
    private BZ right;
    private BZ extra;

    /**
     * Creates the collection with the shared and own parts.
     */
    public PivotCollectionBase(BZ shared, BZ own)
    {
        this.sharedCopy = shared;
        this.own = own;
        this.left = null;
        this.right = null;
    }

    /**
     * Performs a deep-copy.
     */
    @Override
    public void Z(II_2 src, BI.EI copyInfo)
    {
        // Deep copy of the optional parts: each non-null part is replaced by its destination copy,
        // and null stays null. sharedCopy and own are final, so the copy keeps the parts given to
        // its constructor.
        PivotCollectionBase source = (PivotCollectionBase)src;
        super.Z(src, copyInfo);
        left = (source.left != null) ? (BZ)source.left.getDstCopy(copyInfo) : null;
        right = (source.right != null) ? (BZ)source.right.getDstCopy(copyInfo) : null;
        // Assigned directly rather than through setExtra, so sharedCopy.B is not called during a
        // copy.
        extra = (source.extra != null) ? (BZ)source.extra.getDstCopy(copyInfo) : null;
    }

    /**
     * Returns the base item at the specified index.
     */
    protected abstract WZ getBaseItem(int index);
    
    /**
     * Returns the base record at the specified index.
     */
    protected abstract WZ getBaseRecord(int index);
    
    /**
     * Returns the number of base records.
     */
    protected abstract int getNumBaseItems();
    
    /**
     * Returns the derived item at the specified index.
     */
    protected abstract WZ getDerivedItem(int i);

    /**
     * Returns the derived record at the specified index.
     */
    protected abstract WZ getDerivedRecord(int i);

    /**
     * Returns the number of derived records.
     */
    protected abstract int getNumDerivedItems();
    
    /**
     * Obtains the derived item with the same name.
     * @param cmp  Comparison options.
     */
    protected abstract WZ findDerivedItem(AS text, BI.CC cmp);

    /**
     * Hook for a record; does nothing by default.
     */
    protected void addLabel(WZ rec)
    {
    }

    /**
     * Hook for a record and an index; does nothing by default.
     */
    protected void I(WZ rec, int coll) {}
    /**
     * Hook for a record and an index; does nothing by default.
     */
    protected void Z(WZ rec, int coll) {}

    /**
     * Returns the shared.
     */
    protected BZ getSharedCopy()
    {
        return sharedCopy;
    }

    /**
     * Returns the own part.
     */
    protected BZ getOwn()
    {
        return own;
    }

    /**
     * Returns the extra
     */
    protected BZ getExtra()
    {
        return extra;
    }

    /**
     * Sets the extra part and tells the shared copy whether there is one.
     */
    protected void setExtra(BZ extra)
    {
        // The shared copy is told whether an extra part exists, so sharedCopy must not be null.
        // setLeft and setRight notify no one.
        this.extra = extra;
        sharedCopy.B(extra!=null);
    }
    /**
     * Returns the default value format.
     */
    protected int getDefaultValueFormat()
    {
        return this.defaultValueFormat;
    }
    /**
     * Sets the default value format.
     */
    protected void setDefaultValueFormat(int defaultValueFormat)
    {
        this.defaultValueFormat = defaultValueFormat;
    }
    /**
     * Returns true if there is no own part.
     */
    protected boolean isOwnNull()
    {
        // Goes through getOwn, so an override of getOwn also changes this answer.
        return getOwn()==null;
    }

    /**
     * Returns the left
     */
    protected BZ getLeft()
    {
        return left;
    }

    /**
     * Returns the right
     */
    protected BZ getRight()
    {
        return right;
    }

    /**
     * Sets the left
     */
    protected void setLeft(BZ left)
    {
        this.left = left;
    }
    /**
     * Sets the right
     */
    protected void setRight(BZ right)
    {
        this.right = right;
    }
    /**
     * Resets field and item entries.
     */
    protected abstract void resetEntries(boolean byItem)
            throws JC;
    
    /**
     * Resets field entries.
     */
    protected abstract void resetEntries2(boolean byItem) throws JC;

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void I()
    {

    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void H()
    {
    }
    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void C()
    {
    }

    /**
     * Cleanup after reading.
     */
    protected abstract void finishRead();
    
    /**
     * Removes the grouping.
     */
    protected abstract void ungroup();
    /**
     * Returns the default value format of the given format record.
     */
    protected BI.GS getValueFormat(RI fmtRec)
    {
        return fmtRec.getDefaultValueFormat();
    }
}
