/*
 * Tests of deep copying through an EI context, which maps each source object to its copy. Node
 * makes a blank instance in B and fills it in Z, copying its children through AC.clone with the
 * same context, so shared and cyclic references each map to one copy. Other tests cover arrays, a
 * context made from another, the pooled contexts returned by getCopyInfo, and a shared Rec record
 * copied once.
 */
package BI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EITest {

    /** A node that owns two children, deep copied through the context. */
    static class Node extends FJ {
        int value;
        Node a;
        Node b;
        protected MB B(EI ei) { return new Node(); }

        /**
         * Passing the same ei to AC.clone is what turns root.a and root.b, which are the same
         * leaf, into a single copy.
         */
        protected void Z(II_2 src, EI ei) {
            Node s = (Node) src;
            value = s.value;
            a = (Node) AC.clone(s.a, ei);
            b = (Node) AC.clone(s.b, ei);
        }
    }

    @Test
    public void deepCopyKeepsSharedObjectsShared() {
        Node leaf = new Node();
        leaf.value = 5;
        Node root = new Node();
        root.a = root.b = leaf;
        leaf.a = root; // a cycle back to the root
        EI ei = new EI();
        Node copy = (Node) root.clone(ei);
        assertNotSame(leaf, copy.a);
        assertSame(copy.a, copy.b);
        // This passes only if the root's copy is recorded in ei before its children are copied,
        // since leaf.a leads back to root.
        assertSame(copy, copy.a.a);
        assertEquals(5, copy.a.value);
        // A second clone with the same context returns the copy already recorded instead of making
        // another.
        assertSame(copy, root.clone(ei));
        assertSame(copy.a, AC.getDstCopy(leaf, ei));

        // arrays: a repeated element is copied once, values are taken as they are
        String text = "text";
        Object[] dst = (Object[]) AC.clone(new Object[] {leaf, leaf, text}, new EI());
        assertNotSame(leaf, dst[0]);
        assertSame(dst[0], dst[1]);
        assertSame(text, dst[2]);
        // copying into an array keeps a destination element of the same class
        Node kept = new Node();
        Object[] into = {kept, null};
        // AC.copy fills an existing array: kept is a Node like leaf, so it is reused and given the
        // value 5 instead of being replaced.
        AC.copy(new Object[] {leaf, text}, into, new EI());
        assertSame(kept, into[0]);
        assertEquals(5, kept.value);
        assertSame(text, into[1]);
    }

    @Test
    public void derivedContextSharesTheMapAndReleasedOnesComeBackEmpty() {
        EI outer = new EI();
        EI inner = new EI(outer);
        Object src = new Object();
        Object dst = new Object();
        // The derived context writes into the same map as outer, so outer sees the pair.
        inner.setDstCopy(src, dst);
        assertSame(dst, AC.getDstCopy(src, outer));
        inner.release();
        assertSame(dst, outer.getDstCopy(src)); // releasing one does not empty the other
        EI pooled = EI.getCopyInfo();
        pooled.setDstCopy(src, dst);
        pooled.setCopyType((short) 0x8000);
        pooled.release();
        EI again = EI.getCopyInfo();
        assertFalse(again.hasDstCopy(src));
        assertFalse(again.isUndo());
    }

    static class Rec extends YF {
        int value;
        protected void sharedCopy(II_2 src, EI ei) { value = ((Rec) src).value; }
    }

    @Test
    public void sharedRecordIsCopiedOnceIntoARecordOutsideThePool() {
        Rec rec = new Rec();
        rec.value = 9;
        rec.setLegacyNewIndex(4);
        rec.setUsed(); // keeps the index
        assertEquals(4, rec.getLegacyNewIndex());
        EI ei = new EI();
        Rec copy = (Rec) rec.clone(ei);
        assertEquals(9, copy.value);
        // The copy is a new record, so it carries the unused index flag, even though setUsed kept
        // the source's index 4.
        assertTrue(copy.isUnusedIndexFlag());
        assertSame(copy, rec.clone(ei));
    }
}
