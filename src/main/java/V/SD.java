/*
 * Models one item of an item list: it keeps the list, an optional field, a type code, an optional
 * custom name, a filter flag and a byte of status bits. The display name comes from the custom
 * name when one is set, and otherwise from the field through the list, the field's own value, or
 * the range returned by getPivotRange. Changes to visibility, detail and position update the bits
 * or the list first and then call Z on that range. The inner API wraps an item for outside callers
 * and is created once per item. Array holds the items in a typed array, looks them up by name and
 * orders them through a chain of list-dependent rules.
 */
package V;

import BI.AS;
import BI.BS;
import BI.II_2;
import BI.T_2;
import BI.YF;

import com.mirafen.CellException;

public class SD extends YF implements K_2 {
   // Bits: 1 hidden, 2 detail hidden, 4 calculated, 8 null item, 16 hit
   private byte flags = (byte) 0;
   private final JB itemList;
   private final WZ field;
   private SD notCalcItem;
   private boolean filtered;
   private final int itemType;
   private T_2 customName;
   private transient SD.API api;
   /**
    * Maps index 0..10 to 2..12, so getFieldIndex(0) returns 2 and getFieldIndex(10) returns 12;
    * any other index throws ArrayIndexOutOfBoundsException.
    */
   private static final int[] FIELD_INDEX = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
   /**
    * Filled on the first Array construction and reused after that.
    */
   static Class sdClass;

   protected SD(JB itemList, int itemType, WZ field, T_2 customName) {
      this.itemList = itemList;
      this.itemType = itemType;
      this.field = field;
      this.customName = customName;
   }

   protected SD(JB itemList, WZ field) {
      this(itemList, 0, field, (T_2)null);
   }

   /**
    * The list and field are mapped through copyContext, but customName starts null here;
    * sharedCopy fills it in along with the flags.
    */
   public BI.MB sharedNewInstance(BI.EI copyContext) {
      JB listCopy = (JB)this.itemList.getDstCopy(copyContext);
      WZ fieldCopy = this.field != null?(WZ)this.field.getDstCopy(copyContext):null;
      return new SD(listCopy, this.itemType, fieldCopy, (T_2)null);
   }

   public void sharedCopy(II_2 source, BI.EI copyContext) {
      SD other = (SD)source;
      this.flags = other.flags;
      // The name is copied into a new T_2 because setName changes an existing buffer in place with
      // init, and a shared buffer would rename both items.
      this.customName = other.customName != null?new T_2(other.customName):null;
      super.sharedCopy(source, copyContext);
      // The linked item is mapped to its copy in the same context, so the copy points to the
      // copied item and not to the source's.
      this.notCalcItem = other.notCalcItem != null?(SD)other.notCalcItem.getDstCopy(copyContext):null;
   }

   public int compare(II_2 item, BI.X_2 context) {
      SD other = (SD)item;
      return this.getField().compare(other.getField(), context);
   }

   protected static int getFieldIndex(int index) {
      return FIELD_INDEX[index];
   }

   /**
    * The bit is set before the call, so the list receives the new hidden state.
    */
   protected final void setHidden(boolean hidden) {
      this.setFlag((byte) 1, hidden);
      this.itemList.T(this.isHidden());
   }

   protected final void setHideDetail(boolean hideDetail) {
      this.setFlag((byte) 2, hideDetail);
      this.itemList.R(this.isHideDetail());
   }

   protected final void setCalculatedFlag(boolean calculated) {
      this.setFlag((byte) 4, calculated);
   }

   protected final void setNullFlag(boolean nullItem) {
      this.setFlag((byte) 8, nullItem);
   }

   private void setFlag(byte flag, boolean on) {
      if(on) {
         this.flags = (byte)(this.flags | flag);
      } else {
         // Clearing with the complement keeps the other bits, e.g. flags 5 with flag 4 becomes 5 &
         // ~4 = 1.
         this.flags = (byte)(this.flags & ~flag);
      }

   }

   public void setHit() {
      this.flags = (byte)(this.flags | 16);
   }

