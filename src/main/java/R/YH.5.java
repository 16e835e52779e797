package R;
import BI.DB;
import BI.JJ;
import BI.RD;
import BI.SJ;
import BI.XJ;

import com.mirafen.CellException;
import com.mirafen.GRObject;

/**
 * A sheet of the book: stored rows of cells, row and column info, drawings, names and formats.
 */
public class YH
	extends JJ
	implements XB
{

	int auxA, auxB;
	public final RI m_book;
	int dirtyFirst, dirtyLast; 
	
	int sheetIndex; 

	KS currentFormat;
	
	KS styleFormat;	
	
	KS cellFormat;	

	boolean autoFilter;

	int viewFlags;

	boolean printing;

	short tabColor;

	String printTitles;
	
	short zoomLevel;
	
	public final BI.S_2 m_shapes = new BI.S_2(S.JB.class);

	private final DrawingClientImpl drawingClient = new DrawingClientImpl();	
	
	private RD drawingFactory = new RD()
	{
		protected BI.UF I()
		{	
			return getDrawingClient();
		}
		protected SJ createObject()
		{
			S.X_2 group = m_book.getDrawingGroupImpl();
			EF shape = new EF(getDrawingClient(), group);
			// Shapes on a chart sheet are marked transient. The shape is added to the book's
			// drawing group before it is returned.
			if (isChartSheet())
				shape.setTransient(true);
			group.addDrawing(shape);
			return shape;
		}
	};

	private boolean editCut;
	
	public final Q_2 m_anchors = new Q_2();
	
	public final Q_2 m_anchorsEx = new Q_2();

	public JE m_colInfo;

	boolean neverRecalc;

	US scratchStrings = new US();
	
	US scratchStrings2 = new US();
	
	public JE m_rowInfo;

	public GG.Array m_rows = new GG.Array();
	
	IE localeSettings;
	
	private final SheetViewInfoCollection viewInfos;

	private BI.S_2 hyperlinks = new U.E_2.Array();

	private BI.S_2 otherObjects;

	private BI.S_2 pivotRanges = new BI.S_2(V.CJ.class);

	private RD dataFilterFactory = new RD()
	{
		protected SJ createObject()
		{
			return new T.D_2(YH.this);
		}
	};

	public GRObject validationBox;

	private void initTemporaries()
	{
		m_tmpStringParser = new XJ(m_book.getGroup());
		formats = new KS[3];
		altFormats = new KS[3];
		rowFormats = new KS[3];
		for (int i = 0; i < 3; i++)
		{
			formats[i] = new KS();
		}
	}
	
	protected YH(RI book, int sheetIndex, boolean neverRecalc)
	{
		m_book = book;
		viewInfos = new SheetViewInfoCollection();
		initTemporaries();
		this.neverRecalc = neverRecalc;		
		this.sheetIndex = sheetIndex;
		internalName = "";
		name = "";
		m_rowInfo = new JE(this, false);
		m_colInfo = new JE(this, true);
		initDimensions();
		localeSettings = new IE(this);
		charAt();
		C();
		// A CellException is ignored, so validationBox may stay null; initChartSheet checks for
		// that.
		try
		{
			validationBox = addGRObject((short)20, 0.0, 0.0, 0.0, 0.0);
			validationBox.setName("delete");
			validationBox.setPos(0.0, 0.0, 0.0, 0.0);
			validationBox.getShapeImpl().setTransient(true);
			QC clientAnchor = (QC)validationBox.getShapeImpl().getClientAnchorReadOnly();
			clientAnchor.m_bDontMove = false;
			clientAnchor.m_bDontSize = true;
		}
		catch (CellException ce) { }
	}

	protected YH(YH other, BI.EI copyInfo)
	{
		super(other, copyInfo);	
		m_book = (RI)other.m_book.getDstCopy(copyInfo);
		viewInfos = new SheetViewInfoCollection();
		initTemporaries();
		// An undo copy leaves name, internalName and neverRecalc at their defaults here.
		if (!copyInfo.isUndo())
		{					
			this.neverRecalc = m_book.m_bNeverRecalc;
			this.name = other.name;
			this.internalName = other.internalName;
		}
	}

	/**
	 * Does nothing without a group. Null rows and non-formula cells are skipped. Shapes and
	 * conditional formats are visited only when inShapes is set.
	 */
	void visitFormulas(boolean inShapes, boolean inConditionalFormats, boolean interruptible, short flags)
		throws InterruptedException
	{	
		BI.CC aux = m_book.getGroup();
		if (aux == null)
			return;
		int rows = getRowCount();
		for (int i = 0; i < rows; i++)
		{
			GG row = m_rows.get(i);
			if (row == null)
				continue;
			// The interrupt check runs once per stored row, not per cell.
			if (interruptible && aux != null)
				aux.checkForInterrupt();			
			int columns = row.getColCount();
			CC[] cells = row.m_cells;
			for (int j = 0; j < columns; j++)
			{
				CC cell = cells[j];
				if (cell == null || !cell.isFormula())
					continue;
				cell.visitFormula(inShapes, inConditionalFormats);
			}
		}
		if (inShapes)
		{
			if (hasDrawing())
			{
				S.II_2 d = getDrawingImpl();
				for (int i = 0; i < d.getShapeCount(); i++)
				{
					S.JB shape = d.getShapeImpl(i);
					if (shape.m_cd != null)
						shape.m_cd.I(flags);
				}
			}
			for (int i = getConditionalFormatInfoCount() - 1; i >= 0; i--)
			{
				VB cfi = getConditionalFormatInfo(i);
				cfi.C();
			}
		}
	}	

	public void setUsed()
	{
		UI iter = new UI(this);
		if (iter.getFirst())
		{
			do 
			{
				iter.m_cell.setUsed();
			} while (iter.getNext());
		}
		if (hasDrawing())
		{
			S.II_2 drawing = getDrawingImpl();
			for (int i = 0; i < drawing.getShapeCount(); i++)
			{
				S.JB shape = drawing.getShapeImpl(i);
				shape.m_cd.B();
			}
		}
		m_rowInfo.F();
		do
		{
			m_rowInfo.S.getFormat().setUsed();
		} while (m_rowInfo.Z());
		m_colInfo.F();
		do
		{
			m_colInfo.S.getFormat().setUsed();
		} while (m_colInfo.Z());

		cellFormat.setUsed();
		styleFormat.setUsed();
		currentFormat.setUsed();
		for (int i = 0; i < getPivotRangeCount(); i++)
		{
			V.CJ pivotRange = getPivotRangeImpl(i);
			pivotRange.setUsed();
		}
	}

	void initDimensions()
	{				
		m_rowInfo.I(1048575, 255, 255, true);
		m_colInfo.I(16383, 2342, 1860, false);

		// The whole row range starts out dirty.
		extendDirty(0, 1048575);
	}

	void reset(boolean initFormats)
	{		
		final JK viewInfo = getHeadlessSheetViewInfo();
		initDimensions();
		
		tabColor = 0;
		autoFilter = false;
		viewFlags = 17408;
		printing = false;
		editCut = false;
		zoomLevel = 0;
		currentFormat = null;
		styleFormat = null;
		cellFormat = null;
		viewInfo.init();
		localeSettings.init(DB.getBasicLocaleInfo(m_book.getGroup()));
		this.internalName = getNextAvailableSheetName(false, true);
		this.setNameValue(getNextAvailableSheetName(false, false), true, false);
		// Each of the four selections that has no area is set to cell (0, 0).
		for (int selectionIndex = 0; selectionIndex < 4; selectionIndex++)
		{
			if (viewInfo.getSelection(selectionIndex).getAreaCount() == 0)
			{
				viewInfo.getSelection(selectionIndex).setSelection(0, 0);
			}
		}
			
		// reset(false) leaves the three format fields null.
		if (initFormats)
			initDefaultFormats();
	}	
	
	public void initChartSheet()
	{
		try
		{
			if (validationBox != null)
				removeGRObject(validationBox);
			this.setSheetType((short)1);
			getHeadlessSheetViewInfo().C();
		}
		catch (CellException ce)
		{
			ce.printStackTrace();
		}
	}	

	/**
	 * Cells are always cleared; row/column info, view, strings, locale, names and hyperlinks only
	 * with includeMetaData.
	 */
	private void clearSheet(boolean includeMetaData)
	{
		super.clear();
		if (includeMetaData)
		{
			printTitles = null;
			m_rowInfo.clear();
			m_colInfo.clear();
			initDimensions();
			getHeadlessSheetViewInfo().clear();
			scratchStrings.clear();
			scratchStrings2.clear();
			localeSettings.clear();

			internalName = "";
			name = "";
			
			hyperlinks.clear();
		}
	}
	
	void setRow(int rowNumber, GG rowData)
	{
		m_rows.setObject(rowNumber, rowData);
	}
	
	void setCell(int rowNumber, int columnNumber, CC cell)
	{
		m_rows.get(rowNumber).m_cells[columnNumber] = cell;
	}
	
	/**
	 * The size becomes rowLength + 1 so index rowLength is valid; the array is never shrunk.
	 */
	void ensureRows(int rowLength)
	{
		if (rowLength >= m_rows.getSize())
		{
			m_rows.setSize(rowLength + 1, true);
		}
	}
	
	void ensureRows(int rowLength, boolean forceCopy)
	{
		if (rowLength >= m_rows.getSize())
		{
			m_rows.setSize(rowLength + 1, forceCopy);
		}
	}	

	private int maxLevel = 255;
	
	/**
	 * The level only rises; it starts at 255.
	 */
	void updateMaxLevel(int level)
	{
		if (level > maxLevel)
		{
			maxLevel = level;
		}
	}
	
	boolean equalsName(String name)
	{
		return getBook().getGroup().equalsIgnoreCase(this.name, name);
	}
	
	boolean equalsInternalName(String internalName)
	{
		return getBook().getGroup().equalsIgnoreCase(this.internalName, internalName);
	}			
		
	String name;
		
	String internalName;	
	
	void setNameValue(String name, boolean markChanged, boolean updateAutoName)
	{
		// Compares null-safely; nothing happens when the name is unchanged.
		if ((this.name == null) != (name == null) || (name != null && !name.equals(this.name)))
		{
			this.name = name;
			if (markChanged)
			{
				m_book.modified(false);
				// A negative sheetIndex skips notification.
				if (sheetIndex >= 0)
					m_book.notifyModified(4,
						32, sheetIndex, 1048575, 16383, sheetIndex, -2, -2);
				if (updateAutoName)
				{
					charAt();
					C();
				}
			}
		}
	}

	/**
	 * Runs only while cellFormat is null; all three format fields then share one registered
	 * format.
	 */
	void initDefaultFormats()
	{
		if (cellFormat == null)
		{
			KS temp = new KS();
			temp.I(m_book.getFont(0), m_book.getDefaultValueFormat(), 
				m_book.getDefaultValidationRule(), false, 
				false, false, false, 4095, null, 
				(short)2, 0, false, (short)1, 
				(short)0, false, (short)0, false, true, false, 
				false, true, false, 0, 14, 0, false);
			int fi = m_book.m_formats.makeNewIndex(temp);
			KS format = m_book.getFormat(fi);		
			currentFormat = format;			
			styleFormat = format;
			cellFormat = format;
		} 
	}

	KS mergeFormat(KS formatA, KS formatB)
	{	
		if (formatB != m_book.getDefaultFormat())
		{
			if (formatA != m_book.getDefaultFormat() && formatA != formatB)
			{
				KS filler = (KS)formatB.clone(m_book.getNullCopyInfo());
				filler.I(formatA);
				formatB = m_book.newFormat(filler);
			}
		}
		else
		{
			formatB = formatA;
		}
		return formatB;
	}

	/**
	 * The column format is passed as formatB, so it is the base when both row and column carry
	 * formats.
	 */
	KS getCellFormat(int rowIndex, int columnIndex)
	{
		KS rowFormat = m_rowInfo.getInfo(rowIndex).getFormat();
		KS columnFormat = m_colInfo.getInfo(columnIndex).getFormat();		
		return mergeFormat(rowFormat, columnFormat);		
	}		

	private CC oldCell;

	private final CC.Factory defaultCellFactory = new CC.Factory();
	
	public CC newCell(int rowIndex, int columnIndex, boolean keepOldCellsWhenFormatting, boolean setRowFormat, boolean addToRows, CC.Factory factory)
	{
		GG row = initRow(rowIndex);
		CC oldCell = row.getCell(columnIndex);
		CC cell = oldCell;
		this.oldCell = null;
		SG related = m_book.m_relatedBooks;
		
		// A missing cell is judged by the related books' cleared count; an existing one by its own
		// last change count.
		if ((cell == null ? related.m_iCellsClearedChangeCount : cell.getLastChangeCount()) <= 1)
		{
			related.setLookAtStableCells();
		}

		// The old cell is kept aside in the field, not reused, and a new cell takes its place with
		// the old cell's format.
		if (cell != null && keepOldCellsWhenFormatting && cell.I())
		{
			this.oldCell = cell;
			cell = null;
		}

		boolean firstTimeForCell = cell == null || !factory.I(cell); 
		if (firstTimeForCell)
		{
			KS format = null;
			if (oldCell == null)
			{
				// A fresh cell takes the merged row and column format only when setRowFormat is
				// set; otherwise the book default.
				format = setRowFormat ? getCellFormat(rowIndex, columnIndex) : m_book.getDefaultFormat();
			}
			else
			{
				format = oldCell.getFormat();
			}
			
			cell = factory.I(this, format, rowIndex, columnIndex);
			if (oldCell != null)
			{
				if (this.oldCell != null)
					row.I(columnIndex, null);
				else
					row.clear(columnIndex);
				C();
			}
			else
				row.I(columnIndex);

			row.I(columnIndex, cell);
		}
		
		// Every call stamps a new change count, even when the existing cell was reused.
		cell.setLastChangeCount(related.getNewChangeCount());
		if (addToRows)
			updateCellRows(rowIndex, columnIndex, cell);
		// The hyperlink-followed state carries over from the replaced cell.
		if (oldCell != null)
		{
			if (oldCell.isHyperlinkFollowed())
				cell.setHyperlinkFollowed(true);
		}
		cancel();		
		return cell;
	}	
	
	public CC newCell(int rowIndex, int columnIndex, boolean preserveOld, boolean makeFormat, boolean addToRows)
	{	
		return newCell(rowIndex, columnIndex, preserveOld, makeFormat, addToRows,
			defaultCellFactory);
	}
	
	public CC newCalcCell(int rowIndex, int columnIndex, boolean calledByReplaceLabel, boolean setRowFormat, boolean addToRows)
	{
		return newCell(rowIndex, columnIndex, calledByReplaceLabel, setRowFormat, addToRows,
			m_book.getCalcEngine().getCellFactory());
	}
		
	private void updateCellRows(int rowIndex, int columnIndex, CC cell)
	{
		int rowEnd = rowIndex;
		// For a merged cell the row update runs down to the last row of the merge area.
		if (cell.m_format.m_bMergeCells)
		{
			HK merge = getMergedCell(rowIndex, columnIndex);
			rowEnd = merge.getRow2();
		}	
		updateRows(rowIndex, rowEnd, false, true);
	}	
	
	/**
	 * One VF is reused and cleared on every call; a caller must not keep it across calls.
	 */
	VF assignments;
	VF getAssignments()
	{
		if (assignments == null)
			assignments = new VF();
		assignments.clear();
		return assignments;
	}

	void refreshColumn(int columnIndex, boolean refreshRows)
	{
		m_colInfo.J(columnIndex);
		if (refreshRows)
		{
			invalidateAll(false, false);
		}
	}
	
	void refreshRow(int rowIndex, boolean refreshColumns)
	{
		m_rowInfo.J(rowIndex);
		if (refreshColumns)
		{
			invalidateAll(false, false);
		}
	}
	
	public void setModified()
	{
		m_book.modified(false);
	}
	
	public void invalidateAll(boolean formulasOnly, boolean dirty)
	{		
		markChanged(formulasOnly, dirty, true);
	}

	void markChanged(boolean formulasOnly, boolean dirty, boolean updateBook)
	{
		if (dirty)
			extendDirty(0, 1048575);

		if (updateBook)
		{
			m_book.modified(false);
		}

		int modifiedType = 4;
		int modifiedData = 0;
		if (formulasOnly)
		{
			modifiedType |= 8;	   
			modifiedData = 128;
		}
		// Notification is sent only for a non-negative sheetIndex.
		if (sheetIndex >= 0)
			m_book.notifyModified(modifiedType, modifiedData, sheetIndex, 1048575, 16383, sheetIndex, -2, -2);
	}

	/**
	 * The range only grows; reversed bounds are swapped first. Example: (10, 3) with an empty
	 * range gives 3 to 10.
	 */
	void extendDirty(int rowStart, int rowEnd)
	{
		if (rowStart > rowEnd)
		{
			// swap
			int temp = rowStart; 
			rowStart = rowEnd; 
			rowEnd = temp;
		}
		if (rowStart < dirtyFirst)
			dirtyFirst = rowStart;
		if (rowEnd > dirtyLast)
			dirtyLast = rowEnd;
	}
	
	/**
	 * First above last marks an empty range; the next extendDirty sets both bounds.
	 */
	void resetDirty()
	{
		dirtyFirst = 1048575;
		dirtyLast = 0;
	}	

	void recalc(int areaStartRow, int areaEndRow)
	{
		m_book.getCalcEngine().recalc(this, areaStartRow, areaEndRow);
	}
	
	void setColInfo(int columnIndex, int columnEnd, boolean markChanged, int width, KS format, int hiddenLevel, boolean listItem, boolean undoable) throws CellException
	{
		m_book.modified(false);
		m_colInfo.I(columnIndex, columnEnd, markChanged,
		              false, width, format, hiddenLevel, listItem, undoable);		
	}
	
	public void setColWidth(int column, int width, int numberOfSpacesSpan, boolean processGroups) throws CellException
	{
		m_book.K();
		I(false, true, 0, column);
		m_colInfo.I(column, width, numberOfSpacesSpan, processGroups, false);
		invalidateAll(false, true);
		Z(false, true, 0, column);
		m_book.L();
	}

	public void setDefaultColWidth(int numberOfSpacesSpan) throws OD
	{
		I(false, true, 0, 0);
		m_colInfo.I(numberOfSpacesSpan, false);
		invalidateAll(false, true);
		Z(false, true, 0, 0);
	}	
	
	public void setColHidden(int column, int width, boolean value) throws CellException
	{
		I(false, true, 0, column);
		m_colInfo.I(column, width, value);
		invalidateAll(false, true);
		Z(false, true, 0, column);
	}	
        
	public void setRowInfo(int rowIndex, int rowEndIndex, boolean markChanged, boolean notify, int height, KS format,
							int hiddenLevel, boolean listItem, boolean undoable) throws CellException
	{
		m_book.modified(false);
		m_rowInfo.I(rowIndex, rowEndIndex, markChanged, notify, height, format, hiddenLevel, listItem, undoable);		
	} 

	public void setRowHeight(int rowIndex, int heightInTwips, int numberOfFontPixels, boolean twoDigitRow, boolean optimal) throws CellException
	{
		m_book.K();
		I(true, false, rowIndex, 0);
		m_rowInfo.I(rowIndex, heightInTwips, numberOfFontPixels, twoDigitRow, optimal);
		// Rows are marked dirty only for an optimal height.
		invalidateAll(false, optimal);
		Z(true, false, rowIndex, 0);
		m_book.L();
	}

	void setDefaultRowHeight(int defaultRowHeight, boolean zeroHeight) throws OD
	{
		I(true, false, 0, 0);
		m_rowInfo.I(defaultRowHeight, zeroHeight);
		invalidateAll(false, zeroHeight);
		Z(true, false, 0, 0);		
	}

	/**
	 * While a data filter is hiding data, unhiding through this method is ignored;
	 * setRowHiddenDirect bypasses that check.
	 */
	public void setRowHidden(int rowIndex, int heightInTwips, boolean value) throws CellException
	{
		if (!value && hasDataFilter() && getDataFilter().isHidingData())
		{
			return;
		}
		setRowHiddenDirect(rowIndex, heightInTwips, value);
	}
	
	public void setRowHiddenDirect(int rowIndex, int heightInTwips, boolean value) throws CellException
	{
		I(true, false, rowIndex, 0);
		m_rowInfo.I(rowIndex, heightInTwips, value);
		// The dirty range is extended only when a row is unhidden.
		invalidateAll(false, !value);
		Z(true, false, rowIndex, 0);			
	}

	boolean hasValue(int rowIndex, int columnIndex)
	{
		CC aux = getCell(rowIndex, columnIndex);
		return aux != null && aux.isValue();
	}		

	void updateRow(int rowIndex, boolean markChanged, boolean addToRows)
	{
		updateRows(rowIndex, rowIndex, markChanged, addToRows);
	}	

	public void writeTabbedText(int startRow, int startCol, int endRow, int endCol, boolean toValues,
		H.UI ir, BI.T_2 or, short encoding) throws Exception
	{		
		BI.IS encoder = null;
		if (or == null)
			encoder = DB.getTextConverter(encoding);
		HK rect = new HK(startRow, startCol, endRow, endCol);
		BI.PZ content = new BI.PZ();
		byte[] bytesArray = new byte[48];
		
		{
			boolean allRows = rect.isWholeRows();
			boolean allCols = rect.isWholeCols();

			// Rows past the stored rows are never scanned, so the last row is clamped to both the
			// row array size and the rectangle.
			int lastRow = m_rows.getSize() - 1;
			if (lastRow > rect.getRow2())
			{
				lastRow = rect.getRow2();	
			}

			if (allRows)
			{
				if (allCols)
				{
					getActiveRange(rect);
				}
				else
				{
					// Whole rows only: the column span starts empty (0 to -1) and widens to the
					// furthest cell of any stored row in range.
					rect.setCols(0, -1);
					for (int r = rect.getRow1(); r <= lastRow; r++)
					{
						GG row = getRow(r);
						if (row != null)
						{
							int col2 = row.getCell2();
							if (col2 > rect.getCol2())
								rect.setCol2(col2);
						}
					}
				}
			}
			else if (allCols)
			{
				// drop trailing rows without any cell in the column range
				while (lastRow > rect.getRow1())
				{
					GG row = getRow(lastRow);
					CC cell = null;
					if (row != null)
					{
						for (int col = rect.getCol1(); col <= rect.getCol2(); col++)
						{
							if ((cell = row.getCell(col)) != null)
								break;
						}
					}
					if (cell != null)
						break;					
					--lastRow;
				}
				rect.setRow2(lastRow);
			}
		}

		// An invalid rectangle becomes (0, 0, -1, -1), so the row loop never runs and only the
		// encoder's leading bytes are written.
		if (rect.isInvalid())
			rect.set(0, 0, -1, -1);
		
		// The empty buffer is converted first, so whatever the encoder emits before any text is
		// written ahead of the rows. A negative count means the array is too small: a call with a
		// null array returns the needed length, and the conversion is retried.
		int bytesUsed = encoder == null ? 0 : encoder.fromUnicode(bytesArray, content, 0, 0);
		if (bytesUsed < 0)
		{
			int length = encoder.fromUnicode(null, content, 0, 0);
			bytesArray = new byte[length];
			bytesUsed = encoder.fromUnicode(bytesArray, content, 0, 0);
		}
		if (bytesUsed > 0)
		{
			ir.write(bytesArray, 0, bytesUsed);
		}
		
		for (int r = rect.getRow1(); r <= rect.getRow2(); r++)
		{
			GG row = this.getRow(r);
			// There is no loop bound; the column loop ends only at getCol2 after writing the row
			// terminator. Cells are separated by a tab and rows end in '\n' for or, or "\r\n"
			// through the encoder.
			for (int c = rect.getCol1();; c++)
			{
				if (row != null)
				{
					CC cell = row.getCell(c);
					if (cell != null)
					{
						if (toValues)
							cell.getText(content, getGroup());
						else
							cell.m_format.m_valueFormat.format(getGroup(), cell, content);
						if (or != null)
						{
							or.fastGrowSize(content.m_nLength);
							or.append(content);
						}
						else
						{
							int length = content.getLength();
							// Same retry rule as the first conversion: a negative count grows
							// bytesArray to the length returned by the null-array call.
							int bytesUsed2 = encoder.continueFromUnicode(bytesArray,
								content, 0, length);
							if (bytesUsed2 < 0)
							{
								bytesArray = new byte[encoder.continueFromUnicode(null, content, 0, length)];
								bytesUsed2 = encoder.continueFromUnicode(bytesArray, content, 0, length);
							}
							ir.write(bytesArray, 0, bytesUsed2);
						}
					}				
				}
				
				if (c == rect.getCol2())
				{
					if (or != null)
					{
						or.append('\n');
					}
					else
					{
						content.clear();
						content.append('\r');
						content.append('\n');
						ir.write(bytesArray, 0,
							encoder.continueFromUnicode(bytesArray, content, 0, 2));
					}
					break;
				}
				else
				{
					if (or != null)
					{
						or.append('\t');
					}
					else
					{
						content.clear();
						content.append('\t');
						ir.write(bytesArray, 0,
							encoder.continueFromUnicode(bytesArray, content, 0, 1));
					}					
				}
			} // for each column				
		} // for each row
	}

	public XJ m_tmpStringParser;
	
	KS[] formats;
	KS[] altFormats;
	KS[] rowFormats;
	
	private int copyCount;
	private HK oldPictureRange = new HK();
	private HK formatRange = new HK();
	private _Move moveHelper;

	short[] hyperlinkFlags = new short[1];
}
