/*
 * Base for the sheet mouse handlers in this package. It keeps the frame and its group's MJ
 * preferences, and builds actions as TK objects bound to the current sheet selection.
 */
package V;

import R.HA;
import R.TK;

class MD extends HA {
   final BC bc;
   final MJ preferences;

   @Override
   protected CI.K_2 I(CI.K_2.EAction action) {
      return new TK(this, action, getSSView().getSelection());
   }

   final boolean isSelectionEnabled() {
      return preferences.isSelectionEnabled();
   }

   MD(BC bc,
            short bucket,
            CI.K_2.EContext context) {
      super(bc, bc.getSheetViewInfo(), bucket, false, context);
      // Preferences are looked up by the view's group, so handlers on views of the same group
      // share one MJ.
      this.preferences = MJ.getPreferences(bc.getView().getGroup());
      this.bc = bc;
   }
}
