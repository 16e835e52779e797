package com.mirafen;

import java.util.EventObject;

/**
 * Event of a View (its source): an entry failed the validation rule of its cell.
 */
public class ValidationFailedEvent extends EventObject
{
    public final static long serialVersionUID = 1L;
    /**
     * Transient: after deserialization both values read as null.
     */
    private final transient BI.T_2 oldValue, newValue;
    private final int sheet, row, col;
    /**
     * Not final, unlike the other fields: listeners change it through setAction.
     */
    private short action;

    /**
     * The sheet, row and column come between the two values in the argument order.
     */
    public ValidationFailedEvent(View source, BI.T_2 oldValue, int sheet, int row, int col, BI.T_2 newValue, short action)
    {
        super(source);
        this.oldValue = oldValue;
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.newValue = newValue;
        this.action = action;
    }

    public String getOldValue()
    {
        return oldValue == null ? null : oldValue.toString();
    }

    public String getNewValue()
    {
        return newValue == null ? null : newValue.toString();
    }

    public int getSheet()
    {
        return sheet;
    }

    public int getRow()
    {
        return row;
    }

    public int getCol()
    {
        return col;
    }

    /** What is done with the entry; a listener may change it. */
    public short getAction()
    {
        return action;
    }

    public void setAction(short action)
    {
        this.action = action;
    }
}
