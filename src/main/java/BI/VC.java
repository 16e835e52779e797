package BI;

import java.util.ArrayList;

/**
 * One autofill series, such as the names of the weekdays: a text of items split by the
 * separator. Cell texts are matched against the items by the weights of the weight table, so
 * case does not matter.
 */
public class VC
{
    /** The text the series was made from, separators included. */
    public char[] m_items = new char[0];

    private final OJ m_comparator;
    private final char m_separator;
    private String[] m_list = new String[0];

    public VC(WeightTable table, char separator)
    {
        m_comparator = new OJ(table);
        m_separator = separator;
    }

    /**
     * Takes the items from the text: the parts between separators, without surrounding spaces.
     * Empty parts are left out.
     */
    public void setItems(String text)
    {
        if (text == null) {
            text = "";
        }
        // m_items keeps the raw text, separators and spaces included, while m_list gets the
        // cleaned items.
        m_items = text.toCharArray();
        ArrayList<String> list = new ArrayList<String>();
        int start = 0;
        // Using <= takes the part after the last separator even when it is empty. An empty text
        // gives one empty part, which is dropped.
        while (start <= text.length()) {
            int end = text.indexOf(m_separator, start);
            if (end < 0) {
                end = text.length();
            }
            // trim removes spaces and control characters at both ends.
            String item = text.substring(start, end).trim();
            if (item.length() > 0) {
                list.add(item);
            }
            // Stepping past the separator; after the last part start exceeds the length and the
            // loop ends.
            start = end + 1;
        }
        m_list = list.toArray(new String[list.size()]);
    }

    public int getNrItems()
    {
        return m_list.length;
    }

    public String getItem(int index)
    {
        // An index out of range throws ArrayIndexOutOfBoundsException, unlike equalsItem.
        return m_list[index];
    }

    /**
     * Whether the text is the item at the index, ignoring case.
     */
    public boolean equalsItem(T_2 text, int index)
    {
        if (text == null || index < 0 || index >= m_list.length) {
            return false;
        }
        char[] item = m_list[index].toCharArray();
        // The comparator's weights decide what counts as equal.
        return m_comparator.compare(text.m_chars, text.m_nLength, item, item.length, true) == 0;
    }
}
