package R;
import BI.JJ;
import BI.RD;
import BI.XJ;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

public class YH extends JJ implements XB {

	KS[] I;
	short[] addHyperlink = new short[1];
	private HK addOldPicture = new HK();
	private HK addToFormat = new HK();
	private _Move append;

	int C;
	public final RI m_book;
	int B;

	private int borrowed = 255;

	String borrowedFinal;

	public JE m_colInfo;

	public GG.Array m_rows = new GG.Array();
	private final CC.Factory calcRCFromLPosPixels = new CC.Factory();
	public final VB.Array m_conditionalFormatInfos = new VB.Array();

	private RD calcRCFromLPosTwips;

	private BI.S_2 cancel;
	private BI.S_2 charAt;
	private BI.S_2 checkAnchors;

	private RD checkEditCopy;
	private boolean checkEditCut;
	KS U_3;
	KS V_3;
	KS W;
	public final Q_2 m_anchors;
	boolean checkLocked; // suppresses recalc and refresh requests to the book

	private PZ borrowed(int dstRow, int dstCol, CC cc, JD factory) {
		PZ formula = cc.getFormula();
		if (!formula.isArrayFormula())
			return formula.clone(factory);

		int arrayR1 = formula.getArrayRow1();
		int arrayC1 = formula.getArrayCol1();
		int arrayR2 = formula.getArrayRow2();
		int arrayC2 = formula.getArrayCol2();
		// When the target lies inside the array on this sheet, the shared formula itself is
		// returned, not a clone.
		if (dstRow >= arrayR1 && dstRow <= arrayR2 && dstCol >= arrayC1
				&& dstCol <= arrayC2
				&& cc.m_sheet == this) {
			return formula; // target lies inside the array range on this sheet
		}

		// The array is clipped to addToFormat before offsets are taken, so the anchor becomes the
		// clipped top-left cell.
		if (arrayR1 < addToFormat.getRow1())
			arrayR1 = addToFormat.getRow1();
		if (arrayR2 > addToFormat.getRow2())
			arrayR2 = addToFormat.getRow2();
		if (arrayC1 < addToFormat.getCol1())
			arrayC1 = addToFormat.getCol1();
		if (arrayC2 > addToFormat.getCol2())
			arrayC2 = addToFormat.getCol2();

		int offRow = cc.getRow();
		int offCol = cc.getCol();
		// A cell that is not the clipped anchor reuses the formula of the destination cell at the
		// same offset from the moved anchor.
		if (offRow != arrayR1 || offCol != arrayC1) {
			cc = getCell(dstRow - (offRow - arrayR1), dstCol - (offCol - arrayC1));
			return cc.getFormula();
		}
		// arrayFormula - reference cell
		PZ ret = formula.clone(factory);
		int r1 = dstRow;
		int c1 = dstCol;
		// The copied array keeps its extent from dstRow/dstCol. For example, rows 2..4 moved to
		// row 10 give 10..12, then clipped to addOldPicture.
		int r2 = dstRow + (arrayR2 - arrayR1);
		int c2 = dstCol + (arrayC2 - arrayC1);
		if (r1 < addOldPicture.getRow1())
			r1 = addOldPicture.getRow1();
		if (r2 > addOldPicture.getRow2())
			r2 = addOldPicture.getRow2();
		if (c1 < addOldPicture.getCol1())
			c1 = addOldPicture.getCol1();
		if (c2 > addOldPicture.getCol2())
			c2 = addOldPicture.getCol2();
		ret.setArrayRange(m_book.getCalcEngine(), r1, c1, r2, c2);

		return ret;
	}

	/**
	 * Existing cells are left as they are. Each new cell gets format and the same change count.
	 */
	public void createNewValueCells(int r1, int c1, int r2, int c2, KS format) {
		int cgTime = m_book.m_relatedBooks.getNewChangeCount();
		I(r2);
		for (int r = r1; r <= r2; r++) {
			GG cur = initRow(r);
			cur.growCells(c2);
			CC[] cells = cur.m_cells;
			for (int c = c1; c <= c2; c++) {
				CC cc = cells[c];
				if (cc == null) {
					cc = new CC(this, format);
					cells[c] = cc;
					cc.setLastChangeCount(cgTime);
				}
			}
		}
	}

