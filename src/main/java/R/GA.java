/*
 * Represents a merged-cell range on a sheet. A copy lands on the destination sheet when copying
 * between sheets, otherwise on the same sheet. It copies or dies with cells only when the
 * superclass agrees and the matching option bit is set, and any partial change is refused.
 */
package R;

import BI.MB;

public class GA extends R_2
  {
  // ---------------------------------------------------------------------------

  public GA ( YH sheet , int row1 , int col1 , int row2 , int col2 )
    {
    super( sheet , row1 , col1 , row2 , col2 , eMergedCell , 60 );
    }

  // ---------------------------------------------------------------------------
  // copy

  public MB newInstance ( BI.EI ei )
    {
    JD client = (JD) ei;

    // Only a cross-sheet copy moves the range to the destination sheet; the coordinates are reused
    // unchanged.
    YH sheet0 = client.isCopyBetweenSheets() ? client.getDstSheet() : getContainer();

    return new GA( sheet0 , getRow1() , getCol1() , getRow2() , getCol2() );
    }

  // ---------------------------------------------------------------------------

  public boolean copiesWithCells ( short options )
    {
    if ( super.copiesWithCells( options ) )
      {
      // Bit 2 of the options must also be set, e.g. options 4 allow it and options 1 do not.
      return ( options & ( 1 << 2) ) != 0;
      }

    return false;
    }

  // ---------------------------------------------------------------------------

  public boolean diesWithCells ( short options )
    {
    if ( super.diesWithCells( options ) )
      {
      // Bit 0 of the options must also be set, e.g. options 1 allow it and options 4 do not.
      return ( options & ( 1 << 0) ) != 0;
      }

    return false;
    }

  // ---------------------------------------------------------------------------

  public void checkPartialChange ( N_2.Params params )
    throws OD
    {
    // Thrown for every partial change, whatever the parameters.
    throw new OD( OD.ePartialMergedCell );
    }
  }
