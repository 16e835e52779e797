package R;

/**
 * A drop target over the cells of the sheet view, for pivot fields dragged onto a pivot range.
 * I is the cell under the pointer, read when asked.
 */
public abstract class MF extends M.R_2
{
    private final DD m_controller;
    protected final KA I;

    protected MF(V.BC frame, DD controller, short cursor)
    {
        super(frame, cursor);
        m_controller = controller;
        // The cell reader is built with this target and the controller, after the frame is set up
        // by super.
        I = new KA(this, controller);
    }

    public OG getSSView()
    {
        // The sheet view is the one the controller holds at the time of the call.
        return m_controller.H;
    }

    public RI getBook()
    {
        return m_controller.getBook();
    }
}