	/**
	 * A row past the end, or a missing row, is left alone.
	 */
	void C(int idx) {
		if (idx > getRow2() || getRow(idx) == null)
			return;
		I(idx, null);
	}

	/**
	 * True as soon as any column format differs from fmt. The do-while requires m_colInfo.D() to
	 * be non-null.
	 */
	boolean I(KS fmt) {
		FE curCol = m_colInfo.D();
		do {
			KS colFormat = curCol.getFormat();
			if (fmt != colFormat)
				return true;
			curCol = curCol.I;
		} while (curCol != null);

		return false;
	}

	public void prepareForMove(int fmr, int fmc, int lmr, int lmc, int rt, int ct,
							   boolean includeFormulas, boolean includeFormatting, boolean includeNamesWithinRange,
							   boolean relativeAbsoluteSensitive, int options) throws OD {
		append = new _Move(fmr, fmc, lmr, lmc, rt, ct, includeFormulas,
				includeFormatting, includeNamesWithinRange,
				relativeAbsoluteSensitive, options);
	}

	/**
	 * A second call does nothing.
	 */
	public void cleanupMove() {
		if (append != null) {
			append.Z();
			append = null;
		}
	}

	public void move(int fromRow1, int fromCol1, int fromRows, int fromCols,
					 int rowTo, int colTo, boolean includeFormulas, boolean includeFormatting,
					 boolean includeNamesWithinRange, boolean relativeAbsoluteSensitive,
					 int options) throws J_2, OD, BA {
		prepareForMove(fromRow1, fromCol1, fromRows, fromCols, rowTo, colTo,
				includeFormulas, includeFormatting, includeNamesWithinRange,
				relativeAbsoluteSensitive, options);
		finishMove();
	}// move

	/**
	 * runs the move prepared by prepareForMove and cleans it up.
	 */
	public void finishMove() throws J_2, OD, BA {
		// Requires prepareForMove first. If append.I() throws, the prepared move is not cleaned
		// up.
		append.I();
		cleanupMove();
	}

	/**
	 * Reuses a conditional format whose areas equal areas, otherwise adds one.
	 * addConditionalFormatsWithoutShrink always adds, so equal entries can repeat. Null or empty
	 * areas, or null ranges, do nothing.
	 */
	void borrowedFinal(OB[] areas, KK[] ranges) {
		if (areas == null || areas.length == 0 || ranges == null)
			return;

		VB cf = null;
		int count = getConditionalFormatInfoCount();
		for (int i = 0; i < count; i++) {
			VB _cf = getConditionalFormatInfo(i);
			if (_cf.equals(areas)) {
				cf = _cf;
				break;
			}
		}
		if (cf == null) {
			cf = VB.create(this);
			for (int i = 0; i < areas.length; i++)
				cf.add(areas[i]);
			m_conditionalFormatInfos.add(cf);
		}

		JG fix = new JG();
		for (int i = 0; i < ranges.length; i++)
			fix.add(ranges[i]);
		cf.I(fix);
	}

	public void addConditionalFormatsWithoutShrink(OB[] areas, KK[] ranges) {
		if (areas == null || areas.length == 0 || ranges == null)
			return;

		VB cf = VB.create(this);
		for (int i = 0; i < areas.length; i++)
			cf.add(areas[i]);
		m_conditionalFormatInfos.add(cf);

		JG fix = new JG();
		for (int i = 0; i < ranges.length; i++)
			fix.add(ranges[i]);
		cf.I(fix);

	}

	//
	// for loading
	//

