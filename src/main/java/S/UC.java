/*
 * Keeps a drawing's selection: the selected shapes, the focus among them and a selection type, and
 * tells the owner through drawingSelectionChanged whenever these change. Each query or change
 * first calls update, which, when needsUpdate is set, prunes shapes that can no longer stay
 * selected and repairs the focus. beginUpdate and endUpdate nest through lockCount and put off
 * update until the outermost endUpdate, which delete relies on while removing shapes. The
 * drawing's client checks each change before it takes effect and may throw BI.D_2.
 */
package S;

import BI.FJ;

import com.mirafen.CellException;

public class UC extends FJ {
	/**
	 * Starts true so the first query validates the selection; setNeedsUpdate and any copy that is
	 * not an undo copy set it again.
	 */
	boolean needsUpdate = true;

	/**
	 * Nesting depth of beginUpdate; while it is above zero, update only notes that it was
	 * requested.
	 */
	int lockCount = 0;

	boolean updatePending;

	short selectionType;

	final K_2 owner;

	II_2 drawing;

	BI.S_2 selectedShapes = new BI.S_2(JB.class);

	JB focus = null;

	public UC(K_2 owner) {
		this.owner = owner;
		drawing = owner.getDrawing();
	}

	/**
	 * Maps the owner through the copy flags; Z fills in the drawing, the shapes and the focus.
	 */
	protected UC(UC copyFrom, BI.EI copyFlags) {
		super(copyFrom, copyFlags);
		owner = (K_2) GZ.getDstCopy(
				copyFrom.owner, copyFlags);
	}

	public BI.MB B(BI.EI copyFlags) {
		return new UC(this, copyFlags);
	}

	/**
	 * selectionType is taken before super.Z runs. The shapes are copied shallowly, and the drawing
	 * and focus are mapped through the copy flags.
	 */
	public void Z(BI.II_2 copyFrom, BI.EI copyFlags) {
		UC copyDrawingSelection = (UC) copyFrom;
		selectionType = copyDrawingSelection.selectionType;
		super.Z(copyFrom, copyFlags);
		drawing = (II_2) GZ.getDstCopy(
				copyDrawingSelection.drawing, copyFlags);
		selectedShapes.shallowCopy(
				copyDrawingSelection.selectedShapes, copyFlags);
		focus = (JB) GZ.getDstCopy(copyDrawingSelection.focus,
				copyFlags);
		// A non-undo copy is validated again on its next use, while an undo copy keeps its
		// needsUpdate value.
		if (!copyFlags.isUndo())
			needsUpdate = true;
	}

	/**
	 * Returns a new array sized to the selection, so changing the array does not change the
	 * selection.
	 */
	public JB[] getShapes() {
		update();
		JB[] shapes = new JB[selectedShapes.getSize()];
		System.arraycopy(selectedShapes.getObjects(), 0, shapes, 0,
				selectedShapes.getSize());
		return shapes;
	}

	/**
	 * Obtains copy info from BI.EI, copies, then releases the info.
	 */
	public void copy(UC copyFrom) {
		BI.EI copyFlags = BI.EI.getCopyInfo();
		copy(copyFrom, copyFlags);
		copyFlags.release();
	}

	/**
	 * A shape that is already selected only becomes the focus, a new shape is appended and
	 * focused, and the current focus is left alone.
	 */
	private void addToSelection(JB shape) {
		if (focus != shape && selectedShapes.find(shape) >= 0)
			focus = shape;
		else if (focus != shape)
			selectedShapes.add(focus = shape);
	}

	public void addSelection(JB shape, short type)
			throws BI.D_2 {
		update();

		checkSelectionAllowed(shape, type);

		// Nothing happens when the shape is already the focus with the same type. The old focus is
		// invalidated before the focus moves, so both shapes are repainted.
		if (focus != shape || type != selectionType) {
			if (focus != null)
				focus.invalidate();
			addToSelection(shape);
			// pickSelectionType is told whether more than one shape is now selected.
			selectionType = shape.pickSelectionType(selectionType,
					type, selectedShapes.getSize() > 1);
			shape.invalidate();

			owner.drawingSelectionChanged();
		}

	}

	public void clear() {
	}

	/**
	 * Returns true only when shapes were removed; they are invalidated first so that they repaint.
	 */
	public boolean clearSelection() {
		update();

		if (!selectedShapes.isEmpty()) {
			invalidateAll();
			selectedShapes.clear();
			selectionType = 0;
			focus = null;
			owner.drawingSelectionChanged();
			return true;
		}
		return false;
	}

	public JB getFocus() {
		update();
		return focus;
	}

	public JB getSelection(int index) {
		update();
		// null for an index with no selected shape
		return index >= 0 && index < selectedShapes.getSize() ? (JB) selectedShapes.getObject(index) : null;
	}

	public int getSelectionCount() {
		update();
		return selectedShapes.getSize();
	}

	public short getSelectionType() {
		update();
		return selectionType;
	}

	public boolean isSelected(JB shape) {
		update();
		return selectedShapes.find(shape) >= 0;
	}

