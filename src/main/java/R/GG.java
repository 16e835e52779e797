package R;

import BI.MB;

/**
 * A layer of cells that knows how to copy and compare itself.
 * <p>
 * <code>GG</code> extends the <code>S_2</code> class with typed access
 * to its cells and with the handling needed for undo of a block of cells.
 * <p>
 * The following methods grow the cell array as required:
 * <ul>
 *  <li><code>growCells</code></li>
 *  <li><code>ensureSize</code></li>
 * </ul>
 */
public class GG extends BI.S_2 {
    /**
     * The cells of this layer, typed over the <code>Object</code> array
     * in <code>S_2</code> to avoid casting later.
     */
    public CC[] m_cells;

    /**
     * Cells saved for undo rollback.
     */
    private Object oldCells[];
    /**
     * Helper passed in at construction. `I(Object[])` reports each new array length to it and
     * checks it for null first.
     */
    private final YH copy;


    public GG(YH copy) {
        // `CC.class` is the element class for the base array. `I(Object[])` casts that array to
        // `CC[]`, so the two must agree.
        super(CC.class);
        this.copy = copy;
    }


    /**
     * Copy functionality
     */
    public MB newInstance(BI.EI ctx) {
        // The new layer gets the helper that `getDstCopy` returns for this context, not this
        // layer's own helper.
        return new GG((YH) this.copy.getDstCopy(ctx));
    }

    /**
     * Compare functionality.
     */

    protected boolean Z(BI.EI ctx) {
        // Only a `JD` context that is an undo region returns false. Any other context, including a
        // non-`JD` one, returns true.
        if (ctx instanceof JD) {
            JD l = (JD) ctx;
            if (l.isUndoRegion())
                return false;
        }
        return true;
    }



    /**
     * Applies the state of another <code>GG</code> to this one.
     * <p>
     * <code>GG</code> overrides this method so it can
     * handle undo operations for a block of cells.
     *
     * @param from   The state to apply.
     * @param ctx    The context of this operation.
     * @param set    The <code>boolean</code> flag to set/unset the value.
     */
    protected void I(BI.II_2 from, BI.EI ctx, boolean set) {
        // With `set` false the base class does all the work. With `set` true, `ctx` must be a `JD`
        // or the cast below throws.
        GG state = (GG) from;
        if (!set) {
            super.I(from, ctx, set);
        } else {

            JD changes = (JD) ctx;
            int fromSize = state.getSize();
            CC fromCells[] = (CC[]) state.m_cells;

            //size to the source beforehand.
            setSize(fromSize, true);

            // Read after `setSize` so that `toCells` covers at least `fromSize` entries, even if
            // the resize replaced the array.
            CC toCells[] = (CC[]) this.m_cells;
            int i;

            // Outside an undo region, every index below `fromSize` is brought in line with the
            // source.
            if (!changes.isUndoRegion()) {

                for (i = 0; i < fromSize; i++) {
                    CC fromCell = (CC) fromCells[i];
                    CC toCell = toCells[i];

                    if (fromCell != null) {
                        if (ctx.isUndoRollback()) {
                            //rolling back to the old value;
                            //oldCells must exist
                            CC oldCell = (CC) state.oldCells[i];
                            toCells[i] = oldCell;

                            // A null saved entry leaves this slot empty, and there is nothing to
                            // copy onto.
                            if (oldCell == null)
                                continue;

                            oldCell.copy(fromCell, ctx);
                        }
                        //if we already know we can't modify the cell
                        //because the formula or matrix state is changing,
                        //just trash the old one and clone.
                        else if (toCell != null && fromCell.isFormula() == toCell.isFormula() && fromCell.isMatrix() == toCell.isMatrix()) {
                            toCell.copy(fromCell, ctx);
                            continue;
                        } else {
                            toCells[i] = (CC) fromCell.clone(ctx);
                        }

                    } else {
                        // An empty source slot clears the destination slot, so stale cells do not
                        // survive.
                        toCells[i] = null;
                    }
                }
            }

            //if we're either writing to a region or undoing it, push the new states onto the region
            else {
                // In an undo region, a rollback first restores all saved cells, then copies the
                // region's current source cells onto them.
                if (changes.isUndoRollback()) {
                    //undo operation
                    if (fromSize > 0) {
                        //we want to add back the cells that we're rolling back to
                        System.arraycopy(state.oldCells, 0, toCells, 0, getSize());

                        //we also want to take out the ones we rolled back from
                        XE region = changes.getUndoRegion();

                        // Only columns named by the region's areas are touched, and none at or
                        // past `fromSize`.
                        for (i = 0; i < region.getAreaCount(); i++) {
                            KK area = region.getAreaConst(i);

                            //cells off the right of the row length are skipped
                            for (int index = area.getCol1(); index <= area.getCol2() && index < fromSize; index++) {
                                CC fromCell = fromCells[index];
                                CC toCell = toCells[index];

                                // A slot that is empty on either side is left as the saved array
                                // put it.
                                if (fromCell == null || toCell == null)
                                    continue;

                                toCell.copy(fromCell, ctx);
                                // This clears the source layer's own slot, so each rolled-back
                                // cell is used once.
                                fromCells[index] = null;
                            }
                        }
                    }
                } else {
                    // Writing into a region only fills empty destination slots with clones.
                    // Existing cells in the region are left untouched.
                    XE region = changes.getUndoRegion();

                    for (i = 0; i < region.getAreaCount(); i++) {
                        KK area = region.getAreaConst(i);

                        for (int index = area.getCol1(); index <= area.getCol2() && index < fromSize; index++) {
                            CC fromCell = fromCells[index];

                            //if this isn't an undo operation and we're writing
                            //to a new cell we can't modify directly, clone it
                            if (fromCell != null && toCells[index] == null)
                                toCells[index] = (CC) fromCell.clone(ctx);
                        }
                    }
                }
            }

            //once we've set, if we're saving undo, keep the source cells
            if (ctx.isUndoSave() && (getSize() > 0)) {
                //set an oldCells array for this row, and copy
                oldCells = new MB[m_cells.length];
                // `oldCells` holds references to the source cells, not copies, and is sized to
                // this array's length. An empty layer skips this step and keeps any earlier
                // `oldCells`.
                System.arraycopy(fromCells, 0, oldCells, 0, getSize());
            }
        }
    }


