package V;

/**
 * Drop target over the rest of the dragged field's own pivot table, where no area takes the
 * field (XB). Its drop is the base one, which changes nothing: the field keeps its place, where
 * a drop off the table (MC) takes it out.
 */
class KC extends R.MF
{
    KC(BC owner)
    {
        super(owner, owner.getSheetViewInfo(), owner.getCursorBase());
    }

    @Override
    public boolean hit()
    {
        // This hits only while the drag source is a TC whose pivot range is in this book and the
        // cursor cell lies within that range's bounds.
        Object source = A.getDragSource();
        return source instanceof TC
               && ((TC) source).getPivotRange().getBook() == getBook()
               && CJ.fromAPI(((TC) source).getPivotRange()).getBounds().contains(I.getRow(), I.getCol());
    }
}
