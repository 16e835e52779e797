/*
 * Keeps a list of conditional formats together with the sheet rectangles they cover, and stores
 * each rectangle as an anchor registered on the owning sheet. Adding a range coalesces it with the
 * owned areas that overlap or border it. Those areas are pulled off the sheet, merged with the new
 * rectangle, and put back as fresh anchors. Removing a range either drops the anchor with exactly
 * that range, or subtracts the range from every intersecting area and reinserts what is left.
 * Anchor callbacks keep the areas in step with cell insertion, deletion and copying, and the
 * nested Array merges entries whose formats compare equal.
 */
package R;

import java.util.Iterator;

import BI.AD;
import BI.BS;
import BI.EI;
import BI.II_2;
import BI.MB;
import BI.S_2;

public class VB extends AD
{
	// member data
	private final YH sheet;
	/**
	 * Region whose element factory makes Anchors, and whose element removal also takes the anchor
	 * off the sheet.
	 */
	private final AnchorRegion areas = new AnchorRegion();
	/**
	 * Holds clones made by add(OB), so callers keep their own format objects.
	 */
	private final OB.Array formats = new OB.Array();
	/**
	 * Set by add when a format of type 2 arrives, and carried over by copy; nothing in this class
	 * clears it except setFlag.
	 */
	private boolean flag;

	/**
	 * Shared rectangle that remove(int...), cloneAtOffset and getNeighbor each overwrite, so its
	 * contents are only valid until the next such call.
	 */
	private final transient HK scratchRange = new HK();

	/**
	 * Lazily loaded by the Array constructor on first use and reused afterwards.
	 */
	static Class arrayClass;

	// construction
	public static VB create(YH sheet)
	{
		return new VB(sheet);
	}

	private VB(YH sheet)
	{
		this.sheet = sheet;
	}

	// MB
	public MB newInstance(EI ei)
	{
		JD ti = (JD)ei;
		// The new object belongs to this sheet, except for undo or cross-sheet copies, which use
		// the destination sheet.
		return create(!ti.isUndo() && !ti.isCopyBetweenSheets() ? getSheet() : ti.getDstSheet());
	}

	public void copy(II_2 other, EI ei)
	{
		super.copy(other, ei);

		VB clone = (VB)other;
		JD ti = (JD)ei;

		flag = clone.flag;
		formats.copy(clone.formats, ti);
		areas.copy(clone.areas, ei);
	}

	public boolean equals(II_2 other)
	{
		// Compares this object's formats with clones of the other object's formats, made with the
		// book's null copy info.
		return equals(((VB)other).getFormatArray(sheet.m_book.getNullCopyInfo()));
	}

	public boolean equals(OB[] other)
	{
		// Only the first three slots are compared. A slot missing or null on one side matches only
		// an empty or null slot on the other, so [A] equals [A, E] when E is empty.
		for (int i = 0; i < 3; i++)
		{
			OB format1 = (i < other.length ? other[i] : null);
			OB format2 = (i < formats.getSize() ? formats.get(i) : null);

			if (format1 != null && format2 != null)
			{
				if (!format1.equals(format2))
					return false;
			}
			else
			{
				if ((format1 != null && !format1.isEmpty()) || (format2 != null && !format2.isEmpty()))
					return false;
			}
		}

		return true;
	}

	// accessing data members
	protected final void setFlag(boolean flag)
	{
		this.flag = flag;
	}
	protected final boolean isFlag()
	{
		return flag;
	}
	private YH getSheet()
	{
		return sheet;
	}

	// ranges
	public final int getAreaCount()
	{
		return areas.getAreaCount();
	}
	public final KK getAreaConst(int ichArea)
	{
		return areas.getAreaConst(ichArea);
	}
	protected final HK getArea(int ichArea)
	{
		return areas.getArea(ichArea);
	}
	protected final KK getBounds()
	{
		return areas.getBounds();
	}
	protected final boolean intersects(int row1, int col1, int row2, int col2)
	{
		return areas.intersects(row1, col1, row2, col2);
	}
	protected final boolean contains(KK rect)
	{
		return areas.contains(rect);
	}
	protected final boolean contains(int row, int col)
	{
		return areas.contains(row, col);
	}

