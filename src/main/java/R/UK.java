package R;

/**
 * Undo client that the book hands the drawing layer for one drawing edit (S.TB).
 */
public class UK
{
    /**
     * This is the context the book handed over for this one edit.
     */
    final S.TB context;

    public UK(S.TB context)
    {
        this.context = context;
    }
}
