package R;

/**
 * Marker of the public book model, the view's API object (ZZ).
 */
public interface GL
{
}
