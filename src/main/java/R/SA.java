package R;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * Item strings of a combo box, set at once from one string split on the delimiter.
 */
public class SA
{
    private final char delimiter;
    private final ArrayList<String> items = new ArrayList<String>();

    public SA(char delimiter)
    {
        this.delimiter = delimiter;
    }

    /**
     * The copy gets its own list, so adding or removing items in one leaves the other as it was.
     */
    public SA(SA src)
    {
        delimiter = src.delimiter;
        items.addAll(src.items);
    }

    public int I()
    {
        return items.size();
    }

    public String I(int index) throws CellException
    {
        check(index);
        return items.get(index);
    }

    public void I(String item)
    {
        items.add(item);
    }

    public void Z(int index) throws CellException
    {
        check(index);
        items.remove(index);
    }

    /** Replaces the items with the parts of the string between delimiters. */
    public void Z(String list)
    {
        items.clear();
        int start = 0;
        // The loop runs to length inclusive so the part after the last delimiter is added too.
        // With ';', "a;;b" gives "a", "", "b". A trailing delimiter gives a trailing empty item,
        // and an empty string gives one empty item.
        for (int i = 0; i <= list.length(); i++) {
            if (i == list.length() || list.charAt(i) == delimiter) {
                items.add(list.substring(start, i));
                start = i + 1;
            }
        }
    }

    /**
     * Valid indexes are 0 to size - 1; anything else throws BI.OC.
     */
    private void check(int index) throws BI.OC
    {
        if (index < 0 || index >= items.size())
            throw new BI.OC();
    }
}
