/*
 * Registers spreadsheet and text file formats, each with a short code and flag bits. Every
 * constructor pushes its instance onto a static list starting at head, so the list runs from the
 * most recently created format back to the first. forCode searches that list, and the public
 * queries decode single flag bits.
 */
package R;

public final class FF {

// Data members.
//
  private         static FF       head = null;


// Common formats.
//
  public         static final FF EXCEL_97_WORKBOOK =  new FF(( short)11, ".xls", 2106);

  public         static final  FF TABBED_TEXT = 
                          new  FF(( short)3,
                                   ".txt", 2112);


  public         static final  FF TABBED_TEXT_VALUES_ONLY =
                          new  FF(( short)6,
                                   ".txt", 2368);


  public         static final  FF UNICODE_TEXT = 
                          new  FF(( short)15,
                                   ".txt", 2240);
 
  
  public         static final  FF UNICODE_TEXT_VALUES_ONLY =
                          new  FF(( short)16,
                                   ".txt", 2496);

  /**
   * An alias of the Excel 97 constant, not a new instance, so nothing is added to the list.
   */
  public         static final  FF CURRENT_FORMAT = EXCEL_97_WORKBOOK; 

  public         boolean        isExcelSpreadsheet(){
                   // Traced: 2106 is 0x83A, with bits 0x2 and 0x20 set, so the Excel 97 format is
                   // a version-8 spreadsheet. 2112 (0x840) lacks 0x2, so tabbed text is not a
                   // spreadsheet.
                   return isSpreadsheet() && (getVersion() == 8); 
                 }

  public         boolean   isSpreadsheet(){
                   return (flags & 0x2) != 0; 
                 }

  public         boolean    supportsPasswordProtection(){
                     return (flags & 0x8) != 0; 
                 }

        
  /**
   * Only two versions are reported: 5 when bit 0x20 is clear, otherwise 8.
   */
  int            getVersion(){ return (flags & 0x20) == 0? 5: 8; }

  boolean        hasFlag40(){ return (flags & 0x40) != 0; }
  boolean        hasFlag80(){ return (flags & 0x80) != 0; }
  boolean        hasFlag100(){ return (flags & 0x100) != 0; }

// Data members.
//
  private  final short    code;
  private  final FF next;
  private  final int      flags; 

  private         FF(short code, String ext, int flags){
                   this( code, new String[]{ext}, flags);
                 }
  
  private FF( short code, String[] exts, int flags){
            this.code = code;
            this.flags = flags;

            // enlist format.
            //
            synchronized(( FF.class)) {
              next = head; 
              head = this; 
            }
          }

  short   getCode(){
            return code; 
          }

  static FF      forCode(short code){
                   // Takes the first match, unless a later match has flag 0x800.
                   //
                   FF fm = null; 

                   // Walks from head, newest first. A later match replaces the found one only if
                   // it has bit 0x800, and the last such match wins. An unknown code returns null.
                   for (FF strinfo = head; strinfo != null; strinfo = strinfo.next)
                        if (strinfo.getCode() == code)
                            if ( (fm == null) || ((strinfo.flags & 0x800) != 0) ) 
                                fm = strinfo;

                   return fm;
                 }

} // class  FF