   public void clearHit() {
      // 239 has every low bit set except 16, so flags 21 becomes 5 and bits 1 through 8 stay as
      // they were.
      this.flags = (byte)(this.flags & 239);
   }

   protected final boolean isHidden() {
      return (this.flags & 1) != 0;
   }

   protected final boolean isHideDetail() {
      return (this.flags & 2) != 0;
   }

   protected final boolean isCalculatedFlag() {
      return (this.flags & 4) != 0;
   }

   protected final boolean isNullFlag() {
      return (this.flags & 8) != 0;
   }

   public final boolean isHit() {
      return (this.flags & 16) != 0;
   }

   protected boolean isFiltered() {
      return this.filtered;
   }

   protected void setFiltered(boolean filtered) {
      this.filtered = filtered;
   }

   /**
    * The two-argument constructor always passes type 0, so items built that way are legacy
    * indexed.
    */
   protected boolean isLegacyIndexed() {
      return this.itemType == 0;
   }

   protected int getItemType() {
      return this.itemType;
   }

   protected WZ getField() {
      return this.field;
   }

   protected void setNotCalcItem(SD notCalcItem) {
      this.notCalcItem = notCalcItem;
   }

   protected SD getNotCalcItem() {
      return this.notCalcItem;
   }

   protected final JB getItems() {
      return this.itemList;
   }

   public boolean isNullItem() {
      return false;
   }

   public boolean isSummary() {
      return false;
   }

   /**
    * Any non-negative index from the list's lookup counts as a clash, including the case where the
    * name already belongs to this item.
    */
   public void checkName(T_2 name) throws OC {
      if(this.getItems().I(name) > -1) {
         throw new OC(OC.eDuplicateItemName);
      }
   }

   /**
    * The first call copies the argument; later calls reuse the same buffer through init.
    */
   public void setName(T_2 name) {
      if(this.customName == null) {
         this.customName = new T_2(name);
      } else {
         this.customName.init(name);
      }

   }

   protected boolean hasName() {
      return this.customName != null;
   }

   protected T_2 getCustomName() {
      return this.customName;
   }

   protected final CJ getPivotRange() {
      return this.getItems().QI();
   }

   public final BI.CC getGroup() {
      return this.getItems().getGroup();
   }

   /**
    * When no custom name is set this falls back to getSourceName, which may return null.
    */
   public T_2 getName() {
      return this.customName == null?this.getSourceName():this.customName;
   }

   /**
    * Non-calculated items return null. For calculated ones the field is cast to IC and a filter
    * holding only that item is added to a new rule. The rule is looked up through the cache; a
    * match is rendered with the range's QD, and no match gives the bare "=".
    */
   public String getFormula(BI.E_2 formulaContext) {
      if(!this.isCalculatedFlag()) {
         return null;
      } else {
         IC calcItem = (IC)this.getField();
         UZ cache = this.getPivotRange().getCache();
         ZS rule = ZS.createDataItemsRule(cache, false, true);
         DD filter = new DD(rule, this.getItems().v(), true);
         filter.I(1);
         rule.addFilter(filter);
         filter.addItem(calcItem);
         ZS found = cache.I(this.getPivotRange()).I(rule);
         if(found != null) {
            QD qd = this.getPivotRange().I((QD)null);
            return ((TB.Item)found.F()).I(qd, formulaContext).toString();
         } else {
            return "=";
         }
      }
   }

   /**
    * Only calculated items accept a formula; the text is wrapped in a T_2 and stored in the list
    * under the field's B() value.
    */
   public void setFormula(String formula, BI.E_2 formulaContext) throws JC, OC, CellException {
      if(!this.isCalculatedFlag()) {
         throw new JC(JC.eFieldNotCalcItem);
      } else {
         IC calcItem = (IC)this.getField();
         this.getItems().putCalculatedItem(calcItem.B(), new T_2(formula), formulaContext);
      }
   }

