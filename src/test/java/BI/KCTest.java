package BI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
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

    private static Object[] items(S_2 a) { return Arrays.copyOf(a.getObjects(), a.getSize()); }

    @Test
    public void makeNewKeepsOneRecordPerValueUnlessDupsAreAllowed() {
        KC pool = new KC(Rec.class);
        Rec one = new Rec(1);
        Rec two = new Rec(2);
        assertSame(one, pool.makeNew(one));
        assertSame(one, pool.makeNew(new Rec(1)));
        assertSame(two, pool.makeNew(two));
        Rec sub = new Rec(1) { };
        assertSame(sub, pool.makeNew(sub)); // an equal value of another class is another record
        assertEquals(3, pool.getSize());
        assertEquals(1, pool.makeNewIndex(new Rec(2)));
        assertEquals(1, two.getLegacyNewIndex());
        Rec three = new Rec(3);
        assertEquals(3, pool.makeNewIndex(three));
        assertEquals(3, three.getLegacyNewIndex());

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
        for (int i = 0; i < r.length; i++) {
            pool.add(r[i] = new Rec(i));
        }
        pool.add(null);
        pool.prepareNewIndex(2);
        assertEquals(1, r[1].getLegacyNewIndex());
        assertTrue(r[2].isUnusedIndexFlag() && r[5].isUnusedIndexFlag());
        r[1].setUnusedIndexFlag(); // the fixed records stay in any case
        r[3].setUsed();
        r[5].setUsed();
        assertTrue(pool.needsCompacting(2));
        pool.compact(2);
        assertArrayEquals(new Object[] {r[0], r[1], r[3], r[5]}, items(pool));
        assertEquals(1, r[1].getLegacyNewIndex());
        assertEquals(2, r[3].getLegacyNewIndex());
        assertEquals(3, r[5].getLegacyNewIndex());
        assertTrue(r[2].isUnusedIndexFlag() && r[4].isUnusedIndexFlag());
        r[1].setUnusedIndexFlag();
        assertFalse(pool.needsCompacting(2)); // nor are they counted as unused

        pool.insert(r[4], 1);
        pool.setNewIndexToIdentity();
        assertEquals(1, r[4].getLegacyNewIndex());
        assertEquals(4, r[5].getLegacyNewIndex());
    }

    @Test
    public void insertDeleteMoveAndShrinkKeepTheOrder() {
        KC pool = new KC(Rec.class, 2); // a small granularity grows the array often
        Rec[] r = new Rec[6];
        for (int i = 0; i < r.length; i++) {
            pool.insert(r[i] = new Rec(i), i / 2);
        }
        assertArrayEquals(new Object[] {r[1], r[3], r[5], r[4], r[2], r[0]}, items(pool));
        pool.delete(1, 2);
        pool.remove(new Rec(2)); // an equal record goes as well
        assertArrayEquals(new Object[] {r[1], r[4], r[0]}, items(pool));
        pool.growAndSetObject(4, r[5]);
        pool.move(3, 0, 2);
        assertArrayEquals(new Object[] {null, r[5], r[0], null, r[5]}, items(pool));
        pool.clear(4);
        pool.shrink();
        assertArrayEquals(new Object[] {null, r[5], r[0]}, items(pool));
        try {
            pool.delete(2, 2);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals(3, pool.getSize());
        }
        try {
            pool.insert(r[1], 4);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals(3, pool.getSize());
        }
    }

    @Test
    public void sortIsStableWithEmptySlotsLastAndCopyKeepsRecordsShared() {
        KC pool = new KC(Rec.class);
        Rec a = new Rec(1);
        Rec b = new Rec(1);
        Rec[] r = {new Rec(2), a, null, new Rec(0), b};
        for (Rec x : r) {
            pool.add(x);
        }
        pool.sort(new X_2(null));
        assertArrayEquals(new Object[] {r[3], a, b, r[0], null}, items(pool));
        pool.sort(true);
        assertArrayEquals(new Object[] {r[0], a, b, r[3], null}, items(pool));

        KC src = new KC(Rec.class);
        src.add(a);
        src.add(r[0]);
        src.add(a);
        KC dst = new KC(Rec.class);
        Rec kept = new Rec(7);
        Rec other = new Rec(9) { };
        dst.add(kept);
        dst.add(other);
        dst.add(new Rec(8));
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