	public String toString()
	{
		return super.toString();
	}

	protected void setFormulasAsUsed()
	{
		int ichFormat = formats.getSize();
		// Post-decrement walks indexes size-1 down to 0, and does nothing on an empty list.
		while (ichFormat-- > 0)
			formats.get(ichFormat).setFormulasAsUsed();
	}

	public int getConditionalFormatCount()
	{
		return formats.getSize();
	}
	public OB getConditionalFormat(int ichFormat)
	{
		return formats.get(ichFormat);
	}
	public void add(OB format)
	{
		// The copy info maps from the format's own sheet to this sheet, so a format from another
		// sheet is rebased here.
		OB formatClone = (OB)format.clone(new JD(sheet, format.getSheet()));
		formats.add(formatClone);

		if (format.getType() == 2)
			flag = true;
	}

	/**
	 * Used when a fresh clone needs its area set straight from an anchor's rectangle.
	 */
	protected HK setArea(int row1, int col1, int row2, int col2)
	{
		return areas.set(row1, col1, row2, col2);
	}
	/**
	 * Unlike insertRange, this neither coalesces nor calls insertAnchor, which suits
	 * computeFragments rebuilding pieces of an existing anchor.
	 */
	private HK addArea(int row1, int col1, int row2, int col2)
	{
		return areas.add(row1, col1, row2, col2);
	}

	// collection
	private JG collectAreas(int row1, int col1, int row2, int col2)
	{
		// Walks every conditional-format anchor on the sheet and keeps the same anchor objects
		// when this object owns them and they meet the rectangle.
		AnchorRegion areas = new AnchorRegion();

		AnchorIterator iter = new AnchorIterator();

		while (iter.hasNext())
		{
			Anchor anchor = iter.take();

			if (anchor.intersects(row1, col1, row2, col2))
				areas.addDirect(anchor);
		}

		// Releases the sheet's anchor iterator once the walk ends.
		iter.release();

		return areas;
	}

	// area manipulation
	private void insertRange(int row1, int col1, int row2, int col2, boolean fCoalesce)
	{
		JG rangeSet = null;

		// The search box is grown by one cell on each side and clamped to the sheet limits. Rows
		// 5–9 and cols 2–3 search rows 4–10 and cols 1–4, while row 0 stays at 0.
		if (fCoalesce && areas.getAreaCount() > 0)
		{
			// also pick up the areas bordering the range, clamped to the sheet limits
			rangeSet = collectAreas(row1 != 0 ? row1 - 1 : 0, col1 != 0 ? col1 - 1 : 0,
				row2 != 1048575 ? row2 + 1 : 1048575, col2 != 16383 ? col2 + 1 : 16383);
		}

		// With no neighbours, the rectangle becomes one new anchor inserted on the sheet.
		if (rangeSet == null || rangeSet.getAreaCount() == 0)
		{
			Anchor anchor = (Anchor)areas.add(row1, col1, row2, col2);
			anchor.insertAnchor(sheet, true);
		}
		else
		{
			// Neighbours are removed first, the new rectangle is merged into their set with
			// coalescing, and the result is inserted with fCoalesce false. Each rebuilt rectangle
			// therefore goes in directly instead of gathering neighbours again.
			removeRanges(rangeSet);
			rangeSet.add(row1, col1, row2, col2, JG.Coalesce.YES);
			applyRanges(rangeSet, false);
		}
	}

	protected void addRange(int row1, int col1, int row2, int col2)
	{
		insertRange(row1, col1, row2, col2, true);
	}

