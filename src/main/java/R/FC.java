/*
 * Lets grid code be written once and run along either axis. ROWS and COLUMNS forward each
 * operation to the row-named or column-named method of MK, LK, KK or HK. other() swaps between the
 * two constants, so a caller holding one axis can reach the perpendicular one. The private
 * constructor limits instances to these two constants, so they can be compared by identity, and
 * isRows tells them apart.
 */
package R;

import com.mirafen.CellException;

public abstract class FC {
  
  /**
   * Private, so only anonymous subclasses declared inside FC, the two constants below, can exist.
   */
  private FC(){
  }
  
  abstract public boolean isRows();
  abstract public FC other();
  
  abstract int  getIndex(MK range);
  abstract boolean  isInvalid(MK range);
  /**
   * Returns whatever LK.addRow or LK.addCol returns for the shifted position.
   */
  abstract int  addIndex(LK pos, int increment);
  abstract int  decIndex(LK pos);
  abstract int  incIndex(LK pos);
  abstract void setIndex(LK pos, int index);
  abstract boolean isWithin(KK sel, int index0, int index1);
  abstract int  getFirst(KK sel);
  abstract int  getLast(KK sel);
  abstract int  getCount(KK sel);
  abstract boolean isSingle(KK sel);
  abstract boolean isWhole(KK sel);
  /**
   * Range checking is left to HK.checkRows or HK.checkCols, which may throw CellException.
   */
  abstract void check(HK sel, int index0, int index1) throws CellException;
  abstract void setFirst(HK sel, int index);
  abstract void setLast(HK sel, int index);
  abstract void setRange(HK sel, int index0, int index1);
  abstract void reset(HK sel);

  /**
   * Row axis: every method maps to the row variant, and reset calls HK.D where COLUMNS calls HK.F.
   */
  public static final FC ROWS = new FC(){

    public boolean isRows(){
      return true;
    }

    public FC other(){
      // Read at call time, so COLUMNS is already set even though it is declared after ROWS.
      return COLUMNS;
    }
    
    int  getIndex(MK range){
      return range.getRow();
    }
    
    boolean  isInvalid(MK range){
      return range.isRowInvalid();
    }
    
    int  addIndex(LK pos, int increment){
      return pos.addRow(increment);
    }
    
    int  decIndex(LK pos){
      return pos.decRow();
    }
    
    int  incIndex(LK pos){
      return pos.incRow();
    }
    
    void setIndex(LK pos, int index) {
      pos.setRow(index);
    }
    
    boolean isWithin(KK sel, int index0, int index1){
      return sel.isWithinRows(index0, index1);
    }
    
    int  getFirst(KK sel){
      return sel.getRow1();
    }
    
    int  getLast(KK sel){
      return sel.getRow2();
    }
    
    int  getCount(KK sel){
      return sel.getNrRows();
    }
    
    boolean isSingle(KK sel){
      return sel.isSingleRow();
    }
    
    boolean isWhole(KK sel){
      return sel.isWholeRows();
    }
    
    void check(HK sel, int index0, int index1) throws CellException {
      sel.checkRows(index0, index1);
    }
    
    void setFirst(HK sel, int index){
      sel.setRow1(index);
    }
    
    void setLast(HK sel, int index){
      sel.setRow2(index);
    }
    
    void setRange(HK sel, int index0, int index1){
      sel.setRows(index0, index1);
    }
    
    void reset(HK sel){
      sel.D();
    }
    
  };

  /**
   * Column axis: mirror of ROWS using the column-named methods.
   */
  public static final FC COLUMNS = new FC(){

    public boolean isRows(){
      return false;
    }

    public FC other(){
      // Refers back to ROWS, giving other().other() == this for both constants.
      return ROWS;
    }
    
    int  getIndex(MK range){
      return range.getCol();
    }
    
    boolean  isInvalid(MK range){
      return range.isColInvalid();
    }
    
    int  addIndex(LK pos, int increment){
      return pos.addCol(increment);
    }
    
    int  decIndex(LK pos){
      return pos.decCol();
    }
    
    int  incIndex(LK pos){
      return pos.incCol();
    }
    
    void setIndex(LK pos, int index) {
      pos.setCol(index);
    }
    
    boolean isWithin(KK sel, int index0, int index1){
      return sel.isWithinCols(index0, index1);
    }
    
    int  getFirst(KK sel){
      return sel.getCol1();
    }
    
    int  getLast(KK sel){
      return sel.getCol2();
    }
    
    int  getCount(KK sel){
      return sel.getNrCols();
    }
    
    boolean isSingle(KK sel){
      return sel.isSingleCol();
    }
    
    boolean isWhole(KK sel){
      return sel.isWholeCols();
    }
    
    void check(HK sel, int index0, int index1) throws CellException {
      sel.checkCols(index0, index1);
    }
    
    void setFirst(HK sel, int index){
      sel.setCol1(index);
    }
    
    void setLast(HK sel, int index){
      sel.setCol2(index);
    }
    
    void setRange(HK sel, int index0, int index1){
      sel.setCols(index0, index1);
    }
    
    void reset(HK sel){
      sel.F();
    }
    
  };

}
