package CI;

/**
 * Listener that is told of the UI actions of a view, so it may suppress or change them.
 */
public interface L_2
{
}
