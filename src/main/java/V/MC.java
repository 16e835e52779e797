/*
 * Drop handler for pivot range drags. hit() accepts only an NC drag source whose pivot range
 * belongs to this book. drop() validates the range and commits the drop between SA.I and SA.Z. It
 * then fires an undo edit if one was requested. Any CellException marks the drop as failed,
 * finishes the SA if one exists and discards the edit.
 */
package V;

import R.MF;
import R.VK;

import com.mirafen.CellException;

class MC extends MF {
   /**
    * The undo label is read once per instance from the resources of the view's group.
    */
   private final transient String undoName =
                                   WJ.getResources(getSSView().getGroup()).getString(1073741824);

   MC(BC frame) {
      super(frame, frame.getSheetViewInfo(), frame.getSSViewCursor());
   }

   @Override
   public boolean hit() {
      final Object source = A.getDragSource();
      return source instanceof NC
             && (((NC) source).getPivotRange().getBook() == getBook());
   }

   @Override
   public void drop() {
      final RF pivotRange = ((NC)  A.getDragSource())
                                                            .getPivotRange();

      VK edit = null;
      SA sa = null;
      boolean failed = false;

      try {
         pivotRange.checkIsValidPivotRange();

         // edit stays null when no undoable edit is wanted, which skips both the discard and the
         // fire below.
         edit = A.wantsUndoableEdit() ?
                      VK.getSheetEdit(getSSView(), undoName) : null;

         final CJ range = CJ.fromAPI(pivotRange);
         sa = SA.I(range, range.getBook());
         ((NC)  A.getDragSource())
                                                                                       .commitDrop();

         sa.I();
         sa.Z();
      } catch (CellException jx1) {
         failed = true;
         // sa is still null when the exception comes before SA.I, for example from
         // checkIsValidPivotRange.
         if (sa != null)
            sa.Z();
      }

      // On failure any edit is discarded and set to null here, so the fireUndoableEdit below does not run.
      if (edit != null && failed) {
         edit.die();
         edit = null;
      }

      if (edit != null)
         A.fireUndoableEdit(edit);
   }
}
