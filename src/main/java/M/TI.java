package M;

import javax.swing.event.UndoableEditListener;

/**
 * Listener of an undo adapter: hears each undoable edit (as an UndoableEditEvent whose edit is an
 * RI) and drops the edits it holds when the adapter clears them. A javax.swing.undo.UndoManager
 * that implements TI needs nothing more.
 */
public interface TI extends UndoableEditListener {

    /**
     * PI.clearUndoableEdits calls this on every listener.
     */
    void discardAllEdits();
}
