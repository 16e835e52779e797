/*
 * Cell-operation exception, built empty or with a CellException.EType, together with the fixed set
 * of EType values it is raised with. Each constant binds a resource id from AG.
 */
package R;

import com.mirafen.CellException;

/**
 * Exception with the predefined error types below.
 */
public class WG extends BI.OF {

    
    public WG() {

    }

    public WG(CellException.EType eType) {
        super(eType);
    }

    /**
     * The two-argument constants carry no extra short code; the three-argument ones also pass 35
     * or 14 to CellException.EType.
     */
    public static final CellException.EType eNoSingleRowColumnSource = new CellException.EType(AG.class, 1073741861);
    public static final CellException.EType eNoMultipleSheets = new CellException.EType(AG.class, 1073741840, (short) 35);
    public static final CellException.EType eOnlyOneArea = new CellException.EType(AG.class, 1073741843, (short) 14);
    public static final CellException.EType eOnlyOneCell = new CellException.EType(AG.class, 1073741850, (short) 14);
    public static final CellException.EType eLastSheet = new CellException.EType(AG.class, 1073741851);
    public static final CellException.EType eCopyPasteOverlap = new CellException.EType(AG.class, 1073741852);
    public static final CellException.EType eSheetsMustBeAdjacent = new CellException.EType(AG.class, 1073741868);
    public static final CellException.EType eCannotDeleteLastSheet = new CellException.EType(AG.class, 1073741869);


}
