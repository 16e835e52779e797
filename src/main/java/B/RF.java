package B;

/**
 * Host of a chart view: makes its shape views and its drawing view.
 */
public interface RF
{
    /**
     * TF returns null for every shape, so callers must allow a null view.
     */
    public S.LB createShapeView(S.JB shape, M.Z_2 owner);
    public S.WB getDrawingView(S.X_2 model, S.L_2 view);
    public boolean isDrawingClient();
}
