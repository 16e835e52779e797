package com.mirafen;

import B.PF;
import B.QF;

import BI.AD;
import BI.CC;
import BI.DB;
import BI.OC;

import II.B_2;

import O.UI;

import R.AG;
import R.CG;
import R.DD;
import R.EA;
import R.FZ;
import R.GF;
import R.IA;
import R.IE;
import R.IH;
import R.JD;
import R.SheetView;
import R.LD;
import R.ML;
import R.OB;
import R.OG;
import R.QC;
import R.RI;
import R.VG;
import R.YH;
import R.ZZ;

import S.JC;
import S.XC;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JFrame;

/**
	The View object represents the view on one instance of a Workbook.
	The View object manages the internal memory for the workbook and user view settings.
	The View object draws on the container component when painted by
	AWT or Swing or prints to printers or data to PDF.
 */
public class View 
	extends com.mirafen.R_2
	implements QF, Serializable {
	
	protected transient OG m_ssView;

	protected transient DD m_ssController;
	
    private transient U_2 defaultUiListener;

    private transient U_2 reflectedUiListener;

    /**
     * This is a transient field with an initializer. On deserialization the initializer does not
     * run, so the field reads false.
     */
    private transient boolean uiListenersEnabled = true;
    

	/**
	 * Message box results. clearCells compares the messageBox return value with YES.
	 */
	public static final short CANCEL = 2;
	public static final short NO = 8;
	public static final short OK = 1;
	public static final short YES = 4;
	/**
	 * CopyAll is CopyFormulas | CopyValues | CopyFormats = 1 | 2 | 4. editPasteSpecial and
	 * clearCells reject any bit outside these three.
	 */
	public static final short CopyAll = 7;
	public static final short CopyFormats = 4;
	public static final short CopyFormulas = 1;
	public static final short CopyValues = 2;
	/**
	 * ClearDlg (0) sets none of the clear bits. clearCells then asks the user and, on YES, clears
	 * with 7.
	 */
	public static final short ClearDlg = 0;
	public static final short ClearFormats = 1;
	public static final short ClearCellValues = 2;
	public static final short ClearAll = 7;
	public static final short ShowAutomatic = 2;
	public static final short ShowOff = 0;
	public static final short ShowOn = 1;
	public static final short SheetStateShown = 0;
	public static final short SheetStateHidden = 1;
	public static final short SheetStateVeryHidden = 2;
	public static final short ShiftHorizontal = 1;
	public static final short ShiftVertical = 2;
	public static final short ShiftRows = 3;
	public static final short ShiftColumns = 4;
	public static final int sheetProtectionAllowNone							= 0x00000000;
	public static final int sheetProtectionAllowEditObjects					= 0x00000001;
	public static final int sheetProtectionAllowEditScenarios					= 0x00000002;
	public static final int sheetProtectionAllowFormatCells					= 0x00000004;
	public static final int sheetProtectionAllowFormatColumns					= 0x00000008;
	public static final int sheetProtectionAllowFormatRows						= 0x00000010;
	public static final int sheetProtectionAllowInsertColumns					= 0x00000020;
	public static final int sheetProtectionAllowInsertRows						= 0x00000040;
	public static final int sheetProtectionAllowInsertHyperlinks				= 0x00000080;
	public static final int sheetProtectionAllowDeleteColumns					= 0x00000100;
	public static final int sheetProtectionAllowDeleteRows						= 0x00000200;
	public static final int sheetProtectionAllowSelectLocked					= 0x00000400;
	public static final int sheetProtectionAllowSort							= 0x00000800;
	public static final int sheetProtectionAllowUseAutoFilter					= 0x00001000;
	public static final int sheetProtectionAllowUsePivotRanges					= 0x00002000;
	public static final int sheetProtectionAllowSelectUnlocked					= 0x00004000;
	/**
	 * Default protection is 0x4 | 0x400 | 0x4000 = 0x4404 (17412): format cells, select locked and
	 * select unlocked.
	 */
	public static final int sheetProtectionAllowDefault =
		sheetProtectionAllowFormatCells | sheetProtectionAllowSelectLocked |
		sheetProtectionAllowSelectUnlocked;
	/** Allow user to move cursor to locked cells in cell edit mode.  All other sheet protection options must also be specified */
	public static final int sheetProtectionAllowLockedInCellEdit 	 			= 0x08000000;
	/** Allow user to set focus to locked cells.  All other sheet protection options must be specified */
	public static final int sheetProtectionAllowLockedEditFocus 	 			= 0x04000000;
	public static final int sheetProtectionAllowChangeLocked 					= 0x10000000;
	public static final int sheetProtectionAllowChangeUnlocked 				= 0x20000000;
	/** Allow user to use row/col outlining */
	public static final int sheetProtectionAllowUseOutlining	 			= 0x40000000;
	
	/** allow everything */
	public static final int sheetProtectionAllowEverything 						= 0x80000000;

	/**
	 * 0x80000000 is Integer.MIN_VALUE, so a mask holding it is negative. This bit equals
	 * sheetProtectionAllowEverything, and bookProtectWindow equals
	 * sheetProtectionAllowUseOutlining, so book and sheet flags must not be combined in one mask.
	 */
	public static final int bookProtectStructure 								= 0x80000000;
	public static final int bookProtectWindow 									= 0x40000000;
	public static final short TabsBottom = 1;
	public static final short TabsOff = 0;
	public static final short TabsTop = 2;
	public static final short FileTabbedText = 3;
	public static final short FileExcel97 = 11;
	/**
	 * FileXLSX and FileExcel2007 share the value 15, so code cannot tell them apart.
	 */
	public static final short FileXLSX = 15;
	public static final short FileExcel2007 = 15;
	public static final short TypeEmpty = 0;
	public static final short TypeNumber = 1;
	public static final short TypeText = 2;
	public static final short TypeLogical = 3;
	public static final short TypeError = 4;
	public static final short ColWidthUnitsNormal = 0;
	public static final short ColWidthUnitsTwips = 1;
	public static final long serialVersionUID = 1L;
	/**
	 * Each listener list stays null until its first add. Dispatch code tests for null before
	 * building an event.
	 */
	transient Vector startEditListeners;
	transient Vector endEditListeners;
	transient Vector cancelEditListeners;
	transient Vector validationFailedListeners;
	transient Vector selectionChangedListeners;
	transient Vector startRecalcListeners;
	transient Vector endRecalcListeners;
	transient Vector viewChangedListeners;
	transient Vector modifiedListeners;
	transient Vector objectListeners;
	transient Vector updateListeners;
	transient Vector bookListeners;
	transient Vector hyperlinkListeners;
	/**
	 * Unlike the view, controller and listener lists, this field is not transient.
	 */
	protected ZZ m_bookModel;
	protected transient ListenerAdapter m_listenerAdapter;

	/** Construct a new View not attached to a Workbook with default setup */
	public View() {
		// Only the no-argument constructor hides the edit bar, and it does so under the model
		// lock.
		this(null, null);
		getLock();
		setShowEditBar(false);
		releaseLock();
	}
	
	/** Construct a new View for a view-only copy of another View
	 * @param src The existing View that is the source for this view.
	 */
	public View(View src) {
		// Passes the source view's book itself to init, so both views show the same RI. A null
		// source creates a new book.
		this(src != null ? src.getModelBook() : null, null);
	}

	/** Construct a new View for the Workbook
	 * @param src The workbook to be viewed, or null to create a new one.
	 * @param licInfo The context used when a new workbook is created.
	 */
	public View(RI src, CC licInfo) {
		super(new Z_2());
		try {
			// The locale info factory is installed before the book is created or initialized.
			DB.setDefaultLocaleInfoFactory();
			init(src, licInfo, false);
		} catch (IOException e) {
			// This constructor does not declare IOException, so an IO failure in init surfaces
			// unchecked.
			throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * A second phase initialization of a View
	 * @param src The Book that is shown by this view.
	 * @param licInfo The CC required by the Book.
	 * @param reuseAdapter True to replace the current Adapter with a new one instead of
	 * initializing the book.
	 * @throws IOException On IO error.
	 */
	protected void init(RI src, CC licInfo, boolean reuseAdapter) throws IOException {
		// A null book means a new RI built from licInfo. Any other book is the one this view
		// shows.
		if (src == null) {
			src = new RI(licInfo); 
		}
		// The book stays locked for the whole wiring below and is released as the last step.
		src.getLock();
		
		// reuseAdapter replaces the adapter and skips initializing the book.
		if (reuseAdapter) {
			super.I(new Z_2());
		} else {			
			// Only a book that does not yet report isInited() is initialized and told it is new. A
			// book that is already initialized is used as it stands.
			if (!src.isInited()) {
				src.init();
				src.onNewBook();
			}
		}
		
		Z = m_ssView = new OG(src, I);
		m_ssController = new DD(m_ssView);
		Z.setController(m_ssController);
		I.setContainer(this);
		I.init(m_ssView, m_ssController);
		
		// The same adapter is registered on the view, the controller and the book. destroy removes
		// it from exactly these three, so any new registration needs a matching removal there.
		m_ssView.addViewListener(m_listenerAdapter = createListenerAdapter());
		m_ssController.addControllerListener(m_listenerAdapter);
		book().addBookListener(m_listenerAdapter);
		
		// The book model takes both the view and the controller, so it is built after they are
		// wired together. Almost every public method delegates to it.
		m_bookModel = new ZZ(m_ssView, m_ssController);
		
		// UI listeners are added last, once the adapter and book model exist.
		initUiListeners();
		
		src.releaseLock();
	}
	
	/**
	 * Create the listener adapter that is responsible to listen to Jx events.
	 * @return The ListenerAdapter.
	 */
	protected ListenerAdapter createListenerAdapter() {
		return new ListenerAdapter();
	}
	
	/** Get the model workbook currently shown by this view
	 * @return The workbook shown by this view.
	     */
	protected final RI book() {
		return m_ssView.getBook();
	}
	
	/**
	   Add a Listener for a Cancel Edit Event.
	   @param cancelEditListener Listener to be added.
	     */
	public void addCancelEditListener(CancelEditListener cancelEditListener) {
		getLock();
		try {
			cancelEditListeners = addListener(cancelEditListeners, cancelEditListener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	   Insert a column page break before the specified column
	   @param col column before which to insert the page break
	   @throws CellException on failure
	     */
	public void addColPageBreak(int col) throws CellException {
		m_bookModel.addColPageBreak(col);
	}

	/**
	   Add a Listener for a End Edit event.
	   @param endEditListener Listener to be added.
	     */
	public void addEndEditListener(EndEditListener endEditListener) {
		getLock();
		try {
			endEditListeners = addListener(endEditListeners, endEditListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for a End Recalc event.
	   @param endRecalcListener Listener to be added.
	     */
	public void addEndRecalcListener(EndRecalcListener endRecalcListener) {
		getLock();
		try {
			endRecalcListeners = addListener(endRecalcListeners, endRecalcListener);
		} finally {
			releaseLock();
		}
	}

	/**
	 * Creates the Vector lazily with capacity 1 and returns it. Callers must store the result,
	 * because the field is still null before the first add.
	 */
	Vector addListener(Vector listenerList, EventListener eventListener) {
		// Re-acquires a lock the add methods already hold. The lock count is recursive, so nesting
		// is allowed as long as every getLock has its releaseLock.
		getLock();
		try {
			if (listenerList == null) {
				listenerList = new Vector(1);
			}
			// Duplicates are not filtered. A listener added twice is notified twice per event and
			// must be removed twice.
			listenerList.addElement(eventListener);
			return listenerList;
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for Hyperlink Clicked events.
	   @param hyperlinkListener Listener to be added.
	     */
	public void addHyperlinkListener(S_2 hyperlinkListener) {
		getLock();
		try {
			hyperlinkListeners = addListener(hyperlinkListeners, hyperlinkListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for a Modified event.
	   @param modifiedListener Listener to be added.
	     */
	public void addModifiedListener(ModifiedListener modifiedListener) {
		getLock();
		try {
			// Changes recorded so far are flushed before the list changes, so they reach the
			// listeners that were registered when the changes were made.
			flushModifiedEvents();
			modifiedListeners = addListener(modifiedListeners, modifiedListener);
		} finally {
			releaseLock();
		}
	}
    
    /** 
	Add a new GRObject to the workbook model.
     @param id The type of object to add.
     @param x The left position in twips or pixels...
     @param y The top position in twips or pixels
     @param width The width of the object in twips or pixels.
     @param height The height of the object in twips or pixels.
     @return The newly created object
     @throws CellException
     * */
    public GRObject addObject(short id, double x, double y, double width, double height)throws CellException{
    	return m_bookModel.addObject(id, x, y, width, height);
    }
	
	/**
	   Add a Listener for ObjectEvents.
	   @param objectListener Listener to be added.
	     */
	public void addObjectListener(ObjectListener objectListener) {
		getLock();
		try {
			objectListeners = addListener(objectListeners, objectListener);
		} finally {
			releaseLock();
		}
	}

	/** Inserts a page break 
	@throws CellException on failure
	*/	
	public void addPageBreak() throws CellException {
		m_bookModel.addPageBreak();
	}

	/** Add a Picture Object to the workbook
	 * @param x The left position in twips or pixels.
	 * @param y The top position in twips or pixels.
	 * @param width The width of the object in twips or pixels.
	 * @param height The height of the object in twips or pixels.
	 * @param imgUrl A URL to a gif, jpeg or wmf image file to load as the picture.
	 * @return The newly added Picture
	 * @throws CellException On invalid argument or sheet protected. 
	 */
	protected GRObject addPicture(double x, double y, double width, double height, URL imgUrl)throws CellException {
     	return m_bookModel.addPicture(x,y, width,  height, imgUrl);
	}

	/** Add a Picture Object to the workbook
     @param x The left position in twips or pixels.
     @param y The top position in twips or pixels.
     @param width The width of the object in twips or pixels.
     @param height The height of the object in twips or pixels.
     @param imgFile A gif, jpeg or wmf image file to load as the picture.
     @return The newly added Picture
     @throws CellException On invalid argument or sheet protected. 
     * */
	public GRObject addPicture(double x, double y, double width, double height, String imgFile)throws CellException {
     	return m_bookModel.addPicture(x,y, width,  height, imgFile);
	}
    	
	
	/** Add a Picture Object to the workbook
     * @param x The left position in twips or pixels.
     * @param y The top position in twips or pixels.
     * @param width The width of the object in twips or pixels.
     * @param height The height of the object in twips or pixels.
     * @param imgData A gif, jpeg, wmf or png data to load as the picture.
     * @return The newly added Picture
     * @throws CellException On invalid argument or sheet protected. 
     */
	protected GRObject addPictureX(double x, double y, double width, double height, byte[] imgData)throws CellException {
    	return m_bookModel.addPicture(x,y, width,  height, imgData);
	}
	
	
	/** 
	 * Create a new Polygon
	 * @param x The starting left position.
	 * @param y The starting top position
	 */ 
	protected GRObject addPolygon(double x,  double y, double width,  double height, Point[] poly,boolean poly2)throws CellException {
    	return m_bookModel.addPolygon(x, y, width,  height, poly, poly2);
  
	}

	public void addSelection(GRObject obj) {
		m_bookModel.addSelection(obj);
	}
	public GRObject getFirstObject() {
		return m_bookModel.getFirstObject();
	}

	protected GRObject getObject(int i) {
		return m_bookModel.getObject(i);
	}

	protected GRObject getObject(String name) {
		return m_bookModel.getObject(name);
	}
	/** Gets the Selected GRObject specified by index of selected objects
	     @param index the index of the Object
	     @return GRObject The Selected Object
	     @throws CellException on invalid index 
	     */
	public GRObject getSelectedObject(int index)throws CellException {
		return m_bookModel.getSelectedObject(index);
	}
	/** Delete a GRObject
	     @param obj The GRObject to be removed
	     @throws CellException on failure. 
	     */
	public void removeObject(GRObject obj)throws CellException {
		m_bookModel.removeObject(obj);
	}
	/**
	   Get the number of selected Objects in the view
	   @return the number of selected Objects.
	   
	     */
	public int getSelectedObjectCount() {
		return m_bookModel.getSelectedObjectCount();
	}
	protected String getSelectionX() {
		return m_bookModel.getSelection();
	}
	protected void setSelection(GRObject obj) {
		m_bookModel.setSelection(obj);
	}
	/**
	   Insert a row page break before the specified row
	   @param row row before which to insert the page break
	   @throws CellException on invalid row
	     */
	public void addRowPageBreak(int row) throws CellException {
		m_bookModel.addRowPageBreak(row);
	}

	/**
	   Add the specified cell range to the current selection of the view.
	   @param row1 starting row of the range
	   @param col1 starting column of the range
	   @param row2 ending row of the range
	   @param col2 ending column of the range
	   @throws CellException on invalid row or column
	     */
	public void addSelection(int row1, int col1, int row2, int col2) throws CellException {
		m_bookModel.addSelection(row1, col1, row2, col2);
	}

	/**
	   Add a Listener for a Selection Changed event.
	   @param selectionChangedListener Listener to be added.
	     */
	public void addSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
		getLock();
		try {
			selectionChangedListeners = addListener(selectionChangedListeners, selectionChangedListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for a Start Edit event.
	   @param startEditListener Listener to be added.
	     */
	public void addStartEditListener(StartEditListener startEditListener) {
		getLock();
		try {
			startEditListeners = addListener(startEditListeners, startEditListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for a Start Recalc event.
	   @param startRecalcListener Listener to be added.
	     */
	public void addStartRecalcListener(StartRecalcListener startRecalcListener) {
		getLock();
		try {
			startRecalcListeners = addListener(startRecalcListeners, startRecalcListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for a Update event.
	   @param updateListener Listener to be added.  
	     */
	public void addUpdateListener(UpdateListener updateListener) {
		getLock();
		try {
			updateListeners = addListener(updateListeners, updateListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for a Validation failed event when a cell value
	   is out of validation range.
	   @param validationFailedListener  Listener to be added.
	     */
	public void addValidationFailedListener(ValidationFailedListener validationFailedListener) {
		getLock();
		try {
			validationFailedListeners = addListener(validationFailedListeners, validationFailedListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Add a Listener for a View Changed event.
	   @param viewChangedListener Listener to be added.
	     */
	public void addViewChangedListener(ViewChangedListener viewChangedListener) {
		getLock();
		try {
			viewChangedListeners = addListener(viewChangedListeners, viewChangedListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Attach this View to a model Workbook.
	   @param ss The Workbook to attach to.
	   	 */
	public void attach(RI ss) {
		m_bookModel.attach(ss);
	}
	
	/**
	   Attach this view to the model Workbook specified by a View.
	   @param view The View containing the workbook to attach to.
	     */
	public void attach(View view) {
		m_bookModel.attach(view.getBookModel());
	}

	/**
	   Attach this View to the model workbook with the specified file name.
	   @param url URL of the workbook file to attach to.
	     */
	public void attach(String url) throws CellException {
		m_bookModel.attach(url);
	}

	/**
	   Cancel the current editing operation.
	     */
	public void cancelEdit() {
		m_bookModel.cancelEdit();
	}

	/**
	   The charWidthToTwips method converts the width of a column in Excel style character
		units to Windows units of twips.
	  @param charUnits The size of the column in Excel character units
      @return The size of the column in twips units.
	     */
	public int charWidthToTwips(int charUnits) {
		return m_bookModel.charWidthToTwips(charUnits);
	}

	/**
	   Recalculate the spreadsheet if needed.
	     */
	public void checkRecalc() {
		m_bookModel.checkRecalc();
	}
	
	/** Converts a java.awt.Color to the Mirafen color encoding.
	 * @param color The color to be converted.
	 * @return The color encoded as an RGB integer value.
	   */	
	public static int color2RGB(Color color) {
		// Packs red, green and blue into the low 24 bits and drops alpha. Color(255,128,0) gives
		// 0xFF8000 (16744448).
		return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
	}
	
	/**
	 * Notify the parent component that this view is currently active.
	 */
	public void childIsActive() {
		getLock();
		try {
			getAdapter().childIsActive();
		} finally {
			releaseLock();
		}
	}

	/**
	   The clear range method removes the values of cells from a range. This method allows
	   specifying exactly what types of cell values should be deleted (values, formats, etc)
	   @param startRow starting row of range.
	   @param startCol starting column of range.
	   @param endRow ending row of range.
	   @param endCol ending column of range.
	   @param clearFlag specifies what to clear.  This can be some combination of ClearFormats,
	    ClearCellValues or ClearAll.
	   @throws CellException on invalid input.
	     */
	public void clearRange(int startRow, int startCol, int endRow, int endCol, short clearFlag) 
		throws CellException {
		m_bookModel.clearRange(startRow, startCol, endRow, endCol, clearFlag);
	}

   /**
	Clones this View.  Classes that extend View should override this method in order to
	support cloning of extended View objects
	  */	
	public Object clone() {
		// Builds a new View over the same model book instead of using Object.clone. Subclass
		// fields are not carried over unless a subclass overrides this.
		return new View(this);
	}
	
	/**
	 * Copy a workbook to another view.
	 * @throws CellException
	 */
	public void copyAll(View dst)
	throws CellException {
		getLock();
		try {
			m_ssView.copyAll(dst.getBookModel().getSSView());			
		} finally {
			releaseLock();
		}		
	}
	

   /**
	Copies an entire workbook to another model workbook, replacing the entire contents of
	the other model
	@param dstBook the model workbook to which this workbook is copied
	@throws CellException on failure.
	  */
    public void copyAllToBook(RI dstBook)
        throws CellException   {
        m_bookModel.copyAllToBook(dstBook);
    }
	
	/**
	   Copy a data range from an array to the specified sheet in the model
	   @param sheetIndex The index of the sheet to which to copy the data (0-based)
	   @param startRow the starting row
	   @param startCol the starting column
	   @param rowCount number of rows to copy
	   @param colCount number of columns to copy
	   @param data the source of the data to copy
	   @throws CellException on failure.
	     */
	public void copyDataFromArray(int sheetIndex, int startRow, int startCol, 
				int rowCount, int colCount, double[][] data)
		throws CellException {
		m_bookModel.copyDataFromArray(sheetIndex, startRow, startCol, rowCount, 
		colCount, data);
	}

	/**
	   Copy data from the specified sheet in the model to an array
	   @param sheetIndex The index of the sheet from which to copy the data (0-based)
	   @param startRow the starting row
	   @param startCol the starting column
	   @param rowCount number of rows to copy
	   @param colCount number of columns to copy
	   @param data the destination for the copied data
	   @throws CellException on failure.
	     */
	public void copyDataToArray(int sheetIndex, int startRow, int startCol, 
				int rowCount, int colCount, double[][] data)
		throws CellException {
		m_bookModel.copyDataToArray(sheetIndex, startRow, startCol, rowCount, 
		colCount, data);
	}
	
	/**
	   Copy the specified cell range to a view.
	   @param srcSheetNumber sheet number of the source range
	   @param srcRow1 starting row of the source range
	   @param srcCol1 starting column of the source range
	   @param srcRow2 ending row of the source range
	   @param srcCol2 ending column of the source range
	   @param dstView destination model view for the copy operation
	   @param dstSheetNumber sheet number of the destination range
	   @param dstRow1 starting row of the destination range
	   @param dstCol1 starting column of the destination range
	   @param dstRow2 ending row of the destination range
	   @param dstCol2 ending column of the destination range
	   @throws CellException on failure.
	     */
	public void copyRange(int srcSheetNumber, int srcRow1, int srcCol1, int srcRow2, int srcCol2,
		View dstView, int dstSheetNumber, int dstRow1, int dstCol1, int dstRow2, int dstCol2)
		throws CellException {
			// Without flags the copy uses CopyAll (7): formulas, values and formats.
			m_bookModel.copyRange(srcSheetNumber, srcRow1, srcCol1, srcRow2, srcCol2,
				dstView.getBookModel(), dstSheetNumber, dstRow1, dstCol1, dstRow2, dstCol2, CopyAll);
	}

	/**
	   Copy the specified cell range to a view, controlling the copy under flag. 
	   @param srcSheetNumber sheet number of the source range
	   @param srcRow1 starting row of the source range
	   @param srcCol1 starting column of the source range
	   @param srcRow2 ending row of the source range
	   @param srcCol2 ending column of the source range
	   @param dstView destination model view for the copy operation
	   @param dstSheetNumber sheet number of the destination range
	   @param dstRow1 starting row of the destination range
	   @param dstCol1 starting column of the destination range
	   @param dstRow2 ending row of the destination range
	   @param dstCol2 ending column of the destination range
	   @param copyFlags specifies what to copy
	   @throws CellException on failure.
	     */
	public void copyRange(int srcSheetNumber, int srcRow1, int srcCol1, int srcRow2, int srcCol2,
		View dstView, int dstSheetNumber, int dstRow1, int dstCol1, int dstRow2, int dstCol2, 
		short copyFlags)
		throws CellException {
			m_bookModel.copyRange(srcSheetNumber, srcRow1, srcCol1, srcRow2, srcCol2,
				dstView.getBookModel(), dstSheetNumber, dstRow1, dstCol1, dstRow2, dstCol2, copyFlags);
	}

	/**
	   Copy the specified range to a destination range on the active sheet.
	   @param srcRow1 starting row of the source range
	   @param srcCol1 starting column of the source range
	   @param srcRow2 ending row of the source range
	   @param srcCol2 ending column of the source range
	   @param dstView destination view for the copy operation
	   @param dstRow1 starting row of the destination range
	   @param dstCol1 starting column of the destination range
	   @param dstRow2 ending row of the destination range
	   @param dstCol2 ending column of the desitnaton range
	   @throws CellException on failure.
	   			
	     */
	public void copyRange(int srcRow1, int srcCol1, int srcRow2, int srcCol2,
			View dstView, int dstRow1, int dstCol1, int dstRow2, int dstCol2) 
				throws CellException {
        m_bookModel.copyRange(srcRow1, srcCol1, srcRow2, srcCol2,
        dstView.getBookModel(), dstRow1, dstCol1, dstRow2, dstCol2, CopyAll);
   }

	/**
	   Copy the specified range to a destination range on the active sheet.
	   @param srcRow1 starting row of the source range
	   @param srcCol1 starting column of the source range
	   @param srcRow2 ending row of the source range
	   @param srcCol2 ending column of the source range
	   @param dstView destination view for the copy operation
	   @param dstRow1 starting row of the destination range
	   @param dstCol1 starting column of the destination range
	   @param dstRow2 ending row of the destination range
	   @param dstCol2 ending column of the desitnaton range
	   @param flags controls what is copied
	   @throws CellException on failure.
	     */
	public void copyRange(int srcRow1, int srcCol1, int srcRow2, int srcCol2,
			View dstView, int dstRow1, int dstCol1, int dstRow2, int dstCol2,
				short flags)
		   throws CellException {
		   m_bookModel.copyRange(srcRow1, srcCol1, srcRow2, srcCol2,
		   dstView.getBookModel(), dstRow1, dstCol1, dstRow2, dstCol2,flags);
	   }

	/**
	   Delete items from the autofill drop down list.
	   @param numItems number of items to delete
	   @throws CellException on failure
	     */
    public void deleteAutoFillItems(int numItems) throws CellException {
        m_bookModel.deleteAutoFillItems(numItems);
    }

	/**
	 * Delete a defined name from the workbook.
	 * @param name Either a sheet-private or book-private name to delete.
	 * @throws CellException on sheet protected or invalid name. 
	 */
	public void deleteDefinedName(String name) throws CellException {
		m_bookModel.deleteDefinedName(name);
	}

	/**
	   Delete the range specified removing cells to the left or up as specified
	   @param startRow the starting row of the range to delete
	   @param startCol the starting column of the range to delete
	   @param endRow the ending row of the range to delete
	   @param endCol the ending column of the range to delete
	   @param shiftdir the direction of the shift
	   @throws CellException on failure.
	     */
	public void deleteRange(int startRow, int startCol, int endRow, int endCol, short shiftdir)
		throws CellException {
		m_bookModel.deleteRange(startRow, startCol, endRow, endCol, shiftdir);
	}

	/**
	   Delete a range of sheets
	   @param i the starting sheet
	   @param count the number of sheets to delete
	   @throws CellException on failure.
	     */
	public void deleteSheets(int i, int count) throws CellException {
		m_bookModel.deleteSheets(i, count);
	}

	/**
	   Clean up the work book and detach this view's listeners.
	     */
	public void destroy() {
		// When the view was never built or its group is null, listener removal is skipped and only
		// the superclass cleanup runs.
		if (m_ssView == null || m_ssView.getGroup() == null) {
			super.destroy();
			return;
		}
		
		// The listeners are detached before super.destroy, while the view, controller and book are
		// still reachable.
		m_ssView.removeViewListener(m_listenerAdapter);
		m_ssController.removeControllerListener(m_listenerAdapter);
		m_bookModel.book().removeBookListener(m_listenerAdapter);
		removeUiListeners();
		super.destroy();
	}
	
    /**
     * Installs the default U_2 whenever UI listeners are enabled. It then tries to load
     * "com.mirafen.U" by name as a second listener.
     */
    private void initUiListeners() {
        if (uiListenersEnabled) {
            defaultUiListener = new U_2(this);
            addUIListener(defaultUiListener);

            try {
            	Object[] args = new Object[] { this };
            	// A missing class is ignored and only the default listener stays. A class that is
            	// found but is not a U_2 throws ClassCastException out of init and out of the
            	// constructor.
            	reflectedUiListener = (U_2)AD.getInstance(
                Class.forName("com.mirafen.U"), args);
                addUIListener(reflectedUiListener);
            } catch (ClassNotFoundException ex) {
            }
        }
    }
	
	
	/**
	 * Add a UIListener for the View.  UI listeners permit 
	 * the user to suppress or change UI actions and behavior.
	 * @param listener The UI listener to be added.
	 */
	public void addUIListener(CI.L_2 listener) {
		getAdapter().addUIListener(listener);
	}
	
	/**
	 * Remove and destroy the UI listeners installed by this view.
	 */
	private void removeUiListeners() {
		// Removal runs in the reverse of installation order. Each field is set to null after
		// destroy, so a second call does nothing.
		if (reflectedUiListener != null) {
			removeUIListener(reflectedUiListener);
			reflectedUiListener.destroy();
			reflectedUiListener = null;
		}
		if (defaultUiListener != null) {
			removeUIListener(defaultUiListener);
			defaultUiListener.destroy();
			defaultUiListener = null;
		}
	}

	/**
	 * Remove a UIListener for the View.
	 * @param listener The UI listener to be removed.
	 */
	protected void removeUIListener(CI.L_2 listener) {
		getAdapter().removeUIListener(listener);
	}
	
	/**
	 * Draw the current view onto the Graphics object.
	 * @param g The Graphics to draw the on.
	 * @param initX The initial X position.
	 * @param initY The initial Y position.
	 * @param width The width of the region to draw on.
	 * @param height The height of the region to draw on.
	 * @param firstRow The first row to draw on.
	 * @param firstCol The first column to draw on
	 * @param colWidths An array representing the width of each column.
	 * @param rowHeights An array representing the height of each row.
	 * @param lastRow The last row to draw on.
	 * @param lastCol The last column to draw on.
	 * @param pageRow The first page row to print on.
	 * @param pageCol The first page column to print on.
	 * @throws CellException if the Graphics argument can not be drawn on.
	 */
	public void draw(Graphics g, int initX, int initY, int width, int height, int firstRow,
		int firstCol, int[] colWidths, int[] rowHeights, int lastRow, int lastCol,
		int pageRow, int pageCol)
		throws CellException {  
			getLock();
			O.L_2 dc = null;
			try {
			dc = I.getDC(g);
			// A Graphics that gives no drawing context fails with code 1 before anything is drawn.
			if (dc == null) {
				throwCellException((short)1);
			}
			// Scale, centering and no-color come from the book's print settings. The last flag is
			// true when grid lines, row headings or column headings are printed.
			IE pi = m_bookModel.getBookModelImpl().printInfo();
			m_ssView.createOverlaysForPrinter();
			m_ssView.draw(
				dc, initX, initY, width, height, firstRow, firstCol, colWidths, rowHeights, 
				lastRow, lastCol, pageRow, pageCol, true, true, pi.isNoColor(), 
				pi.getScale(), pi.isHCenter(), pi.isVCenter(), 
				pi.isShowGridLines() || pi.isShowRowHeading() || pi.isShowColHeading());
			} finally {
				// The context is released only when one was obtained, and the lock is always
				// released after it.
				if (dc != null) {
					I.release(dc);
				}
				releaseLock();
			}
	}
	
	final void throwCellException(short e)
	throws CellException {
		throw new CellException(e);
	}

	/**
	   Performs Delete Content command on selection
	   @param flags flags to select (e.g., clear formats).
	   @throws CellException on invalid input or sheet protected.
	     */
	public void editClear(short flags) throws CellException {
		clearCells(flags, true);
	}

	/**
	 * Callers pass a mask made from ClearFormats (1) and ClearCellValues (2), or ClearAll (7).
	 * interactive is passed through to the protection check only.
	 */
	void clearCells(short flags, boolean interactive) 
	throws CellException {
		getLock();
		try {
		// No bit in the low three means "ask the user". That includes ClearDlg (0), and also a
		// mask like 8 whose bits all lie above 7, so 8 shows the dialog instead of failing as
		// invalid.
		if ((flags & 7) == 0) {

		AG res = AG.getResources(m_bookModel.getBook()
					.getGroup());

		// With no selection the method returns before any dialog, so nothing is asked and nothing
		// changes.
		if (m_bookModel.getSelectionCount() == 0) {
			return;
		}

		// no clear flags given: ask the user whether to clear everything
		int ok = messageBox(res
			.getString(1073741887),
			res.getString(1073741888),
							(short) 12);
			// Only the YES answer (4) clears. It recurses with 7, which equals ClearAll, and any
			// other answer leaves the cells as they are.
			if (ok == YES) {
				clearCells((short)CopyAll, interactive);
			}
			return;			
		} 

		try {
			// Bits above the low three are rejected with code 2. For example, 9 fails here because
			// 9 & ~7 is 8, while 8 alone took the dialog path above.
			if ((flags & ~7) != 0) {
				throwCellException((short)2);
			}
			// The protection check runs once, before the loop, not once per selected area.
			action().checkLocked(interactive ? (short)15 : (short)14);

			// The selection count is read again on every pass, and each area is cleared with the
			// same flags.
			for (int iSel = 0; iSel < m_bookModel.getSelectionCount(); ++iSel) {
				action().clearRange(selection().getAreaConst(iSel), false,
					(short) 6, flags, true);
			}
		} catch (RuntimeException ex) {
			throw new CellException(ex);
		}	
		} finally {
			releaseLock();
		}
	}

	R.S_2 action() {
		return m_ssController.getAction();
	}
	
	VG selection() {
		return m_ssView.getSelection();
	}
	
	UI palette() {
		return m_ssView.getPalette();
	}
	
	SheetView sheetViewInfo() {
		return m_ssView.getSheetViewInfo();
	}
	
	/**
	   Copy range to either clipboard or buffer under the current default clipboard
	   adapter.
	   @throws CellException on failure.
	     */
	public void editCopy() throws CellException {
		m_bookModel.editCopy();
	}

	/**
	   Copy cells for filling to neighboring cells in the downward vertical direction
	   @throws CellException on failure.
	     */
	public void editCopyDown() throws CellException {
		m_bookModel.editCopyDown();
	}

	/**
	   Copy cells for filling to neighboring cells in the right horizontal direction
	   @throws CellException on failure.
	     */
	public void editCopyRight() throws CellException {
		m_bookModel.editCopyRight();
	}

	/**
	   Cut the selection to the clipboard.
	   @throws CellException on failure.
	     */
	public void editCut() throws CellException {
		m_bookModel.editCut();
	}

	/**
	   Delete current range by shifting cells in the specified direction
	   @param shiftdir the shift direction for the delete
	   @throws CellException on failure.
	     */
	public void editDelete(short shiftdir) throws CellException {
		m_bookModel.editDelete(shiftdir);
	}

	/**
	   Delete current range of sheets
	   @throws CellException on failure.
	     */
	   public void editDeleteSheets() throws CellException {
		m_bookModel.editDeleteSheets();
   }

	/**
	   Insert current range by shifting the specified direction
	   @param shiftdir the shift direction for the insert
	   @throws CellException on failure.
	     */
	public void editInsert(short shiftdir) throws CellException {
		m_bookModel.editInsert(shiftdir);
	}

	/**
	   Insert current range of sheets
	   @throws CellException on failure.
	     */
	   public void editInsertSheets() throws CellException {
		m_bookModel.editInsertSheets();
   }

    /**
       Paste data from clipboard
       @throws CellException on failure.
         */
    public void editPaste()  throws CellException {
        m_bookModel.editPaste();
    }	
    /**
	   Paste data from clipboard applying special properties of paste.
	   Paste from clipboard, or buffer depending upon active clipboard adapter.
	   @param flags Select what will be pasted.  This can be any boolean 
	   combination of CopyAll, CopyFormats, CopyFormulas, CopyValues.
	   @throws CellException on failure.
	     */
	public void editPaste(short flags) throws CellException {
		m_bookModel.editPaste(flags);
	}
	
	   /**
	    * Copies the selection from the clipboard and pastes into the current view
	  @param flags flags to control paste operation
	  @throws CellException on failure.
	    */
	public void editPasteSpecial(short flags)
		throws CellException {
		// Rejects any bit outside CopyAll (7) with code 2 before pasting. For example, 8 throws,
		// while 0 passes and goes on to editPaste(0).
		if ((flags & ~7) != 0) {
			throwCellException((short)2);
		}
		editPaste(flags);
	}

	/**
	   End the current edit session.
	   @throws CellException on failure.
	     */
	public void endEdit() throws CellException {
		m_bookModel.endEdit();
	}

	/**
	   Set the error text for an error
	   @param error The error number.
	   @param text The error text.
	   @throws CellException on invalid input.
	   @see #errorNumberToText
	*/
	public void SetErrorText(int error, String text) throws CellException {
		m_bookModel.SetErrorText(error, text);
	}

	/**
	   Return the error text for an error.
	   @param error The error number
	   @return The error text corresponding to the error number.
	   @throws CellException if error number is invalid.
	   @see #SetErrorText
	*/
	public String errorNumberToText(int error) throws CellException {
		return m_bookModel.errorNumberToText(error);
	}


	/**
	 * Export the view to a PDF file.
	 * @param pdfFileName The name of the PDF file to be exported.
	 * @throws CellException If the file cannot be written.
	 * @throws IOException On some other IO error.
	 */
	public void exportPDF(String pdfFileName)
		throws CellException, IOException {
		O_2 dc = new O_2();
			FileOutputStream fos = new FileOutputStream(pdfFileName);
			PdfPrinterJob docPrint = new PdfPrinterJob(fos, dc);
			C_2 ste = new C_2(this, docPrint, 0);
			ste.filePrint(null);
			// This overload closes the stream it opened, after filePrint.
			fos.close();
	}
	
	/**
	 * Export the view as PDF to an output stream.
	 * @param fos The OutputStream to write the PDF to.
	 * @throws CellException If the PDF cannot be written.
	 */
	public void exportPDF(OutputStream fos)
		throws CellException {
		O_2 dc = new O_2();
			PdfPrinterJob docPrint = new PdfPrinterJob(fos, dc);
			C_2 ste = new C_2(this, docPrint, 0);
			// The caller's stream is left open; closing it is the caller's job.
			ste.filePrint(null);
	}
	
	/**
	   Print or send the view to a PrinterJob to be printed. The View is printed as 
		indicated by the printing properties of the workbook.
		@param showDlg true to show print setup dialog before printing, false
		 to print without showing the dialog.
		@throws CellException on terminal printing error.
  	*/
	public void filePrint(boolean showDlg)
		throws CellException {
		filePrint(showDlg, null);
	}
	
	/** Prints the view, optionally to a supplied print document object.
	*@param showDlg true to show print setup dialog before printing, false
	 to print without showing the dialog.
	 @param docPrintObj The print document to print to, or null.
	 @throws CellException on print error.
	 */
	public void filePrint(boolean showDlg, Object docPrintObj)
		throws CellException {
		m_bookModel.filePrint(showDlg, docPrintObj);
	}

	/**
	   Find first occurrence of the specified text in a cell range
	   @param startRow starting row of the range to find.
	   @param startCol starting column for the range to find.
	   @param endRow ending row of the range to search.
	   @param endCol ending column of the range to search.
	   @param startSheet Starting sheet for the find operation.
	   @param endSheet Ending sheet for the find operation.
	   @param text the text to be found
	   @param flags Flags controlling what Cells, values or formulas are searched.
	   @return structure containing the results of the find operation
	   @throws CellException on invalid range
	     */
	public FindReplaceInfo findFirst(int startRow, int startCol, int endRow, int endCol, 
		int startSheet, int endSheet, String text, int flags)
   	throws CellException {
		// The model takes sheet, row, column for the start and then for the end. This method takes
		// rows and columns first and the sheets last.
		return m_bookModel.findFirst(startSheet, startRow, startCol, 
			endSheet, endRow, endCol, text, flags);
	}

	/**
	   Find first occurrence of the specified text in the worksheet.
	   @param row starting row of the range to find.
	   @param col starting column for the range to find.
	   @param rowCount number of rows.
	   @param colCount number of columns.
	   @param text the text to be found
	   @param flags Flags controlling what Cells, values or formulas are searched.
	   @return FindReplaceInfo struct containing the results of the find operation
	   @throws CellException on invalid range
	     */
	public FindReplaceInfo findFirst(int row, int col, int rowCount, int colCount, 
	String text, int flags)
		throws CellException {
		// The end is start + count - 1: row 4 with rowCount 3 searches rows 4 to 6. A count of 0
		// gives an end one before the start, which is passed on without a check.
		return m_bookModel.findFirst(row, col, row + rowCount - 1, col + colCount - 1, text, flags);
	}

	/**
	   Find first occurrence of the specified text in the active sheet.
	   @param text the text to be found
	   @param flags Flags controlling what Cells, values or formulas are searched.
	   @return FindReplaceInfo struct containing the results of the find operation
	   @see #replace
	   @see #findNext
	     */
	public FindReplaceInfo findFirst(String text, int flags)
		throws CellException {
		return m_bookModel.findFirst(text, flags);
	}

	/**
	   Find next occurrence of the find or replace from the last findFirst or
	   findNext operation.
	   @param text the text to find
	   @param flags flags specifying what to find
	   @return Information on the operation.
	   @see #findFirst
	   @see #replace
	     */
	public FindReplaceInfo findNext(String text, int flags) throws CellException {
		return m_bookModel.findNext(text, flags);
	}
	
	/**
	   Find next occurrence of the find or replace from the last findFirst or
	   findNext operation. This allows the from sheet, from row, and from column of
	   a find or replace operation to be controlled.
	   @param text the text to find
	   @param flags flags specifying what to find
	   @param findReplaceInfo information on where to start the next find/replace operation.
	     */
	public FindReplaceInfo findNext(String text, int flags, FindReplaceInfo findReplaceInfo) {
		return m_bookModel.findNext(text, flags, findReplaceInfo);
	}
	
	/** 
	 * Flushes modified event, sending any recorded changes to the
	 * BookListeners.
	 * @see #addModifiedListener(ModifiedListener) 
	 * @see #removeModifiedListener
	 */
	public void flushModifiedEvents() {
		m_bookModel.flushModifiedEvents();
	}

	/**
	   Format a row col into a reference string.
	   @param row the row to format
	   @param col the column to format
	   @param absolute true to prepend $ to row and column for absolute
	   reference, false for no $ in reference.
	   @return the range reference of the range
	     */
	public String formatRCNr(int row, int col, boolean absolute)
		throws CellException {
		return m_bookModel.formatRCNr(row, col, absolute);
	}
	
	/** Create cell reference from range coordinates
	 * @param row1 First row of range
	 * @param col1 First column of range
	 * @param row2 Last row of range
	 * @param col2 Last column of range
	 * @param absolute true to create $ in cell address
	 * @return String of range in the form: $A$1:$B$2
	 * @throws CellException on invalid coordinates
	 */
	public String formatRCNr(int row1, int col1, int row2, int col2, boolean absolute)
		throws CellException {
		getLock();
		try {
			// A single cell gives one reference without a colon. Otherwise both corners are
			// formatted the same way and joined with ":".
			if (row1 == row2 && col1 == col2) {
				return formatRCNr(row1, col1, absolute);
			}
			return formatRCNr(row1, col1, absolute) + ":" + formatRCNr(row2, col2, absolute);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Converts a formula to a RangeRef coordinate
	 * @param formula The formula to be converted coordinates.
	 * @return A fully qualified RangeRef for the formula.
	 * @throws CellException if formula is not a valid
	 * range reference.
	 */
	public RangeRef formulaToRangeRef(String formula)
		throws CellException {
		return m_bookModel.formulaToRangeRef(formula);
	}
	
	/**
	 * Converts a formula to a RangeRef coordinate using the Local Sheet name.
	 * @param formula The formula to be converted coordinates.
	 * @return A RangeRef for the formula.
	 * @throws CellException if formula is not a valid
	 * range reference.
	 */
	public RangeRef formulaToRangeRefLocal(String formula)
		throws CellException {
		return m_bookModel.formulaToRangeRefLocal(formula);
	}
	
	/**
	 * Get the current cell reference the of active cell
	 * in the last selection.
	 * @return The CellRef of the active cell.
	 * @throws CellException If no state is active.
	 */
	public CellRef getActiveCell() 
	throws CellException {
		return m_bookModel.getActiveCell();
	}
	
	/**
	  The column of the active cell.
	  @return the column number of the active cell.
	     */
	public int getActiveCol() {
		return m_bookModel.getActiveCol();
	}
	
	/**
	  The row of the active cell.
	  @return the row number of the active cell.
	     */
	public int getActiveRow() {
		return m_bookModel.getActiveRow();
	}
	
	/**
	   Get an item in the autofilled drop down list.
	   @param item Number of item to retrieve from list
	   @return the item in the list at the specified number
	   @throws CellException on invalid item range
	     */
    public String getAutoFillItems(int item) throws CellException {
        return m_bookModel.getAutoFillItems(item);
    }
	
	/** Returns count of items in the autofill list */
	public int getAutoFillItemsCount() {
       return m_bookModel.getAutoFillItemsCount();
	}
	
	
	/**
	  Gets the View background color (outside worksheet).
	  @return The background color of the View.
	   */
	public Color getBackGroundColor() {
		return colorFromIndex(sheetViewInfo().getBackColor());
	}
	
	/**
		Get the current Background color index.
		@return the color index of the background color.
	*/
	public int getBackColorIndex() {
		return sheetViewInfo().getBackColor();
	}
	public CellFormat getCellFormat() {
		return new CellFormat(m_bookModel.getCellFormat());
	}
	public CellFormat getCellFormat(int startRow, int startCol, int endRow, int endCol)
	throws CellException {
		return new CellFormat(m_bookModel.getCellFormat(startRow, startCol, endRow, endCol));	
	}
	public CellFormat getCellFormat(int startSheet, int startRow, int startCol, 
	int endSheet, int endRow, int endCol)
	throws CellException {
		return new CellFormat(m_bookModel.getCellFormat(startSheet, startRow, startCol,
					endSheet, endRow, endCol));
	}
	/**
	   Get the cell format combination of all format elements within a selection
	   @param fmt the cell format to load with format descriptions
	     */
	public void getCellFormat(CellFormat fmt) {
		m_bookModel.getCellFormat(fmt.getFormat());
	}
	/**
	   Get the cell format combination of all format elements within a range
	   @param fmt The CellFormat to load with format descriptions.
	   @param startRow starting row of the range of interest
	   @param startCol starting column of the range of interest
	   @param endRow ending row of the range of interest
	   @param endCol ending column of the range of interest
	   @throws CellException on invalid range reference
	     */
	public void getCellFormat(CellFormat fmt, int startRow, int startCol, int endRow, int endCol) 
	throws CellException {
		m_bookModel.getCellFormat(fmt.getFormat(), startRow, startCol, endRow, endCol);
	}
	/**
	   Get the cell format combination of all format elements within a range defined by
	   cell references.
	   @param fmt the The CellFormat to load with format descriptions.
	   @param startSheet starting sheet of the range of interest
	   @param startRow starting row of the range of interest
	   @param startCol starting column of the range of interest
	   @param endSheet ending sheet of the range of interest
	   @param endRow ending row of the range of interest
	   @param endCol ending column of the range of interest
	   @throws CellException on invalid range reference
	     */
	public void getCellFormat(CellFormat fmt, int startSheet, int startRow, int startCol,
		int endSheet, int endRow, int endCol)
	throws CellException {
		m_bookModel.getCellFormat(fmt.getFormat(), startSheet, startRow, startCol, 
			endSheet, endRow, endCol);
	}
	/** 
	Get the current Clip of the current selection. (A Clip is a string representing an Range). 
	@return The Clip representation of the range.
	*/
	public String getClip() throws CellException {
		return m_bookModel.getClip();
	}
	
	/** Get the values of the current selection as a Clip. */
	public String getClipValues() throws CellException {
		return m_bookModel.getClipValues();
	}

	static public Clipboard getClipboard() {
		return B_2.s_clipboardAdapter.getClipboard();
	}
	/**
	 * Get the column of the active cell.
	 * @return The column of the active cell.
	 * @throws CellException If no state is active.
	 */
	public int getCol() throws CellException {
		return m_bookModel.getCol();
	}

	/**
	 * Get a column's text.
	 * @param col The columns number to get the text of.
	 * @return The text as entered in the cell or column reference cell.
	 * @throws CellException If the column index is invalid.
	 */
	public String getColText(int col) throws CellException {
		return m_bookModel.getColText(col);
	}

	/** Gets the width of a column.
		<B>Note:</b> The width units of the column varies
		depending upon whether Mirafen has "normal" or "twips" units for column width.
		<br> For "normal" column width (the default), the column width represents a Excel like column width in characters and fractions thereof.
		<br> For "Twips" column width,  the column width represents Windows 
		Twips units where a Twip is defined to be 1/15 of a point unit.
		@param col The column number to query.
		@return The current width of the column.
		@throws CellException on invalid column index.
	*/

	public int getColWidth(int col) throws CellException {
		return m_bookModel.getColWidth(col);
	}

	/**
		Gets the width of a column in twips 
		@param col The column to query
		@return The width of the column in twips units.
		@throws CellException the column is invalid 
	*/
	public int getColWidthTwips(int col) throws CellException {
		return m_bookModel.getColWidthTwips(col);
	}

	/** Get the default Column Width units used by the View.
		@see #getColWidth
	*/
	public short getColWidthUnits() {
		return m_bookModel.getColWidthUnits();
	}

	/**
	 * Gets the default width of a column.
	 @return The default column width.
	*/
	public int getDefaultColWidth() {
		return m_bookModel.getDefaultColWidth();
	}
	
	/**
	 * Set the column outline level for one or more columns.
	 * @param colStart If expanding, the first column.
	 * @param colEnd The last column to expand/contract.
	 * @param level The level to set the column outline level.
	 * @param collapse The collapsed state of the columns.
	 * @throws Exception If the column or level is invalid.
	 */
	 public void setColOutlineLevel(int colStart, int colEnd, int level, boolean collapse) 
	 	throws Exception {
	 		m_bookModel.setColOutlineLevel(colStart, colEnd, level, collapse);
	 	}

 	/**
 	 * Get the column outline level for a given column.
 	 * @param col The column number to test.	 
 	 * @return The outline level of the column.
 	 * @throws Exception If the column is invalid.
 	 */
 	public int getColOutlineLevel(int col) throws Exception {
 		return m_bookModel.getColOutlineLevel(col);
 	}

 	/**
 	 * Set whether summary columns should appear before or after the 
 	 * detail columns.
 	 * @param before Whether summary columns appear before detail
 	 * rather than after.
 	 */
 	public void setSummaryColsBeforeDetail(boolean before) {
 		m_bookModel.setColSummaryBeforeDetail(before);
 	}
 	
 	/**
 	 * @return True if summary columns appear before detail columns.
 	 */
 	public boolean isSummaryColsBeforeDetail() {
 		return m_bookModel.isColSummaryBeforeDetail();
 	}

	/**
	 * Get the default font name of the book.
	 * @return The default font name for the book.
	 */
	public String getDefaultFontName() {
		return m_bookModel.getDefaultFontName();
	}
	
	/**
	 * Get the default font size of the book.
	 * @return The default size of book. 
	 */
	public int getDefaultFontSize() {
		return m_bookModel.getDefaultFontSize();
	}

	/**
	 * Get the default row height.
	 * @return The default row height.
	 * */
	public int getDefaultRowHeight() {
		return m_bookModel.getDefaultRowHeight();
	}
	
	/** 
		Gets a defined name by index
		@param i The index of the defined name to retrieve.
		@return The defined name.
		@throws CellException if the index is invalid.
    */
	public String getDefinedName(int i) throws CellException {
		return m_bookModel.getDefinedName(i);		
	}

    /** 
     * Whether a defined name is hidden.
     * @param i The index of the defined name.
     * @return Whether the defined name is hidden.
     * @throws CellException If the name is not defined.
     */
    public boolean isHiddenDefinedName(int i) throws CellException {
        return m_bookModel.bookImpl().getDefinedName(i).isHidden();
    }

	/** 
		Gets a defined name value for a name
		@param name The name of the defined name to retrieve.
		@return The value of the defined name.
		@throws CellException if the name is invalid 
    */
	public String getDefinedName(String name) throws CellException {
		return m_bookModel.getDefinedName(name);		
	}
	/** 
		Gets the total number of defined names in the book.
		@return The number of defined names in the book
    */
	public int getDefinedNameCount() {
		return m_bookModel.getDefinedNameCount();		
	}

	
	/**
	 * Gets a Locale defined name.
	 * @param name The defined name to retrieve
	 * @return The value of the defined name.
	 * @throws CellException If the defined name is invalid.
	 */
	public String getDefinedNameLocal(String name) throws CellException {
		return m_bookModel.getDefinedNameLocal(name);		
	}

	
	/**
	   Get the regular entry for the cell specified (used to populate the entry control)
	   @return The text entry of the active cell.
	   @throws CellException
	     */
	public String getEntry() throws CellException {
		return m_bookModel.getEntry(getActiveRow(), getActiveCol());
	}

	/**
	   Get the regular entry for the cell specified (used to populate the entry control)
	   @param row the row of the cell of interest
	   @param col the column of the cell of interest
	   @return The text entry of the specified cell
	   @throws CellException
	     */
	public String getEntry(int row, int col) throws CellException {
		return m_bookModel.getEntry(row, col);
	}
	/**
	   Get the regular entry for the cell specified (used to populate the entry control)
	   @param row the row of the cell of interest
	   @param col the column of the cell of interest
	   @param sheet the sheet number of the cell of interest.
	   @return the entry string for the cell.
	   @throws CellException
	     */
	public String getEntry(int row, int col, int sheet) throws CellException {
		// The model's sheet-aware overloads take the sheet first. The public methods take it last
		// and reorder it on the way through.
		return m_bookModel.getEntry(sheet, row, col);
	}
	/**
	   Get the regular entry for the cell identified by the string reference second.
	   @param refstr a reference string describing the row and col of interest
	   @return the text for the cell.
	   @throws CellException on invalid reference string
	     */
	public String getEntry(String refstr) throws CellException {
		return m_bookModel.getEntry(refstr);
	}
	/**
		Get the current Extra (pattern) color.
		@return the extra color.
	*/
	public Color getExtraColor() {
		return colorFromIndex(sheetViewInfo().getExtraColor());
	}
	
	/**
		Get the current Extra (pattern) color index.
		@return the color index of the extra color.
	*/
	public int getExtraColorIndex() {
		return sheetViewInfo().getExtraColor();
	}
	
	/**
	 * Get the current file name of the workbook.
	 * @return The file name of the workbook.
	 */
	public String getFileName() {
		return m_bookModel.getFileName();
	}
	
     /** Return the first number format in the View's Book
     @return the number format object of the first format in the Book.
     @throws CellException on error in formatting strings.
     @see #getNextNumberFormat 
     */
	public L_2 getFirstNumberFormat()
	throws CellException {
		return m_bookModel.getFirstNumberFormat();
	}
	/**
	   Gets the currently fixed column
	   @return the currently fixed column.
	     */
	public int getFixedCol() {
		return m_bookModel.getFixedCol();
	}

	/**
	   Gets the currently fixed columns count
	   @return the currently fixed count of columns.
	     */
	public int getFixedCols() {
		return m_bookModel.getFixedCols();
	}
	/**
	   Get the currently fixed row.
	   @return the currently fixed row.
	   @see #setFixedRow
	     */
	public int getFixedRow() {
		return m_bookModel.getFixedRow();
	}

	/**
	   Get the currently fixed rows count.
	   @return the currently fixed count of rows.
	   @see #setFixedRows
	     */
	public int getFixedRows() {
		return m_bookModel.getFixedRows();
	}

	/**
	 * Get the formatted text of the current active cell.
	 * @return The formatted text in the active cell of the model.
	 * @throws CellException on an error getting the text.
	 */
	public String getFormattedText() throws CellException {
		return m_bookModel.getFormattedText(getActiveRow(), getActiveCol());
	}

	/**
	 * Get the formatted text of the row/col coordinate in the active sheeet.
	 * @param row The row of the cell..
	 * @param col The column of the cell.
	 * @return The formatted text of the row/col coordinate in the active sheet.
	 * @throws CellException if the row or column is out of range for sheet.
	 */
	public String getFormattedText(int row, int col) throws CellException {
		return m_bookModel.getFormattedText(row, col);
	}

	/** Get the formatted text of the row/col coordinate in the specified sheet.
	  @param row The row of the cell..
	  @param col The column of the cell.
	  @param sheet The 0-based sheet number of the cell.
	  @return The formatted text of the row/col coordinate in the specified sheet.
	  @throws CellException if the row or column is out of range for sheet.
 */    
	public String getFormattedText(int row, int col, int sheet) throws CellException {
		return m_bookModel.getFormattedText(sheet, row, col);
	}
		
	/**
	   Get the formula for the formula cell specified.
	   @return the formula of the active cell, or the formatted text if not a formula.
	   @throws CellException on invalid row and column.
	     */
	public String getFormula() throws CellException {
		return m_bookModel.getFormula(getActiveRow(), getActiveCol());
	}
	
	/**
	   Get the formula for the formula cell specified.
	   @param row the row of the cell of interest
	   @param col the column of the cell of interest
	   @return the formula string if the cell contains a formula, regular string if not a formula.
	   @throws CellException on invalid row and column.
	     */
	public String getFormula(int row, int col) throws CellException {
		return m_bookModel.getFormula(row, col);
	}

	/**
	   Get the formula for the formula cell specified.
	   @param row The row of the cell of interest
	   @param col number of the cell of interest
	   @param sheet the sheet number of the cell of interest.
	   @return the formula of the cell , of regular text if not a formula cell.
	 @throws CellException	
	     */
	public String getFormula(int row, int col, int sheet) throws CellException {
		return m_bookModel.getFormula(sheet, row, col);
	}
	
	/**
	   Get the formula of a formula cell with all functions in Locale language for
	   the specified Locale identifier.
	   @param row row of the cell
	   @param col column of the cell
	   @return the string formula of the cell in Locale language, regular text if 
	   not a formula cell.
	 @throws CellException
	*/
	public String getFormulaLocal(int row, int col) throws CellException {
		return m_bookModel.getFormulaLocal(row, col);
	}
	/**
	   Get the formula of a formula cell with all functions in Locale language for
	   the specified Locale identifier.
	   @param row the row of the cell
	   @param col the column of the cell
	   @param sheet the sheet number of the cell
	   @return the string formula of the cell in Locale language, regular text cell.
	   @throws CellException
	*/
	public String getFormulaLocal(int row, int col, int sheet) throws CellException {
		return m_bookModel.getFormulaLocal(sheet, row, col);
	}
	
	/**
	   Get the formula of a formula cell with all functions in Locale language for
	   the specified Locale identifier.
	   @return the string formula of the cell in Locale language, regular text if cell is
	   not a formula.
	   @throws CellException
	*/
	public String getFormulaLocal() throws CellException {
		return m_bookModel.getFormulaLocal(getActiveRow(), getActiveCol());
	}
	/**
	*	Return the group name of the book.
	*	@return The group name of the book.
	*	@see #setGroup
	*/
	public String getGroup() { return m_bookModel.getGroup();
	}
	
	/**
	   Get the current height of the column headers.
	   @return the current height of the headers.
	   @see #setHeaderHeight
	     */
	public int getHeaderHeight() {
		return m_bookModel.getHeaderHeight();
	}
	/**
	   Gets the current width of the row headers.
	   @return the current width of the row headers.
	   @see #setHeaderWidth
	     */
	public int getHeaderWidth() {
		return m_bookModel.getHeaderWidth();
	}
	/**
	   Gets the maximum iteration count to use the the iteration calculation engine.
		@return the maximum number of iterations.
		@see #setIterationMax
		@see #setIterationEnabled
	     */
	public int getIterationMax() {
		return m_bookModel.getIterationMax();
	}
	/**
	 * Get maximum change that will cause the iteration method to stop.
		@return Maximum change factor.
		@see #setIterationMaxChange
		@see #setIterationMax
		@see #setIterationEnabled
	   */
	public double getIterationMaxChange() {
		return m_bookModel.getIterationMaxChange();
	}
	
	/** Get the last column used on this spreadsheet */
	public int getLastCol() {
		return m_bookModel.getLastCol();
	}
	
	/** Returns the last column of data in a row */
	public int getLastColForRow(int row) throws CellException {
       return m_bookModel.getLastColForRow(row);
	}

	/** Get the last row used on this spreadsheet */
	public int getLastRow() {
		return m_bookModel.getLastRow();
	}

	/**
	   Gets the currently leftmost visible column of the spreadsheet
	   @return the currently leftmost visible column.
	   @see #setLeftCol
	     */
	public int getLeftCol() throws CellException {
		return m_bookModel.getLeftCol();
	}

	/**
	 * Acquire the lock on the View's model for the calling thread.
	 */
	public void getLock() {
		 // Locks the book model for the calling thread. The count is recursive, and every call
		 // needs a matching releaseLock, normally in a finally block.
		 m_bookModel.getLock();
	}

	/**
		Get the maximum allowed column in the model.
		@return the maximum allowed column in the model
	*/
	public int getMaxCol() {
		return m_bookModel.getMaxCol();
	}

	/**
	   Gets the maximum allowed row in the model.
	   @return the maximum allowed row in the model.
	     */
	public int getMaxRow() {
		return m_bookModel.getMaxRow();
	}
	/**
	   Gets the minimum allowed column in the model.
	   @return the minimum allowed column in the model.
	     */
	public int getMinCol() {
		return m_bookModel.getMinCol();
	}
	/**
	   Gets the minimum allowed row in the model.
	   @return the minimum allowed row in the model.
	     */
	public int getMinRow() {
		return m_bookModel.getMinRow();
	}
	/**
	   Gets the editing mode.
	     */
	public short getMode() {
		return m_bookModel.getMode();
	}
	/**
	   Get the next column page break after the specified column in the current sheet.
	   @param prevCol the previous column in the sequence.
	   @return next column page break after that specified.
	   @throws CellException on failure.
	    */
	public int getNextColPageBreak(int prevCol) throws CellException {
		return m_bookModel.getNextColPageBreak(prevCol);
	}
	
	/** Given a pointer the the current NumberFormat, get the next number format
		in the View's Book.
		@param buffer a number format pointer to the current NumberFormat
		@return the number format after that specified
		@throws CellException on bad number format string
		@see #getFirstNumberFormat
	*/
	public L_2 getNextNumberFormat(L_2 buffer)
	throws CellException {
		return m_bookModel.getNextNumberFormat(buffer);
	}
		
	/**
	   Get the next row page break after the specified row in the current sheet.
	   @param prevRow the previous row in the sequence.
	   @return next row page break after that specified
	   @throws CellException on failure.
	    */
	public int getNextRowPageBreak(int prevRow) throws CellException {
		return m_bookModel.getNextRowPageBreak(prevRow);
	}

	
	/**
	   Get the number of the active cell.
	   @return number in the active cell.
	   @throws CellException if the cell is not numeric.
	     */
	public double getNumber() throws CellException {	
		return m_bookModel.getNumber();
	}
	/**
	   Get the number of the specified cell.
	   @param row the row of the cell of interest
	   @param col number of the cell of interest
	   @return number in cell designated by the row and column numbers.
	   @throws CellException if the cell is not numeric.
	     */
	public double getNumber(int row, int col) throws CellException {	
		return m_bookModel.getNumber(row, col);
	}
	/**
	   Get the number of the specified cell.
	   @param row the row of the cell of interest
	   @param col number of the cell of interest
	   @param sheet the sheet number of the cell of interest.
	   @return number in cell designated by the row and column numbers.
	   @throws CellException if the cell is not numeric.
	     */
	public double getNumber(int row, int col, int sheet) throws CellException {	
		return m_bookModel.getNumber(sheet, row, col);
	}

	/**
		Gets the color corresponding to a palette entry.
		@param index The palette index (0-55).
		@return The palette entry coresponding to the indicated number
		@throws CellException if index < 0 or index > 55
	*/
	public Color getPaletteEntry(int index)
		throws CellException {
		// Only indices 0 to 55 are accepted; anything else throws CellException code 2.
		if (index < 0 || index > 55) {
			throw new CellException((short)2);
		}
		getLock();
		try {
			// The public index is shifted by 8 before reading the palette, so index 0 reads slot 8
			// and index 55 reads slot 63.
			return paletteColor(index + 8);	
		} finally {
			releaseLock();
		}
		
	}
    /**
    * Gets the JFrame that contains this view.
	@return The JFrame containing the view or null if no container.
   */
    public JFrame getParentFrame() {
        Container tmp = null;
        JFrame ctf = null;
        // Returns the nearest JFrame ancestor, or null when none encloses this view.
        for (tmp = ((Component)this).getParent(); tmp != null; tmp = ((Component)tmp).getParent()) {
            if (tmp instanceof JFrame) {
                ctf = (JFrame)tmp;
                return ctf;
            }
        }
        return ctf;
    }
	/**
		The current polygon editing mode. The
		mode controls how polygon objects are finished.
	*/
	public short getPolyEditMode() {
		return m_bookModel.getPolyEditMode();
	}
	/**
	   Get the current print area definition.
	   @return the current print area of the active sheet.
	   @throws CellException if there is no print area
	     */
	public String getPrintArea() throws CellException {
		return m_bookModel.getPrintArea();
	}
	
	/**
	   Get the current print area definition using the Locale name.
	   @return the current print area of the active sheet.
	   @throws CellException if there is no print area
	     */
	public String getPrintAreaLocal() throws CellException {
		return m_bookModel.getPrintAreaLocal();
	}
	
	/** Get the bottom margin for printing.
	@return the bottom margin.
	*/
	public double getPrintBottomMargin() {
		return m_bookModel.getPrintBottomMargin();
	}
	

	/**
	   Gets the current footer for printing
	   @return The string of the current footer format for printing
	   @see #getPrintBottomMargin
	   @see #getPrintHeader
	   @see #getPrintLeftMargin
	   @see #getPrintRightMargin
	   @see #getPrintTopMargin
	   @see #setPrintBottomMargin
	   @see #setPrintHeader
	   @see #setPrintLeftMargin
	   @see #setPrintRightMargin
	   @see #setPrintTopMargin
	     */
	public String getPrintFooter() {
		return m_bookModel.getPrintFooter();
	}
	
	/**
	   Get the current footer margin for printing.
	   @return the footer margin.
	   @see #setPrintFooterMargin
	     */
	public double getPrintFooterMargin() {
		return m_bookModel.getPrintFooterMargin();
	}
	/**
	   Get the current header string for printing
	   @return the current header string that will be printed.
	   @see #getPrintBottomMargin
	   @see #getPrintFooter
	   @see #getPrintLeftMargin
	   @see #getPrintRightMargin
	   @see #getPrintTopMargin
	   @see #setPrintBottomMargin
	   @see #setPrintFooter
	   @see #setPrintLeftMargin
	   @see #setPrintRightMargin
	   @see #setPrintTopMargin
	     */
	public String getPrintHeader() {
		return m_bookModel.getPrintHeader();	
	}
	/**
	   Get the current header margin for printing.
	   @return the header margin.
	   @see #setPrintHeaderMargin
	 
	     */
	public double getPrintHeaderMargin() {
		return m_bookModel.getPrintHeaderMargin();	
	}
	/**
	 * Get the margin width of the left side of the sheet area.
	 * @return The margin width for the left side of the printed page area.
	 */
	public double getPrintLeftMargin() {
		return m_bookModel.getPrintLeftMargin();	
	}
	/**
	   Get the right margin width.
	   @return the current right margin width.
	   @see #setPrintRightMargin
	     */
	public double getPrintRightMargin() {
		return m_bookModel.getPrintRightMargin();	
	}
	/**
	   Get current scale for printing when Mirafen is not set to scale to fit.
	   @return the current print scale percentage.
	   @see #getPrintScaleFitHPages
	   @see #getPrintScaleFitVPages
	   @see #isPrintScaleFitToPage
	   @see #setPrintScale
	   @see #setPrintScaleFitHPages
	   @see #setPrintScaleFitToPage
	   @see #setPrintScaleFitVPages
	     */
	public int getPrintScale() {
		return m_bookModel.getPrintScale();	
	}
	/**
	   Get current setting for the number of horizontal pages to use
	   for fit to page printing.
	   @return the print scale number of horizontal pages.
	   @see #getPrintScale
	   @see #getPrintScaleFitVPages
	   @see #isPrintScaleFitToPage
	   @see #setPrintScale
	   @see #setPrintScaleFitHPages
	   @see #setPrintScaleFitToPage
	   @see #setPrintScaleFitVPages
	 */
	public int getPrintScaleFitHPages() {
		return m_bookModel.getPrintScaleFitHPages();	
	}
	/**
	   Get the current number pages of output that the printing should fit vertically when
	   in fit to pages mode.
	   @return the number of vertical pages
	   @see #getPrintScale
	   @see #getPrintScaleFitHPages
	   @see #isPrintScaleFitToPage
	   @see #setPrintScale
	   @see #setPrintScaleFitHPages
	   @see #setPrintScaleFitToPage
	   @see #setPrintScaleFitVPages
	 */
	public int getPrintScaleFitVPages() {
		return m_bookModel.getPrintScaleFitVPages();
	}
	/**
	   Get the current ranges to repeat on the each print page.
	   @return the current ranges to repeat on the each print page.
	   @throws CellException if no print titles were found.
	   @see #setPrintTitles
	   @see #setPrintTitlesLocal
	     */
	public String getPrintTitles() throws CellException {
		return m_bookModel.getPrintTitles();	
	}	
	/**
	   Get the current ranges to repeat on the each print page.
	   @return the current ranges to repeat on the each print page.
	   @throws CellException if no print titles were found.
	   @see #setPrintTitles
	   @see #setPrintTitlesLocal
	     */
	public String getPrintTitlesLocal() throws CellException {
		return m_bookModel.getPrintTitlesLocal();	
	}	
	/**
	 * Get the margin width for the top of the main area of the printed page.
	 * @return Margin width.
	 */
	public double getPrintTopMargin() {
		return m_bookModel.getPrintTopMargin();	
	}	
	
	/**
	 * Get the row of the currently active cell.
	 * @return The row of the active cell.
	 * @throws CellException If no state is active.
	 */
	public int getRow() throws CellException {
		return m_bookModel.getRow();
	}
	
	/**
	   Gets the height of a row
	   @param row the row to query
	   @return the current height of the row in twips (1/1440th of a Inch)
	   @throws CellException on invalid row index.
	     */
	public int getRowHeight(int row) throws CellException {
		return m_bookModel.getRowHeight(row);
	}
	
	/**
	 * Get a row's text.
	 * @param i The row number of the row to get the text of.
	 * @return The text as entered in the cell or row reference cell.
	 * @throws CellException If the row index is invalid.
	 */
   protected String getRowText(int i)
       throws CellException {
	   return m_bookModel.getRowText(i);
   }   
	/**
	   Gets the ending column of the select range
	   @return the ending column of the selected range.
	  @exception CellException thrown if there is no selection 
		@see #getSelStartCol
		@see #getSelEndRow
		@see #getSelStartRow
		@see #setSelection
		@see #setSelEndCol
		@see #setSelEndRow
		@see #setSelStartCol
		@see #setSelStartRow
	     */
	public int getSelEndCol() throws CellException {
		return m_bookModel.getSelEndCol();
	}
	/**
	   Gets the ending row of the selected range.
	   @return the ending row of the selected range.
	   @throws CellException if there is no selection.
	   @see #getSelEndCol
		@see #getSelStartCol
		@see #getSelStartRow
		@see #setSelection
		@see #setSelEndCol
		@see #setSelEndRow
		@see #setSelStartCol
		@see #setSelStartRow
	     */
	public int getSelEndRow() throws CellException {
		return m_bookModel.getSelEndRow();
	}
	/**
	   Gets the starting column of the current selected range
	   @return the starting column of the current selected range.
	  @exception CellException thrown if there is no selection 
		@see #getSelEndCol
		@see #getSelEndRow
		@see #getSelStartRow
		@see #setSelection
		@see #setSelEndCol
		@see #setSelEndRow
		@see #setSelStartCol
		@see #setSelStartRow
	     */
	public int getSelStartCol() throws CellException {
		return m_bookModel.getSelStartCol();
	}
	/**
	   Gets the starting row of the current selected range
	   @return the starting row of the current selected range.
	   @throws CellException if there is no selection.
		@see #getSelEndCol
		@see #getSelEndRow
		@see #getSelStartCol
		@see #setSelection
		@see #setSelEndCol
		@see #setSelEndRow
		@see #setSelStartCol
		@see #setSelStartRow
	     */
	public int getSelStartRow() throws CellException {
		return m_bookModel.getSelStartRow();
	}

	/**
	 * Gets the first range of the current selection in the model.
	 * @return The current sheet's selected range in the model's current selection.
	 * @throws CellException If no state is active or the selection is empty.
	 */
	public RangeRef getSelection() 
	throws CellException {
		return m_bookModel.getSelection(0);
	}

	/** Get a range ref at the given index of the current selection.
	 * @param iSelection The 0 based index of the current selection.
	 * @return The RangeRef at the given index of the current selection.
	 * @throws CellException If the iSelection index is out of range.
	 */
	public RangeRef getSelection(int iSelection) 
	throws CellException {
		return m_bookModel.getSelection(iSelection);
	}

	/** 
	Return the number of selections contained in the active sheet. */
	public int getSelectionCount()
	{
		return m_bookModel.getSelectionCount();
	}

	/**
	 * Gets the current selection in the model in Locale string form.
	 * @return The current selection local Clip string.
	 */
	public String getSelectionLocal()
	{
		return m_bookModel.getSelectionLocal();
	}

	/**
	   Get the current sheet of the view.
	   @return the number of the current active sheet (0-based)
	     */
	public int getSheet() {
		return m_bookModel.getSheet();
	}

	/**
	   Get the name of a sheet
	   @param sheet the sheet number to query
	   @return the string name of the sheet
	   @throws CellException on invalid sheet number.
	     */
	public String getSheetName(int sheet) throws CellException {
		return m_bookModel.getSheetName(sheet);
	}

	/**
	 * Copy the specified sheet of the view's model.
	 *  @param srcSheetNumber The sheet number to be copied.
	 * @throws Exception
	 */
	public void copySheet(int srcSheetNumber) 
	throws Exception {
		// the model copies the selected sheets before the number it is given
		m_bookModel.setSheet(srcSheetNumber);
		m_bookModel.copySheet(srcSheetNumber + 1);
	}
	
	/**
	 * Get the hidden state of the current sheet.
	 * @return One of SheetStateShown, SheetStateHidden or SheetStateVeryHidden.
	 */
	public int getSheetHiddenState() {
		return m_bookModel.sheet().getHiddenState();
	}
	/**
	 * Set the hidden state of the current sheet.
	 * @param state One of SheetStateShown, SheetStateHidden or SheetStateVeryHidden.
	 * @throws CellException on failure.
	 */
	public void setSheetHidden(int state) throws CellException {
		// The state is cast to short and applies to the current sheet, not to a sheet given by
		// number.
		m_bookModel.sheet().setHiddenState((short)state);
	}
	

	protected SheetView getSheetViewInfo() {
		return m_bookModel.getSheetViewInfo();
	}
	/**
	   Get the current setting for the horizontal scroll bar visibility
	   @return the current state of the horizontal scroll bar showing.
	   Can be one of the constants ShowOn, ShowOff, or ShowAutomatic.
	     */
	public short getShowHScrollBar() {
		return m_bookModel.getShowHScrollBar();
	}
	
	/** Returns what selections will be shown
		*/
	protected short getShowSelections() {
		return m_bookModel.getShowSelections();
	}

	/**
	* Get where sheet tabs are shown.
	   @return the current state of sheet tabs. Can be one of the constants 
	   TabsBottom, TabsOff or TabsTop.
	     */
	public short getShowTabs() {
		return m_bookModel.getShowTabs();
	}
	/**
	 * Get whether the vertical scroll bar is painted.
	 * @return Whether the vertical scrollbar is painted.
	 */
	public short getShowVScrollBar() {
		return m_bookModel.getShowVScrollBar();
	}
	
	/**
	 *Gets a tabbed text string of the specified cell range.
	   @param startRow starting row of range
	   @param startCol the starting column of range
	   @param endRow the ending row of range
	   @param endCol the ending column of the range
	   @param fgetFormattedData true to get the formatted text of the cells, false to get the internal data.
	   @return tabbed string of the specified range.
	 * @throws CellException on invalid range reference.
	     */
	public String getTabbedText(int startRow, int startCol, int endRow, int endCol, boolean fgetFormattedData)
		throws CellException {
		return m_bookModel.getTabbedText(startRow, startCol, endRow, endCol, fgetFormattedData);
	}
	

	/**
	 *Gets the text of the current active cell.
	  * @return The display text of the active cell.
	  * @see #setText
	 * @throws CellException on invalid row or column
	  */
	public String getText()
	throws CellException {
		return m_bookModel.getText(getActiveRow(), getActiveCol());
	}
	/**
	 *Gets the text of the cell specified.
	  @param row the row of the cell.
	  @param col the column of the cell.
	  * @return The display text of the cell described by the row and column.
	  * @see #setText
	  * @see #getText
	 * @throws CellException on invalid row or column
	  */
	public String getText(int row, int col)
	throws CellException {
		return m_bookModel.getText(row, col);
	}
	/**
	 *Gets the text of the cell specified
	     *using a row, column and sheet number
	  @param row the row of the cell.
	  @param col the column of the cell.
	  @param sheet the sheet number of the cell.
	  * @return the display text of the cell
	  * @see #setText
	  * @see #getText
	 * @throws CellException on invalid row or column
	  */
	public String getText(int row, int col, int sheet)
	throws CellException {
		return m_bookModel.getText(sheet, row, col);
	}	
	
	/**
	* Gets the Text of the top/left header cell.
	* @see #setTopLeftText
   */
	protected String getTopLeftText() {
           return m_bookModel.getTopLeftText();
   }
   
	/**
	   Gets the currently visible top row of the spreadsheet
	   @return the currently visible top row.
	   @see #setTopRow
	     */
	public int getTopRow() throws CellException {
		return m_bookModel.getTopRow();
	}
	/**
	   Gets the type of the current selected cell
	   @return the type of the cell.  This can be TypeEmpty, TypeText, TypeNumber, 
	   TypeLogical or TypeError
	     */
	public short getType() throws CellException {
		return m_bookModel.getType();
	}

	/**
	 * Get the type of the specified cell.
	 * @param row The row of the cell to be tested.
	 * @param col The column of the cell to be tested.
	 * @return The short type of the cell.
	 * @throws CellException If the row or column is invalid.
	 */
	public short getType(int row, int col) throws CellException {
		return m_bookModel.getType(row, col);
	}
	/**
	   Get the type of the specified cell.
	   @param row the row of the cell of interest
	   @param column number of the cell of interest
	   @param sheet the sheet number of the cell of interest.
	   @return the short value representing the cell type. This can be one
	   of TypeNumber, TypeText, TypeLogical, TypeError and TypeEmpty.
	   @throws CellException on invalid row or column.
	     */
	public short getType(int row, int column, int sheet) throws CellException {
		return m_bookModel.getType(sheet, row, column);
	}
	/**
	   Returns the version string of the library.
	   @return the version string.
	     */
	public static String getVersionString() {
		return "    Mirafen 3.2.3  \n\n Copyright 2003-2011 Mirafen.";
	}
	/**
	   Get the current view scale from the view.
	   @return the current View scale percentage.
	     */
	public int getViewScale() {
		return m_bookModel.getViewScale();
	}
	/**
       Set the current view scale factor.
       @param scale the view scale percentage.
	   @see #getViewScale
	     */
	public void setViewScale(int scale) throws CellException {
		m_bookModel.setViewScale(scale);
	}

	/**
	 * Get the current workbook name for the file name.
	 * @return the current workbook name for the file name.
	 */
	public String getWorkbookName() {
		return m_bookModel.getWorkbookName();
	}
	Color paletteColor(int idx) {
		int ret = palette().getRGB(idx);
		// Same 24-bit unpacking as rgb2Color, applied to the palette entry at idx.
		return new Color(
			ret >> 16 & 0xFF, ret >> 8 & 0xFF, ret & 0xFF);
	}
	/**
	    Initialize a new Book;  destroy the current book and create a new one with
		the default text and sizes.
		@throws CellException on failure.
	*/
	public void initWorkbook()
		throws CellException, OutOfMemoryError {
		m_bookModel.initWorkbook();
	}
	/**
	   Insert a range specified shifting cells as specified
	   @param startRow the starting row of the range to insert
	   @param startCol the starting column of the range to insert
	   @param endRow the ending row of the range to insert
	   @param endCol the ending column of the range to insert
	   @param shiftdir the direction of the shift
	   @throws CellException on failure.
	     */
	public void insertRange(int startRow, int startCol, int endRow, int endCol, short shiftdir)
		throws CellException {
		m_bookModel.insertRange(
			startRow, startCol, endRow, endCol, shiftdir);
	}
	/**
	   Insert a range of sheets
	   @param i the starting sheet
	   @param count the number of sheets to insert
	   @throws CellException on failure.
	     */
	public void insertSheets(int i, int count) throws CellException {
		m_bookModel.insertSheets(i, count);
	}
	/**
	   Get the current setting for allowing arrows in in-cell editing.
	   @return the current state of arrows in in-cell editing
	   @see #setAllowArrows
	     */
	protected boolean isAllowArrows() {
		return m_bookModel.isAllowArrows();
	}
	/**
	 * Get whether autofill is allowed.
	 * @return Whether autofill is allowed.
	 */
	public boolean isAllowAutoFill() {
		return m_bookModel.isAllowAutoFill();
	}
	/**
	 * Get whether the user may delete selections.
	 * @return Whether selections may be deleted by the
	 * using the delete key.
	 */
	public boolean isAllowDelete() {
		return m_bookModel.isAllowDelete();
	}
	/**
	   Get the current setting for allowing edit headers
	   @return the current state for allowing edit headers
	   @see #setAllowEditHeaders
	     */
	protected boolean isAllowEditHeaders() {
		return m_bookModel.isAllowEditHeaders();
	}
    /**
       Get the current setting for allowing fill range
       @return the current state for allowing fill range
       @see #setAllowFillRange
         */
	protected boolean isAllowFillRange() {
		return m_bookModel.isAllowFillRange();
	}
	/**
	   Get whether to allow formula input and editing.
	   @return the current state for allowing formulas
	   @see #setAllowFormulas
	     */
	public boolean isAllowFormulas() {
		return m_bookModel.isAllowFormulas();
	}
	
	/**
	 * Get in-cell editing allowed in the view.
	 * @return Whether in-cell editing is allowed.
	 */
	public boolean isAllowInCellEditing() {
		return m_bookModel.isAllowInCellEditing();
	}
	/**
	 * Get whether moving of selected area is allowed by
	 * user.
	 * @return Whether the user can drag and drop.
	 */
	public boolean isAllowMoveRange() {
		return m_bookModel.isAllowMoveRange();
	}
    /**
       Get the current setting for allowing object selections
       @return the current state for allowing object selections.
       @see #setAllowObjectSelections
         */
	protected boolean isAllowObjSelections() {
		return m_bookModel.isAllowObjSelections();
	}
    /**
       Return the current setting for allowing to resize
       @return the current state for allowing to resize.
       @see #setAllowResize 
         */
	protected boolean isAllowResize() {
		return m_bookModel.isAllowResize();
	}
    /**
       Get the current setting for allowing selections for input (editing and copying)
       @return the current state for allowing selections.
       @see #setAllowSelections 
         */
	public boolean isAllowSelections() {
		return m_bookModel.isAllowSelections();
	}	
    /**
       Get the current setting for allowing tabs
       @return the current state for allowing tabs.
       @see #setAllowTabs 
         */
	protected boolean isAllowTabs() {
		return m_bookModel.isAllowTabs();
	}
	/** 
		Get the current automatic recalc setting for the View.
		@see #setAutoRecalc
		@see #checkRecalc
	*/
	public boolean isAutoRecalc() {
		return m_bookModel.isAutoRecalc();
	}
	/**
	   Get whether the border of the View is drawn
	   @return true if the border is drawn; false otherwise
	     */
	public boolean isBorder() {
		return m_bookModel.isBorder();
	}
	/**
	   Get whether the current sheet can do an editPaste(). 
	   @return true if editPaste is available, false otherwise.
	     */
	public boolean isCanEditPaste() {
		return (canEditPaste());
	}

	/**
	   Get whether current sheet supports editPasteSpecial().
	   @return true if edit paste special is available, false otherwise.
	     */
	public boolean isCanEditPasteSpecial() {
		return (canEditPasteSpecial());
	}


	/**
	   Whether the entire column of the selected range is selected.
	   @return whether the column headers are currently selected.
	     */
	public boolean isColHeaderSelected() {
		return m_bookModel.isColHeaderSelected();
	}
	/**
	 * Get whether a column is hidden.
	 * @param col Column number.
	 * @return Whether column is hidden.
	 * @throws CellException if the column is invalid.
	 */
	public boolean isColHidden(int col) throws CellException {
		return m_bookModel.isColHidden(col);
	}
	/**
	 * Get whether the default row height is set automatically.
 	 * @return Whether the default row height is set automatically.
 	 * @see com.mirafen.View#setDefaultRowHeightAutomatic
 	 */
	public boolean isDefaultRowHeightAutomatic() {
		return m_bookModel.isDefaultRowHeightAutomatic();
	}
	/**
	 * Get whether protection options for cell contents is enabled.  The protection
	 * of a cell is determined by the lock format property of the cell.
	 * @return Whether cell protection options are enabled, which allow cells with a
	 * locked format to be protected.
	 */
	public boolean isEnableProtection() {
		return m_bookModel.isEnableProtection();
	}

	/**
	 * Set whether protection options for cell contents is enabled.  The protection
	 * of a cell is determined by the lock format property of the cell.
	 * @param canProtect Whether to enable protection options for a workbook.
	 */
	public void setEnableProtection(boolean canProtect) {
		m_bookModel.setEnableProtection(canProtect);
	}

	/** Whether a worksheet is protected. */
	public boolean isSheetProtected(int iSheet) 
	throws CellException {
		return m_bookModel.isSheetProtected(iSheet);
	}
	
	/** Set whether a worksheet is protected, using the default protection flags. */
	public void setSheetProtected(int iSheet, boolean protect, String password) 
	throws CellException{
		int iAllow;
		// Protecting uses sheetProtectionAllowDefault (0x4404). Unprotecting passes
		// sheetProtectionAllowEverything.
		if (protect) {
			iAllow = sheetProtectionAllowDefault;
		} else {
			iAllow = sheetProtectionAllowEverything;
		}
		
		m_bookModel.setSheetProtection(iSheet, protect, password, iAllow);
	}
	
	/** Set workbook protection
	 * @throws Exception*/
	public void setBookProtection(boolean protect, int allowFlags, String password) 
		throws Exception {
			
			m_bookModel.setBookProtection(protect, password, allowFlags);
		}
	
    /** Set worksheets are protected with personalized protection flags.
     * 
     * @param iSheet 0 based index of the sheet to protect.
     * @param allowFlags Ored combinations of sheetProtectionAllowXXX
     * @param password Password or null for no password.
     * @throws Exception*/
	public void setSheetProtected(int iSheet, int allowFlags, String password) 
		throws Exception {
			
			// Protection is on exactly when allowFlags is non-zero. So sheetProtectionAllowNone
			// (0) unprotects the sheet rather than protecting it with nothing allowed.
			m_bookModel.setSheetProtection(iSheet, allowFlags != 0, password, allowFlags);
		}
    /**
   Get the current setting for ENTER key movement (down) past the last column
   or row
   @return the current state of enter moves down past last row or column
   @see #setEnterMovesDown 
     */
	protected boolean isEnterMovesDown() {
		return m_bookModel.isEnterMovesDown();
	}
	/** Whether state mode is currently in Format Paint mode
		@see #setFormatPaintMode
	*/
	public boolean isFormatPaintMode() {
		return m_bookModel.isFormatPaintMode();
	}	
	/**
	   Gets whether iteration is enabled in the spreadsheet calculation engine.
	   @return whether iteration is enabled.
	   @see #setIterationEnabled
	     */
	public boolean isIterationEnabled() {
		return m_bookModel.isIterationEnabled();
	}
	/**
	   Get whether the active cell contains a logical
	   @return true if the cell contain a logical; false otherwise.
	   @throws CellException on invalid row and/or column
	     */
	public boolean isLogical() throws CellException {
		return m_bookModel.isLogical(getActiveRow(), getActiveCol());
	}
	/**
	   Get whether the specified cell contains a logical
	   @param row the row of the cell of interest
	   @param column number of the cell of interest
	   @return true if the cell contain a logical; false otherwise.
	   @throws CellException on invalid row and/or column
	     */
	public boolean isLogical(int row, int column) throws CellException {
		return m_bookModel.isLogical(row, column);
	}

	/**
	   Get whether the specified cell contains a logical
	   @param row the row of the cell of interest
	   @param column number of the cell of interest
	   @param sheet sheet number of the cell of interest
	   @return true if the cell contain a logical; false otherwise.
	   @throws CellException on invalid row and/or column
	     */
	public boolean isLogical(int row, int column, int sheet) throws CellException {
		return m_bookModel.isLogical(sheet, row, column);
	}

	
	/**
	 * Get whether values are used with the precision as displayed.
	 * @return Whether precision as displayed is on.
	 */
	public boolean isPrecisionAsDisplayed() {
		return m_bookModel.isPrecisionAsDisplayed();
	}

    /**
       Get the current setting for printing col heading.
       @return the current state of printing col heading
       @see #setPrintColHeading 
         */
	public boolean isPrintColHeading() {
		return m_bookModel.isPrintColHeading();
	}
	
	/**
	Get whether grid lines are printed.
	@return Whether grid lines will be printed
	@see #setPrintGridLines
	*/
	public boolean isPrintGridLines() {
		return m_bookModel.isPrintGridLines();
	}

	/**
	   Return whether current state is printing centered horizontally.
	   @return true if centering horizontally, false otherwise.
	   @see #setPrintHCenter
	     */
	public boolean isPrintHCenter() {
		return m_bookModel.isPrintHCenter();
	}
	/**
	 * Get whether the print orientation is landscape or portrait.
	 * @return Whether the print page is in landscape orientation
	 * rather than portrait.
	 */
	public boolean isPrintLandscape() {
		return m_bookModel.isPrintLandscape();	
	}	

	/**
	   Get whether the current state is printing left to right or top to bottom
	   @return true if printing left to right; false if printing top to bottom
	   @see #setPrintLeftToRight
	     */
	public boolean isPrintLeftToRight() {
		return m_bookModel.isPrintLeftToRight();	
	}	

	/**
	   Get whether the printing without color mode is on.
	   @return true if no color mode on, otherwise false.
	   @see #setPrintNoColor
	     */
	public boolean isPrintNoColor() {
		return m_bookModel.isPrintNoColor();
	}
	/**
	   Get the current setting for printing row heading.
	   @return the current state of printing row heading
	   @see #setPrintRowHeading 
	     */
	public boolean isPrintRowHeading() {
		return m_bookModel.isPrintRowHeading();	
	}	
	/**
	   Get current status of fit to page printing.
	   @return the current state of fit to scale printing on.
	   @see #getPrintScale
	   @see #setPrintScaleFitToPage
	   @see #setPrintScaleFitVPages
	   @see #setPrintScaleFitHPages
	     */
	public boolean isPrintScaleFitToPage() {
		return m_bookModel.isPrintScaleFitToPage();	
	}	
	/**
	   Get whether vertical centering of data in the page is being done.
	   @return true if vertical centering print mode is on, false if not printing 
	   with vertical centering.
	     */
	public boolean isPrintVCenter() {
		return m_bookModel.isPrintVCenter();
	}
	

    /**
       Get the current setting for allowing the View to repaint
       @return the current state for allowing the View to repaint.
       @see #setRepainting
         */
	public boolean isRepainting() {
		return (m_bookModel.isRepaint());
	}
	/**
	   Return whether the entire row of the selected range is selected.
	   @return whether the entire row of the selected range is selected.
	     */
	public boolean isRowHeaderSelected() {
		return m_bookModel.isRowHeaderSelected();
	}
	/**
	 * Get whether the row height is automatically adjusted.
	 * @param row The row to test.
	 * @return whether the height of a row is set automatically.
	 * @see #setRowHeightAutomatic
	 */
	public boolean isRowHeightAutomatic(int row) throws CellException {
		return m_bookModel.isRowHeightAutomatic(row);
	}
	/**
	 * Whether a row is hidden on the current sheet.
	 * @param row The row for which to get hidden state.
	 * @return Whether the row is currently hidden.
	 * @throws CellException If the row is invalid.
	 */
	public boolean isRowHidden(int row) throws CellException {
		return m_bookModel.isRowHidden(row);
	}
	/**
	   Get whether row mode is in use.
	   @return whether the row mode is in use.
	   @see #setRowMode
	     */
	protected boolean isRowMode() {
		return m_bookModel.isRowMode();
	}
	/**
	 * Whether the view scrolls to the last row/col.
	 * @return Whether the view is scrolled to the last col/row.
	 */
	public boolean isScrollToLastRC() {
		return m_bookModel.isScrollToLastRC();
	}
	public boolean isSheetSelected(int sheet) throws CellException {
		return m_bookModel.isSheetSelected(sheet);
	}
	/**
   Get the current setting for showing column headers on the spreadsheet view.
   @return the current state of showing column headers
   @see #setShowColHeading 
     */
	public boolean isShowColHeading() {
		return m_bookModel.isShowColHeading();	
	}
	
	/**
	   Gets whether the edit bar is shown by the spreadsheet view.
	   @return the current state of whether the edit bar is shown.
	   @see #setShowEditBar
	     */
	public boolean isShowEditBar() {
		return m_bookModel.isShowEditBar();
	}
	/**
	 * Gets whether the cell reference is displayed in the
	   edit bar by the spreadsheet view.
	   @return whether the cell reference address is displayed in the 
	   edit bar.
	     */
	public boolean isShowEditBarCellRef() {
		return m_bookModel.isShowEditBarCellRef();
	}
	
	/**
	 * Gets whether formulas are shown in the view instead of the 
	 * results.
	 * @return Whether formulas are shown.
	 */
	public boolean isShowFormulas() {
		return m_bookModel.isShowFormulas();
	}

    /**
       Get whether to show grid lines on the spreadsheet view.
       @return the current state of showing grid lines
       @see #setShowGridLines 
         */
	public boolean isShowGridLines() {
		return m_bookModel.isShowGridLines();	
	}	
	/**
   Get the current setting for showing row headers on the spreadsheet view.
   @return the current state of showing row headers
   @see #setShowRowHeading 
   	 */
	public boolean isShowRowHeading() {
		return m_bookModel.isShowRowHeading();
	}
	/**
	 * Whether type markers are displayed.
	 * @return Whether to show type markers.
	 */
	public boolean isShowTypeMarkers() {
		return m_bookModel.isShowTypeMarkers();	
	}
	
    /**
     * Get whether zero value numbers are displayed.
     * @return Whether zero value numbers will be shown or blank
     * in the view.
     */
	public boolean isShowZeroValues() {
		return m_bookModel.isShowZeroValues();
	}
	/**
	 * Gets whether the top left header cell is selected.
	 * @return Whether top left header cell is selected.
	 */ 
	public boolean isTopLeftHeaderSelected() {
		return m_bookModel.isTopLeftHeaderSelected();
	}
	/** Present a modal message box to the user with the specified text.
	 * @param text The text for the message box.
	 * @param title The title for the message box.
	 * @param msgboxType The type of message box to use.
	 * @return result of dialog box
	 */
	public int messageBox(String text, String title, short msgboxType) {
		getLock();
		try {
		// The model lock is held until the adapter's message box returns.
		int ret = getAdapter().messageBox(text, title, msgboxType);
		return ret;
		} finally {
			releaseLock();
		}
	}
	
	/**
	   Move the specified range to a new location.
	   @param startRow
	   @param startCol
	   @param endRow
	   @param endCol
	   @param dstRow
	   @param dstCol
	   @throws CellException on failure.
	     */
	public void moveRange(int startRow, int startCol, int endRow, int endCol, int dstRow, int dstCol)
		throws CellException {
		m_bookModel.moveRange(startRow, startCol, endRow, endCol, dstRow, dstCol);
	}
	
	/**
	 * When a graph object is selected, move the graph object in front of all other objects.
	 */
	public void objectBringToFront() {
		m_bookModel.objectBringToFront();
	}
	
	/**
		Convert an object position to pixel coordinates.
		@param leftX the left position of the object.
		@param topY the top position of the object.
		@param widthX the width of the object
		@param heightY the height of the object
		@param refTopLeft  receives the converted rectangle
		@throws CellException on failure
	*/
	public short objectPosToPixels(double leftX, double topY, 
			double widthX, double heightY, Rectangle refTopLeft)
		throws CellException {
			return m_bookModel.objectPosToPixels(leftX, topY, widthX, heightY, refTopLeft);
		}
	
	/** Convert an object position to twips coordinates.
		@param leftPosPixels the left position
		@param topPosPixels the top position
		@param widthPixels the width of the object
		@param heightPixels the height of the object
		@param refTopLeft  receives the converted rectangle
		@throws CellException
	*/
	public short objectPosToTwips(double leftPosPixels,  double topPosPixels,
			double widthPixels,  double heightPixels,Rectangle refTopLeft)
		throws CellException {
			return m_bookModel.objectPosToTwips(leftPosPixels, topPosPixels, widthPixels, heightPixels, refTopLeft);
		}
	
	/**
	 *When a graph object is selected, move the graph object behind all other objects.
	 */
	public void objectSendToBack() {
		m_bookModel.objectSendToBack();
	}
	
	/**
	   Get the pixel rectangle of a range specified by a top-left corner row, column and a
	   bottom-right corner row, column.
	   @param topRow top row of the range
	   @param leftCol left column of the range
	   @param bottomRow bottom row of the range
	   @param rightColumn right column of the range
	   @param refTopLeft  receives the rectangle of the range.
	   @throws CellException
	 */
	public short rangeToPixels(int topRow, int leftCol, int bottomRow, int rightColumn,
										Rectangle refTopLeft)
	throws CellException {
		return m_bookModel.rangeToPixels(topRow, leftCol, bottomRow, rightColumn, refTopLeft);
	}
	
	/**
		Get the twips rectangle of a range specified by a top left corner, and
		a bottom-right corner.
		@param topRow
		@param leftCol
		@param bottomRow
		@param rightColumn 
		@param refTopLeft  receives the rectangle of the range.
		@throws CellException
	*/
	public short rangeToTwips(int topRow, int leftCol, int bottomRow, int rightColumn,
		Rectangle refTopLeft) throws CellException {
			return m_bookModel.rangeToTwips(topRow, leftCol, bottomRow, rightColumn, refTopLeft);
		}

	/**
	   Read a workbook from an XLSX file.
	   @param fileName Name of the workbook to read.
	   @throws Exception
	*/
    public void readXLSX(String fileName) throws Exception {
    	m_bookModel.readXLSX(fileName);
    }

    /**
	   Read a workbook from an XLSX stream.
	   @param inputStream The stream to read the workbook from.
	   @throws Exception
	*/
    public void readXLSX(InputStream inputStream) throws Exception {
    	m_bookModel.readXLSX(inputStream);
    }
	
	/**
	 * Write the workbook in XLSX format.
	 * @param fileName The name of the file to write the of the workbook.
	 * @throws Exception
	 */
    public void writeXLSX(String fileName) throws Exception {
    	m_bookModel.writeXLSX(fileName);
    }

    /**
	 * Write the workbook in XLSX format.
	 * @param outp The OutputStream to write the of the workbook.
	 * @throws Exception
	 */
    public void writeXLSX(OutputStream outp) throws Exception {
    	m_bookModel.writeXLSX(outp);
    }
	/**
	   Read a workbook new from a stream.  The type of stream should be from one of the known supported filetypes.
	   @param inpStream input stream to read the workbook from.
	   @return the type of the file format read.
	   @throws IOException
	   @throws CellException
	     */
	public short read(InputStream inpStream)
		throws IOException, CellException {
			return m_bookModel.read(inpStream);
		}
	/**
	   Read a workbook new from a stream.  The type of stream should be from one of the known supported filetypes.
	   @param inpStream input stream to read the workbook from.
	   @param groupname the group name to use
	   @return the type of the file format read.
	 * @throws IOException
	 * @throws CellException
	 *  
	     */
	public short read(InputStream inpStream, String groupname)
		throws IOException, CellException {
			return m_bookModel.read(inpStream, 
				new CG(groupname)).getFileType();
		}
	/**
	 * Read a workbook new from a file.
	 * @param fileName the name of the file to read.
	 * @return the type of the file format read.
	 * @throws IOException
	 * @throws CellException
	 *
	 */
	public short read(String fileName)
		throws IOException, CellException {
			return m_bookModel.read(fileName);
		}

	/**
	 *Read a workbook new from a file.
	 *@param fileName the name of the file to read
	 *@param groupname The group name to use
	 *@return the type of the file format read.
	 * @throws IOException
	 * @throws CellException
	 */
	public short read(String fileName, String groupname)
		throws IOException, CellException {
			return m_bookModel.read(fileName, 
				new CG(groupname)).getFileType();
		}
	/**
	   Read a workbook from a byte buffer representation of a workbook.
	   @param data a byte array containing representing the source workbook file.
	   @return the type of the file read.
	   @throws CellException on failure.
	     */
	  public short readFromBlob(byte[] data)
	  throws CellException, IOException {
		return m_bookModel.readFromBlob(data);
	  }
	  /** Read a workbook new from a string representing the URL of the workbook file.
		@param workbookURL String representing the URL of the workbook file.
		@return the type of the file read
		   @throws IOException
		   @throws CellException
		 */
	public short readURL(String workbookURL) throws IOException, CellException {
		return m_bookModel.readURL(workbookURL);
	}

	/** Read a workbook new from a URL of the workbook file.
	@param workbookURL URL of the workbook file
	@return the type of the file read
	   @throws IOException
	   @throws CellException
	 */

	public short readURL(URL workbookURL) throws IOException, CellException {
		return m_bookModel.readURL(workbookURL, new CG())
			.getFileType();
	}

	/** Read a workbook from a URL of the workbook file.
	@param workbookURL URL of the workbook file
	@param groupname the group name to use
	@return the type of the file read
	 * @throws Exception
	 */

	public short readURL(String workbookURL, String groupname) 
	throws Exception {
		return m_bookModel.readURL(workbookURL, 
			new CG(groupname)).getFileType();
	}

	protected short readURL(String url, int timeout_sec, String groupname) 
		throws IOException, CellException {
		return m_bookModel.readURL(url, timeout_sec, groupname);
	}
	/**
	   Recalculate the entire workbook.
	   @throws CellException on failure.
	     */
	public void recalc() throws CellException {
		m_bookModel.recalc();
	}
	
	/** 
	 * Releases a lock for the recursive lock count for the View's Java thread.
	 */
	public void releaseLock() {
		 m_bookModel.releaseLock();
	}
	
	/**
	   Release a reference to cancel edit listener.
	   @param l the listener to be removed from the list
	     */
	public void removeCancelEditListener(CancelEditListener l) {
		getLock();
		try {
			removeListener(cancelEditListeners, l);
		} finally {
			releaseLock();
		}
	}
	
	/**
	   Remove a column page break
	   @param col Column to remove page break.
	   @throws CellException on invalid column.
	     */
	public void removeColPageBreak(int col) throws CellException {
		m_bookModel.removeColPageBreak(col);
	}

	/**
	   Release a reference to end edit listener.
	   @param l the listener to be removed from the list
	     */
	public void removeEndEditListener(EndEditListener l) {
		getLock();
		try {
			removeListener(endEditListeners, l);
		} finally {
			releaseLock();
		}
	}
	/**
	   Release a reference to end recalc listener.
	   @param l the listener to be removed from the list
	     */
	public void removeEndRecalcListener(EndRecalcListener l) {
		getLock();
		try {
			removeListener(endRecalcListeners, l);
		} finally {
			releaseLock();
		}
	}
	/**
	 * A list that was never created (null) makes this a no-op. removeElement drops only the first
	 * matching entry.
	 */
	void removeListener(Vector listenerList, EventListener eventListener) {
		getLock();
		try {
			// An emptied Vector stays non-null, so dispatch still builds an event and then loops
			// zero times.
			if (listenerList != null) {
				listenerList.removeElement(eventListener);
			}
		} finally {
			releaseLock();
		}
	}
	/**
	   Remove a previously added hyperlink clicked listener.
	   @param hyperlinkListener Listener to be removed.
	     */
	public void removeHyperlinkListener(S_2 hyperlinkListener) {
		getLock();
		try {
			removeListener(hyperlinkListeners, hyperlinkListener);
		} finally {
			releaseLock();
		}
	}

	/**
	   Remove a previously added modified listener.
	   @param modifiedListener Listener to be removed.
	     */
	public void removeModifiedListener(ModifiedListener modifiedListener) {
		getLock();
		try {
			// Flushes before removal for the same reason, so the departing listener still receives
			// changes recorded while it was registered.
			flushModifiedEvents();
			removeListener(modifiedListeners, modifiedListener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	   Remove a Listener for ObjectEvents.
	   @param objectListener Listener to be removed.
	     */
	public void removeObjectListener(ObjectListener objectListener) {
		getLock();
		try {
			removeListener(objectListeners, objectListener);
		} finally {
			releaseLock();
		}
	}	
	
	/** Removes a page break at the cell selection */
	public void removePageBreak() throws CellException {
		m_bookModel.removePageBreak();
	}
	/**
	   Remove a row page break
	   @param row Row to remove page break.
	   @throws CellException on invalid row.
	     */
	public void removeRowPageBreak(int row) throws CellException {
		m_bookModel.removeRowPageBreak(row);
	}	
	/**
	   Release a reference to selection changed listener.
	   @param l the listener to be removed from the list
	     */
	public void removeSelectionChangedListener(SelectionChangedListener l) {
		getLock();
		try {
			removeListener(selectionChangedListeners, l);
		} finally {
			releaseLock();
		}
	}

	/**
	   Release a reference to start edit listener.
	   @param l the listener to be removed from the list
	     */
	public void removeStartEditListener(StartEditListener l) {
		getLock();
		try {
			removeListener(startEditListeners, l);
		} finally {
			releaseLock();
		}
	}
	/**
	   Release a reference to start recalc listener.
	   @param l the listener to be removed from the list
	     */
	public void removeStartRecalcListener(StartRecalcListener l) {
		getLock();
		try {
			removeListener(startRecalcListeners, l);
		} finally {
			releaseLock();
		}
	}
	/**
	   Remove a previously added update listener.
	   @param l Listener to be removed.
	     */
	public void removeUpdateListener(UpdateListener l) {
		getLock();
		try {
			removeListener(updateListeners, l);
		} finally {
			releaseLock();
		}
	}
	/**
	   Remove a previously added validation failed listener.
	   @param l Listener to be removed.
	     */
	public void removeValidationFailedListener(ValidationFailedListener l) {
		getLock();
		try {
			removeListener(validationFailedListeners, l);
		} finally {
			releaseLock();
		}
	}
	/**
	   Remove a previously added view changed listener.
	   @param l Listener to be removed.
	     */
	public void removeViewChangedListener(ViewChangedListener l) {
		getLock();
		try {
			removeListener(viewChangedListeners, l);
		} finally {
			releaseLock();
		}
	}
	/**
	   Replace found text.
	   @param replacetext the replacement text.
	   @param findText Text to be found
	   @param flags Options controlling the search and replace
	   @param outInfo information about the replace operation
	   @return the result of the replace operation
	   @throws CellException on invalid range
	   @see #findFirst
	   @see #findNext
	     */
	public boolean replace(String replacetext, String findText, int flags,
			FindReplaceInfo outInfo)
		throws CellException {
		// This method takes the replacement first, but the model expects the find text first, so
		// the two arguments are swapped here.
		return m_bookModel.replace(findText, replacetext, flags, outInfo);
	}
	
	/**
	 * Rewinds the current lock count back to the value
	 * given by rewindCount.  This should always be done
	 * within a finally block in order to ensure that the
	 * models lock count is returned to normal in case
	 * of errors.
	 * @param rewindCount The rewind count returned by
	 * a call to {@link #unwindLock()}
	 */
	public void rewindLock(int rewindCount) {
		getView().rewindLock(rewindCount);
	}

	/**	Converts from Mirafen color encoding to a java color value 
	@param color The Mirafen color encoding to be converted.
	@return The color value represented by the 24 bit color.
	@see #color2RGB 
	@see UI#getRValue
	@see UI#getGValue
	@see UI#getBValue
	 */
	public static Color rgb2Color(int color) {
		// Reads only the low 24 bits and the result is opaque. 0xFF8000 gives Color(255,128,0),
		// and a value in the top byte is ignored.
		return new Color(
			color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF);
	}
	/** 
	Saves user interface information of the view such as which sheet is active.
	*/
	public void saveWindowInfo() {
		m_bookModel.saveViewInfo(); 
	}
	/**
	   Shows the active tab in the view, scrolling the current view if necessary.
	     */
	public void showActiveTab() {
		m_bookModel.getLock();
		// Window info is saved before the tab strip scrolls to the active sheet.
		saveWindowInfo();
		m_bookModel.getSSView().ensureVisibleTab(m_bookModel.getSheet());
		m_bookModel.releaseLock();
	}

	/**
		sets the active cell of the View. 
		@param row row number of the active cell.
		@param col column number of the active cell.
		@throws CellException on invalid row or column.
	*/
	public void setActiveCell(int row, int col) throws CellException {
		m_bookModel.setActiveCell(row, col);
	}

	/**
	   Set whether arrows in in-cell editing is allowed
	   @param allowArrows whether arrows editing is allowed.
	   @see #isAllowArrows
	     */
	protected void setAllowArrows(boolean allowArrows) {
			m_bookModel.setAllowArrows(allowArrows);
	}

	/**
	 * Set whether autofill is allowed.
	 * @param allow Whether autofill is allowed.
	 */
	public void setAllowAutoFill(boolean allow) {
		m_bookModel.setAllowAutoFill(allow);
	}

	/**
	 * Set whether the user may delete selections.
	 * @param allow Whether selections may be deleted by the
	 * using the delete key.
	 */
	public void setAllowDelete(boolean allow) {
		m_bookModel.setAllowDelete(allow);
	}

	/**
	   Set whether headers editing is allowed
	   @param allowEditHeaders whether headers can be edited by the user at runtime.
	   @see #isAllowEditHeaders
	     */
	protected void setAllowEditHeaders(boolean allowEditHeaders) {
		m_bookModel.setAllowEditHeaders(allowEditHeaders);
	}

	/**
	 * Set whether the user is allowed to fill the 
	 * selection.
	 * @param allowFillRange Whether the user is allowed to 
	 * fill in ranges from keyboard or mouse
	 */
    protected void setAllowFillRange(boolean allowFillRange) {
			m_bookModel.setAllowFillRange(allowFillRange);
	}

	/**
	   Set whether to allow formulas to be entered.
	   @param allowFormulas whether to allow formulas to be entered and edited.
	   @see #isAllowFormulas
	     */
	public void setAllowFormulas(boolean allowFormulas) {
		m_bookModel.setAllowFormulas(allowFormulas);
	}
    
    /**
     * Set whether to allow in Cell editing.
     * @param allow Whether to allow in Cell editing.
     */
	public void setAllowInCellEditing(boolean allow) {
		m_bookModel.setAllowInCellEditing(allow);
	}

    /**
     * Set whether moving of selected area is allowed.
     * @param allowMoveRange Whether to allow the user to do
     * drag and drop of ranges from the keyboard or mouse.
     */
	public void setAllowMoveRange(boolean allowMoveRange) {
		m_bookModel.setAllowMoveRange(allowMoveRange);
	}
	/**
	   Set whether object selections are allowed.
	   @param allowObjectSelections whether object selections are allowed.
	   @see #isAllowObjSelections
	     */
	protected void setAllowObjectSelections(boolean allowObjectSelections) {
			m_bookModel.setAllowObjectSelections(allowObjectSelections);
	}
	/**
	   Set whether the user is allowed to resize.
	   @param allowResize Whether to allow for user resize
	     */
	protected void setAllowResize(boolean allowResize) {
		m_bookModel.setAllowResize(allowResize);
	}
	/**
	   Set whether selections for editing are allowed 
	   @param  allowSelections Whether it allows selections for editing.
	     */
	public void setAllowSelections(boolean allowSelections) {
		m_bookModel.setAllowSelections(allowSelections);
	}	
	/**
	   Set whether tabs are allowed.
	   @param allowTabs whether tabs are allowed.
	     */
	protected void setAllowTabs(boolean allowTabs) {
		m_bookModel.setAllowTabs(allowTabs);
	}

	/** 
	 * Set an item of the drop down list in the autofill list.
	 * @param dropDownItemNo Number of the item in the list to set
	 * @param dropDownItem String of the item in the drop down list
	 * @throws CellException on Invalid list range.
	 */
    public void setAutoFillItems(int dropDownItemNo, String dropDownItem)
        throws CellException {
    	m_bookModel.setAutoFillItems(dropDownItemNo, dropDownItem);
    }

    /**
		Set the automatic recalc setting for the View.
			@param autoCalc the  automatic recalc setting.
			@see #isAutoRecalc
			@see #checkRecalc
			
    */
	public void setAutoRecalc(boolean autoCalc) {
		m_bookModel.setAutoRecalc(autoCalc);
	}
	/**
		Set the Background color index (outside worksheet).
		@param idx the index of the background color.
	*/
	public void setBackColorIndex(int idx) {
		sheetViewInfo().setBackColor(idx);
	}
	/**
		Set the View background color (outside worksheet).
		@param color the background of the View.
		@see java.awt.Color
	*/
	public void setBackGroundColor(Color color) {
		getLock();
		// Only the nearest palette index is stored, so getBackGroundColor can return a different
		// color from the one set here.
		int idx = palette().getNearestPaletteIndex(color.getRGB(), 1);
		sheetViewInfo().setBackColor(idx);
		releaseLock();
	}
	
	/**
	 * Set whether the border of the View is drawn.
	 * @param turnOn Whether the border is drawn.
	 */
	public void setBorder(boolean turnOn) {
		m_bookModel.setBorder(turnOn);
	}	
	/**
	 * Set the bounds of the view; the clip is ignored.
	 * @param x The left position.
	 * @param y The top position.
	 * @param width The width of the control.
	 * @param height The height of the control.
	 * @param clipX The left position of the clip.
	 * @param clipY The top position of the clip.
	 * @param clipWidth The width of the clip.
	 * @param clipHeight The height of the clip.
	   */
	public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY,
		int clipWidth, int clipHeight) {
		// The clip arguments are ignored; only the bounds are applied.
		setBounds(x, y, width, height);
	}
   
    /**
       Set the cell format of the current selection.
       @param fmt the cell format to apply.
	@throws CellException on failure.
     */
	public void setCellFormat(CellFormat fmt)
	throws CellException {
		m_bookModel.setCellFormat(fmt.getFormat());
	}
	
	/**
	   Set the cell format across a range.
	   @param fmt the cell format to apply.
	   @param startRow the starting row of the range.
	   @param startCol the starting column of the range.
	   @param endRow the ending row of the range.
	   @param endCol the ending column of the range.
	 @throws CellException
	     */
	 public void setCellFormat(CellFormat fmt, 
			int startRow, int startCol, int endRow, int endCol)
	 throws CellException {
		m_bookModel.setCellFormat(fmt.getFormat(), startRow, startCol,
				endRow, endCol);
	 }

	 /**
	  * Set the cell format across a sheet range.
	  * @param cellProtection The cell format to apply.
	  * @param startSheet The starting sheet of the range.
	  * @param startRow The starting row of the range.
	  * @param startCol The starting column of the range.
	  * @param endSheet The ending sheet of the range.
	  * @param endRow The ending row of the range.
	  * @param endCol The ending column of the range.
	  * @throws CellException
	  */
	public void setCellFormat(CellFormat cellProtection, 
		int startSheet, int startRow, int startCol, 
		int endSheet, int endRow, int endCol)
	throws CellException {
		m_bookModel.setCellFormat(cellProtection.getFormat(), startSheet, startRow, startCol, 
			endSheet, endRow, endCol);
	}

	/**	
	Set the contents of the clip to the specified clip (tabbed data copy string).  
	@param clip string (output from getClip method)
	@throws CellException on failure.
	*/
	public void setClip(String clip) throws CellException {
		m_bookModel.setClip(clip);
	}
	
	public void setClipValues(String clip) 
	throws CellException {
		m_bookModel.setClipValues(clip);
	}	 
	
	static public void setClipboard(Clipboard newClipboard) {
		B_2.s_clipboardAdapter.setClipboard(newClipboard);
	}
	
	/**
		Set the column of the active cell.
		@param col The column to set.
	*/
	public void setCol(int col) 
	throws CellException {
		m_bookModel.setCol(col);
	}
	
	/** Sets whether the column headers are selected.
	 * @param selected Whether the column headers are selected.
	 */
	public void setColHeaderSelected(boolean selected) {
		m_bookModel.setColHeaderSelected(selected);
	}
	
	/** Hide a set of columns in the sheet 
     * 
     * @param startCol the first column to hide
     * @param endCol the last column to hide
     * @param xhide false for show and true for hide
     * @throws CellException
     */
    public void setColHidden(int startCol, int endCol, boolean xhide) 
    throws CellException {
        m_bookModel.setColHidden(startCol, endCol, xhide);
	}

    /**
	 * Set whether a column is hidden.
	 * @param col Column number.
	 * @param hidden Whether column is hidden.
	 * @throws CellException if the column is invalid.
	 */
	public void setColHidden(int col, boolean hidden) 
		throws CellException {
			m_bookModel.setColHidden(col, hidden);
		}
    /**
		Set a column 's text.
		@param col The column whose text shall be set.
		@param text The text to set.
	*/
	public void setColText(int col, String text) throws CellException {
		m_bookModel.setColText(col, text);
	}

	/** Sets the width of a column.  
		<B>Note: </b>The width units of the column varies
		depending upon whether Mirafen has "normal" or "twips" units for column width.
		<br> For "normal" column width (the default), the column width represents a Excel like column width in characters and fractions thereof.
		<br> For "Twips" column width,  the column width represents Windows 
		Twips units where a Twip is defined to be 1/15 of a point unit.
	@param col The column whose width shall be set.
	@param width The width to set.
	@throws CellException
	@see #setColWidthTwips
	@see #setColWidthUnits
	*/
	public void setColWidth(int col, int width) throws CellException {
		m_bookModel.setColWidth(col, width);
	}
	public void setColWidth(int startCol, int count, int width, boolean xhide) throws CellException {
		m_bookModel.setColWidth(startCol, count, width, xhide);
	}
	/** Sets the width of a column range automatically to fit its cells.  
	@param startCol The starting column of the set.
	@param endCol The ending column of the set.
	@param minRowFirst the first row to check width of.
	@param minRowLast the last row to check for width.
	@throws CellException
	@see #setColWidthTwips
	@see #setColWidthUnits
	*/
	public void setColWidthAuto(int startCol, int endCol, int minRowFirst, int minRowLast, boolean xhide) 
		throws CellException {
			m_bookModel.setColWidthAuto(startCol, endCol, minRowFirst, minRowLast, xhide);
		}

	/** Sets the width of a column in twips.  
	@param col The column whose width shall be set.
	@param width The width to set.
	@throws CellException on invalid column or width
	@see #setColWidth
	@see #setColWidthUnits
	*/
	public void setColWidthTwips(int col, int width) throws CellException {
		m_bookModel.setColWidthTwips(col, width);
	}
	/** Sets the width of columns in twips.  
	@param col The first column whose width shall be set.
	@param width The width to set.
	@throws CellException
	@see #setColWidth
	@see #setColWidthUnits
	*/
	public void setColWidthTwips(int col, int count,int width, boolean xhide) throws CellException {
          m_bookModel.setColWidthTwips(col, count, width, xhide);
	}
	/** Set whether the width of a column is measured in twips or character units.
	@param units The units to set whether the column should be used for column widths.
	@see #getColWidthUnits
	@see #setColWidth
	*/
	public void setColWidthUnits(short units) throws CellException {
			m_bookModel.setColWidthUnits(units);
	}

	/**
	 * Sets the default width of the column.
	 @param width Default column width.
	*/	
	public void setDefaultColWidth(int width) throws CellException {
			m_bookModel.setDefaultColWidth(width);
	}

	/** Sets the default font for cells in the book.
	@param fontName name of the font
	@param fontSize size of the font
	*/

	public void setDefaultFont(String fontName, int fontSize) {
		m_bookModel.setDefaultFont(fontName, fontSize);
	}
	
	/**
	   Set the default font name of the book.
	   @param name the default font name to set.
	*/
	public void setDefaultFontName(String name) {
		m_bookModel.setDefaultFontName(name);
	}
	
	/**
	   Set the default font size.
	   @param size the default font size to set to.
	*/
	public void setDefaultFontSize(int size) {
		m_bookModel.setDefaultFontSize(size);
	}
	/**
	 * Sets the default row height.
	 * @param rowheight Default row height.
	 * */
	public void setDefaultRowHeight(int rowheight) throws CellException {
		m_bookModel.setDefaultRowHeight(rowheight);
	}	
	
	/**
	 * Sets whether the height of the default rows is automatically
	 * adjusted.
	 * @param autoHeight Whether the height of a row is set automatically
	 * @see #getDefaultRowHeight
	 * @see #isDefaultRowHeightAutomatic
	 */
	public void setDefaultRowHeightAutomatic(boolean autoHeight)
		throws CellException {
			m_bookModel.setDefaultRowHeightAutomatic(autoHeight);
		}
	
/**
   Set a defined name value for a name
   @param name the name of the defined name to add/replace.
   @param val The value of the defined name.
   @throws CellException if the name is invalid
 */
	public void setDefinedName(String name, String val) throws CellException {
		m_bookModel.setDefinedName(name, val);
	}
	
	/**
	 * Sets a Locale defined name and value.
	 * @param name The defined name to set.
	 * @param value  The value to set the defined name to.
	 * @throws CellException If the name or value is invalid.
	 */
	public void setDefinedNameLocal(String name, String value) 
		throws CellException {
			m_bookModel.setDefinedNameLocal(name, value);
		}
    
    /**
       Set whether the ENTER key will move down past the last column or row
       @param flag sets whether ENTER moves downward after cell entry.
       @see #isEnterMovesDown
       @see #getMaxCol
       @see #getMaxRow
      	 */
	protected void setEnterMovesDown(boolean flag) {
		m_bookModel.setEnterMovesDown(flag);
	}

	/**
	   Set a the contents of a text entry into a cell.  An entry is a string representation of a
	   cell value.  Cell formatting attributes
	   may cause the value stored to be different as the entered string.
	   @param row The row of the cell to set the entry to.
	   @param col The column of the cell to set the entry to.
	   @param sheet The sheet number to set the entry to.
	   @param entry The string value entry to place into the cell.
	   @throws CellException on failure including String or Formula Parsing error.
	   @see #setText
	   	 */
	public void setTextAsValue(int row, int col, int sheet, String entry)
		throws CellException {
		// Sheet moved to the front for the model, as in the other sheet-aware setters.
		m_bookModel.setEntry(sheet, row, col, entry);
	}

	/**
	   Set a the contents of a text entry into a cell.  An entry is a string representation of a
	   cell value.  Cell formatting attributes
	   may cause the value stored to be different as the entered string.
	   @param range The reference of the cell to set the entry to.
	   @param entry The string value entry to place into the cell.
	   @throws CellException on failure including String or Formula Parsing error.
	   @see #setText
	   	 */
	public void setTextAsValue(String range, String entry)
		throws CellException {
		m_bookModel.setEntry(range, entry);
	}
    
	   /**
		Set a the contents of a text entry into a cell.  An entry is a string representation of a
		cell value.  Cell formatting attributes
		may cause the value stored to be different as the entered string.
		@param row The row of the cell to set the entry to.
		@param col The column of the cell to set the entry to.
		@param entry The string value entry to place into the cell.
		@throws CellException on failure including String or Formula Parsing error.
		@see #setText
			 */
		public void setTextAsValue(int row, int col, String entry)
			throws CellException {
			m_bookModel.setEntry(row, col, entry);
		}
    /**
	   Set a the contents of a text entry into the active cell.  An entry is a string representation of a
	   cell value.  Cell formatting attributes
	   may cause the value stored to be different as the entered string.
	   @param entry The string value entry to place into the cell.
	   @throws CellException on failure including String or Formula Parsing error.
	   @see #setText
	   	 */
    public void setTextAsValue(String entry)
        throws CellException{
        m_bookModel.setEntry(getActiveRow(), getActiveCol(), entry);
    }



       /** Sets the extra color index (used for pattern colors).
		@param idx color index of the extra color.
	*/
	public void setExtraColorIndex(int idx){
		sheetViewInfo().setExtraColor(idx);
	}

    /** Set the extra (pattern) color of the view background (outside worksheet).
		@param color the extra color.
		@see java.awt.Color
	*/
	public void setExtraColor(Color color) {
		getLock();
		// Same as setBackGroundColor: the extra color is matched to the nearest palette index.
		int idx = palette().getNearestPaletteIndex(color.getRGB(), 2);
		sheetViewInfo().setExtraColor(idx);
		releaseLock();
	}

	 /**
		Set the filename of the book model
		@param filename the filename of the book model
		*/
	protected void setFileName(String filename)
		throws IOException {
		m_bookModel.setFileName(filename);
	}
	/**
	   Fix the specified column.
	   @param col column number of the fixed column.
	  	@throws CellException on invalid col.
	  */
	public void setFixedCol(int col) throws CellException {
		m_bookModel.setFixedCol(col);
		}
    
    /**
       set the number of columns fixed.
       @param count specifies how many columns are fixed
       @throws CellException on invalid count
     */
    public void setFixedCols(int count)
    throws CellException {
        m_bookModel.setFixedCols(count);
    }
    /**
     * Set the number of fixed columns of a worksheet.
     * @param count The number of fixed columns of the worksheet.
     * @param iSheet The sheet to set.
     * @throws CellException 
     */
    public void setFixedCols(int count, int iSheet)
	    throws CellException {
	        m_bookModel.setFixedCols(count, iSheet);
	}
   /**
	Fix a specified row.
	@param row row number of the row to be set fixed.
	@exception CellException	invalid row specified
	 */
	public void setFixedRow(int row) throws CellException {
		m_bookModel.setFixedRow(row);
	}

    /**
       Set the number of rows fixed.
   * @param count Number of rows to set fixed.
   * @exception CellException Invalid row specified.
     */
    public void setFixedRows(int count)
        throws CellException {
        m_bookModel.setFixedRows(count);
    }
    /**
     * Set the number of fixed rows of a worksheet.
     * @param count The number of fixed rows of the worksheet.
     * @param iSheet The sheet to set.
     * @throws CellException 
     */
    public void setFixedRows(int count, int iSheet)
	    throws CellException {
	        m_bookModel.setFixedRows(count, iSheet);
	}
   
	/** 
	 * Set whether the editing mode is format paint
     * mode.
     * @param on Whether format paint mode is on.
     * @throws CellException
     */
    public void setFormatPaintMode(boolean on)
        throws CellException {
        m_bookModel.setFormatPaintMode(on);
    }

	/**
	 * Set the formula into a cell of the specified sheet.
	 * @param row The row
	 * @param col The column
	 * @param sheet The sheet number
	 * @param formula The formula to be set.
	 * @throws CellException on failure.
	 */
    public void setFormula(int row, int col, int sheet, String formula) 
            throws CellException {
        m_bookModel.setFormula(sheet, row, col, formula);	
    }
	/**
	Set the formula into the cell of the current sheet.
	@param row The row
	@param col The column
	@param formula The formula to be set.
	@exception CellException on failure.
	*/
	public void setFormula(int row, int col, String formula)
         throws CellException {
        m_bookModel.setFormula(row, col, formula);
	}
   
	/**
	Set an array formula into the specified range.
	@param row1 Row to start range
	@param col1 Column to start range
	@param row2 Row to end range
	@param col2 Column to end range
	@param formula The formula to set the cells to.
	@exception CellException on failure.
	*/
	public void setArrayFormula(int row1, int col1, int row2, int col2, String formula)
         throws CellException {
        m_bookModel.enterArrayFormula(row1, col1, row2, col2, formula);
	}
    /**
    Set the formula into the active cell.
    @param formula The formula to be set.
    @throws CellException on failure
      */
	public void setFormula(String formula)
	throws CellException {
		m_bookModel.setFormula(formula);
	}
    /**
	Set the formula into the cell by passing the row and column coordinates.
	@param row the row of the cell
	@param col the column of the cell
	@param sheet the sheet number of the cell
	@param formula the formula to be set to the cell.
	@throws CellException on failure
	 */
	public void setFormulaLocal(int row, int col,  int sheet, String formula)
	throws CellException {
		m_bookModel.setFormulaLocal(sheet, row, col, formula);
	}
     /** Set a formula into the cell by passing the row, and column coordinates.
         @param row 
         @param col
         @param formula The formula to be set.
        @exception CellException
   */
	public void setFormulaLocal(int row, int col, String formula)
	throws CellException {
		m_bookModel.setFormulaLocal(row, col, formula);
	}
	
	/**
	   Set a formula into the active cell.  The formula is coming in local using the current Locale
	   language.
	   @param formula Formula string to set.
	   @throws CellException on failure.
	     */
	public void setFormulaLocal(String formula) throws CellException {
		m_bookModel.setFormulaLocal(formula);
	}
	/**
	*Sets the group name of the book.
	 * @param x new String
	 * @throws CellException
	 * @see #getGroup
	*/
	public void setGroup(String x) throws CellException {
		m_bookModel.setGroup(x);
	}
	/**
	   Set the height of column headers.
	   @param headerheight the height of column headers
	     */
	public void setHeaderHeight(int headerheight) throws CellException {
		m_bookModel.setHeaderHeight(headerheight);
	}
	
	/**
		Set the header selection for column and row headers
		@param colHeader whether column header is selected
		@param rowHeader whether row headers are selected.
		@param cornerHeader whether the cornerHeader is selected.
	*/
	public void setHeaderSelection(boolean colHeader, boolean rowHeader, boolean cornerHeader){
		// The model takes the row header flag before the column header flag, the reverse of this
		// method's parameters.
		m_bookModel.setHeaderSelection(rowHeader, colHeader, cornerHeader);	
	}


	/**
	   Set current width of row headers.
	   @param width the current width of row headers.
	     */
	public void setHeaderWidth(int width) throws CellException {
		m_bookModel.setHeaderWidth(width);
	}
	/**
	   Set to true if calculation should iterate
	   @param iterationEnabled whether to calculation should iterate
	     */
	public void setIterationEnabled(boolean iterationEnabled) {
		m_bookModel.setIterationEnabled(iterationEnabled);
	}

	 /**
	  * Set the maximum number of iterations to use in interative calculations. 
	  @param maxIterations maximum number of iterations
	     */
	public void setIterationMax(int maxIterations) {
		m_bookModel.setIterationMax(maxIterations);
	}
	
	/**
	   Set the maximum change factor in iterative calculations
	   @param change maximum change in calculation.
	     */
	public void setIterationMaxChange(double change) {
		m_bookModel.setIterationMaxChange(change);
	}
	
	/**
	   Set the current leftmost visible column of the spreadsheet
	   @param col left column of the spreadsheet view
	   @throws CellException on invalid column
	     */
	public void setLeftCol(int col)
	throws CellException {
		m_bookModel.setLeftCol(col);
	}
    /**
       Set the cell to contain a logical	 
	   @param row the row of the cell of interest
	   @param column number the cell of interest
	   @param sheet the sheet number of the cell
	   @param isLogical the logical value to place into the specified cell
   	 @throws CellException
   	 */
	public void setLogical(int row, int column,  int sheet, boolean isLogical)
	throws CellException {
        m_bookModel.setLogical(sheet, row, column, isLogical);
	}

    /**
	   Set a logical value into the specified cell
	   @param row The row of the cell of interest
	   @param column The column number of the cell of interest
	   @param isLogical The logical value to place into the specified cell.
	  	@throws CellException
      */
	public void setLogical(int row, int column,   boolean isLogical)
	throws CellException {
        m_bookModel.setLogical(row, column, isLogical);
	}
    
    /** Set a logical value into the active cell
  	@param logical the logical value to place into the active cell.
	@throws CellException
    */
    public void setLogical(boolean logical)
    throws CellException {
        m_bookModel.setLogical(getActiveRow(), getActiveCol(), logical);
    }

	/**
   *Set the maximum allowed column in the model.
   * @param col The maximum alllowed column in the model.
   * @throws CellException on invalid column.
	  */
	public void setMaxCol(int col)
	throws CellException {
		m_bookModel.setMaxCol(col);
	}
	/**
   Set the maximum allowed row in the model.
   @param row the maximum allowed row in the model.
   @throws CellException on invalid row.
	  */
	 public void setMaxRow(int row) throws CellException {
        m_bookModel.setMaxRow(row);
     }

	/**
   Set the new minimum column in the model.
   @param col the minimum allowed column in the model.
   @throws CellException on invalid column.
	  */
	 public void setMinCol(int col) throws CellException {        
		m_bookModel.setMinCol(col);
     }
    /**
       Set the minimum allowed row in the model.
       @param row the minimum allowed row in the model.
   @throws CellException on invalid row.
   	  */
	public void setMinRow(int row) throws CellException {
		m_bookModel.setMinRow(row);
    }
    /** 
      Set the editing mode.
       @param mode the editing mode.
       @throws CellException on invalid mode.
    */
	 public void setMode(short mode)
	 throws CellException {
         m_bookModel.setMode(mode);
     }
      /**
      Gets the number of sheets in the current book
      @return the number of sheets.
    */
    public int getNumSheets() {
        return m_bookModel.getNumSheets();
    }
    
    /**
     * Get the number of sheets in the workbook.
     */
    public int getSheetsCount() {
        return m_bookModel.getNumSheets();
    }
	/** Sets the number of sheets in the current workbook
	@param sheets the number of sheets.
	@throws CellException on invalid sheets param
*/
    public void setNumSheets(int sheets)
    throws CellException{
       m_bookModel.setNumSheets(sheets);
    }

    /**
     * Set the number of sheets in the workbook.
     * @param sheets Number of sheets in the workbook.
     */
    public void setSheetsCount(int sheets)
    throws CellException {
       m_bookModel.setNumSheets(sheets);
    }
     /**
   *Set the specified cells number value to the workbook.
   * @param row the row of the cell.
   * @param col The column of the cell.
   * @param value the numeric value of the cell.
   * @throws CellException
   */
	public void setNumber(int row, int col, double value)
	 throws CellException {
        m_bookModel.setNumber(row, col, value);
	}
   /**
   Set the number into the specified cell
   @param row the row of the cell.
   @param col The column of the cell.
   @param sheet the sheet number of the cell
   @param value the double value of the cell.
   
   @throws CellException
   */
	public void setNumber(int row, int col, int sheet, double value)
	 throws CellException {
        m_bookModel.setNumber(sheet, row, col, value);
	}
    /**
	Set the number into the active cell.
	@param value the number to set.
	@throws CellException
   */
	public void setNumber(double value)
	 throws CellException {
        m_bookModel.setNumber(getActiveRow(), getActiveCol(), value);
	}
    /**
       Sets a palette entry
       @param index Palette offset of color.
       @param color The color object for the entry.
       @throws CellException on invalid index
   	*/
	public void setPaletteEntry(int index, Color color)
	 throws CellException   {		
        // The index goes to the model unchanged, while getPaletteEntry adds 8 before it reads.
        m_bookModel.setPaletteRGB(index, color.getRed(), color.getGreen(), color.getBlue());
	}
    /**
       Set the polygon edit mode.
       @param mode the polygon edit mode.
      */
	public void setPolyEditMode(short mode) 
    throws CellException {
		m_bookModel.setPolyEditMode(mode);
    }
	
	/**
	   Set whether values are used with the precision as displayed.
	 * @param precisionAsDisplayed whether precision as displayed is on.
	 */
	public void setPrecisionAsDisplayed(boolean precisionAsDisplayed) {
		m_bookModel.setPrecisionAsDisplayed(precisionAsDisplayed);
	}
    /**
       Set the print area to current selection on the active sheet.
	   @exception CellException
	    */
	public void setPrintArea() throws CellException {
		m_bookModel.setPrintArea();
	}
    
    /**
	   Set the print area for the current active sheet.
	   @param prtArea range reference of print area.
	   @exception CellException
	   @see #getPrintArea
	   @see #setPrintArea
	     */
	public void setPrintArea(String prtArea) throws CellException {
		m_bookModel.setPrintArea(prtArea);
	}
	
	/**
	   Set the print area for the current active sheet.
	   This method expects that the range is in the Locale language.
	   @param prtArea range reference of print area.
	   @exception CellException
	   @see #getPrintAreaLocal
	     */
	public void setPrintAreaLocal(String prtArea) throws CellException {
		m_bookModel.setPrintAreaLocal(prtArea);
	}

	/**
	   Set the bottom print margin
	   @param bottomMargin specifies the desired bottom margin.
	*/
	public void setPrintBottomMargin(double bottomMargin) {
		m_bookModel.setPrintBottomMargin(bottomMargin);
	}
	
	/**
 		Sets printing with column headings
 		@param printColHeading whether to print column headings.
   		@see #isPrintColHeading
	 */
	public void setPrintColHeading(boolean printColHeading) {
		m_bookModel.setPrintColHeading(printColHeading);
	}
	
	/**
	 * Set the footer for printing.
	 * @param text Footer to print.
	 */
	public void setPrintFooter(String text) {
		m_bookModel.setPrintFooter(text);
	}
	
	/**
	 * Set the footer margin for printing.
	 * @param margin The footer margin.
	 */
	public void setPrintFooterMargin(double margin) {
		m_bookModel.setPrintFooterMargin(margin);
	}

	/**
	 * Sets whether grid lines will be printed.
	 * @param printGridLines whether to print grid lines.
	*/
	public void setPrintGridLines(boolean printGridLines) {
		m_bookModel.setPrintGridLines(printGridLines);
	}
	
	/**
	   Set whether print output is centered horizontally on the page.
	   @param printHCenter whether to center the printing horizontally.
	     */
	public void setPrintHCenter(boolean printHCenter)
		 {
			 m_bookModel.setPrintHCenter(printHCenter);
		 }

     /**
	 * 	Sets the current print header format
	 * 	@param header New header text to set.
	 *	@see #getPrintBottomMargin
	 *	@see #getPrintFooter
	 *	@see #getPrintLeftMargin
	 *	@see #getPrintRightMargin
	 *	@see #getPrintTopMargin
	 *	@see #setPrintBottomMargin
	 *	@see #setPrintFooter
	 *	@see #setPrintLeftMargin
	 *	@see #setPrintRightMargin
	 *	@see #setPrintTopMargin
	 *	*/
	public void setPrintHeader(String header) {
		m_bookModel.setPrintHeader(header);
	}

	/**
	 *  Set the header margin for printing.
	  * @param margin The header margin.
	 */
	public void setPrintHeaderMargin(double margin) {
		m_bookModel.setPrintHeaderMargin(margin);
	}

	/**
	 *  Set the print orientation to landscape
	 * or portrait mode
	  *	@param landscape  true to set landscape, false for portrait mode
	 */
	public void setPrintLandscape(boolean landscape) {
		m_bookModel.setPrintLandscape(landscape);	
	}	
	   /**
		   Set the left print margin.
		   @param leftMargin specifies the desired left margin width.
		*/
	    public void setPrintLeftMargin(double leftMargin) {
			m_bookModel.setPrintLeftMargin(leftMargin);	
		}


	/**
	   Set whether print order is left to right rather than top to bottom.
	   @param printLeftToRight whether print order is left to right.
	     */
	public void setPrintLeftToRight(boolean printLeftToRight) {
		m_bookModel.setPrintLeftToRight(printLeftToRight) ;
	}

	/** Turns on and off printing in no color mode
	 @param printNoColor whether Mirafen will print in no color mode.
	*/
	public void setPrintNoColor(boolean printNoColor) {
		m_bookModel.setPrintNoColor(printNoColor);
	}
	/**
	   Set the right print margin.
	   @param rightMargin specifies the desired right margin width.
	*/
	public void setPrintRightMargin(double rightMargin) {
		m_bookModel.setPrintRightMargin(rightMargin);
	}

    /**
    Sets printing with row headings
    @param printRowHeading whether to print row headings.
      @see #isPrintRowHeading
      */
	public void setPrintRowHeading(boolean printRowHeading) {
		m_bookModel.setPrintRowHeading(printRowHeading);
	}
    
    /**
       Set the current scale for printing percent when Mirafen is not set to scale to fit.
       @param printScale the print scale percentage of scaling to use.
       @throws CellException on invalid scale
       @see #getPrintScale
       @see #getPrintScaleFitHPages
       @see #getPrintScaleFitVPages
       @see #isPrintScaleFitToPage
       @see #setPrintScaleFitHPages
       @see #setPrintScaleFitToPage
       @see #setPrintScaleFitVPages
         */
	public void setPrintScale(int printScale)
	throws CellException {
		m_bookModel.setPrintScale(printScale);
	}
    
    /**
       Set the print scaling parameters.
       @param printScale the print scale in percentage
       @param fitToPage whether to use fit to pages scaling
       @param fitToPageHPages number of horizontal pages
       @param fitToPageVPages number of vertical pages
      @throws CellException on invalid scaling parameters.
     */
	public void setPrintScale(int printScale, boolean fitToPage, int fitToPageHPages, 
							int fitToPageVPages)
	throws CellException {
       m_bookModel.setPrintScale(printScale, fitToPage, fitToPageHPages, fitToPageVPages);
    }
    
    /**
       Set how many pages wide the printing should fit.
       @param printScaleFitToHPages the number of horizontal pages
       @throws CellException on invalid argument
       @see #getPrintScale
       @see #getPrintScaleFitHPages
       @see #getPrintScaleFitVPages
       @see #isPrintScaleFitToPage
       @see #setPrintScale
       @see #setPrintScaleFitToPage
       @see #setPrintScaleFitVPages
       
      */
    public void setPrintScaleFitHPages(int printScaleFitToHPages)
    	throws CellException {
        m_bookModel.setPrintScaleFitHPages(printScaleFitToHPages);
    }
    
    /**
       Set whether printing is scaled to fit the specified number of pages.
       @param printScaleFitToPage whether fit to page printing is on.
       @see #getPrintScale
       @see #getPrintScaleFitHPages
       @see #getPrintScaleFitVPages
       @see #isPrintScaleFitToPage
       @see #setPrintScale
       @see #setPrintScaleFitHPages
       @see #setPrintScaleFitVPages
    */
    public void setPrintScaleFitToPage(boolean printScaleFitToPage) {
        m_bookModel.setPrintScaleFitToPage(printScaleFitToPage);
    }
    
      
      /**
       Set how many pages tall the printing should fit.
       @param printScaleFitToVPages number of vertical pages
       @throws CellException on invalid argument;
       @see #getPrintScale
       @see #getPrintScaleFitHPages
       @see #getPrintScaleFitVPages
       @see #isPrintScaleFitToPage
       @see #setPrintScale
       @see #setPrintScaleFitHPages
       @see #setPrintScaleFitToPage
      */
    public void setPrintScaleFitVPages(int printScaleFitToVPages)
    throws CellException {
        m_bookModel.setPrintScaleFitVPages(printScaleFitToVPages);
    }
	
   	
	/**
	   Set ranges to repeat on the each print page.
	   format of ranges are specified as
	   rows and/or columns on the active sheet.
	   $1:$2, $A:$B for rows one through two for all pages, and columns A-B for
	   all pages.
	   @param titles The range(s) of colum/row titles repeated on each page
	   @exception CellException
	   @see #getPrintTitles
	   @see #setPrintTitlesLocal
	     */
	public void setPrintTitles(String titles)
	 throws CellException {
		m_bookModel.setPrintTitles(titles);
	}
    
    /**
       Set ranges to repeat on the each print page.
       @throws CellException
       @see #getPrintTitles
       @see #setPrintTitles
         */
	public void setPrintTitles() throws CellException {
		m_bookModel.setPrintTitles();
	}
	
	/**
	   Set ranges to repeat on the each print page for the active sheet
	   format of ranges are specified as
	   rows and/or columns on the active sheet.
	   $1:$2, $A:$B for rows one through two for all pages, and columns A-B for
	   all pages.
	   @param titles the range of colum/row titles repeated on each page
	   @exception CellException
	   @see #getPrintTitles
	   @see #setPrintTitles
	     */
	public void setPrintTitlesLocal(String titles)
		throws CellException {
			m_bookModel.setPrintTitlesLocal(titles);
		}
	
	/**
	 *  Set the top print margin.
	  * @param margin The top margin.
	 */
	public void setPrintTopMargin(double margin) { 
		m_bookModel.setPrintTopMargin(margin);
	}

    /**
       Set whether Mirafen does vertical centering of data on each printed page.
       @param printV whether to do vertical print centering
         */
	public void setPrintVCenter(boolean printV) {
		m_bookModel.setPrintVCenter(printV);
	}
	
	/**
	   Set the paper size for printing.
	   @param printPaperWidth width of paper
	   @param printPaperHeight height of paper
	   @throws CellException on invalid paper width or height.
	     */
	public void setPrintPaperSize(int printPaperWidth, int printPaperHeight)
	throws CellException {
        m_bookModel.setPrintPaperSize(printPaperWidth, printPaperHeight);
	}
	
    
    /**
       Set the current setting for allowing the View to repaint
       @param flag the current state for allowing the View to repaint.
       @see #isRepainting
	     */
	public void setRepainting(boolean flag) {
		m_bookModel.setRepaint(flag);	
	}
	/**
	   Set the current row of the control
	   @param row the current row of the control
	   @throws CellException on invalid row
   	  */
	public void setRow(int row)
	throws CellException {
		m_bookModel.setRow(row);
	}
	
	/**
	   @param headerSelected sets whether the entire row is selected.
	     */
	public void setRowHeaderSelected(boolean headerSelected) {
		m_bookModel.setRowHeaderSelected(headerSelected);
	}
	
   

	/**
	   Set the height of a specified row.
	   The height units is in twips (1440th of an inch).
	   @param row row number of the row to set the height.
	   @param height the height to set.
   	   @throws CellException on invalid row
	   */
	public void setRowHeight(int row, int height)
	throws CellException {
		m_bookModel.setRowHeight(row, height);
	}
	public void setRowHeight(int firstRow, int lastRow, int height,  
						boolean updateSetting, boolean customSetting) 
	throws CellException {
		m_bookModel.setRowHeight(firstRow, lastRow, height, updateSetting, customSetting);
	}
	/**
		Adjust the height of the rows in the provided range to accommodate all the data.
		@param firstRow the first cell row of the range
		@param lastRow the last cell row of the range
    	@throws CellException on invalid row
		*/
	public void setRowHeightAuto(int firstRow, int lastRow, int startingVisibleColumn, int endingVisibleColumn,
					boolean allowGrow) throws CellException {
		m_bookModel.setRowHeightAuto(firstRow, lastRow, startingVisibleColumn, endingVisibleColumn, allowGrow);
	}
	
	/**
	 * Set whether the row height is adjusted automatically.
	 * @param row The row.
 	 * @param autoHeight Whether the height of a row is set automatically
	 * @see #isRowHeightAutomatic
	 */
	public void setRowHeightAutomatic(int row, boolean autoHeight) throws CellException {
		m_bookModel.setRowHeightAutomatic(row, autoHeight);
	}
	
	/** Hide a set of rows from the sheet. 
     * @param firstRow The first row of the range of rows to hide
     * @param lastRow The last row of the range of rows to hide
     * @param hidden Whether the rows are hidden
     * @throws CellException
     */
	public void setRowHidden(int firstRow, int lastRow,  boolean hidden) throws CellException {
		m_bookModel.setRowHidden(firstRow, lastRow,  hidden);
	}

	/**
	 * Set whether a sheet row is hidden.
	 * @param row The row to hide.
	 * @param hidden Whether a sheet row is hidden.
	 * @throws CellException if the row is invalid.
	 * @see #setRowHidden(int, int, boolean)
	 */
    public void setRowHidden(int row, boolean hidden)
        throws CellException {
    	m_bookModel.setRowHidden(row, hidden);
    }
   
    /**
     * Set whether row mode is in use.
     * @param rowMode Whether row mode is in use.
     */
	protected void setRowMode(boolean rowMode) {
		m_bookModel.setRowMode(rowMode);
	}
    /**
    *Sets a row's text.
		@param row the row whose text shall be set
		@param text text to set
 	* @throws CellException
	*/
	 public void setRowText(int row, String text)
			 throws CellException {
		m_bookModel.setRowText(row, text);
	 }
	 
	 /** 
	  * Set the the outline level for a range of rows.
	  * @param row1 The first row of the range of rows to expand.
	  * @param row2 The last row to expand/contract.
	  * @param level The row level.
	  * @param isCollapsed The collapse state of the rows.
	  * @throws Exception If row or level is invalid.
	  */
	 public void setRowOutlineLevel(int row1, int row2, int level, boolean isCollapsed) 
  		throws Exception {
  			m_bookModel.setRowOutlineLevel(row1, row2, level, isCollapsed);
  		}
	
	 /**
	  * Get the row outline level for a given sheet row.
	  * @param row The row number to find the outline level for.
	  * @return The outline level.
	  * @throws Exception If the row is invalid.
	  */
	 public int getRowOutlineLevel(int row) throws Exception {
		 return m_bookModel.getRowOutlineLevel(row);
	 }

	 /**
	   * Set whether summary rows should appear before or after the 
	   * detail rows.
	   * @param isSummaryRowsBeforeDetail Whether summary rows appear before detail
	   * rather than after.
	   */
	  public void setSummaryRowsBeforeDetail(boolean isSummaryRowsBeforeDetail) {
	  		m_bookModel.setRowSummaryBeforeDetail(isSummaryRowsBeforeDetail);
	  	}
	  	
	  	/**
	  	 * @return True if summary rows appear before detail rows.
	  	 */
	  	public boolean isSummaryRowsBeforeDetail() {
	  		return m_bookModel.isRowSummaryBeforeDetail();
	  	}

	/**
	 *Sets whether the view scrolls to the last row/col
	 @param scrollToLastRC whether the view scrolls to the last row/col.
	*/
	public void setScrollToLastRC(boolean scrollToLastRC) {
		m_bookModel.setScrollToLastRC(scrollToLastRC);	
	}
	/**
	   Set the ending column of the select range
	   @param endCol the ending column of the selected range
	    @throws CellException
	     */
	public void setSelEndCol(int endCol) throws CellException {
		m_bookModel.setSelEndCol(endCol);
	}
	/**
	   Sets the ending row of the selected range.
	   @param endRow the ending row of the selected range
	     */
	 public void setSelEndRow(int endRow) throws CellException {
         m_bookModel.setSelEndRow(endRow);
     }
	/**
   Sets the starting column of the current selected range
   @param startCol the starting column of the current selected range
   @see #getSelEndCol
   @see #getSelEndRow
   @see #getSelStartRow
   @see #setSelection
   @see #setSelEndCol
   @see #setSelEndRow
 @throws CellException
 */
	 public void setSelStartCol(int startCol) throws CellException {
        m_bookModel.setSelStartCol(startCol);
     }
    
	/**
   Sets the starting row of the current selected range
   @param startRow the starting row of the current selected range.
   @see #getSelEndCol
   @see #getSelEndRow
   @see #getSelStartRow
   @see #setSelection
   @see #setSelEndCol
   @see #setSelEndRow
   @see #setSelStartCol
 @throws CellException
    */
	 public void  setSelStartRow(int startRow) throws CellException {
        m_bookModel.setSelStartRow(startRow);
     }
    
    /**
     *Selects the range of cells specified.
      @param row1 starting row of range
      @param col1 the starting column of range
      @param row2 the ending row of range
      @param col2 the ending column of the range
      
    	 @throws CellException
     */
	public void setSelection(int row1, int col1, int row2, int col2) throws CellException {
		m_bookModel.setSelection(row1, col1, row2, col2);
	}	
	/**
   Selects the specified range.
   @param ref Range reference of the CellRanges.
   @throws CellException
     */
	public void setSelection(RangeRef ref)
		throws CellException {
			m_bookModel.setSelection(ref);
		}
	/**
    Selects the specified range.
	@param selrange Range reference of the CellRanges if any.
   	@throws CellException
    */
	public void setSelection(String selrange)
		throws CellException {
			m_bookModel.setSelection(selrange);
		}
    /**
	Selects the specified range in Locale form.
	@param selrange The range reference of the CellRanges if any.
	@throws CellException
   */
	public void setSelectionLocal(String selrange)
		throws CellException {
			m_bookModel.setSelectionLocal(selrange);
		}
    
	/**
   Set the current sheet of the view.
    @param sheet the number of the current active sheet (0-based)
  @throws CellException on invalid sheet index.
	 */
       public void setSheet(int sheet)
               throws CellException{
               m_bookModel.setSheet(sheet);
               
     }
    /**
       Set the name of a sheet.
       @param sheet Sheet number (0-based).
       @param name New name of the sheet specified
       @throws CellException if sheet index is invalid.
     */
	 public void setSheetName(int sheet, String name)
         throws CellException{
           m_bookModel.setSheetName(sheet, name);
     }

	public void setSheetSelected(int sheet, boolean flag) throws CellException {
		m_bookModel.setSheetSelected(sheet,  flag);
	}
	
	/**
     Set whether to show column headers on the spreadsheet view.
      @param showColHeading sets whether to show column headers
         */
	public void setShowColHeading(boolean showColHeading) {
		m_bookModel.setShowColHeading(showColHeading);
	}
	
	/**
	  Set whether to show editBar on the spreadsheet view.
	  @param showEditBar whether to show edit bar.
	 */
	 public void setShowEditBar(boolean showEditBar)
	 {
		m_bookModel.setShowEditBar(showEditBar);
	 }
	 
	/**
	 * Set whether to show cell reference in the edit bar.
	 * @param showEditBarCellRef Sets whether to show cell 
	 * reference address in the edit bar.
	 */
	public void setShowEditBarCellRef(boolean showEditBarCellRef) {
		m_bookModel.setShowEditBarCellRef(showEditBarCellRef);
	}
	
	/**
	 * Sets whether formulas are shown in the cells rather than 
	 * the results.
	 * @param showFormulas Whether formulas are shown in the cells rather than the results.
	 */
	public void setShowFormulas(boolean showFormulas) {
		m_bookModel.setShowFormulas(showFormulas);
	}
	 
	 /**
	    Set whether to show grid lines on the spreadsheet view.
	    @param showGridLines sets whether to show grid lines
	      */
	public void setShowGridLines(boolean showGridLines) {
		m_bookModel.setShowGridLines(showGridLines);
	}
	/**
	   Set the current setting for showing row headers on the spreadsheet view.
	   @param showRowHeading sets whether to show row headings
	     */
	public void setShowRowHeading(boolean showRowHeading) {
		m_bookModel.setShowRowHeading(showRowHeading);
	}
	/** Set the current setting for showing selections.
	@param showSelectionsFlag sets how selections are shown
	@throws CellException
	*/
	public void setShowSelections(short showSelectionsFlag)
	throws CellException {
		m_bookModel.setShowSelections(showSelectionsFlag);  
	}
	
	/**
	   Set whether to show type markers.
	   @param showTypeMarkers Whether to show type markers.
	     */
	public void setShowTypeMarkers(boolean showTypeMarkers) {
		m_bookModel.setShowTypeMarkers(showTypeMarkers);
	}

	/**
	   Set the current setting for showing sheet tabs on the spreadsheet view.
	   @param showTabsFlag sets whether to show sheet tabs, and where
	     */
	   
	public void setShowTabs(short showTabsFlag)
		throws CellException {
		m_bookModel.setShowTabs(showTabsFlag);
	} 

    /**
       Set the current setting for showing horizontal scroll bar.
       @param showHScroll sets whether to show horizontal scroll bar
       @throws CellException on invalid showHScroll param
         */ 
     public void setShowHScrollBar(short showHScroll)
					 throws CellException {
			 m_bookModel.setShowHScrollBar(showHScroll);
	}
    
	/**
   Set the current setting for showing vertical scroll bar.
   @param showVScrollFlag sets whether the vertical scroll bar is on
   @throws CellException on invalid showVScroll param
     */
	 public void setShowVScrollBar(short showVScrollFlag)
         throws CellException {
		 m_bookModel.setShowVScrollBar(showVScrollFlag);
	}

	/**
	   Set whether to show values of zero ("0") in the spreadsheet.
	   @param showZeroValues whether to display zero value numbers.
	*/
	public void setShowZeroValues(boolean showZeroValues) {
		m_bookModel.setShowZeroValues(showZeroValues);
	}
	/**
	   Enter tabbed text starting at the specified cell.
	   @param row the starting row
	   @param col the starting column
 	   @param fromClip whether to use the clipboard (TRUE) or the local
       buffer (FALSE)
       @param string the tabbed text
       @return reference range of cell entry
       @throws CellException
       @see #setText
       @see #setTextAsValue
     */
	 public RangeRef setTabbedText(int row, int col, boolean fromClip, String string)
        	 throws CellException {
         return m_bookModel.setTabbedText(row, col, fromClip, string);
     }
    
    /**
	*Sets the text of the specified cell.
		@param text text to set
 	* @throws CellException
		@see #setText
		@see #getText
	*/
	public void setText(int row, int col, int sheet, String text)
			 throws CellException {
		m_bookModel.setText(sheet, row, col, text);
	 }
	/**
     	*Sets the text of the specified cell.
		@param text text to set
 		@throws CellException
		@see #setText
		@see #getText
	*/
	 public void setText(int row, int col, String text)
			 throws CellException {
		m_bookModel.setText(row, col, text);
	 }

 	/**
     	 *Sets the text of the current active cell
	   @param text text to set
    	 @throws CellException
	   @see #setText
	   @see #getText
	*/
	public void setText(String text)
			 throws CellException {
		 m_bookModel.setText(getActiveRow(), getActiveCol(), text);
	 }


    /**
	Sets whether the top left header is selected.
	@param selected Whether the top left header is selected.
	*/
    protected void setTopLeftHeaderSelected(boolean selected) {
            m_bookModel.setTopLeftHeaderSelected(selected);
    }


	/**
	*Sets the text of the top/left header cell.
     * @param topLeft The text of the top/left header cell.
	*/
	protected void setTopLeftText(String topLeft)
		throws CellException {
			
			m_bookModel.setTopLeftText(topLeft);
		}
	/** Set the currently visible top row of the spreadsheet
	@param topRow top row of the spreadsheet view
	@throws CellException on invalid row	
	*/
	public void setTopRow(int topRow)
	throws CellException {
		m_bookModel.setTopRow(topRow);
	}
    
    /**
   Set the name of the model workbook
   @param name name of the workbook
   @see #getWorkbookName
     */
	public void setWorkbookName(String name) {
		m_bookModel.setWorkbookName(name);
	}
    
    /**
       Shows the active cell in the view, scrolling the current view if necessary.
       @throws CellException
     */
	public void showActiveCell() throws CellException {
		m_bookModel.showActiveCell();
	}
   
  public void showError( String strError )
  {
    messageBox( strError, "Mirafen", (short) 513 );
  }

  public void showError( Throwable ee )
  {
	showError( ee.getMessage() );
  }
  
	/**
	   Sort the range specified by the starting row and column, and the ending row and colum
	   @param row1 starting row of sort range
	   @param col1 starting column of sort range
	   @param row2 ending row of sort range
	   @param col2 ending column of sort range
	   @param ascending true to sort the rows by key columns, false to sort the columns by key rows
	   @param keyColumns the keys, 1-based inside the range; a negative key sorts descending
	   @throws CellException on invalid range
	     */
	public void sort(int row1, int col1, int row2, int col2, boolean ascending, 
					int[] keyColumns)
		throws CellException {
		m_bookModel.sort(row1, col1, row2, col2, ascending, keyColumns);
	}

	/**
	   Sort the range specified by the starting row and column, and the ending row and colum
	   @param row1 starting row of sort range
	   @param col1 starting column of sort range
	   @param row2 ending row of sort range
	   @param col2 ending column of sort range
	   @param ascending true to sort the rows, false to sort the columns (keys as for sort)
	   @param sortCol1 column to sort on first
	   @param sortCol2 column to sort on second
	   @param sortCol3 column to sort on third
	   @throws CellException on invalid range or columns
	     */
	public void sort3(int row1, int col1, int row2, int col2, boolean ascending, 
									int sortCol1, int sortCol2, int sortCol3)
		throws CellException {
		m_bookModel.sort3(row1, col1, row2, col2, ascending, sortCol1, sortCol2, sortCol3);
	}

	/**
	   Start in-cell editing.
	 * @param addChar Whether a character is being added.
	 * @param entryBar Whether to edit in the entry bar.
	 * @param editBar Whether to edit in the edit bar. */ 
	   
	public void startEdit(boolean addChar, boolean entryBar, boolean editBar) {
		m_bookModel.startEdit(addChar, entryBar, editBar);
	}
	
	/**
		Converts the width of a column in Windows style twips units to Excel style character
		units.
	  @param twips The size of the column in Windows twips units.
      @return The size of the column in Excel style character units.
	     */
	public int twipsToCharWidth(int twips) {
		return m_bookModel.twipsToCharWidth(twips);
	}
	
	/**
	 * Return a CellRef for the Cell at twips position x and y.
	 * @param x The x twips position.
	 * @param y The y twips position.
	 * @return The CellRef at the position (x, y).
	 */
	public CellRef twipsToRC(int x, int y) {
		return m_bookModel.twipsToRC(x, y);
	}
	
	
	/** 
	 * Unwinds the recursive lock count held for the
	 * View's thread.
	 * This function should be used with extreme caution and typically within a try/finally structure
	 * @return The previous number of lock(s) held by the calling thread.
	 */
	public int unwindLock() {
		return getView().unwindLock();
	}

	/**
	   Write a range of the workbook to a stream with the specified file type.
	   @param outStr the stream to write to
	   @param startSheet the beginning sheet numbers to write
	   @param endSheet the ending sheet number to write
	   @param fileType the file type to write.
	   @param row starting row of range to be written
	   @param col starting column of range to be written
	   @param endRow ending row of range to be written
	   @param endCol ending column of range to be written
	   @throws IOException
	   @throws CellException
	     */
	protected void write(OutputStream outStr, int startSheet, int row, int col, int endSheet, int endRow, int endCol, short fileType) 
		throws IOException, CellException {
			m_bookModel.write(outStr, startSheet, row, col, endSheet, endRow, endCol, fileType);
		}
    
	/**
		Writes to the output stream in the format specified.
		@param outStr the output stream to use to write the workbook.
		@param fileType the file type to use when saving the worksheet.
	 * @throws IOException
	 * @throws CellException
	 *   	
	*/
	protected void write(OutputStream outStr, short fileType) throws IOException, CellException {
		m_bookModel.write(outStr, fileType);
	}
    
    
	/**
	   Write a range of the workbook to the specified file name with the specified file type.
	   @param fileName the file name to write
	   @param startSheet the beginning sheet numbers to write
	   @param endSheet the ending sheet number to write
	   @param fileType the file type to write.
	   @param row starting row of range to be written
	   @param col starting column of range to be written
	   @param endRow ending row of range to be written
	   @param endCol ending column of range to be written
	   @throws IOException
	   @throws CellException
	     */
	protected void write(String fileName, int startSheet, int row, int col, int endSheet, int endRow, int endCol, short fileType) 
		throws IOException, CellException {
			m_bookModel.write(fileName, startSheet, row, col, endSheet, endRow, endCol, fileType);
		}
    
	/**
		Writes the workbook to a file with the specified file type.
		@param url the file to write to.
		@param recordType the file type to use when writing the workbook.
	 * @throws IOException
	 * @throws CellException
	 *   	
	*/
	public void write(String url, short recordType) throws IOException, CellException {
		m_bookModel.write(url, recordType);
	}

	/** Writes the workbook to a byte array representation of workbook
	@return byte array containing data representing the workbook file.
	@throws IOException
	@throws CellException
		 */
	public byte[] writeToBlob()
		throws IOException, CellException {   
			return m_bookModel.writeToBlob();
		}
	/** Writes the workbook to a URL given as string.
	@param urlstr the url to write.
	@param fileType the file type to use when writing the URL.
	@throws CellException
	@throws IOException
   */
	 public   void writeURL(String urlstr, short fileType)
	 throws IOException, CellException  {
         m_bookModel.writeURL(urlstr, fileType);
     }
	/** Writes the workbook to a URL.
	@param url the URL to write to.
	@param fileType the file type to use when writing to the URL.
	@throws CellException
	@throws IOException
   */
	public     void writeURL(URL url, short fileType)
	 throws IOException, CellException {
		 m_bookModel.writeURL(url, fileType);
	 }

     /**
      * Write a workbook to a file in Excel 97 format.
      * 
      * @param fileName The name of the file to write.
	  * @throws IOException
	  * @throws CellException
      *  */
    public void write(String fileName)
	 throws IOException, CellException {
        // Always writes FileExcel97, whatever the file name extension.
        m_bookModel.write(fileName, FileExcel97);
    }
    /**
       Write the workbook to the specified file as tabbed text.
	   @param fileName file name to write
	   @throws IOException
	   @throws CellException
	     */
	 public void writeCSV(String fileName)
		throws IOException, CellException {
		 // Despite the name, this writes FileTabbedText, which is tab-separated text.
		 m_bookModel.write(fileName, FileTabbedText);
	 }
     
     /**
      * Write the workbook in Excel 97 format to the specified filename with a password.
		@param fileName file name to write
		@param password password for encryption
		@throws IOException
		@throws CellException
      *  */
	 public void write(String fileName, String password)
		throws IOException, CellException {
         m_bookModel.write(fileName, new ML(FileExcel97,
            0, password, null, (short) 2));   
     }
    
     /** Write the current workbook into the specified Stream in Excel 97 format.
 	@param outStr the output stream used to write the workbook
	@throws IOException
	@throws CellException
      */
	public void write(OutputStream outStr)
		throws IOException, CellException {            
            m_bookModel.write(outStr, 
					FileExcel97);
        
    }

      /**
       Write the current workbook as tabbed text into the specified Stream.
       
	   @param outStr the output stream to use to write the workbook.
	   @throws IOException
	   @throws CellException
        */
	 public void writeCSV(OutputStream outStr)
		throws IOException, CellException {
		 m_bookModel.write(outStr, FileTabbedText);
	 }
    
    /**
     * Return a string of the workbook as tabbed text.
		@return the text representing the workbook.
		@throws IOException
		@throws CellException
	 */
	public String toCSV()
	throws IOException, CellException {
		ByteArrayOutputStream outp = new ByteArrayOutputStream();
		// Tab-separated text, not comma-separated.
		m_bookModel.write(outp, FileTabbedText);
		// ByteArrayOutputStream.toString() decodes using the platform default charset.
		return outp.toString();		
	}

    /**
       Write the current workbook into the specified Stream with a password.
	   @param outStr the output stream to use to write the workbook.
	   @param password password for encryption
	   @throws IOException
	   @throws CellException
	     */
	public void write(OutputStream outStr, String password)
		throws IOException, CellException {            
            m_bookModel.write(outStr, new ML(FileExcel97,
                0, password, null, (short) 2));
        }

	  /**
	* Add a hyperlink to a cell range of the current sheet.
	* @param row1
	* @param col1
	* @param row2
	* @param col2
	* @param target Destination of link.  This can be a URL or workbook file name.
	* @param linkType The type of link to be applied.
	* @param remoteWorkbookSelection If targeting a workbook file specifies the cell selection 
	* on the workbook.
	* @throws CellException on failure
	 */
	 public void addHyperlink(int row1, int col1, int row2, int col2,
          String target, int linkType, String remoteWorkbookSelection)
             throws CellException {
       m_bookModel.addHyperlink(m_bookModel.getSheet(), row1, col1, row2, col2,
                 target, linkType, remoteWorkbookSelection);
   }

	 /** Get all links defined on a worksheet */
   public HyperLink[] getHyperlinks(int iSheet) throws CellException {
       IA[] jxHyperlinks = m_bookModel.getHyperlinks(iSheet);
       if (jxHyperlinks == null)
           return new HyperLink[0]; // the model gives null for a sheet without links
       HyperLink[] result = new HyperLink[jxHyperlinks.length];
       for (int i = 0; i < result.length; ++i) {
           result[i] = new HyperLink(jxHyperlinks[i]);           
       }
       return result;
	}

	   /**
	 * Gets the hyperlinks that intersect with a rectangular cell range.
     * @param row1 The first row of the range to look for hyperlinks.
     * @param col1 The first column of the range to look for hyperlinks.
     * @param row2 The last row of the range to look for hyperlinks.
     * @param col2 The last column of the range to look for hyperlinks.
     * @return The array of hyperlinks in the range defined by the rectangle
     * (row1, col1, row2, col2).
     */
    public HyperLink[] getHyperlinks(int row1, int col1, int row2, int col2) {
        IA[] jxHyperlinks = m_bookModel.getHyperlinks(row1, col1, row2, col2);
        if (jxHyperlinks == null) {
            // the model gives null for a range without links
            return new HyperLink[0];
        }
        HyperLink[] result = new HyperLink[jxHyperlinks.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new HyperLink(jxHyperlinks[i]);           
        }
		return result;
    }
    
    /**
     * Get the hyperlink for a row/column of the current sheet.
     * @param row The row of the existing hyperlink.
     * @param col The column of the existing hyperlink.
     * @return The existing hyperlink or a null value if no hyperlink is found.
     */
    public HyperLink getHyperlink(int row, int col) throws Exception {
        IA[] rc = m_bookModel.getHyperlinks(row, col, row, col);
        
        // Returns the first link that intersects the single-cell range, or null when there is none
        // or the model returns null.
        if (rc != null && rc.length != 0) {
            return new HyperLink(rc[0]);
        }
        return null;
	}

	
	/**
	 * Remove a hyperlink object from the current sheet.
	 * @param link The hyperlink object to be removed. This
	 * must be from the current sheet.
	 * */
    public void removeHyperlink(HyperLink link) throws CellException {
        m_bookModel.removeHyperlink(link.I());
    }	
	/** Set the conditional formats to the a worksheet 
	 * 
	 * @param formats An array of condition formats to be set into a sheet.
	 * @throws CellException on invalid format range.
	 */
	public void setConditionalFormats(ConditionFormat[] formats) throws CellException {
		OB[] Condi = new OB[formats.length];
		for (int i = 0; i < formats.length; ++i) {
			Condi[i] = formats[i].I();
		}

		m_bookModel.setConditionalFormats(Condi);
	}
	/** Get the conditional formats of a  worksheet 
	 * 
	 * @return An array of condition formats in the sheet.
	 * @throws CellException on invalid format range.
	 */  
	public ConditionFormat[] getConditionalFormats() 
		throws CellException {
		OB[] getConditionFormats = m_bookModel.getConditionalFormats();
		ConditionFormat[] wgetConditionFormats = new ConditionFormat[getConditionFormats.length];
		for (int i = 0; i < wgetConditionFormats.length; ++i) {
			wgetConditionFormats[i] = new ConditionFormat(getConditionFormats[i]);
		}
		return wgetConditionFormats;
		
	}
	/**
	 * Create a  ConditionFormat to be used and assigned to cells in the current sheet with the right parent.
	 * 	 
	 * @return Condition
	 */
	public ConditionFormat CreateConditionFormat() {
		OB Condi = new OB(m_bookModel.getBook().getSheet(m_bookModel.getSheet()));
		ConditionFormat ret = new ConditionFormat(Condi);
		return ret;
		       
	}
	/**
	 *sets a  DataValidation.
	 * @param parmValid DataValidation
	 * @throws Exception
	 */
	public void setDataValidation(DataValidation parmValid) throws Exception {
		m_bookModel.setDataValidation(parmValid.I());
	}
	/**
	 * Creates a DataValidation with the right parent.
	 * @return DataValidation
	 */
	public DataValidation CreateDataValidation() {
		return new DataValidation(m_bookModel.CreateDataValidation());
	}

	/**
	 * Gets the Validation of a cell of the current sheet .
	 * @param row The row of the cell.
	 * @param col The column of the cell.
	 * @return DataValidation
	 */
	public DataValidation getValidation(int row, int col) {
		LD dataValid = m_bookModel.getValidation(row, col);
		if (dataValid == null)
			return null;
		return new DataValidation(dataValid);
	
	
	}
	/**
	 * Set the text selection of the in-cell editor.
	 * @param start The start of the selection.
	 * @param length The length of the selection.
	 * @throws Exception 
	 */
	public void setTextSelection(int start, int length) throws Exception {
		m_bookModel.setTextSelection(start, length);
	}
	/**
	 * Copy a sheet from another book to current book
	 * @param prefbook view of the book to copy from
	 * @param source sheet number of sheet to copy
	 * @param dest sheet number of target sheet.
	 * @throws CellException if source or destination are invalid.
	 */
	public void CopySheetFromBook(View prefbook,int source,int dest)
		throws CellException {
			
		RI wbook = prefbook.book();
		RI attBook = book();
		// Both books stay locked for the whole copy. This view is locked first, and the locks are
		// released in the same order.
		this.getLock();
		prefbook.getLock();
		try {
			O.T_2 font = wbook.getDefaultFont();
			// The target book's default font is set from the source book's before any cells are
			// copied.
			attBook.setDefaultFont(font.m_name, font.m_nHeight);
		YH srcSheet = prefbook.book().getSheet(source);
		YH targetSheet = book().getSheet(dest);
		targetSheet.getBook().gc(true, false);
		srcSheet.getBook().gc(true, false);
		targetSheet.setName(srcSheet.getName());
		JD cntxt = new JD(
			attBook,wbook);
			// The target sheet is emptied first. Then sheet-level names, cells and row/column info
			// are copied, in that order.
			targetSheet.clear();
		targetSheet.copySheetLevelNames(srcSheet);
		targetSheet.copy(srcSheet, cntxt);
		targetSheet.copySheetRowColInfo(srcSheet);
		// The print area is read as text using the source book's locale info and parsed again
		// against the target sheet using the target book's. A null result leaves the target
		// without a print area from this copy.
		String oldPrtArea = wbook.getPrintArea(
								 srcSheet, wbook.getGroup().getBasicLocaleInfo(536870912));
		if (oldPrtArea != null) {
			attBook.setPrintArea(
				targetSheet, oldPrtArea,
				attBook.getGroup().getBasicLocaleInfo(536870912));
		}
		// Rows from the one after the target's last used row through row 1048575 get row info with
		// the target book's default format.
		targetSheet.setRowInfo(
			targetSheet.getLastRow() + 1,
			1048575, true, true,
			0,
			attBook.getDefaultFormat(), 0, false, false);
		// Runs gc on the target again after the copy. It also ran on both books before it.
		targetSheet.getBook().gc(true, false);
			
		}finally{
			this.releaseLock();
			prefbook.releaseLock();
		}
	}

	/**
	 * Set the font used for the sheet tabs.
	 * @param iname The font name.
	 * @param isize The font size.
	 * @param style First font flag.
	 * @param charset Second font flag.
	 */
	public void setTabFont(String iname, int isize, boolean style, boolean charset) {
		O.T_2 f = new O.T_2(iname, isize, style, charset);
		m_ssView.getTabFont().copy(f);
	}
	/**
	* Makes the sheet at the specified index a chart sheet.
	@param sheetIndex A sheet index number that will be the CHART sheet.
	@throws CellException on failure to create a chart sheet.
	 */
	public void setChartSheet(int sheetIndex)
		throws CellException {
			this.m_bookModel.checkSheet(sheetIndex).initChartSheet();
		}
	
 /**
 * Sets the location of a chart.
 * @param shape ChartShape of the chart
 * @param location The location of the chart
	* @throws CellException on failure
	 */
	public void chartSheet(ChartShape shape, String location)throws CellException {
	
				R.ChartShape chartImpl = (R.ChartShape)shape.I().getShapeImpl();
				m_bookModel.setChartLocation(chartImpl, -1, true,  location);
			
			
	}
 
	 /** 
     Moves the current active sheet to the new index position
	    @param sheet The new position for the sheet
	   
	    */
     
	public void moveSheet(int sheet) throws OC
	{ m_bookModel.moveSheet(sheet);
	}
    
    /**
	   Return whether the current sheet can do an editPaste().
	   @return true if editPaste is available, false otherwise.
	     */
	public boolean canEditPaste() {
		return m_bookModel.canEditPaste();
	}

	/**
	   Get whether current sheet supports editPasteSpecial().
	   @return true if edit paste special is available, false otherwise.
	     */
	public boolean canEditPasteSpecial() {
		return m_bookModel.canEditPasteSpecial();
	}
	
	/** Get the BookModel that underlies this view.
	 * @return ZZ that underlies this view.
	 */
	protected ZZ getBookModel() {
		return m_bookModel;
	}

	private II.L_2 eventFor(PF ev) {
		return new II.L_2( new K_2(ev.getChartModel() ));
	}
	
	private II.M_2 bookListener(int i) {
		return (II.M_2)bookListeners.elementAt(i);
	}
	

	private int bookListenerCount() {
		return bookListeners != null ? bookListeners.size() : 0;
	}

	private boolean hasBookListeners() {
		return bookListenerCount() > 0;
	}
	
	protected Object getAPIObject(Object intObj) {
		// The internal book model maps to this View, so callers get the public object instead of
		// the ZZ.
		Object ret = m_bookModel.getBookModelImpl().getAPIObject(intObj);
		if (ret == m_bookModel) {
			ret = this;
		}
		return ret;
	}
	
	public void selectionChanged(PF ev) {
		// The event is built once and only when at least one book listener exists. Listeners are
		// cast to II.M_2 as they are read.
		if (hasBookListeners()) {
			II.L_2 xdev = eventFor(ev);
			for (int i = 0; i < bookListenerCount(); ++i) {
				bookListener(i).selectionChanged(xdev);
			}
		}
		
	}
	public void viewChanged(PF ev) {
		if (hasBookListeners()) {
			II.L_2 xdev = eventFor(ev);
			for (int i = 0; i < bookListenerCount(); ++i) {
				bookListener(i).viewChanged(xdev);
			}
		}

	}

	public PictureShape addPicture(double startX, double startY, double width, double height, byte[] icon) 
			throws Exception {
		GRObject obj = m_bookModel.addPicture(startX, startY, width, height, icon);
		PictureShape ret = new PictureShape(obj, (short) 3);
		return ret;
	}
	
	public PictureShape getPictureShape(int index) throws Exception {
		GRObject obj = m_bookModel.getFirstObject();
		
		while (obj != null) {
			if (obj.getShapeImpl() instanceof JC) {
				// A negative index throws at the first picture. An index at or past
				// getPictureCount() runs off the list and throws the same message.
				if (index < 0) {
					throw new Exception("No Picture found");
				}
				// Post-decrement: the index is compared and then reduced, so index 1 skips the
				// first picture and returns the second. Only objects whose shape implementation is
				// a JC are counted.
				if (index -- <= 0) {
					PictureShape rc = new PictureShape(obj, (short) 3);
					return rc;			
				}
			}
			obj = obj.getNextObject();
		}
		throw new Exception("No Picture found");
	}
	public void removePicture(int index) throws Exception {
		GRObject obj = m_bookModel.getFirstObject();
		
		while (obj != null) {
			if (obj.getShapeImpl() instanceof JC) {
				if (index < 0) {
					throw new Exception("No image found");
				}
				// Uses the same counting as getPictureShape, so an index refers to the same
				// picture in both methods.
				if (index -- <= 0) {
					m_bookModel.removeObject(obj);
					return;
				}
			}
			obj = obj.getNextObject();
		}
		throw new Exception("No image found");
	}
	/**
	 * The valid picture indices are 0 to this count minus 1.
	 */
	public int getPictureCount() {
		GRObject obj = m_bookModel.getFirstObject();
		int count = 0;
		while (obj != null) {
			if (obj.getShapeImpl() instanceof JC) {
				++count;
			}				
			obj = obj.getNextObject();
		}
		return count;
	}

	public ChartShape addChart(double startX, double startY, double width, double height) throws Exception {
		// Object type 4 is cast to GRChart, so any other object returned by the model throws
		// ClassCastException here.
		GRChart obj = (GRChart)m_bookModel.addObject((short) 4, startX, startY, width, height);
		R.ChartShape.API fcChart = obj.getFcChart();
		ChartShape wrap = new ChartShape(fcChart);
		return wrap;
	}
	
	public ChartShape addChartSheet(int sheetIndex) throws Exception {
		YH sheet = m_bookModel.getBook().getSheet(sheetIndex);
		// The sheet is made current before it becomes a chart sheet and before getDrawing() is
		// called.
		m_bookModel.setSheet(sheetIndex);
		sheet.initChartSheet();
		GF drawing = m_bookModel.getDrawing();
		R.ChartShape.API wrap = drawing.addChart(drawing.createShapeAnchor(0, 19,6,19+10));
		ChartShape rc = new ChartShape(wrap);
		return rc;	
	}
	public ChartShape getChart(int index) throws Exception {
		GRObject obj = m_bookModel.getFirstObject();
		while (obj != null) {
			// Charts are matched on the GRChart class, not on the shape implementation as pictures
			// are. The index counts charts only.
			if (! (obj instanceof GRChart)) {
				obj = obj.getNextObject();
				continue;
			}
			if (index < 0) {
				throw new Exception("No chart found");
			}
			if (index -- <= 0) {
				GRChart obj2 = (GRChart)obj;
				ChartShape rc = new ChartShape(obj2.getFcChart());
				return rc;
			}
			obj = obj.getNextObject();
		}
		throw new Exception("No chart found");
	}
	
	public void removeChart(int index) throws Exception {
		GRObject obj = m_bookModel.getFirstObject();
		while (obj != null) {
			if (! (obj instanceof GRChart)) {
				obj = obj.getNextObject();
				continue;
			}
			if (index < 0) {
				throw new Exception("No chart found");
			}
			// Uses the same counting as getChart, including the throw for a negative index.
			if (index -- <= 0) {
				m_bookModel.removeObject(obj);
				return;
			}
			obj = obj.getNextObject();
		}
		throw new Exception("No chart found");
	}
	public int getChartCount() {
		GRObject obj = m_bookModel.getFirstObject();
		int count = 0;
		while (obj != null) {
			if (obj instanceof GRChart) {
				++count;
			}				
			obj = obj.getNextObject();
		}
		return count;
	}
	/**
	 * Takes the raw palette slot stored in the view info, with no +8 shift as in getPaletteEntry.
	 */
	Color colorFromIndex(int colorIdx) {
		int clr = palette().getRGB(colorIdx);
		return new Color(
			UI.getRValue(clr), UI.getGValue(clr), UI.getBValue(clr));
	}
	/** Get the model Book that is attached to this View.
	 * @return The model Book of this view.
	 */
	public RI getModelBook() {
		return m_bookModel.getBook();
	}

	public YH getSelSheet(){
		return m_bookModel.getBook().getSheet(m_bookModel.getSheet());
	
	}
	/** Gets the FZ.
	* @return The FZ of the attached Book.
	* @see View#getSheetViewInfo
	*/
	protected FZ getBookViewInfo() {
		return m_bookModel.getBookViewInfo();
	}
	
	protected DD getSSController() {
		return m_ssController;
	}
	
	/** Gets the book adapter for this view.
	 * @return The book adapter.
	 */
	public Z_2 getBookAdapter() {
		// Casts the view's adapter to Z_2; any other adapter type throws ClassCastException.
		return (Z_2)getSSView().getAdapter();
	}
	
	protected OG getSSView() {
		return m_ssView;
	}
	protected ZZ getBM() {
		return m_bookModel;
	}
	/**
	 * Add a picture read from a stream at the active cell and select it.
	 * @param inStr The stream containing the picture data.
	 * @throws CellException on failure.
	 */
	public void addPicture(InputStream inStr)throws CellException {
		QC rng = new QC();
		rng.m_bDontSize = true;
		int row = getActiveRow();
		int col = getActiveCol();
		rng.set(row, col,row-1,col-1);
		XC picture = m_bookModel.getDrawing().addPicture(inStr, new IH(rng, getSSView().getSheet()));
		// The selection is cleared first, so the new picture ends up as the only selected shape.
		m_bookModel.getDrawing().clearSelection();
		m_bookModel.getDrawing().setSelection(picture);
	}
	/**
	 * Return the first Shape Object. Through this method a user can iterate all shape Objects 
	 * @return ShapeObj
	 */
	public ShapeObj getFirstShapeObj(){
		return ShapeObj.getNextShapeObj(m_bookModel.getFirstObject());
	}
	/**
	 * 
	 * @param index Index of the selected Object
	 * @return ShapeObj
	 * @throws CellException Object does not exist!
	 */
	public  ShapeObj getSelectedShapeObj(int index)throws CellException
	{
		GRObject obj=m_bookModel.getSelectedObject(index);
		ShapeObj rc = ShapeObj.getNextShapeObj(obj);
		return rc;
	}
	/**
	 * Delete a ShapeObj
	 * @param obj The ShapeObj to be removed
	 * @throws CellException on failure. 
	 */
	public void removeShapeObj(ShapeObj obj)throws CellException {
		m_bookModel.removeObject(obj.I());
		
	}
	/**
	 * Returns the number of selected ShapeObj
	 * @return the number of selected shape objects
	 */
	public int getSelectedShapeObjCount(){
		return m_bookModel.getSelectedObjectCount();
	}
	/**
	 * Group all selected Shape Objects
	 * @throws CellException on failure
	 */
	public void groupShapes() throws CellException
	{	
		GF drawChange=m_bookModel.getDrawing();
		drawChange.groupShapes(drawChange.getSelectedShapes());
		
		
	}
	/**
	 * Ungroup all selected Shape Objects
	 * @throws CellException 
	 */
	public void ungroupShapes()throws CellException{
		GF drawChange=m_bookModel.getDrawing();
		drawChange.ungroupShapes(drawChange.getSelectedShapes());
	
	}
	public void paint(Graphics gs)
  {
    super.paint(gs);
  }
	public boolean isShowContextMenus() {
		return m_bookModel.isAllowShortcutMenus();
	}
	public void setShowContextMenus(boolean val) {
		m_bookModel.setAllowShortcutMenus(val);
		// The setting is stored in the view info right away.
		m_bookModel.saveViewInfo();
	}
	public boolean isPrintAutoPageNumbering(){
		return m_bookModel.isPrintAutoPageNumbering();
	}
	public void setPrintAutoPageNumbering(boolean val){
		m_bookModel.setPrintAutoPageNumbering(val);
	}
	public int getPrintFirstPageNumber(){
		return m_bookModel.getPrintStartPageNumber();
	}
	public void setPrintFirstPageNumber(int val) throws CellException
	{
		m_bookModel.setPrintStartPageNumber(val);
	}
	public int getPrintPaperSize() {
		return m_bookModel.getPrintPaperSize();
	}
	public void setPrintPaperSize(int val)throws CellException {
		// The cast to short wraps values outside -32768..32767: 70000 becomes 4464.
		m_bookModel.setPrintPaperSize((short)val);
	}
	public int getValueFormatCount() throws CellException {
		return m_bookModel.bookImpl().getValueFormatCount();
	}
	public int getValueFormatType(int idx) throws CellException {
		if (idx > this.getValueFormatCount()) {
			throw new OC();
		}
		return m_bookModel.bookImpl().getValueFormat(idx).getType();
	}
	public boolean isValueFormatHidden(int idx) throws CellException {
		if (idx > this.getValueFormatCount()) {
			throw new OC();
		}
		return m_bookModel.bookImpl().getValueFormat(idx).isHidden();
	}
	public String getValueFormatStr(int idx) throws CellException {
		if (idx > this.getValueFormatCount()) {
			throw new OC();
		}
		BI.T_2 sb = new BI.T_2();
		RI book = m_bookModel.bookImpl();
		book.getValueFormat(idx).unparse(
			book.getGroup(),
			book.getGroup().
				getBasicLocaleInfo(
					536870912), sb);
		return sb.toString();
	}

	/**
	 * Get whether Lotus evaluation rules are used for a sheet.
	 * @param idx The sheet index.
	 * @return Whether Lotus evaluation is on.
	 * @throws CellException 
	 */
	public boolean isLotusEvaluation(int idx) throws CellException {
		if (idx > this.getNumSheets()) {
			throw new OC();
		}
		return m_bookModel.bookImpl().getSheet((idx)).isLotusEvaluation();
	}
	
	/**
	 * Set whether Lotus evaluation rules are used for a sheet.
	 * @param idx The sheet index.
	 * @param val Whether Lotus evaluation is on.
	 * @throws CellException 
	 */
	public void setLotusEvaluation(int idx, boolean val) throws CellException {
		if (idx > this.getNumSheets()) {
			throw new OC();
		}
		m_bookModel.bookImpl().getSheet((idx)).setLotusEvaluation(val);
	}
	
	
  /** Apply an auto filter to the selected range.
   * @throws Exception on failure.
   */
  public void autoFilter()
	  throws Exception {
	  m_bookModel.getSelectedRangeImpl().autoFilter();
	  	}   
	protected class ListenerAdapter
		extends EA {

		/**
		 * Text after the last '#'. It is null when there is no '#' or nothing follows it:
		 * "a.xls#S!A1" gives "S!A1", and "a.xls#" gives null.
		 */
		private String afterHash(String url) {
			int hashIdx = url.lastIndexOf("#");
			if (hashIdx < 0) {
				return null;
			}
			url = url.substring(hashIdx + 1);			
			url = url.length() >= 1 ? url : null;
			return url;
		}

		/**
		 * Text before the last '#'. The whole string comes back when there is no '#', and null
		 * when '#' is the first character: "#A1" gives null.
		 */
		private String beforeHash(String url) {
			int hashIdx = url.lastIndexOf("#");
			if (hashIdx < 0) {
				return url;
			}
			url = url.substring(0, hashIdx);
			url = url.length() >= 1 ? url : null;
			return url;
		}
		/**
		 * A null or empty range does nothing. Otherwise the selection is set from the range text,
		 * and it must also parse through formulaToRangeRef.
		 */
		private void selectRange(String range, View contr) 
			throws CellException {
			if (range != null && !range.equals("")) {
				contr.setSelection(range);
				RangeRef selref = contr.formulaToRangeRef(range);
				// For a range of more than one cell, the view first scrolls to the bottom-right
				// corner and then back to the top-left one. The active cell ends on the top-left
				// cell of the range.
				if (selref != null && (selref.getRow1() != selref.getRow2() ||
						selref.getCol1() != selref.getCol2())) {
					contr.setActiveCell(selref.getRow2(), selref.getCol2());
					contr.showActiveCell();
					contr.setActiveCell(selref.getRow1(), selref.getCol1());
				}
				contr.showActiveCell();
			} 
		}
		/**
		 * Drops everything up to the last File.separator. With "/" as separator, "/data/a.xls"
		 * gives "a.xls", and a name without a separator is returned as is.
		 */
		private String fileNameOf(String name) {
			if (name == null) {
				return null;
			}
			int idx = name.lastIndexOf(File.separator);
			if (idx > -1) {
				name = name.substring(idx + 1);
			}
			return name;
		}
		
		/**
		 * Null when the name is null, the file does not exist, or it has no parent. The link code
		 * reads null as "not found as given".
		 */
		private String parentDirOf(String name) {
			if (name == null) {
				return null;
			}
			File f = new File(name);
			if (!f.exists()) {
				return null;
			}
			return f.getParent();
		}		

		/**
		 * Tries a chain of ways to open the link target and stops at the first that succeeds. The
		 * order is: re-attach this view's own file, attach a ".xls" file with an optional
		 * "#range", ask an enclosing applet's context to show it, attach a "[book]" or "#"
		 * reference, run HyperlinkHelper, then run the rundll32 file handler. Every failure is
		 * caught and the next way is tried, so a link that fails shows no error.
		 */
		private void openLink(String fileName) {
			View contr = View.this;

			// A null target does nothing at all; no fallback is tried.
			if (fileName == null) {
				return;
			}
			String ownName = m_bookModel.getBook().getName();
			String ownOnlyFileName = fileNameOf(ownName);
			String ownFolder = parentDirOf(ownName);
			// First way: the target equals this view's own file name, compared ignoring case. The
			// view attaches that name again and returns. If the attach throws, the later ways are
			// still tried.
			if (ownOnlyFileName != null &&
				ownOnlyFileName.equalsIgnoreCase(fileName)) {
				try {
					contr.attach(fileName);
					return;
				} catch (Exception ex) {
				}
			}
			// The target only needs to contain ".xls" somewhere, but the next check requires the
			// part before '#' to end exactly in ".xls". So "a.xls#Sheet1!B2" attaches a.xls and
			// selects Sheet1!B2, while "a.xlsx" fails the check and falls through.
			int afterPointIdx = fileName.lastIndexOf(".xls");
			if (afterPointIdx >= 0) {
				String name = beforeHash(fileName);
				if (name.lastIndexOf(".xls") == name.length() - 4) {
					try {
						// parentDirOf is null when the name does not exist as a file on its own.
						// Only then is the name joined with the folder of this view's own book.
						if (parentDirOf(name) == null && ownFolder != null) {
							name = ownFolder + File.separator + name;
						}
						contr.attach(name);
						
						// contr is View.this, so it is never null. Once the attach succeeds, the
						// method returns whether or not a range followed the '#'.
						if (contr != null && afterHash(fileName) != null) {						
							selectRange(afterHash(fileName), contr);
						}
						if (contr != null) {
							return;
						}
					} catch (Exception e3) {
					}
				}
			}
			try {
				Applet app = findApplet(contr);
				if (app != null) {
					AppletContext ctx = app.getAppletContext();
					if (ctx != null) {
						String fileN = fileName;
						if (fileN.startsWith("www.")) {
							fileN = "http://" + fileN;
						}
						URL u = new URL(app.getDocumentBase(), fileN);
						ctx.showDocument(u);
						return;
					}
				}
			} catch (Exception e2) {
			}
			try {
				String nameAndRngMaybe = bracketedSheet(fileName);

				// A target starting with '#' means this view's own workbook. The own file name
				// replaces any bracketed name and the '#' is dropped, so "#Sheet2!A1" attaches the
				// own file and selects "Sheet2!A1".
				if (fileName.startsWith("#")) {
					nameAndRngMaybe = ownOnlyFileName;
					fileName = fileName.substring(1);
				}
				if (nameAndRngMaybe != null) {					
					// A relative book name is joined with this book's folder only when it does not
					// exist as given, as in the ".xls" step above.
					if (parentDirOf(nameAndRngMaybe) == null && ownFolder != null) {
						nameAndRngMaybe = ownFolder + File.separator + nameAndRngMaybe;						
					}
					contr.attach(nameAndRngMaybe);
	
					if (contr != null) {
						String afterBrackets = afterBrackets(fileName);
						selectRange(afterBrackets, contr);
						return;
					}
				}
			} catch (Exception e2) {
			}
			// Runtime.exec starts the process and does not wait for it. A successful start ends
			// the method, and an exec failure such as a missing executable falls through to the
			// next way.
			try {
				Runtime rt = Runtime.getRuntime();				
				if (rt != null) {
					rt.exec(new String[] {"HyperlinkHelper", fileName});
					return;
				}
			} catch (Exception e1) {
			}
			try {
				Runtime rt = Runtime.getRuntime();				
				if (rt != null) {
					// This is the last way, so it has no return. Only the part before '#' is
					// handed to the Windows file protocol handler, and its errors are ignored.
					rt.exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", beforeHash(fileName)});
				}
			} catch (Exception e1) {
			}
		}
		/**
		 * Returns the text between the first '[' and the first ']' when at least one character
		 * lies between them. "[a.xls]B1" gives "a.xls". "[]B1" and "x]y[z" give null.
		 */
		private String bracketedSheet(String fileName) {
			int bracketedName = fileName.indexOf("[");
			if (bracketedName < 0) {
				return null;
			}
			int bracketEnd = fileName.indexOf("]");
			if (bracketEnd >= 0) {
				if (bracketEnd - bracketedName > 1) {
					return fileName.substring(bracketedName + 1, bracketEnd);
				}
			}
			return null;
		}
		

		/**
		 * Strips everything up to and including the first ']' only when bracketedSheet finds a
		 * name. So "[a.xls]Sheet1!B1" gives "Sheet1!B1", and "[]B1" comes back unchanged.
		 */
		private String afterBrackets(String fileName) {
			if (bracketedSheet(fileName) != null) {
				fileName = fileName.substring(fileName.indexOf("]") + 1);
			}
			return fileName;
		}

		public boolean hyperlinkClicked(String clickedValu, int linkType) {
			View contr = View.this;
			if (hyperlinkListeners != null) {
				J_2 ev =
					new J_2(contr, clickedValu, linkType);
				// Listeners are asked from the last added to the first. The first one that returns
				// true consumes the click, and the remaining listeners and the built-in handling
				// are skipped.
				for (int i = hyperlinkListeners.size() - 1; i >= 0; --i) {
					if (((S_2)hyperlinkListeners.elementAt(i)).linkClicked(ev)) {
						return true;
					}
				}
			}
			// A negative link type whose text holds a "[book]" part is handled as type 0, the
			// in-workbook reference case. For example, "[Budget.xls]Sheet1!A1" with type -1
			// attaches Budget.xls and selects Sheet1!A1.
			if (linkType < 0 && bracketedSheet(clickedValu) != null) {
				linkType = 0;
			}
			switch (linkType) {				
				case 0 : {
					try {
						// With brackets, the named book is attached and only the text after "]" is
						// selected. Without brackets, the whole value is selected as a range in
						// the current book. Failures are swallowed.
						String nameMaybe = bracketedSheet(clickedValu);
						
						if (nameMaybe != null) {
							clickedValu = afterBrackets(clickedValu);							
							contr.attach(nameMaybe);
						}
						
						if (contr != null) {
							selectRange(clickedValu, contr);
						}
					}catch (Exception ex) {
					}
					break;
				}
				default : {
					openLink(clickedValu);
					break;
				}
			}
			// Returns true even when nothing could be opened, so callers cannot tell a handled
			// link from a failed one.
			return true;
		}

		public void cancelEdit() {
			if (cancelEditListeners != null) {
				CancelEditEvent concurrentEvent = new CancelEditEvent(View.this);
				for (int i = 0; i < cancelEditListeners.size(); ++i) {
					((CancelEditListener)cancelEditListeners.elementAt(i)).cancelEdit(
						concurrentEvent);
				}
			}
		}

		public boolean endEdit(BI.T_2 currentVal, boolean modified) {
			if (endEditListeners != null) {
				// One event object goes to every listener in order, so each one sees what earlier
				// listeners set on it.
				EndEditEvent concurrentEvent = new EndEditEvent(View.this, currentVal);
				for (int i = 0; i < endEditListeners.size(); ++i) {
					((EndEditListener)endEditListeners.elementAt(i)).endEdit(
						concurrentEvent);
				}
				// With listeners, the result is the event's cancel flag after all of them ran.
				// Without listeners, the modified argument is returned unchanged.
				return concurrentEvent.isCanceled();
			} else {
				return modified;
			}

		}

		public void endRecalc(boolean getCanUndo) {
			if (endRecalcListeners != null) { 
				EndRecalcEvent concurrent = new EndRecalcEvent(View.this, getCanUndo);
				for (int i = 0; i < endRecalcListeners.size(); ++i) {
					((EndRecalcListener)endRecalcListeners.elementAt(i)).endRecalc(
						concurrent);
				}
			}
		}

		public void modified() {
			if (modifiedListeners != null) {
				ModifiedEvent concurrent = new ModifiedEvent(View.this);
				for (int i = 0; i < modifiedListeners.size(); ++i) {
					((ModifiedListener)modifiedListeners.elementAt(i))
						.modified(concurrent);
				}
			}
		}

		public void bookInited() {
			// Clears the drawing model every time the book reports it was initialized.
			m_bookModel.clearDrawingModel();	
		}

		/**
		 * Find the Applet containing a component.
		 * @param parent The component to start from.
		 * @return The containing Applet or null.
		 */
		private Applet findApplet(Component parent) {			
			// Walks up the component parents to the nearest Applet, and returns null when there is
			// none.
			while (parent != null) {
				if (parent instanceof Applet) {
					return (Applet)parent;
				}
				parent = parent.getParent();
			}
			return null;
		}

		public void selectionChanged() {
			if (selectionChangedListeners != null) {
				SelectionChangedEvent concurrent = new SelectionChangedEvent(View.this);
				for (int i = 0; i < selectionChangedListeners.size(); ++i) {
					((SelectionChangedListener)selectionChangedListeners.elementAt(i))
						.selectionChanged(concurrent);
				}
			}
		}

		public boolean startEdit(BI.T_2 arg1, boolean modified) {
			if (startEditListeners != null) {
				StartEditEvent concurrent = new StartEditEvent(View.this, arg1);
				for (int i = 0; i < startEditListeners.size(); ++i) {
					((StartEditListener)startEditListeners.elementAt(i)).startEdit(
						concurrent);
				}
				return concurrent.isCanceled();
			} else {
				// Same contract as endEdit: the cancel flag with listeners, otherwise the incoming
				// modified value.
				return modified;
			}
		}

		public void objectClicked(GRObject graphObj) {
			if (objectListeners != null) {
				ObjectEvent ev = new ObjectEvent(
					View.this, graphObj);
					for (int i = 0; i < objectListeners.size(); ++i) {
						((ObjectListener)objectListeners.elementAt(i)).objectClicked(ev);
					}
			}
		}

		public void objectDblClicked(GRObject go) {
			if (objectListeners != null) {
				ObjectEvent ev =
					new ObjectEvent(
						View.this, go);

				for (int i = 0; i < objectListeners.size(); ++i) {
					((ObjectListener)objectListeners.elementAt(i)).objectDblClicked(ev);
				}
			}
		}

		public void objectGotFocus(GRObject go) {
			if (objectListeners != null) {
				ObjectEvent ev =
					new ObjectEvent(
						View.this, go);

				for (int i = 0; i < objectListeners.size(); ++i) {
					((ObjectListener)objectListeners.elementAt(i)).objectGotFocus(ev);
				}
			}
		}

		public void objectLostFocus(GRObject go) {
			if (objectListeners != null) {
				ObjectEvent ev =
					new ObjectEvent(
						View.this, go);

				for (int i = 0; i < objectListeners.size(); ++i) {
					((ObjectListener)objectListeners.elementAt(i)).objectLostFocus(ev);
				}
			}
		}

		public void objectValueChanged(GRObject go) {
			if (objectListeners != null) {
				ObjectEvent ev =
					new ObjectEvent(
						View.this, go);

				for (int i = 0; i < objectListeners.size(); ++i) {
					((ObjectListener)objectListeners.elementAt(i)).objectValueChanged(ev);
				}
			}
		}		

		public void startRecalc() {
			if (startRecalcListeners != null) {
				StartRecalcEvent concurrent = new StartRecalcEvent(View.this);
				for (int i = 0; i < startRecalcListeners.size(); ++i) {
					((StartRecalcListener)startRecalcListeners.elementAt(i)).startRecalc(
						concurrent);
				}
			}

		}

		public short validationFailed(YH sheet, int row, int col, short action, BI.T_2 oldValStr, BI.T_2 newValStr) {
			if (validationFailedListeners != null) {
				ValidationFailedEvent concurrent =
					new ValidationFailedEvent(
						View.this,
						oldValStr,
						sheet.getSheetNumber(),
						row,
						col,
						newValStr,
						action);
				for (int i = 0; i < validationFailedListeners.size(); ++i) {
					((ValidationFailedListener)validationFailedListeners.elementAt(i)).validationFailed(
						concurrent);
				}

				// The returned action is whatever the shared event holds after the last listener.
				// Without listeners the original action passes through.
				return concurrent.getAction();
			} else {
				return action;
			}
		}

		public void viewChanged() {
			if (viewChangedListeners != null) {
				ViewChangedEvent concurrent = new ViewChangedEvent(View.this);

				for (int i = 0; i < viewChangedListeners.size(); ++i) {
					((ViewChangedListener)viewChangedListeners.elementAt(i)).viewChanged(
						concurrent);
				}
			}
		}

		public void viewUpdate() {
			if (updateListeners != null) {
				UpdateEvent concurrent = new UpdateEvent(View.this);

				for (int i = 0; i < updateListeners.size(); ++i) {
					((UpdateListener)updateListeners.elementAt(i)).update(concurrent);
				}
			}
		}

		public Object getBookModel() {
			return m_bookModel;
		}

		public ListenerAdapter() {}

	}

}
