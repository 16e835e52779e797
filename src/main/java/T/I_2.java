package T;

import BI.RC;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

/**
 * Public API of a sheet's auto filter (implemented by DataFilter.API).
 */
public interface I_2 {

  int getNumFilters();

  S_2 getFilter(int col) throws RC;

  RangeRef getRange();

  void stop() throws CellException;

  void getLock();

  void releaseLock();
}
