/*
 * Checks an undo support object. It wants edits only once a listener is registered, and it passes
 * each fired edit to every listener. Clearing tells each listener to discard its edits. History
 * joins Swing's UndoManager to the listener interface, so the test can watch an edit arrive and
 * then go.
 */
package M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

import org.junit.Test;

public class PITest
{
    /**
     * UndoManager already has undoableEditHappened and discardAllEdits, so an empty body is enough
     * to implement TI.
     */
    static class History extends UndoManager implements TI
    {
    }

    @Test
    public void editsReachTheListenersAndAreDroppedOnClear()
    {
        PI undo = new PI();
        // No listener has been registered yet, so no edits are wanted.
        assertFalse(undo.wantsUndoableEdit());
        History history = new History();
        final List<Object> heard = new ArrayList<Object>();
        undo.addUndoableEditListener(history);
        undo.addUndoableEditListener(new TI() {
            public void undoableEditHappened(UndoableEditEvent e) {
                heard.add(e.getEdit());
            }

            public void discardAllEdits() {
                heard.clear();
            }
        });
        assertTrue(undo.wantsUndoableEdit());

        // An empty anonymous subclass of RI is enough to serve as an edit.
        RI edit = new RI() {};
        undo.fireUndoableEdit(edit);
        assertEquals(1, heard.size());
        assertTrue(history.canUndo());

        undo.clearUndoableEdits();
        assertFalse(history.canUndo());
        assertTrue(heard.isEmpty());
    }
}
