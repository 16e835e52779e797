package S;

/**
 * Painter of a drawing in one pane of its host view: the drawing view and the host's painter of
 * that pane, which paints the text boxes.
 */
public class YZ
{
    public final WB m_view;
    final int pane;

    public YZ(WB view, int pane)
    {
        m_view = view;
        this.pane = pane;
    }

    public G_2 getClientPainter()
    {
        // Looked up on each call rather than kept.
        return m_view.C.getClientPainter(pane);
    }
}
