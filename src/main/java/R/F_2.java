/*
 * Base for window objects, supplying an array copy strategy for undo. On undo save the default
 * deep behaviour runs; otherwise existing destination windows are reused, copied only from a
 * source with the same serial number and reset otherwise.
 */
package R;

import BI.QD;

public abstract class F_2 extends BI.FJ
  {
  public
  static
  class ArrayStrategy extends BI.RF.ArrayStrategy
    {
    public int pickSize ( int src, int dst, BI.EI ei )
      {
      // An undo rollback keeps the destination array's size; any other copy takes the source's
      // size.
      return ei.isUndoRollback() ? dst : src;
      }

    /**
     * New instances are only made on undo save; otherwise existing destination windows are reused.
     */
    public void deepNewInstance ( Object[] pSrc, Object[] pDst, int nSrcSize, QD filter, int nDstSize, BI.EI ei )
      {
      if ( ei.isUndoSave() )
        {
        super.deepNewInstance ( pSrc, pDst, nSrcSize, filter, nDstSize, ei );
        }
      }

    public void deepCopy ( Object[] pSrc, Object[] pDst, int nSrcSize, QD filter, int nDstSize, BI.EI ei )
      {
      if ( ei.isUndoSave() )
        {
        super.deepCopy ( pSrc, pDst, nSrcSize, filter, nDstSize, ei );
        }
      else
        {
        F_2[] source = (F_2[]) pSrc;
        F_2[] target = (F_2[]) pDst;

        // copy into windows with a matching serial number, reset all others
        for ( int i = 0 ; i < nSrcSize ; ++i )
          {
          F_2 src = source[i];
          F_2 dst = target[i];
          if ( dst != null )
            {
            if ( src != null && src.getSerialNumber() == dst.getSerialNumber() )
              {
              dst.copy ( src, ei );
              }
            else
              {
              dst.resetSelection();
              }
            }
          }

        for ( int i = nSrcSize ; i < nDstSize ; ++i )
          {
          F_2 dst = target[i];
          if ( dst != null )
            {
            dst.resetSelection();
            }
          }
        }
      }

    public void shallowCopy ( Object[] pSrc, Object[] pDst, int nSrcSize, QD filter, int nDstSize, BI.EI ei )
      {
      throw new UnsupportedOperationException();
      }

    }

  public static final ArrayStrategy s_arrayStrategy = new ArrayStrategy();

  F_2 ( )
    {
    super();
    }

  F_2 (
    F_2 src,
    BI.EI pCopyContext
    )
    {
    super ( src, pCopyContext );
    }

  // methods ---------------------------------------------------

  abstract void resetSelection(); //used when a copied window has no matching source
  abstract int  getSerialNumber();
  }
