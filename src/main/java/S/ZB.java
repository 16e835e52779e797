package S;

/**
 * Marker interface of shape model objects and their painters.
 */
public interface ZB
{
}
