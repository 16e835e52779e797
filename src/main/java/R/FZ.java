/*
 * Keeps one window's view state over a book: window rectangle, display flags, edit bar layout,
 * sheet-tab layout, and which sheet is active. Selection is never stored here; each query or
 * change goes through the per-sheet view that the book hands out for this window, so
 * normalizeActiveSheet first makes sure every sheet has such a view. Setters write a field and
 * then call fireModified, which tells the weakly held owner only while the book is inited and not
 * undo-saved. The restore and positional init methods set the active sheet to null and leave
 * normalizeActiveSheet to resolve it from the stored index. The inner API class wraps the public
 * calls in the book's lock.
 */
package R;

import BI.MB;
import BI.RC;

import java.lang.ref.WeakReference;

public final class FZ extends F_2 {

  /**
   * Only undo-save copies are allowed; a null or any other copy context throws
   * UnsupportedOperationException after the superclass copy has already run.
   */
  protected FZ ( FZ src, BI.EI pCopyContext )
    {
    super( src, pCopyContext );

    if ( pCopyContext == null || ( !pCopyContext.isUndoSave() ) )
      {
      throw new UnsupportedOperationException();
      }

    // The copy gets an empty owner reference, so getOwner returns null and fireModified on the
    // copy never reaches any owner.
    m_ownerRef = new WeakReference(null);
    // Book, revision and serial number are taken over unchanged; the shared serial number lets
    // F_2.ArrayStrategy.deepCopy later match this copy with its source.
    m_book = src.m_book;
    m_revision = src.m_revision;
    m_serialNumber = src.m_serialNumber;
    }

  public void clear ( ) { }

  /**
   * Creates the copy through the copy constructor, so it fails for any context that is not an undo
   * save.
   */
  protected MB B ( BI.EI p0 )
    {
    return new FZ( this , p0 );
    }

  /**
   * A window built this way has no owner, so its modifications fire no events and isUsed returns
   * false.
   */
  FZ ( RI pBook )
    {
    this( pBook, null );
    }

  FZ ( RI pBook, YI owner )
    {
    super();
    m_book = pBook;
    m_ownerRef = new WeakReference(owner);
    // The serial number comes from the book's element id counter and is kept by copies, which is
    // what deepCopy compares.
    m_serialNumber = m_book.nextElementId();
    }

  /**
   * Copies every display and layout field from the source but not the book, serial number or
   * revision.
   */
  protected void Z ( BI.II_2 p0, BI.EI pCopyContext )
    {
    FZ source = (FZ) p0;

    m_windowRect.copy( source.m_windowRect, pCopyContext );
    m_hidden = source.m_hidden;
    m_iconic = source.m_iconic;
    m_scrollToLastRC = source.m_scrollToLastRC;
    m_showTypeMarkers = source.m_showTypeMarkers;
    m_showEditBar = source.m_showEditBar;
    m_showEditBarCellRef = source.m_showEditBarCellRef;
    m_allowDesigner = source.m_allowDesigner;
    m_allowShortcutMenus = source.m_allowShortcutMenus;
    m_border = source.m_border;
    m_activeSheetIndex = source.m_activeSheetIndex;
    m_firstShownSheetTab = source.m_firstShownSheetTab;
    m_sheetTabRatio = source.m_sheetTabRatio;
    m_showTabs = source.m_showTabs;
    m_editBarMinimized = source.m_editBarMinimized;
    m_editBarRows = source.m_editBarRows;
    m_editBarPositionWidth = source.m_editBarPositionWidth;
    m_editBarRatio = source.m_editBarRatio;
    m_editBarSplitRow = source.m_editBarSplitRow;

    // The superclass copy runs after the fields; afterwards, with a copy context, the active sheet
    // is replaced by that sheet's destination copy so the window does not point at a sheet of the
    // source state.
    super.Z( p0, pCopyContext );

    // fix up the active sheet reference for the copy context
    m_activeSheet = ( pCopyContext == null || source.m_activeSheet == null ) ? source.m_activeSheet : (YH) source.m_activeSheet.getDstCopy( pCopyContext );
    }

