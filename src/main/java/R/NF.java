package R;

import BI.TC;

import com.mirafen.CellException;

/**
 * A name that another sheet or code module of the book already has.
 */
public class NF extends TC
{
    /**
     * Both types are registered under AG.class and differ only in the low code: 9 for a sheet
     * name, 10 for a code name.
     */
    public static final CellException.EType eDuplicateSheetName = new CellException.EType(AG.class, 0x40000009);
    public static final CellException.EType eDuplicateCodeName = new CellException.EType(AG.class, 0x4000000A);

    public NF(CellException.EType type)
    {
        super(type);
    }
}
