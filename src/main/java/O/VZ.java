package O;

/**
 * Text layout that a book listener can supply (createTextLayout) for measuring the characters of
 * a sheet, such as when column widths are scaled.
 */
public interface VZ
{
}
