package S;

/**
 * A decoded image, loaded from the bytes of a picture.
 */
public interface MZ
{
}