	void I(RangeRef target, H.NI reader,
				  boolean transpose, boolean replace) throws Exception {
		//
		// tabs are the separator unless commas outnumber them
		//
		char sep = '\t';
		// Tabs add one and commas subtract one across the whole input. For example, 3 commas and 1
		// tab give -2, which selects ','. A tie keeps the tab.
		int sepWithTab = 0;
		reader.restart();
		char c = reader.getNextChar();
		while (c != 0) {
			while (c != '\r' && c != '\n') {
				if (c == '\t')
					sepWithTab++;
				if (c == ',')
					sepWithTab--;
				c = reader.getNextChar();
				if (c == 0)
					break;
			}

			// CRLF is consumed as one break. A lone CR or LF is also one break.
			if (c == '\r' || c == '\n') {
				char prevC = c;
				c = reader.getNextChar();
				if (prevC == '\r' && c == '\n') {
					c = reader.getNextChar();
				}
			}

			if (c == 0)
				break;
		}// init sep

		if (sepWithTab < 0)
			sep = ',';

		//
		// find size of input data
		//
		reader.restart();
		// c2 starts at 1, so a line without separators still counts as one column. Separators
		// inside quotes are not counted, but a line break always ends the row.
		int r2 = 0;
		int c2 = 1;
		c = reader.getNextChar();
		while (c != 0) {
			r2++;
			int colCount = 1;

			boolean inQuotes = false;
			do {
				if (c == '"') {
					inQuotes = !inQuotes;
				}
				boolean endReached = c == '\r' || c == '\n';
				if (endReached)
					break;
				if (c == sep && !inQuotes)
					colCount++;
				c = reader.getNextChar();
			} while (c != 0);

			c2 = Math.max(c2, colCount);

			if (c == '\r' || c == '\n') {
				char prevC = c;
				c = reader.getNextChar();
				if (prevC == '\r' && c == '\n') {
					c = reader.getNextChar();
				}
			} else if (c == 0)
				break;
		}// while

		// The target is resized to the data. Empty input leaves row2 = row1 - 1 and returns before
		// anything is cleared.
		target.setRow2(target.getRow1() + r2 - 1);
		target.setCol2(target.getCol1() + c2 - 1);

		if (r2 == 0)
			return; // no pasting

		// Data reaching past row 1048575 or column 16383 is rejected before the paste area is
		// cleared.
		if ((target.getRow2() > 1048575)
				|| (target.getCol2() > 16383))
			throwSXException((short) 28);

		char[] dBuf = new char[32768];
		short[] tFormatSearch = new short[1];

		clear(target.getRow1(), target.getCol1(), target.getRow2(), target
						.getCol2(),// paste area
				false, (short) 7,
				replace ? (short) 7
						: (short) 6
				,
				transpose);

		// Stays true unless every row is read, so any exception triggers m_book.J(). The parser is
		// released either way.
		boolean delayedCleanUp = true;
		XJ strParser = getGroup().getStringParser();
		final int _CHG = m_book.m_relatedBooks.getNewChangeCount();
		try {
			reader.restart();
			I(target.getRow2());

			int curRow = target.getRow1();

			c = reader.getNextChar();
			while (c != 0) {
				GG cur = initRow(curRow);
				int curCol = target.getCol1();
				while ((c != 0) && (c != '\r') && (c != '\n')) {
					int pos = 0;
					boolean inQuotes = false;
					char quoteC = 0;
					int posOfQuote = 0;
					do {
						if (c == '"') {
							inQuotes = !inQuotes;
							posOfQuote = 1;
						} else
							posOfQuote = 0;
						// quoteC counts a run of consecutive quotes. For "a""b" the opening quote
						// and the closing quote are dropped, and in the doubled pair only the
						// second quote (quoteC 2) is kept, giving a"b.
						if (posOfQuote != 0)
							quoteC++;
						else
							quoteC = 0;

						// at the end ?
						boolean endReached = c == '\r' || c == '\n';
						endReached |= c == sep && !inQuotes;
						if (endReached)
							break;

						// dBuf holds 32768 chars, but a field stops at 32767 characters.
						if (pos == 32767)
							throwSXException((short) 25);

						// drop quotes that open or close a quoted field; a doubled quote keeps one
						if (inQuotes && quoteC == 1 || !inQuotes
								&& posOfQuote != 0)
							;
						else
							dBuf[pos++] = c;
						c = reader.getNextChar();
					} while (c != 0);

					// An empty field creates no cell, but the column still advances.
					if (pos != 0) {
						// leading 0
						boolean firstDigitsNull = calcRCFromLPosPixels(dBuf, pos);

						// parse
						//
						strParser.init(dBuf, 0, pos);

						tFormatSearch[0] = -1;
						CC cc;
						if (replace) {
							cur.I(target.getCol2());
							cc = new CC(this, I(curRow, curCol));
							cc.setLastChangeCount(_CHG);
							// The text is kept as a string when it has a leading zero, when the
							// format type is 8, or when number conversion fails.
							if (firstDigitsNull
									|| cc.m_format.m_valueFormat
									.getType() == 8
									|| !cc.stringToNumber(m_book.B,
									strParser,
									transpose ? null
											: tFormatSearch))
								cc.setValue(strParser);
							cur.I(curCol, cc);
						} else {
							cc = newCell(curRow, curCol, false, true, false);
							if (firstDigitsNull
									|| cc.m_format.m_valueFormat
									.getType() == 8
									|| !cc.stringToNumber(m_book.B,
									strParser,
									transpose ? null
											: tFormatSearch))
								cc.setValue(strParser);
						}

						// tFormatSearch is null while transposing, so a detected format is applied
						// only without transpose, and only if it differs.
						if (!transpose && tFormatSearch[0] >= 0) {
							BI.GS fmt = m_book.getValueFormat(tFormatSearch[0]);
							if (fmt != cc.m_format.m_valueFormat) {
								HK r = new HK(curRow, curCol);
								setValFormat(r, fmt);
							}
						}
					}

					// Only a separator advances the column. A line break or end of input ends the
					// row.
					if (c == sep) {
						c = reader.getNextChar();
						curCol++;
					}
				}

				m_rows.shrink(curRow);

				if (c == '\r' || c == '\n') {
					char prevC = c;
					c = reader.getNextChar();
					if (prevC == '\r' && c == '\n') {
						c = reader.getNextChar();
					}
					curRow++;
					continue;
				} else if (c == 0)
					break;
			}// while

			delayedCleanUp = false;
		} finally {
			m_book.B.release(strParser);
			if (delayedCleanUp)
				m_book.J();
		}

		// Reached only on success, because an exception propagates past it.
		super.shrink();
	}

