/*
 * Holds a placement style and a print flag for drawing objects, each with its own defined marker.
 * get writes the defined values onto an object's client anchor and print setting. put reads both
 * back and marks them defined. add keeps a property defined only while it agrees with the given
 * object, so calling it over several objects leaves only the shared values defined. Copying is
 * unsupported.
 */
package R;

import BI.MB;

import S.IZ;

public class FH extends BI.OZ implements DH, S.LC {

protected      YG.EPlacement    placement;
protected      boolean       printObject;

public FH( IZ ss){ 
  super( ss);
}

public     MB newInstance(BI.EI dstSN){
  throw new UnsupportedOperationException();
}

public     void copy(BI.II_2 src, BI.EI dstSN){
  throw new UnsupportedOperationException();
}

public     YG.EPlacement   getPlacementStyle(){ return placement; }
public     boolean      isPrintObject(){ return printObject; }

public     void setPlacementStyle(YG.EPlacement placement){ 
             this.placement = placement; 
             // Marking the property defined is what lets get apply it.
             setDefineProp( ePlacement, true); 
           }

public     void setPrintObject(boolean printObject){ 
             this.printObject = printObject; 
             setDefineProp( ePrintObject, true);
           }


// Property handlers.
//
  public void validateProperty(BI.NZ.EProperty property) throws BI.OC {
           // Rejects any property outside DH.EProperty with BI.OC.
           if (!(  property instanceof DH.EProperty)) throw new BI.OC();
         }

/*
 * Writes the placement and print flag to the drawing object.
 */

public                 void   get( S.JB aObject){
  // The anchor is taken for writing and released at the end of every branch, even when placement
  // is not defined.
  QC clientAnchor = ( QC)aObject.getClientAnchor();

  // An undefined, null or other placement leaves the anchor flags as they were.
  if (!isDefineProp( ePlacement)) {
    // Placement not defined; the object's own setting stays.
  } else if (placement == YG.eMoveAndSize) {
    clientAnchor.m_bDontSize = false;
    clientAnchor.m_bDontMove = false;
  } else if (placement == YG.eMove) {
    clientAnchor.m_bDontSize = true;
    clientAnchor.m_bDontMove = false;
  } else if (placement == YG.eFreeFloating) {
    clientAnchor.m_bDontMove = true;
    clientAnchor.m_bDontSize = true;
  }
  aObject.releaseClientAnchor();

  if( isDefineProp(ePrintObject))
      aObject.m_cd.setPrint(  printObject);
}


/*
 * Reads the placement and print flag from the drawing object.
 */

public                 void   put( S.JB aObject){
  // Placement becomes defined only for top-level objects; the print flag always does.
  if (aObject.isTopLevel()) setDefineProp(  ePlacement, true);
  setDefineProp(  ePrintObject, true);

  QC clientAnchor = ( QC)aObject.getClientAnchorReadOnly();

  // A top-level object with DontSize set and DontMove clear reads as eMove, and with both set as
  // eFreeFloating. Anything else, including every non-top-level object, reads as eMoveAndSize.
  if (aObject.isTopLevel() && clientAnchor.m_bDontSize) {
      if (clientAnchor.m_bDontMove) {
          placement = YG.eFreeFloating;
      } else {
          placement = YG.eMove;
      }
  } else {
      placement = YG.eMoveAndSize;
  }

  printObject = aObject.m_cd.isPrint();
}


/*
 * Keeps a property defined only while it matches the drawing object.
 */

public                 void   add( S.JB aObject){
  // This local shadows the field; the check below compares it with this.placement.
  YG.EPlacement placement;

  if (isDefineProp(  ePlacement)) {
    QC clientAnchor = ( QC)aObject.getClientAnchorReadOnly();

    if (aObject.isTopLevel() && clientAnchor.m_bDontSize) {
        if (clientAnchor.m_bDontMove) {
            placement = YG.eFreeFloating;
        } else {
            placement = YG.eMove;
        }
    } else {
        placement = YG.eMoveAndSize;
    }

    // Enum values are compared by reference; a mismatch clears the defined marker.
    setDefineProp( ePlacement, this.placement == placement);
  } 

  if (isDefineProp( ePrintObject))
      setDefineProp(   ePrintObject, this.printObject == aObject.m_cd.isPrint());
}


} // class  FH