	public void removeSelection(JB shape, boolean check)
			throws BI.D_2 {
		update();

		// With check set, the client is asked using selection type 0 and may throw before anything
		// is removed.
		if (check)
			drawing.getClient().checkAllowSelection(shape,
					(short) 0);

		int index = selectedShapes.find(shape);
		if (index >= 0) {
			selectedShapes.delete(index, 1);
			// Removing the focus moves it to the first remaining shape, or sets it to null when no
			// shapes remain.
			if (focus == shape) {
				if (selectedShapes.isEmpty())
					focus = null;
				else {
					focus = (JB) selectedShapes.getObject(0);
					focus.invalidate();
				}
			}
			shape.invalidate();
			owner.drawingSelectionChanged();
		}
	}

	public void setNeedsUpdate() {
		needsUpdate = true;
	}

	void invalidateAll() {
		update();

		for (int i = selectedShapes.getSize(); i-- > 0;) {
			JB shape = (JB) selectedShapes.getObject(i);
			shape.invalidate();
		}
	}

	public void setFocus(JB shape, short type) throws BI.D_2 {
		update();
		checkSelectionAllowed(shape, type);

		// A shape that is already selected only takes the focus, while an unselected one replaces
		// the whole selection.
		if (isSelected(shape)) {
			if (shape != focus) {
				focus.invalidate();
				focus = shape;
				focus.invalidate();
			}
		} else
			setSelection(shape, type);
	}

	public void setSelection(JB shape, short type)
			throws BI.D_2 {
		update();
		checkSelectionAllowed(shape, type);

		// Skipped when the shape is already the only selection and has the same type.
		if (selectedShapes.getSize() != 1
				|| selectedShapes.getObject(0) != shape
				|| selectionType != type) {
			invalidateAll();
			selectedShapes.clear();

			selectedShapes.add(focus = shape);

			selectionType = shape.pickSelectionType(selectionType,
					type, false);
			shape.invalidate();
			owner.drawingSelectionChanged();
		}
	}

	public void toggleSelection(LB state, short type)
			throws BI.D_2 {
		update();
		checkSelectionAllowed(state.getShape(), type);

		// A selected shape with a private state has that state cleared and stays selected.
		if (isSelected(state.getShape())) {
			if (state.isPrivateState())
				state.clearPrivateState();
			else
				removeSelection(state.getShape(), true);
		} else
			addSelection(state.getShape(), type);
	}

	public void update() {
		// While locked, only updatePending is set, and endUpdate runs the update later.
		if (lockCount == 0) {
			boolean selectionChanged = false;
			if (needsUpdate) {
				// drop shapes that were removed or are no longer top level
				for (int i = selectedShapes.getSize(); i-- > 0;) {
					JB shape = (JB) selectedShapes.getObject(i);
					if (!shape.C && shape.isTopLevel())
						continue;
					if (focus == shape) {
						selectionType = 0;
						focus = null;
					}

					// A removed child is replaced by its parent group when that parent is top
					// level and not the patriarch group.
					DZ parent = null;
					if (!shape.isTopLevel())
						parent = shape.getParentGroupShape();

					selectedShapes.delete(i, 1);
					if (parent != null && parent.isTopLevel()
							&& !parent.isPatriarchGroup())
						addToSelection(parent);

					// For a group with C set, every drawing shape that shares its regroup ID is
					// selected instead.
					if (shape.isGroup() && shape.C) {
						int regroupID = shape.getRegroupID();
						for (int j = 0; j < drawing.getShapeCount(); j++) {
							JB siblingShape = drawing.getShapeImpl(j);
							if (siblingShape.getRegroupID() == regroupID)
								addToSelection(siblingShape);
						}
					}
					selectionChanged = true;
				}

				// An empty selection resets the type to 0 and counts as a change if the type was
				// nonzero; otherwise a missing focus becomes the first shape.
				if (selectedShapes.isEmpty()) {
					selectionChanged |= selectionType != 0;
					if (selectionChanged)
						selectionType = 0;
				} else {
					selectionChanged |= focus == null;
					if (focus == null)
						focus = (JB) selectedShapes.getObject(0);
				}

				needsUpdate = false;

			}
			if (selectionChanged)
				owner.drawingSelectionChanged();
		} else
			updatePending = true;
	}

	/**
	 * Asks the client about every selected shape before any is deleted, so one refusal stops
	 * delete before anything changes.
	 */
	void checkAllChanges() throws BI.D_2 {
		for (int i = 0; i < selectedShapes.getSize(); i++)
			drawing.getClient().checkAllowChanges(
					(JB) selectedShapes.getObject(i));
	}

	void checkSelectionAllowed(JB shape, short type)
			throws BI.D_2 {
		drawing.getClient().checkAllowSelection(shape, type);
	}

	/**
	 * Only the outermost call clears updatePending.
	 */
	void beginUpdate() {
		if (lockCount++ == 0)
			updatePending = false;
	}

	/**
	 * Only the outermost call runs a deferred update.
	 */
	void endUpdate() {
		if (--lockCount == 0 && updatePending)
			update();
	}

	/**
	 * Holds the drawing lock throughout. Shapes are deleted while updates are put off, so the list
	 * is not pruned mid-loop. The update after endUpdate runs even when none was requested while
	 * locked.
	 */
	public void delete() throws CellException {
		getLock();
		try {
			checkAllChanges();

			beginUpdate();
			try {
				for (int i = 0; i < selectedShapes.getSize(); i++) {
					JB shape = (JB) selectedShapes.getObject(i);
					shape.delete();
				}
			} finally {
				endUpdate();
			}
			update();
		} finally {
			releaseLock();
		}
	}

	public void getLock() {
		drawing.getLock();
	}

	public void releaseLock() {
		drawing.releaseLock();
	}
}
