package B;

/**
 * View source of a standalone chart: it is no drawing client, so it has no shapes to show.
 */
public class TF implements RF
{
    public TF()
    {
    }

    /**
     * Declared by RF for the views of charts on a sheet (R.GJ); OF.newShapeView forwards here.
     * A standalone chart is no drawing client and opens no drawing, so it has no shape views.
     */
    public S.LB createShapeView(S.JB shape, M.Z_2 owner)
    {
        // Callers of createShapeView get null for every shape here.
        return null;
    }

    public S.WB getDrawingView(S.X_2 model, S.L_2 view)
    {
        // A new drawing view is made on every call; nothing is kept between calls.
        return new S.WB(model, view);
    }

    public boolean isDrawingClient()
    {
        return false;
    }
}
