/*
 * The interface describes one item of a pivot group: its name, source name, position, visibility,
 * formula, detail state and hit flag. The nested API class exposes a single item through a facade.
 * Each getter wraps its call to the item between getLock and releaseLock, which call S() and A()
 * on the pivot range. Each setter does the same inside try/finally and throws CD when PI() on the
 * pivot range is true. Setters that change the layout bracket the item change with an SA object
 * built for the range and its book. Array is a typed item list that allows duplicates.
 */
package V;

import BI.D_2;
import BI.T_2;

import com.mirafen.CellException;

public interface K_2 extends BI.CJ {

   static abstract class API extends BI.AD implements BD {
      final BI.T_2 buffer = new BI.T_2();

      /**
       * Subclasses supply the group, the wrapped item and the pivot range; the range provides both
       * the lock and the PI() check that every setter makes first.
       */
      protected abstract BI.CC getGroup();
      protected abstract K_2 getItem();
      protected abstract CJ getPivotRange();

      private String getFormulaFor(BI.E_2 opt) {
         return getItem().getFormula(opt);
      }

      @Override
      public String getFormula() {
         getLock();

         // The locale info here is obtained by passing 536870912, while getFormulaLocal uses the
         // no-argument form. The item formats its formula with whichever info it is given.
         final String result = getFormulaFor(getGroup().getBasicLocaleInfo(536870912));

         releaseLock();

         return result;
      }

      @Override
      public String getFormulaLocal() {
         getLock();

         final String result = getFormulaFor(getGroup().getBasicLocaleInfo());

         releaseLock();

         return result;
      }

      @Override
      public void getLock() {
         getPivotRange().S();
      }

      @Override
      public String getName() {
         getLock();

         final String result = getItem().getName().toString();

         releaseLock();

         return result;
      }

      @Override
      public String getSourceName() {
         getLock();

         final String result = getItem().getSourceName().toString();

         releaseLock();

         return result;
      }

      @Override
      public int getPosition() {
         getLock();

         final int result = getItem().getPosition();

         releaseLock();

         return result;
      }

      @Override
      public boolean isCalculated() {
         getLock();

         final boolean result = getItem().isCalculated();

         releaseLock();

         return result;
      }

      @Override
      public boolean isShowingDetail() {
         getLock();

         final boolean result = getItem().isShowingDetail();

         releaseLock();

         return result;
      }

      @Override
      public boolean isSummary() {
         getLock();

         final boolean result = getItem().isSummary();

         releaseLock();

         return result;
      }

      @Override
      public boolean isVisible() {
         getLock();

         final boolean result = getItem().isVisible();

         releaseLock();

         return result;
      }

      @Override
      public void releaseLock() {
         getPivotRange().A();
      }
      
      /**
       * Despite its name, this applies the formula to the item. SA.Z() sits in finally so it runs
       * even if setFormula throws, while sa.I() runs only after a successful change.
       */
      private void checkName(String value, BI.E_2 opt)
      throws JC, OC, CD, CellException {                        
         if (getPivotRange().PI()) {
            throw new CD(CD.eInvalidPivotRange);
         } 

         final SA sa = SA.I(getPivotRange(), getPivotRange().getBook());
         try {
            getItem().setFormula(value, opt);
            sa.I();
         } finally {
            sa.Z();
         }
      }

      @Override
      public void setFormula(String value)
      throws CellException {
         getLock();
         try {
            // setFormula and setFormulaLocal differ only in the locale info passed through to the
            // item's setFormula.
            checkName(value, getGroup().getBasicLocaleInfo(536870912));
         } finally {
            releaseLock();
         }
      }

      @Override
      public void setFormulaLocal(String value)
      throws CellException {
         getLock();
         try {
            checkName(value, getGroup().getBasicLocaleInfo());
         } finally {
            releaseLock();
         }
      }

      @Override
      public void setName(String name)
      throws CellException {
         getLock();
         try {

         if (getPivotRange().PI())
            throw new CD(CD.eInvalidPivotRange);

         // A null name is rejected with ZD before it is wrapped in a T_2.
         if (name == null)
            throw new ZD(ZD.eInvalidItemName);

         final T_2 tmp = new T_2(name);
         // The item validates the name first and may throw OC, so setName is only reached with a
         // name the item accepted.
         getItem().checkName(tmp);
         getItem().setName(tmp);
         } finally {
            releaseLock();
         }
      }

      @Override
      public void setPosition(int position)
      throws D_2, CD, JC, QS, CellException {
         getLock();
         try {

         if (getPivotRange().PI())
            throw new CD(CD.eInvalidPivotRange);

         // An unchanged position returns early without creating an SA. getPosition nests a second
         // getLock/releaseLock pair inside the lock already held.
         if (getPosition() == position) {
            return;
         }

         final SA sa = SA.I(getPivotRange(), getPivotRange().getBook());
         try {
            getItem().setPosition(position);
            sa.I();
         } finally {
            sa.Z();
         }
         } finally {
            releaseLock();
         }
      }

      @Override
      public void setShowDetail(boolean flag)
      throws CellException {
         getLock();
         try {

         if (getPivotRange().PI())
            throw new CD(CD.eInvalidPivotRange);

         final SA sa = SA.I(getPivotRange(), getPivotRange().getBook());
         getItem().setShowDetail(flag);
         sa.I();
         sa.Z();
         } finally {
            releaseLock();
         }
      }

      @Override
      public void setVisibility(boolean flag)
      throws CellException {
         getLock();
         try {

         if (getPivotRange().PI())
            throw new CD(CD.eInvalidPivotRange);

         final SA sa = SA.I(getPivotRange(), getPivotRange().getBook());
         getItem().setVisibility(flag);
         sa.I();
         sa.Z();
         } finally {
            releaseLock();
         }
      }
   }

   /**
    * Typed list of items; the constructor hands K_2.class to the superclass, and I(EI) makes a new
    * empty Array.
    */
   public static class Array extends BI.KC {
      private K_2[] items;

      public Array() {
         super(K_2.class);
      }

      @Override
      protected BI.MB I(BI.EI ei) {
         return new Array();
      }

      @Override
      protected void I(Object[] items) {
         super.I(items);
         // Keeps a K_2[] view of the array the superclass receives, so I(int) can index it without
         // casting. The cast requires that the array was created as K_2[].
         Array.this.items = (K_2[]) items;
      }

      protected K_2 I(int index) {
         return items[index];
      }

      /**
       * The same item may appear more than once in the list.
       */
      @Override
      public boolean allowDups() {
         return true;
      }
   }




   public boolean isNullItem();
   
   public T_2 getName();
   public void setName(T_2 value)
   throws CellException;

   public T_2 getSourceName();

   public int getPosition();
   public void setPosition(int position)
   throws D_2, JC, QS, CellException;

   public boolean isVisible();
   public void setVisibility(boolean flag);

   public boolean isCalculated();
   public String getFormula(BI.E_2 opt);
   public void setFormula(String f, BI.E_2 opt)
   throws JC, OC, CellException;

   public boolean isShowingDetail();
   public void setShowDetail(boolean flag);

   public boolean isHit();
   public boolean isSummary();

   public void setHit();
   public void clearHit();

   /**
    * The API's setName calls this before setName, so a name rejected with OC never reaches the
    * item.
    */
   public void checkName(T_2 name)
   throws OC;

   public BI.CC getGroup();

   public BD getItemAPI();
}
