package R;

/**
 * Fill part of a cell format (CS implements it). The pivot range button flag is numbered with
 * the fill properties of O.Q_2.
 */
public interface ZS extends O.Q_2
{
    /**
     * This is a key of its own among the fill properties of O.Q_2.
     */
    public static final O.Q_2.EProperty ePivotRangeButton   = new O.Q_2.EProperty();
}