	/**
	 * Leading spaces are skipped. An all-space or empty buffer gives false.
	 */
	private boolean calcRCFromLPosPixels(char[] a, int pos) {
		for (int i = 0; i < pos; i++) {
			if (a[i] == '0')
				return true;
			else if (a[i] != ' ')
				return false;
		}
		return false;
	}

	public final BI.CC getGroup() {
		return m_book.getGroup();
	}

	//
	// free non existing rows - within range
	void C(int r1, int r2) {
		// r2 is clamped to the last row. When r1 > r2 only super.shrink runs.
		if (r2 > getRow2())
			r2 = getRow2();
		while (r1 <= r2) {
			m_rows.shrink(r1++);
		}
		super.shrink();
	}

	// merge sort of dest ordered by compare, src is used as scratch space
	private void calcRCFromLPosTwips(int src[], int dest[], int low, int high) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low &&
						(compare(dest[j - 1], dest[j]) > 0); j--) {
					int t = dest[j];
					dest[j] = dest[j - 1];
					dest[j - 1] = t;
				}
			return;
		}

		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		calcRCFromLPosTwips(dest, src, low, mid);
		calcRCFromLPosTwips(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.
		if (compare(src[mid - 1], src[mid]) <= 0) {
			System.arraycopy(src, low, dest, low, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = low, p = low, q = mid; i < high; i++) {
			if (q >= high || p < mid && compare(src[p], src[q]) <= 0)
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}
	}

	void cancel() {
		if (!checkLocked)
			m_book.invalidateRecalc();
	}

	void C() {
		if (!checkLocked)
			m_book.Z();
	}

	/**
	 * Unlike its neighbours, this ignores checkLocked.
	 */
	void B() {
		m_book.invalidate(32768);
	}

	void charAt() {
		if (!checkLocked)
			m_book.invalidateSupBooks();
	}

	public KS getTopLeftHeaderFormat() {
		return U_3;
	}

	public KS getRowHeaderFormat() {
		return V_3;
	}

	public KS getColHeaderFormat() {
		return W;
	}

	public HK getMergedCell(int row, int col) {
		return (HK) m_anchors.findItem(row, col,
				N_2.eMergedCell);
	}

	/**
	 * Every cell in the range is created if needed, so each gets its format from m_formats before
	 * the anchor is inserted.
	 */
	public void mergeCellsDirect(int row1, int col1, int row2, int col2,
								 boolean checkDependents) {
		for (int r = row1; r <= row2; r++) {
			for (int c = col1; c <= col2; c++) {
				CC cur = getCell(r, c);
				if (cur == null) {
					cur = newCell(r, c, false, true, false);
				}

				cur.m_format = m_book.m_formats.I(cur.m_format, true);
			}
		}


		GA am = new GA(this, row1, col1, row2, col2);
		am.insertAnchor(this, false);

		if (checkDependents) {
			updateRows(row1, col1, row2, col2, false, false);
		}
	}

	public O.MZ.Iterator getMergedCellsIterator() {
		return m_anchors.getIterator(N_2.eMergedCell);
	}

	public O.MZ.Iterator getMergedCellsIterator(int r1, int c1, int r2, int c2) {
		return m_anchors.getIterator(N_2.eMergedCell, r1, c1, r2, c2);
	}


	/**
	 * Add a conditional format to the Worksheet.
	 */
	public void addConditionalFormatInfo(VB cfi) {
		m_conditionalFormatInfos.add(cfi);
	}

	/**
	 * @param index the index of the {@link VB} to return.
	 * @return {@link VB}
	 */
	public VB getConditionalFormatInfo(int index) {
		return m_conditionalFormatInfos.I(index);
	}

	public VB getConditionalFormatInfo(KK ai) {
		int count = getConditionalFormatInfoCount();
		for (int i = 0; i < count; i++) {
			VB ret = getConditionalFormatInfo(i);
			if (ret.I(ai))
				return ret;
		}
		return null;
	}

	/**
	 * @return the number of conditonal formats in this worksheet.
	 */
	public int getConditionalFormatInfoCount() {
		return m_conditionalFormatInfos.getSize();
	}

	/**
	 * update the area for a single conditional format.
	 */
	void I(VB cfi, boolean forced) {
		// Areas are visited last to first, and only their rows are updated.
		for (int count = cfi.getAreaCount(); count-- > 0; ) {
			KK box = cfi.getAreaConst(count);
			updateRows(box.getRow1(), box.getRow2(), false, false, forced);
		}
	}

	//
	////
	//// hyperlinks
	////
	//

	public U.E_2 addHyperlink(int row1, int col1, int row2, int col2,
							  String linkString, int type, String toolTipString, boolean checkCol,
							  boolean mergePrevious) throws CellException {
		YS.checkRowsAndCols(row1, col1, row2, col2);

		// Type must be in -1..5 and the link non-empty. Types 3 and 4 also need a file name.
		if (linkString == null || linkString.length() < 1 || type < -1
				|| type > 5)
			throw new IllegalArgumentException();
		if ((type == 3 || type == 4)
				&& U.E_2.getFileName(linkString) == null)
			throw new BA(BA.eGeneric);

		U.E_2 newLink = new U.E_2(this, row1, col1, row2, col2, type, linkString,
				toolTipString);
		checkEditCopy(newLink, mergePrevious);
		if (checkCol)
			checkEditCut(row1, col1, row2, col2);
		return newLink;
	}

	public U.E_2 addHyperlink(int row1, int col1, int row2, int col2,
							  String linkString, int type, String toolTipString) throws CellException {
		return addHyperlink(row1, col1, row2, col2, linkString, type,
				toolTipString, true, false);
	}

	public int getHyperlinkCount() {
		return cancel.getSize();
	}

	public U.E_2 getHyperlink(int index) {
		return (U.E_2) cancel.getObject(index);
	}

	/**
	 * Returns null, not an empty array, when there are no links.
	 */
	public IA[] getHyperlinks() {
		IA[] links = null;
		int count = getHyperlinkCount();
		if (count > 0) {
			links = new IA[count];
			for (int i = 0; i < count; i++) {
				links[i] = getHyperlink(i).getAPI();
			}
		}

		return links;
	}

	public U.G_2 getHyperlinks(int r1, int c1, int r2, int c2) {
		return U.G_2.getHyperlinks(this, r1, c1, r2, c2);
	}

	public U.G_2 getHyperlinks(KK region) {
		return getHyperlinks(region.getRow1(), region.getCol1(), region
				.getRow2(), region.getCol2());
	}

	private void checkAnchors(final boolean discardInvalid,
							  final int row1, final int col1, final int row2, final int col2) {
		java.util.Iterator it = H.LI.select(cancel.iterator(),
				new H.LI.Selector() {
					public boolean select(Object item) {
						return ((U.E_2) item).getBounds().intersects(
								row1, col1, row2, col2);
					}
				});

		HK mask = new HK(row1, col1, row2, col2);
		while (it.hasNext()) {
			U.E_2 nextlink = (U.E_2) it.next();
			removeHyperlink(nextlink);
			// Each leftover piece becomes its own link. A piece whose addHyperlink throws is lost.
			if (discardInvalid) {
				// re-add the parts of the link outside the region
				JG leftOut = new JG(nextlink.getBounds());
				leftOut.subtract(mask);
				for (int i = 0, n = leftOut.getAreaCount(); i < n; ++i) {
					HK a = leftOut.getArea(i);
					try {
						addHyperlink(a.getRow1(), a.getCol1(), a.getRow2(), a
								.getCol2(), nextlink.getLinkString(),
								nextlink.getType(), nextlink
										.getToolTipString());
					} catch (CellException ce) {
						// ok, at least we tried
					}
				}
			} else
				nextlink.getAnchor().deleteAnchor(this, false);
		}
	}

	/**
	 * remove hyperlinks intersecting the given region. If <code>discardInvalid</code> is
	 * <code>true</code> the parts of those links outside the region are added back,
	 * otherwise the anchors of the removed links are deleted.
	 */
	public void removeHyperlinks(boolean discardInvalid, KK region) {
		checkAnchors(discardInvalid, region.getRow1(), region.getCol1(), region
				.getRow2(), region.getCol2());
	}

	/**
	 * A link not in the list is ignored.
	 */
	public void removeHyperlink(U.E_2 link) {
		int pos = cancel.find(link);
		if (pos >= 0)
			cancel.remove(link);
	}

	//check if a new link should be added and/or an existing one should be removed
	private void checkEditCopy(final U.E_2 link, boolean merge) {
		U.E_2 nl = link;
		if (merge) {
			java.util.Iterator it = H.LI.select(cancel.iterator(),
					new H.LI.Selector() {
						public boolean select(Object item) {
							return link.equals((U.E_2) item);
						}
					});

			//add bounds of all links equal to the new one
			JG a = new JG(link.getBounds());
			while (it.hasNext()) {
				a.add(((U.E_2) it.next()).getBounds());
			}
			int areas = a.getAreaCount();
			// The clone keeps a's original area count for the comparison.
			JG b = (JG) a.clone(new JD());
			b.coalesce();
			if (areas != b.getAreaCount()) {
				nl = null;

				//areas kept by the coalesced set are taken out of it,
				//the others lose their links
				for (int i = 0; i < areas; ++i) {
					HK ai = a.getArea(i);
					if (b.I((KK) ai))
						b.I(ai, true);
					else
						removeHyperlinks(false, ai);
				}

				//construct links for the remaining coalesced areas
				for (int i = 0, n = b.getAreaCount(); i < n; ++i) {
					HK ai = b.getArea(i);
					try {
						// The seven-argument addHyperlink passes mergePrevious false, so this does
						// not merge again. A piece that throws is dropped.
						addHyperlink(ai.getRow1(), ai.getCol1(), ai.getRow2(),
								ai.getCol2(), link.getLinkString(), link.getType(),
								link.getToolTipString());
					} catch (CellException ce) {
					}
				}
			}
		}
		// An overlapping link is removed entirely, not trimmed, before the new one is stored.
		if (nl != null) {
			removeHyperlinks(false, nl.getBounds());
			cancel.add(nl);
		}
	}


}
