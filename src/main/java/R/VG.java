package R;

import BI.AD;
import BI.D_2;
import BI.MB;
import BI.RD;
import BI.SJ;

import S.K_2;

import V.VJ;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

/**
 * This class represents the cell and drawing selection of a sheet view.
 */
public class VG extends XE implements K_2 {

	/**
	 * Scratch ranges used while expanding the current area over merged cells.
	 */
	HK EYFN = new HK(); // scratch range
	HK add = new HK(); // scratch range

	/**
	 * Nesting depth of beginNoNotify()/endNoNotify().
	 * While it is not zero, change notifications are deferred and notifyPending records
	 * that one was requested.
	 */
	private int notifyDepth = 0;
	private boolean notifyPending = false;
    
    /**
     * Nesting depth of beginUpdate()/endUpdate(); while it is not zero, I(int, int) ignores area
     * list changes. Calls must be paired, or later area changes are never synced.
     */
    private int updateDepth = 0;
    private boolean isUpdating () {
    	return updateDepth != 0;
    }
    private void beginUpdate () {
    	updateDepth++;
    }
    private void endUpdate () {
    	updateDepth--;
    }

    /**
     * When set, S() skips the expansion over merged cells.
     */
	boolean I;
	
	/**
     * <p><code>Z</code> and <code>C</code> hold the text selection
     * set by <code>setTextSelection</code>; -1 when there is none.</p>
     */
	int Z = -1;

    /**
     * <p><code>Z</code> and <code>C</code> hold the text selection
     * set by <code>setTextSelection</code>; -1 when there is none.</p>
     */
	int C = -1;
	
    /**
     * <p>Index of the current area in the area list.</p>
     */
    int beginNoNotify;

    /**
     * <h2>Controlling Hooks</h2>
     * 
     * <h3>Corner Hooks</h3>
     * <p>Hold two points on the grid to manage a selection rectangle between those
     * two points.</p>
     * <p>The current area is rebuilt from the corner hooks: <code>checkHooks</code>
     * holds the first corner and <code>B</code> the extent corner.</p>
     */    
    private final LK activeCell = new LK();
    final LK checkHooks = new LK();
    final LK B = new LK();

    /**
     * <p>Anchor cell of the current area.</p>
     */
    final LK D = new LK();
    
    /**
     * <p>The active cell rectangle.</p>
     */
    private XE activeCellRange;

    /**
     * <p>Holder of the drawing selection, created on demand.</p>
     */
    private final RD drawingSelectionHolder;

    final transient SheetView F;

    //-----------------------------------------------------------
    // other generic selection objects
    //-----------------------------------------------------------

    /**
     * <p>Specialized view of selection used while in PivotRange.</p>
     */
    private V.PS pivotRangeSelection;
    
    /**
     * Updates the current area index, the hooks and the active cell after the area list has changed.
     */
    void I (int type, int index) {
    	// Area changes made by this class itself, inside beginUpdate/endUpdate, already set the
    	// hooks and must not be reset here.
    	if (isUpdating()) {
    		return;
    	}
    	// Type 1 changes one area: when it is the current one, the hooks are refreshed and the
    	// anchor and active cell are pulled inside it. Type 3 removes one: an earlier index shifts
    	// the current index down, and removing the current area falls through to the reset. Type 0
    	// always resets.
    	switch (type) {
    	case 0:
    		break;
    	case 1:
    		if (index == beginNoNotify) {
	    		KK area = getAreaConst(beginNoNotify);
	    		checkHooks.set(area.getRow1(), area.getCol1());
	    		B.set(area.getRow2(), area.getCol2());
	    		D.bringInside(area);
	    		activeCell.bringInside(area);
	    		activeCellRange.set(new HK(activeCell));
    		}
    		return;
    	case 3:
    		if (index != beginNoNotify) {
    			if (index < beginNoNotify) {
    				beginNoNotify--;
    			}
    			return;
    		}
    		break;
    	default:
    		return;
    	}
		// The last area becomes current. With no areas the index stays 0 and the hooks and anchor
		// go to 0,0.
		beginNoNotify = getAreaCount() - 1;
		if (beginNoNotify < 0) {
			beginNoNotify = 0;
			checkHooks.set(0,0);
			B.set(0,0);
			D.set(0,0);
		} else {
    		KK area = getAreaConst(beginNoNotify);
    		checkHooks.set(area.getRow1(), area.getCol1());
    		B.set(area.getRow2(), area.getCol2());
    		D.bringInside(area);
    		activeCell.bringInside(area);
    		activeCellRange.set(new HK(activeCell));
		}
    }

    /**
     * <p>Extra range. When area attribute highlighting is called for,
     * these areas are highlighted separately from the main selection.</p>
     */
    private XE extraRange;

    /**
     * <p>Returns the extra range object. When area attribute highlighting 
     * is called for, these areas are highlighted separately from the main selection.</p>
     */
    public XE getExtraRange() {
    	return extraRange;
    }

    /**
     * Also clears the extra range.
     */
    void B() {
    	checkNeedsHooked();
    	extraRange.clear();
    	super.B();
    }

    /**
     * Returns true if a text selection is set and the selection is a single text cell.
     */
	public boolean hasTextSelection (YH book) {
		return Z >= 0 && C >= 0 && advanceActiveCell(book) == 0;
	}

