/*
 * Boolean item value that orders false before true. It has no key. In compare(II_2) it ranks after
 * NI and IC values and before every other type.
 */
package V;

import BI.AS;
import BI.II_2;
import BI.T_2;

public class LI extends WZ {
   private final boolean value;

   @Override
   public BI.MB sharedNewInstance(BI.EI ei) {
      return new LI(value);
   }

   LI(boolean value) {
      this.value = value;
   }

   @Override
   protected Object getKey() {
      return null;
   }

   @Override
   protected T_2 getValueAsCharBuffer(BI.CC gi) {
      final T_2 result = new T_2();
      result.append(value, gi);
      return result;
   }

   protected boolean getValue() { return value; }

   @Override
   protected void getValueInValue(AS out) {
      out.setValue(value);
   }

   @Override
   public int compare(II_2 data) {         
      if (data instanceof LI) {
         final LI bi = (LI) data;
         // Comparing true with false gives 1 and false with true gives -1.
         return value != bi.value ? (value ? 1 : -1) : 0;
      }

      return data instanceof NI || data instanceof IC ? 1 : -1;
   }

   @Override
   protected int getSortingPriority() {
      return 3;
   }

   @Override
   protected int compare(BI.CC gi, WZ data, boolean ascending, boolean caseSensitive) {
      // Assumes data is an LI; the sort direction and case flags do not affect the result.
      final LI tData = (LI) data;

      return value != tData.value ? (value ? 1 : -1) : 0;
   }
}
