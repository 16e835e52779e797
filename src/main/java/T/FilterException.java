/*
 * Filter error that may carry one of the two error types defined below, each tied to
 * FilterResources with its own numeric code.
 */
package T;

import R.WG;

import com.mirafen.CellException;

public class FilterException extends WG {

  public FilterException() {   
  }

  public FilterException(CellException.EType eType) {
    super(eType);
  }   

  // define error codes

  public static final CellException.EType eOnlyCopyToActiveSheet = 
    new CellException.EType(FilterResources.class, 0x40000001); 
  
  public final static CellException.EType eBadExtractRange   = 
    new CellException.EType(FilterResources.class, 0x40000000);
}
