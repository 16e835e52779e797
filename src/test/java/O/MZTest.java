/*
 * Tests a spatial index of rectangles against brute force. Random boxes of two types are inserted
 * and deleted over several rounds. Every query, by type and by one or two rectangles, must give
 * exactly the items a linear scan finds, each of them once. A second test moves items while a
 * volatile iterator walks and expects it to skip removed items and leave out ones inserted after
 * the walk began. Box counts its add and remove callbacks, so the tests can see the index report
 * each change exactly once.
 */
package O;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.junit.Test;

public class MZTest {

    static final MZ.Item.EType A = new MZ.Item.EType() { };
    static final MZ.Item.EType B = new MZ.Item.EType() { };

    /** An item like a cell range (both edges inside); it borrows the rectangle code of a node. */
    static class Box extends MZ.Node {
        final EType type;
        int added;
        Box(long l, long t, long w, long h, EType type) {
            // right is left plus width and bottom is top plus height, and both edges count as
            // inside the box.
            super(true); mbr.left = l; mbr.top = t; mbr.right = l + w; mbr.bottom = t + h; this.type = type;
        }
        /**
         * added is the net count of add and remove callbacks: it must be 1 while the box is in the
         * index and 0 once it has been removed.
         */
        public void rtOnAdd(MZ ix) { added++; }
        public void rtOnRemove(MZ ix) { added--; }
        public MZ.Node rtGetNode() { return null; }
        public EType rtGetType() { return type; }
        public boolean rtIntersects(LI q) {
            // Overlap on closed intervals on both axes, so boxes that only touch at an edge still
            // intersect.
            return mbr.left <= q.right && q.left <= mbr.right && mbr.top <= q.bottom && q.top <= mbr.bottom;
        }
    }

    private static Set<MZ.Item> found(MZ.Iterator it) {
        Set<MZ.Item> s = new HashSet<MZ.Item>();
        // The assertion fails if the iterator gives an item twice.
        for (MZ.Item item; (item = it.getNext()) != null; ) assertTrue("once", s.add(item));
        it.release();
        return s;
    }

    /** The items of the type that intersect (l, t, r, b) or (l + 20, t + 10, r + 30, b + 40). */
    private static Set<MZ.Item> expected(List<Box> boxes, MZ.Item.EType type, int rects, long l, long t, long r, long b) {
        Set<MZ.Item> s = new HashSet<MZ.Item>();
        Box q = new Box(l, t, r - l, b - t, null);
        // q2 spans (l + 20, t + 10) to (r + 30, b + 40), the same as the second rectangle passed
        // to getIterator.
        Box q2 = new Box(l + 20, t + 10, r - l + 10, b - t + 30, null);
        for (Box x : boxes) if ((type == null || x.type == type) && (x.rtIntersects(q.mbr) || rects == 2 && x.rtIntersects(q2.mbr))) s.add(x);
        return s;
    }

    @Test
    public void queriesGiveExactlyTheIntersectingItemsOfTheTypeWhileTheTreeGrowsAndShrinks() {
        MZ index = new MZ();
        List<Box> boxes = new ArrayList<Box>();
        Random rnd = new Random(7);
        int[] keep = {2, 15, 1, 1}; // after each round every keep-th item stays
        for (int round = 0; round < keep.length; round++) {
            // Only rounds 0 and 3 add boxes. Round 0 adds 300 and keeps every second one, leaving
            // 150. Round 1 keeps every fifteenth, leaving 10. Round 2 keeps all of them, and round
            // 3 adds 300 more, making 310.
            for (int i = 0; round % 3 == 0 && i < 300; i++) {
                boxes.add(new Box(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(12), rnd.nextInt(12), i % 3 == 0 ? A : B));
                index.insert(boxes.get(boxes.size() - 1));
            }
            // Inserting box 0 a second time must not change the item count.
            index.insert(boxes.get(0)); // already there
            assertEquals(boxes.size(), index.getItemCount());
            // The query from -1 to 999 covers every box, so this lists all the items of type A.
            assertEquals(expected(boxes, A, 1, -1, -1, 999, 999), found(index.getIterator(A)));
            for (int i = 0; i < 60; i++) {
                int l = rnd.nextInt(200), t = rnd.nextInt(200), r = l + rnd.nextInt(30), b = t + rnd.nextInt(30);
                MZ.Item.EType type = i % 3 == 0 ? null : i % 3 == 1 ? A : B;
                Set<MZ.Item> hits = expected(boxes, type, 1, l, t, r, b);
                assertEquals(hits, found(index.getIterator(type, l, t, r, b)));
                // findItem may give any one of the intersecting items, and null only when none
                // intersects.
                MZ.Item first = index.findItem(l, t, r, b, type);
                assertTrue(first == null ? hits.isEmpty() : hits.contains(first));
                assertEquals(expected(boxes, type, 2, l, t, r, b),
                    found(index.getIterator(type, l, t, r, b, l + 20, t + 10, r + 30, b + 40)));
            }
            for (int i = boxes.size() - 1; i >= 0; i--) {
                if (i % keep[round] == 0) continue;
                index.delete(boxes.get(i));
                // The second delete must not call rtOnRemove, or added would drop to -1.
                index.delete(boxes.get(i)); // no longer there
                assertEquals(0, boxes.remove(i).added);
            }
        }
        // Box 0 is never deleted, since 0 % keep is always 0, and it was inserted twice, yet its
        // add callback counts only once.
        assertEquals(1, boxes.get(0).added);
    }

    @Test
    public void volatileIteratorSkipsRemovedItemsAndNotTheLaterInsertedOnes() {
        MZ index = new MZ();
        List<Box> boxes = new ArrayList<Box>();
        for (int i = 0; i < 40; i++) {
            // Box i spans x from 3i to 3i + 2 and y from i to i + 2.
            boxes.add(new Box(i * 3, i, 2, 2, A));
            index.insert(boxes.get(i));
        }
        // An x range up to 59 reaches box 19, which spans 57 to 59; box 20 starts at 60.
        MZ.VolatileIterator it = index.getVolatileIterator(null, 0, 0, 59, 1048575L); // items 0 to 19
        Set<MZ.Item> visited = new LinkedHashSet<MZ.Item>();
        while (it.next()) {
            Box b = (Box)it.get();
            if (visited.isEmpty()) {
                // On the first item, every even box except the current one is deleted, and a new
                // box is inserted inside the query.
                for (int i = 0; i < 40; i += 2) if (boxes.get(i) != b) index.delete(boxes.get(i));
                index.insert(new Box(30, 5, 1, 1, A));
            }
            assertTrue(visited.add(b));
            // The moved box stays inside the query, so the walk must not visit it again.
            index.delete(b); // moved while the loop runs, as fixups do
            b.mbr.top++;
            index.insert(b);
        }
        // The walk gives the first box it visited and the odd boxes 1 to 19. The other even boxes
        // were deleted before their turn, and the new box came too late.
        Set<MZ.Item> expected = new HashSet<MZ.Item>(Collections.singleton(visited.iterator().next()));
        for (int i = 1; i < 20; i += 2) expected.add(boxes.get(i));
        assertEquals(expected, visited);
        it.rewind(); // the query again: now with the inserted item
        // After rewind the walk sees what the index holds now: one item more than before, the
        // inserted box.
        assertEquals(expected.size() + 1, found(it).size());
    }
}
