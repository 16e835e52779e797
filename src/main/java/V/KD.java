package V;

import java.util.ArrayList;

/**
 * One field position of a row or column area (PJ): the item buttons shown at that level.
 */
public class KD
{
    /**
     * One line of a row or column area: the item of each field position.
     */
    public static class Record
    {
        private final K_2[] items;

        /**
         * The array itself is kept, null entries included, so a field position indexes it
         * directly.
         */
        Record(K_2[] items)
        {
            this.items = items;
        }

        /** The item at the field position. */
        protected K_2 I(int position)
        {
            return items[position];
        }
    }

    /**
     * PJ adds only non-null items, so Q() can be smaller than the number of field positions of a
     * line.
     */
    private final ArrayList<K_2> buttons = new ArrayList<K_2>();

    /** Adds the button of an item at the end of the level. */
    protected void add(K_2 item)
    {
        buttons.add(item);
    }

    /** The number of buttons. */
    protected int Q()
    {
        return buttons.size();
    }
}