  public void copy ( FZ src )
    {
    copy( src , null );
    }

  /** Returns the owner of this window, or null if it has been cleared or collected. */
  YI getOwner ( )
    {
    return (YI) m_ownerRef.get();
    }

  void clearOwner ( )
    {
    m_ownerRef.clear();
    }

  /**
   * Takes over only the active sheet index, the active sheet and the first shown tab, remapping
   * the sheet through the copy context when one is given; it fires no modification event.
   */
  public void copyViewState ( FZ src , JD pCopyContext )
    {
    // do not copy m_windowRect!!!
    m_activeSheetIndex  = src.m_activeSheetIndex;
    // fix up the active sheet reference for the copy context
    m_activeSheet = ( pCopyContext == null || src.m_activeSheet == null ) ? src.m_activeSheet : (YH) src.m_activeSheet.getDstCopy( pCopyContext );
    m_firstShownSheetTab = src.m_firstShownSheetTab;
    // do not copy m_sheetTabRatio!!!
    // do not copy m_hidden!!!
    // do not copy m_iconic!!!
    // do not copy m_showTabs!!!
    // do not copy editbar attributes!!!
    // do not copy m_scrollToLastRC!!!
    // do not copy m_showTypeMarkers!!!
    // do not copy m_showEditBar!!!
    // do not copy m_showEditBarCellRef!!!
    // do not copy m_allowDesigner!!!
    // do not copy m_allowShortcutMenus!!!
    // do not copy m_border!!!
    }

  /** Index of the first sheet tab shown. */
  public int getFirstShownSheetTab ( )
    {
    return m_firstShownSheetTab;
    }

  /** Return the number of sheets selected in this window.
@return int number of selected sheets. */
  public int getSelectedSheetCount ( )
    {
    // Counts by asking each sheet's view for this window, from the last sheet down to the first;
    // countSelectedSheets computes the same number.
    int sheetCount = 0;
    for ( int i = m_book.getSheetCount() ; i-- > 0 ; )
      {
      SheetView sheetView = getSheetViewInfo( i );
      if ( sheetView.isSheetSelected() )
        {
        ++sheetCount;
        }
      }

    return sheetCount;
    }

  /** Calls Z() on the view of every selected sheet. */
  private void clearSelection ( )
    {
    // Called from setSheetSelected once more than one sheet is selected; it walks from the last
    // sheet down and calls clear() on the view of each selected sheet.
    for ( int i = m_book.getSheetCount() ; i > 0 ; )
      {
      --i;
      if ( getSheetViewInfo( i ).isSheetSelected() )
        {
        getSheetViewInfo( i ).clear();
        }
      }
    }

  int getSerialNumber ( )
    {
    return m_serialNumber;
    }

  public double getSheetTabRatio ( )
    {
    return m_sheetTabRatio;
    }

  public short getShowTabs ( )
    {
    return m_showTabs;
    }


  /**
   * Calls I(this) on every sheet, the same call normalizeActiveSheet uses to create a missing
   * view, and normalizes only once the book is inited.
   */
  void setRevision ( int revision )
    {
    m_revision = revision;
    for ( int i = 0; i < m_book.getSheetCount(); i++ )
      {
      YH s = m_book.getSheetImpl( i );
      s.I( this );
      }
    if ( m_book.isInited() )
      {
      normalizeActiveSheet();
      }
    }

  /**
   * Used by F_2.ArrayStrategy when a copied window has no matching source. When getSheet(0) yields
   * null, normalization and selection are skipped and the active sheet stays null.
   */
  void resetSelection ( )
    {
    m_activeSheetIndex = 0;
    m_firstShownSheetTab = 0;
    m_activeSheet = m_book.getSheet( 0 );

    if ( m_activeSheet != null )
      {
      normalizeActiveSheet();
      setSheetSelected( 0, true );
      }
    }

