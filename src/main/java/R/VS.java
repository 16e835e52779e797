package R;

/**
 * Header and footer shapes of a sheet (pictures and controls of the printed page): a drawing of
 * their own in the book's drawing group, with the sheet as its client.
 */
public class VS
{
    public final EF m_drawing;

    public VS(YH sheet)
    {
        // The drawing joins the book's drawing group when this is made, and m_drawing never
        // changes afterwards.
        m_drawing = new EF(sheet.getDrawingClient(), sheet.m_book.getDrawingGroupImpl());
    }
}
