package R;

import BI.MB;

import O.PI;
import O.Y_2;

import com.mirafen.CellException;

public class EC extends O.BI_2 implements
  LS,
  
  BI.LZ
  {

  /**
   * Workbook whose font list and validation-rule list receive new entries during writes; setSheet
   * replaces it with the current sheet's m_book.
   */
  protected RI book; 
  YH sheet; 
  /**
   * Active cell of a read; processArea loads every property from it before comparing the rest of
   * the area.
   */
  int activeRow;
  int activeCol;
  /**
   * Bounds of the area being read or written; clearMismatchedDefines and loadBorders compare row
   * and col with them to choose outer or inside borders.
   */
  int firstRow;
  int firstCol;
  int lastRow;
  int lastCol;
  /**
   * Cursor of the visited cell, set by selectRow and selectCell and reset to 0 before header
   * formats are handled.
   */
  int row;
  int col;
  /**
   * Row at row and cell at col, each null when nothing is stored there; curFormat then comes from
   * sheet.getTmpFormat.
   */
  GG curRow;
  CC curCell;
  KS curFormat;
  /**
   * Scratch font that resolveFont reuses until the book keeps it as a new entry, after which the
   * field is set to null.
   */
  O.T_2 fontCache;
  /**
   * Scratch rule that changeFormat fills and reuses in the same way as fontCache.
   */
  EL ruleCache;
  boolean formatUsed;
  
  /**
   * Nonzero only during the neighbour pass of writeArea: bit 1 clears the top, 2 the left, 4 the
   * bottom and 8 the right border style, and changeFormat then changes nothing else; writeArea
   * sets it back to 0.
   */
  int clearMask;

  /**
   * Each sub-format is created by initFormats with this EC as its argument.
   */
  private H_2 alignFormat; 
  private GZ borderFormat; 
  private CS fillFormat; 
  private FS fontFormat; 
  private BI.JD numberFormat; 
  private DE protectionFormat; 
  private AL validationFormat; 

  /**
   * Used by B to make a copy; this constructor builds no sub-formats, and Z fills them by cloning
   * the source's.
   */
  protected EC(EC source, BI.EI context) {
    super(source, context);
  }
  
  /**
   * The formatIter field initializer has already run when this body starts, and initFormats must
   * come first because readFormats calls init on every sub-format.
   */
  public EC (YH sheet, int R, int C, int R2, int C2) throws CellException
  {
    initFormats() ;
    getCellFormats (sheet, R, C, R2, C2) ;
  }
  
  public EC (RI book, int S, int R, int C, int S2, int R2, int C2) 
      throws CellException
  {
    initFormats() ;
    getCellFormats (book, S, R, C, S2, R2, C2) ;
  }

  /**
   * Binds the format to book_ and resets every sub-format without reading any cells.
   */
  public EC(RI book_) { 
      initFormats();
      book = book_;
      init();
    } 

  public EC (S_2 formatters_) 
      throws CellException
  {
    initFormats() ;
    getCellFormats (formatters_) ;
  }
  
  public EC (XE form) 
      throws CellException
  {
    initFormats() ;
    getCellFormats (form) ;
  }

  public EC (XE form, int ActiveR, int ActiveC)
      throws CellException
  {
    initFormats() ;
    getCellFormats (form, ActiveR, ActiveC) ;
  }
 

  /**
   * Called by every constructor except the copy constructor, always before any read, so the
   * sub-format fields are never null afterwards.
   */
  private void initFormats ( )
  {  
    alignFormat = new H_2 (this) ; 
    fillFormat = new CS (this) ; 
    fontFormat = new FS (this) ; 
    numberFormat = new BI.JD (this) ; 
    borderFormat = new GZ (this) ; 
    protectionFormat = new DE (this, false) ; 
    validationFormat = new AL (this) ; 
  }
 

  /**
   * Each border getter returns the EZ position's style value narrowed to short; each color getter
   * returns the stored color passed through O.UI.stripAValue.
   */
  public short getBottomBorder () { return (short) borderFormat.getStyle (EZ.eBorderBottom).getValue() ; }
  public int getBottomBorderColor () { return O.UI.stripAValue (borderFormat.getColor (EZ.eBorderBottom)) ; }

 
  /**
   * Each getCellFormats overload forwards to a readFormats overload, and every one of those calls
   * init first, so earlier content is replaced rather than merged.
   */
  public void getCellFormats (YH sheet_, int R, int C, int R2, int C2)
      throws CellException
  {
    formatIter.readFormats ( sheet_, R, C, R2, C2) ;
  }
  
  public void getCellFormats (RI book_, int S, int R, int C, int S2, int R2, int C2)
      throws CellException
  {
    formatIter.readFormats ( book_, S, R, C, S2, R2, C2) ;
  }

  public void getCellFormats (S_2 formatters_) 
      throws CellException
  {
    formatIter.readFormats (formatters_) ;
  }
  
  public void getCellFormats (XE form) 
      throws CellException
  {
    formatIter.readFormats (form) ;
  }

  public void getCellFormats (XE form, int ActiveR, int ActiveC)
      throws CellException
  {
    formatIter.readFormats (form, ActiveR, ActiveC) ;
  }
  
  public BI.CC getGroup ()
  {
    return book.getGroup () ;
  }

  public short getHorizontalInsideBorder () 
  { 
    return (short) borderFormat.getStyle (EZ.eBorderInsideHoriz).getValue() ; 
  }
  
  public int getHorizontalInsideBorderColor () 
  { 
    return O.UI.stripAValue (borderFormat.getColor (EZ.eBorderInsideHoriz)) ; 
  }

  public short getLeftBorder () 
  { 
    return (short) borderFormat.getStyle (EZ.eBorderLeft).getValue() ; 
  }
  
  public int getLeftBorderColor () 
  { 
    return O.UI.stripAValue (borderFormat.getColor (EZ.eBorderLeft)) ; 
  }

  public O.UI getPalette () { return book.getPalette () ; }
  public short getRightBorder () { return (short) borderFormat.getStyle (EZ.eBorderRight).getValue() ; }
  public int getRightBorderColor () { return O.UI.stripAValue (borderFormat.getColor (EZ.eBorderRight)) ; }
  public short getTopBorder () { return (short) borderFormat.getStyle (EZ.eBorderTop).getValue() ; }
  public int getTopBorderColor () { return O.UI.stripAValue (borderFormat.getColor (EZ.eBorderTop)) ; }
  public short getVerticalInsideBorder () { return (short) borderFormat.getStyle (EZ.eBorderInsideVert).getValue() ; }
  public int getVerticalInsideBorderColor () { return O.UI.stripAValue (borderFormat.getColor (EZ.eBorderInsideVert)) ; }

 
  /**
   * Resets the sub-formats first and then the superclass part.
   */
  public void init () 
  {
    alignFormat.init () ; 
    fillFormat.init () ; 
    fontFormat.init () ; 
    numberFormat.init () ; 
    borderFormat.init () ; 
    protectionFormat.init () ; 
    validationFormat.init () ; 
    super.init () ; 
  }

  public boolean isHidden () { return protectionFormat.isHidden () ; }

  public boolean isLocked () { return protectionFormat.isLocked () ; }
  public boolean isMergeCells () { return alignFormat.isMergeCells () ; }
  
  
  public boolean isUndefined (short code) throws CellException { return super.isUndefined(code) ; }
  


  /**
   * The superclass result wins when it is nonzero; after that only border, protection and
   * validation are compared, in that order, and the first nonzero result is returned. format_ must
   * be an EC, or the cast throws.
   */
  public int compare (BI.II_2 format_, BI.EI context) 
  {
    int result_ = super.compare (format_, context) ;
    if (result_ != 0) return result_ ;
    
    EC format = (EC) format_ ;
    if (0 != (result_ = borderFormat.compare (format.borderFormat,
      context))) return result_ ;
    if (0 != (result_ = protectionFormat.compare (format.protectionFormat,
      context))) return result_ ;
    if (0 != (result_ = validationFormat.compare (format.validationFormat,
      context))) return result_ ;
    
    return 0 ;
  }

  /**
   * Creates the copy through the protected constructor; Z then fills its content.
   */
  protected MB B (BI.EI context)
  {
    return new EC (this, context) ; 
  }

  /**
   * Deep-copies all seven sub-formats through YS.clone before the superclass copy, then maps book
   * to its counterpart in context instead of sharing the source's reference.
   */
  protected void Z (BI.II_2 data_, BI.EI context)
  {
    EC field = (EC) data_ ;
 
    borderFormat = (GZ) YS.clone (field.borderFormat, context) ;
    protectionFormat = (DE) YS.clone (field.protectionFormat, context) ;
    validationFormat = (AL) YS.clone (field.validationFormat, context) ;
    numberFormat = (BI.JD) YS.clone (field.numberFormat, context) ;
    fontFormat = (FS) YS.clone (field.fontFormat, context) ;
    fillFormat = (CS) YS.clone (field.fillFormat, context) ;
    alignFormat = (H_2) YS.clone (field.alignFormat, context) ;
    super.Z (data_, context) ;
    book = (RI) YS.getDstCopy (field.book, context) ;
  }

  /**
   * Propagates the same flag to the superclass and to all seven sub-formats.
   */
  public void setAllDefined (boolean value)
  {
    super.setAllDefined (value) ; 
    alignFormat.setAllDefined (value) ; 
    fillFormat.setAllDefined (value) ; 
    fontFormat.setAllDefined (value) ; 
    numberFormat.setAllDefined (value) ; 
    borderFormat.setAllDefined (value) ; 
    protectionFormat.setAllDefined (value) ; 
    validationFormat.setAllDefined (value) ; 
  }
 
  
  /**
   * Besides the superclass state, only border, protection and validation are checked here.
   */
  public boolean isAnythingDefined () 
  { 
    return super.isAnythingDefined () 
      || borderFormat.isDefined () 
      || protectionFormat.isDefined ()
      || validationFormat.isDefined ()
    ; 
  }
  
 

  /**
   * Any exception from the border sub-format, checked or not, is rethrown wrapped in
   * CellException; the other wrapping setters below follow the same pattern.
   */
  public void setBottomBorder (short value) throws CellException
  {
    try {
      borderFormat.setStyle (EZ.eBorderBottom, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }

 
  public void setBottomBorderColor (int value) throws CellException
  {
    try {
      borderFormat.setColor (EZ.eBorderBottom, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }


  public void setCellFormats (RI book_, int S, int R, int C, int S2, int R2, int C2)
      throws CellException
  {
    formatIter.writeFormats ( book_, S, R, C, S2, R2, C2) ;
  }


  public void setCellFormats (YH sheet_, int R, int C, int R2, int C2)
      throws CellException
  {
    formatIter.writeFormats ( sheet_, R, C, R2, C2) ;
  }

  public void setCellFormats (S_2 formatters_) 
      throws CellException
  {
    formatIter.writeFormats (formatters_) ;
  }
  
  public void setCellFormats (XE form) 
      throws CellException
  {
    formatIter.writeFormats (form) ;
  }
  

  /**
   * A BI.OC from the fill sub-format is dropped, so an invalid pattern leaves the fill unchanged
   * without telling the caller.
   */
  public void setPattern (short value) 
  {
    try {
      fillFormat.setPattern (value) ;
    }
    catch (BI.OC e) { } 
  }
  
  /**
   * A CellException from the protection sub-format is dropped.
   */
  public void setHidden (boolean value)
  {
    try {
      protectionFormat.setHidden (value) ;
    }
    catch (CellException e) { } 
  }

  public void setHorizontalInsideBorder (short value) throws CellException
  {
    try {
      borderFormat.setStyle (EZ.eBorderInsideHoriz, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }

 
  /**
   * Unlike the wrapping setters, this one and setLeftBorderColor let exceptions from setColor
   * propagate unchanged.
   */
  public void setHorizontalInsideBorderColor (int value) 
  {
    borderFormat.setColor (EZ.eBorderInsideHoriz, value) ;
  }
  

  public void setLeftBorder (short value) throws CellException
  {
    try {
      borderFormat.setStyle (EZ.eBorderLeft, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }

 
  public void setLeftBorderColor (int value) 
  {
    borderFormat.setColor (EZ.eBorderLeft, value) ;
  }

  public void setLocked (boolean value) 
  {
    protectionFormat.setLocked (value) ;
  }

  public void setMergeCells (boolean value)
  {
    alignFormat.setMergeCells (value);
  }
  
  public void setPivotRangeButton (boolean value)
  {
    fillFormat.setPivotRangeButton (value) ;
  }
  
  public void setRightBorder (short value) throws CellException
  {
    try {
      borderFormat.setStyle (EZ.eBorderRight, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }
  
 
  public void setRightBorderColor (int value) throws CellException
  {
    try {
      borderFormat.setColor (EZ.eBorderRight, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }

  public void setTopBorder (short value) throws CellException
  {
    try {
      borderFormat.setStyle (EZ.eBorderTop, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }

 
  public void setTopBorderColor (int value) throws CellException
  {
    try {
      borderFormat.setColor (EZ.eBorderTop, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }
  public void setUndefined (short code, boolean value) throws CellException 
  { 
    super.setUndefined (code, value) ; 
  }
  
 
  /**
   * Passes value, min and max to validationFormat.setRule, and wraps any failure in CellException.
   */
  public void setValidationRule (RI grp, String value, int min, int max) 
      throws CellException
  {
    try {
      validationFormat.setRule (value, min, max) ;
    }
    catch (Exception ex)
    {
      throw new CellException (ex) ;
    }
  }
  String validationTitle;
  public void setValidationErrorTitle (String value) 
      throws CellException
  {
    validationTitle = value ;
  }
  
  public void setValidationText (String value) 
  {
    validationFormat.setText (value) ;
  }

  public void setVerticalInsideBorder (short value) throws CellException
  {
    try {
      borderFormat.setStyle (EZ.eBorderInsideVert, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }

 
  public void setVerticalInsideBorderColor (int value) throws CellException
  {
    try {
      borderFormat.setColor (EZ.eBorderInsideVert, value) ;
    }
    catch (Exception e)
    {
      throw new CellException (e) ;
    }
  }


  public String toString ()
  {
    return super.toString () ;
  }
  
 
  /**
   * Marks every category of every sub-format as used, so a later write touches all of them.
   */
  public void useAllFormats ()
  {
    alignFormat.useAll () ; 
    fillFormat.useAll () ; 
    fontFormat.useAll () ; 
    numberFormat.useAll () ; 
    borderFormat.useAll () ; 
    protectionFormat.useAll () ; 
    validationFormat.useAll () ; 
  }
  
  
  /**
   * Must run after setSheet and before a write, because it reads book and resets the index flags
   * that resolveFont and changeFormat test. Since && binds tighter than ||, formatUsed is true
   * when font or alignment is used, or when protection is used with hidden defined. The flag
   * resets make every font and rule resolve afresh on the next write, and a defined number format
   * is swapped for the book's own value-format object.
   */
  public void values2Indexes ()
  {
    super.values2Indexes () ;
    formatUsed = (isFontUsed ()) 
      || (isAlignmentUsed ()) 
      || protectionFormat.isUsed () && protectionFormat.isDefined (BE.eHidden)
    ;
    
    borderFormat.values2Indexes () ;
    if (isFontUsed ())
      book.m_fonts.setNewIndexToUnused () ;
    
    if (validationFormat.isUsed ())
      book.m_validationRules.setNewIndexToUnused () ;
    
    if (numberFormat.isDefineProp(BI.FD.eFormat))
      numberFormat.setValueFormatObject(book.newValueFormat(
        numberFormat.getValueFormatObject())) ;
  }


  /**
   * Accessors return the live sub-format objects, so changes made through them alter this format
   * directly.
   */
  public G_2 align () { return alignFormat ; } 
  public  EZ border () { return borderFormat ; } 
  public  ZS fill () { return fillFormat ; } 
  public DS font () { return fontFormat ; } 
  public BI.FD number () { return numberFormat ; } 
  public BE protection () { return protectionFormat ; } 

  public O.A_2 getAlignFormat () { return alignFormat ; } 
  public GZ getBorderFormat () { return borderFormat ; } 
  protected O.R_2 getFillFormat () { return fillFormat ; } 
  public Y_2 getFontFormat () { return fontFormat ; } 
  public BI.JD getNumberFormat () { return numberFormat ; } 

 
  /**
   * Created when the EC is constructed and shared by every read and write on it; it keeps its own
   * state in the outer fields.
   */
  FmtIter formatIter = new FmtIter () ;
  
  /**
   * Inner iterator that walks cells, rows, column runs and header formats for the read and write
   * passes, working directly on the outer cursor fields and sub-formats.
   */
  class FmtIter extends MS 
  {
  
  /**
   * Folds one area into the format. When first is true it seeds the values from the active cell
   * and the corner cells; afterwards every visited position only clears mismatching defined flags.
   * The first row goes through processRow, the middle rows through nextRow, and the last row
   * through processRow again.
   */
  void processArea (int R, int C, int R2, int C2, 
    int activeR, int activeC, boolean first) throws CellException
  {
    // Flags are reset for every area, not only for the first.
    book.resetFormatFlags () ;
    firstRow = R ;
    firstCol = C ;
    lastRow = R2 ;
    lastCol = C2 ;
    activeRow = activeR ;
    activeCol = activeC ;

    // The order matters: loadBorders and loadBottomRightBorders read curFormat and the row and col
    // fields that the preceding selectRow and selectCell calls set.
    if (first)
    {  
      // the active cell supplies the initial formats
      selectRow (activeR) ;
      selectCell (activeC) ;
      loadAllFormats () ;

      selectRow (firstRow) ;
      selectCell (firstCol) ;
      loadBorders () ;
      
      selectRow (lastRow) ;
      selectCell (lastCol) ;
      loadBottomRightBorders () ;
    }
      
    // After processRow, row equals firstRow, so the increment points at the second row. For
    // firstRow 4 and lastRow 4, row becomes 5, which is neither below nor equal to lastRow, so the
    // single row is compared only once.
    processRow (firstRow) ;
    
    row++ ;

    // Only rows strictly between firstRow and lastRow are handled in this block; nextRow stops
    // with row equal to lastRow.
    if (row < lastRow)
    {
      selectRow (row) ;
      if (lastCol > firstCol)  
      {
        do 
        {
          // Each row handed back by nextRow is scanned from firstCol again; when curRow is null,
          // nothing in that row is compared.
          col = firstCol ;    
          if (curRow != null)
          {
            // Stored cells run up to curRow.getSize() - 1, capped at lastCol, and are visited one
            // column at a time.
            int lastCellCol = curRow.getSize () - 1 ;
            if (lastCellCol > lastCol)
              lastCellCol = lastCol ;

            for (;;)
            {
              // Past the stored cells, one column is compared per column-info run instead of one
              // per column.
              if (col > lastCellCol)
              {
                // beyond the stored cells, step through column runs
                for (;;)
                {
                  selectCell (col) ;
                  if (col == lastCol)
                  {
                    clearMismatchedDefines () ;
                    break ;
                  }
                  // Cells whose curFormat.D() is true are not compared here, except at lastCol,
                  // which is always compared before the loop ends.
                  if (!curFormat.D ()) 
                  {
                    clearMismatchedDefines () ;
                    curFormat.F () ;
                  }
                  // Jumps to the first column after the run, capped at lastCol. For lastCol 20 and
                  // a run 6..9, col goes from 6 to 10.
                  FE colInfo = sheet.getColInfo (col) ;
                  col = colInfo.getLastRC () + 1 ;
                  if (col > lastCol)
                    col = lastCol ;
                }
                break ;
              }

              selectCell (col) ;
              if (col == lastCol)
              {
                clearMismatchedDefines () ;
                break ;
              }
              if (!curFormat.D ()) 
              {
                clearMismatchedDefines () ;
                curFormat.F () ;
              }
              col++ ;
            }
          }
        } while (nextRow ()) ;
      }
      else 
      {
        // With a single column, exactly one cell per row is compared, with no column-run stepping.
        do 
        {
          selectCell (firstCol) ;    
          clearMismatchedDefines () ;
        } while (nextRow ()) ;
      }
    }
    // For lastRow = firstRow + 1 the increment above already set row to lastRow; for longer areas
    // nextRow leaves row at lastRow when it returns false.
    if (row == lastRow)
      processRow (lastRow) ;

    // Merging stays defined on the first area only if a merged cell starts at its top-left and
    // matches its bounds exactly. For area 1..3 x 1..2, a merge of 1..3 x 1..2 keeps it and a
    // merge of 1..2 x 1..2 clears it; any later area always clears it.
    if (isMergeCellsProp () && align().isMergeCells ())
      if (first)
      {
        HK merge = sheet.getMergedCell (firstRow, firstCol) ;
        if (merge == null || merge.getRow1 () != firstRow 
          || merge.getCol1 () != firstCol 
          || merge.getRow2 () != lastRow 
          || merge.getCol2 () != lastCol)
          alignFormat.setDefineProp (EC.this.I ((short) 34), false) ;
      }
      else
        alignFormat.setDefineProp (EC.this.I ((short) 34), false) ;
  }

  /**
   * form.Z supplies the book and form.C the selection, whose active cell, areas and header flags
   * drive the read.
   */
  void readFormats (S_2 form) throws CellException
  {
    form.start () ;
    book = form.Z ;
    EC.this.init () ;
    book.resetFormatFlags () ;

    VG sl = form.C ;
    activeRow = sl.getActiveRow () ;
    activeCol = sl.getActiveCol () ;

    YH hSheet = sl.F.getSheet() ;
    // With a text selection only the active cell's font is read, for the character positions sl.Z
    // to sl.C, and loadFont leaves all other categories undefined and unused.
    if (sl.hasTextSelection (hSheet))
    {
      setSheet (hSheet) ;
      book.resetFormatFlags () ;
      firstRow = lastRow = activeRow ;
      firstCol = lastCol = activeCol ;
      selectRow (activeRow) ;
      selectCell (activeCol) ;
      loadFont (sl.Z, sl.C) ;
    }
    else
    {
      // first stays true until the first area or header format on any sheet, so only one position
      // seeds the values and all others are compared against it.
      boolean first = true ;
      for (;;) 
      {     
        if (form.getNext () == false) break ;
        setSheet (form.B) ;

        for (int r = 0 ; r < sl.getAreaCount () ; r++)
        {
          KK area = sl.getAreaConst (r) ;
          processArea (area.getRow1 (), area.getCol1 (), area.getRow2 (), area.getCol2 (), 
            activeRow, activeCol, first) ;
          first = false ;
        }

        // The cursor is cleared and curCell set to null before header formats, so the load and
        // compare methods see position 0,0 and no text runs.
        row = firstRow = lastRow = col = firstCol = lastCol = 0 ;
        curCell = null ; 

        // Header formats are compared like cells, or seed the values when no area came before
        // them.
        if (sl.isTopLeftHeaderSelected ())
        {
          applyFormat (sheet.U_3, first) ;
          first = false ;
        }
          
        if (sl.isRowHeaderSelected ())
        {
          applyFormat (sheet.V_3, first) ;
          first = false ;
        }
          
        if (sl.isColHeaderSelected ())
        {
          applyFormat (sheet.W, first) ;
          first = false ;
        }
      }
    }
  }

  /**
   * Reads every area on every sheet of frm with Row and Col as the active cell; the book comes
   * from sheet 0, so frm must have at least one sheet.
   */
  void readFormats (XE frm, int Row, int Col) throws CellException
  {   
    book = frm.getSheet (0).m_book ;
    EC.this.init () ;
    book.resetFormatFlags () ;
    
    boolean first = true ;

    for (int i = 0 ; i < frm.getSheetCount () ; i++)
    {
      setSheet (frm.getSheet (i)) ;
      for (int r = 0 ; r < frm.getAreaCount () ; r++)
      {
        KK area = frm.getAreaConst (r) ;
        processArea (area.getRow1 (), area.getCol1 (), area.getRow2 (), area.getCol2 (),
          Row, Col, first) ;
        first = false ;
      }
      row = firstRow = lastRow = col = firstCol = lastCol = 0 ; 
      curCell = null ; 
        
      if (frm.isTopLeftHeaderSelected ())
      {
        applyFormat (sheet.U_3, first) ;
        first = false ;
      }
          
      if (frm.isRowHeaderSelected ())
      {
        applyFormat (sheet.V_3, first) ;
        first = false ;
      }
          
      if (frm.isColHeaderSelected ())
      {
        applyFormat (sheet.W, first) ;
        first = false ;
      }
    }
  }

  /**
   * The top-left of the first area becomes the active cell, or 0,0 when there are no areas.
   */
  void readFormats (XE form) throws CellException
  {
    if (form.getAreaCount () > 0)
    {
      KK area = form.getAreaConst (0) ;
      readFormats (form, area.getRow1 (), area.getCol1 ()) ;
    }
    else readFormats (form, 0, 0) ;
  }

  /**
   * Validates the bounds, then treats R and C as the active cell of a single area.
   */
  void readFormats (YH sheet_, int R, int C, int R2, int C2) 
      throws CellException
  {
    setSheet (sheet_) ;
    YS.checkRowsAndCols (R, C, R2, C2) ;
    EC.this.init () ;
    book.resetFormatFlags () ;
    processArea (R, C, R2, C2, R, C, true) ;
  }

  /**
   * Each sheet from TopSheet to BottomSheet is read with the same bounds; only TopSheet seeds the
   * values.
   */
  void readFormats (RI book_, int TopSheet, int R, int C, int BottomSheet, int R2, int C2) 
      throws CellException
  {
    YS.checkRowsAndCols (R, C, R2, C2) ;
    book_.checkSheets (TopSheet, BottomSheet) ;

    // setSheet must precede init so that book already refers to the top sheet's workbook.
    setSheet (book_.getSheetImpl (TopSheet)) ;
    EC.this.init () ;
    book_.resetFormatFlags () ;

    for (int i = TopSheet ; i <= BottomSheet ; i++)
    {
      setSheet (book_.getSheetImpl (i)) ;
      processArea (R, C, R2, C2, R, C, i == TopSheet) ;
    }
  }

  /**
   * Checks lock code 32 before anything is written; on failure nothing has changed yet.
   */
  void writeFormats (S_2 form) throws CellException
  {
    form.checkLocked ((short) 32) ;
    form.start () ;

    VG sl = form.C ;
    YH hSheet = sl.F.getSheet() ;
    if (sl.hasTextSelection (hSheet))
    {
    // only the selected characters of the active cell get the font
    values2Indexes () ;
    int row = sl.getActiveRow () ;
    int col = sl.getActiveCol () ;
    CC cellObj = hSheet.getCell (row, col) ;
    int length = hSheet.getEntry (row, col).length () ;

    // The font being replaced is the one at position sl.Z in existing text runs, or else the
    // cell's own font, which then becomes the base run of a new run list.
    O.T_2 tmpFont = cellObj.getFormat ().m_font ;
    PI runs = cellObj.getTextRuns () ;
    PI fnt = new PI () ;
      
    if (runs != null)
    {
      fnt.copy (runs) ;
      tmpFont = fnt.getFont (fnt.findFontForPos (sl.Z)) ;
    }
    else fnt.setFont (tmpFont) ;

    // The count passed is sl.C - sl.Z + 1; for sl.Z 2 and sl.C 5 it is 4. The runs are built on a
    // copy and installed only after cleanup, and the row is then refreshed.
    fnt.setFont (resolveFont (tmpFont), sl.Z, 
      sl.C - sl.Z + 1, length) ;
    fnt.cleanup () ;
    cellObj.setTextRuns (fnt) ;

    hSheet.updateRows (row, row, false, true) ;
    }
    else
    {
    // When a merge is requested, headers, whole-row or whole-column areas, and any pair of
    // intersecting areas throw WG before any sheet is touched. Each pair is tested once, because i
    // starts after r.
    if (isAlignmentUsed () && isMergeCellsProp ()
        && align().isMergeCells ())
    {
      if (sl.isTopLeftHeaderSelected () || sl.isRowHeaderSelected ()
          || sl.isColHeaderSelected ())
        throw new WG () ;

      // merged areas may not be whole rows/columns or overlap
      for (int r = 0 ; r < sl.getAreaCount () ; r++)
      {
        KK a = sl.getAreaConst (r) ;
        if (a.isWholeRows () || a.isWholeCols ())
          throw new WG () ;
        for (int i = r + 1 ; i < sl.getAreaCount () ; i++) 
        {
          HK inter = new HK () ;
          inter.copy (a) ;
          if (inter.intersect (sl.getAreaConst (i)))
            throw new WG () ;
        }
      }
    }

    // The form is restarted before walking its sheets with getNext.
    form.start () ;
    for (;;)
    {
      if (form.getNext () == false) break ;
      setSheet (form.B) ;
      // values2Indexes runs for every sheet, so font and rule flags are reset per sheet in this
      // overload.
      values2Indexes () ;

      for (int r = 0 ; r < sl.getAreaCount () ; r++)
      {
        KK area = sl.getAreaConst (r) ;
        writeArea (area.getRow1 (), area.getCol1 (), area.getRow2 (), area.getCol2 ()) ;
      }

      row = firstRow = lastRow = col = firstCol = lastCol = 0 ;
      boolean dirtySheet = false ; 

      if (sl.isTopLeftHeaderSelected ())
      {
        sheet.U_3 = I (sheet, sheet.U_3, formatUsed) ;
        dirtySheet = true ; 
      }
          
      if (sl.isRowHeaderSelected ())
      {
        sheet.V_3 = I (sheet, sheet.V_3, formatUsed) ;
        dirtySheet = true;
      }
          
      if (sl.isColHeaderSelected ())
      {
        sheet.W = I (sheet, sheet.W, formatUsed) ;
        dirtySheet = true;
      }

      if (dirtySheet)
        sheet.invalidateAll (false, false) ;
    }  
    }
  }
  
  /**
   * Same checks as the S_2 overload, but areas and sheets come from frm; values2Indexes runs only
   * for the first sheet, so index flags set there carry over to later sheets.
   */
  void writeFormats (XE frm) throws CellException
  {
    frm.checkLocked ((short) 32) ;

    if (isAlignmentUsed () && isMergeCellsProp ()
        && align().isMergeCells ())
    {
      if (frm.isTopLeftHeaderSelected () || frm.isRowHeaderSelected ()
          || frm.isColHeaderSelected ())
        throw new WG () ;

      // merged areas may not be whole rows/columns or overlap
      for (int r = 0 ; r < frm.getAreaCount () ; r++)
      {
        KK a = frm.getAreaConst (r) ;
        frm.getSheetCount () ;
        if (a.isWholeRows () || a.isWholeCols ())
          throw new WG () ;
        for (int i = r + 1 ; i < frm.getAreaCount () ; i++) 
        {
          HK inter = new HK () ;
          inter.copy (a) ;
          if (inter.intersect (frm.getAreaConst (i)))
            throw new WG () ;
        }
      }
    }

    boolean first = true ;

    for (int i = 0 ; i < frm.getSheetCount () ; i++)
    {
      setSheet (frm.getSheet (i)) ;
      if (first)
        values2Indexes () ;
      for (int r = 0 ; r < frm.getAreaCount () ; r++)
      {
        KK area = frm.getAreaConst (r) ;
        writeArea (area.getRow1 (), area.getCol1 (), area.getRow2 (), area.getCol2 ()) ;
      }
      
      row = firstRow = lastRow = col = firstCol = lastCol = 0 ;
      boolean dirtySheet = false ; 

      if (frm.isTopLeftHeaderSelected ())
      {
        sheet.U_3 = I (sheet, sheet.U_3, formatUsed) ;
        dirtySheet = true ; 
      }
          
      if (frm.isRowHeaderSelected ())
      {
        sheet.V_3 = I (sheet, sheet.V_3, formatUsed) ;
        dirtySheet = true;
      }
          
      if (frm.isColHeaderSelected ())
      {
        sheet.W = I (sheet, sheet.W, formatUsed) ;
        dirtySheet = true;
      }

      if (dirtySheet)
        sheet.invalidateAll (false, false) ;

      first = false ;
    }
  }

  /**
   * Validates the bounds, then resolves indexes and writes the single area.
   */
  void writeFormats (YH sheet_, int R, int C, int R2, int C2) 
      throws CellException
  {
    setSheet (sheet_) ;
    YS.checkRowsAndCols (R, C, R2, C2) ;
    values2Indexes () ;
    writeArea (R, C, R2, C2) ;
  }

  /**
   * Writes the same bounds on each sheet from TopSheet to BottomSheet; indexes are resolved once,
   * on TopSheet.
   */
  void writeFormats (RI book_, int TopSheet, int R, int C, int BottomSheet, 
    int R2, int C2) throws CellException
  {
  YS.checkRowsAndCols (R, C, R2, C2) ;
    for (int i = TopSheet ; i <= BottomSheet ; i++)
    {
      setSheet (book_.getSheet (i)) ;
      if (i == TopSheet)
        values2Indexes () ;
      writeArea (R, C, R2, C2) ;
    }
  }

  /**
   * A font whose isUnusedIndexFlag is false skips straight to the lookup by its getLegacyNewIndex.
   * Otherwise getFont applies this format's font to a copy, and the book returns the index of a
   * matching or new entry, which is recorded on the original font so later cells sharing it reuse
   * the result.
   */
  O.T_2 resolveFont (O.T_2 font)
  {
    if (font.isUnusedIndexFlag ())
    {
      if (fontCache == null)
        fontCache = new O.T_2 (book.getGroup()) ;
      fontCache.copy (font) ;
      getFont (fontCache) ;
      int initial = book.getFontCount () ;
      int index = book.m_fonts.makeNewIndex (fontCache) ;
      font.setLegacyNewIndex (index) ;
      // With 5 fonts before the call, index 5 means the copy became a new entry, so it belongs to
      // the book and the cache is dropped; index 2 means an existing match, and the cache is kept
      // for the next call.
      if (index >= initial) 
      {
        fontCache.setLegacyNewIndex (index) ;
        fontCache = null ; 
      }
    }
    return book.getFont (font.getLegacyNewIndex()) ;
  }

 
  /**
   * For categories this format uses, ORs the use flags into format without changing its values;
   * flags already set stay set.
   */
  public void dontChangeFormat (KS format)
  {
    format.m_bUseAlignmentAndWrap |= isAlignmentUsed () ;
    format.m_bUseBorder |= borderFormat.isUsed () ;
    format.m_bUseFont |= isFontUsed () ;
    format.m_bUseFormat |= isValueFormatUsed () ;
    format.m_bUseLockedAndHidden |= protectionFormat.isUsed () ; 
    format.m_bUsePattern |= isBrushUsed () ;
  }

  /**
   * Applies every defined property of this format to format, with border edges chosen from the
   * cell's place in the area.
   */
  public void changeFormat (KS format)
  {
    // In the neighbour pass only the masked edge styles are zeroed, and nothing else in format is
    // touched.
    if (clearMask != 0) 
    {
      if ((clearMask & 1) != 0) format.m_border.m_nTopStyle = 0 ;
      if ((clearMask & 2) != 0) format.m_border.m_nLeftStyle = 0 ;
      if ((clearMask & 4) != 0) format.m_border.m_nBottomStyle = 0 ;
      if ((clearMask & 8) != 0) format.m_border.m_nRightStyle = 0 ; 
      return ; 
    }

    O.T_2 tmpFont ;
    // Cell text runs are resolved too. A copy of the runs is made only when some run's font
    // resolves to a different object, and it replaces the runs only then.
    if (isFontUsed ())
    {
      format.setFont (resolveFont (format.m_font)) ;
      format.m_bUseFont = true ;
      if (J != null)
      {
        PI pi ;
        PI runs = J.getTextRuns () ;
        if (runs != null)
        {
          pi = null ;
          for (int i = runs.getNumFonts () ; --i >= 0 ;)
          {
            tmpFont = runs.getFont (i) ;
            O.T_2 resolved = resolveFont (tmpFont) ;
            if (resolved != tmpFont)
            {
              if (pi == null)
              {
                pi = new PI () ;
                pi.copy (runs) ;
              }
              pi.setFont (i, resolved) ;
            }
          }
          if (pi != null)
          {
            pi.cleanup () ;
            J.setTextRuns (pi) ;
          }
        }
      }
    }

    // Each alignment property is copied only when its code is defined; code 11 covers both wrap
    // and shrink-to-fit.
    if (isAlignmentUsed ())
    {
      if (isDefineProp ((short) 9))
        format.setHorizontalAlignment (getHorizontalAlignment ()) ;
      if (isDefineProp ((short) 40))
        format.setIndent (align().getIndent ());
      if (isDefineProp ((short) 10))
        format.m_eVAlignment = getVerticalAlignment () ;
      if (isDefineProp ((short) 11))
      {
        format.m_bWrap = isWordWrap () ; 
        format.m_bShrinkToFit = alignFormat.isShrinkToFit () ;
      }
      if (isDefineProp ((short) 12))
        format.m_eOrientation = getOrientation () ;
      if (isDefineProp ((short) 39))
        format.m_eReadingOrder = getReadingOrder();
        
      if (isMergeCellsProp ())
        format.m_bMergeCells = align().isMergeCells () ;
      format.m_bUseAlignmentAndWrap = true ;
    }

    // Using the pattern resets the pivot-range-button flag; the pivot block further down runs
    // afterwards, so an explicitly defined pivot value wins.
    if (isBrushUsed ())
    {
      format.m_isPivotRangeButton = false ;
      if (isDefineProp ((short) 13))
        format.m_nFillPattern = (byte) getPattern () ;
      if (isDefineProp ((short) 14))
        format.m_nFGColor = new O.JZ ((byte) getPatternFGIndex ()) ;
      if (isDefineProp ((short) 15))
        format.m_nBGColor = new O.JZ ((byte) getPatternBGIndex ()) ;

      format.m_bUsePattern = true ;
    }

    if (isValueFormatUsed ())
    {
      if (isDefineProp ((short) 16))
        format.m_valueFormat = getValueFormatObject() ;
      format.m_bUseFormat = true ;
    }
    
    if (fillFormat.isUseProp (ZS.ePivotRangeButton))
    {
      if (fillFormat.isDefineProp(ZS.ePivotRangeButton))
      	format.m_isPivotRangeButton = fillFormat.isPivotRangeButton();
    }
      
    // Works like resolveFont: undefined parts of the rule come from the format's current rule, the
    // book returns a matching or new index, and a cache kept by the book as a new entry is
    // dropped.
    if (validationFormat.isUsed ())
    {
      EL rule = format.D ;
      if (rule.isUnusedIndexFlag())
      {
        if (ruleCache == null) 
          ruleCache = new EL () ;

        ruleCache.m_formula = validationFormat.isDefined (SL.eRule) ? 
          validationFormat.getRuleFormula () : rule.m_formula ; 
        ruleCache.I = validationFormat.isDefined (SL.eText) ? 
          validationFormat.getText () : rule.I ;

        int initial = book.getValidationRuleCount () ;
        int index = book.m_validationRules.makeNewIndex (ruleCache) ;
        rule.setLegacyNewIndex (index) ;
        if (index >= initial) 
        {
          ruleCache = null ; 
        }
      }
      format.D = book.getValidationRule (rule.getLegacyNewIndex()) ;
    }

    // In the D == C.getRow1() case the top edge takes eBorderTop; otherwise, when the inside
    // horizontal border changed, the top style becomes none, because the row above draws that line
    // with its bottom edge. Columns below follow the same rule with eBorderLeft and
    // eBorderInsideVert.
    if (borderFormat.isUsed () && borderFormat.isChanged ())
    {
      if (D == C.getRow1 ()) 
      {
        if (borderFormat.isChangedAndDefined (EZ.eBorderTop))
        {
          format.m_border.m_nTopStyle = (byte) borderFormat.getStyle (EZ.eBorderTop).getValue() ; 
          format.m_border.m_nTopColor = new O.JZ (borderFormat.getColorIndex (EZ.eBorderTop)) ; 
        }
      }
      else if (borderFormat.isChangedAndDefined (EZ.eBorderInsideHoriz)) 
        format.m_border.m_nTopStyle = (byte) EZ.eBorderNone.getValue() ; 


      // While D is below C.getRow2(), the bottom edge takes the inside horizontal border; only the
      // last row takes eBorderBottom.
      if (D < C.getRow2 ()) 
      {
        if (borderFormat.isChangedAndDefined (EZ.eBorderInsideHoriz))
        {
          format.m_border.m_nBottomStyle = (byte) borderFormat.getStyle (EZ.eBorderInsideHoriz).getValue() ; 
          format.m_border.m_nBottomColor = new O.JZ (borderFormat.getColorIndex (EZ.eBorderInsideHoriz)) ; 
        }
      }
      else if (borderFormat.isChangedAndDefined (EZ.eBorderBottom)) 
      {
        format.m_border.m_nBottomStyle = (byte) borderFormat.getStyle (EZ.eBorderBottom).getValue() ; 
        format.m_border.m_nBottomColor = new O.JZ (borderFormat.getColorIndex (EZ.eBorderBottom)) ; 
      }


      if (F == C.getCol1 ()) 
      {
        if (borderFormat.isChangedAndDefined (EZ.eBorderLeft))
        {
          format.m_border.m_nLeftStyle = (byte) borderFormat.getStyle (EZ.eBorderLeft).getValue() ; 
          format.m_border.m_nLeftColor = new O.JZ (borderFormat.getColorIndex (EZ.eBorderLeft)) ; 
        }
      }
      else if (borderFormat.isChangedAndDefined (EZ.eBorderInsideVert)) 
        format.m_border.m_nLeftStyle = (byte) EZ.eBorderNone.getValue() ; 


      // While F is below C.getCol2(), the right edge takes the inside vertical border; only the
      // last column takes eBorderRight.
      if (F < C.getCol2 ()) 
      {
        if (borderFormat.isChangedAndDefined (EZ.eBorderInsideVert))
        {
          format.m_border.m_nRightStyle = (byte) borderFormat.getStyle (EZ.eBorderInsideVert).getValue() ; 
          format.m_border.m_nRightColor = new O.JZ (borderFormat.getColorIndex (EZ.eBorderInsideVert)) ; 
        }
      }
      else if (borderFormat.isChangedAndDefined (EZ.eBorderRight)) 
      {
        format.m_border.m_nRightStyle = (byte) borderFormat.getStyle (EZ.eBorderRight).getValue() ; 
        format.m_border.m_nRightColor = new O.JZ (borderFormat.getColorIndex (EZ.eBorderRight)) ; 
      }

      // Both diagonals share one style and one color field, so when both are defined the down
      // diagonal's style and color are the ones kept.
      if (borderFormat.isChangedAndDefined (EZ.eBorderDiagUp))
      {
        format.m_border.m_nDiagonalStyle = 
          (byte) borderFormat.getStyle (EZ.eBorderDiagUp).getValue() ; 
        format.m_border.m_bDiagonalUp = true ; 
        format.m_border.m_nDiagonalColor = 
          new O.JZ (borderFormat.getColorIndex (EZ.eBorderDiagUp)) ; 
      }
      if (borderFormat.isChangedAndDefined (EZ.eBorderDiagDown))
      {
        format.m_border.m_nDiagonalStyle = 
          (byte) borderFormat.getStyle (EZ.eBorderDiagDown).getValue() ;
        format.m_border.m_bDiagonalDown = true ; 
        format.m_border.m_nDiagonalColor = 
          new O.JZ (borderFormat.getColorIndex (EZ.eBorderDiagDown)) ; 
      }

      format.m_bUseBorder = true ;
    }

    if (protectionFormat.isUsed ())
    {
      if (protectionFormat.isDefined (BE.eHidden))
        format.m_bHidden = protectionFormat.isHidden () ;
      if (protectionFormat.isDefined (BE.eLocked))
        format.m_bLocked = protectionFormat.isLocked () ;

      format.m_bUseLockedAndHidden = true ; 
    }
  }
  
 
  /**
   * Writes one area. A merge request first checks lock code 4 and gives each anchored object in
   * the area the chance to take over. Merging then rejects array formulas that straddle the area,
   * the area is passed to I, and the facing borders of neighbouring cells are cleared. Finally old
   * merged-cell anchors are replaced.
   */
  void writeArea (int R, int C, int R2, int C2)
      throws CellException
  {

    if (isAlignmentUsed () && isMergeCellsProp ())
    {
      sheet.checkLocked (R, C, R2, C2, (short) 4) ;
      // an anchored object may take over the formatting of the area
      for (O.MZ.Iterator iter = 
        sheet.m_anchorsEx.getIterator (null, R, C, R2, C2) ; iter.next() ;)
        if (((O_2) iter.get()).onFormat (R, C, R2, C2, EC.this))
        {
          // When an anchored object takes over, the iterator is released and clearMask reset, and
          // the area is left unchanged here.
          iter.release() ;
          clearMask = 0 ;
          return ;
        }
    }

    // Any array formula that overlaps the area must lie strictly inside it without starting at its
    // top-left, or OD is thrown.
    if (alignFormat.isMergeCells ())
    {
      UI merges = new UI (sheet, R, C, R2, C2) ;      
      if (merges.getFirst())
        do 
        {
          PZ formula = merges.m_cell.getFormula () ;
          if (formula != null && formula.isArrayFormula ())
          {
            int ar1 = formula.getArrayRow1 () ;
            int ac1 = formula.getArrayCol1 () ;
            int ar2 = formula.getArrayRow2 () ;
            int ac2 = formula.getArrayCol2 () ;
            
            // For area rows 2..5 and cols 1..3, an array at rows 4..6, col 1 sticks out and
            // throws; one at rows 2..3, cols 1..2 starts at the corner and throws; one at rows
            // 3..4, cols 2..3 passes.
            if (ar2 >= R && ar1 <= R2 && ac2 >= C && ac1 <= C2
              && (ar1 < R || ar2 > R2 || ac1 < C || ac2 > C2
              || (ar1 == R && ac1 == C)))
              throw new OD (OD.ePartialArrayFormula) ;
          }
        } while (merges.getNext()) ;
    }
    
    // m_bCheckEveryFormat is on only while the area itself is written with changed borders, and is
    // switched off before the neighbour passes.
    m_bCheckEveryFormat = borderFormat.isUsed () && borderFormat.isChanged () ;
    firstRow = R ;
    firstCol = C ;
    lastRow = R2 ;
    lastCol = C2 ;

    I (sheet, R, C, R2, C2, formatUsed) ;
    
    m_bCheckEveryFormat = false ;
    // Each changed outer border clears the facing edge of the row or column just outside the area,
    // if one exists, so the line is not drawn twice. For a new top border on rows 5..8, row 4 runs
    // with clearMask 4, the bit changeFormat maps to the bottom style.
    if (borderFormat.isUsed() && borderFormat.isChanged ())
    {
      // clear the facing borders of the neighbouring cells
      if (R > 0 && borderFormat.isChangedAndDefined (EZ.eBorderTop))
      {
        clearMask = 4 ; 
        I (sheet, R - 1, C, R - 1, C2, false) ;
      }
      if (C > 0 && borderFormat.isChangedAndDefined (EZ.eBorderLeft))
      {
        clearMask = 8 ; 
        I (sheet, R, C - 1, R2, C - 1, false) ;
      }
      if (R2 < 1048575 && borderFormat.isChangedAndDefined (EZ.eBorderBottom))
      {
        clearMask = 1 ; 
        I (sheet, R2 + 1, C, R2 + 1, C2, false) ;
      }
      if (C2 < 16383 && borderFormat.isChangedAndDefined (EZ.eBorderRight))
      {
        clearMask = 2 ; 
        I (sheet, R, C2 + 1, R2, C2 + 1, false) ;
      }
    }

    // All merged-cell anchors in the area are first gathered into a linked list and only then
    // deleted, so the anchor iterator is not walking a set that is being changed.
    if (isAlignmentUsed () && isMergeCellsProp ())
    {
      N_2 hits = null ;
      O.MZ.Iterator iter = 
        sheet.m_anchors.getIterator (N_2.eMergedCell, R, C, R2, C2) ;
      while (iter.next())
      {
        N_2 hit = (N_2) iter.get() ;
        hit.setNextHit (hits) ;
        hits = hit ;
      }
      iter.release() ;

      for (N_2 hit = hits ; hit != null ; hit = hit.getNextHit ())
        hit.deleteAnchor (sheet, false) ;
      
      Q_2.clearAnchorHits (hits) ;

      // Everything except the top-left cell is cleared with code 6: first the columns right of C
      // on all rows, then the rows below R in all columns. A new GA anchor then records the merge.
      if (alignFormat.isMergeCells ())
      {
        if (lastCol > firstCol)
          sheet.clearRange (R, C + 1, R2, C2,
            (short) 6) ;
        if (lastRow > firstRow)
          sheet.clearRange (R + 1, C, R2, C2,
            (short) 6) ;
      
        new GA (sheet, R, C, R2, C2).insertAnchor (sheet, false) ;
      }
    }
    // Reset at the end, because the neighbour passes above leave clearMask nonzero.
    clearMask = 0 ;
  }
  } 

  
  /**
   * Used for header formats: when first is true the header seeds every value and both border sets,
   * otherwise its values are only compared.
   */
  void applyFormat (KS fmt, boolean first)
  {
    curFormat = fmt ;
    if (first)
    {
      loadAllFormats () ;
      loadBorders () ;
      loadBottomRightBorders () ;
    }
    else clearMismatchedDefines () ;
  }

  /**
   * Everything is marked defined first, then set from curFormat and curCell. A CellException stops
   * the load silently, leaving the remaining categories with their previous values.
   */
  void loadAllFormats ()
  {
    try {
      setAllDefined (true) ;
    
      setFont (curFormat.m_font, curCell == null ? null : 
        curCell.getTextRuns ()) ;

      setAlignment (
        curFormat.getHorizontalAlignment (), 
        curFormat.m_eVAlignment,
        curFormat.m_eOrientation, 
        curFormat.m_bWrap,
        curFormat.m_eReadingOrder ) ;
      alignFormat.setMergeCells (curFormat.m_bMergeCells) ;
      alignFormat.setShrinkToFit (curFormat.m_bShrinkToFit) ; 
      alignFormat.setIndent (curFormat.getIndent());

      fillFormat.setPivotRangeButton (curFormat.m_isPivotRangeButton) ;

      setPattern ((short) curFormat.m_nFillPattern, 
        curFormat.m_nFGColor.getIndex (), 
        curFormat.m_nBGColor.getIndex ()) ;
    
      setValueFormat (curFormat.m_valueFormat) ;
      setValueFormatSampleValue (curCell) ;

      EL rule = curFormat.D ;
      // The rule formula is set together with the current row and col.
      validationFormat.setRule (rule.m_formula, row, col) ;
      validationFormat.setText (rule.I) ;

      protectionFormat.setHidden (curFormat.m_bHidden) ;
      protectionFormat.setLocked (curFormat.m_bLocked) ;
    }
    catch (CellException e) { }
  }

  /**
   * Leaves only the font in play, for the character range start..end of the current cell's runs.
   */
  void loadFont (int start, int end)
  {
    setAllUsed (false) ;
    setAllDefined (false) ;
    setFont (curFormat.m_font, curCell == null ? null : 
      curCell.getTextRuns (), start, end) ;
  }

  /**
   * Loads the top and left edges of the current cell; an edge with no style takes the facing edge
   * of the neighbour above or to the left. The inside borders come from the cell's own bottom and
   * right edges, and are defined only when the area spans more than one row or column.
   */
  void loadBorders ()
  {
    try {
      borderFormat.setStyleAndColorIndex (EZ.eBorderTop, 
        (short) curFormat.m_border.m_nTopStyle,
        curFormat.m_border.m_nTopColor.getIndex ()) ;

      borderFormat.setStyleAndColorIndex (EZ.eBorderLeft, 
        (short) curFormat.m_border.m_nLeftStyle,
        curFormat.m_border.m_nLeftColor.getIndex ()) ;

      // without an own border, take the one of the neighbouring cell
      if (borderFormat.getStyle(EZ.eBorderTop) == EZ.eBorderNone)
        if (row > 0)
        {
          KS format = getFormatAt (row - 1, col) ;
          borderFormat.setStyleAndColorIndex (EZ.eBorderTop, 
            (short) format.m_border.m_nBottomStyle,
            format.m_border.m_nBottomColor.getIndex ()) ;
        }

      if (borderFormat.getStyle(EZ.eBorderLeft) == EZ.eBorderNone)
        if (col > 0)
        {
          KS format = getFormatAt (row, col - 1) ;
          borderFormat.setStyleAndColorIndex (EZ.eBorderLeft, 
            (short) format.m_border.m_nRightStyle,
            format.m_border.m_nRightColor.getIndex ()) ;
        }

      borderFormat.clear (EZ.eBorderInsideHoriz) ;
      borderFormat.clear (EZ.eBorderInsideVert) ;

      borderFormat.setDefined (EZ.eBorderInsideHoriz, lastRow > firstRow) ;
      if (lastRow > firstRow)
        borderFormat.setStyleAndColorIndex (EZ.eBorderInsideHoriz, 
          (short) curFormat.m_border.m_nBottomStyle,
          curFormat.m_border.m_nBottomColor.getIndex ()) ;

      borderFormat.setDefined (EZ.eBorderInsideVert, lastCol > firstCol) ;
      if (lastCol > firstCol)
        borderFormat.setStyleAndColorIndex (EZ.eBorderInsideVert, 
          (short) curFormat.m_border.m_nRightStyle,
          curFormat.m_border.m_nRightColor.getIndex ()) ;
      // Loaded values are marked unchanged, so writing back only acts on borders that later
      // setters change.
      borderFormat.setAllChanged (false) ;
    }
    catch (BI.OC ex) 
    {
    }
  }

  /**
   * Counterpart for the bottom-right cell: bottom and right edges, with a fallback to the
   * neighbour below or to the right when a row or column exists there.
   */
  void loadBottomRightBorders ()
  {
    try {
      borderFormat.setStyleAndColorIndex (EZ.eBorderBottom, 
        (short) curFormat.m_border.m_nBottomStyle,
        curFormat.m_border.m_nBottomColor.getIndex ()) ;

      borderFormat.setStyleAndColorIndex (EZ.eBorderRight, 
        (short) curFormat.m_border.m_nRightStyle,
        curFormat.m_border.m_nRightColor.getIndex ()) ;

      if (borderFormat.getStyle(EZ.eBorderBottom) == EZ.eBorderNone)
        if (row < 1048575)
        {
          KS format = getFormatAt (row + 1, col) ;
          borderFormat.setStyleAndColorIndex (EZ.eBorderBottom, 
            (short) format.m_border.m_nTopStyle,
            format.m_border.m_nTopColor.getIndex ()) ;
        }

      if (borderFormat.getStyle(EZ.eBorderRight) == EZ.eBorderNone)
        if (col < 16383)
        {
          KS format = getFormatAt (row, col + 1) ;
          borderFormat.setStyleAndColorIndex (EZ.eBorderRight, 
            (short) format.m_border.m_nLeftStyle,
            format.m_border.m_nLeftColor.getIndex ()) ;
        }
      borderFormat.setAllChanged (false) ;
    }
    catch (BI.OC ex) 
    {
    }
  }

  /**
   * Compares curFormat and curCell with the collected values; the superclass add* methods take
   * font, alignment, pattern and value format, and every other property is compared here and
   * undefined on mismatch. A CellException stops the comparison silently.
   */
  void clearMismatchedDefines ()
  {
    try {
      addFont (curFormat.m_font, curCell == null ? null : 
        curCell.getTextRuns ()) ;

      addAlignment (
        curFormat.getHorizontalAlignment(), 
        curFormat.m_eVAlignment,
        curFormat.m_eOrientation, 
        curFormat.m_bWrap,
        curFormat.m_eReadingOrder) ;

      if (alignFormat.isMergeCells() != curFormat.m_bMergeCells)
        alignFormat.setDefineProp (G_2.eMergeCells, false) ;

      if (alignFormat.getIndent() != curFormat.getIndent())
        alignFormat.setDefineProp (G_2.eIndent, false) ;

      if (fillFormat.isPivotRangeButton() != curFormat.m_isPivotRangeButton)
        fillFormat.setDefineProp (ZS.ePivotRangeButton, false) ;
      
      addPattern ((short) curFormat.m_nFillPattern, 
        curFormat.m_nFGColor.getIndex (), 
        curFormat.m_nBGColor.getIndex ()) ;

      addValueFormat (curFormat.m_valueFormat) ;
    
      EL rule = curFormat.D ;
      // Formula and text are null-safe: a property stays defined only if both values are null or
      // both are equal.
      if (validationFormat.isDefined (SL.eRule))
        if ((validationFormat.getRuleFormula () != null) 
          != (rule.m_formula != null)
          || ((validationFormat.getRuleFormula () != null) 
          && !validationFormat.getRuleFormula ().equals (rule.m_formula)))

          validationFormat.setDefined (SL.eRule, false) ;
      if (validationFormat.isDefined (SL.eText))
        if ((validationFormat.getText () != null) 
          != (rule.I != null)
          || ((validationFormat.getText () != null) 
          && !validationFormat.getText ().equals (rule.I)))

          validationFormat.setDefined (SL.eText, false) ;
      if (protectionFormat.isHidden () != curFormat.m_bHidden)
        protectionFormat.setDefined (BE.eHidden, false) ;
      if (protectionFormat.isLocked () != curFormat.m_bLocked)
        protectionFormat.setDefined (BE.eLocked, false) ;

      short style ;
      O.JZ color ;
      O.E_2 border = curFormat.m_border ;
      
 
      // In the first row the top edge, with the neighbour fallback, is compared with eBorderTop.
      // In other rows a present top edge must match the inside horizontal border, and an absent
      // one is ignored.
      if (row == firstRow)
      {
        style = (short) border.m_nTopStyle ;
        color = border.m_nTopColor ;
        if (style == 0)
          if (row > 0)
          {
            KS above = getFormatAt (row - 1, col) ;
            style = (short) above.m_border.m_nBottomStyle ;
            color = above.m_border.m_nBottomColor ;
          }

        if (false == borderFormat.isSameStyle (EZ.eBorderTop, style)
          || borderFormat.getColorIndex (EZ.eBorderTop) != color.getIndex ())
          borderFormat.setDefined (EZ.eBorderTop, false) ;
      }
      else if (border.m_nTopStyle != 0)
      {
        if (false == borderFormat.isSameStyle (EZ.eBorderInsideHoriz, (short) border.m_nTopStyle) 
          || borderFormat.getColorIndex (EZ.eBorderInsideHoriz) 
          != border.m_nTopColor.getIndex ())
          borderFormat.setDefined (EZ.eBorderInsideHoriz, false) ;
      }
        
 
      // Rows before lastRow compare their bottom edge with the inside horizontal border; the last
      // row compares it with eBorderBottom, using the top edge of the row below when the cell's
      // own bottom edge has no style.
      if (row < lastRow)
      {
        if (false == borderFormat.isSameStyle (EZ.eBorderInsideHoriz, (short) border.m_nBottomStyle) 
          || borderFormat.getColorIndex (EZ.eBorderInsideHoriz) 
          != border.m_nBottomColor.getIndex ())
          borderFormat.setDefined (EZ.eBorderInsideHoriz, false) ;
      }
      else
      {
        style = (short) border.m_nBottomStyle ;
        color = border.m_nBottomColor ;
        if (style == 0)
          if (row < 1048575)
          {
            KS below = getFormatAt (row + 1, col) ;
            style = (short) below.m_border.m_nTopStyle ;
            color = below.m_border.m_nTopColor ;
          }
        if (false == borderFormat.isSameStyle (EZ.eBorderBottom, style)
          || borderFormat.getColorIndex (EZ.eBorderBottom) != color.getIndex ())
          borderFormat.setDefined (EZ.eBorderBottom, false) ;
      }

 
      // Columns follow the row rules: the first column's left edge with fallback against
      // eBorderLeft, and others' present left edges against the inside vertical border.
      if (col == firstCol)
      {
        style = (short) border.m_nLeftStyle ;
        color = border.m_nLeftColor ;
        if (style == 0)
          if (col > 0)
          {
            KS left = getFormatAt (row, col - 1) ;
            style = (short) left.m_border.m_nRightStyle ;
            color = left.m_border.m_nRightColor ;
          }
        if (false == borderFormat.isSameStyle (EZ.eBorderLeft, style)
          || borderFormat.getColorIndex (EZ.eBorderLeft) != color.getIndex ())
          borderFormat.setDefined (EZ.eBorderLeft, false) ;
      }
      else if (border.m_nLeftStyle != 0)
      {
        if (false == borderFormat.isSameStyle (EZ.eBorderInsideVert, (short) border.m_nLeftStyle) 
          || borderFormat.getColorIndex (EZ.eBorderInsideVert) != border.m_nLeftColor.getIndex ())
          borderFormat.setDefined (EZ.eBorderInsideVert, false) ;
      }

      
      if (col < lastCol)
      {
        if (false == borderFormat.isSameStyle (EZ.eBorderInsideVert, (short) border.m_nRightStyle) 
          || borderFormat.getColorIndex (EZ.eBorderInsideVert) != border.m_nRightColor.getIndex ())
          borderFormat.setDefined (EZ.eBorderInsideVert, false) ;
      }
      else
      {
        style = (short) border.m_nRightStyle ;
        color = border.m_nRightColor ;
        if (style == 0)
          if (col < 16383)
          {
            KS right = getFormatAt (row, col + 1) ;
            style = (short) right.m_border.m_nLeftStyle ;
            color = right.m_border.m_nLeftColor ;
          }
        if (false == borderFormat.isSameStyle (EZ.eBorderRight, style)
          || borderFormat.getColorIndex (EZ.eBorderRight) != color.getIndex ())
          borderFormat.setDefined (EZ.eBorderRight, false) ;
      }
     
      // A diagonal stays defined only if the style, the direction flag and the color all match.
      if (false == borderFormat.isSameStyle (EZ.eBorderDiagUp, (short) border.m_nDiagonalStyle)
        || border.m_bDiagonalUp == false
        || borderFormat.getColorIndex (EZ.eBorderDiagUp) 
        != border.m_nDiagonalColor.getIndex ())
        borderFormat.setDefined (EZ.eBorderDiagUp, false) ;
      if (false == borderFormat.isSameStyle (EZ.eBorderDiagDown, (short) border.m_nDiagonalStyle)
        || border.m_bDiagonalDown == false
        || borderFormat.getColorIndex (EZ.eBorderDiagDown) 
        != border.m_nDiagonalColor.getIndex ())
        borderFormat.setDefined (EZ.eBorderDiagDown, false) ;

    }
    catch (CellException ex) 
    {
    }
  }

  /**
   * curRow may become null; callers must handle it.
   */
  void selectRow (int R)
  { 
    YH sheet_ = sheet ; 
    row = R ; 
    curRow = sheet_.getRow (R) ; 
  }

  /**
   * A missing row or cell falls back to sheet.getTmpFormat, so curFormat is never taken from a
   * stale cell.
   */
  void selectCell (int C)
  { 
    col = C ;
    
    if (curRow != null && (curCell = curRow.getCell (C)) != null)
      curFormat = curCell.getFormat () ; 
    else
    {
      curCell = null ;
      curFormat = sheet.getTmpFormat (row, col, 0) ;
    }
  }

  /**
   * Format of any position, used for neighbour borders; missing cells fall back to getTmpFormat
   * with 1 as the third argument instead of 0.
   */
  KS getFormatAt (int R, int C)
  {
    CC cell = sheet.getCell (R, C) ; 
    return cell == null ? sheet.getTmpFormat (R, C, 1) : cell.getFormat () ; 
  }

  /**
   * Compares every stored cell of row R from firstCol up to min(size - 1, lastCol), then one
   * column per column-info run. For lastCol 10, stored cells 0..2 and runs 3..7, 8..9 and 10, the
   * visited columns are 0, 1, 2, 3, 8 and 10.
   */
  void processRow (int R)
  {
    selectRow (R) ;
    
    col = firstCol ;
    if (curRow != null)
    {
      int lastCellCol = curRow.getSize () - 1 ;
      if (lastCellCol > lastCol)
        lastCellCol = lastCol ;
      for (int i = col ; i <= lastCellCol ; i++)
      {
        selectCell (col) ;
        clearMismatchedDefines () ;
        col++ ;
      }
    }
    
    // past the stored cells, visit one column per column-info run
    if (col <= lastCol)
    {
      // Column-info runs: getLastRC gives the run's last column, and the loop increment moves past
      // it.
      do
      {
        selectCell (col) ;
        clearMismatchedDefines () ;
        if (col == lastCol)
          return ;
        FE T = sheet.getColInfo (col) ; 
        col = T.getLastRC () ;
        if (col + 1 > lastCol) col = lastCol ;
      } while (col++ < lastCol) ;
    }
  }

  /**
   * Advances row to the next row before lastRow that needs visiting and returns true; returns
   * false with row equal to lastRow. Rows with stored cells in range are returned at once, and
   * rows whose row info format reports S() are skipped up to the end of their run.
   */
  boolean nextRow ()
  {
    // The row info format of row - 1 is touched only when curRow is null or curRow.isIndexInRange(firstCol,
    // lastCol) is false.
    if (curRow == null || curRow.isIndexInRange (firstCol, lastCol)
    == false)
    {
      FE rowObj = sheet.getRowInfo (row - 1) ;
      rowObj.getFormat ().A () ;
    }

    for (;;)
    {
      row++ ;
      if (row < lastRow)
      {
        selectRow (row) ;

        if (curRow != null && curRow.isIndexInRange (firstCol, lastCol))
          return true ;

        FE rowObj = sheet.getRowInfo (row) ;
        if ((rowObj.getFormat ().S()))
        {
          // skip the rows covered by this row info
          int r2 = rowObj.getLastRC () ;
          // The skip is capped at lastRow - 1, so the last row is always left for processRow.
          if (r2 > lastRow - 1) r2 = lastRow - 1 ;
          int count = sheet.getRowCount () ;

check3:   for (;;)
          {
            if (row < r2)
            {
              row++ ;
              // Rows at or past getRowCount are not read, and row jumps to r2.
              if (row < count)
              {
                curRow = sheet.getUncheckedRow (row) ;
                if (curRow != null && curRow.isIndexInRange (firstCol, lastCol))
                  return true ;
                continue check3 ;
              }
              row = r2 ;
            }
            break check3 ;
          }
        }
        else return true ;
      }
      else return false ;
    }
  } 

  
  /**
   * Keeps book in step with the sheet, so reads and writes that span sheets use each sheet's own
   * workbook.
   */
  public void setSheet (YH sheet_)
  {
    this.sheet = sheet_ ;
    this.book = sheet_.m_book ; 
  }
  
  public boolean isAlignmentUsed ()
  {
    return alignFormat.isUsed () ;
  }
  
  /**
   * A BI.OC from the lookup counts as merging not defined.
   */
  private boolean isMergeCellsProp ()
  {
    try {
      return alignFormat.isDefineProp (I ((short) 34));
    }
    catch (BI.OC e)
    {
      return false ; 
    }
  }

  public RI getBook () { return book; }

  /**
   * Maps the property codes added by this class to their sub-format properties; codes 20 to 25 and
   * 26 to 31 name the same six border positions, 35/37 and 36/38 the two diagonals, and any other
   * code goes to the superclass.
   */
  protected BI.NZ.EProperty I (short code)
      throws BI.OC
  {
    switch (code)
    {
    case 18: return SL.eRule ; 
    case 19: return SL.eText ; 
    case 20: 
    case 26: return EZ.eBorderTop ; 
    case 21:
    case 27: return EZ.eBorderLeft ; 
    case 22:
    case 28: return EZ.eBorderBottom ; 
    case 23:
    case 29: return EZ.eBorderRight ; 
    case 24:
    case 30: return EZ.eBorderInsideVert ; 
    case 25:
    case 31: return EZ.eBorderInsideHoriz ; 
    case 32: return BE.eHidden ; 
    case 33: return BE.eLocked ; 
    case 34: return G_2.eMergeCells ; 
    case 35: 
    case 37: return EZ.eBorderDiagUp ; 
    case 36: 
    case 38: return EZ.eBorderDiagDown ; 
    case 39: return ZS.ePivotRangeButton; 
    case 40: return G_2.eIndent; 
    
    default: return super.I (code) ;
    }
  }

  protected BI.OZ Z (short code)
  {
    switch (code)
    {
    case 18:
    case 19: return validationFormat ; 
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 35:
    case 36:
    case 37:
    case 38: return borderFormat ; 
    case 32: 
    case 33: return protectionFormat ; 
    case 34: 
    case 40: return alignFormat ; 
    case 39: return fillFormat ; 
    default: return super.Z (code) ;
    }
  }
  
  private O.JZ fgColor ;
  public void setFG(O.JZ fg)
  {
    fgColor = fg ;
  }
  
  public O.JZ getFG()
  {
    return fgColor ;
  }

  private O.JZ bgColor ;
  public void setBG(O.JZ bg)
  {
    bgColor = bg ;
  }
  
  public O.JZ getBG()
  {
    return bgColor ;
  }

}
