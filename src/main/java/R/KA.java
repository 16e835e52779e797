package R;

/**
 * The cell under the pointer of a mouser over the sheet view: row and column, their fractional
 * positions and the pane, read when asked.
 */
public class KA
{
    private final M.X_2 mouser;
    private final DD controller;
    private final LK cell = new LK();

    KA(M.X_2 mouser, DD controller)
    {
        this.mouser = mouser;
        this.controller = controller;
    }

    /** The pane under the pointer (the nearest one outside the panes). */
    public int getPane()
    {
        return controller.H.findNearestPane(mouser.getX(), mouser.getY());
    }

    /**
     * Every getter locates again from the current pointer, so a value reflects the pointer when
     * asked; the one shared cell is overwritten each time.
     */
    private XA locate()
    {
        XA painter = controller.H.getPainter(getPane(), 127);
        painter.I(mouser.getX(), mouser.getY(), cell, true, true);
        return painter;
    }

    public int getRow()
    {
        locate();
        return cell.getRow();
    }

    public int getCol()
    {
        locate();
        return cell.getCol();
    }

    /** The row with the part of its height above the pointer, 5.25 a quarter into row 5. */
    public double getRowEx()
    {
        return fraction(locate(), cell.getRow(), mouser.getY(), false);
    }

    public double getColEx()
    {
        return fraction(locate(), cell.getCol(), mouser.getX(), true);
    }

    private static double fraction(XA painter, int index, int px, boolean cols)
    {
        int size = painter.px(index, cols);
        // Clamped to 0..1, and a size of 0 gives the bare index. Row 5 starting at 100 px and 20
        // px high, with the pointer at 105, gives 5.25.
        return index + (size > 0 ? Math.max(0, Math.min(1, (double) (px - painter.edge(index, cols)) / size)) : 0);
    }
}
