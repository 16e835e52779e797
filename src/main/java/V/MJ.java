/*
 * Per-group preferences for pivot interaction. getPreferences fetches the MJ that a static BI.JC
 * holds for a group, and the JC's initialValue builds a new MJ for the group. An MJ holds a
 * selection flag and a field-list flag. Setting the field-list flag notifies listeners registered
 * through the lazily made API object, and that object is also passed with each notification.
 */
package V;

import BI.R_2;

import com.mirafen.CellException;

public class MJ extends BI.EB {
   private boolean selectionEnabled = false;
   /**
    * Despite its name, this holds the field-list visibility state.
    */
   private boolean changed = false;
   /**
    * Calls changed() during construction. api has no initializer, so the API object stored here is
    * kept.
    */
   private final transient R_2 notifier = new R_2(changed());
   private static BI.JC preferences = new BI.JC() {
      @Override
      protected Object initialValue(BI.CC gi) {
         return new MJ(gi);
      }
   };
   private MJ.API api;

   private MJ(BI.CC gi) {
      super(gi);
   }

   /**
    * A null group throws IllegalArgumentException instead of reaching the lookup.
    */
   public static MJ getPreferences(BI.CC gi) {
      if (gi == null)
         throw new IllegalArgumentException();
      return (MJ) preferences.get(gi);
   }

   protected boolean isSelectionEnabled() {
      return selectionEnabled;
   }
   public boolean isShowingFieldList() { return changed; }
   protected void setShowingFieldList(boolean state) {
      changed = state;

      notifyChanged();
   }

   /**
    * A CellException raised while notifying is caught and dropped, so setShowingFieldList always
    * returns normally.
    */
   private void notifyChanged() {
      try {
         notifier.changed(changed());
      } catch (CellException jx1
              ) {
      }
   }

   protected HJ changed() {
      return api == null ? (api = new MJ.API()) : api;
   }

   /**
    * Public facade whose methods each run between getLock and releaseLock of the inherited API.
    */
   private class API extends BI.EB.API implements HJ {
      private MJ owner() { return MJ.this; }

      private API() {
      }

      @Override
      public boolean isSelectionEnabled() {
         getLock();
         final boolean result = owner().isSelectionEnabled();
         releaseLock();
         return result;
      }

      @Override
      public void setSelectionEnabled(boolean flag) {
         getLock();
         // the flag is ignored
         releaseLock();
      }

      @Override
      public boolean isShowingFieldList() {
         getLock();
         boolean result = owner().isShowingFieldList();
         releaseLock();
         return result;
      }

      @Override
      public void setIsShowingFieldList(boolean state) {
         getLock();
         owner().setShowingFieldList(state);
         releaseLock();
      }

      @Override
      public void addListener(BI.P_2 listener) {
         getLock();
         notifier.addListener(listener);
         releaseLock();
      }

      @Override
      public void removeListener(BI.P_2 listener) {
         getLock();
         notifier.removeListener(listener);
         releaseLock();
      }
   }
}
