/*
 * Ordered list of ZS criteria kept in an inner ZS.Array, with new entries appended at the end.
 * Mutators edit that array in place. find and findMatch in LastRelevantEvaluator scan from the
 * end, so the most recently added matching entry wins. Z copies another list's entries, and B
 * makes an empty list.
 */
package V;

import BI.II_2;

import java.util.Iterator;

public class LS extends BI.FJ {
   private final ZS.Array add = new ZS.Array();

   protected LS() {
   }

   @Override
   protected void Z(II_2 o, BI.EI ei) {
      final LS that = (LS)    o;
      add.copy(that.add, ei);
   }

   protected void addReplacing(ZS criteria) {
      // Iterates backwards so that deleting index i does not shift entries that have not been
      // checked yet.
      for (int i = add.getSize(); i-- > 0;)
         if (criteria.supersedes(add.I(i)))
            add.delete(i, 1);

      // The new criteria is appended after the superseded ones are removed, so it ends up last.
      add.add(criteria);
   }

   protected void replaceMatching(ZS criteria)
   throws JC {
      // Replaces only the latest matching entry. If nothing matches, nothing is added.
      for (int i = size(); i-- > 0;) {
         if (get(i).I(criteria)) {
            add.setObject(i, criteria);
            return;
         }
      }
   }

   protected void removeMatching(A_2 field, K_2 item) {
      // Unlike replaceMatching, this removes every matching entry, not just the latest one.
      for (int i = size(); i-- > 0;)
         if (get(i).I(field, item))
            add.delete(i, 1);
   }

   protected void moveItem(int src, int dst) {
      // save the entry first
      final ZS saved = add.I(src);
      add.move(dst, src, 1);
      // Writing the saved entry after move makes dst hold the original src entry whatever move
      // leaves in that slot.
      add.setObject(dst, saved);
   }

   void removeInvalid() {
      for (int i = size(); i-- > 0;) {
         final ZS next = get(i);

         if (next.I())
            add.delete(i, 1);
      }
   }

   @Override
   public void clear() {
      super.clear();
      add.clear();
   }

   int size() {
      return add.getSize();
   }

   ZS get(int i) {
      return add.I(i);
   }

   /**
    * Matches by identity and removes only the last occurrence.
    */
   void remove(ZS zs) {
      for (int i = add.getSize(); i-- > 0;) {
         final ZS asi = add.I(i);
         if (asi == zs) {
            add.delete(i, 1);
            return;
         }
      }
   }

   final class LastRelevantEvaluator extends BI.AD {
      private CJ pivotRange;

      LastRelevantEvaluator(CJ range) {
         pivotRange = range;
      }

         // returns the latest criteria matching the given cell
      ZS find(int row, int col) {
         for (int i = size(); i-- > 0;) {
            final ZS item = get(i);

            if (item.I(pivotRange, row, col))
               return item;
         }

         return null;
      }

         // returns the latest criteria matching the given one
      ZS findMatch(ZS needle) {
         for (int i = size(); i-- > 0;) {
            final ZS nextCriteria = get(i);

            if (nextCriteria.I(needle))
               return nextCriteria;
         }

         return null;
      }

      /**
       * Scans forward and breaks at the first match. With size 3 and a match at index 1, i stops
       * at 1 and the result is true; with no match, i reaches 3 and the result is false.
       */
      boolean hasMatch(PJ field, KD.Record record, int k) {
         int i = 0;

         for (; i < size(); i++)
            if (get(i).I(field, record, k))
               break;

         return i != size();
      }
   }

   @Override
   protected BI.MB B(BI.EI ei) {
      return new LS();
   }

   /**
    * Lazily filters the entries by field identity. An entry whose getField throws QS is left out
    * instead of ending the iteration.
    */
   protected Iterator iterator(final A_2 field) {
      return H.LI.select(add.iterator(),
                             new H.LI.Selector() {
                                @Override
                                   public boolean select(Object o) {
                                      try {
                                         return ((ZS) o).getField() == field;
                                      } catch (QS jx1) {
                                         return false;
                                      }
                                   }
                             });
   }

   protected void refreshAll() {
      for (int i = size(); i-- > 0;)
         add.I(i).J();
   }
}
