/*
 * Tests of KC, a pool that keeps records in an array up to a size. They cover makeNew sharing one
 * record per equal value, the new indexes that compact and setNewIndexToIdentity give to records,
 * insert, delete, move and shrink, stable sorting, and copying one pool into another. Rec is the
 * record used: its one-argument compare tests equality by value, its two-argument compare orders
 * by value, and indexes prints each record's new index.
 */
package BI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

public class KCTest {

    static class Rec extends YF {
        int v;
        Rec(int v) { this.v = v; }
        public int compare(II_2 o) { return o instanceof Rec && ((Rec)o).v == v ? 0 : 1; }
        public int compare(II_2 o, X_2 context) { return Integer.compare(v, ((Rec)o).v); }
        protected void sharedCopy(II_2 src, EI ei) { v = ((Rec)src).v; }
    }

    /**
     * getObjects may be longer than the pool, and only the first getSize slots are items.
     */
    private static Object[] items(S_2 a) { return Arrays.copyOf(a.getObjects(), a.getSize()); }

    /** The new indexes of the records, "-" for an unused one. */
    private static String indexes(Rec... records) {
        StringBuilder s = new StringBuilder();
        for (Rec r : records) s.append(r.isUnusedIndexFlag() ? "-" : "" + r.getLegacyNewIndex()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void makeNewKeepsOneRecordPerValueUnlessDupsAreAllowed() {
        KC pool = new KC(Rec.class);
        Rec one = new Rec(1), two = new Rec(2), three = new Rec(3), sub = new Rec(1) { };
        assertSame(one, pool.makeNew(one));
        assertSame(one, pool.makeNew(new Rec(1)));
        assertSame(two, pool.makeNew(two));
        // Rec.compare alone would call sub equal to one, so the pool tells the classes apart
        // itself.
        assertSame(sub, pool.makeNew(sub)); // an equal value of another class is another record
        assertEquals(1, pool.makeNewIndex(new Rec(2)));
        // one, two and sub fill slots 0 to 2, so three is appended at 3, while the second Rec(2)
        // finds two at 1.
        assertEquals(3, pool.makeNewIndex(three));
        assertEquals("1 3", indexes(two, three));
        KC dups = new KC(Rec.class) { public boolean allowDups() { return true; } };
        dups.makeNew(one);
        assertEquals(-1, dups.find(new Rec(1)));
        assertNotSame(one, dups.makeNew(new Rec(1)));
        assertEquals(2, dups.getSize());
    }

    @Test
    public void compactDropsUnusedRecordsAfterTheFixedOnesAndRemapsIndexes() {
        KC pool = new KC(Rec.class);
        Rec[] r = new Rec[6];
        for (int i = 0; i < r.length; i++) pool.add(r[i] = new Rec(i));
        pool.add(null);
        // The first two records get the fixed indexes 0 and 1, and the others start unused.
        pool.prepareNewIndex(2);
        assertEquals("0 1 - - - -", indexes(r));
        r[1].setUnusedIndexFlag(); // the fixed records stay in any case
        r[3].setUsed();
        r[5].setUsed();
        assertTrue(pool.needsCompacting(2));
        // compact drops the unused r[2] and r[4] and the null slot, then numbers the kept records
        // by their new places, giving r[3] 2 and r[5] 3.
        pool.compact(2);
        assertArrayEquals(new Object[] {r[0], r[1], r[3], r[5]}, items(pool));
        assertEquals("0 1 - 2 - 3", indexes(r));
        r[1].setUnusedIndexFlag();
        assertFalse(pool.needsCompacting(2)); // nor are they counted as unused
        pool.insert(r[4], 1);
        // After r[4] is inserted at 1, each record's index is its place: r[0] 0, r[4] 1, r[1] 2,
        // r[3] 3 and r[5] 4, while r[2], no longer in the pool, keeps its unused flag.
        pool.setNewIndexToIdentity();
        assertEquals("0 2 - 3 1 4", indexes(r));
    }

    @Test
    public void insertDeleteMoveAndShrinkKeepTheOrder() {
        KC pool = new KC(Rec.class, 2); // a small granularity grows the array often
        Rec[] r = new Rec[6];
        // Inserting r[i] at i / 2 gives, step by step, [0], [1 0], [1 2 0], [1 3 2 0], [1 3 4 2 0]
        // and then [1 3 5 4 2 0].
        for (int i = 0; i < r.length; i++) pool.insert(r[i] = new Rec(i), i / 2);
        assertArrayEquals(new Object[] {r[1], r[3], r[5], r[4], r[2], r[0]}, items(pool));
        pool.delete(1, 2);
        pool.remove(new Rec(2)); // an equal record goes as well
        assertArrayEquals(new Object[] {r[1], r[4], r[0]}, items(pool));
        pool.growAndSetObject(4, r[5]);
        // Starting from [r1 r4 r0 null r5], the two slots from index 3 land at 0 and 1 over r1 and
        // r4, and the slots they left are emptied.
        pool.move(3, 0, 2);
        assertArrayEquals(new Object[] {null, r[5], r[0], null, null}, items(pool));
        pool.clear(4);
        // shrink drops the trailing empty slots but keeps the leading one.
        pool.shrink();
        assertArrayEquals(new Object[] {null, r[5], r[0]}, items(pool));
        // Both calls reach past the size 3, and the exception must leave the pool unchanged.
        for (Runnable bad : new Runnable[] {() -> pool.delete(2, 2), () -> pool.insert(r[1], 4)}) {
            try {
                bad.run();
                fail();
            } catch (ArrayIndexOutOfBoundsException e) {
                assertEquals(3, pool.getSize());
            }
        }
    }

    @Test
    public void sortIsStableWithEmptySlotsLastAndCopyKeepsRecordsShared() {
        KC pool = new KC(Rec.class);
        Rec a = new Rec(1), b = new Rec(1), kept = new Rec(7);
        Rec[] r = {new Rec(2), a, null, new Rec(0), b};
        for (Rec x : r) pool.add(x);
        // a and b compare equal and keep their order, and the empty slot goes last.
        pool.sort(new X_2(null));
        assertArrayEquals(new Object[] {r[3], a, b, r[0], null}, items(pool));
        KC src = new KC(Rec.class);
        for (Rec x : new Rec[] {a, r[0], a}) src.add(x);
        KC dst = new KC(Rec.class);
        for (Rec x : new Rec[] {kept, new Rec(9) { }, new Rec(8)}) dst.add(x);
        dst.copy(src, null);
        Object[] copy = items(dst);
        assertSame(kept, copy[0]); // the destination's record of the same class takes the value
        assertEquals(1, kept.v);
        assertEquals(Rec.class, copy[1].getClass()); // one of another class is replaced by a clone
        assertNotSame(r[0], copy[1]);
        assertEquals(2, ((Rec)copy[1]).v);
        assertSame(kept, copy[2]); // a record met twice has one copy
    }
}
