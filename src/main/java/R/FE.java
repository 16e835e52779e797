/*
 * Describes one run of rows or columns, firstRC to lastRC, sharing size, width flags, outline
 * level, visibility and format. Runs are chained in a doubly linked list through next and prev,
 * exposed by the BI.XC.Entry methods. copy takes every attribute from another entry and maps the
 * format into the destination sheet. compare reports whether two runs carry identical attributes.
 */
package R;

import BI.AD;
import BI.MB;

public class FE extends AD implements Cloneable, BI.XC.Entry {

// Data members.
//
transient  FE              next;
transient  FE              prev;
           int             lastRC;
           int             firstRC;
           /**
            * Keeps the last nonzero size while hidden, so unhiding can restore it; getSize reports
            * 0 while hidden.
            */
           int             size; 
           boolean         customWidth;
           boolean         autoSize;
           boolean         collapsed;
           boolean         hidden;
           byte            outlineLevel;
           KS             format;

// Copy constructor.
//
          FE( FE src, BI.EI dstSS){
            super(src, dstSS);
          }

public MB newInstance(BI.EI dstSS){
  return new  FE( this, dstSS);
}

public void copy(BI.II_2 src, BI.EI dstSS){
  FE colInfo = ( FE)src;

  firstRC = colInfo.firstRC;
  lastRC = colInfo.lastRC;
  size = colInfo.size;
  customWidth = colInfo.customWidth;
  autoSize = colInfo.autoSize;

  collapsed = colInfo.collapsed;
  hidden = colInfo.hidden;
  outlineLevel = colInfo.outlineLevel;

  // call base
  super.copy( src, dstSS);

  // With a null dstSS the same KS reference is shared; otherwise YS.getDstCopy supplies the
  // destination's format. This runs after super.copy.
  format = (dstSS == null)? colInfo.format: ( KS)YS.getDstCopy( colInfo.format, dstSS);
}

public String toString(){
  return super.toString();
}

// Constructs an entry ending at the given position.
//
          FE(int pos, int size, boolean autoSize, KS format){
            // Only lastRC is set here; firstRC stays 0 until assigned elsewhere.
            lastRC = pos;
            init( size, autoSize, format);
          }

void init(int size, boolean autoSize, KS format){
  this.size = size;
  this.autoSize = autoSize;
  customWidth = true;
  this.format = format;

  this.hidden = false;
  collapsed = false;
  outlineLevel = 0;
}

void set(int size, boolean customWidth, boolean autoSize){
  // For example, set(0, ...) hides the run but keeps the old size, and set(15, ...) unhides it and
  // stores 15.
  hidden = (size == 0);
  if ( size > 0) this.size = size;
  this.customWidth = customWidth;
  this.autoSize = autoSize;
}

// Compares all attributes; returns 0 when they are equal.
//
int compare( FE other){
  // Formats are compared by reference. Any difference yields 1, never a negative value, so this is
  // an equality test, not an ordering.
  if (size == other.size)
      if (format == other.format)
          if (customWidth == other.customWidth)
              if (autoSize == other.autoSize)
                  if (outlineLevel == other.outlineLevel)
                      if (collapsed == other.collapsed)
                          if (hidden == other.hidden)
                              return 0;

  return 1;
}

public final KS getFormat(){ return format; }
public final int       getFirstRC(){ return firstRC; }
public final int       getLastRC(){ return lastRC; }
public final FE getNext(){ return next; }
public final FE getPrev(){ return prev; }
public final int       getSize(){ return hidden? 0: size; }
public final boolean   isAutoSize(){ return autoSize; }
/**
 * Also true when the stored size is 0, even if the hidden flag is clear.
 */
public final boolean   isHidden(){ return hidden || (size == 0); }
public final boolean   isCollapsed(){ return collapsed; }
public final int       getOutlineLevel(){ return outlineLevel; }

public BI.XC.Entry getNextEntry()
  {
  return next;
  }


public BI.XC.Entry setNextEntry( Object next)
  {
  // Casts to FE, so a non-FE argument throws ClassCastException. Returns the new link.
  return this.next = ( FE)next;
  }


public void setPrevEntry( BI.XC.Entry prev)
  {
  this.prev = ( FE)prev;
  }

} // class  FE
