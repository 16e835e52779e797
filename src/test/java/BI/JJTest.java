package BI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class JJTest {

    /**
     * Minimal part: B makes an empty Part and Z copies only value, so a copy shows up as an equal
     * value in another object.
     */
    static class Part extends FJ {
        int value;
        protected MB B(EI ei) { return new Part(); }
        protected void Z(II_2 src, EI ei) { value = ((Part) src).value; }
    }

    /** Copies an owned part, a borrowed reference, an identity and a plain value in its hook. */
    static class Sheet extends JJ {
        Part owned;
        Part ref;
        int id;
        int data;
        protected MB I(EI ei) { return new Sheet(); }

        /**
         * The superclass copy runs first, then each field is copied by the method picked from d.
         */
        protected void I(II_2 src, EI ei, IZ d) {
            super.I(src, ei, d);
            Sheet s = (Sheet) src;
            // the borrowed field first: the owned part's copy is made in the new-instance step
            ref = (Part) d.borrowed().clone(s.ref, ref, ei);
            owned = (Part) d.full().clone(s.owned, owned, ei);
            id = d.identity(ei).assign(s.id, id, ei);
            data = d.full().assign(s.data, data, ei);
        }
    }

    @Test
    public void copyHookRunsEachFieldByItsMethod() {
        Sheet src = new Sheet();
        src.owned = new Part();
        src.owned.value = 3;
        src.id = 7;
        src.data = 11;
        Part elsewhere = new Part();
        src.ref = elsewhere;
        // Default copy: the owned part is cloned, the borrowed one is shared and the identity
        // stays 0.
        Sheet copy = (Sheet) src.clone(new EI());
        assertNotSame(src.owned, copy.owned);
        assertEquals(3, copy.owned.value);
        assertSame(elsewhere, copy.ref); // not copied: the same object
        assertEquals(0, copy.id); // a plain copy keeps its own identity
        assertEquals(11, copy.data);

        src.ref = src.owned; // borrowed from the owned part: refers to its copy
        EI undo = new EI();
        // With this copy type set, the identity field is copied as well, as the assert on id
        // shows.
        undo.setCopyType((short) 0x8000);
        copy = (Sheet) src.clone(undo);
        assertSame(copy.owned, copy.ref);
        assertEquals(7, copy.id); // undo copies restore the identity

        // copying into an existing object fills its own part of the same class
        Sheet dst = new Sheet();
        Part kept = new Part();
        dst.owned = kept;
        // A null EI is accepted; the existing owned Part of the same class is filled, not
        // replaced.
        dst.copy(src, null);
        assertSame(kept, dst.owned);
        assertEquals(3, kept.value);
    }

    static class Holder extends RD {
        /**
         * getObject makes the object through this on first use only.
         */
        protected SJ createObject() { return new Part(); }
    }

    @Test
    public void holderMakesItsObjectOnceAndCopiesIt() {
        Holder src = new Holder();
        assertSame(src.getObject(), src.getObject()); // made once
        ((Part) src.getObject()).value = 8;

        Holder dst = new Holder();
        Part kept = (Part) dst.getObject();
        dst.copy(src, new EI()); // into the object it has
        assertSame(kept, dst.getObjectIfThere());
        assertEquals(8, kept.value);
        Holder fresh = new Holder();
        fresh.copy(src, new EI());
        // A holder without an object gets a clone of the source's, never the source's own.
        assertNotSame(src.getObject(), fresh.getObjectIfThere());
        assertEquals(8, ((Part) fresh.getObjectIfThere()).value);
        // This source never called getObject, so it has no object, and copying it drops the
        // destination's.
        dst.copy(new Holder(), new EI());
        assertNull(dst.getObjectIfThere());
    }
}
