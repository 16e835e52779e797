package R;

/**
 * A drop target over the cells of the sheet view, for pivot fields dragged onto a pivot range.
 * I is the cell under the pointer, read when asked.
 */
public abstract class MF extends M.R_2
{
    /** The cell under the pointer: row and column, their fractional positions, and the pane. */
    public class Cell
    {
        private final LK m_cell = new LK();

        /** The pane under the pointer (the nearest one outside the panes). */
        public int getPane()
        {
            return getSSView().findNearestPane(getX(), getY());
        }

        private XA locate()
        {
            XA painter = getSSView().getPainter(getPane(), 127);
            painter.I(getX(), getY(), m_cell, true, true);
            return painter;
        }

        public int getRow()
        {
            locate();
            return m_cell.getRow();
        }

        public int getCol()
        {
            locate();
            return m_cell.getCol();
        }

        /** The row with the part of its height above the pointer, 5.25 a quarter into row 5. */
        public double getRowEx()
        {
            return fraction(locate(), m_cell.getRow(), getY(), false);
        }

        public double getColEx()
        {
            return fraction(locate(), m_cell.getCol(), getX(), true);
        }

        private double fraction(XA painter, int index, int px, boolean cols)
        {
            int size = painter.px(index, cols);
            return index + (size > 0 ? Math.max(0, Math.min(1, (double) (px - painter.edge(index, cols)) / size)) : 0);
        }
    }

    private final DD m_controller;
    protected final Cell I = new Cell();

    protected MF(V.BC frame, DD controller, short cursor)
    {
        super(frame, cursor);
        m_controller = controller;
    }

    public OG getSSView()
    {
        return m_controller.H;
    }

    public RI getBook()
    {
        return m_controller.getBook();
    }
}
