package V;

/**
 * Public settings of a summary field.
 */
public interface ZA
{
}
