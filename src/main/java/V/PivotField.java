/*
 * Keeps the item list of one pivot field and builds it from a field definition (`definition`) in
 * `rebuild`, or from another pivot field's order in `rebuildFromSource`. After the regular items,
 * `updateSubtotalItems` appends subtotal entries whose number is held in `customSubtotalHitCount`;
 * `appendItem` and `G()` rely on those entries staying at the end. The outer fields `inDataArea`,
 * `allItemsHidden`, `twiceEnteredSource` and `cannotGroup` are shared with the inner `AutoSort`
 * and `AutoShow`: `AutoShow` overrides them for one sort and restores them in a finally block. The
 * remaining methods track hit marks, the page selection (`found`), calculated items, the value
 * format and many layout flags, which the public set/want methods read and write.
 */
package V;

import BI.AS;
import BI.CZ;
import BI.DB;
import BI.D_2;
import BI.IB;
import BI.II_2;
import BI.KF;
import BI.PZ;
import BI.T_2;
import BI.ZB;

import R.OZ;

import com.mirafen.CellException;

/** A pivot field and its items. */
public class PivotField
extends JB
implements BZ.Listener
{
    // content -----------------------------------------------------------------

    private final SD.Array items;
    /**
     * Only stored and returned by `setPageHierarchyIndex` and `getPageHierarchyIndex`; nothing
     * else here reads it.
     */
    private int pageHierarchyIndex = 0;
    /**
     * Counts the legacy-indexed items added through `makeItem`; anything `G()` reports beyond this
     * count is taken as subtotal entries.
     */
    private int formatCount = 0;
    /**
     * Scratch buffer shared by `I(String, String, ...)` and `C(String)`; each call overwrites it
     * before the name is passed on.
     */
    private final T_2 nameBuffer = new T_2();
    private final BZ definition;
    /**
     * Current page selection. Null means none, which `getFoundIndex` reports as 32765 and
     * `getPageItem000` as -1.
     */
    private SD found;
    private final ZB numericSummary;
    /**
     * Only applied when `I()` runs `updateValueFormat`; setting the index alone leaves
     * `valueFormat` unchanged.
     */
    private int valueFormatIndex;
    private BI.GS valueFormat;
    /**
     * `valueHolder` and `formatBuffer` are reused by every `formatNumber` call instead of being
     * allocated per call.
     */
    private final AS valueHolder;
    private final PZ formatBuffer;
    /**
     * Last value of `definition.L()` seen by `rebuild`; when the definition reports a different
     * value, `rebuild` discards all items and starts over.
     */
    private int customTotalsCount;
    /**
     * Created lazily by `getAutoSort` and reused afterwards.
     */
    private AutoSort autoSort;
    /**
     * Non-null only between `createAutoShow` and `clearAutoShow`; while set, `getSortedItem`,
     * `getAutoShowCount` and `getAutoShowItem` read its snapshot instead of `items`.
     */
    private AutoShow autoShow;
    private final T_2 formulaBuffer = new T_2();
    /**
     * Decides what `updateSubtotalItems` appends: one entry per flag for `eCustom`, a single entry
     * for `eAutomatic`, and nothing for `eNone`.
     */
    private KB.ESubtotalType subtotalType;
    /**
     * Number of trailing subtotal entries in `items`. `G()` subtracts it, and `appendItem` inserts
     * regular items just before those entries.
     */
    private int customSubtotalHitCount;
    /**
     * Eleven flags indexed 0 to 10; the `setWant...Subtotal` methods write them, from index 0 for
     * the sum subtotal to index 10 for the VarP subtotal.
     */
    private boolean[] customSubtotalHit;
    private boolean allItemsShown;
    private boolean rowDragAllowed;
    private boolean columnDragAllowed;
    private boolean pageDragAllowed;
    private boolean dragOffAllowed;
    /**
     * Together with `allItemsHidden`, encodes the sort type that `getSortType` reports: false
     * gives 0, true with `allItemsHidden` gives 1, and true without it gives 2.
     */
    private boolean inDataArea;
    private boolean allItemsHidden;
    /**
     * Gates `createAutoShow`, and `putCalculatedItem` checks it. It is cleared when the summary
     * behind `tooManyItemsSource` is removed.
     */
    private boolean automatic;
    private boolean cannotGroup;
    /**
     * `isCalculated` returns this flag, and `getFormula` and `setFormula` only work on fields that
     * have it set.
     */
    private boolean cannotUseAlternateBifStorage;
    private boolean cannotUseCustomSubtotals;
    /**
     * `canDragToHide` and `canDragToPage` are raised only around the sort calls in `AutoShow` and
     * `AutoSort.sort`.
     */
    private boolean canDragToHide;
    private boolean canDragToPage;
    private boolean outline;
    private boolean blankRows;
    private boolean topSubtotals;
    /**
     * `noNullName` and `noSubtotal` resist being cleared while any item still needs them; see
     * their setters.
     */
    private boolean noNullName;
    private boolean noSubtotal;
    /**
     * Maximum number of items `AutoShow` keeps, not counting ties. The first constructor sets it
     * to 10.
     */
    private int itemPageArea;
    /**
     * The two rank indexes hold the summary index of the autoshow source and of the sort source,
     * or -1 when there is no such source; see the `resolve...` methods.
     */
    private int autoShowRankBy;
    private int sortRankBy;
    private String itemFormulaWithIndexName;
    /**
     * Set by `H()` so that every item, including ones added later through `addItem` or
     * `insertItem`, is marked hit. Cleared by `K()` and at the start of `rebuild`.
     */
    private boolean allHit = false;
    /**
     * Link to the summary used to rank items for autoshow. When that summary is removed, the link
     * drops itself and switches `automatic` off.
     */
    private IB tooManyItemsSource = new IB(new YS.Listener() {
        public void onSummaryRemoved(final YS summary) {
            PivotField.this.setTooManyItemsSource(null);
            PivotField.this.automatic = false;
        }
    });
    /**
     * Link to the summary used as the sort source. When that summary is removed, the link drops
     * itself and clears `inDataArea`, which returns the sort type to 0.
     */
    private IB twiceEnteredSource = new IB(new YS.Listener() {
        public void onSummaryRemoved(final YS summary) {
            PivotField.this.setTwiceEnteredSource(null);
            PivotField.this.inDataArea = false;
        }
    });

    // life cycle --------------------------------------------------------------

    /** sharedNewInstance() constructor */
    PivotField(
        final CJ cache,
        final BZ definition
    ) {
        // Full default setup used by `sharedNewInstance`; `sharedCopy` then overwrites most of
        // these values.
        super(cache);
        this.definition = definition;
        this.numericSummary = new IB(this, this.definition);
        this.customSubtotalHitCount = 0;
        final PivotCollectionBase calc = this.definition.W();
        final BZ base = calc != null ? calc.getOwn() : null;
        // A definition whose `W()` collection reports an own field starts without subtotals; every
        // other definition starts with automatic subtotals.
        this.subtotalType = base != null
            ? KB.ESubtotalType.eNone
            : KB.ESubtotalType.eAutomatic;
        // The size matches the 0 to 10 range looped over in `updateSubtotalItems`,
        // `hasCustomSubtotalHit` and `sharedCopy`.
        this.customSubtotalHit = new boolean[11];
        this.items = new SD.Array();
        this.allItemsShown = false;
        // When `definition.Z()` is true the three drag flags keep their default of false.
        if (this.definition.Z() == false) {
            this.rowDragAllowed = true;
            this.columnDragAllowed = true;
            this.pageDragAllowed = true;
        }
        this.dragOffAllowed = true;
        this.inDataArea = false;
        this.allItemsHidden = true;
        this.automatic = false;
        this.cannotGroup = true;
        this.itemPageArea = 10;
        this.cannotUseAlternateBifStorage = definition.K();
        this.cannotUseCustomSubtotals = false;
        this.outline = false;
        this.blankRows = false;
        this.topSubtotals = false;
        // Takes the format from the definition's `W()` collection when `SI()` holds, otherwise
        // from the default value format.
        if (this.SI()) {
            this.valueFormat = this.definition.W().getValueFormat(this.RI());
        } else {
            this.valueFormat = this.RI().getDefaultValueFormat();
        }
        this.valueHolder = new AS();
        this.formatBuffer = new PZ();
    }

    /** constructor with preallocated item storage */
    PivotField(
        final CJ cache,
        final BZ definition,
        final int fieldItemCount,
        final T_2 name
    ) {
        // Fields that are not assigned here keep the Java defaults of false, 0 or null, and
        // subtotals start as `eNone`. The item storage only reserves room for `fieldItemCount`
        // entries and stays empty.
        super(cache, name);
        this.definition = definition;
        this.numericSummary = new IB(this, this.definition);
        this.customSubtotalHitCount = 0;
        this.subtotalType = KB.ESubtotalType.eNone;
        this.customSubtotalHit = new boolean[11];
        this.items = new SD.Array();
        this.valueHolder = new AS();
        this.formatBuffer = new PZ();
        this.items.preAllocate(fieldItemCount);
    }

    /**
     * Create a new item backed by given name source.
     * @param onWireIndex Index of item in payload.
     * @param sourceItemIndex Index of source item, -1 for none.
     * @param name custom name
     */
    protected SD addItem(
        final int onWireIndex,
        final int sourceItemIndex,
        final T_2 name
    ) {
        // A negative `sourceItemIndex` gives an item without a source item, which is how
        // `updateSubtotalItems` creates subtotal entries.
        final WZ item = sourceItemIndex < 0 ? null : definition.J(sourceItemIndex);
        final SD result = new SD(this, onWireIndex, item, name);
        // While `allHit` is set, new items are marked hit at once so the all-hit state stays true.
        if (allHit) {
            result.setHit();
        }
        // Appended at the very end, after any subtotal entries; `appendItem` is the call that
        // keeps regular items ahead of them.
        items.add(result);
        return result;
    }

    protected SD insertItem(
        final WZ item,
        final int onWireIndex
    ) {
        final SD result = new SD(this, item);
        if (allHit) {
            result.setHit();
        }
        // Inserted at the given position, so later items shift one place toward the end.
        items.insert(result, onWireIndex);
        return result;
    }

    protected SD appendItem(final WZ item) {
        // Inserts just before the trailing subtotal entries. For example, with 7 items of which 2
        // are subtotals, the new item goes to position 5.
        return insertItem(item, items.getSize() - customSubtotalHitCount);
    }

    protected void updateSubtotalItems() {
        // Only appends entries, so callers must first remove the old subtotal entries; `rebuild`
        // and `rebuildFromSource` do this through `removeUnusedItems`. For example, with flags 0
        // and 3 set, two entries are added and the count becomes 2.
        if (subtotalType == KB.ESubtotalType.eCustom) {
            customSubtotalHitCount = 0;
            for (int idx = 0; idx < 11; idx++) {
                if (customSubtotalHit[idx]) {
                    addItem(SD.getFieldIndex(idx), -1, null);
                    customSubtotalHitCount++;
                }
            }
        } else if (subtotalType == KB.ESubtotalType.eAutomatic) {
            // Automatic subtotals use a single entry created with on-wire index 1.
            customSubtotalHitCount = 1;
            addItem(1, -1, null);
        }
    }

    @Override
    public BI.MB sharedNewInstance(final BI.EI cloneInfo) {
        // Creates the shell through the full constructor, using the copies of the cache and
        // definition registered in `cloneInfo`; `sharedCopy` fills in the state afterwards.
        return new PivotField((CJ)this.QI().getDstCopy(cloneInfo),
            (BZ)this.definition.getDstCopy(cloneInfo));
    }

    @Override
    public void sharedCopy(
        final II_2 source,
        final BI.EI cloneInfo
    ) {
        // `source` must be a `PivotField`, because of the cast.
        final PivotField from = (PivotField)source;
        this.items.copy(from.items, cloneInfo);
        this.subtotalType = from.subtotalType;
        System.arraycopy(from.customSubtotalHit, 0, this.customSubtotalHit, 0, 11);
        this.customSubtotalHitCount = from.customSubtotalHitCount;
        this.allItemsShown = from.allItemsShown;
        this.rowDragAllowed = from.rowDragAllowed;
        this.columnDragAllowed = from.columnDragAllowed;
        this.pageDragAllowed = from.pageDragAllowed;
        this.dragOffAllowed = from.dragOffAllowed;
        this.inDataArea = from.inDataArea;
        this.allItemsHidden = from.allItemsHidden;
        this.automatic = from.automatic;
        this.cannotGroup = from.cannotGroup;
        this.cannotUseAlternateBifStorage = from.cannotUseAlternateBifStorage;
        this.cannotUseCustomSubtotals = from.cannotUseCustomSubtotals;
        this.outline = from.outline;
        this.blankRows = from.blankRows;
        this.topSubtotals = from.topSubtotals;
        this.itemPageArea = from.itemPageArea;
        this.autoShowRankBy = from.autoShowRankBy;
        this.sortRankBy = from.sortRankBy;
        this.itemFormulaWithIndexName = from.itemFormulaWithIndexName;
        // The value format is mapped through `cloneInfo`, so `from.valueFormat` must not be null
        // here.
        this.valueFormat = (BI.GS)from.valueFormat.getDstCopy(cloneInfo);
        this.customTotalsCount = from.customTotalsCount;
        this.noNullName = from.noNullName;
        this.noSubtotal = from.noSubtotal;
        this.allHit = from.allHit;
        this.tooManyItemsSource.copy(from.tooManyItemsSource, cloneInfo);
        this.twiceEnteredSource.copy(from.twiceEnteredSource, cloneInfo);
        super.sharedCopy(source, cloneInfo);
        // The selection is mapped through `cloneInfo` to the copy's corresponding item, after the
        // base class copy has run.
        this.found = from.found != null ? (SD)from.found.getDstCopy(cloneInfo) : null;
    }

    /** releases the summary links */
    @Override
    protected void u() {
        // Disposes all three summary links so that no listener keeps calling back into this field.
        this.numericSummary.dispose();
        this.tooManyItemsSource.dispose();
        this.twiceEnteredSource.dispose();
    }

    @Override
    void H() {
        // Does nothing when everything is already hit. Otherwise it marks each item and the `TI()`
        // item, then records `allHit` so that later additions follow.
        if (allHit == false) {
            for (int idx = this.getItemCount(); --idx >= 0; ) {
                this.getItem(idx).setHit();
            }
            this.TI().setHit();
            allHit = true;
        }
    }

    @Override
    void K() {
        // Unlike `H()` this runs every time, clearing the marks on each item and on the `TI()`
        // item.
        allHit = false;
        for (int idx = this.getItemCount(); --idx >= 0; ) {
            this.getItem(idx).clearHit();
        }
        this.TI().clearHit();
    }

    @Override
    boolean L() {
        return allHit;
    }

    @Override
    public boolean setHitItems(final int hitMask) {
        boolean result = false;
        final int itemCount = this.getItemCount();
        // Mask 15 marks everything, 0 marks nothing except the sole item of a one-item field, and
        // 8 marks only the last visible item. The result is true when anything was marked.
        if (hitMask == 15) {
            this.H();
            result = true;
        } else if (hitMask == 0) {
            this.K();
            if (itemCount == 1) {
                this.getItem(0).setHit();
                result = true;
            }
        } else if (hitMask == 8) {
            this.K();
            for (int itemsIdx = itemCount; --itemsIdx >= 0; ) {
                final SD item;
                if ((item = this.getItem(itemsIdx)).isVisible()) {
                    item.setHit();
                    result = true;
                    break;
                }
            }
        } else {
            // Other masks walk the visible items v1..vn. Bit 1 marks v1, bit 2 marks v2, v4 and so
            // on, and bit 4 marks v3, v5 and so on; the last visible item also needs bit 8.
            this.K();
            int itemsIdx, segment;
            // Whether `lastItem` gets marked is decided one step later, when the next visible item
            // is reached. For example, mask 3 with four visible items marks v1 and v2, not v3 (bit
            // 4 is off) and not v4 (bit 8 is off).
            boolean fillNextGap = (hitMask & 1) != 0;
            SD lastItem = null;
            for (itemsIdx = 0, segment = 0; itemsIdx < itemCount; itemsIdx++) {
                if ((lastItem = this.getItem(itemsIdx)).isVisible()) {
                    break;
                }
            }
            for ( ; ++itemsIdx < itemCount; ) {
                final SD item;
                if ((item = this.getItem(itemsIdx)).isVisible()) {
                    if (fillNextGap) {
                        lastItem.setHit();
                        result = true;
                    }
                    lastItem = item;
                    // `segment` alternates between 0 and 1, switching the bit that decides between
                    // 2 and 4 at each visible item.
                    fillNextGap = (hitMask & (segment != 0
                        ? 4
                        : 2)) != 0;
                    ++segment;
                    segment %= 2;
                }
            }
            // The last visible item has no successor to trigger its mark, so it is handled here
            // and also requires bit 8.
            if (fillNextGap
            &&  (hitMask & 8) != 0
            &&  lastItem != null) {
                lastItem.setHit();
                result = true;
            }
        }
        return result;
    }

    @Override
    protected boolean N() {
        // Uses the same 32500 limit that makes `rebuild` throw `eTooManyItems`.
        return this.definition.z() < 32500;
    }

    // properties --------------------------------------------------------------

    protected final KB.ESubtotalType getSubtotalType() {
        return this.subtotalType;
    }

    protected final void setSubtotalType(final KB.ESubtotalType subtotalType) {
        this.subtotalType = subtotalType;
    }

    protected final int getCustomSubtotalHitCount() {
        return this.customSubtotalHitCount;
    }

    protected final void setCustomSubtotalHitCount(final int customSubtotalHitCount) {
        this.customSubtotalHitCount = customSubtotalHitCount;
    }

    /**
     * `index` must be in the range 0 to 10, or the array access throws.
     */
    protected final boolean isCustomSubtotalHit(final int index) {
        return this.customSubtotalHit[index];
    }

    protected final void setCustomSubtotalHit(
        final int index,
        final boolean hit
    ) throws YB
    {
        // Turning a flag on is refused while the cache holds calculated items. Turning a flag off
        // is always allowed.
        if (hit == true
        &&  this.QI().getCache().getCalculatedItemCount() > 0) {
            throw new YB(YB.eNoCustomTotalsAndCalcItems);
        } else {
            this.customSubtotalHit[index] = hit;
        }
    }

    protected final boolean hasCustomSubtotalHit() {
        for (int idx = 0; idx < 11; idx++) {
            if (this.customSubtotalHit[idx]) {
                return true;
            }
        }
        return false;
    }

    protected void setTooManyItemsSource(final YS source) {
        this.tooManyItemsSource.setSource(source);
    }

    protected void setTwiceEnteredSource(final YS source) {
        this.twiceEnteredSource.setSource(source);
    }

    protected boolean hasTooManyItemsSource() {
        return this.tooManyItemsSource.hasSource();
    }

    protected boolean hasTwiceEnteredSource() {
        return this.twiceEnteredSource.hasSource();
    }

    protected YS getTooManyItemsSource() {
        return (YS)this.tooManyItemsSource.getSource();
    }

    protected YS getTwiceEnteredSource() {
        return (YS)this.twiceEnteredSource.getSource();
    }

    protected final int getItemPageArea() {
        return this.itemPageArea;
    }

    protected final void setItemPageArea(final int itemPageArea) {
        this.itemPageArea = itemPageArea;
    }

    /** when remap is set, recomputes the summary index of the autoshow source */
    protected final int resolveAutoShowRankBy(final boolean remap) {
        // Without `remap` the cached value is returned unchanged. With it, the index of the
        // tooManyItems source among `QI().m()`'s summaries is looked up again, or -1 is stored
        // when there is no such source.
        if (remap) {
            if (this.hasTooManyItemsSource() == false) {
                this.autoShowRankBy = -1;
            } else {
                this.autoShowRankBy = this.QI().m()
                    .B(this.getTooManyItemsSource());
            }
        }
        return this.autoShowRankBy;
    }

    /** when remap is set, recomputes the summary index of the sort source */
    protected final int resolveSortRankBy(final boolean remap) {
        // Same scheme as `resolveAutoShowRankBy`, but based on the twice-entered (sort) source.
        if (remap) {
            if (this.hasTwiceEnteredSource() == false) {
                this.sortRankBy = -1;
            } else {
                this.sortRankBy = this.QI().m()
                    .B(this.getTwiceEnteredSource());
            }
        }
        return this.sortRankBy;
    }

    protected final void setAutoShowRankByValue(final int autoShowRankBy) {
        this.autoShowRankBy = autoShowRankBy;
    }

    protected final void setSortRankBy(final int sortRankBy) {
        this.sortRankBy = sortRankBy;
    }

    protected final void setItemFormulaWithIndexName(final String itemFormulaWithIndexName) {
        this.itemFormulaWithIndexName = itemFormulaWithIndexName;
    }

    protected final String getItemFormulaWithIndexName() {
        return this.itemFormulaWithIndexName;
    }

    protected final boolean isInDataArea() {
        return this.inDataArea;
    }

    protected final boolean isAllItemsHidden() {
        return this.allItemsHidden;
    }

    protected final boolean isAutomatic() {
        return this.automatic;
    }

    protected final boolean isCannotGroup() {
        return this.cannotGroup;
    }

    protected final boolean isCannotUseAlternateBifStorage() {
        return this.cannotUseAlternateBifStorage;
    }

    protected final boolean isCannotUseCustomSubtotals() {
        return this.cannotUseCustomSubtotals;
    }

    protected final boolean isCanDragToHide() {
        return this.canDragToHide;
    }

    protected final boolean isCanDragToPage() {
        return this.canDragToPage;
    }

    protected final void setAllItemsShown(final boolean allItemsShown) {
        this.allItemsShown = allItemsShown;
    }

    protected final void setRowDragAllowed(final boolean rowDragAllowed) {
        this.rowDragAllowed = rowDragAllowed;
    }

    protected final void setColumnDragAllowed(final boolean columnDragAllowed) {
        this.columnDragAllowed = columnDragAllowed;
    }

    protected final void setPageDragAllowed(final boolean pageDragAllowed) {
        this.pageDragAllowed = pageDragAllowed;
    }

    protected final void setDragOffAllowed(final boolean dragOffAllowed) {
        this.dragOffAllowed = dragOffAllowed;
    }

    protected final void setInDataArea(final boolean inDataArea) {
        this.inDataArea = inDataArea;
    }

    protected final void setAllItemsHidden(final boolean allItemsHidden) {
        this.allItemsHidden = allItemsHidden;
    }

    protected final void setAutomatic(final boolean automatic) {
        this.automatic = automatic;
    }

    protected final void setCannotGroup(final boolean cannotGroup) {
        this.cannotGroup = cannotGroup;
    }

    protected final void setCannotUseAlternateBifStorage(final boolean cannotUseAlternateBifStorage) {
        this.cannotUseAlternateBifStorage = cannotUseAlternateBifStorage;
    }

    protected final void setCannotUseCustomSubtotals(final boolean cannotUseCustomSubtotals) {
        this.cannotUseCustomSubtotals = cannotUseCustomSubtotals;
    }

    protected final void setCanDragToHide(final boolean canDragToHide) {
        this.canDragToHide = canDragToHide;
    }

    protected final void setCanDragToPage(final boolean canDragToPage) {
        this.canDragToPage = canDragToPage;
    }

    protected final boolean isOutline() {
        return this.outline;
    }

    protected final boolean isBlankRows() {
        return this.blankRows;
    }

    protected final boolean isTopSubtotals() {
        return this.topSubtotals;
    }

    protected final boolean isCustomSubtotalsActive() {
        // Both conditions are needed: `eCustom` with no flagged entries, or a count left over from
        // automatic subtotals, does not count as active.
        return this.customSubtotalHitCount > 0
            && this.subtotalType == KB.ESubtotalType.eCustom;
    }

    protected final void setOutline(final boolean outline) {
        this.outline = outline;
    }

    protected final void setBlankRows(final boolean blankRows) {
        this.blankRows = blankRows;
    }

    protected final void setTopSubtotals(final boolean topSubtotals) {
        this.topSubtotals = topSubtotals;
    }

    @Override
    protected void I() {
        // Reapplies `valueFormatIndex` by reading that format from `RI()`.
        this.updateValueFormat();
    }

    protected final void setValueFormatIndex(final int valueFormatIndex) {
        this.valueFormatIndex = valueFormatIndex;
    }

    private void updateValueFormat() {
        this.valueFormat = this.RI().getValueFormat(this.valueFormatIndex);
    }

    @Override
    protected final BI.GS Q(final boolean fromSource) {
        // Only when the caller asks for it and `SI()` holds does the definition's format replace
        // this field's own format.
        return fromSource && this.SI()
            ? this.definition.W().getValueFormat(this.RI())
            : this.valueFormat;
    }

    @Override
    protected final BI.GS h() {
        return this.Q(false);
    }

    protected final void setValueFormat(final BI.GS format) {
        this.valueFormat = format;
    }

    protected T_2 formatNumber(
        final double value,
        final boolean resolveFixed
    ) {
        this.valueHolder.setValue(value);
        BI.GS valueFormat = this.h();
        // The reference comparison means only the exact default format object is resolved. Values
        // below 1, negatives included, take format 19; whole numbers take 14; the rest take 22.
        // For example, 3.0 gives 14, 2.5 gives 22 (IEEEremainder is 0.5) and 0.5 gives 19.
        if (resolveFixed == true
        &&  valueFormat == this.RI().getDefaultValueFormat()) {
            if (value < 1) {
                valueFormat = this.RI().getValueFormat(19);
            } else if (Math.IEEEremainder(value, 1) == 0D) {
                valueFormat = this.RI().getValueFormat(14);
            } else {
                valueFormat = this.RI().getValueFormat(22);
            }
        }
        // The text is written into the shared `formatBuffer`, so every call reuses the same
        // buffer.
        valueFormat.format(this.getGroup(), this.valueHolder, this.formatBuffer);
        return this.formatBuffer.getBufferWithSpaces();
    }

    // SD operations ------------------------------------------------------

    /** Returns the first item in storage order. */
    protected SD getFirstItem() {
        return this.items.getItem(0);
    }

    /**
     * The start index skips the subtotal entries at the end. For example, with 10 shown entries of
     * which 2 are subtotals, the search starts at index 7, the last regular item.
     */
    protected SD findVisibleItem() {
        // The search starts at the last shown item before the subtotal items and walks backwards.
        // It returns the first item that is not hidden, or null when none qualifies.
        int nodeIdx = this.getAutoShowCount() - (this.customSubtotalHitCount + 1);
        SD node = null;
        while ((node = this.getSortedItem(nodeIdx)) != null) {
            nodeIdx--;
            if (node.isHidden() == false) {
                break;
            }
        }
        return node;
    }

    protected boolean hasDerivedSource() {
        final BZ source = this.getDefinition();
        return source.J()
            || source.G();
    }

    protected SD findCurrentItem() {
        SD result = null;
        // When the selected object is no longer in `items`, the item now stored at its legacy new
        // index is returned instead, so the selection follows a replacement item in the same slot.
        if (this.found != null) {
            final int foundIndex = this.I((K_2)this.found);
            if (foundIndex < 0) {
                result = this.getItem(this.found.getLegacyNewIndex());
            } else {
                result = this.found;
            }
        }
        return result;
    }

    /**
     * Determines the current page selection index for the field,
     * -1 when none is selected.
     */
    public int getPageItem000() {
        // Callers may only ask while the field sits in the `QI().l()` container; anywhere else
        // this throws an `AssertionError`, not a `JC`.
        if (this.VI() != this.QI().l()) {
            throw new AssertionError();
        }
        final int FilteredOut = 32765;
        int index = this.getFoundIndex();
        return index == FilteredOut ? -1 : index;
    }

    protected void setFound(final SD item)
    throws JC
    {
        // A non-null item must already belong to this field; null clears the selection.
        if (item != null
        &&  this.I((K_2)item) == -1) {
            throw new JC(JC.eNotAnItem);
        } else {
            this.found = item;
        }
    }

    protected void setFoundByIndex(final int initSelectedIndex)
    throws JC
    {
        final int FilteredOut = 32765;
        // 32765 clears the selection; any other index is looked up and validated through
        // `setFound`.
        if (initSelectedIndex == FilteredOut) {
            this.found = null;
        } else {
            this.setFound(this.getItem(initSelectedIndex));
        }
    }

    protected int getFoundIndex() {
        final int FilteredOut = 32765;
        return this.found != null
            ? this.found.getLegacyNewIndex()
            : FilteredOut;
    }

    protected SD getItem(final int index) {
        return this.items.getItem(index);
    }

    /**
     * While autoshow is active, indexes refer to the autoshow snapshot order rather than to
     * storage order.
     */
    protected SD getSortedItem(final int index) {
        return this.autoShow != null
            ? this.autoShow.getShownItem(index)
            : this.items.getItem(index);
    }

    protected int indexOfName(final T_2 name) {
        return this.items.indexOf(name);
    }

    protected void moveItem(
        final int toIndex,
        final int fromIndex
    ) {
        // The item is removed before it is reinserted, so `toIndex` counts positions after the
        // removal. For example, moving from 1 to 3 in [a,b,c,d,e] gives [a,c,d,b,e].
        final SD item = this.getItem(fromIndex);
        this.items.delete(fromIndex, 1);
        this.items.insert(item, toIndex);
    }

    protected T_2 getOwnName() {
        return super.getName();
    }

    @Override
    public T_2 getName() {
        // A field without a name of its own shows the definition's name.
        final T_2 name = super.getName();
        return name != null ? name : this.definition.getName();
    }

    @Override
    public T_2 getSourceName() {
        return this.getDefinition().getName();
    }

    protected boolean isNoNullName() {
        return this.noNullName;
    }

    protected void setNoNullName(boolean noNullName) {
        // Clearing the flag is ignored while a null item still requires it. Setting it always
        // takes effect.
        if (this.noNullName
        &&  noNullName == false) {
            int itemIdx = this.getItemCount();
            while (--itemIdx >= 0) {
                final SD item = this.items.getItem(itemIdx);
                if (item.isNullFlag()) {
                    // stays set while an item still requires it
                    noNullName = true;
                    break;
                }
            }
        }
        this.noNullName = noNullName;
    }

    protected boolean isNoSubtotal() {
        return this.noSubtotal;
    }

    protected void setNoSubtotal(boolean noSubtotal) {
        // Mirrors `setNoNullName`: clearing the flag is ignored while any item is hidden, and
        // setting it always takes effect.
        if (this.noSubtotal
        &&  noSubtotal == false) {
            int idx = this.getItemCount();
            while (--idx >= 0) {
                final SD item = this.items.getItem(idx);
                if (item.isHidden()) {
                    // stays set while an item still requires it
                    noSubtotal = true;
                    break;
                }
            }
        }
        this.noSubtotal = noSubtotal;
    }

    protected AutoSort getAutoSort() {
        if (this.autoSort == null) {
            this.autoSort = new AutoSort();
        }
        return this.autoSort;
    }

    protected BZ getDefinition() {
        return this.definition;
    }

    /**
     * A match on identity is always accepted. With `sourceItems` set, keys that are both null or
     * that are equal and of the same class also match, so a new source object with the same key
     * finds its old item.
     */
    private SD findItemFor(
        final WZ item,
        final boolean sourceItems
    ) {
        final Object key = item.getKey();
        final int sourcesCount = this.getItemCount();
        for (int itemsIdx = 0; itemsIdx < sourcesCount; itemsIdx++) {
            final SD findItem = this.items.getItem(itemsIdx);
            final WZ sourceItem = findItem.getField();
            if (sourceItem == item) {
                return findItem;
            } else if (sourceItems) {
                final Object testKey = sourceItem.getKey();
                if (key == testKey
                ||  key != null
                &&  testKey != null
                &&  key.getClass() == testKey.getClass()
                &&  key.equals(testKey)) {
                    return findItem;
                }
            }
        }
        return null;
    }

    protected SD findItemFor(final WZ item) {
        return this.findItemFor(item, false);
    }

    protected int getItemCount() {
        return this.items.getSize();
    }

    protected int getAutoShowCount() {
        return this.autoShow != null
            ? this.autoShow.getShownCount()
            : this.items.getSize();
    }

    protected int countUnhidden()
    throws JC
    {
        int result = 0;
        // Counts only the regular items reported by `G()`, which can trigger a forced rebuild, so
        // subtotal entries are never counted.
        for (int idx = this.G(); --idx >= 0; ) {
            if (this.getItem(idx).isHidden() == false) {
                result++;
            }
        }
        return result;
    }

    protected void removeUnusedItems() {
        // Walks backwards so that removing an item does not shift indexes still to be visited.
        // Subtotal entries are not legacy indexed, so they go too, which is why the count is reset
        // afterwards.
        for (int idx = this.getItemCount(); --idx >= 0; ) {
            final SD item = this.items.getItem(idx);
            if (item.isLegacyIndexed() == false) {
                this.items.remove(item);
            }
        }
        this.customSubtotalHitCount = 0;
    }

    protected void relinkItems() {
        // Each item that has a source item is registered on the item stored at that source's
        // legacy new index, and `getMappedItem` reads that link back.
        for (int idx = this.getItemCount(); --idx >= 0; ) {
            final SD item = this.items.getItem(idx);
            final WZ sourceItem = item.getField();
            if (sourceItem != null) {
                final int sourceIndex = sourceItem.getLegacyNewIndex();
                ((SD)this.items.getObject(sourceIndex))
                    .setNotCalcItem(item);
            }
        }
    }

    protected SD getMappedItem(final int index) {
        return ((SD)this.items.getObject(index)).getNotCalcItem();
    }

    protected SD getAutoShowItem(final int index) {
        // Without autoshow, the item at the index is asked for its linked item, as set up by
        // `relinkItems`.
        return this.autoShow != null
            ? this.autoShow.getShownBySource(index)
            : this.items.getItem(index).getNotCalcItem();
    }

    protected void markIndexesUnused() {
        this.items.setNewIndexToUnused();
    }

    protected void clearUsedFlags() {
        // Runs over every stored item, subtotal entries included.
        for (int idx = 0; idx < this.items.getSize(); idx++) {
            this.getItem(idx).setFiltered(false);
        }
    }

    protected void compactItems() {
        this.items.compact(0);
    }

    protected void reload()
    throws JC
    {
        this.rebuild(false, false);
    }

    protected void rebuild(
        final boolean forceRebuild,
        final boolean dBRefresh
    )
    throws JC
    {
        // Cleared first so that items created during the rebuild are not marked hit automatically.
        this.allHit = false;
        // A field still on the format with index 0 takes a clone of the definition's format from
        // `R()`, when that format exists.
        if (this.h().getLegacyNewIndex() == 0) {
            final BI.GS inheritedNumberFormat = this.definition.R();
            if (inheritedNumberFormat != null) {
                this.setValueFormat(
                    this.RI().newValueFormat((BI.GS)inheritedNumberFormat
                        .clone(this.RI().getNullCopyInfo())));
            }
        }
        // Unless forced, a field with no container (`VI()` null) keeps no items, unless it already
        // holds calculated items. Because of the short circuit, `hasCalculatedItems` is only
        // called when items exist, so its `G()` call cannot start another rebuild from here.
        if (forceRebuild == false
        &&  this.VI() == null
        &&  (this.getItemCount() == 0
        ||   this.hasCalculatedItems() == false)) {
            // unplaced field without calculated items keeps no items
            this.items.clear();
            return;
        }
        final int itemLimit = 32500;
        final int count = this.definition.b();
        // More than 32500 source items is rejected before any items are changed.
        if (count > itemLimit) {
            throw new JC(JC.eTooManyItems);
        }
        final BZ fieldDefinition = this.definition;
        final boolean oldStyle = fieldDefinition.B();
        // Fields whose definition's `W()` collection is a `BA` copy their item order from another
        // pivot field instead.
        if (fieldDefinition.W() instanceof BA) {
            this.rebuildFromSource();
            return;
        }
        if (this.customTotalsCount != this.definition.L()) {
            this.items.clear();
            this.customTotalsCount = this.definition.L();
        }
        // Taken before `removeUnusedItems` so that a list that was already empty counts as freshly
        // cleared; the sort further down depends on this.
        final boolean justClearedItems = this.items.getSize() == 0;
        this.removeUnusedItems();
        // One slot per source item index, marking the source items that already have an item here.
        // A kept item's legacy new index must be below `count`, or the array access throws.
        final boolean[] found = new boolean[count];
        int idx = this.items.getSize();
        for (int itemsIdx = 0; itemsIdx < idx; itemsIdx++) {
            final SD item = this.getItem(itemsIdx);
            final WZ sourceItem = item.getField();
            if (sourceItem.isUnusedIndexFlag()
            ||  oldStyle
            &&  sourceItem.isUninitializedIndexFlag()) {
                // An item whose source index is flagged unused (or, for the `oldStyle` definition,
                // uninitialized) loses its slot, which is set to null before `compactItems` runs.
                this.items.setObject(itemsIdx, null);
            } else {
                found[sourceItem.getLegacyNewIndex()] = true;
                item.setNullFlag(sourceItem.D());
            }
            item.setUsed();
        }
        // Source items that have no item yet are appended in source order, ahead of any subtotal
        // entries.
        for (int sourceIdx = 0; sourceIdx < count; sourceIdx++) {
            if (found[sourceIdx] == false) {
                final WZ sourceItem = fieldDefinition.J(sourceIdx);
                final SD newItem = this.appendItem(sourceItem);
                newItem.setNullFlag(sourceItem.D());
                newItem.setCalculatedFlag(sourceItem.isCalculated());
                newItem.setUsed();
            }
        }
        // Only a freshly built list is sorted, and only when `B()` is false, so an existing item
        // order is kept across rebuilds.
        if (justClearedItems
        &&  fieldDefinition.B() == false) {
            this.items.sort();
        }
        // The list is compacted before the subtotal entries are re-added, because
        // `updateSubtotalItems` appends at the very end.
        this.compactItems();
        this.updateSubtotalItems();
    }

    protected void rebuildFromSource()
    throws JC
    {
        final boolean justClearedItems = this.items.getSize() == 0;
        // Old subtotal entries and non-legacy items are dropped first, the same as in `rebuild`.
        this.removeUnusedItems();
        final BZ fieldDefinition = this.definition;
        final PivotCollectionBase calc = fieldDefinition.W();
        final BZ source = calc.getOwn();
        final PivotField sourcePivot = this.QI().I(source);
        // Uses the regular item count of the field built from the definition's own source, which
        // may itself build that field's items.
        int idx = sourcePivot.G();
        for (int sourcePivotIdx = 0; sourcePivotIdx < idx; sourcePivotIdx++) {
            final WZ sourceItem = sourcePivot.getItem(sourcePivotIdx).getField();
            // For each position of the source field, an existing item found by identity or key is
            // reused. Otherwise a new item is inserted at the same position, preferring the match
            // from `definition.C()` over the source's own item.
            final SD existingItem = justClearedItems
                ? null
                : this.findItemFor(sourceItem, true);
            if (existingItem == null) {
                final WZ matchingItem = justClearedItems
                    ? null
                    : fieldDefinition.C(sourceItem);
                this.insertItem(matchingItem != null
                        ? matchingItem
                        : sourceItem,
                    sourcePivotIdx);
            }
        }
        // After the source order is copied, each of this definition's own items is checked; ones
        // already present get their null flag refreshed and are marked used.
        this.markIndexesUnused();
        idx = fieldDefinition.b();
        for (int sourceIdx = 0; sourceIdx < idx; sourceIdx++) {
            WZ sourceItem = fieldDefinition.J(sourceIdx);
            SD foundItem = this.findItemFor(sourceItem);
            if (foundItem == null) {
                // A missing item of type `DZ` is inserted at the position of the item found for
                // its `I(0)` value; other missing items are appended before the subtotal entries.
                if (sourceItem instanceof DZ) {
                    final SD existingItem = this.findItemFor(((DZ)sourceItem).I(0), true);
                    foundItem = this.insertItem(sourceItem, this.I((K_2)existingItem));
                } else {
                    foundItem = this.appendItem(sourceItem);
                }
            } else {
                foundItem.setNullFlag(sourceItem.D());
                sourceItem.setUsed();
            }
            foundItem.setUsed();
        }
        // Compacting and re-adding the subtotal entries finish the rebuild, in the same order as
        // in `rebuild`.
        this.compactItems();
        this.updateSubtotalItems();
    }

    protected int parseAsNumber(final AS value) {
        System.out.println("unfinished fieldImpl");
        final BI.CC pcHere = this.QI().F();
        DB.getStringComparator(pcHere);
        T_2 text = value.getCharBuffer(pcHere);
        boolean known = false;
        boolean number = value.isNumber();
        value.isError();
        value.isEmpty();
        value.isLogical();
        double nNumber = value.m_nNumber;
        if (value.isText()
        &&  value.stringToNumber(pcHere, text, null)) {
            number = value.isNumber();
            value.isError();
            value.isLogical();
            nNumber = value.m_nNumber;
            known = true;
        }
        if (number
        && CZ.isValidDate(nNumber)) {
            MI.packFromDouble(pcHere, nNumber);
        }
        final int result = 0;
        if (known) {
            // text was parsed as a number
            value.setType((short)2);
        }
        return result;
    }

    protected void removeItem(final SD sourceItem) {
        // Removes exactly one entry at the position where the item is stored.
        this.items.delete(this.items.find(sourceItem), 1);
    }

    public SD putCalculatedItem(
        final T_2 name,
        final T_2 formulaName,
        final BI.E_2 contextForReferences
    )
    throws CellException
    {
        final QD nameSourceHolder = this.QI()
            .I((QD)null);
        // look for a field with automatic sorting or a data-area sort source
        int fidx;
        // After the loop, `fidx < fieldCount` means some field is automatic, or is in the data
        // area with a sort source; only then are index-style names in the formula rejected.
        final int fieldCount = this.QI().II();
        for (fidx = 0; fidx < fieldCount; fidx++) {
            final PivotField field = this.QI().S(fidx);
            if (field.isAutomatic()
            || (field.isInDataArea() && field.getTwiceEnteredSource() != null)) {
               break;
            }
        }

        final OZ engine = this.RI().getCalcEngine();
        // A leading '=' is stripped before parsing, so "=A+B" is parsed as "A+B".
        T_2 cleanFormula = formulaName.charAt(0) == '='
            ? formulaName.substring(1)
            : formulaName;
        // The holder is prepared and pointed at this field before the parse, which collects the
        // names it references into it.
        nameSourceHolder.C(true);
        nameSourceHolder.C();
        nameSourceHolder.I(this);
        final R.PZ result =
            engine.parse(cleanFormula, this.RI(), nameSourceHolder, null,
                contextForReferences);
        if (fidx < fieldCount) {
            // Any collected name without a name error for which both `Z()` and `C()` are true
            // aborts the call with `eItemFormulaWithIndexName`.
            for (int nIndex = 0; nIndex < nameSourceHolder.D(); nIndex++) {
                final PD namedRefInfo = nameSourceHolder.I(nIndex);
                if ((namedRefInfo.isNameError() == false)
                && namedRefInfo.Z()
                && namedRefInfo.C()) {
                    throw new JC(JC.eItemFormulaWithIndexName);
                }
            }
        }
        this.definition.putCalculatedItem(name, result,
            nameSourceHolder, contextForReferences);
        // The definition creates the new item, and it is then looked up here by name, which is why
        // the name must match exactly.
        final SD item = this.getItem(this.indexOfName(name));
        this.QI().releaseNameSource(nameSourceHolder);
        return item;
    }

    public void deleteCalculatedItem(final T_2 name)
    throws CellException
    {
        SD item = this.getItem(this.indexOfName(name));
        final QD nameSourceHolder =
            this.QI().I((QD)null);
        // The definition removes the item's source item, using a fresh name source that is
        // released afterwards.
        this.definition.I(item.getField(), nameSourceHolder);
        this.QI().releaseNameSource(nameSourceHolder);
    }

    /** returns -1 when no eligible item was found */
    protected int findNextEligibleIndex(final int firstIndex) {
        // Starts after `firstIndex`, so passing -1 searches from the first item. Unlike
        // `getEligibleItem`, this search also accepts hidden items that are filtered.
        for (int idx = firstIndex + 1; idx < this.getItemCount(); idx++) {
            final SD item = this.getItem(idx);
            // An item qualifies when it is not hidden or is filtered, is no null item, and has a
            // source item.
            if ((item.isHidden() == false
            ||   item.isFiltered())
            &&   item.isNullFlag() == false
            &&   item.getField() != null) {
                return idx;
            }
        }
        return -1;
    }

    /** Finds the n-th eligible item. */
    protected SD getEligibleItem(final int sourceItemIndex) {
        // `sourceItemIndex` counts from 0 over eligible items only. For example, with [hidden, a,
        // b], index 1 returns b.
        int eligibleCount = 0;
        for (int idx = 0; idx < this.items.getSize(); idx++) {
            final SD item = this.items.getItem(idx);
            if (item.isHidden() == false
            && item.isNullFlag() == false
            && item.getField() != null) {
                if (sourceItemIndex == eligibleCount++) {
                    return item;
                }
            }
        }
        return null;
    }

    protected SD findAdjacentItem(
        final SD basisItem,
        final int navigateStep
    ) {
        // Starts from the basis item's legacy new index and counts only items that are visible,
        // not null and backed by a source item. For example, step -2 from index 5 with item 4
        // hidden skips 4, counts 3, and returns item 2. Running past either end returns null.
        int idx = basisItem.getLegacyNewIndex();
        int walker = navigateStep;
        if (walker < 0) {
            SD item;
            do {
                idx--;
                if (idx < 0) {
                    return null;
                }
                item= this.items.getItem(idx);
                if (item.isHidden()
                ||  item.isNullFlag()
                ||  item.getField() == null) {
                    continue;
                }
                if (++walker == 0) {
                    return item;
                }
            } while (true);
        } else {
            SD item;
            do {
                idx++;
                if (idx >= this.items.getSize()) {
                    return null;
                }
                item= this.items.getItem(idx);
                if (item.isHidden()
                ||  item.isNullFlag()
                ||  item.getField() == null) {
                    continue;
                }
                if (--walker == 0) {
                    return item;
                }
            } while (true);
        }
    }

    protected void createAutoShow() {
        // The snapshot reflects the items and sort source at the time of this call and must be
        // rebuilt after later changes.
        if (this.isAutomatic()) {
            this.autoShow = new AutoShow();
        }
    }

    protected void clearAutoShow() {
        this.autoShow = null;
    }

    // K_2 ------------------------------------------------------------

    @Override
    protected final boolean JI() {
        return this.allItemsShown;
    }

    @Override
    protected final boolean F() {
        return this.rowDragAllowed;
    }

    @Override
    protected final boolean J() {
        return this.columnDragAllowed;
    }

    @Override
    protected final boolean S() {
        return this.pageDragAllowed;
    }

    @Override
    protected final boolean A() {
        return this.dragOffAllowed;
    }

    @Override
    protected boolean isCalculated() {
        return this.isCannotUseAlternateBifStorage();
    }

    @Override
    protected boolean SI() {
        return this.getDefinition().X();
    }

    @Override
    protected boolean AI() {
        final BZ source = this.getDefinition();
        return source.J() == false;
    }

    @Override
    protected int I(final K_2 item) {
        return this.items.find(item);
    }

    @Override
    protected boolean I(final U_2 allowedFilterOrigins) {
        // Origins of type 3 are allowed only when the field has no calculated items; an error
        // while counting them is treated as not allowed.
        boolean result = super.I(allowedFilterOrigins);
        if (result
        &&  allowedFilterOrigins.getType() == 3) {
            try {
                result = this.hasCalculatedItems() == false;
            } catch (final JC ignore) {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void EI()
    throws JC
    {
        this.getDefinition().m();
    }

    @Override
    protected void D() {
        super.D();
        // After the base class step, every item's new index is reset to its storage position.
        this.items.setNewIndexToIdentity();
    }

    @Override
    protected void I(final CJ cache) {
        this.valueFormat.setUsed();
    }

    protected void updateDefinition()
    throws CellException
    {
        this.definition.P(true);
    }

    @Override
    protected K_2 HI()
    throws JC
    {
        // Only valid while the field is in the `QI().l()` container.
        if (this.VI() != this.QI().l()) {
            throw new JC(JC.eFieldNotInPageArea);
        }
        final SD item = this.findCurrentItem();
        return item != null ? item : null;
    }

    @Override
    protected void Z(final String name)
    throws JC
    {
        final PageFieldArea page = this.QI().l();
        if (this.VI() != page) {
            throw new JC(JC.eFieldNotInPageArea);
        } else if (name == null
        || name.length() == 0) {
            throw new JC(JC.eNoNullName);
        }

        // An item whose name matches takes priority over the all-items text; the all-items text
        // only applies when no item carries that name.
        final boolean isAllItems = page.getAllText().toString().equals(name);
        int initIndex = this.indexOfName(new T_2(name));
        SD item = this.findCurrentItem();
        if (initIndex == -1) {
            if (isAllItems) {
                final int FilteredOut = 32765;
                initIndex = FilteredOut;
            } else {
                // An unknown name renames the currently selected item and leaves the selection as
                // it is; with no selection the call fails.
                if (item != null) {
                    item.setName(new T_2(name));
                } else {
                    throw new JC(JC.eNotAnItem);
                }
            }
        }
        if (initIndex != -1) {
            this.setFoundByIndex(initIndex);
        }
        // `QI().Z()` runs after every successful change of the page selection.
        this.QI().Z();
    }

    @Override
    protected void C(final SD item)
    throws JC
    {
        if (this.VI() != this.QI().l()) {
            throw new JC(JC.eFieldNotInPageArea);
        }
        this.setFound(item);
        this.QI().Z();
    }

    @Override
    protected K_2.Array KI()
    throws JC
    {
        if (this.VI() != this.QI().l()) {
            throw new JC(JC.eFieldNotInPageArea);
        }
        final K_2.Array result = new K_2.Array();
        // Lists the regular items that are neither hidden nor null, leaving out the subtotal
        // entries.
        for (int idx = 0, end = this.G(); idx < end; idx++) {
            final SD item = this.getItem(idx);
            if (item.isHidden() == false
            &&  item.isNullFlag() == false) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    protected SD I(
        final String itemName,
        final String itemFormula,
        final BI.E_2 calcItemContext
    )
    throws JC, OC, CellException
    {
        this.nameBuffer.init(itemName);
        this.formulaBuffer.init(itemFormula);
        // Adding a calculated item is refused when any field has custom subtotals, that is,
        // entries other than a single automatic one.
        for (int idx = 0; idx < this.QI().getCache().M(); idx++) {
            final PivotField field = this.QI().S(idx);
            if (field.getCustomSubtotalHitCount() != 0
            &&  (field.getCustomSubtotalHitCount() != 1
            ||   field.getSubtotalType() != KB.ESubtotalType.eAutomatic)) {
                throw new YB(YB.eNoCustomTotalsAndCalcItems);
            }
        }
        final FC summaries = this.QI().m();
        for (int idx = 0; idx < summaries.O(); idx++) {
            final YS summary = summaries.C(idx);
            final short summaryFunction = summary.M();
            // Summaries with function 2 or above 7 are rejected, as is any summary whose `T()`
            // field has a container. The inner loop also rejects the call when this field is the
            // `T()` of any later summary.
            if (summaryFunction == 2
            ||  summaryFunction > 7) {
                throw new YB(YB.eNoComplexSummariesAndCalcItems);
            } else if (summary.T().VI() != null) {
                throw new YB(YB.eTwiceEnteredFieldsAndCalcItems);
            } else {
                for (int idx2 = idx + 1; idx2 < summaries.O(); idx2++) {
                    if (this == summaries.C(idx2).T()) {
                        throw new YB(YB.eTwiceEnteredFieldsAndCalcItems);
                    }
                }
            }
        }
        return this.putCalculatedItem(this.nameBuffer, this.formulaBuffer,
            calcItemContext);
    }

    @Override
    protected void C(final String itemName)
    throws CellException
    {
        this.nameBuffer.init(itemName);
        final int initIndex = this.indexOfName(this.nameBuffer);
        // Only an existing item flagged as calculated can be deleted; anything else throws
        // `eGeneric`.
        if (initIndex != -1
        &&  this.getItem(initIndex).isCalculatedFlag()) {
            this.deleteCalculatedItem(this.nameBuffer);
        } else {
            throw new YB(YB.eGeneric);
        }
    }

    @Override
    protected int LI()
    throws JC
    {
        int result = 0;
        // Counts only regular items, through `G()`.
        int idx = this.G();
        for (int itemIdx = 0; itemIdx < idx; itemIdx++) {
            final SD item = this.getItem(itemIdx);
            if (item.isCalculated()) {
                result++;
            }
        }
        return result;
    }

    protected boolean hasCalculatedItems()
    throws JC
    {
        // With no items loaded, the answer comes from the definition's `q()`, which avoids the
        // rebuild that `G()` could start.
        if (this.getItemCount() > 0) {
            return this.LI() > 0;
        } else {
            return this.definition.q();
        }
    }

    @Override
    protected SD L(final int calculatedItemIndex)
    throws JC
    {
        // `calculatedItemIndex` counts from 0 over calculated items only; null is returned when
        // there are fewer.
        int calculatedCount = 0;
        final int fieldCount = this.G();
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            final SD item = this.getItem(fieldIndex);
            if (item.isCalculated()) {
                if (calculatedItemIndex == calculatedCount++) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    protected void I(final YC group)
    throws JC, QS, CellException
    {
        if (group == null) {
            throw new BI.OC();
        } else {
            final BZ source = this.getDefinition();
            // Grouping is refused when the definition allows neither `E()` nor `M()`, or when
            // `T()` holds and `z()` is below 1.
            if (source.E() == false
            &&  source.M() == false
            || (source.T()
            &&  source.z() < 1)) {
                throw new QS(QS.eCannotGroup);
            } else {
                group.I(this);
                this.QI().getCache().z();
            }
        }
    }

    @Override
    protected YC NI() {
        YC result;
        final BZ source = this.getDefinition();
        // `E()` is checked before `M()`, so `YC.I` wins when both hold; the group is then bound to
        // this field.
        if (source.E()) {
            result = (YC)YC.I(this.getGroup());
        } else if (source.M()) {
            result = (YC)YC.Z(this.getGroup());
        } else {
            result = null;
        }
        if (result != null) {
            result.Z(this);
        }
        return result;
    }

    @Override
    protected YC OI() {
        PivotField manualTarget = this;
        YC result = null;
        final BZ source = manualTarget.getDefinition();
        // Only for definitions where `B()` holds. When the `W()` collection reports an own field,
        // the group targets the field built from it instead of this one.
        if (source.B()) {
            final PivotCollectionBase calc = source.W();
            final BZ sourceItem;
            if ((sourceItem = calc.getOwn()) != null) {
                manualTarget = this.QI().I(sourceItem);
            }
            XC.EType type;
            if (calc instanceof HC) {
                type = XC.EType.eDate;
            } else {
                type = XC.EType.eNumeric;
            }
            result = new YC(this.getGroup(), type);
            result.Z(manualTarget);
        }
        return result;
    }

    @Override
    protected String getFormula(final BI.E_2 resolveContext) {
        // Only fields with the `cannotUseAlternateBifStorage` flag have a formula; all others
        // return null.
        if (this.isCannotUseAlternateBifStorage()) {
            final ZC definition = (ZC)this.getDefinition();
            final QD nameSourceHolder = this.QI()
                .I((QD)null);
            return definition.t()
                .I(nameSourceHolder, resolveContext).toString();
        } else {
            return null;
        }
    }

    @Override
    protected void setFormula(
        final String formula,
        final BI.E_2 resolveContext
    )
    throws D_2, JC, OC, CellException {
        // Refused with `eFieldNotCalcField` unless the field has that flag; the new formula is
        // applied under the definition's name.
        if (this.isCannotUseAlternateBifStorage() == false) {
            throw new JC(JC.eFieldNotCalcField);
        } else {
            final ZC calcField = (ZC)this.getDefinition();
            this.QI().I(calcField.getName(),
                new T_2(formula), resolveContext);
        }
    }

    @Override
    protected LB PI() {
        final LB result = new LB(this.getGroup());
        result.I(this);
        return result;
    }

    @Override
    protected void I(final LB hideItems)
    throws JC, CellException
    {
        boolean oneStillVisible = false;
        // Scans from the end for any entry still visible; if every entry would be hidden, nothing
        // is applied and `eAllItemsHidden` is thrown.
        for (int itemIdx = hideItems.getItemCount(); itemIdx-- > 0;) {
            oneStillVisible = hideItems.isVisible(itemIdx);
            if (oneStillVisible) {
                break;
            }
        }
        if (oneStillVisible == false) {
            throw new JC(JC.eAllItemsHidden);
        }
        hideItems.Z(this);
        this.QI().Z();
    }

    // service operations ------------------------------------------------------

    @Override
    public K_2 getAbstractItem(final int index) {
        // `Integer.MAX_VALUE` selects the `TI()` item instead of a stored item.
        return index != Integer.MAX_VALUE
            ? this.getItem(index) : this.TI();
    }

    @Override
    protected K_2 Z(final T_2 name) {
        final int initIndex = this.indexOfName(name);
        return initIndex != -1 ? this.getItem(initIndex) : null;
    }

    @Override
    protected int G()
    throws JC
    {
        // A field with no container and no items is built on demand with a forced rebuild. The
        // result leaves out the subtotal entries, so 12 stored items with 2 subtotals give 10.
        if (this.VI() == null
        && this.getItemCount() == 0) {
            this.rebuild(true, false);
        }
        return this.getItemCount()
            - this.getCustomSubtotalHitCount();
    }

    public int getItemCount000() {
        return this.getItemCount();
    }

    public void onAddCalcItemEvent()
    throws KF
    {
        final CJ cache = this.QI();
        // When `CI()` holds, the call fails at once; otherwise each field's custom subtotals are
        // checked.
        if (cache.CI()) {
            throw new NJ(NJ.eFieldUsedMultipleTimes);
        } else {
            final int fieldCount = cache.II();
            for (int fieldsIdx = 0; fieldsIdx < fieldCount; fieldsIdx++) {
                final PivotField field = cache.S(fieldsIdx);
                // Custom subtotals that use only slots 2, 7, 8, 9 and 10 (average, std dev, std
                // devP, var, varP, as the setters map them) block calculated items.
                if (field.getSubtotalType() == KB.ESubtotalType.eCustom
                &&  field.isCustomSubtotalHit(0) == false
                &&  field.isCustomSubtotalHit(1) == false
                &&  field.isCustomSubtotalHit(3) == false
                &&  field.isCustomSubtotalHit(4) == false
                &&  field.isCustomSubtotalHit(5) == false
                &&  field.isCustomSubtotalHit(6) == false) {
                    throw new NJ(NJ.eCannotUseCustomSubtotals);
                }
            }
        }
    }

    public void onAlternateBifValueStorageEvent()
    throws KF
    {
        // Rejected once the field holds any items.
        if (this.items.getSize() > 0) {
            throw new NJ(NJ.eCannotUseAlternateBifStorage);
        }
    }

    // data item responders ----------------------------------------------------

    public void setPageHierarchyIndex(int index) {
        this.pageHierarchyIndex = index;
    }

    public int getPageHierarchyIndex() {
        return this.pageHierarchyIndex;
    }

    public void setPageName(final String name) {
    }

    public void setPageCaption(final String caption) {
    }

    public void setIsInDataArea(final boolean value) {
        this.setInDataArea(value);
    }

    public void setShowDropDowns(final boolean value) {
    }

    public void setHasHiddenLevel(final boolean value) {
    }

    public void setWantCompact(final boolean value) {
    }

    public void setAllItemsAreExpanded(final boolean value) {
    }

    public void setWantOutline(final boolean value) {
        this.setOutline(value);
    }

    public void setWantTopSubtotals(final boolean value) {
        this.setTopSubtotals(value);
    }

    public void setAllowDragToRow(final boolean value) {
        this.setRowDragAllowed(value);
    }

    public void setAllowDragToColumn(final boolean value) {
        this.setColumnDragAllowed(value);
    }

    public void setAllowMultipleItemsSelection(final boolean value) {
    }

    public void setAllowDragToPage(final boolean value) {
        this.setPageDragAllowed(value);
    }

    public void setAllowDragToData(final boolean value) {
    }

    public void setAllowDragOff(final boolean value) {
        this.setDragOffAllowed(value);
    }

    public void setWantAllItemsShown(final boolean value) {
        this.setAllItemsShown(value);
    }

    public void setWantBlankRows(final boolean value) {
        this.setBlankRows(value);
    }

    public void setIsServerField(final boolean value) {
    }

    public void setWantTopAutoShow(final boolean value) {
        // Maps the top autoshow option onto `cannotGroup`, which `AutoShow` uses to decide
        // `allItemsHidden` while it sorts.
        this.setCannotGroup(value);
    }

    public void setWantNewItemsHidden(final boolean value) {
    }

    public boolean wantNewItemsHidden() {
        return false;
    }

    public void setHasMeasureFilter(final boolean value) {
    }

    public void setWantNewItemsInFilter(final boolean value) {
    }

    public void setItemPageCount(final int count) {
        this.setItemPageArea(count);
    }

    public void setWantDataSourceOrder(final boolean value) {
    }

    public void setIsNonAutoSortDefault(final boolean value) {
    }

    public void setWantDefaultSubtotal(final boolean value) {
        // Overwrites any `eCustom` setting but leaves the custom flags in place.
        this.setSubtotalType(value
            ? KB.ESubtotalType.eAutomatic
            : KB.ESubtotalType.eNone);
    }

    public void setWantSumSubtotal(final boolean value) {
        this.setSubtotal(0, value);
    }

    public boolean wantSumSubtotal() {
        return this.isCustomSubtotalHit(0);
    }

    public void setWantCountASubtotal(final boolean value) {
        this.setSubtotal(1, value);
    }

    public boolean wantCountASubtotal() {
        return this.isCustomSubtotalHit(1);
    }

    public void setWantAverageSubtotal(final boolean value) {
        this.setSubtotal(2, value);
    }

    public boolean wantAverageSubtotal() {
        return this.isCustomSubtotalHit(2);
    }

    public void setWantMaxSubtotal(final boolean value) {
        this.setSubtotal(3, value);
    }

    public boolean wantMaxSubtotal() {
        return this.isCustomSubtotalHit(3);
    }

    public void setWantMinSubtotal(final boolean value) {
        this.setSubtotal(4, value);
    }

    public boolean wantMinSubtotal() {
        return this.isCustomSubtotalHit(4);
    }

    public void setWantProductSubtotal(final boolean value) {
        this.setSubtotal(5, value);
    }

    public boolean wantProductSubtotal() {
        return this.isCustomSubtotalHit(5);
    }

    public void setWantCountSubtotal(final boolean value) {
        this.setSubtotal(6, value);
    }

    public boolean wantCountSubtotal() {
        return this.isCustomSubtotalHit(6);
    }

    public void setWantStdDevSubtotal(final boolean value) {
        this.setSubtotal(7, value);
    }

    public boolean wantStdDevSubtotal() {
        return this.isCustomSubtotalHit(7);
    }

    public void setWantStdDevPSubtotal(final boolean value) {
        this.setSubtotal(8, value);
    }

    public boolean wantStdDevPSubtotal() {
        return this.isCustomSubtotalHit(8);
    }

    public void setWantVarSubtotal(final boolean value) {
        this.setSubtotal(9, value);
    }

    public boolean wantVarSubtotal() {
        return this.isCustomSubtotalHit(9);
    }

    public void setWantVarPSubtotal(final boolean value) {
        this.setSubtotal(10, value);
    }

    private void setSubtotal(
        final int subtotalType,
        final boolean value
    )
    {
        try {
            // Turning a flag on also switches to `eCustom`; turning it off leaves the type
            // unchanged. The `YB` thrown while the cache has calculated items is swallowed, so the
            // flag and the type both stay as they were.
            this.setCustomSubtotalHit(subtotalType, value);
            if (value) {
                this.setSubtotalType(KB.ESubtotalType.eCustom);
            }
        } catch (final YB ignore) { }
    }

    public boolean wantVarPSubtotal() {
        return this.isCustomSubtotalHit(10);
    }

    public void setShowPropertyCell(final boolean value) {
    }

    public void setShowPropertyTip(final boolean value) {
    }

    public void setSubtotalCaption(final String value) {
    }

    public void setUniqueMemberProperty(final String value) {
    }

    public void setNumFmtId(final int numFmtId) {
    }

    public void setAutoShowRankBy(final int index) {
        this.setAutoShowRankByValue(index);
    }

    public void setSortType(final int sortType) {
        // 0 clears the data-area flag, 1 sets both flags, and any other value sets only
        // `inDataArea`. For example, setSortType(5) reads back as 2 from `getSortType`.
        this.setInDataArea(sortType != 0);
        this.setAllItemsHidden(sortType == 1);
    }

    public SD makeItem(
        final int onWireIndex,
        final int sourceItemIndex
    )
    throws JC
    {
        final SD result = this.addItem(onWireIndex, sourceItemIndex, null);
        // Items that are not legacy indexed are counted as subtotals: everything beyond formatCount in G().
        if (result.isLegacyIndexed()) {
            // Only legacy-indexed items count toward `formatCount`.
            this.formatCount++;
        } else {
            this.setCustomSubtotalHitCount(this.G() - this.formatCount);
        }
        return result;
    }

    public int getAxis() {
        final U_2 currentContainer = this.VI();
        // The three containers are checked before the data-area flag, so a field in one of them
        // never reports 4.
        if (currentContainer == this.QI().h()) {
            return 1;
        } else if (currentContainer == this.QI().k()) {
            return 2;
        } else if (currentContainer == this.QI().l()) {
            return 3;
        } else if (this.isInDataArea()) {
            return 4;
        } else {
            return 0;
        }
    }

    // unmapped properties -----------------------------------------------------

    public String getSubtotalCaption() {
        return null;
    }

    public boolean showDropDowns() {
        return true;
    }

    public boolean hasHiddenLevel() {
        return false;
    }

    public String getUniqueMemberProperty() {
        return null;
    }

    public boolean wantCompact() {
        return false;
    }

    public boolean allItemsAreExpanded() {
        return false;
    }

    public int getNumFmtId() {
        return 0;
    }

    public boolean wantOutline() {
        return this.isOutline();
    }

    public boolean wantTopSubtotals() {
        return this.isTopSubtotals();
    }

    public boolean allowDragToRow() {
        return this.F();
    }

    public boolean allowDragToColumn() {
        return this.J();
    }

    public boolean allowMultipleItemsSelection() {
        return false;
    }

    public boolean allowDragToPage() {
        return this.S();
    }

    public boolean allowDragToData() {
        return true;
    }

    public boolean allowDragOff() {
        return this.A();
    }

    public boolean wantAllItemsShown() {
        return this.JI();
    }

    public boolean wantBlankRows() {
        return this.isBlankRows();
    }

    public boolean isServerField() {
        return false;
    }

    public boolean wantTopAutoShow() {
        return this.isCannotGroup();
    }

    public boolean hasMeasureFilter() {
        return false;
    }

    public boolean wantNewItemsInFilter() {
        return true;
    }

    public int getItemPageCount() {
        return this.getItemPageArea();
    }

    public int getSortType() {
        return this.isInDataArea()
            ? this.isAllItemsHidden()
                ? 1 : 2
            : 0;
    }

    public boolean wantDataSourceOrder() {
        return false;
    }

    public boolean isNonAutoSortDefault() {
        return false;
    }

    public int getAutoShowRankBy() {
        // Recomputes the index from the current tooManyItems source on every call.
        return this.resolveAutoShowRankBy(true);
    }

    public boolean showPropertyCell() {
        return false;
    }

    public boolean showPropertyTip() {
        return false;
    }

    public String getPageName() {
        return null;
    }

    public String getPageCaption() {
        return null;
    }

    public boolean wantDefaultSubtotal() {
        // True for both automatic and custom subtotals.
        return this.getSubtotalType() != KB.ESubtotalType.eNone;
    }

    protected class AutoSort
    {
        /**
         * Holds one value per definition item and is only filled by `sort` when a sort source
         * exists; otherwise it is null and `getValue` cannot be used.
         */
        private transient double[] sortValues;

        protected double getValue(final int index) {
            return this.sortValues[index];
        }

        protected void sort()
        throws JC
        {
            // Each item's new index is reset to its storage position before sorting.
            PivotField.this.items.setNewIndexToIdentity();
            this.sortValues = null;
            if (PivotField.this.hasTwiceEnteredSource()) {
                // The definition's `d()` runs before the values are taken from the sort source's
                // field definition and summary function.
                PivotField.this.getDefinition().d();
                final YS twiceEnteredSource =
                    PivotField.this.getTwiceEnteredSource();
                final BZ sourceBy = twiceEnteredSource.T().getDefinition();
                final short srcFunc = twiceEnteredSource.M();
                this.sortValues = new double[PivotField.this.getDefinition().b()];
                PivotField.this.QI().I(PivotField.this, sourceBy, srcFunc, this.sortValues);
            }
            // `canDragToPage` is raised just for the `items.sort` call, which is passed the
            // negation of `allItemsHidden`.
            PivotField.this.setCanDragToPage(true);
            PivotField.this.items.sort(PivotField.this.allItemsHidden == false);
            PivotField.this.setCanDragToPage(false);
        }

        protected void reorderItems() {
            // Applies a permutation in place by following cycles: the stored index of each item
            // (negative values stand for -i-1) names the slot it moves to. For example, targets
            // x→2, y→0, z→1 turn [x,y,z] into [y,z,x].
            for (int idx = 0; idx < PivotField.this.items.getSize(); idx++) {
                SD userItem = PivotField.this.getItem(idx);
                int orgIndex = userItem.getAnyIndex();
                if (orgIndex < 0) {
                    orgIndex = -orgIndex - 1;
                }
                if (orgIndex != idx) {
                    // Items are carried around the cycle until the item destined for `idx` comes
                    // back, and that item is placed into `idx` last.
                    do {
                        SD workItem = PivotField.this.getItem(orgIndex);
                        PivotField.this.items.setObject(orgIndex, userItem);
                        userItem = workItem;
                        orgIndex = userItem.getAnyIndex();
                        if (orgIndex < 0) {
                            orgIndex = -orgIndex - 1;
                        }
                    } while (orgIndex != idx);
                    PivotField.this.items.setObject(idx, userItem);
                }
            }
        }
    }

    /** items kept by a top autoshow */
    protected class AutoShow {
        private transient SD.Array sortedItems;
        private transient SD[] autoShowItems;

        protected SD getShownItem(final int index) {
            return this.sortedItems.getItem(index);
        }

        protected int getShownCount() {
            return this.sortedItems.getSize();
        }

        protected SD getShownBySource(
            final int autoShowIndex
        ) {
            return this.autoShowItems[autoShowIndex];
        }

        /**
         * Builds a sorted snapshot of the top `itemPageArea` items, ranked by the tooManyItems
         * source.
         */
        protected AutoShow() {
            final AutoSort sort = PivotField.this.getAutoSort();
            this.sortedItems = new SD.Array();
            this.autoShowItems = new SD[PivotField.this.items.getSize()];
            final boolean saveInDataArea = PivotField.this.inDataArea;
            final boolean saveAllItemsHidden = PivotField.this.allItemsHidden;
            final YS saveTwiceEnteredSource = PivotField.this.getTwiceEnteredSource();
            // The sort state is overridden for this one sort: data area on, `allItemsHidden` equal
            // to the negation of `cannotGroup`, and the tooManyItems source used as the sort
            // source.
            PivotField.this.inDataArea = true;
            PivotField.this.allItemsHidden = PivotField.this.cannotGroup == false;
            PivotField.this.twiceEnteredSource.setSource(
                PivotField.this.getTooManyItemsSource());
            try {
                PivotField.this.setCanDragToHide(true);
                sort.sort();
                PivotField.this.setCanDragToHide(false);
                int autoShowCount = 0;
                // NaN never compares equal, so nothing counts as a tie before the first item has
                // been kept.
                double sortValue = Double.NaN;
                for (int idx = 0; idx < PivotField.this.items.getSize(); idx++) {
                    final SD item = PivotField.this.items.getItem(idx);
                    if (item.isLegacyIndexed()
                    &&  item.isNullFlag() == false
                    &&  item.isHidden() == false) {
                        // Only items that are legacy indexed, not null and not hidden compete.
                        // After the limit is reached, items that tie the last kept value are still
                        // kept. For example, with a limit of 3 and values 9,7,5,5,4, four items
                        // are kept and the loop stops at 4.
                        if (autoShowCount < PivotField.this.itemPageArea
                        ||  (PivotField.this.hasTooManyItemsSource()
                            &&  sort.sortValues[item.getField().getLegacyNewIndex()] == sortValue)) {
                            if (PivotField.this.hasTooManyItemsSource()) {
                                sortValue = sort.sortValues[item.getField().getLegacyNewIndex()];
                            }
                            // Kept items are flagged through their application index, which the
                            // collection loop below relies on.
                            item.setApplicationIndex(item.getLegacyNewIndex());
                            autoShowCount++;
                        } else {
                            break;
                        }
                    }
                }
                // After the items are moved to the slots given by their stored indexes, the
                // flagged items and all non-legacy items (subtotal entries) are collected in that
                // order.
                sort.reorderItems();
                for (int idx = 0; idx < PivotField.this.items.getSize(); idx++) {
                    final SD item = PivotField.this.items.getItem(idx);
                    // Items that are not legacy indexed are kept as well. autoShowItems maps each source index to
                    // its shown item.
                    if (item.isApplicationIndex() || item.isLegacyIndexed() == false) {
                        this.sortedItems.add(item);
                        item.setLegacyNewIndex(item.getAnyIndex());
                        if (item.getField() != null) {
                            // `autoShowItems` is indexed by source item, so `getShownBySource` can
                            // go from a source index to its kept item.
                            this.autoShowItems[item.getField().getLegacyNewIndex()] = item;
                        }
                    }
                }
            } catch (final JC ignore) {
                // If the sort fails, the items are still moved back, and the snapshot holds
                // whatever was collected.
                PivotField.this.getAutoSort().reorderItems();
            } finally {
                // restore state
                PivotField.this.inDataArea = saveInDataArea;
                // Restored even on failure, because these fields belong to the outer field and
                // drive its normal sorting.
                PivotField.this.allItemsHidden = saveAllItemsHidden;
                PivotField.this.twiceEnteredSource.setSource(saveTwiceEnteredSource);
                PivotField.this.setCanDragToHide(false);
            }
        }
    }

}
