package S;

/**
 * Marker super-interface of the drawing API.
 */
public interface D_2
{
}
