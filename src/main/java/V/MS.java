/*
 * Holds an RI source, an owner UZ, a shared name and a description. B copies through the protected
 * constructor, which maps the source with AC.getDstCopy for the given EI. Z copies the names and
 * maps the owner to its copy for that EI. refresh only sets the refreshed flag, and compare
 * returns 0 for any argument.
 */
package V;

import BI.AC;
import BI.II_2;
import BI.T_2;

import R.RI;

import com.mirafen.CellException;

public class MS extends BI.FJ
   implements R.WB {
   private final transient T_2 buffer = new T_2();
   private boolean refreshed;
   private final RI source;
   private UZ owner;
   private transient String sharedCopy;
   private transient String description;

   protected static MS create(RI source, UZ uz,
                                       String sharedName, String name) {
      return new MS(source, uz, sharedName, name);
   }

   private MS(RI source, UZ uz, String sharedCopy, String description) {
      this.source = source;
      owner = uz;
      this.sharedCopy = sharedCopy;
      this.description = description;
   }

   /**
    * Leaves the owner, shared name and description null; setOwner can supply the owner later.
    */
   MS(RI pivotCache) {
      this(pivotCache, null, null, null);
   }

   protected void setOwner(UZ owner) {
      this.owner = owner;
   }

   @Override
   public BI.MB B(BI.EI ei) {
      return new MS(this, ei);
   }

   protected MS(MS cache, BI.EI ei) {
      super(cache, ei);
      // source is final, so the copy constructor must assign it, mapped to its counterpart in the
      // copy.
      source = (RI)  AC.getDstCopy(cache.source, ei);
   }

   @Override
   public void Z(II_2 o, BI.EI ei) {
      final MS that = (MS) o;
      sharedCopy = that.sharedCopy;
      description = that.description;
      super.Z(o, ei);
      // Runs after super.Z. that.owner must be non-null here, which the single-argument
      // constructor does not ensure on its own.
      owner = (UZ)  that.owner.getDstCopy(ei);
   }

   @Override
   public int compare(II_2 data, BI.EI ei) {
      // Both branches return 0, so every pair compares as equal.
      if (this == (MS) data)
         return 0;
      return 0;
   }

   @Override
   public void refresh(UZ uz)
   throws CellException {
      refreshed = true;
   }

   @Override
   public void finishRead() {
   }
}