  /**
   * Calls the empty clear(), restores default display and edit bar values, and makes sheet 0
   * active and selected if it exists; the events come from normalizeActiveSheet and
   * setSheetSelected.
   */
  public void init ( )
    {
    clear();
    m_showTabs              = 1;
    m_editBarMinimized      = true;
    m_showEditBar           = true;
    m_border                = true;
    m_showEditBarCellRef    = true;
    m_scrollToLastRC        = true;
    m_allowShortcutMenus    = true;
    m_allowDesigner         = true;
    m_showTypeMarkers       = false;
    m_iconic                = false;
    m_hidden                = false;
    m_sheetTabRatio         = 0.6;
    m_editBarRows           = 4;
    m_editBarPositionWidth  = 96;
    m_editBarRatio          = 0.5;
    m_editBarSplitRow       = 1;
    m_windowRect.set( 240, 90, 11340, 6795 );
    m_firstShownSheetTab = 0;
    m_activeSheetIndex = 0;
    m_activeSheet = m_book.getSheet( 0 );
    if ( m_activeSheet != null )
      {
      normalizeActiveSheet();
      setSheetSelected( 0, true );
      }
    }

  /**
   * Calls Z(this) on every sheet of the book, the per-sheet call counterpart to I(this) in
   * setRevision.
   */
  void releaseViews ( )
    {
    for ( int i = 0; i < m_book.getSheetCount(); ++i )
      {
      YH sheet = m_book.getSheetImpl( i );
      sheet.Z( this );
      }
    }

  public boolean isAllowDesigner ( )
    {
    return m_allowDesigner;
    }

  public boolean isAllowShortcutMenus ( )
    {
    return m_allowShortcutMenus;
    }

  public boolean isBorder ( )
    {
    return m_border;
    }

  public boolean isScrollToLastRC ( )
    {
    return m_scrollToLastRC;
    }

  public boolean isSheetSelected ( int sheetNumber )
    {
    // An index at or past the sheet count returns false without fetching a view; a negative index
    // is not checked and goes on to getSheetViewInfo.
    return ( sheetNumber < m_book.getSheetCount() ) && getSheetViewInfo( sheetNumber ).isSheetSelected();
    }

  public boolean isShowEditBar ( )
    {
    return m_showEditBar;
    }

  public boolean isShowEditBarCellRef ( )
    {
    return m_showEditBarCellRef;
    }

  public boolean isShowTypeMarkers ( )
    {
    return m_showTypeMarkers;
    }

  public void setAllowShortcutMenus ( boolean allowShortcutMenus )
    {
    m_allowShortcutMenus = allowShortcutMenus;
    fireModified();
    }

  public void setBorder ( boolean border )
    {
    m_border = border;
    fireModified();
    }

  /**
   * Performs no range or hidden-state check and does not call normalizeActiveSheet; if the new
   * sheet is not already selected, it becomes the only selected sheet.
   */
  public void setActiveSheet ( int index )
    {
    m_activeSheetIndex = index;
    m_activeSheet = m_book.getSheet( index );
    if ( !isSheetSelected( index ) ) setOneSheetSelected( index );
    fireModified();
    }

  /**
   * Fires only when the value changes, and with its own change type instead of the default used by
   * fireModified().
   */
  public void setFirstShownSheetTab ( int firstShownSheetTab )
    {
    if ( firstShownSheetTab != m_firstShownSheetTab )
      {
      m_firstShownSheetTab = firstShownSheetTab;
      fireModified( 262144 );
      }
    }

  /** This method makes only the sheet with sheetIndex as selected sheet.
@param sheetIndex number of the sheet we update from 0 to sheetCount - 1. */
  public void setOneSheetSelected ( int sheetIndex )
    {
    // Passes adjustSelection false so clearSelection is never triggered; for example, with 4
    // sheets and sheetIndex 2, sheets 3, 1 and 0 are deselected and sheet 2 selected, each call
    // firing only if that sheet's state changed.
    for ( int i = m_book.getSheetCount() ; i-- > 0 ; )
      {
      setSheetSelected( i , ( i == sheetIndex ), false, false );
      }
    }

