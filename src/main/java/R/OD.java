/*
 * Defines error kinds for cell-range operations as constants on an exception subclass of BI.ZZ.
 * Each pairs AG.class with a code and, for most, a short value, and the constructor that takes a
 * type passes one of them to the base exception.
 */
package R;

import com.mirafen.CellException;

@SuppressWarnings("serial")
public class OD extends BI.ZZ {

    public static final CellException.EType ePartialMergedCell =
            new CellException.EType(AG.class, 0x4000000E, (short) 53);

    public static final CellException.EType eInsertShiftOffWorkbook =
            new CellException.EType(AG.class, 0x40000012, (short) 13);

    public static final CellException.EType ePartialArrayFormula =
            new CellException.EType(AG.class, 0x4000000F, (short) 49);

    public static final CellException.EType ePasteOverflowsSheet =
            new CellException.EType(AG.class, 0x40000014, (short) 28);

    public static final CellException.EType eBadExtractRange =
            new CellException.EType(AG.class, 0x40000015);

    public static final CellException.EType eFreezePanesConflict =
            new CellException.EType(AG.class, 0x4000000B);

    public static final CellException.EType eInvalidObject =
            new CellException.EType(AG.class, 0x4000001F, (short) 37);

    public OD() {
        super();
    }

    public OD(CellException.EType type) {
        super(type);
    }
}
