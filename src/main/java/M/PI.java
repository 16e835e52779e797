package M;

import java.util.ArrayList;

import javax.swing.event.UndoableEditEvent;

/**
 * Undo adapter of a controller: hands the undoable edits to its listeners. Edits are only made
 * while somebody listens.
 */
public class PI {
    private final ArrayList<TI> listeners = new ArrayList<TI>();

    public void addUndoableEditListener(TI listener) {
        listeners.add(listener);
    }

    public boolean wantsUndoableEdit() {
        // Callers check this before building an edit. With no listeners no edit is made.
        return !listeners.isEmpty();
    }

    public void fireUndoableEdit(RI edit) {
        UndoableEditEvent e = new UndoableEditEvent(this, edit);
        // The list is copied, so a listener may add listeners while it hears the edit.
        for (TI l : new ArrayList<TI>(listeners)) {
            l.undoableEditHappened(e);
        }
    }

    /** The edits heard so far can no longer be undone. */
    public void clearUndoableEdits() {
        for (TI l : listeners) {
            l.discardAllEdits();
        }
    }
}