  public void setScrollToLastRC ( boolean b )
    {
    m_scrollToLastRC = b;
    fireModified();
    }

  /** Selects or deselects one sheet in this window.
@param sheetIndex number of the sheet.
@param isSelected new selection state. */
  public void setSheetSelected ( int sheetIndex , boolean isSelected )
    {
    // Passes activeSheet true and, through the three-argument overload, adjustSelection true.
    setSheetSelected( sheetIndex, isSelected, true );
    }

  /**
@param sheetNumber number of the sheet
@param selected new selection state
@param activeSheet passed on to the sheet view
 */
  public void setSheetSelected ( int sheetNumber, boolean selected, boolean activeSheet )
    {
    setSheetSelected( sheetNumber, selected, activeSheet, true );
    }

  /**
@param sheetNumber number of the sheet
@param selected new selection state
@param activeSheet passed on to the sheet view
@param adjustSelection true then the selected sheet views are reset when more than one is selected
 */
  public void setSheetSelected ( int sheetNumber, boolean selected, boolean activeSheet, boolean adjustSelection )
    {
    // Does nothing and fires nothing when the sheet already has the requested state.
    if ( selected != isSheetSelected( sheetNumber ) )
      {
      SheetView sheetView = getSheetViewInfo( sheetNumber );
      sheetView.setSheetSelected( selected, activeSheet );
      // For example, with only sheet 0 selected, selecting sheet 1 through the two-argument
      // overload raises the count to 2, so clearSelection then runs on the views of sheets 0 and
      // 1.
      if ( adjustSelection && ( getSelectedSheetCount() > 1 ) )
        {
        clearSelection();
        }
      fireModified();
      }
    }

  /**
   * Compares the doubles exactly, so any differing value counts as a change and fires.
   */
  public void setSheetTabRatio ( double sheetTabRatio )
    {
    if ( sheetTabRatio != m_sheetTabRatio )
      {
      m_sheetTabRatio = sheetTabRatio;
      fireModified();
      }
    }

  public void setShowEditBar ( boolean show )
    {
    if ( m_showEditBar != show )
      {
      m_showEditBar = show;
      fireModified();
      }
    }

  public void setShowEditBarCellRef ( boolean show )
    {
    m_showEditBarCellRef = show;
    fireModified();
    }

  public void setShowTabs ( short showTabs )
    {
    m_showTabs = showTabs;
    fireModified();
    }

  public void setShowTypeMarkers ( boolean show )
    {
    m_showTypeMarkers = show;
    fireModified();
    }

//computations

