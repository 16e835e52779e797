/*
 * Subclass of TC built from a CellException.EType, with two predefined types for invalid sheet and
 * code names.
 */
package R;

import BI.TC;

import com.mirafen.CellException;

public class JA extends TC
{
   public JA(CellException.EType et)
   {
      super(et);
   }

   public static final CellException.EType eInvalidSheetName = new CellException.EType(AG.class,
         1073741859);
   public static final CellException.EType eInvalidCodeName = new CellException.EType(AG.class,
         1073741860);
}
