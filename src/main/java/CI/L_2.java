package CI;

/**
 * Listener that is told of the UI actions of a view, so it may suppress or change them.
 */
public interface L_2
{
    /**
     * Told of one action; listeners that don't handle actions of its kind leave it.
     */
    default void uiEvent(K_2 event)
    {
    }
}