   /**
    * A null field gives null. An MI field and a field whose Z() is true are both named through the
    * list by C(), with true and false respectively. Any other field uses its own value in the
    * group; when that is null or empty, the range's JI is used, and then its HI if JI is null.
    */
   public T_2 getSourceName() {
      T_2 name = null;
      WZ source = this.getField();
      if(source != null) {
         JB list = this.getItems();
         CJ pivotRange = this.getPivotRange();
         BI.CC group = this.getGroup();
         if(source instanceof MI) {
            name = list.I(source.C(), true);
         } else if(source.Z()) {
            name = list.I(source.C(), false);
         } else {
            name = source.getValueAsCharBuffer(group);
            if(name == null || name.isEmpty()) {
               name = pivotRange.JI();
               if(name == null) {
                  name = pivotRange.HI();
               }
            }
         }
      }

      return name;
   }

   public int getPosition() {
      return this.getItems().I((K_2)this);
   }

   /**
    * Moving to the current position does nothing. When the list's Y() is true the move is refused.
    * A position outside 0..count-1 is clamped to the last slot, so with 5 items both -1 and 7
    * become 4.
    */
   public void setPosition(int position) throws JC {
      if(this.getPosition() != position) {
         JB list = this.getItems();
         if(list.Y()) {
            throw new JC(JC.eCantMoveItemsWhenSorting);
         } else {
            int count = list.w();
            if(position < 0 || position >= count) {
               position = count - 1;
            }

            list.I(position, this.getPosition());
            this.getPivotRange().Z();
         }
      }
   }

   public boolean isCalculated() {
      return this.isCalculatedFlag();
   }

   public boolean isVisible() {
      return !this.isHidden();
   }

   public void setVisibility(boolean visible) {
      this.setHidden(!visible);
      this.getPivotRange().Z();
   }

   public boolean isShowingDetail() {
      return !this.isHideDetail();
   }

   public void setShowDetail(boolean showDetail) {
      this.setHideDetail(!showDetail);
      this.getPivotRange().Z();
   }

   /**
    * A null field yields an empty value even if a custom name exists; otherwise the custom name
    * wins over the field's own value.
    */
   protected void fillValue(AS value) {
      if(this.field != null) {
         if(this.customName != null) {
            value.setCharBuffer(this.customName);
         } else {
            this.field.getValueInValue(value);
         }
      } else {
         value.setEmpty();
      }

   }

   /**
    * Created on first use and then reused; being transient, it is rebuilt by the next call after
    * deserialization.
    */
   public BD getItemAPI() {
      if(this.api == null) {
         this.api = new SD.API();
      }

      return this.api;
   }

   /**
    * Null maps to null; a BD that is not an SD.API fails the cast.
    */
   public static SD fromAPI(BD itemApi) {
      return itemApi != null?(SD)((SD.API)itemApi).getItem():null;
   }

   /**
    * Returns one API per element, in the array's order.
    */
   protected static BD[] getAPIs(K_2.Array array) {
      int size = array.getSize();
      BD[] apis = new BD[size];

      for(int i = 0; i < size; ++i) {
         apis[i] = array.I(i).getItemAPI();
      }

      return apis;
   }

   public void setUserCaption(String caption) {
      this.setName(new T_2(caption));
   }

   /**
    * This setter and the other empty ones ignore their argument; the matching getters return fixed
    * values.
    */
   public void setIsString(boolean isString) {
   }

   /**
    * Unlike setShowDetail, this does not call Z on the range.
    */
   public void setIsShowingDetail(boolean showingDetail) {
      this.setHideDetail(!showingDetail);
   }

   public void setIsCalculated(boolean calculated) {
      this.setCalculatedFlag(calculated);
   }

   public void setHasChildItems(boolean hasChildItems) {
   }

   public void setIsExpanded(boolean expanded) {
   }

   public void setAllowsDrilling(boolean allowsDrilling) {
   }

   public String getUserCaption() {
      T_2 name = this.getCustomName();
      return name != null?name.toString():null;
   }

   public boolean isString() {
      return false;
   }

   public boolean hasChildItems() {
      return false;
   }

   /**
    * Non-legacy items report -1 instead of a field index.
    */
   public int getCacheIndex() {
      return this.isLegacyIndexed()?this.getField().getLegacyNewIndex():-1;
   }

   public boolean isExpanded() {
      return false;
   }

   public boolean allowsDrilling() {
      return true;
   }

