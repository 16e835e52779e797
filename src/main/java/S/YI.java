package S;

/**
 * Format of a shape in the public API (XC.getFormat, setFormat); the object is a ZZ.
 */
public interface YI
{
}
