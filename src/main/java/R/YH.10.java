package R;
import BI.JJ;

/**
 * A sheet holding its cells in {@link GG} rows, together with per-row and per-column
 * flags ({@link US}) and row and column info ({@link JE}).
 */

public class YH
	extends JJ
	implements XB
{
	private _CopyRange m_recalcCopyRange;

	KS[] m_cellBlocks;
	KS[] m_rowBlocks;
	KS[] m_colBlocks;
	int[] m_offsets;
	int m_rowCapacity;
	int m_colCapacity;

	public final RI m_book;
	int m_flags;

	int m_initialLevel = 7;

	int m_sheetIndex;
	boolean m_changeTracked;

	US m_rowFlags = new US();  // Per-row flags
	US m_colFlags = new US();  // Per-column flags

	public JE m_rowInfo;
	public JE m_colInfo;

	public GG.Array m_rows = new GG.Array();

	private String m_pendingChange;

	private class _Move
	{
		private boolean m_noop;
		private int m_startRow;
		private int m_startCol;

		private int m_endRow;
		private int m_endCol;

		private int m_rowShift;
		private int m_colShift;

		private boolean m_appendsByDefault;
		private boolean m_collapse;
		private boolean m_notifyMove;
		private boolean m_clearVacated;
		private int m_moveFlags;

		private N_2 m_movedHits;
		private N_2 m_resizedHits;
		private N_2 m_replicateForwardHits;
		private N_2 m_replicateBackwardHits;
		private N_2 m_deletedHits;
		private N_2 m_emptiedHits;
		private N_2 m_croppedHits;
		private N_2 m_offsetCroppedHits;
		private N_2 m_fixupHits;
		private N_2.Params m_params;
		private final N_2.Fragmenter m_fragmenter = new N_2.Fragmenter();

		private FC appendDirection() {
			// Exactly one of the row and column shifts must be nonzero.
			assert(m_appendsByDefault || m_collapse);
			assert((m_rowShift != 0) != (m_colShift != 0));
			return (m_rowShift == 0) ? FC.COLUMNS : FC.ROWS;
		}

		private void clearAllHits() {
			if (m_movedHits != null) {
				m_movedHits.clearHits();
				m_movedHits = null;
			}
			if (m_resizedHits != null) {
				m_resizedHits.clearHits();
				m_resizedHits = null;
			}
			if (m_replicateForwardHits != null) {
				m_replicateForwardHits.clearHits();
				m_replicateForwardHits = null;
			}
			if (m_replicateBackwardHits != null) {
				m_replicateBackwardHits.clearHits();
				m_replicateBackwardHits = null;
			}
			if (m_deletedHits != null) {
				m_deletedHits.clearHits();
				m_deletedHits = null;
			}
			if (m_emptiedHits != null) {
				m_emptiedHits.clearHits();
				m_emptiedHits = null;
			}
			if (m_croppedHits != null) {
				m_croppedHits.clearHits();
				m_croppedHits = null;
			}
			if (m_offsetCroppedHits != null) {
				m_offsetCroppedHits.clearHits();
				m_offsetCroppedHits = null;
			}
			if (m_fixupHits != null) {
				m_fixupHits.clearHits();
				m_fixupHits = null;
			}
		}

		private void shearAndFragment(N_2 hit)
			throws OD
		{
			hit.checkShear(m_params);
			if (hit.fragmentOnPartialChange()) {
				m_fragmenter.I(hit);
			}
		}

		private void partialChangeAndFragment(N_2 hit)
			throws OD
		{
			hit.checkPartialChange(m_params);
			if (hit.fragmentOnPartialChange()) {
				m_fragmenter.I(hit);
			}
		}

		void apply()
			throws J_2, OD, BA
		{
			if (m_noop) {
				return;
			}
			// An empty range moves nothing and sends no notification.
			if ((m_startRow > m_endRow) || (m_startCol > m_endCol)) {
				return;
			}

			boolean rowsMove = (m_rowShift != 0);
			boolean colsMove = (m_colShift != 0);
			// The old and new corners are taken before the clamping below, so the move
			// notification and the target range use the unclamped values.
			int oldStartRow = m_startRow;
			int oldEndRow = m_endRow;
			int oldStartCol = m_startCol;
			int oldEndCol = m_endCol;
			int newStartRow = m_startRow + m_rowShift;
			int newEndRow = m_endRow + m_rowShift;
			int newStartCol = m_startCol + m_colShift;
			int newEndCol = m_endCol + m_colShift;
			if (m_startRow < 0) {
				m_startRow = 0;
			}
			// Clamp the source to the grid, rows 0..1048575 and columns 0..16383.
			if (m_endRow > 1048575) {
				m_endRow = 1048575;
			}
			if (m_startCol < 0) {
				m_startCol = 0;
			}
			if (m_endCol > 16383) {
				m_endCol = 16383;
			}

			HK  source = new HK(m_startRow, m_startCol, m_endRow, m_endCol);
			HK target = new HK(newStartRow, newStartCol, newEndRow, newEndCol);
			int rowCount = getRowCount();  // Cached row count

			boolean wholeCols = (m_startRow == 0) && (m_endRow == 1048575) && (m_colShift != 0);
			boolean wholeRows = (m_startCol == 0) && (m_endCol == 16383) && (m_rowShift != 0);

			try {
				// Prepare hits for fixup
				for (N_2 hit = m_fixupHits; hit != null; hit = hit.getNextHit()) {
					// Fixup hits are prepared against the lower of the old and new start,
					// whichever way the shift goes.
					hit.prepareForFixup
					  (rowsMove, colsMove,
					   (m_rowShift >= 0) ? m_startRow : (m_startRow + m_rowShift),
					   (m_colShift >= 0) ? m_startCol : (m_startCol + m_colShift));
				}
				for (N_2 hit = m_croppedHits; hit != null; hit = hit.getNextHit()) {
					if (hit.floatsOverCells()) {
						hit.prepareForFixup(rowsMove, colsMove, m_startRow + m_rowShift, m_startCol + m_colShift);
					}
				}

				for (N_2 hit = m_movedHits; hit != null; hit = hit.getNextHit()) {
					if (hit.floatsOverCells()) {
						// Only floating hits that do not size with cells along the moving axis
						// need fixup.
						if ((rowsMove && !hit.sizesWithCells(false)) || (colsMove && !hit.sizesWithCells(true))) {
							hit.prepareForFixup(rowsMove, colsMove, m_startRow, m_startCol);
						}
					}
				}

				// Clear target cells that lie outside the source range
				HK[] uncovered = target.subtract(source);
				for (int i = 0; i < uncovered.length; ++i) {
					HK range = uncovered[i];
					I(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), range.isWholeRows(), (short)6, (short)7, false, false, true, false);
				}

				// Rows at or past the row count hold no cells, so the walk stops at the last
				// existing row.
				if (source.getRow2() >= rowCount) {
					source.setRow2(rowCount - 1);
				}
				if (source.getRow2() >= source.getRow1()) {
					I(source.getRow2() + m_rowShift);

					// Walk against the shift direction so cells are not overwritten before they move
					int rowStep = 1;
					int colStep = 1;
					if (m_colShift > 0) {
						// Iteration below always runs from getCol1 to getCol2, so with colStep -1
						// the column ends are reversed here. Shifting columns 3..5 right by 2 then
						// moves 5 to 7, 4 to 6, then 3 to 5; forward order would overwrite column
						// 5 before it moved.
						source.F();
						colStep = -1;
					}
					if (m_rowShift > 0) {
						source.D();
						rowStep = -1;
					}
					for (int rowIndex = source.getRow1();;) {
						GG row = getRow(rowIndex);  // Source row
						if (wholeRows) {
							I(rowIndex, null);
							I(rowIndex + m_rowShift, row);
						}
						else {
							if (m_rowShift == 0) {
								if (row != null) {
									row.move(m_startCol, m_startCol + m_colShift, m_endCol - m_startCol + 1);
									row.shrink();
								}
							}
							else {
								// lastCol is the smaller of the range end and the row's last cell;
								// with no source row it stays -1 and the target range is only
								// cleared.
								int lastCol = -1;
								if (row != null) {
									lastCol = m_endCol;
									if (lastCol > row.getCell2()) {
										lastCol = row.getCell2();
									}
								}
								if (lastCol >= m_startCol) {
									GG targetRow = initRow(rowIndex + m_rowShift);
									targetRow.growCells(lastCol + m_colShift);
									int col = source.getCol1();
									int endCol = source.getCol2();
									do {
										CC cell = row.getCell(col);
										if (cell != null) {
											row.I(col, null);
											targetRow.I(col + m_colShift, cell);
										}
										else {
											// An empty source cell must clear the target slot so
											// earlier contents do not survive.
											targetRow.clear(col + m_colShift);
										}
										if (col == endCol) {
											break;
										}
										col += colStep;
									}
									while (true);
								}
								else {
									GG targetRow = getRow(rowIndex + m_rowShift);
									if (targetRow != null) {
										targetRow.clear(m_startCol + m_colShift, m_endCol - m_startCol + 1);
									}
								}
								// Both the source and target rows may have been emptied.
								m_rows.shrink(rowIndex);
								m_rows.shrink(rowIndex + m_rowShift);
							}
						}
						if (rowIndex == source.getRow2()) {
							break;
						}
						rowIndex += rowStep;
					}
					shrink();
				}

				if (wholeRows) {
					m_rowFlags.move(m_startRow, m_startRow + m_rowShift, m_endRow - m_startRow + 1);
					m_rowFlags.shrink();
					m_rowInfo.I(m_startRow + m_rowShift, m_startRow, m_endRow - m_startRow + 1);
				}
				if (wholeCols) {
					m_colFlags.move(m_startCol, m_startCol + m_colShift, m_endCol - m_startCol + 1);
					m_colFlags.shrink();
					m_colInfo.I(m_startCol + m_colShift, m_startCol, m_endCol - m_startCol + 1);
				}

				// Restore the clamped source, since it was trimmed to the row count and possibly
				// reversed above.
				source.set(m_startRow, m_startCol, m_endRow, m_endCol);

				if (m_appendsByDefault) {
					boolean fill = false;
					HK  fillRange = new HK(m_startRow, m_startCol, m_endRow, m_endCol);
					HK  pattern = new HK(fillRange);
					if (m_rowShift != 0) {
						if (m_startRow != 0) {
							pattern.setRows(m_startRow - 1, m_startRow - 1);
							// Inserted rows are filled from the row just above the start.
							// Inserting 3 rows at row 10 copies row 9 into rows 10..12. Nothing is
							// filled when the start is row or column 0.
							fillRange.setRow2(m_startRow + m_rowShift - 1);
							fill = true;
						}
					}
					else if (m_startCol != 0) {
						pattern.setCols(m_startCol - 1, m_startCol - 1);
						fillRange.setCol2(m_startCol + m_colShift - 1);
						fill = true;
					}
					if (fill) {
						try {
							copyRange(fillRange, YH.this, pattern, null,
							  (short)0, false, (short)4, false, true);
						}
						catch (WG e) {
							// Wrap the copy failure in an unchecked exception.
							throw new BI.EF(e);
						}
						new JZ
						  (YH.this, fillRange, m_rowShift != 0).I(false);
					}
				}
				else {
					// Vacated cells are cleared only for a change-tracked plain move with clearing
					// requested.
					if (!m_collapse) {
						if (m_changeTracked) {
							if (m_clearVacated) {
								HK vacated[] = source.subtract(target);
								for (int i = 0; i < vacated.length; ++i) {
									HK range = vacated[i];
									I(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), range.isWholeRows(), (short)0, (short)7, true, false, true, false);
								}
							}
						}
					}
				}

				for (N_2 hit = m_movedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);
					hit.offset(m_rowShift, m_colShift);
					if (hit.floatsOverCells()) {
						if ((rowsMove && !hit.sizesWithCells(false)) || (colsMove && !hit.sizesWithCells(true))) {
							hit.fixup(rowsMove, colsMove, newStartRow, newStartCol);
						}
					}
					hit.insertAnchor(YH.this, true);
				}

				for (N_2 hit = m_resizedHits; hit != null; hit = hit.getNextHit()) {
					if (hit.replicatesWithCells(appendDirection())) {
						assert(false);
					}
					hit.deleteAnchor(YH.this, true);
					// Under a column collapse a hit ending left of the start is cropped to the new
					// start; otherwise the test is on rows. Other hits grow or shrink by the
					// shift.
					if ((m_collapse && colsMove) ? (hit.getCol2() < m_startCol) : (hit.getRow2() < m_startRow)) {
						if (colsMove) {
							hit.cropRight(newStartCol - 1);
						}
						else {
							hit.cropBottom(newStartRow - 1);
						}
					}
					else {
						hit.addSize(m_rowShift, m_colShift);
					}
					hit.insertAnchor(YH.this, true);
				}

				if (m_replicateForwardHits != null) {
					assert(m_appendsByDefault);
				}
				for (N_2 hit = m_replicateForwardHits; hit != null; hit = hit.getNextHit()) {
					assert(colsMove ? (hit.getCol2() == hit.getCol1())
					                 : (hit.getRow2() == hit.getRow1()));

					// One copy per inserted row or column, at offsets shift..1; the hit must be a
					// single row or column thick.
					for (int i = (colsMove ? m_colShift : m_rowShift); i > 0; --i) {
						N_2 copy = hit.replicate(appendDirection(), false);
						copy.offset(colsMove ? 0 : i, colsMove ? i : 0);
						copy.insertAnchor(YH.this, false);
					}
				}

				if (m_replicateBackwardHits != null) {
					assert(m_appendsByDefault);
				}
				for (N_2 hit = m_replicateBackwardHits; hit != null; hit = hit.getNextHit()) {
					assert(colsMove ? (hit.getCol2() == hit.getCol1())
					                 : (hit.getRow2() == hit.getRow1()));
					assert(!hit.floatsOverCells());

					hit.offset(m_rowShift, m_colShift);
					// The hit has already moved by the shift; copies go at offsets -|shift|..-1
					// from its new place, one per vacated row or column.
					for (int i = (colsMove ? -m_colShift : -m_rowShift); i < 0; ++i) {
						N_2 copy = hit.replicate(appendDirection(), true);
						copy.offset(colsMove ? 0 : i, colsMove ? i : 0);
						copy.insertAnchor(YH.this, false);
					}
				}

				// Collapse these hits to an empty range at the new start
				for (N_2 hit = m_emptiedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);
					if (colsMove) {
						hit.cropLeft(newStartCol);
						// Cropping left at the new start and right just before it leaves an empty
						// range.
						hit.cropRight(newStartCol - 1);
					} else {
						hit.cropTop(newStartRow);
						hit.cropBottom(newStartRow - 1);
					}
					hit.insertAnchor(YH.this, true);
				}

				for (N_2 hit = m_croppedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);
					if (colsMove) {
						hit.cropLeft(newStartCol);
					}
					else {
						hit.cropTop(newStartRow);
					}
					if (hit.floatsOverCells()) {
						hit.fixup(rowsMove, colsMove, newStartRow, newStartCol);
					}
					hit.insertAnchor(YH.this, true);
				}

				for (N_2 hit = m_offsetCroppedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);  // Remove from index temporarily
					hit.offset(m_rowShift, m_colShift);
					if (colsMove) {
						hit.cropLeft(newStartCol);
					}
					else {
						hit.cropTop(newStartRow);
					}
					hit.insertAnchor(YH.this, true);  // Re-insert into index
				}

				for (N_2 hit = m_fixupHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, true);  // Remove from index temporarily
					hit.fixup(rowsMove, colsMove, newStartRow, newStartCol);
					hit.insertAnchor(YH.this, true);  // Re-insert into index
				}

				for (N_2 hit = m_deletedHits; hit != null; hit = hit.getNextHit()) {
					hit.deleteAnchor(YH.this, false);  // Deleted, not moved
				}

				if (m_notifyMove) {
					if ((m_rowShift | m_colShift) != 0) {
						// 128 marks an append and 1 a collapse; the caller's flags are added on
						// top. Old coordinates here are the unclamped ones.
						int moveFlags = (m_appendsByDefault ? 128 : 0);
						if (m_collapse) {
							moveFlags |= 1;
						}
						moveFlags |= m_moveFlags;
						ROWS(m_book, m_sheetIndex,
								oldStartRow, oldStartCol, m_sheetIndex, oldEndRow, oldEndCol,
								m_book, m_sheetIndex, oldStartRow + m_rowShift, oldStartCol + m_colShift,
								m_sheetIndex, oldEndRow + m_rowShift, oldEndCol + m_colShift, moveFlags, true);
					}
				}
			}
			finally {
				m_fragmenter.Z();
				release();
				m_book.J();
			}

			// Handle cell data updates
			if (wholeRows | wholeCols) {
				invalidateAll(false, true);
			}
			else {
				updateRows(source.getRow1(), source.getRow2(), false, true);
				source.add(m_rowShift, m_colShift);
				source.constrain();  // trim
				updateRows(source.getRow1(), source.getRow2(), false, true);
			}

			C();
			m_book.m_relatedBooks.clearedCells();
			m_book.F();
		}

		/**
		 * Releases every hit list's anchors and drops the parameters; called from the finally
		 * block of apply.
		 */
		void release() {
			 Q_2.clearAnchorHits(m_movedHits);
			 Q_2.clearAnchorHits(m_resizedHits);
			 Q_2.clearAnchorHits(m_replicateForwardHits);
			 Q_2.clearAnchorHits(m_replicateBackwardHits);
			 Q_2.clearAnchorHits(m_deletedHits);
			 Q_2.clearAnchorHits(m_emptiedHits);
			 Q_2.clearAnchorHits(m_croppedHits);
			 Q_2.clearAnchorHits(m_offsetCroppedHits);
			 Q_2.clearAnchorHits(m_fixupHits);

			 m_params = null;
		}
	}
}
