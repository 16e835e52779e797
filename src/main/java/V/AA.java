package V;

import M.Z_2;

import R.OG;

/**
 * The pivot overlay of a sheet view. Its controller BC holds the pivot hotspots (item buttons,
 * field titles, field drags and drops), which the sheet view's controller tries before its own
 * tools; it works through the sheet view's adapter and hands out the pivot selection of the
 * view's selection.
 */
public class AA extends M.VI
{
    private final OG ssView;

    public AA(OG ssView)
    {
        super(ssView.getModel(), ssView.getAdapter());
        this.ssView = ssView;
        // The sheet view's controller must be an R.DD, or the cast throws. BC is given it so it
        // can fall back to the sheet tools.
        setController(new BC((R.DD) ssView.getController(), this));
    }

    /** The adapter is the sheet view's: it stays bound to the sheet view. */
    @Override
    protected Z_2 initAdapter(Z_2 adapter)
    {
        // Returned unchanged, so the adapter keeps its binding to the sheet view.
        return adapter;
    }

    /** The sheet view destroys the shared adapter itself, after its overlays. */
    @Override
    public void destroy()
    {
    }

    public O.UI getPalette()
    {
        return ssView.getPalette();
    }

    /** The pivot selection of the sheet view's selection. */
    public PS getSelection()
    {
        return ssView.getSelection().getPivotRangeSelection();
    }

    /** The pivot selection when it selects a pivot table or parts of one, else null. */
    public PS getSelectedPivotRange()
    {
        PS selection = getSelection();
        // Null when the view has no pivot selection.
        return selection != null && selection.Z() ? selection : null;
    }
}
