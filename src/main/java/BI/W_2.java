package BI;

import com.mirafen.CellException;

/**
 * Paste with nothing on the clipboard that can be pasted here: error 45 (not supported).
 */
public class W_2 extends CellException
{
    public W_2()
    {
        // Every instance carries error 45; the class adds no other state.
        super((short) 45);
    }
}