  void normalizeActiveSheet ( )
    {
    // make sure every sheet has a view of this window; hidden sheets are deselected
    for ( int i = m_book.getSheetCount() ; i-- > 0 ; )
      {
      // First pass, from the last sheet down: a sheet whose view is missing, or belongs to another
      // window, gets one through I(this); views of hidden sheets are deselected.
      YH sheet = m_book.getSheetImpl( i );
      SheetView sheetView = sheet.C( this );
      if ( sheetView == null || sheetView.getBook() != this )
        {
        sheetView = sheet.I( this );
        }
      if ( sheet.getHiddenState() != 0 )
        {
        sheetView.setSheetSelected( false , false );
        }
      }
    // If an active sheet is set, its current index is looked up again because the sheet may have
    // moved; a missing or hidden active sheet is dropped.
    if ( m_activeSheet != null )
      {
      //check if active sheet is present and visible
      int newIndex = -1;
      for ( int i = m_book.getSheetCount() ; newIndex < 0 && i-- > 0 ; )
        {
        YH sheet = m_book.getSheetImpl( i );
        if ( sheet == m_activeSheet && sheet.getHiddenState() == 0 )
          {
          newIndex = i;
          }
        }
      if ( newIndex < 0 )
        {
        m_activeSheet = null;
        }
      else
        {
        m_activeSheetIndex = newIndex;
        }
      }
    // No usable active sheet: search selected sheets at and after the old index, then before it
    // going down, then visible sheets in the same order, else sheet 0 even when hidden.
    if ( m_activeSheet == null )
      {
      int newActiveIndex = -1;

      //try to select sheet already selected
      for ( int i = m_activeSheetIndex ; newActiveIndex < 0 && i < m_book.getSheetCount() ; ++i )
        {
        // Example: 5 sheets, old index 3, sheet 3 hidden and deselected, sheets 1 and 4 selected;
        // this forward scan finds 4 before the backward scan could reach 1.
        if ( getSheetViewInfo( i ).isSheetSelected() )
          {
          newActiveIndex = i;
          }
        }
      // Math.min keeps a stale index in range; an old index of 7 with 5 sheets starts the backward
      // scan at sheet 4.
      for ( int i = Math.min( m_activeSheetIndex , m_book.getSheetCount() ) ; newActiveIndex < 0 && i-- > 0 ; )
        {
        if ( getSheetViewInfo( i ).isSheetSelected() )
          {
          newActiveIndex = i;
          }
        }

      //otherwise try to select a visible sheet
      for ( int i = m_activeSheetIndex ; newActiveIndex < 0 && i < m_book.getSheetCount() ; ++i )
        {
        if ( m_book.getSheetImpl( i ).getHiddenState() == 0 )
          {
          newActiveIndex = i;
          }
        }
      for ( int i = Math.min( m_activeSheetIndex, m_book.getSheetCount() ) ; newActiveIndex < 0 && i-- > 0 ; )
        {
        if ( m_book.getSheetImpl( i ).getHiddenState() == 0 )
          {
          newActiveIndex = i;
          }
        }

      //fall back to the first sheet
      m_activeSheetIndex = Math.max( newActiveIndex , 0 );

      // With a book of no sheets, newActiveIndex stays -1 and index 0 is used anyway.
      m_activeSheet = m_book.getSheetImpl( m_activeSheetIndex );
      }
    // An active sheet that is not selected becomes the only selected sheet, so any other selection
    // is dropped.
    if ( !isSheetSelected( m_activeSheetIndex ) ) setOneSheetSelected( m_activeSheetIndex );

    //update activeSheetView
    syncSheetViews();
    // syncSheetViews, run just before this, reads the active sheet's view, so normalization needs
    // at least one sheet to end with a non-null active sheet.
    fireModified();
    }

  void fireModified ( )
    {
    // No event while the book is not inited or is undo-saved, nor when the owner has been cleared
    // or collected.
    if ( m_book.isInited() && !m_book.isUndoSaved() )
      {
      YI owner = getOwner(); //can be null
      if ( owner != null )
        {
        owner.modified(
          262146,
          0 );
        }
      }
    }

  /**
   * Same guards as fireModified(), with a caller-chosen change type.
   */
  void fireModified ( int changeType )
    {
    if ( m_book.isInited() && !m_book.isUndoSaved() )
      {
      YI owner = getOwner(); //can be null
      if ( owner != null )
        {
        owner.modified(
          changeType,
          0 );
        }
      }
    }

  public int getActiveSheetIndex ( )
    {
    return m_activeSheetIndex;
    }

  public YH getActiveSheet ( )
    {
    return m_activeSheet;
    }

  /** @return SheetView view info of the active sheet. */
  public SheetView getActiveSheetViewInfo ( )
    {
    // Throws NullPointerException while the active sheet is null, for example after a restore call
    // and before normalization.
    return m_activeSheet.C( this );
    }

  public RI getBook ( )
    {
    return m_book;
    }

  /**
   * Every view lookup in this class goes through the book with this window and the sheet index.
   */
  SheetView getSheetViewInfo ( int index )
    {
    return m_book.createSheetViewInfo( this , index );
    }

  /** Return the array of sheets selected in this window.
@return boolean[] selection state of every sheet. */
  public boolean[] getSheetsSelected ( )
    {
    // Returns a snapshot sized to the current sheet count; later selection changes do not alter
    // it.
    boolean[] sheetsSelected = new boolean[m_book.getSheetCount()];

    for ( int i = sheetsSelected.length; i-- > 0; )
      {
      sheetsSelected[i] = getSheetViewInfo( i ).isSheetSelected();
      }
    return sheetsSelected;
    }

