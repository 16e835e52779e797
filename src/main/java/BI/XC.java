package BI;

/**
 * Doubly linked list of entries (runs of rows or columns). Each entry holds the links to its
 * neighbours itself, through the Entry interface.
 */
public class XC
{
    /**
     * An element of the list: it keeps its next and previous entry.
     */
    public interface Entry
    {
        /**
         * Each entry holds its own links, so the list needs no node objects.
         */
        Entry getNextEntry();

        /**
         * Links the entry to the next one and returns that one.
         */
        Entry setNextEntry(Object next);

        /**
         * Sets only the back link; the forward link is set through setNextEntry.
         */
        void setPrevEntry(Entry prev);
    }
}
