package S;

/**
 * Painter of a drawing's host view: paints the text boxes of shapes.
 */
public interface G_2
{
    /**
     * box is a shape's client textbox, the type JB keeps in m_ct.
     */
    public void paintTextbox(O.L_2 dc, R.VC box, O.PZ rect);
}
