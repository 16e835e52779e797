package BI;

/**
 * A pivot summary link that can be released.
 */
public interface ZB
{
    /**
     * Releases the summary link this object stands for.
     */
    void dispose();
}