	int advanceActiveCell (YH book) {
		// Returns 0 only when the selection is exactly one cell that holds text. Otherwise it
		// returns 35, which setTextSelection passes on to throwSXException.
		if (!clearSelection() || isAnyHeaderSelected()) {
			return 35;
		}
		if (getAreaCount() > 1) {
			return 35;
		}
		KK area = getAreaConst(0);
		if (area.getNrCols() != 1 || area.getNrRows() != 1) {
			return 35;
		}
		CC cell = book.getCell(area.getRow1(), area.getCol1());
		return cell == null || !cell.isText() ? 35 : 0;
	}

    /**
     * Adds an area of one cell.
     */
    public void add (int row, int col) {
    	add(row, col, row, col, row, col, row, col);
    }

    /**
     * Adds an area whose top-left cell is active.
     */
    public void add (int row1, int col1, int row2, int col2) {
    	add(row1, col1, row2, col2, row1, col1, row1, col1);
    }

    /**
     * Adds the given area.
     */
    public void add (KK area) {
    	add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    /**
     * Makes the given cell active in the given area if the cell lies in that area.
     */
    void I (int row, int col, int areaIndex, BI.WD eventLocation) {
    	beginUpdate();
    	Z = C = -1;
    	// Set before the contains test, so getArea() checks the area at areaIndex.
    	this.beginNoNotify = areaIndex;
    	if (getAreaCount() != 0 && !getArea().contains(row, col)) {
			clear();
       		add(0, 0, 0, 0);
            I(0, 0, 0, eventLocation);
    	} else {
        	setHooksFromArea(row, col);
            activeCell.set(row, col);
            activeCellRange.setArea(0, activeCell);
            D.set(row, col);
        	invalidateSelection();
    	}
    	endUpdate();
    }
    
    /**
     * Adds an area with the given active cell and anchor and makes it the current area.
     */
    public void add (int row1, int col1, int row2, int col2, int activeRow, int activeCol, int anchorRow, int anchorCol) {
    	beginUpdate();
    	clearDrawingSelection();
    	try {
    		setActive(activeRow, activeCol);
			checkHooks.set(row1, col1);
			B.set(row2, col2);
			D.set(anchorRow, anchorCol);
			// In row mode, a single-row area is widened to all columns before it is added.
			deepClear(checkHooks, B);
	    	// The new area takes the index it will have after super.add appends it, so S()
	    	// rebuilds that area.
	    	beginNoNotify = getAreaCount();
    		super.add(checkHooks, B);
    		S();
    	}
    	catch (OutOfMemoryError e) {}
    	endUpdate();
    }
    
    /**
     * Returns true if the selection is a single cell or exactly one merged cell.
     */
    public boolean isSingleCell () {
    	if (getAreaCount() != 1) {
    		return false;
    	}
    	KK area = getAreaConst(0);
    	if (area.isSingleCell()) {
    		return true;
    	}
    	// True only if one of the merges crossing the area equals it exactly. The iterator is
    	// released once the loop has finished.
    	O.MZ.Iterator iter = F.getSheet().getMergedCellsIterator(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		boolean isSingleMerged = false;
		while (!isSingleMerged && iter.next()) {
			R_2 merge = (R_2) iter.get();
			if (merge.equals(area)) {
				isSingleMerged = true;
			}
		}
		iter.release();
		return isSingleMerged;
    }
    
    /**
     * Moves the hook by inc rows, skipping hidden rows, and returns the new row.
     */
    private int nextVisibleRow (LK hook, int inc) {
    	// Steps over hidden rows while inside 0..1048575. The result can be -1 or 1048576, which
    	// callers compare with the area edges to detect wrapping.
    	int row = hook.addRow(inc);
    	while (row >= 0 && row <= 1048575 && F.getSheet().isRowHidden(row)) {
    		row = hook.addRow(inc);
    	}
    	return row;
    }

    /**
     * Moves the hook by inc columns, skipping hidden columns, and returns the new column.
     */
    private int nextVisibleCol (LK hook, int inc) {
    	// Same as nextVisibleRow, for columns 0..16383.
    	int col = hook.addCol(inc);
    	while (col >= 0 && col <= 16383 && F.getSheet().isColHidden(col)) {
    		col = hook.addCol(inc);
    	}
    	return col;
    }
    
    /**
     * Moves the active cell to the next selectable cell of the selection.
     * Wraps at the edges of the area and cycles through the area list; a single-cell
     * selection moves over the whole sheet.
     * @param rowMode move along the row instead of along the column
     * @param backward move backwards
     */
    public void advanceActiveCell (boolean rowMode, boolean backward) {
    	beginNoNotify();
    	YH book = F.getSheet();
    	RI workbook = book.getBook();
    	// The walk starts from the anchor, not from the active cell.
    	LK active = new LK(D);
    	int oldAreaIndex = beginNoNotify;
    	LK oldActive = null;
    	HK merge = book.getMergedCell(active.I, active.Z);
    	HK area = new HK(getArea());
    	// false when moving over the whole sheet instead of the selected area
    	boolean withinArea = true;
    	// A single cell, or a single merged cell, as the only area moves over the whole sheet
    	// rather than wrapping in place. withinArea records this for the merge test at the end.
    	if ((area.isSingleCell() || merge != null && area.equals(merge)) && getAreaCount() == 1
    			&& (rowMode || F.isEnterMovesDown())) {
    		area.set(0, 0, 1048575, 16383);
    		withinArea = false;
    	}
		// Whole rows are limited to the columns from F.getMinCol() to F.getMaxCol(), and whole
		// columns likewise to rows. This keeps the walk from visiting every cell up to column
		// 16383 or row 1048575.
		if (area.isWholeRows()) {
			area.setCols(F.getMinCol(), F.getMaxCol());
		}
		if (area.isWholeCols()) {
			area.setRows(F.getMinRow(), F.getMaxRow());
		}
    	area.putCellInRange(active);
    	oldActive = new LK(active);
    	boolean isProtected = false;
    	boolean isColsLocked = false;
    	boolean isRowsLocked = false;
    	isProtected = F.getSheet().isProtected();
    	RangeRef ref = F.getSheet().getActiveRange();
    	// Under protection, trailing locked rows and columns are cut off the area. The cut never
    	// goes below the area's first row or column, the active cell, or the end of the active
    	// range.
    	if (isProtected) {
    		isRowsLocked = F.getSheet().m_colInfo.I(F.getSheet().m_book);

    		// adjust the area if it contains locked rows
    		if (isRowsLocked) {
				int row = area.getRow1();
				if (row < active.getRow()) {
					row = active.getRow();
				}
				if (row < ref.getRow2()) {
					row = ref.getRow2();
				}
    			while (area.getRow2() > row) {
    				FE info = F.getSheet().getRowInfo(area.getRow2());
    				if (!info.getFormat().m_bLocked) {
    					break;
    				}
					// getFirstRC()-1 drops the whole block of rows that share this row info in one
					// step.
					area.setRow2(info.getFirstRC()-1);
					if (area.getRow2() < row) {
						area.setRow2(row);
					}
    			}
    		}

    		if (isColsLocked = F.getSheet().m_rowInfo.I(workbook)) {
				int col = area.getCol1();
				if (col < active.getCol()) {
					col = active.getCol();
				}
				if (col < ref.getCol2()) {
					col = ref.getCol2();
				}
    			while (area.getCol2() > col) {
    				FE info = F.getSheet().getColInfo(area.getCol2());
    				if (!info.getFormat().m_bLocked) {
    					break;
    				}
					area.setCol2(info.getFirstRC()-1);
					if (area.getCol2() < col) {
						area.setCol2(col);
					}
    			}
    		}
    	}
    	for (;;) {	
    		if (backward) {
    			// backwards direction - up or left
    			if (oldActive.equals(area.getRow1(), area.getCol1())) {
    				if (getAreaCount() > 1) {
    					// cycle backwards in the list when not single
        				this.beginNoNotify--;
        				if (this.beginNoNotify < 0) {
        					this.beginNoNotify = getAreaCount() - 1;
        				}
    					// The next area replaces the current one. Its whole rows or columns start
    					// at the minimum scroll position, not at the minimum used row or column.
    					area.copy(getArea());
    					if (area.isWholeRows()) {
    						area.setCols(F.getMinScrollCol(), F.getMaxCol());
    					}
    					if (area.isWholeCols()) {
    						area.setRows(F.getMinScrollRow(), F.getMaxRow());
    					}
    				}
    				oldActive.set(area.getRow2(), area.getCol2());
    			} else {
    				if (rowMode) {
    					if (nextVisibleCol(oldActive, -1) < area.getCol1()) {
    						oldActive.setCol(area.getCol2());
    						// past the left edge: continue at the last column of the previous row
    						if (nextVisibleRow(oldActive, -1) < area.getRow1()) {
    							oldActive.setRow(area.getRow2()); 
    						}
    					}
    				} else {
    					if (nextVisibleRow(oldActive, -1) < area.getRow1()) {
    						oldActive.setRow(area.getRow2()); 
    						// past the top edge: continue at the last row of the previous column
    						if (nextVisibleCol(oldActive, -1) < area.getCol1()) {
    							oldActive.setCol(area.getCol2()); 
    						}
    					}
    				}
    			}
    		} else {
    			// forward direction - down or right
    			if (oldActive.equals(area.getRow2(), area.getCol2())) {
    				if (getAreaCount() > 1) {
    					// step forward in the list when not single
    					this.beginNoNotify++;
        				if (this.beginNoNotify == getAreaCount()) {
        					this.beginNoNotify = 0;
        				}
    					area.copy(getArea());
    					if (area.isWholeRows()) {
    						area.setCols(F.getMinScrollCol(), F.getMaxCol());
    					}
    					if (area.isWholeCols()) {
    						area.setRows(F.getMinScrollRow(), F.getMaxRow());
    					}
    				}
    				oldActive.set(area.getRow1(), area.getCol1());
    			} else {
    				if (rowMode) {
    					if (nextVisibleCol(oldActive, 1) > area.getCol2()) {
    						oldActive.setCol(area.getCol1());
    						// past the right edge: continue at the first column of the next row
    						if (nextVisibleRow(oldActive, 1) > area.getRow2()) {
    							oldActive.setRow(area.getRow1()); 
    						}
    					}
    				} else {
    					if (nextVisibleRow(oldActive, 1) > area.getRow2()) {
    						oldActive.setRow(area.getRow1()); 
    						// past the bottom edge: continue at the first row of the next column
    						if (nextVisibleCol(oldActive, 1) > area.getCol2()) {
    							oldActive.setCol(area.getCol1()); 
    						}
    					}
    				}
    			}
    		}
    		// Stop once the walk returns to the starting cell. If no other cell is selectable, the
    		// active cell ends where it started.
    		if (oldActive.compare(active) == 0) {
    			break;
    		}
			// Only when protection does not allow flag 1024. A locked cell with content is skipped
			// one cell at a time. A locked empty cell jumps to the end of its row or column info
			// block, set by getFirstRC/getLastRC.
			if (isProtected && !book.isAllowed(1024)) {
				CC cell = F.getSheet().getCell(oldActive.getRow(), oldActive.getCol());
				if (cell != null) {
					if (cell.getFormat().m_bLocked) {
						continue;
					}
				} else if (isColsLocked && isRowsLocked
						|| F.getSheet().getTmpFormat(oldActive.getRow(), oldActive.getCol(), 2).m_bLocked) {
					// skip the locked block of empty cells
					int row = oldActive.getRow();
					int col = oldActive.getCol();
					if (backward) {
						if (rowMode) {
    	    				// Block jumps happen only beyond the last row or column of the active
    	    				// range. Inside that range each cell is visited in turn.
    	    				if (col > ref.getCol2()+1) {
    	    					col = book.getColInfo(col).getFirstRC();
    	    					// The jump is clamped to one past the starting cell, so it never
    	    					// leaps over it and the equality test above can still end the
    	    					// loop.
    	    					if (row == active.getRow() && oldActive.getCol() > active.getCol()) {
    	    						if (col <= active.getCol()) {
    	    							col = active.getCol()+1;
    	    						}
    	    					}
    	    					if (col <= ref.getCol2()) {
    	    						col = ref.getCol2()+1;
    	    					}
    	    				}
    	    				if (col <= area.getCol1()) {
    	    					col = area.getCol1();
    	    					if (row > ref.getRow2() +1 && row > area.getRow1()) {
    	    						row = book.getRowInfo(row).getFirstRC();
    	    						if (oldActive.getRow() > active.getRow() && row <= active.getRow() && area.contains(active)) {
    	    							row = active.getRow()+1;
    	    						}
    	    						if (row <= ref.getRow2()) {
    	    							row = ref.getRow2()+1;
    	    						}
    	    						if (row < area.getRow1()) {
    	    							row = area.getRow1();
    	    						}
    	    					}
        					}
        				} else {
    	    				if (row > ref.getRow2()+1) {
    	    					row = book.getRowInfo(row).getFirstRC();
        						if (col == active.getCol() && oldActive.getRow() > active.getRow()) {
        							if (row <= active.getRow()) {
        								row = active.getRow()+1;
        							}
        						}
        						if (row <= ref.getRow2()) {
        							row = ref.getRow2()+1;
        						}
        					}
        					if (row <= area.getRow1()) {
        						row = area.getRow1();
        						if (col > ref.getCol2() +1 && col > area.getCol1()) {
        							col = book.getColInfo(col).getFirstRC();
        							if (oldActive.getCol() > active.getCol() && col <= active.getCol() && area.contains(active)) {
        								col = active.getCol()+1;
        							}
        							if (col <= ref.getCol2()) {
        								col = ref.getCol2()+1;
        							}
        							if (col < area.getCol1()) {
        								col = area.getCol1();
        							}
        						}
        					}
						}
					} else {
						if (rowMode) {
		    				if (col > ref.getCol2()) {
		    					col = book.getColInfo(col).getLastRC();
		    					if (row == active.getRow() && oldActive.getCol() < active.getCol()) {
		    						if (col >= active.getCol()) {
		    							col = active.getCol()-1;
		    						}
		    					}
		    				}
		    				if (col >= area.getCol2()) {
		    					col = area.getCol2();
		    					if (row > ref.getRow2() && row > area.getRow1()) {
		    						row = book.getRowInfo(row).getLastRC();
		    						if (oldActive.getRow() < active.getRow() && row >= active.getRow() && area.contains(active)) {
		    							row = active.getRow()-1;
		    						}
		    						if (row > area.getRow2()) {
		    							row = area.getRow2();
		    						}
		    					}
		        			}
    		    		} else {
		    				if (row > ref.getRow2()) {
		    					row = book.getRowInfo(row).getLastRC();
    							if (col == active.getCol() && oldActive.getRow() < active.getRow()) {
    								if (row >= active.getRow()) {
    									row = active.getRow()-1;
    								}
    							}
    						}
    						if (row >= area.getRow2()) {
    							row = area.getRow2();
    							if (col > ref.getCol2() && col > area.getCol1()) {
    								col = book.getColInfo(col).getLastRC();
    								if (oldActive.getCol() < active.getCol() && col >= active.getCol() && area.contains(active)) {
    									col = active.getCol()-1;
    								}
    								if (col > area.getCol2()) {
    									col = area.getCol2();
    								}
    							}
    						}
		        		}
					}
					// The next pass steps one cell further, from the end of the skipped block.
					oldActive.set(row, col);
					continue;
    			}
    		}
    		merge = book.getMergedCell(oldActive.getRow(), oldActive.getCol());
    		if (merge == null) {
    			break;
    		}
    		// A merged cell is entered on only one of its cells, so the rest of the merge is
    		// stepped over. Within an area this is the top-left cell; over the whole sheet it is
    		// the first cell reached in the direction of travel (last column or row when going
    		// backward).
    		if (withinArea? oldActive.equals(merge.getRow1(), merge.getCol1())
        		: backward? (rowMode? 
        			oldActive.getCol() == merge.getCol2() : 
        			oldActive.getRow() == merge.getRow2()) :
        			(rowMode? 
        			oldActive.getCol() == merge.getCol1() : 
        			oldActive.getRow() == merge.getRow1())) {
        		break;
        	}
    	}
    	// After moving to another area, the hooks are rebuilt from that area's corners. -1 makes
    	// setActiveCell search for the area holding the cell; in whole-sheet mode this may replace
    	// the selection with that cell.
    	int areaIndex = this.beginNoNotify;
    	if (areaIndex != oldAreaIndex) {
    		setHooksFromArea(oldActive.getRow(), oldActive.getCol());
    	}
    	if (!getArea().contains(oldActive)) {
			areaIndex = -1;
		}
    	setActiveCell(oldActive.getRow(), oldActive.getCol(), areaIndex);
		// One notification covers every change made during the walk.
		endNoNotify(true);
    }
    
    private void setHooksFromArea (int row, int col) {
    	beginUpdate();
    	// Row and col are used only when there are no areas; otherwise the hooks take the current
    	// area's corners.
    	if (getAreaCount() == 0) {
	    	checkHooks.set(row, col); 
	    	B.set(row, col); 
    	} else {
        	KK r = getArea();
			this.checkHooks.set(r.getRow1(), r.getCol1());
			this.B.set(r.getRow2(), r.getCol2());
    	}
    	endUpdate();
    }

    /**
     * Clears all ranges.
     */
    public void clear() {
    	beginUpdate();
        clearAreas();
    	clearHeaders();
    	clearDrawingSelection();
        Z = C = -1;
        endUpdate();
    }

    /**
     * Creates a clone of the selection for another protocol.
     */
    public VG clone (SheetView prot) {
    	clearSheets();
        VG ret = new VG(prot);
        ret.silentCopy(this, prot.getSheet().getBook().getNullCopyInfo());
        return ret;
    }

    /**
     * Silent copy does not send an update event.
     */
    public void silentCopy (VG sel, BI.EI copyInfo) {
    	beginNoNotify();
    	copy(sel, copyInfo);
		invalidate();
		// false drops any notification requested during the copy.
		endNoNotify(false);
    }

    /**
     * Indicates that there is a selection of some kind.
     */
    boolean clearSelection() {
    	return getAreaCount() > 0 || isAnyHeaderSelected() || isDrawingSelection();
    }

    /**
     * Extends the selection rectangle.
     * @param row
     * @param col
     */
    public boolean extend (int row, int col) {
    	beginUpdate();
    	YH book = F.getSheet();
        // Refused when flag 1<<14 is not allowed, or when the target cell is locked and flag 1024
        // is not allowed.
        if (!book.isAllowed(1<<14) || !(book.isAllowed(1024) || !book.isCellLocked(row, col))) {
        	endUpdate();
            return false;
        }
    	boolean modified = false;
    	// An extent spanning all columns (0 to 16383) keeps its columns, so extending a whole-row
    	// selection changes only rows. Rows are handled the same way.
    	if (checkHooks.getCol() != 0 || B.getCol() != 16383) {
        	if (B.getCol() != col) {
        		B.setCol(col);
    			modified = true;
        	}
    	}
    	if (checkHooks.getRow() != 0 || B.getRow() != 1048575) {
        	if (B.getRow() != row) {
        		B.setRow(row);
    			modified = true;
        	}
    	}
        if (modified) {
        	S();
        }
		endUpdate();
        return true;
    }

    public int getActiveCol () {
        return activeCell.Z;
    }

    /**
     * Returns the active cell as a range.
     */
	public XE getActiveCellRange() {
		checkActiveCell();
		return activeCellRange;
	}
	
	/**
	 * Returns the active cell in the selection. 
	 */
	public MK getActiveCellConst() {
		return activeCell;
	}
    
    /**
     * @return Returns the activeRow.
     */
    public int getActiveRow() {
        return activeCell.I;
    }
    
    /**
     * @return Returns the anchor row.
     */
    public int getActiveAnchorRow() {
        return D.I;
    }
    
    /**
     * @return Returns the anchor col.
     */
    public int getActiveAnchorCol() {
        return D.Z;
    }

    /** 
     * Getter for property book.
     */
    public YI getBookListener() {
    	return F==null?null:F.getListener();
    }

    /**
     * Returns the index of the current area.
     */
    public int getCurArea() {
        return beginNoNotify;
    }

    /** 
     * Returns the extent col.
     */
    public int getExtentCol() {
        return B.Z;
    }

    /** 
     * Returns the extent row.
     */
    public int getExtentRow() {
        return B.I;
    }

    /**
     * Always 0.
     */
    public int getObjectCount() {
        return 0;
    }

	public KK getArea() {
		return getAreaConst(beginNoNotify);
	}

    /**
     * Also invalidates the active cell range and the selection.
     */
    protected void invalidate() {
    	super.invalidate();
    	if (!J()) {
    		activeCellRange.invalidate();
    		invalidateSelection();
    	}
    }

    /**
     * Requests a selection change notification.
     */
    public void invalidateSelection() {
    	fireSelectionChanged();
    }

    /**
     * Notifies the protocol now, or defers the notification while
     * notifications are suspended.
     */
    private void fireSelectionChanged() {
    	if (notifyDepth == 0) {
    		if (F!=null) {
    			F.notifyChange(256);
    		}
    	} else {
    		notifyPending = true;
    	}
    }

    public void beginNoNotify() {
    	// Only the outermost call clears the pending flag, so any request made inside the block is
    	// remembered until the block ends.
    	if (notifyDepth++ == 0) {
    		notifyPending = false;
    	}
    	beginUpdate();
    }

	/**
	 * Ends a beginNoNotify() block; when the outermost block ends, a deferred
	 * notification is sent if notify is true.
	 */
	public void endNoNotify(boolean notify) {
    	endUpdate();
    	// A notification deferred in a nested block is sent, or dropped when notify is false, only
    	// when the outermost block ends.
    	if (--notifyDepth == 0) {
			if (notify && notifyPending) {
				fireSelectionChanged();
			}
			notifyPending = false;
		}
	}

    /**
     * Constructor.
     */
	public VG(SheetView prot) {
		super(prot.getSheet().getBook().getGroup());
		drawingSelectionHolder = new RD() {
			@Override
			protected SJ createObject() {
				return new S.UC(VG.this);
			}
		};
		F = prot;
		activeCellRange = new XE(getGroup());
		extraRange = new XE(getGroup());
		clearHeaders();
	}
	
	protected VG (VG src, BI.EI copyInfo) {
		super(src, copyInfo);
		drawingSelectionHolder = new RD() {
			@Override
			protected SJ createObject() {
				return new S.UC(VG.this);
			}
		};
		F = (SheetView)YS.getDstCopy(src.F, copyInfo);
	}

	public MB B (BI.EI copyInfo) {
		return new VG(this, copyInfo);
	}

	private void resetToFirstArea() {
		beginNoNotify = 0;
		KK area = getAreaConst(0);
		checkHooks.set(area.getRow1(), area.getCol1());
		B.set(area.getRow2(), area.getCol2());
		setActive(checkHooks.I, checkHooks.Z);
		D.copy(checkHooks);
		S();
	}

	/**
	 * Copies the state of another selection using the given copy info.
	 */
	public void Z (BI.II_2 src, BI.EI copyInfo) {
		D();
		if (src instanceof VG) {
			VG vsrc = (VG)src;
			Z = vsrc.Z;
			C = vsrc.C;
			beginNoNotify = vsrc.beginNoNotify;
			activeCellRange = (XE)YS.clone(vsrc.activeCellRange, copyInfo);
			activeCell.copy(vsrc.activeCell);
			checkHooks.copy(vsrc.checkHooks);
			B.copy(vsrc.B);
			D.copy(vsrc.D);
			extraRange = (XE)YS.clone(vsrc.extraRange, copyInfo);
			drawingSelectionHolder.copy(vsrc.drawingSelectionHolder, copyInfo);
	        super.Z(src, copyInfo);
	        pivotRangeSelection = (V.PS)YS.getDstCopy(vsrc.pivotRangeSelection, copyInfo);
	        // Copies made for undo send no notification.
	        if (!copyInfo.isUndo()) {
		    	fireSelectionChanged();
	        }
		} else {
	        super.Z(src, copyInfo);
			// A source that is not a VG carries no hooks or active cell, so these are rebuilt from
			// its first area.
			resetToFirstArea();
		}
        F();
	}

	/**
	 * Moves the active cell to the first area if it is not in the selection.
	 */
    public void checkActiveCell() {
    	// Does nothing when there are no areas.
    	if (!contains(activeCell.getRow(), activeCell.getCol()) && getAreaCount() > 0) {
    		moveActiveToFirstArea();
    	}
    }
    
    /**
     * Makes the top-left cell of the first area active.
     */
    private void moveActiveToFirstArea () {
		setActive(getAreaConst(0).getRow1(), getAreaConst(0).getCol1());
    }

    /**
     * Sets the active cell.
     */
    public void setActive(int row, int col) {
    	beginUpdate();
    	this.activeCell.set(row, col);
    	activeCellRange.setArea(0, activeCell);
    	endUpdate();
    }

    /**
     * Same as calling <code>setActiveCell(row, col, row, col, areaIndex)</code>.
     * @see #setActiveCell(int, int, int, int, int)
     */
    public void setActiveCell(int row, int col, int areaIndex) {
    	setActiveCell(row, col, row, col, areaIndex);
    }

    /**
     * Sets the active cell and the anchor.
     * <p>An areaIndex of -1 searches for the area containing the cell; if no area
     * contains it, the selection is replaced by that cell.</p>
     */
	public void setActiveCell(int row, int col, int anchorRow, int anchorCol, int areaIndex) {
		beginUpdate();
		Z = C = -1;
		if (areaIndex == -1) {
			while (++areaIndex < getAreaCount() && !getAreaConst(areaIndex).contains(row, col));
			if (areaIndex == getAreaCount()) {
				setSelection(row, col, row, col, row, col, anchorRow, anchorCol);
				endUpdate();
				return;
			}
		}
		// Hooks are reset only when the current area changes.
		if (beginNoNotify != areaIndex) {
			beginNoNotify = areaIndex;
			setHooksFromArea(row, col);
		}
		// A notification is sent only if the active cell or the anchor actually moves.
		if (!activeCell.equals(row, col) || !D.equals(anchorRow, anchorCol)) {
	        setActive(row, col);
	        D.set(anchorRow, anchorCol);
	    	invalidateSelection();
		}
		endUpdate();
	}
    
    /**
     * Makes the given cell active, searching the area that contains it.
     */
    public void setActiveCell(int row, int col) {
    	setActiveCell(row, col, -1);
    }

    /**
     * Bulk add of selection areas.
     */
    public void setSelection (JG areas) {
        setSelection(areas.getAreas());
    }

    /**
     * Replaces the selection with a single area, active cell and anchor.
     * Returns false if the sheet protection does not allow selecting the active cell.
     */
    public boolean setSelection (int row1, int col1, int row2, int col2, int row3, int col3, int row4, int col4) {
        beginNoNotify();
        YH book = F.getSheet();
        // Row3/col3 is the active cell and row4/col4 the anchor. The early return still closes the
        // notification block.
        if (!book.isAllowed(1<<14) || !(book.isAllowed(1024) || !book.isCellLocked(row3, col3))) {
        	endNoNotify(true);
        	return false;
        }
        // With zero or several areas the selection is rebuilt from scratch. With exactly one, it
        // is updated in place and S() runs only when something changed.
        if (getAreaCount() != 1) {
            clear();
            add(row1, col1, row2, col2, row3, col3, row4, col4);
        } else {
        	// A single | runs both calls even if the first returns true.
        	boolean modified = clearHeaders() | clearDrawingSelection();
        		
        	// In row mode a single-row area spans all columns, 0 to 16383.
        	if (F != null && F.isRowMode()) {
        		if (row1 == row2) {
        			col1 = 0;
        			col2 = 16383;
        		}
        	}
        	
        	if (!this.checkHooks.equals(row1, col1) || !B.equals(row2, col2) || 
        		!activeCell.equals(row3, col3) || !D.equals(row4, col4)) {
        		modified = true;
        		this.checkHooks.set(row1, col1);
        		B.set(row2, col2);
        		setActive(row3, col3);
        		D.set(row4, col4);
        	}
        	if (modified) {
        		S();
        	}
        }
        endNoNotify(true);
        return true;
    }

    /**
     * Replaces the selection with the given areas.
     */
    public void setSelection (HK.Array areas) {
        // Cleared first so that resetToFirstArea makes the first of the new areas current.
        beginNoNotify();
        clear();
		super.add(areas);
        resetToFirstArea();
        endNoNotify(true);
    }

    /**
     * Same as calling <code>setSelection(row1, col1, row2, col2, row1, col1, row1, col1)</code>
     * @see #setSelection(int, int, int, int, int, int, int, int)
     */
    public void setSelection(int row1, int col1, int row2, int col2) {
    	setSelection(row1, col1, row2, col2, row1, col1, row1, col1);
    }

    /**
     * Same as calling <code>setSelection(row, col, row, col, row, col, row, col)</code>
     * @see #setSelection(int, int, int, int, int, int, int, int)
     */
    public void setSelection(int row, int col) {
    	setSelection(row, col, row, col, row, col, row, col);
    }

	public void setTextSelection(YH book, int start, int end) throws CellException {
		int ret = advanceActiveCell(book);
		if (ret != 0) {
			AD.throwSXException((short)ret);
		}
    	// Only stored after the selection was checked to be a single text cell.
    	this.Z = start;
    	this.C = end;
	}
	
	public void setToRowMode () {
		beginUpdate();
		invalidateSelection();
        deepClear(checkHooks, B);
		for (int i = 0; i < getAreaCount(); i++) {
			KK area = getAreaConst(i);
			// Only single-row areas are widened to all columns 0..16383.
			if (area.getRow1() == area.getRow2()) {
				setArea(i, area.getRow1(), 0, area.getRow2(), 16383);
			}
		}
		endUpdate();
	}
	
	void deepClear(LK hook1, LK hook2) {
		beginUpdate();
        if (F != null && F.isRowMode() && hook1.getRow() == hook2.getRow()) {
        	hook1.setCol(0);
        	hook2.setCol(16383);
        }
		endUpdate();
    }

    /**
     * <p>Rebuilds the current area from the corner hooks and expands it over the
     * merged cells it intersects.</p>
     * <p>Moves the active cell to the top-left cell of its merge.</p>
     */
	void S() {
		// Rebuilds the area from checkHooks and B, so the hooks must be set before calling this.
		beginUpdate();
		// No current area to rebuild, for example when the list is empty.
		if (beginNoNotify < 0 || beginNoNotify >= getAreaCount()) {
			endUpdate();
			return;
		}
		HK area = EYFN;
		getArea(beginNoNotify, area);
		// The hooks can be in any order; normalize puts row1<=row2 and col1<=col2.
		area.set(checkHooks, B);
		area.normalize();
		if (I) { 
			invalidateSelection();
			endUpdate();
			return;
		}
		YH book = F.getSheet();
        O.MZ.Iterator iter = book.getMergedCellsIterator(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
        while (iter.next()) {
            R_2 merge = (R_2)iter.get();
        	if (area.contains(merge)) {
        		continue;
        	}
        	// Intersect works on a scratch copy so that area is left unchanged.
        	add.copy(area);
        	if (!add.intersect(merge)) {
                continue;
        	}
        	// whole rows or whole columns: add the merge as a separate area
        	if (area.isWholeRows() ^ area.isWholeCols()) {
        		super.add(merge);
        		continue;
        	}
        	// Growing the area can make it cross merges that were passed over earlier, so the scan
        	// restarts. It ends after a full pass with no growth.
        	area.union(area, merge);
            iter.rewind();   
        }
        iter.release();
        // The active cell is moved to the top-left cell of its merge.
        HK mergedCell = book.getMergedCell(this.activeCell.I, this.activeCell.Z);
        if (mergedCell != null) {
        	setActive(mergedCell.getRow1(), mergedCell.getCol1());
        }
        setArea(beginNoNotify, area);
    	invalidateSelection();
    	endUpdate();
    }
 
    /**
     * Returns the number of selection areas. Returns 0 when the
     * selection is not showable.
     */
    public int getAreaCount() {
    	return isShowableSelection() ? super.getAreaCount() : 0;
    }
 
    /**
     * Returns true if no cell can be selected and no drawing object is selected.
     */
    public boolean isEmptySelection() {
    	YH book = F.getSheet();
    	return !book.isAllowed(1024) && (!book.isAllowed(1<<14) || 
    			book.isCellLocked(activeCell.I, activeCell.Z)) && 
    			(getDrawingSelection() == null || getDrawingSelection().getSelectionCount() == 0);
    }
    
    /**
     * <p>Returns true if the cell selection is showable: selections are shown,
     * the protection allows selecting the active cell and no drawing object is selected.</p>
     */
    public boolean isShowableSelection() {
    	YH book = F.getSheet();
    	if (F.getShowSelections() == 0) {
    		return false;
    	}
    	return book.isAllowed(1<<14) && (book.isAllowed(1024) || !book.isCellLocked(activeCell.I, activeCell.Z)) && 
    			(getDrawingSelection() == null || getDrawingSelection().getSelectionCount() == 0);
    }
    
    /**
     * If the sheet is protected, make sure the selected area falls under the defined permissions.
     */
    public void checkProtection() throws D_2 {
        S.JB selection;
        if (isDrawingSelection()) {
            S.UC ds = getDrawingSelection();
            // Iterates backwards so that removing an object does not shift the ones not yet
            // visited.
            for (int i=ds.getSelectionCount(); --i>=0; ) {
                selection = ds.getSelection(i);
                if (!selection.isAllowSelection()) {
                    ds.removeSelection(selection, false);
                }
            }
            return;
        }
    	YH book = F.getSheet();
    	if (book.isAllowed(1<<14) && !book.isAllowed(1024)) {
    	    // A locked active cell, or its merge, becomes the only area, and the active cell then
    	    // advances to the next selectable cell.
    	    if (book.isCellLocked(activeCell.I, activeCell.Z)) {
    	        HK merge = book.getMergedCell(activeCell.I, activeCell.Z);
    	        clear();
    	        if (merge == null) {
    	            super.add(activeCell);
    	        } else {
    	        	super.add(merge);
    	        }
            	advanceActiveCell(true, false);
    	    }
    	}
    }

    //----------------------------------------------------------------------
    // DRAWING SELECTION
    //----------------------------------------------------------------------

    /**
     * Returns true if any drawing object is selected.
     */
    public boolean isDrawingSelection() {
        S.UC ds = getDrawingSelection();
        return ds != null && ds.getSelectionCount() > 0;
    }
    
    /**
     * Deselects all active drawing objects.
     */
    public boolean clearDrawingSelection() {
        S.UC ds = getDrawingSelection();
        return ds != null && ds.clearSelection();
    }
    
    /**
     * Discards the drawing selection object.
     */
    public void destroyDrawingSelection() {
        drawingSelectionHolder.deepClear();
    }

    /**
     * Returns the drawing selection, creating it if the sheet has drawings.
     */
    public S.UC getDrawingSelection() {
        // Created on demand only when the sheet has drawings. Otherwise returns the existing
        // object, which may be null.
        if (drawingSelectionHolder.hasObject() || !F.getSheet().hasDrawing()) {
            return (S.UC)drawingSelectionHolder.getObjectIfThere();
        }
        return (S.UC)drawingSelectionHolder.getObject();
    }
    
    /**
     * Called when the drawing object selection has changed.
     */
    public void drawingSelectionChanged () {
        invalidateSelection();
    }

    public S.II_2 getDrawing() {
        return F.getSheet().getDrawingImpl();
    }
    
    /**
     * Returns the pivot range selection.
     */
    public V.PS getPivotRangeSelection () {
    	checkHooks();
    	return pivotRangeSelection;
    }
    
    public YH getSheet() {
    	return F.getSheet();
    }

    /**
     * Returns the pivot range selection as it is.
     */
    public V.PS getPivotRangeSelectionDirect () {
        return pivotRangeSelection;
    }

	//-----------------------------------------------------------
	// other generic selection objects
	//-----------------------------------------------------------

    protected VJ createPivotRange() {
    	return new V.PS(this);
    }
    
    protected VJ setPivotRange(VJ pivotRangeSelection) {
        super.setPivotRange(pivotRangeSelection);
        return this.pivotRangeSelection = (V.PS)pivotRangeSelection;
    }
    
    void A() {
        checkLegalControllingHook();
    }
}
