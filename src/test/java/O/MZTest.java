package O;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.junit.Test;

public class MZTest {

    static final MZ.Item.EType A = new MZ.Item.EType() { };
    static final MZ.Item.EType B = new MZ.Item.EType() { };

    /** An item like a cell range: both of its edges are inside. */
    static class Box implements MZ.Item {
        final LI r = new LI();
        final EType type;
        int added;
        Box(long l, long t, long w, long h, EType type) { r.left = l; r.top = t; r.right = l + w; r.bottom = t + h; this.type = type; }
        public void rtOnAdd(MZ ix) { added++; }
        public void rtOnRemove(MZ ix) { added--; }
        public MZ.Node rtGetNode() { return null; }
        public EType rtGetType() { return type; }
        public long rtGetArea() { return MZ.area(r); }
        public long rtGetUnionArea(MZ.Item o) { LI u = new LI(); o.rtGetRect(u); return MZ.unionArea(r, u); }
        public long rtGetUnionArea(LI q) { return MZ.unionArea(r, q); }
        public long rtGetIntersectionArea(MZ.Item o) { return 0; }
        public void rtGetRect(LI d) { d.left = r.left; d.top = r.top; d.right = r.right; d.bottom = r.bottom; }
        public void rtUnion(LI m) { m.left = Math.min(m.left, r.left); m.top = Math.min(m.top, r.top); m.right = Math.max(m.right, r.right); m.bottom = Math.max(m.bottom, r.bottom); }
        public boolean rtIntersects(LI q) { return r.left <= q.right && q.left <= r.right && r.top <= q.bottom && q.top <= r.bottom; }
        public boolean rtIsContainedBy(LI q) { return false; }
        public boolean rtContains(KI p) { return false; }
    }

    private static Set<MZ.Item> found(MZ.Iterator it) {
        Set<MZ.Item> s = new HashSet<MZ.Item>();
        for (MZ.Item item; (item = it.getNext()) != null; ) {
            assertTrue("once", s.add(item));
        }
        it.release();
        return s;
    }

    private static Set<MZ.Item> expected(List<Box> boxes, MZ.Item.EType type, LI... qs) {
        Set<MZ.Item> s = new HashSet<MZ.Item>();
        for (Box b : boxes) {
            for (LI q : qs) {
                if ((type == null || b.type == type) && b.rtIntersects(q)) s.add(b);
            }
        }
        return s;
    }

    private static LI rect(long l, long t, long r, long b) { LI q = new LI(); q.left = l; q.top = t; q.right = r; q.bottom = b; return q; }

    @Test
    public void queriesGiveExactlyTheIntersectingItemsOfTheTypeAfterInsertsAndDeletes() {
        MZ index = new MZ();
        List<Box> boxes = new ArrayList<Box>();
        Random random = new Random(7);
        for (int i = 0; i < 300; i++) {
            Box b = new Box(random.nextInt(200), random.nextInt(200), random.nextInt(12), random.nextInt(12), i % 3 == 0 ? A : B);
            boxes.add(b);
            index.insert(b);
        }
        index.insert(boxes.get(0)); // already there
        for (int round = 0; round < 2; round++) {
            assertEquals(boxes.size(), index.getItemCount());
            assertEquals(expected(boxes, A, rect(-1, -1, 999, 999)), found(index.getIterator(A)));
            for (int i = 0; i < 60; i++) {
                LI q = rect(random.nextInt(200), random.nextInt(200), 0, 0);
                q.right = q.left + random.nextInt(30);
                q.bottom = q.top + random.nextInt(30);
                MZ.Item.EType type = i % 3 == 0 ? null : i % 3 == 1 ? A : B;
                assertEquals(expected(boxes, type, q), found(index.getIterator(type, q.left, q.top, q.right, q.bottom)));
                MZ.Item first = index.findItem(q.left, q.top, q.right, q.bottom, type);
                if (first == null) assertTrue(expected(boxes, type, q).isEmpty()); else assertTrue(expected(boxes, type, q).contains(first));
                LI q2 = rect(q.right - 5, q.top + 10, q.right + 20, q.top + 40);
                assertEquals(expected(boxes, type, q, q2), found(index.getIterator(type, q.left, q.top, q.right, q.bottom, q2.left, q2.top, q2.right, q2.bottom)));
            }
            for (int i = boxes.size() - 1; i >= 0; i -= 2) { // drop every other one, the tree shrinks
                index.delete(boxes.get(i));
                index.delete(boxes.get(i)); // no longer there
                assertEquals(0, boxes.remove(i).added);
            }
        }
        assertEquals(1, boxes.get(0).added);
    }

    @Test
    public void volatileIteratorSkipsRemovedItemsAndNotTheLaterInsertedOnes() {
        MZ index = new MZ();
        List<Box> boxes = new ArrayList<Box>();
        for (int i = 0; i < 40; i++) {
            boxes.add(new Box(i * 3, i, 2, 2, A));
            index.insert(boxes.get(i));
        }
        MZ.VolatileIterator it = index.getVolatileIterator(null, 0, 0, 59, 1048575L); // items 0 to 19
        Set<MZ.Item> visited = new HashSet<MZ.Item>();
        Box first = null;
        while (it.next()) {
            Box b = (Box)it.get();
            assertTrue(visited.add(b));
            if (first == null) {
                first = b;
                for (int i = 0; i < 40; i += 2) {
                    if (boxes.get(i) != b) index.delete(boxes.get(i));
                }
                index.insert(new Box(30, 5, 1, 1, A));
            }
            index.delete(b); // moved while the loop runs, as fixups do
            b.r.top++;
            index.insert(b);
        }
        it.release();
        Set<MZ.Item> expected = new HashSet<MZ.Item>();
        expected.add(first);
        for (int i = 1; i < 20; i += 2) expected.add(boxes.get(i));
        assertEquals(expected, visited);
        expected = expected(boxes, null, rect(0, 0, 59, 1048575L));
        expected.removeIf(b -> ((Box)b).added == 0);
        assertEquals(expected.size() + 1, found(index.getVolatileIterator(null, 0, 0, 59, 1048575L)).size());
    }
}