  /** Set the array of sheets selected in this window.
@param isSelected boolean array of states for the sheets; missing sheets are deselected. */
  public void setSheetsSelected ( boolean[] isSelected )
    {
    // Entries past the sheet count are ignored; views are changed directly, so no per-sheet events
    // or clearSelection run.
    for ( int i = Math.min( isSelected.length, m_book.getSheetCount() ); i-- > 0; )
      {
      SheetView sheetView = getSheetViewInfo( i );
      sheetView.setSheetSelected( isSelected[i] , false );
      }
    //de-select missing sheets
    for ( int i = isSelected.length ; i < m_book.getSheetCount() ; ++i )
      {
      SheetView sheetView = getSheetViewInfo( i );
      sheetView.setSheetSelected( false , false );
      }
    normalizeActiveSheet();
    }

  /**
   * Restore methods set fields directly and fire no modification events.
   */
  void restoreSizes ( int editBarRows, int editBarPositionWidth, double editBarRatio, int editBarSplitRow, BI.WD d )
    {
    m_editBarRows = editBarRows;
    m_editBarPositionWidth = editBarPositionWidth;
    m_editBarRatio = editBarRatio;
    m_editBarSplitRow = editBarSplitRow;
    }

  /**
   * Sets only the listed flags; shortcut menus, hidden and iconic are left as they were.
   */
  void restoreFlags ( boolean ScrollToLastRC, short tabs, boolean showEditBarCellRef,
                      boolean allowDesigner, boolean border,
                      boolean editBarMinimized,
                      boolean showTypeMarkers,
                      boolean showEditBar,
                      BI.WD d )
    {
    m_scrollToLastRC        = ScrollToLastRC;
    m_showTabs              = tabs;
    m_showEditBarCellRef    = showEditBarCellRef;
    m_allowDesigner         = allowDesigner;
    m_border                = border;

    m_editBarMinimized      = editBarMinimized;
    m_showTypeMarkers       = showTypeMarkers;
    m_showEditBar           = showEditBar;
    }

  /**
   * Clearing the active sheet makes the next normalizeActiveSheet choose it by searching from this
   * index.
   */
  void restoreActive ( int active, BI.WD d ) 
    {
    m_activeSheetIndex = active;
    m_activeSheet = null;
    }

  /**
   * Sets the rectangle and tab layout and clears the active sheet for later normalization; no
   * event is fired.
   */
  void restoreWindow ( int x, int y, int width, int height,
                       int active, int first,
                       int colScroll, double sheetTabRatio, boolean hidden, boolean iconic,
                       short tabs,
                       BI.WD d ) 
    throws Exception
    {
    m_windowRect.set( x, y, width, height );
    m_activeSheetIndex = active;
    m_activeSheet = null;                      
    m_firstShownSheetTab = first;
    m_sheetTabRatio = sheetTabRatio;
    m_hidden = hidden;
    m_iconic = iconic;
    m_showTabs = tabs;
    }

  /**
   * Same assignments as restoreWindow, leaving the active sheet null until normalizeActiveSheet
   * runs.
   */
  public void init ( int x, int y, int width, int height, int active, int first, double sheetTabRatio, boolean hidden, boolean iconic, short tabs ) 
    {
    m_windowRect.set( x, y, width, height );
    m_activeSheetIndex = active;
    m_activeSheet = null;                      
    m_firstShownSheetTab = first;
    m_sheetTabRatio = sheetTabRatio;
    m_hidden = hidden;
    m_iconic = iconic;
    m_showTabs = tabs;
    }

  /**
   * Hands out a new O.PZ built from the rectangle instead of the field itself.
   */
  public O.PZ getWindowRect ( )
    {
    return new O.PZ( m_windowRect );
    }


  public boolean isHidden ( )
    {
    return m_hidden;
    }

  public boolean isIconic ( )
    {
    return m_iconic;
    }

