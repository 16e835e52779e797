package R;

import CI.K_2;

/**
 * UI event of a hit in the sheet view: the kind of action, where it happened (cells, headers,
 * pivot range, auto filter dialogs) and, for the auto filter, the index of the filter.
 */
public class TK extends K_2
{
    /**
     * The contexts and the action carry no value; an event's kind is told by identity against
     * these instances.
     */
    public static final EContext eContextCells = new EContext();
    public static final EContext eContextRows = new EContext();
    public static final EContext eContextCols = new EContext();
    public static final EContext eContextPivotRange = new EContext();
    public static final EContext eContextAutoFilterTopTen = new EContext();
    public static final EContext eContextAutoFilterCustom = new EContext();
    public static final EAction eActionLBtnDown = new EAction();

    public EAction m_action;
    public EContext m_context;
    /** The selection the event is bound to (hits on cells and headers). */
    public VG m_selection;
    public int m_x, m_y;
    public O.PZ m_rect;
    /**
     * This is the index of the filter, for the auto filter contexts; it stays 0 until set.
     */
    public int m_iIndex;

    /**
     * This constructor leaves m_context null and the position and rectangle unset.
     */
    public TK(Object source, EAction action, VG selection)
    {
        m_source = source;
        m_action = action;
        m_selection = selection;
    }

    /**
     * This constructor leaves m_selection null.
     */
    public TK(Object source, EAction action, EContext context, int x, int y, O.PZ rect)
    {
        m_source = source;
        m_action = action;
        m_context = context;
        m_x = x;
        m_y = y;
        m_rect = rect;
    }
}
