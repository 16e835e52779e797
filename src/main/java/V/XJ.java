package V;

/**
 * Public settings of a data field.
 */
public interface XJ
{
}
