package M;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * One undoable edit of a model, as the undo adapter PI hands it to its listeners.
 */
public abstract class RI extends AbstractUndoableEdit {
}
