package R;

import com.mirafen.CellException;

/**
 * This dynamic array stores <code>GE</code> entries.
 */

class HE extends BI.S_2 {
    /**
     * Constructor for <code>HE</code>.
     */
    HE() {
        super(GE.class);
    }

    /**
     * Adds an entry to this list.
     * <p>
     * @param  updateType  the first value of the entry.
     * @param  row         the second value of the entry.
     * @throws CellException  if there is an error adding the entry.
     */
    void addEntry(int updateType, int row)
            throws CellException {
        // Entries are appended in the order of the calls.
        add(new GE(updateType, row));
    }


    /**
     * Gets the entry at the given index.
     * @param  i  the index of the entry to get.
     * @return  the entry found.
     */
    GE getEntry(int i) {
        // No size check is made here. The slot must hold a `GE`.
        return (GE) C[i];
    }

}
