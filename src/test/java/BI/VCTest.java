/*
 * Checks a separator-split item list built over a weight table. Its items are the trimmed,
 * non-empty parts of the text, and they match cell texts without regard to case. Setting the text
 * to null empties it.
 */
package BI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VCTest {

    @Test
    public void itemsAreTheTrimmedPartsAndMatchCellTextsIgnoringCase() {
        VC series = new VC(WeightTable.getWeightTable(new CC()), ';');
        String text = " Mon ;Tue;; Wed;";
        series.setItems(text);
        // The raw text is kept exactly as given, spaces and empty parts included; only the item
        // bounds are trimmed.
        assertEquals(text, new String(series.m_items));
        // The text has five parts: " Mon ", "Tue", "", " Wed" and the empty one after the last
        // separator; only the three non-empty ones count.
        assertEquals(3, series.getNrItems());
        assertEquals("Mon", series.getItem(0));
        assertEquals("Wed", series.getItem(2));

        assertTrue(series.equalsItem(new T_2("TUE"), 1));
        assertTrue(series.equalsItem(new T_2("wed"), 2));
        assertFalse(series.equalsItem(new T_2("Tue"), 2));
        assertFalse(series.equalsItem(new T_2("Tues"), 1));
        assertFalse(series.equalsItem(new T_2("Tu"), 1));
        // Index 3 is past the last item, so nothing can match there.
        assertFalse(series.equalsItem(new T_2("Mon"), 3));
        assertFalse(series.equalsItem(null, 0));

        T_2 longer = new T_2("MONDAY");
        longer.m_nLength = 3; // only the text counts, not the rest of the buffer
        assertTrue(series.equalsItem(longer, 0));

        series.setItems("Jan,Feb");
        assertEquals(1, series.getNrItems()); // another separator splits nothing
        series.setItems(null);
        assertEquals(0, series.getNrItems());
        assertEquals(0, series.m_items.length);
    }
}
