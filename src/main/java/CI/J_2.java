package CI;

/**
 * A panel of the UI toolkit that hosts a view through its own adapter.
 */
public interface J_2
{
    /**
     * The hosted view is reached through this adapter.
     */
    M.Z_2 getAdapter();
}
