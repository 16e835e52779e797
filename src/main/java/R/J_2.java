package R;

import BI.D_2;

import com.mirafen.CellException;

/**
 * An edit that the protection of the book or sheet, or a locked cell, does not allow. The wrong
 * password error is D_2.eInvalidPassword.
 */
public class J_2 extends D_2
{
    /**
     * Each type pairs AG.class with its own code, so a catcher can tell the three refusals apart.
     */
    public static final CellException.EType eLockedCells = new CellException.EType(AG.class, 0x4000000C);
    public static final CellException.EType eSheetIsProtected = new CellException.EType(AG.class, 0x4000000D);
    public static final CellException.EType eBookIsProtected = new CellException.EType(AG.class, 0x40000017);

    public J_2(CellException.EType type)
    {
        super(type);
    }
}