  int countSelectedSheets ( )
    {
    int num = 0;
    for ( int i = m_book.getSheetCount(); i-- > 0; )
      {
      SheetView sheetView = getSheetViewInfo( i );
      if ( sheetView.isSheetSelected() )
        {
        ++num;
        }
      }

    return num;
    }

  /** @return boolean true if this window still has an owner
    */
  public boolean isUsed ( )
    {
    // Becomes false once clearOwner runs or the owner is garbage-collected.
    return this.getOwner() != null ;
    }

  /** Get the revision number of this window.
@return revision int. */
  int getRevision ( )
    {
    return m_revision;
    }

  void setWindowRect ( int x, int y, int width, int height )
    {
    m_windowRect.set( x, y, width, height );
    }

  void syncSheetViews ( )
    {
    // Requires a non-null active sheet; each other selected sheet's view then copies its
    // selections from the active sheet's view.
    SheetView active = m_activeSheet.C( this );
    for ( int i = m_book.getSheetCount() ; i-- > 0 ; )
      {
      SheetView sheetView = getSheetViewInfo( i );
      if ( sheetView != active && sheetView.isSheetSelected() )
        {
        sheetView.copySelections( active );
        }
      }
    }

  public boolean isEditBarMinimized()
    {
    return m_editBarMinimized;
    }

  /**
   * Returns true and fires only when the value changes.
   */
  public boolean setEditBarMinimized ( boolean editBarMinimized )
    {
    if ( m_editBarMinimized != editBarMinimized)
      {
      m_editBarMinimized = editBarMinimized;
      fireModified();
      return true;
      }
    return false;
    }

  public int getEditBarRows ()
    {
    return m_editBarRows;
    }

  public int getEditBarPositionWidth ()
    {
    return m_editBarPositionWidth;
    }

  public boolean setEditBarPositionWidth ( int positionWidth )
    {
    // The AssertionError is thrown explicitly, so it occurs whether or not assertions are enabled.
    if ( positionWidth < 0 )
      {
      throw new AssertionError();
      }
    if ( m_editBarPositionWidth != positionWidth )
      {
      m_editBarPositionWidth = positionWidth;
      fireModified();
      return true;
      }
    return false;
    }

  public int getEditBarSplitRow ()
    {
    return m_editBarSplitRow;
    }

  public boolean setEditBarSizes ( int rows, int splitRow, boolean minimized )
    {
    // Requires 0 < splitRow < rows: rows 4 with splitRow 1, the defaults from init, pass, while
    // rows 1 with splitRow 1 throws.
    if ( rows <= splitRow )
      {
      throw new AssertionError();
      }
    if ( splitRow <= 0 )
      {
      throw new AssertionError();
      }
    // All three values are stored together and a single event is fired when any of them differs.
    if (m_editBarRows != rows ||
        m_editBarSplitRow != splitRow ||
        m_editBarMinimized != minimized)
      {
      m_editBarRows = rows;
      m_editBarSplitRow = splitRow;
      m_editBarMinimized = minimized;
      fireModified();
      return true;
      }
    return false;
    }

  /**
   * Selects the view of each visible sheet directly, so no events fire and hidden sheets keep
   * their state.
   */
  void selectAll ( )
    {
    for ( int i = 0 ; i < m_book.getSheetCount() ; ++i )
      {
      YH sheet = m_book.getSheet( i );
      if ( sheet.getHiddenState() == 0 )
        {
        getSheetViewInfo( i ).setSheetSelected( true, true );
        }
      }
    }

  /**
   * Deselects every view except the one at the active index, directly and without firing events.
   */
  public void ungroupSheets ( )
    {
    for ( int i = 0 ; i < m_book.getSheetCount() ; ++i )
      {
      if ( i != getActiveSheetIndex() )
        {
        getSheetViewInfo( i ).setSheetSelected( false, true );
        }
      }
    }

  public CZ getAPI()
    {
    return api;
    }

  /**
   * A CZ that is not this class's inner API causes a ClassCastException.
   */
  public static FZ fromAPI( CZ o )
    {
    return ( o != null ) ? ((API)o).unwrap() : null;
    }

