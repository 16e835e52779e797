/*
 * Checks a list split on ';' for its entry count, an empty entry between two separators, removals
 * that shift later entries, and a copy that later changes leave alone.
 */
package R;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SATest {

    @Test
    public void comboItemsSplitOnTheDelimiterAndCanBeRemoved() throws Exception {
        SA items = new SA(';');
        items.Z("North;;South;East");
        assertEquals(4, items.I());
        assertEquals("", items.I(1));
        // After index 1 goes, the list is North, South, East; appending West puts South at 1 and
        // West at 3.
        items.Z(1);
        items.I("West");
        assertEquals("South", items.I(1));
        assertEquals("West", items.I(3));
        SA copy = new SA(items);
        items.Z(0);
        assertEquals("North", copy.I(0));
    }
}
