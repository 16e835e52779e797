package BI;

import java.util.ArrayList;

/**
 * List of the fonts collected from a set of labels, in the order they were added.
 */
public class EJ
{
    private final ArrayList<O.T_2> items = new ArrayList<O.T_2>();

    public void addItem(O.T_2 font)
    {
        // Duplicates are kept, and the list holds every font in the order it was added.
        items.add(font);
    }
}