   /**
    * An inner, non-static class, so each instance reaches its owning item through SD.this.
    */
   protected class API extends K_2.API {
      private SD getOwner() {
         return SD.this;
      }

      protected K_2 getItem() {
         return this.getOwner();
      }

      protected CJ getPivotRange() {
         return this.getOwner().getPivotRange();
      }

      protected BI.CC getGroup() {
         return this.getOwner().getGroup();
      }
   }

   public static class Array extends BI.KC {
      private SD[] items;

      protected BI.MB I(BI.EI copyContext) {
         return new SD.Array();
      }

      /**
       * Keeps a typed view of the same backing array, so the objects passed in must really be an
       * SD[].
       */
      protected void I(Object[] objects) {
         super.I(objects);
         this.items = (SD[])objects;
      }

      protected SD getItem(int index) {
         return this.items[index];
      }

      /**
       * Scans from the last index down, so with duplicate names the highest index wins; the group
       * comes from the first item checked and is used for every comparison. An empty array returns
       * -1.
       */
      protected int indexOf(T_2 name) {
         BI.CC group = null;
         int index = this.getSize();
         while(--index >= 0) {
            SD item = this.getItem(index);
            if(group == null) {
               group = item.getGroup();
            }

            T_2 itemName = item.getName();
            if(itemName != null && itemName.compare(group, name, true) == 0) {
               return index;
            }
         }

         return -1;
      }

      /**
       * Null-flag items are placed first when the list's j() is false, or when j() and f() are
       * both true; i() flips which end they go to, and two null items compare equal. Non-legacy
       * items are next split from legacy ones, and two non-legacy items compare equal. Legacy
       * pairs are then ordered by legacy index, sorting priority, field comparison or t() values,
       * depending on SI(), f() and V().
       */
      protected int I(II_2 firstItem, II_2 secondItem, BI.X_2 context) {
         SD first = (SD)firstItem;
         SD second = (SD)secondItem;
         JB list = first.getItems();
         BI.CC group = list.getGroup();
         if(first.isNullFlag() && (list.j() && list.f() || !list.j())) {
            return second.isNullFlag()?0:(list.i()?1:-1);
         } else if(second.isNullFlag() && (list.j() && list.f() || !list.j())) {
            return list.i()?-1:1;
         } else if(!first.isLegacyIndexed()) {
            return second.isLegacyIndexed()?(list.i()?1:-1):0;
         } else if(!second.isLegacyIndexed()) {
            return list.i()?-1:1;
         } else if(list.SI() && !list.f()) {
            // Ties are broken with <=, so legacy branches never return 0: two items with legacy
            // index 2 give -1.
            return first.getField().getLegacyNewIndex() <= second.getField().getLegacyNewIndex()?-1:1;
         } else if(!list.f() && first.getField().getSortingPriority() != second.getField().getSortingPriority()) {
            return first.getField().getSortingPriority() <= second.getField().getSortingPriority()?-1:1;
         } else if(list.V() == null) {
            return first.getField().compare(group, second.getField(), true, true) <= 0?-1:1;
         } else {
            // Each item's value is looked up by its field's legacy index. Equal values fall back
            // to sorting priority, then to legacy index when SI() is true, and otherwise to field
            // comparison.
            double firstValue = list.t().getValue(first.getField().getLegacyNewIndex());
            double secondValue = list.t().getValue(second.getField().getLegacyNewIndex());
            return firstValue > secondValue?1:(firstValue < secondValue?-1:(first.getField().getSortingPriority() != second.getField().getSortingPriority()?(first.getField().getSortingPriority() <= second.getField().getSortingPriority()?-1:1):(list.SI()?(first.getField().getLegacyNewIndex() <= second.getField().getLegacyNewIndex()?-1:1):(first.getField().compare(group, second.getField(), true, true) <= 0?-1:1))));
         }
      }

      /**
       * Hands the SD class to the base array, resolving it by name only when it has not been
       * cached yet.
       */
      public Array() {
         super(SD.sdClass != null?SD.sdClass:(SD.sdClass = BS.classForName("V.SD")));
      }
   }
}
