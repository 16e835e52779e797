/*
 * Checks how CellException takes its error code and message from its type, its cause or explicit
 * values, and how custom messages are limited to one group and one locale. Messages answers a
 * single resource number, and SEVEN ties it to error 35.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import BI.CC;
import BI.JF;
import BI.OC;
import BI.UC;
import org.junit.Test;

public class CellExceptionTest {

    /** A bundle with one message, at resource number 0x40000007. */
    public static class Messages extends JF {
        public Messages() {
            super(I());
        }

        public String getResourceData(int resource) {
            // Any other resource number gives null.
            return resource == 0x40000007 ? "seven" : null;
        }
    }

    static final CellException.EType SEVEN = new CellException.EType(Messages.class, 0x40000007, (short) 35);

    static class Typed extends CellException {
        Typed(EType type) {
            super(type);
        }
    }

    @Test
    public void carriesTheErrorOfItsTypeOrCause() {
        Typed typed = new Typed(SEVEN);
        assertEquals(35, typed.getError());
        assertEquals("seven", typed.getMessage());
        // When the type gives no error code and its resource has no text, the error is 1 and the
        // message is empty.
        Typed missing = new Typed(new CellException.EType(Messages.class, 0x40000008));
        assertEquals(1, missing.getError());
        assertEquals("", missing.getMessage());
        assertEquals(2, new OC().getError());
        assertEquals(2, new UC().getError());

        // A wrapped CellException passes on its error and message and stays the cause; any other
        // cause gives error 1 and its own message, unless a code such as 19 is given.
        CellException wrapped = new CellException(typed);
        assertEquals(35, wrapped.getError());
        assertEquals("seven", wrapped.getMessage());
        assertSame(typed, wrapped.getCause());
        CellException runtime = new CellException(new IllegalStateException("broken"));
        assertEquals(1, runtime.getError());
        assertEquals("broken", runtime.getMessage());
        CellException io = new CellException((short) 19, new RuntimeException("x"));
        assertEquals(19, io.getError());

        // With a text and a title, the error is 111, the message is the text and the description
        // is the title; for typed, the description equals its message.
        CellException box = new CellException("text", "title");
        assertEquals(111, box.getError());
        assertEquals("text", box.getMessage());
        assertEquals("title", box.getDescription());
        assertEquals("seven", typed.getDescription());
    }

    @Test
    public void messagesSetForAGroupStayInThatGroup() {
        CC group = new CC();
        CC other = new CC();
        // plain is the built-in message for error 30, the value to compare against once overrides
        // are set.
        String plain = CellException.getMessage((short) 30, group, 0);
        CellException.setMessage(30, group, group.getUILocale(), "custom");
        assertEquals("custom", CellException.getMessage((short) 30, group, 0));
        assertEquals(plain, CellException.getMessage((short) 30, other, 0));
        // The override holds only for its group and locale: another group or another locale still
        // gets plain, and setting null removes it.
        assertEquals(plain, CellException.getMessage((short) 30, group, group.getUILocale() + 1));
        CellException.setMessage(30, group, 0, null);
        assertEquals(plain, CellException.getMessage((short) 30, group, 0));

        // A null group sets the message used by an exception with no group; the finally block
        // clears it so this static setting does not carry into other tests.
        CellException.setMessage(31, null, 0, "no group");
        try {
            assertEquals("no group", new CellException((short) 31).getMessage());
        } finally {
            CellException.setMessage(31, null, 0, null);
        }
    }
}
