package V;

import O.PZ;

import R.HK;
import R.MF;

/**
 * Enable the drag and drop operation for a given axis in a pivot table
 */
class XB extends MF {
	/** Set to the source context. */
	TC source;
	private BC owner;
	private CJ layout;
	private short axis;
	private int index;//New drop position index.
	private HK dropArea;//New drop area.
	private PZ pixelRect;

	private final transient String dragHint =
			WJ.getResources(getSSView().getGroup()).
					getString(1073741824);

	/**
	 * The constructor leaves index at -1, meaning no drop position yet. dropArea and pixelRect are
	 * filled in place on each use rather than replaced.
	 */
	XB(BC owner, short axis) {
		super(owner, owner.getSheetViewInfo(), owner.getCursorFor(axis));

		index = -1;
		dropArea = new HK();
		pixelRect = new PZ();

		this.owner = owner;
		this.axis = axis;
	}

	/** Verify that the drag operation was started from a PivotField. */
	@Override
	public boolean hit() {
		// Only a TC drag source from the same book is accepted. The source and layout recorded
		// here are read by updateIndex and updateDropArea, so those run only after hit returned
		// true.
		Object dragSource = A.getDragSource();
		if (dragSource instanceof TC) {
			TC dragContext = (TC) dragSource;
			if (dragContext.getPivotRange().getBook() == getBook()) {
				this.source = dragContext;
				this.layout = CJ.fromAPI(
						source.getPivotRange());
				U_2 area = layout.
						getArea(axis);
				BF bf = BF.fromAPI(
						source.getField());
				if (bf != null && bf.canAddToArea(area)) {
					int row = I.getRow();
					int col = I.getCol();
					if (area.getSelectionArea().contains(row, col)) {//Drop on the same axis.
						return true;
					}
					// Find the pivot area that contains the current row,col.
					for (int i = area.getLayoutInfoCount(); --i >= 0;) {
						U_2.LayoutInfo li = area.getLayoutInfo(i);
						if (li != null && li.I().contains(row, col)) {
							// For axis 4, layout info 1 accepts only its top-left cell.
							if (axis == 4 && i == 1) {
								HK r = li.I();
								return r.getRow1() == row && r.getCol1() == col;
							}
							return true;
						}
						//Allow a drop above the pivot table within its columns.
						if (axis == 3 && col >= layout.getBounds().getCol1() && col <= layout.getBounds().getCol2()) {
							if (row < layout.getBounds().getRow1()) {
								return true;
							}
						}
					}
					if (area.K().contains(row, col)) {//Inside the label area
						// Label area. Check for mouse inside the first cell.
						switch (axis) {
							case 1: {
								// The rectangle runs from the label's top-left cell down to the
								// row just above the selection area.
								getSSView().rangeToPixels(I.getPane(),
										area.K().getRow1(), area.K().getCol1(),
										area.getSelectionArea().getRow1() - 1, area.K().getCol2(),
										pixelRect);
								// Is the mouse left of the diagonal?
								int triX = getX() - pixelRect.left;
								int triY = getY() - pixelRect.top;
								// The diagonal goes from the top-left corner. With width 100 and
								// height 20, triY 10 gives a limit of 50, so triX 30 is accepted
								// and 70 is not.
								if (triX <= triY * pixelRect.getWidth() / pixelRect.getHeight()) {
									return true;
								}
								return false;
							}
							case 2: {
								// Here the rectangle ends at the column just left of the selection
								// area.
								getSSView().rangeToPixels(I.getPane(),
										area.K().getRow1(), area.K().getCol1(),
										area.K().getRow2(), area.getSelectionArea().getCol1() - 1,
										pixelRect);
								// Is the mouse right of the diagonal?
								int triX = getX() - pixelRect.left;
								int triY = getY() - pixelRect.top;
								if (triX >= triY * pixelRect.getWidth() / pixelRect.getHeight()) {
									return true;
								}
								return false;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only when index changed, and move repaints only then.
	 */
	private boolean updateIndex() {
		int oldIndex = this.index;
		int row = I.getRow();
		int col = I.getCol();
		U_2 area = layout.getArea(axis);
		RC field = source.getField();

		index = -1;
		// The second pass runs only if the first found nothing. It clamps the cursor into each
		// rectangle, and the clamped row and col carry over to later areas.
		for (int pass = 0; index < 0 && pass < 2; ++pass) {
			// The second pass clamps the position into each layout area.
			for (int i = 0; index < 0 && i < area.getLayoutInfoCount(); i++) {
				U_2.LayoutInfo li = area.getLayoutInfo(i);
				if (li != null) {
					HK r = li.I();
					if (pass > 0) {
						row = Math.min(r.getRow2(), Math.max(r.getRow1(), row));
						col = Math.min(r.getCol2(), Math.max(r.getCol1(), col));
					}
					if (r.contains(row, col)) {
						if (li.Z() && area.G() > 0) {
							//Determines the new DP index position.
							if (li.C()) {
								// The fractional row is rounded to the nearest boundary. getRowEx
								// 5.6, getRow1 2 and B 2 give 6 - 2 = 4, so index 2, clamped to
								// 0..G().
								row = (int) (I.getRowEx() + 0.5);
								row -= r.getRow1();
								index = Math.max(0, Math.min(area.G(), row / li.B()));

								// A drop right before or after the dragged field changes nothing.
								// Past a slot edge it moves one slot back, or skips to just beyond
								// the field.
								if (isSamePosition()) {
									double oldRow = I.getRowEx() - r.getRow1();
									if (oldRow < index * li.B()) {
										index = Math.max(0, index - 1);
									} else if (oldRow > (field.getPosition() + 1) * li.B()) {
										index = Math.min(area.G(), field.getPosition() + 2);
									}
								}
							} else {
								col = (int) (I.getColEx() + 0.5);
								col -= r.getCol1();
								index = Math.max(0, Math.min(area.G(), col / li.D()));

								if (isSamePosition()) {
									double oldCol = I.getColEx() - r.getCol1();
									if (oldCol < index * li.D()) {
										index = Math.max(0, index - 1);
									} else if (oldCol > (field.getPosition() + 1) * li.D()) {
										index = Math.min(area.G(), field.getPosition() + 2);
									}
								}
							}
						}
					}
				}
			}
		}

		return (index != oldIndex);
	}

	private boolean isSamePosition() {
		// If the new drop axis is not the same as the old drop axis, then the drop index cannot be the same.
		if (layout.getArea(axis) != layout.getArea(source.getField().getOrientation().getValue())) {
			return false;
		}
		// The position is unchanged if it lies directly before or after the dragged field.
		int pos = source.getField().getPosition();
		return index == pos || index == pos + 1;
	}

	private void updateDropArea() {
		U_2 area = layout.getArea(
				axis);
		U_2.LayoutInfo li = area.getLayoutInfo(0);
		if (area.getType() == 3
				&& li == null) {
			return;
		}

		// If the position is unchanged, highlight the slot of the dragged field itself.
		int index = isSamePosition() ? source.getField().getPosition() : this.index;
		if (index < 0 || !li.Z()) {
			dropArea.copy(area.getSelectionArea());
		} else {
			dropArea.copy(li.I());
			if (li.C()) {
				dropArea.setRow1(dropArea.getRow1() + index * li.B());
				// Without the widening below, Row2 = Row1 - 1 leaves a zero-height range at the
				// insertion boundary. With getRow1 10, index 2 and B 3, that gives rows 16 to 15,
				// widened to 16 to 18.
				dropArea.setRow2(dropArea.getRow1() - 1);
				if (isSamePosition()) {
					dropArea.setRow2(dropArea.getRow2() + li.B());
				}
			} else {
				dropArea.setCol1(dropArea.getCol1() + index * li.D());
				dropArea.setCol2(dropArea.getCol1() - 1);
				if (isSamePosition()) {
					dropArea.setCol2(dropArea.getCol2() + li.D());
				}
			}
		}
	}

	/**
	 * Overriden to follow the cursor.
	 */
	@Override
	public void beginFocus(M.X_2 event) {
		super.beginFocus(event);
		updateIndex();
		updateDropArea();
		invert();
	}

	/**
	 * Overriden to invert the new position.
	 */
	@Override
	public boolean move() {
		super.move();
		if (updateIndex()) {
			// The old range is inverted back before dropArea changes, then the new one is
			// inverted. Swapping the order leaves stale highlighting.
			invert();
			updateDropArea();
			invert();
		}
		// Always returns true.
		return true;
	}

	/**
	 * Overriden to remove the drop position.
	 */
	@Override
	public void endFocus(M.X_2 event) {
		// Reverses the last inversion so no highlight remains after the drag leaves.
		invert();
		super.endFocus(event);
	}

	@Override
	public void invert(O.L_2 target) {
		getSSView().invertDropRange(I.getPane(), target, dropArea);
	}

	public void invert() {
		getSSView().invertDropRange(I.getPane(), dropArea);
	}

	@Override
	public void drop() {}
}
