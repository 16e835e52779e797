package II;

/**
 * Marks the text area of the edit bar.
 */
interface DI_2
{
}