    /**
     * Get a reference to the cell at a specified index.
     *
     * @param index    The <code>int</code> index of the cell in the cell layer.
     * @return The cell, or <code>null</code> if that index is unassigned.
     */
    public final CC getCell(int index) {
        // Indexes at or past the size give null rather than throwing. A negative index still
        // reaches the array access and throws.
        if (index >= getSize())
            return null;

        return m_cells[index];
    }


    /**
     * @return The <code>int</code> index of the first assigned cell.
     */
    public final int getCell1() {
        return getFirst();
    }


    /**
     * @return The <code>int</code> index of the last assigned cell.
     */
    public final int getCell2() {
        // Gives -1 for an empty layer.
        return getSize() - 1;
    }


    /**
     * @return The <code>int</code> number of assigned cells in the cell layer.
     */
    public final int getColCount() {
        return getSize();
    }


    /**
     * Expands the <code>cells</code> array to contain at least
     * the specified index of the cell.
     *
     * @param a_newWidth The index the array must contain.
     * @param preserve Passed on to <code>setSize</code>.
     */
    public void growCells(int a_newWidth, boolean preserve) {
        // The argument is an index, so the size becomes index + 1. For example, index 9 on a
        // 5-cell layer grows it to 10.
        if (a_newWidth >= getSize())
            setSize(a_newWidth + 1, preserve);
    }


    /**
     * Same as the two-argument form with `preserve` false.
     */
    public void growCells(int a_newWidth) {
        if (a_newWidth >= getSize())
            setSize(a_newWidth + 1, false);
    }

    /**
     * Override the superclass <b>I</b> method to type-specialise the array
     * and report its length to the copy helper.
     */
    protected void I(Object[] arrayObject) {
        super.I(arrayObject);

        this.m_cells = (CC[]) (CC[]) arrayObject;

        // The helper is told 0 when the array is cleared to null.
        if (this.copy != null)
            this.copy.updateMaxLevel((arrayObject != null) ? arrayObject.length : 0);
    }


    /**
     * Expands the cell array to accommodate the specified index.
     *
     * @param index The index required.
     */
    void ensureSize(int index) {
        // The parameter refers to an index, not a count.
        if (index >= getSize())
            setSize(index + 1, false); // = superclass method
    }


    /**
     * Sets a cell in the cell array to the specified index.
     * The cell array must have sufficient size.
     *
     * @param index    the index of the cell to set.
     * @param cell    the new value of the cell.
     */
    void setCell(int index, CC cell) {
        // No growth happens here. Call `ensureSize` or `growCells` first, or an out-of-range index
        // throws.
        m_cells[index] = cell;
    }


    /**
     * Tests to see if a specified index is in range of the array object.
     *
     * @param index    the index of the cell to test
     * @return  <code>true</code> if the specified index is in range for array;
     *                <code>false</code> otherwise.
     */
    boolean isIndexInRange(int index, int size) {
        // Tests only `index < getSize()`.
        return index < getSize();
    }

    /**
     * @return  The <code>int</code> index of the last cell,
     *             or -1 if no assigned cells contain values (not just formatting).
     */
    int findLastValueIndex() {
        int i = getSize();

        // Scans backwards from the last slot. Cells that exist but are not values are passed over.
        while (--i >= 0) {
            CC cell = m_cells[i];

            if (cell != null && cell.isValue())
                return i;
        }

        return -1;
    }


    /**
     * @return The <code>int</code> index of the first cell,
     *          or -1 if no assigned cells contain values (not just formatting).
     */

    int findFirstValueIndex() {
        int i = -1;

        // Scans forwards. It stops at the first cell holding a value, skipping formatting-only
        // cells.
        while (++i < getSize()) {
            CC cell = m_cells[i];

            if (cell != null && cell.isValue())
                return i;
        }

        return -1;
    }


    // Class-specific array class.
    public static class Array
            extends BI.S_2 {


        //-       METHODS
        public Array() {
            super(GG.class);
        }

        /**
         * Creates instances of the objects that the collection contains.
         *
         * @return the new instance of the class required by the collection.
         */
        public MB newInstance(BI.EI ctx) {
            // The new array starts empty. No layers are carried over.
            return new GG.Array();
        }

        /**
         * Override <code>Z</code> so it returns <code>false</code>
         * for undo-region contexts.
         */
        protected boolean Z(BI.EI ctx) {
            // Same rule as `GG.Z`: false only for a `JD` undo-region context.
            if (ctx instanceof JD) {
                JD l = (JD) ctx;

                if (l.isUndoRegion())
                    return false;
            }

            return true;
        }


        /**
         * Override the superclass <b>I</b> method to type-specialise the array.
         */
        protected void I(Object[] arrayObject) {
            super.I(arrayObject);

            cells = (GG[]) (GG[]) arrayObject;
        }

        /**
         * Get a reference to the cell layer at a specified index.
         *
         * @param index    The cell layer index.
         * @return The cell layer, or <code>null</code> if that index is unassigned.
         */
        public GG get(int index) {
            // No size check. An index outside the array throws.
            return cells[index];
        }


        //-       INSTANCE VARIABLES
        private GG cells[];
    } // class Array
} // class GG
