/*
 * Mouse handler for pivot field buttons on a sheet. hit() scans the sheet's pivot ranges from the
 * last to the first and keeps the range, field, field index and button of the first match. down()
 * relies on that state, so it must only follow a hit() that returned true. The side passed in
 * decides whether the field index comes from the column or the row offset within the range.
 */
package V;

import R.TK;
import R.VG;
import R.YH;

class LD extends MD {
   private CJ pivotRange;
   private PJ pivotField;
   private int fieldIndex;
   private KD area;
   private short side;
   private int button;
   private boolean extend;

   LD(BC frame, short type) {
      // A type of 1 selects bucket 26; any other value selects 27.
      super(frame,
            type != 1 ? (short) 27 : (short) 26,
            TK.eContextPivotRange);
      side = type;
   }

   @Override
   public boolean hit() {
      if (isSelectionEnabled()) {
         // Extending applies only while control is held and the current selection's Z() is true.
         extend = isControlDown()
                  && bc.getShowSelections().getSelection().Z();

         final YH sheet = bc.getSheetViewInfo().getSSView().getSheet();

         // Because && binds tighter than ||, this reads: extend, or the pointer is near the cell
         // edge with control up. For side 1 the column fraction must be at most .25 (e.g. getColEx
         // 5.2 with getCol 5 gives .2 and passes); for other sides the row fraction must be at
         // most .40.
         if (extend
             || (side != 1 ?
                   !(helper.getRowEx() - helper.getRow() > .40) :
                   !(helper.getColEx() - helper.getCol() > .25))
                && !isControlDown()) {
            // The fields are overwritten on every pass, so after a miss they are cleared below
            // rather than left pointing at the last range scanned.
            for (int i = sheet.getPivotRangeCount(); i-- > 0;) {
               pivotRange = sheet.getPivotRangeImpl(i);
               pivotField = (PJ) pivotRange.getArea(side);

               fieldIndex = (side != 1) ?
                              helper.getCol() - pivotRange.a() :
                              helper.getRow() - pivotRange.s();

                  // see if hit in bounds
               if ((fieldIndex >= 0)
                   && fieldIndex < pivotField.z()) {
                  area = pivotField.B(fieldIndex);

                     // see if hit in a label item or within fields
                  button = (side != 1) ?
                              helper.getRow() - pivotRange.s() +
                              pivotField.M() :
                              helper.getCol() - pivotRange.a() +
                              pivotField.M();

                     // stop at the first button hit
                  if (button >= 0 && (button == 0 || button < area.Q()))
                     return true;
               }
            }
         }
      }

      pivotRange = null;
      pivotField = null;
      area = null;

      return false;
   }

   @Override
   public boolean down() {
      final VG sel = getSSView().getSelection();
      final PS sel1 = bc.getShowSelections().getSelection();

      // Uses the button stored by the preceding hit(); pivotField is null if hit() failed.
      pivotField.Z(button);

         // a press inside the current selection keeps it
      if (getButton() != 1 &&
          sel.contains(helper.getRow(), helper.getCol())) {
         super.down();
         return true;
      }

      // The extend flag computed in hit() chooses sel1.Z over sel1.I.
      if (extend)
         sel1.Z(pivotField, fieldIndex, button);
      else
         sel1.I(pivotField, fieldIndex, button);

      super.down();
      return true;
   }
}