	public void add(KK range)
	{
		addRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	public void remove(KK range)
	{
		removeRange(range, false);
	}

	private void applyRanges(JG rangeSet, boolean fCoalesce)
	{
		for (Iterator it = rangeSet.getAreas().iterator(); it.hasNext();)
		{
			HK areaRectHK = (HK)it.next();
			insertRange(areaRectHK.getRow1(), areaRectHK.getCol1(), areaRectHK.getRow2(), areaRectHK.getCol2(), fCoalesce);
		}
	}

	protected void addRanges(JG rangeSet)
	{
		applyRanges(rangeSet, true);
	}

	/**
	 * An exact match is removed as a single anchor. When fRect is set and the anchor is on the
	 * sheet, it is first deleted with fRect, then removed from the region.
	 */
	protected void removeRange(KK range, boolean fRect)
	{
		Anchor anchor = findAnchor(range);

		if (anchor != null)
		{
			if (anchor.isOnSheet() && fRect)
				anchor.deleteAnchor(getSheet(), fRect);

			areas.I(anchor);
		}
		else
		{
			// Without an exact match, every owned area meeting the range is pulled off the sheet,
			// the range is subtracted from that set, and the leftovers are reinserted without
			// coalescing.
			JG rangeSet =
			collectAreas(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());

			removeRanges(rangeSet);
			rangeSet.subtract(range);
			applyRanges(rangeSet, false);
		}
	}

	public void remove(int row1, int col1, int row2, int col2)
	{
		// Goes through the shared scratch rectangle, so its previous contents are lost.
		scratchRange.set(row1, col1, row2, col2);
		remove(scratchRange);
	}

	/**
	 * Passes fRect true, so each listed area that exactly matches an anchor is also deleted from
	 * the sheet with the rectangle flag.
	 */
	private void removeRanges(JG rangeSet)
	{
		for (Iterator it = rangeSet.getAreas().iterator(); it.hasNext();)
		{
			KK areaRect = (KK)it.next();
			removeRange(areaRect, true);
		}
	}

	public boolean isEmpty()
	{
		return getAreaCount() == 0;
	}

	// helper methods
	private Anchor findAnchor(KK range)
	{
		// Returns the first area whose range equals the given one exactly, or null.
		int areaCount = getAreaCount();

		for (int ichArea = 0; ichArea < areaCount; ichArea++)
		{
			Anchor anchor = (Anchor)getArea(ichArea);

			if (anchor.getRangeDirect().equals(range))
				return anchor;
		}

		return null;
	}

	private Anchor findContainingAnchor(KK rect)
	{
		// Returns the first area whose range fully contains rect, or null if none does.
		int areaCount = getAreaCount();

		for (int ichArea = 0; ichArea < areaCount; ichArea++)
		{
			Anchor anchor = (Anchor)getArea(ichArea);

			if (anchor.getRangeDirect().contains(rect))
				return anchor;
		}

		return null;
	}

	public OB.Array getConditionalFormats()
	{
		return (OB.Array)formats.directClone(null);
	}

	public void setConditionalFormatsDirect(OB.Array formats)
	{
		this.formats.directCopy(formats, null);
	}

	protected OB[] getFormatArray(JD ti)
	{
		// Every format is cloned with ti, so the array is independent of this object's list.
		int count = formats.getSize();
		OB[] formatArray = new OB[count];

		for (int i = 0; i < count; i++)
			formatArray[i] = (OB)formats.get(i).clone(ti);

		return formatArray;
	}

	// anchor factory
	private Anchor newAnchor(int row1, int col1, int row2, int col2)
	{
		return new Anchor(getSheet(), row1, col1, row2, col2);
	}

	private Anchor newEmptyAnchor()
	{
		// A zero-sized rectangle at the origin, used only as the region's blank element.
		return newAnchor(0, 0, 0, 0);
	}

	// inner classes
	private class AnchorRegion extends JG
	{
		protected HK I()
		{
			return newEmptyAnchor();
		}

		protected void I(HK r)
		{
			super.I(r);

			// After the region drops the element, the anchor is deleted from the sheet without the
			// rectangle flag if it is still there.
			Anchor anchor = (Anchor)r;

			if (anchor.isOnSheet())
				anchor.deleteAnchor(VB.this.getSheet(), false);
		}
	}

	/**
	 * Filters the sheet's conditional-format anchors down to those owned by this object, keeping
	 * one anchor of look-ahead. The call order is: construct, then hasNext/take in a loop, then
	 * release.
	 */
	private class AnchorIterator
	{
		private final O.MZ.Iterator anchors;
		private Anchor nextAnchor;

		private Anchor findNext()
		{
			while (anchors.next())
			{
				Anchor anchor = (Anchor)anchors.get();

				// Other objects' anchors share the same sheet list, so ownership is checked by
				// identity.
				if (anchor.getOwner() == VB.this)
					return anchor;
			}

			return null;
		}

		// construction
		AnchorIterator()
		{
			anchors = sheet.m_anchors.getIterator(Anchor.eConditionalFormat);
			nextAnchor = findNext();
		}

		protected boolean hasNext()
		{
			return nextAnchor != null;
		}

		protected Anchor take()
		{
			Anchor result = nextAnchor;

			nextAnchor = findNext();

			return result;
		}

		protected void release()
		{
			anchors.release();
		}
	}

	/**
	 * Sheet anchor of kind eConditionalFormat whose callbacks update the enclosing object's
	 * region.
	 */
	private class Anchor extends R_2
	{
		// accessing data members
		private VB getOwner()
		{
			return VB.this;
		}

		// MB
		public MB newInstance(EI ei)
		{
			JD ti = (JD)ei;
			// The target sheet is chosen as in VB.newInstance.
			YH sheet = (!ti.isUndo() && !ti.isCopyBetweenSheets() ? getOwner().getSheet() : ti.getDstSheet());

			// A clone is made only when the target sheet is this one. Other cases get a plain copy.
			if (sheet == getOwner().getSheet())
			{
				// A new object with the owner's formats and flag is registered with the sheet, and
				// the anchor created for this rectangle is returned.
				VB Value = VB.create(sheet);
				Value.copy(getOwner(), ei);
				sheet.addConditionalFormatInfo(Value);

				return Value.setArea(getRow1(), getCol1(), getRow2(), getCol2());
			}

			return super.newInstance(ei);
		}

		public N_2 cloneAtOffset(EI ei, int deltaRow, int deltaCol)
		{
			JD ti = (JD)ei;
			// On the same sheet the base clone is used. Otherwise, a range at B2:C3 (rows 1–2,
			// cols 1–2) with deltaRow 1 becomes rows 2–3 on the target sheet. The formats are
			// applied there, and the anchor containing that rectangle is looked up and taken off
			// the sheet before being returned.
			YH sheet = (!ti.isUndo() && !ti.isCopyBetweenSheets() ? getOwner().getSheet() : ti.getDstSheet());

			if (sheet == getOwner().getSheet())
				return super.cloneAtOffset(ei, deltaRow, deltaCol);
			else
			{
				scratchRange.copy(getRangeDirect());
				scratchRange.add(deltaRow, deltaCol);

				KK[] cfRanges = { scratchRange };
				sheet.setConditionalFormats(getFormatArray(ti), cfRanges);

				VB conditionalFormats = sheet.getConditionalFormatInfo(scratchRange);
				Anchor anchor = conditionalFormats.findContainingAnchor(scratchRange);

				anchor.deleteAnchor(sheet, true);

				return anchor;
			}
		}

		public N_2 getClonedAnchor(EI ei)
		{
			JD ti = (JD)ei;
			HK range = getRangeDirect();
			// Finds the destination sheet's conditional formats for this range and returns the
			// anchor with exactly that range, or null.
			VB conditionalFormats = ti.getDstSheet().getConditionalFormatInfo(range);

			return conditionalFormats.findAnchor(range);
		}

		public boolean copiesWithCells(short fNonRectOnly)
		{
			// Copies with cells only when the base agrees and bit 4 of the argument is set.
			return super.copiesWithCells(fNonRectOnly) && (fNonRectOnly & 4) != 0;
		}

		public boolean diesWithCells(short fNonRectOnly)
		{
			// Dies with cells only when the base agrees and bit 1 of the argument is set.
			return super.diesWithCells(fNonRectOnly) && (fNonRectOnly & 1) != 0;
		}

		// event handlers (completion)
		protected void onInsert()
		{
			// no-op
		}

		protected void onDelete()
		{
			// The region may already have dropped this anchor. Once the owner has no areas left,
			// the sheet discards the owner.
			if (areas.hasArea(this))
				areas.I(this);

			if (getOwner().isEmpty())
				getOwner().getSheet().removeConditionalFormat(getOwner());
		}

		// source anchor handlers
		protected HK.Array computeFragments(int row, int col, int deltaRows, int deltaCols)
		{
			// Splits this range around the inserted or deleted rows or columns. The whole range is
			// then subtracted from the region, and each fragment is added back as a new owned
			// area, which is returned.
			HK.Array fragments = getRangeDirect().fragment(row, col, deltaRows, deltaCols);
			areas.subtract(getRangeDirect());

			VB conditionalFormats = getOwner();

			int count = fragments.getSize();
			HK.Array anchors = new HK.Array();

			for (int i = 0; i < count; i++)
			{
				HK fragment = fragments.get(i);
				HK anchor = conditionalFormats.addArea(fragment.getRow1(), fragment.getCol1(), fragment.getRow2(), fragment.getCol2());
				anchors.add(anchor);
			}

			return anchors;
		}

		// destination anchor handlers
		protected N_2 getNeighbor()
		{
			// Saves the range before coalescing the region, then returns the area that contains it
			// after the merge.
			scratchRange.copy(getRangeDirect());
			areas.coalesce();

			return findContainingAnchor(scratchRange);
		}

		// construction
		private Anchor(YH sheet, int row1, int col1, int row2, int col2)
		{
			// Always registered with kind eConditionalFormat and the fixed value 272.
			super(sheet, row1, col1, row2, col2, eConditionalFormat, 272);
		}
	}

	public static class Array extends S_2
	{
		private VB[] items;

		// MB
		public MB newInstance(EI ei)
		{
			return new Array();
		}

		// accessing data members
		protected void I(Object[] items)
		{
			super.I(items);
			// Keeps a typed view of the backing array that get reads from.
			this.items = (VB[])items;
		}

		protected VB get(int ichCondFormat)
		{
			return items[ichCondFormat];
		}

		// merges entries with equal formats into one
		protected void I()
		{
			// For each entry, every later entry with equal formats gives its ranges to the earlier
			// one with coalescing and is deleted. The inner index steps back so the shifted entry
			// is still checked. [X, Y, Z] with X equal to Z ends as [X, Y], and X holds Z's areas.
			for (int ichCondFormat1 = 0; ichCondFormat1 < getSize(); ichCondFormat1++)
			{
				VB Value1 = get(ichCondFormat1);

				boolean fChanged = false;

				for (int ichCondFormat2 = ichCondFormat1 + 1; ichCondFormat2 < getSize(); ichCondFormat2++)
				{
					VB Value2 = get(ichCondFormat2);

					if (Value1.equals(Value2))
					{
						// Snapshot taken because removeRanges changes Value2's own region.
						JG conditionalFormatInfo = new JG(Value2.areas);
						Value2.removeRanges(conditionalFormatInfo);
						delete(ichCondFormat2, 1);
						ichCondFormat2--;
						Value1.addRanges(conditionalFormatInfo);
						fChanged = true;
					}
				}

				if (fChanged)
					Value1.areas.coalesce();
			}
		}

		// constructions
		public Array() { super(arrayClass == null ? (arrayClass = BS.classForName("R.VB")) : arrayClass); }

	}
}
