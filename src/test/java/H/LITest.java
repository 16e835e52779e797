/*
 * Checks that LI.select takes its whole selection before the walk begins, so callers can remove
 * the selected items from the source list while iterating. It also checks that the reverse
 * iterator walks a list from its last item to its first.
 */
package H;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

public class LITest {

    @Test
    public void selectionIsTakenBeforeTheCollectionChanges() {
        List<Integer> items = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
        // Even numbers are kept. Removing from the list while a plain ArrayList iterator is still
        // open would make that iterator throw ConcurrentModificationException.
        Iterator<Object> it = LI.select(items.iterator(), item -> ((Integer) item) % 2 == 0);
        List<Object> seen = new ArrayList<>();
        while (it.hasNext()) {
            Object item = it.next();
            items.remove(item); // as callers remove what they walk
            seen.add(item);
        }
        assertEquals(Arrays.asList(2, 4, 6), seen);
        assertEquals(Arrays.asList(1, 3, 5), items);

        Iterator<Object> back = new LI.ReverseIterator(items);
        assertEquals(5, back.next());
        assertEquals(3, back.next());
        assertEquals(1, back.next());
        assertFalse(back.hasNext());
    }
}