  /**
   * Each method takes the book's lock before working on the window and releases it afterwards.
   */
  private class API implements CZ
    {
    private API() { }

    FZ unwrap()
      {
      return FZ.this;
      }

    public void getLock()
      {
      FZ.this.m_book.getLock();
      }

    public void releaseLock()
      {
      FZ.this.m_book.releaseLock();
      }

    public int getSelectedSheetCount()
      {
      getLock();
      int nResult = FZ.this.getSelectedSheetCount();
      releaseLock();
      return nResult;
      }

    public YH getActiveSheet()
      {
      getLock();
      YH sheetResult = FZ.this.getActiveSheet();
      releaseLock();
      return sheetResult;
      }

    /**
     * try/finally releases the lock even when the active sheet is null and the lookup throws.
     */
    public BK getActiveSheetView()
      {
      getLock();
      try
        {
        return FZ.this.getActiveSheetViewInfo().getAPI();
        }
      finally
        {
        releaseLock();
        }
      }

    public RI getBook()
      {
      getLock();
      RI book = FZ.this.m_book;
      releaseLock();
      return book;
      }

    public BK getSheetView( YH s ) throws BA
      {
      getLock();
      try
        {
        // A sheet from another book is rejected with BA.eGeneric; otherwise the view is found by
        // the sheet's number.
        if( s.getBook() != FZ.this.m_book )
          throw new BA( BA.eGeneric );
        return FZ.this.getSheetViewInfo( s.getSheetNumber() ).getAPI();
        }
      finally
        {
        releaseLock();
        }
      }

    public BK getSheetView( int nSheetIndex ) throws RC
      {
      getLock();
      try
        {
        // Indices outside 0 to sheet count minus 1 throw RC, and finally still releases the lock.
        if( nSheetIndex < 0 || nSheetIndex >= FZ.this.m_book.getSheetCount() )
          throw new RC();
        return FZ.this.getSheetViewInfo( nSheetIndex ).getAPI();
        }
      finally
        {
        releaseLock();
        }
      }

    public void selectAllSheets()
      {
      getLock();
      FZ.this.selectAll();
      releaseLock();
      }

    public void ungroupSheets()
      {
      getLock();
      FZ.this.ungroupSheets();
      releaseLock();
      }

    }

//------------------------------ data members ---------------------------------

  private final WeakReference  m_ownerRef;
  /** Book that this window refers to. */
  private final transient RI        m_book;
  /**
   * Equal serial numbers mark a window and its undo copy as the same window in
   * F_2.ArrayStrategy.deepCopy.
   */
  private final           int         m_serialNumber;
  private                 int         m_revision;
  private final           O.PZ         m_windowRect  = new O.PZ();
  private                 boolean         m_hidden;
  private                 boolean         m_iconic;
  private                 boolean         m_showTypeMarkers;
  private                 boolean         m_showEditBar;
  private                 boolean         m_showEditBarCellRef;
  private                 boolean         m_allowDesigner;
  private                 boolean         m_allowShortcutMenus;
  private                 boolean         m_border;
  /**
   * Kept in step with m_activeSheet by normalizeActiveSheet; the restore methods set only this
   * index.
   */
  private                 int             m_activeSheetIndex;     // ACTIVE SHEET INDEX
  private                 int             m_firstShownSheetTab;
  private                 double          m_sheetTabRatio;
  private                 short           m_showTabs;

  private                 boolean         m_editBarMinimized;
  private                 int             m_editBarRows;
  private                 int             m_editBarPositionWidth;
  private                 double          m_editBarRatio;
  private                 int             m_editBarSplitRow;

  /**
   * A single wrapper per window, so getAPI always returns the same object and fromAPI can unwrap
   * it.
   */
  private final  API            api = new API();

  /**
   * Null after the restore methods and positional init until normalizeActiveSheet picks a sheet.
   */
  private YH        m_activeSheet; // ACTIVE SHEET

  private           boolean         m_scrollToLastRC;
  }
